/*
 * Titled panel of grouped radio buttons that tracks the selected index and tells an optional
 * listener whenever the user clicks one.
 */
package com.zenrovik.isafe;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class MultiOption extends JPanel implements ActionListener {
  JRadioButton jrb[];
  MultiOptionListener mol;
  /**
   * curr is the selected index; last is the highest valid index, one less than the number of
   * options.
   */
  int curr, last;

  MultiOption(String title, String[] options) {
    this(title, options, null);
  }

  MultiOption(String t, String[] o, MultiOptionListener mol) {
    setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), t));
    this.mol = mol;
    setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    ButtonGroup bg = new ButtonGroup();

    last = o.length;
    jrb = new JRadioButton[last];
    last--;
    for (int co = 0; co <= last; co++) {
      JRadioButton tjrb = new JRadioButton(o[co]);

      jrb[co] = tjrb;
      tjrb.addActionListener(this);
      bg.add(tjrb);
      add(tjrb);
    }
    // At least one option is needed, since the first one starts selected.
    jrb[0].setSelected(true);
    curr = 0;
  }

  public void actionPerformed(ActionEvent ae) {
    // Finds the selected button by scanning; the listener is called on every click, even on the
    // option already chosen.
    for (int co = 0; co <= last; co++)
      if (jrb[co].isSelected()) {
        curr = co;
        break;
      }
    if (mol != null)
      mol.changedOption(this);
  }

  int getOption() {
    return curr;
  }

  public void setOption(int opt) {
    // Changes made in code update curr and the buttons but do not call the listener.
    if (opt > last || opt == curr)
      return;
    curr = opt;
    jrb[curr].setSelected(true);
  }

}
