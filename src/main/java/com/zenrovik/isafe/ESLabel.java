/*
 * A label drawn in the program's shared message font.
 */
package com.zenrovik.isafe;

import javax.swing.JLabel;

class ESLabel extends JLabel {
  ESLabel(String text) {
    super(text);
    setFont(ESUtils.MSG_FONT);
  }
}
