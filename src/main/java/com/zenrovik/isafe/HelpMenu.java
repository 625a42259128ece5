/*
 * Builds the Help menu and handles its items: showing the manual, the about page, resetting
 * defaults and, while unregistered, entering a registration code. The constructor keeps the
 * instance in handle so that rm can later remove the registration entries.
 */
package com.zenrovik.isafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class HelpMenu extends JMenu
   implements ActionListener {

String HELP = "Display user manual";
String ABOUT = "About";
String REGISTER = "Enter registration code";
String LOAD = "Reload all defaults";
static HelpMenu handle;

HelpMenu() {
  super("Help");
  handle = this;
  this.addSeparator();
  JMenuItem mi = new JMenuItem(HELP);
  this.add(mi);
  mi.addActionListener(this);
  mi = new JMenuItem(ABOUT);
  this.add(mi);
  mi.addActionListener(this);
  mi = new JMenuItem(LOAD);
  this.add(mi);
  mi.addActionListener(this);
  if (!SysProps.isRegistered()) {
    this.addSeparator();
    mi = new JMenuItem(REGISTER);
    this.add(mi);
    mi.addActionListener(this);
  }
}

public void actionPerformed(ActionEvent ae) {
  String val = ae.getActionCommand();
  if (val == HELP)
    new HelpBox();
  else if (val == ABOUT)
    new AboutBox("help/about.html");
  else if (val == LOAD) {
    // Deleting the stored property, preference and image files and then exiting makes the next
    // start run with defaults.
    deleteFiles();
    System.exit(0);
  }
  else
    new A();
}

static void deleteFiles() {
  if (SysProps.PROPS_FILE.exists())
    SysProps.PROPS_FILE.delete();
  if (Prefs.PREFS.exists())
    Prefs.PREFS.delete();
  ESUtils.deleteAll(SysProps.IMAGES);
}

/**
 * Removes the last two menu entries, which are the separator and registration item only when the
 * constructor added them; the menu must hold at least two components.
 */
static void rm() {
  int num = handle.getMenuComponentCount();
  handle.remove(num - 1);
  handle.remove(num - 2);
}

}
