/*
 * Callback that a MultiOption calls after the user picks an option.
 */
package com.zenrovik.isafe;

interface MultiOptionListener {
  void changedOption(MultiOption mo);
}
