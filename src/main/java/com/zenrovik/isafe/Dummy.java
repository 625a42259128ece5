package com.zenrovik.isafe;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty n x n spacer.
 */
class Dummy extends JComponent {
  Dummy(int n) {
    setPreferredSize(new Dimension(n, n));
  }
}
