package com.zenrovik.isafe;

/**
 * A modal question with three buttons: 0 for the first, 1 for the second, 3 for the third or when
 * it is closed.
 */
class ESTripleQ {
  static int ask(String msg, String a, String b, String c) {
    int i = new ESQ(msg, new String[] {a, b, c}).answer;
    return (i == 0 || i == 1) ? i : 3;
  }
}
