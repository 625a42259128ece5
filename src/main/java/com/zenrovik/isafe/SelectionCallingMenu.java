package com.zenrovik.isafe;

/**
 * Selection menu that reports every change of selection to its Selector.
 */
class SelectionCallingMenu extends SelectionMenu {

    Selector selector;

    SelectionCallingMenu(final String name, final String tip,
            final String list, final Selector selector) {
        super(name, tip, list);
        this.selector = selector;
    }

    // used to inform selector of a change of selection
    void makeCallBack() {
        selector.callBack(this);
    }
}
