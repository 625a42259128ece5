package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base of the program's dialogs: subclasses fill jp and call finishOff, which shows the dialog
 * over the main window. A modal dialog's finishOff returns once the dialog is closed.
 */
class ESDialog extends JDialog {
  JPanel jp = new JPanel();

  ESDialog(String title) {
    this(title, true);
  }

  ESDialog(String title, boolean modal) {
    super(Bar.handle, title, modal);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        finalCall();
        closeDialog();
      }
    });
    getContentPane().add(jp);
  }

  void finishOff() {
    pack();
    // Centred on the main window, or on the screen while there is none.
    setLocationRelativeTo(Bar.handle);
    setVisible(true);
  }

  /**
   * Puts an OK button that closes the dialog below jp, which has a BorderLayout.
   */
  void addOK() {
    JPanel p = new JPanel(false);
    LibButton ok = new LibButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        closeDialog();
      }
    });
    p.add(ok);
    jp.add(p, BorderLayout.SOUTH);
  }

  void closeDialog() {
    setVisible(false);
    dispose();
  }

  /**
   * Called when the dialog is closed from its title bar.
   */
  void finalCall() {
  }
}
