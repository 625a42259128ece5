/*
 * Menu bar for the application, holding only the help menu.
 */
package com.zenrovik.isafe;

import javax.swing.JMenuBar;

public class MBar extends JMenuBar {
  MBar() {
    super();
    add(new HelpMenu());
  }
}
