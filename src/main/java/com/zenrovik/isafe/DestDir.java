/*
 * Keeps the destination folder in the static dir, where other classes can read it, and shows it in
 * a read-only field; the Change button asks for a new folder through DirFinder and then updates
 * both.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The row that shows where applets and pages are written, with a button that changes it.
 */
class DestDir extends JPanel implements ActionListener {
  static File dir;
  JTextField path;

  DestDir() {
    super(false);
    setLayout(new BorderLayout(5, 0));
    setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
    add(new ESLabel("Destination folder: "), BorderLayout.WEST);
    // dir must be set before the first DestDir is made, because its path fills the field here.
    add(path = new JTextField(dir.getAbsolutePath()), BorderLayout.CENTER);
    path.setEditable(false);
    path.setFont(ESUtils.MSG_FONT);
    LibButton change = new LibButton("Change");
    change.addActionListener(this);
    add(change, BorderLayout.EAST);
  }

  public void actionPerformed(ActionEvent ae) {
    File f = DirFinder.ask(dir, "Select the folder for applets and pages", 0);
    // Cancelling the chooser gives null, and the old folder is kept.
    if (f == null)
      return;
    dir = f;
    path.setText(f.getAbsolutePath());
  }
}
