/*
 * Builds a modal dialog that shows one of the program's bundled HTML pages, found through
 * ESUtils.getESURL, in a scrolled editor pane with an OK button; the one-argument form names it
 * after the product.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows a bundled page in a dialog.
 */
class AboutBox extends ESDialog {
  AboutBox(String page) {
    this(page, "About " + ESUtils.PRODUCT);
  }

  AboutBox(String page, String title) {
    super(title);
    jp.setLayout(new BorderLayout());
    JEditorPane ep = new JEditorPane();
    ep.setEditable(false);
    try {
      ep.setPage(ESUtils.getESURL(page));
    }
    catch (IOException e) {
      // A page that cannot be read still opens the dialog, with this line in place of the page.
      ep.setText("Unable to read " + page);
    }
    JScrollPane sp = new JScrollPane(ep);
    sp.setPreferredSize(new Dimension(520, 400));
    jp.add(sp, BorderLayout.CENTER);
    addOK();
    finishOff();
  }
}
