/*
 * Declares the single callback through which a YesNo reports that its state changed.
 */
package com.zenrovik.isafe;

interface YesNoListener {
  void changedYesNo(YesNo yn);
}
