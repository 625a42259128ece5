/*
 * Pairs two radio buttons in one group under an optional titled border and keeps the answer in
 * state. actionPerformed compares the selection with state, so only a real change reaches the
 * listener, while setYes updates state and the buttons together without telling it.
 */
package com.zenrovik.isafe;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A titled pair of radio buttons. A user's click that changes the answer tells the listener;
 * setYes does not.
 */
class YesNo extends JPanel implements ActionListener {
  JRadioButton no, yes;
  YesNoListener listener;
  boolean state;

  YesNo(String title, String noLabel, String yesLabel) {
    this(title, noLabel, yesLabel, null, false);
  }

  YesNo(String title, String noLabel, String yesLabel, YesNoListener listener, boolean initial) {
    super(false);
    this.listener = listener;
    if (title != null)
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
    ButtonGroup bg = new ButtonGroup();
    add(no = new JRadioButton(noLabel));
    bg.add(no);
    no.addActionListener(this);
    add(yes = new JRadioButton(yesLabel));
    bg.add(yes);
    yes.addActionListener(this);
    setYes(initial);
  }

  boolean isYes() {
    return state;
  }

  void setYes(boolean b) {
    // state changes together with the buttons, so a later click on the button that is already
    // selected finds no change.
    state = b;
    if (b)
      yes.setSelected(true);
    else
      no.setSelected(true);
  }

  void setGaps(int hgap, int vgap) {
    // Replaces the panel's layout, so the buttons are re-spaced the next time the panel is laid
    // out.
    setLayout(new FlowLayout(FlowLayout.CENTER, hgap, vgap));
  }

  void on() {
    no.setEnabled(true);
    yes.setEnabled(true);
  }

  void off() {
    no.setEnabled(false);
    yes.setEnabled(false);
  }

  public void actionPerformed(ActionEvent ae) {
    // A click on the button that is already selected leaves the answer unchanged and is ignored.
    if (yes.isSelected() == state)
      return;
    state = yes.isSelected();
    if (listener != null)
      listener.changedYesNo(this);
  }
}
