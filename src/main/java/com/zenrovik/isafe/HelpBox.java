package com.zenrovik.isafe;

/**
 * Shows the user manual.
 */
class HelpBox extends AboutBox {
  HelpBox() {
    super("help/manual.html", "User manual");
  }
}
