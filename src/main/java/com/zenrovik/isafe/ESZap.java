package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A modal error message with an OK button.
 */
class ESZap extends ESDialog implements ActionListener {
  ESZap(String msg) {
    this("Error", msg);
  }

  ESZap(String title, String msg) {
    super(title);
    jp.setLayout(new BorderLayout());
    jp.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    jp.add(new ESLabel(msg), BorderLayout.CENTER);
    JPanel p = new JPanel(false);
    LibButton ok = new LibButton("OK");
    ok.addActionListener(this);
    p.add(ok);
    jp.add(p, BorderLayout.SOUTH);
    finishOff();
  }

  public void actionPerformed(ActionEvent ae) {
    closeDialog();
  }
}
