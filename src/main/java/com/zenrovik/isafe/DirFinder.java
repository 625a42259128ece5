package com.zenrovik.isafe;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser opening in dir. Mode 0 picks a folder, mode 1 opens a .gif or .jpg image and
 * mode 2 names a file to save. Cancelling gives null.
 */
class DirFinder {
  static File ask(File dir, String title, int mode) {
    JFileChooser fc = new JFileChooser(dir);
    fc.setDialogTitle(title);
    int res;
    if (mode == 0) {
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      res = fc.showDialog(Bar.handle, "Select");
    }
    else if (mode == 1) {
      fc.setFileFilter(new FileNameExtensionFilter("GIF and JPEG images", new String[] {"gif", "jpg"}));
      res = fc.showOpenDialog(Bar.handle);
    }
    else
      res = fc.showSaveDialog(Bar.handle);
    if (res != JFileChooser.APPROVE_OPTION)
      return null;
    return fc.getSelectedFile();
  }
}
