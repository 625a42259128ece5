/*
 * Callback from a PlusMinus with a signed step, positive for plus and negative for minus.
 */
package com.zenrovik.isafe;

interface PMAdjuster {
  void adjust(PlusMinus pm, int amt);
}
