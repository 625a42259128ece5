/*
 * Shows a modal error message with an OK button. finishOff blocks, so a caller's new ESZap(...)
 * returns only after the user dismisses the dialog.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * A modal error message with an OK button.
 */
class ESZap extends ESDialog {
  ESZap(String msg) {
    this("Error", msg);
  }

  ESZap(String title, String msg) {
    super(title);
    jp.setLayout(new BorderLayout());
    jp.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    jp.add(new ESLabel(msg), BorderLayout.CENTER);
    addOK();
    finishOff();
  }
}
