/*
 * Builds a radio-item menu from a delimited list, numbering the items from 0 and selecting the
 * first. Choosing an item records it in selected and calls makeCallBack, which is an empty hook
 * here.
 */
package com.zenrovik.isafe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;

/**
 * A menu of radio items, list split at ISLib.D. Choosing an item calls makeCallBack.
 */
class SelectionMenu extends JMenu implements ActionListener {
  ButtonGroup bg = new ButtonGroup();
  RBMI selected;

  SelectionMenu(String name, String tip, String list) {
    super(name);
    setToolTipText(tip);
    // StringTokenizer skips empty pieces, so two delimiters in a row add no item and use up no
    // index.
    StringTokenizer st = new StringTokenizer(list, ISLib.D);
    for (int i = 0; st.hasMoreTokens(); i++) {
      RBMI item = new RBMI(i, st.nextToken());
      add(item);
      bg.add(item);
      item.addActionListener(this);
      if (i == 0) {
        item.setSelected(true);
        selected = item;
      }
    }
  }

  public void actionPerformed(ActionEvent ae) {
    selected = (RBMI) ae.getSource();
    makeCallBack();
  }

  void makeCallBack() {
  }
}
