/*
 * Menu of mutually exclusive radio items that reports user selections by index to a MultiSelector,
 * while the ignore flag keeps selections made in the constructor or setState from reaching it.
 */
package com.zenrovik.isafe;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;

class MultiSelectionMenu extends JMenu implements ItemListener {
  RBMI[] items;
  ButtonGroup bg = new ButtonGroup();
  /**
   * Set just before a selection made in code, so the item event it causes is swallowed instead of
   * reaching the selector.
   */
  boolean ignore;
  MultiSelector selector;
  RBMI selected;

  MultiSelectionMenu(String title, String[] strs, MultiSelector selector) {
    super(title);
    this.selector = selector;
    int l = strs.length;

    items = new RBMI[l];
    for (int a = 0; a < l; a++) {
      RBMI rbmi = new RBMI(a, strs[a]);
      add(rbmi);
      rbmi.addItemListener(this);
      bg.add(rbmi);
      items[a] = rbmi;
    }
    selected = items[0];
    ignore = true;
    selected.setSelected(true);
  }

  void setMultiSelector(MultiSelector ms) {
    this.selector = ms;
  }

  public void itemStateChanged(ItemEvent ie) {
    RBMI b = (RBMI) ie.getSource();

    if (!b.isSelected())
      return;
    if (ignore) {
      ignore = false;
      return;
    }
    // Reselecting the current item does not call the selector again.
    if (b != selected) {
      selected = b;
      if (selector != null)
        selector.multiCallBack(this, b.pos);
    }
  }

  /**
   * Moves the selection to pos without calling the selector; pos must lie within items.
   */
  void setState(int pos) {
    if (selected != null) {
      ignore = true;
      selected.setSelected(false);
    }
    selected = items[pos];
    // Selecting the item already selected fires no event that would clear ignore.
    ignore = !selected.isSelected();
    selected.setSelected(true);
  }

  int getState() {
    return selected.pos;
  }

}
