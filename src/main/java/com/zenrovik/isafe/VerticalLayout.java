/*
 * Places the visible children in one column at their preferred heights, skipping hidden ones.
 * preferredLayoutSize adds up the same heights and gaps, so pack gives the space that
 * layoutContainer uses, and minimumLayoutSize returns the same size.
 */
package com.zenrovik.isafe;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out top to bottom, vgap apart, from the top of the container. Alignment 3
 * stretches each child to the container's width; anything else keeps its preferred width, at the
 * left.
 */
class VerticalLayout implements LayoutManager {
  static final int BOTH = 3;
  int vgap, alignment, anchor;

  VerticalLayout(int vgap, int alignment) {
    this(vgap, alignment, 0);
  }

  VerticalLayout(int vgap, int alignment, int anchor) {
    this.vgap = vgap;
    this.alignment = alignment;
    this.anchor = anchor;
  }

  public void layoutContainer(Container parent) {
    Insets in = parent.getInsets();
    int y = in.top;
    int width = parent.getWidth() - in.left - in.right;
    Component[] c = parent.getComponents();
    for (int i = 0; i < c.length; i++) {
      if (!c[i].isVisible())
        continue;
      Dimension d = c[i].getPreferredSize();
      // A child wider than the container is cut to the container's width, so nothing spills past
      // the right inset.
      c[i].setBounds(in.left, y, alignment == BOTH ? width : Math.min(d.width, width), d.height);
      y += d.height + vgap;
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets in = parent.getInsets();
    int w = 0, h = 0, n = 0;
    Component[] c = parent.getComponents();
    for (int i = 0; i < c.length; i++) {
      if (!c[i].isVisible())
        continue;
      Dimension d = c[i].getPreferredSize();
      w = Math.max(w, d.width);
      h += d.height;
      n++;
    }
    if (n > 1)
      h += (n - 1) * vgap;
    return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  /**
   * Nothing is stored for each child, because both layout methods read the container's children on
   * every call.
   */
  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }
}
