package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * A choice between the default colour and one the user picks in a colour chooser. getRGB is 0 for
 * the default.
 */
class ColorPanel extends YesNo implements YesNoListener {
  JPanel swatch = new JPanel(false);
  int rgb;

  ColorPanel(String title, int rgb) {
    super(title, "Default", "Choose color");
    listener = this;
    swatch.setPreferredSize(new Dimension(20, 20));
    add(swatch);
    set(rgb);
  }

  void set(int rgb) {
    this.rgb = rgb;
    setYes(rgb != 0);
    swatch.setBackground(rgb == 0 ? getBackground() : new Color(rgb));
  }

  int getRGB() {
    return rgb;
  }

  public void changedYesNo(YesNo yn) {
    if (!isYes()) {
      set(0);
      return;
    }
    Color c = JColorChooser.showDialog(this, "Choose a color", Color.white);
    set(c == null ? 0 : c.getRGB());
  }

  void allOn() {
    on();
  }

  void allOff() {
    off();
  }
}
