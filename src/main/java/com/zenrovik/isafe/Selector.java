package com.zenrovik.isafe;

/**
 * Implemented by anything that must be told when a SelectionCallingMenu changes.
 */
interface Selector {

    // call back on selection
    void callBack(SelectionCallingMenu list);
}
