/*
 * Shows an image from a file in a fixed-size white box. view loads the image fully through a
 * MediaTracker before repainting, and paintComponent scales it down to fit and centres it.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JComponent;

/**
 * A w x h box showing a scaled-down view of an image. view loads the whole image into img.
 */
class ImageLook extends JComponent {
  Image img;
  Dimension size;

  ImageLook(int w, int h) {
    size = new Dimension(w, h);
    setPreferredSize(size);
    setMinimumSize(size);
  }

  void view(File file) {
    if (img != null)
      img.flush();
    img = null;
    if (file != null) {
      img = Toolkit.getDefaultToolkit().createImage(file.getAbsolutePath());
      MediaTracker mt = new MediaTracker(this);
      mt.addImage(img, 0);
      try { mt.waitForAll(); }
      catch (InterruptedException e) { }
      // A file that fails to load leaves img null, so only the white box is painted.
      if (mt.isErrorAny())
        img = null;
    }
    repaint();
  }

  public void paintComponent(Graphics g) {
    g.setColor(Color.white);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (img == null)
      return;
    int w = img.getWidth(null), h = img.getHeight(null);
    // Only shrinks, keeping the proportions.
    double scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
    int sw = (int) (w * scale), sh = (int) (h * scale);
    g.drawImage(img, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
  }
}
