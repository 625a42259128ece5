package com.zenrovik.isafe;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opens an HTML file: a chooser in dir showing .html and .htm files under the description.
 * Cancelling gives null.
 */
class ESChooser {
  static File ask(File dir, String title, int mode, String description, int count) {
    JFileChooser fc = new JFileChooser(dir);
    fc.setDialogTitle(title);
    fc.setFileFilter(new FileNameExtensionFilter(description, new String[] {"html", "htm"}));
    if (fc.showOpenDialog(Bar.handle) != JFileChooser.APPROVE_OPTION)
      return null;
    return fc.getSelectedFile();
  }
}
