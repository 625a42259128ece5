package com.zenrovik.isafe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Starts the program in a new empty folder and works its dialogs as a user would.
 */
class UI {
  static File start() throws Exception {
    File dir = Files.createTempDirectory("isafe").toFile();
    System.setProperty("user.dir", dir.getAbsolutePath());
    ISafe.main(new String[0]);
    return dir;
  }

  /**
   * From another thread, waits for a showing dialog with a button labelled text and presses it.
   */
  static Thread press(final String text) {
    Thread t = new Thread() {
      public void run() {
        for (int i = 0; i < 400; i++) {
          final AbstractButton b = find(text);
          if (b != null) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() { b.doClick(); }
            });
            return;
          }
          try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
      }
    };
    t.start();
    return t;
  }

  static AbstractButton find(String text) {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++)
      if (ws[i] instanceof JDialog && ws[i].isShowing()) {
        AbstractButton b = find((Container) ws[i], text);
        if (b != null)
          return b;
      }
    return null;
  }

  static AbstractButton find(Container c, String text) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText())
          && cs[i].isEnabled())
        return (AbstractButton) cs[i];
      if (cs[i] instanceof Container) {
        AbstractButton b = find((Container) cs[i], text);
        if (b != null)
          return b;
      }
    }
    return null;
  }
}
