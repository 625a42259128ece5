/*
 * A dialog that edits two integer preferences whose key names are passed in. Defaults resets the
 * controls to 35 and 1 and keeps the dialog open. Set stores the control values with Prefs.setInt,
 * and Cancel closes the dialog without storing them. Values go only into the in-memory table.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class SetTiming extends ESDialog implements PMBoxAdjuster, ActionListener {

    PMBox fd; // frame delay
    PMBox fm; // frame move

    LibButton set;
    LibButton cancel;
    LibButton reset;

    String delay;
    String step;

    /**
     * Both keys must already exist in Prefs, since the starting values are read with getInt.
     */
    SetTiming(final String delay, final String step) {
        super("Set timing.");

        this.delay = delay;
        this.step = step;

        jp.setLayout(new GridLayout(3, 0));
        jp.add(fd = new PMBox("Inter-frame delay (millis)", this, Prefs.getInt(delay), 5, 1000));
        jp.add(fm = new PMBox("Move per frame (pixels)", this, Prefs.getInt(step), 1, 100));

        final Container tp = new JPanel();
        tp.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 20));
        tp.add(reset = new LibButton("Defaults"));
        reset.addActionListener(this);
        tp.add(set = new LibButton("Set"));
        set.addActionListener(this);
        tp.add(cancel = new LibButton("Cancel"));
        cancel.addActionListener(this);
        jp.add(tp, BorderLayout.SOUTH);

        finishOff();
    }

    public void actionPerformed(final ActionEvent ae) {
        final LibButton lb = (LibButton) ae.getSource();
        if (lb == reset) {
            // 35 and 1 match the default "delay" and "step" preferences.
            fd.set(35);
            fm.set(1);
            return; // avoid .closeDialog
        }

        // Both Set and Cancel close the dialog; only Set stores the values.
        this.closeDialog();

        if (lb == set) {
            Prefs.setInt(delay, fd.curr);
            Prefs.setInt(step, fm.curr);
        }
    }

    /**
     * Returns true for every value without looking at pm or now.
     */
    public boolean adjust(PMBox pm, int now) {
        return (true);
    }
}
