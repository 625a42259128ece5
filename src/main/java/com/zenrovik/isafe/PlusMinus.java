/*
 * Pair of minus and plus image buttons that repeat by default and report each press to a
 * PMAdjuster as a step of +inc or -inc, with inc starting at 1.
 */
package com.zenrovik.isafe;

import com.zenrovik.components.IEButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class PlusMinus extends JPanel implements ActionListener {
  /**
   * Images and button size are shared by every instance.
   */
  static Image mimg = ESUtils.getSystemImage("cy_minus.gif");
  static Image pimg = ESUtils.getSystemImage("cy_plus.gif");
  static Dimension DIM = new Dimension(32, 32);
  PMAdjuster adj;
  IEButton plus;
  IEButton minus;
  int inc;

  PlusMinus() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));
    minus = new IEButton(mimg);

    minus.setPreferredSize(DIM);
    minus.addActionListener(this);
    add(minus);
    minus.setRepeat(true);
    minus.setLitup(true);
    plus = new IEButton(pimg);

    plus.setPreferredSize(DIM);
    plus.setRepeat(true);
    plus.addActionListener(this);
    plus.setLitup(true);
    add(plus);
    inc = 1;
  }

  PlusMinus(PMAdjuster adj) {
    this();
    this.adj = adj;
  }

  void setRepeat(boolean rep) {
    plus.setRepeat(rep);
    minus.setRepeat(rep);
  }

  void setInc(int inc) {
    this.inc = inc;
  }

  void setAdjuster(PMAdjuster adj) {
    this.adj = adj;
  }
  
  /**
   * The buttons are switched together, so checking plus alone tells the state of both.
   */
  void off() {
    if (plus.isEnabled()) {
      plus.setEnabled(false);
      minus.setEnabled(false);
    }
  }

  void on() {
    if (!plus.isEnabled()) {
      plus.setEnabled(true);
      minus.setEnabled(true);
    }
  }

  /**
   * Any event not from plus counts as minus. An adjuster must be set, through the constructor or
   * setAdjuster, before a button fires.
   */
  public void actionPerformed(ActionEvent ace) {
    if (ace.getSource() == plus)
      adj.adjust(this, inc);
    else
      adj.adjust(this, -inc);
  }

}
