/*
 * Asks a question in a modal dialog with one button per label. The dialog is modal, so finishOff
 * in the constructor returns only after a button press or a title-bar close, and answer is ready
 * when construction ends.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A modal question: answer is the index of the button pressed, or -1 when it is closed.
 */
class ESQ extends ESDialog implements ActionListener {
  LibButton[] buttons;
  /**
   * Stays -1 when the dialog is closed from its title bar, because that path closes the dialog
   * without setting it.
   */
  int answer = -1;

  ESQ(String msg, String[] labels) {
    super("Question");
    jp.setLayout(new BorderLayout());
    jp.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    jp.add(new ESLabel(msg), BorderLayout.CENTER);
    JPanel p = new JPanel(false);
    buttons = new LibButton[labels.length];
    for (int i = 0; i < labels.length; i++) {
      p.add(buttons[i] = new LibButton(labels[i]));
      buttons[i].addActionListener(this);
    }
    jp.add(p, BorderLayout.SOUTH);
    finishOff();
  }

  public void actionPerformed(ActionEvent ae) {
    for (int i = 0; i < buttons.length; i++)
      if (ae.getSource() == buttons[i])
        answer = i;
    closeDialog();
  }

  /**
   * True for the first button.
   */
  static boolean ask(String msg, String yes, String no) {
    // Closing the dialog gives -1 and so false, the same as pressing the second button.
    return new ESQ(msg, new String[] {yes, no}).answer == 0;
  }
}
