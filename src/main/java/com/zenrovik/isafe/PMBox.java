/*
 * Panel pairing a read-only number field with PlusMinus buttons. Each step is checked against min
 * and max and then offered to a PMBoxAdjuster that may refuse it; only an accepted value is stored
 * and shown.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PMBox extends JPanel implements PMAdjuster {
  int min, max;
  int curr;
  PMBoxAdjuster adj;
  JTextField tf;
  PlusMinus pm;

  PMBox(String title, PMBoxAdjuster adj, int initial, int min, int max) {
    this.adj = adj;
    this.curr = initial;
    this.min = min;
    this.max = max;
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
    tf = new JTextField(4);
    tf.setEditable(false);
    tf.setBackground(Color.white);
    tf.setForeground(Color.black);
    tf.setFont(ESUtils.MSG_FONT);
    tf.setText(String.valueOf(curr));
    add(tf);
    pm = new PlusMinus();
    add(pm);
    pm.setAdjuster(this);
  }

  void setGaps(int hgap, int vgap) {
    setLayout(new FlowLayout(FlowLayout.CENTER, hgap, vgap));
  }

  int getCurr() {
    return curr;
  }

  /**
   * Blanks and greys the field and disables the buttons; on restores them with a new value.
   */
  void off() {
    pm.off();
    tf.setText("");
    tf.setEnabled(false);
    tf.setBackground(Color.lightGray);
  }

  void on(int curr) {
    tf.setBackground(Color.white);
    this.curr = curr;
    tf.setEnabled(true);
    pm.on();
    tf.setText(String.valueOf(curr));
  }

  /**
   * With curr 5 and max 5, a plus step gives 6, which is dropped before adj is asked.
   */
  public void adjust(PlusMinus thepm, int amt) {
    int scurr = curr + amt;

    if (scurr < min || scurr > max)
      return;
    if (!adj.adjust(this, scurr))
      return;
    curr = scurr;
    tf.setText(String.valueOf(curr));
  }

  /**
   * Like on, this skips both the range check and the adjuster.
   */
  void set(int value) {
    tf.setText(String.valueOf(value));
    curr = value;
  }

}
