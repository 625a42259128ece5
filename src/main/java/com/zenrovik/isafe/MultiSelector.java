/*
 * Receives the menu and the index of the item the user selected.
 */
package com.zenrovik.isafe;

interface MultiSelector {
  void multiCallBack(MultiSelectionMenu msm, int pos);
}
