/*
 * Draws every list cell with one shared, centred label: the value's text on blue when selected, on
 * light grey otherwise.
 */
package com.zenrovik.isafe;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class OBRenderer extends JLabel implements ListCellRenderer {
  static Color niceblue = new Color(153, 153, 200);

  public OBRenderer() {
    setOpaque(true);
    setHorizontalAlignment(CENTER);
  }

  public Component getListCellRendererComponent(JList list, Object val, int index, boolean isSelected, boolean cellHasFocus) {
    // The same label serves every cell, so text and colour are set again on each call.
    setText(val.toString());
    setBackground(isSelected ? niceblue : Color.lightGray);
    return this;
  }

}
