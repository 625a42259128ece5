package com.zenrovik.isafe;

/**
 * Registration: asks for the code and keeps it only when SysProps.checkRegistration accepts it.
 */
class A {
  A() {
    String code = GetText.ask("Enter registration code").trim();
    if (code.equals(""))
      return;
    if (!SysProps.checkRegistration(code)) {
      new ESZap("The registration code is not valid");
      return;
    }
    SysProps.saveRegistration(code);
    SysProps.loadRegistration();
    HelpMenu.rm();
    Bar.setHeader();
  }
}
