/*
 * Program entry: sets the look and feel, shows a splash, prepares directories and, after a version
 * check, either runs first-time setup or restores saved properties before showing the main Bar.
 * closeIt saves editor values, preferences and properties, clears temp files and exits.
 */
package com.zenrovik.isafe;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.UIManager;

public class ISafe extends Object {
static String SYS_ICON = "blue_logo_sm.gif";

static Dimension screendim;
static Bar bar;

public ISafe() {
  try {
    UIManager.setLookAndFeel(
     UIManager.getCrossPlatformLookAndFeelClassName());
  }
  catch (Exception e) {
    System.out.println("Illegal Access Exception");
    System.exit(1);
  }

  Toolkit tk = Toolkit.getDefaultToolkit();
  screendim = tk.getScreenSize();

  Component splash = new Splash(screendim);

  SysProps.setDirs();

  // If the version check fails, startup stops here and no bar is created.
  if (!ESUtils.checkVersion())
    return;

  // No saved properties means a first run, where initAll sets default folders and places the bar
  // at (10,1).
  if (!SysProps.exists())
    initAll();
  else {
    SysProps.setProps();
    bar = new Bar();
    bar.setLocation(SysProps.getBarLoc());
    bar.setVisible(true);
  }
  if (!FileManager.registered)
    SysProps.loadRegistration();
  Bar.setHeader();
  splash.setVisible(false);

  ISLib.clearTempFiles();
  EditPrefs.olay.setOverlay();
}

static void closeIt() {
  EditPrefs.writeValues();
  Prefs.writePrefs();
  SysProps.writeProps();
  ISLib.clearTempFiles();
  System.exit(0);
}

static void initAll() {
  DestDir.dir = SysProps.APPLET_DIR;
  EditPrefs.PWORDS = SysProps.PW_DIR;
  FileFinder.currdir = SysProps.CURR_DIR;
  FileFinder.HOME_DIR = SysProps.CURR_DIR;
  bar = new Bar();
  bar.setLocation(10, 1);
  bar.setVisible(true);
}

public static void main(String args[]) {
  new ISafe();
}

}
