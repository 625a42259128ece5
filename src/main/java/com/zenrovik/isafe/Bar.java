package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.MediaTracker;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The main window: the applet settings on the left, the image browser on the right and the
 * destination folder below. Closing it ends the program through ISafe.closeIt.
 */
class Bar extends JFrame implements ClipboardOwner {
  static Bar handle;
  static MediaTracker mt;

  Bar() {
    handle = this;
    mt = new MediaTracker(this);
    setIconImage(ESUtils.getSystemImage(ISafe.SYS_ICON));
    setJMenuBar(new MBar());
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new EditPrefs(), BorderLayout.WEST);
    getContentPane().add(new FileFinder(), BorderLayout.CENTER);
    getContentPane().add(new DestDir(), BorderLayout.SOUTH);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        ISafe.closeIt();
      }
    });
    setHeader();
    pack();
  }

  static void setHeader() {
    handle.setTitle(FileManager.registered ? ESUtils.PRODUCT : ESUtils.PRODUCT + " - unregistered");
  }

  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }
}
