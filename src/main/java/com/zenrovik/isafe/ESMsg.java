package com.zenrovik.isafe;

/**
 * A modal message with an OK button.
 */
class ESMsg extends ESZap {
  ESMsg(String msg) {
    super("Message", msg);
  }
}
