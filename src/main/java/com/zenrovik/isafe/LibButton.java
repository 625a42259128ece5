/*
 * Button with optional text and icon whose background darkens while the pointer is over it, but
 * only while it is enabled.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class LibButton extends JButton {
  Color orig;

  LibButton(String label, String gif) {
    if (label != null) {
      setText(label);
      setFont(ESUtils.MSG_FONT);
    }
    setOpaque(true);
    // The starting background is kept so that mouse exit and disabling can restore it.
    orig = getBackground();
    if (gif != null)
      setIcon(new ImageIcon(ESUtils.getESURL(gif)));
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent me) {
        if (isEnabled()) {
          setBackground(orig.darker());
          repaint();
        }
      }

      public void mouseExited(MouseEvent me) {
        if (isEnabled()) {
          setBackground(orig);
          repaint();
        }
      }
    });
  }

  LibButton(String label) {
    this(label, "cy_dot.gif");
  }

  public void setEnabled(boolean b) {
    // Restores the normal colour so a button disabled while hovered does not stay dark, since exit
    // events then change nothing.
    if (!b)
      setBackground(orig);
    super.setEnabled(b);
  }
}
