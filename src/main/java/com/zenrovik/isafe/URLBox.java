/*
 * Edits an optional click-through link. A YesNo chooses between a link and none, and the URL field
 * and target combo are enabled only while a link is chosen; getURL and getTarget give empty
 * strings unless hasLink holds.
 */
package com.zenrovik.isafe;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Link tab: no link, or a URL that a click on the applet opens in a target frame.
 */
class URLBox extends JPanel implements YesNoListener {
  static String[] TARGETS = {"_blank", "_self", "_parent", "_top"};
  YesNo link;
  JTextField url;
  JComboBox target;

  URLBox() {
    super(false);
    setLayout(new VerticalLayout(10, 3, 0));
    add(link = new YesNo("Link followed on a click", "No link", "Link to URL", this, false));
    JPanel p = new JPanel(false);
    p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "URL"));
    p.add(url = new JTextField(30));
    url.setFont(ESUtils.MSG_FONT);
    add(p);
    p = new JPanel(false);
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Target frame"));
    // The combo starts on the first target, _blank.
    p.add(target = new JComboBox(TARGETS));
    target.setRenderer(new OBRenderer());
    add(p);
    // Called once here so that the fields start disabled, matching the initial "No link" answer.
    changedYesNo(link);
  }

  public void changedYesNo(YesNo yn) {
    url.setEnabled(link.isYes());
    target.setEnabled(link.isYes());
  }

  boolean hasLink() {
    // Choosing a link while the URL field is empty counts as no link.
    return link.isYes() && !url.getText().equals("");
  }

  String getURL() {
    return hasLink() ? url.getText() : "";
  }

  String getTarget() {
    return hasLink() ? (String) target.getSelectedItem() : "";
  }
}
