/*
 * A radio-button menu item that also carries an integer pos.
 */
package com.zenrovik.isafe;

import javax.swing.JRadioButtonMenuItem;

class RBMI extends JRadioButtonMenuItem {

    int pos;

    RBMI(final int p, final String s) {
        super(s);
        pos = p;
    }
}
