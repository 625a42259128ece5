/*
 * Builds a panel for choosing where an overlay image sits on a main image and how it moves. It
 * restores the choices from the Prefs keys "opos", "xpos", "ypos", "duplicate" and "movement" when
 * it is constructed. The position radio buttons report to actionPerformed, which records the
 * choice in opos and either blanks the read-only coordinate field or opens a CustomPos dialog that
 * writes xpos and ypos back and calls on(). A separate MListener handles the movement and
 * image-count buttons and keeps Timing and the single/double options disabled while Static is
 * selected. showPreview combines opos, the coordinates and the selected movement into a starting
 * offset for Preview.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PositionBox extends JPanel implements ActionListener {

    /**
     * Movement codes returned by getMovement, accepted by setMovement and passed to Preview as its
     * direction; NONE (0) is also the default stored "movement" preference.
     */
    public static final int NONE = 0;
    public static final int DOWN = 1;
    public static final int ACROSS = 2;
    public static final int DIAGONAL = 3;

    /**
     * Position codes held in opos and the "opos" preference; the constructor treats any stored
     * value other than TLEFT, CENTER or BRIGHT as CUSTOM.
     */
    static final int TLEFT = 1;
    static final int BRIGHT = 2;
    static final int CENTER = 3;
    static final int CUSTOM = 4;

     /**
      * The coordinates are loaded from Prefs only when the restored position is CUSTOM; otherwise
      * they stay 0 until CustomPos sets them.
      */
     int xpos;
     int ypos;
     int opos;

     /**
      * Read-only display of the custom coordinates: on() fills it on a white background, off()
      * empties it and greys it.
      */
     JTextField custom;

     JRadioButton st;
     JRadioButton tl;
     JRadioButton br;
     JRadioButton ce;
     JRadioButton cu;
     JRadioButton dn;
     JRadioButton ac;
     JRadioButton di;
     JRadioButton dup;
     JRadioButton nodup;

     LibButton preview;
     LibButton time;

    PositionBox() {

        // JPanel(false) turns off double buffering for this panel, as the other panels built here
        // also do.
        super(false);

        setLayout(new VerticalLayout(0, 3));

        {
            JPanel previewrow = new JPanel(false);
            previewrow.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

            JPanel pospanel = new JPanel(false);
            pospanel.setLayout(new BorderLayout());
            pospanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Overlay position"));

            pospanel.setLayout(new BorderLayout());

            // One ButtonGroup for the four position buttons, so selecting one deselects the
            // others.
            ButtonGroup bgpos = new ButtonGroup();
            JPanel posPanel = new JPanel(false);
            posPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

            // first row: three fixed positions
            posPanel.add(tl = new JRadioButton("Top-left"));
            tl.addActionListener(this);
            bgpos.add(tl);

            posPanel.add(ce = new JRadioButton("Center"));
            ce.addActionListener(this);
            bgpos.add(ce);

            posPanel.add(br = new JRadioButton("Bottom-right"));
            br.addActionListener(this);
            bgpos.add(br);

            pospanel.add(posPanel, BorderLayout.NORTH);

            // second row: custom position and a text field showing it
            JPanel posPanel2 = new JPanel(false);
            posPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
            posPanel2.add(cu = new JRadioButton("Custom position"));
            cu.addActionListener(this);
            bgpos.add(cu);

            posPanel2.add(custom = new JTextField(10));
            custom.setFont(ESUtils.MSG_FONT);
            custom.setEditable(false);

            pospanel.add(posPanel2, BorderLayout.SOUTH);

            // Restores the saved position; off() or on() then sets the coordinate field to match.
            opos = Prefs.getInt("opos");
            if (opos == TLEFT) {
                tl.setSelected(true);
                off();
            } else if (opos == CENTER) {
                ce.setSelected(true);
                off();
            } else if (opos == BRIGHT) {
                br.setSelected(true);
                off();
            } else {
                // Any other stored code, for example 0 or 4, falls through to CUSTOM and loads the
                // saved coordinates.
                opos = CUSTOM;
                cu.setSelected(true);
                xpos = Prefs.getInt("xpos");
                ypos = Prefs.getInt("ypos");
                on();
            }

            previewrow.add(pospanel);
            previewrow.add(preview = new LibButton("Preview"));
            preview.addActionListener(this);

            add(previewrow);

        } // previewrow


        {
            JPanel timings = new JPanel(false);
            timings.setLayout(new VerticalLayout(0, 3));
            timings.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Overlay movement"));

            ButtonGroup bgmov = new ButtonGroup();
            // Movement and image-count buttons go to MListener rather than to this panel, so
            // actionPerformed below never sees them.
            MListener ml = new MListener();
            JPanel movementPanel = new JPanel(false);
            movementPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

            movementPanel.add(st = new JRadioButton("Static"));
            bgmov.add(st);
            st.addActionListener(ml);

            movementPanel.add(dn = new JRadioButton("Down"));
            bgmov.add(dn);
            dn.addActionListener(ml);

            movementPanel.add(ac = new JRadioButton("Right"));
            bgmov.add(ac);
            ac.addActionListener(ml);

            movementPanel.add(di = new JRadioButton("Diagonal"));
            bgmov.add(di);
            di.addActionListener(ml);

            timings.add(movementPanel);

            JPanel timingPanel = new JPanel(false);

            // A separate group, so the single/double choice is independent of the movement choice.
            ButtonGroup bgdup = new ButtonGroup();
            timingPanel.add(nodup = new JRadioButton("Single image"));
            bgdup.add(nodup);
            nodup.addActionListener(ml);

            timingPanel.add(dup = new JRadioButton("Double image"));
            bgdup.add(dup);
            dup.addActionListener(ml);

            // The saved duplicate choice is applied first; setMovement below overrides it with a
            // single image when the saved movement is Static.
            if (Prefs.getBoolean("duplicate")) {
                dup.setSelected(true);
            } else {
                nodup.setSelected(true);
            }

            timingPanel.add(time = new LibButton("Timing"));
            time.addActionListener(this);

            timings.add(timingPanel);

            add(timings);
        }

        // Runs last because setMovement touches st, nodup, dup and time, all of which must already
        // exist.
        setMovement(Prefs.getInt("movement"));
    }

    /**
     * LibButtons are matched by identity; any other source is a position button, and the branch is
     * chosen by which button is now selected rather than by the source itself.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source instanceof LibButton) {
            if (source == time) {
                // Passes the key names "delay" and "step", the same keys Preview.run reads for its
                // tick length and pixel step.
                new SetTiming("delay", "step");
            } else if (source == preview) {
                showPreview();
            }
        } else if (cu.isSelected()) {
            // Choosing Custom always opens the dialog, even if Custom was already selected; the
            // dialog then starts from the current xpos and ypos.
            opos = CUSTOM;
            new CustomPos(this);
        } else if (tl.isSelected()) {
            opos = TLEFT;
            off();
        } else if (ce.isSelected()) {
            opos = CENTER;
            off();
        } else if (br.isSelected()) {
            opos = BRIGHT;
            off();
        }
    }

    /**
     * Disables every control and blanks the coordinate field; allOn undoes this.
     */
    void allOff() {
        off();
        tl.setEnabled(false);
        br.setEnabled(false);
        ce.setEnabled(false);
        cu.setEnabled(false);
        st.setEnabled(false);
        dn.setEnabled(false);
        ac.setEnabled(false);
        di.setEnabled(false);
        time.setEnabled(false);
        dup.setEnabled(false);
        nodup.setEnabled(false);
        preview.setEnabled(false);
    }

    /**
     * Re-enables the position and movement buttons and Preview, and Timing and the image options
     * as the selected movement allows.
     */
    void allOn() {
        tl.setEnabled(true);
        br.setEnabled(true);
        ce.setEnabled(true);
        cu.setEnabled(true);
        st.setEnabled(true);
        dn.setEnabled(true);
        ac.setEnabled(true);
        di.setEnabled(true);
        preview.setEnabled(true);
        // Re-applying the current movement enables Timing and the image options only for a moving
        // overlay, and forces a single image for Static.
        setMovement(getMovement());
    }

    /**
     * Falls back to DIAGONAL whenever Static, Down and Right are all unselected, including when no
     * movement button is selected at all.
     */
    int getMovement() {
        if (st.isSelected()) {
            return NONE;
        } else if (dn.isSelected()) {
            return (DOWN);
        } else if (ac.isSelected()) {
            return (ACROSS);
        } else {
            return (DIAGONAL);
        }
    }

    void off() {
        custom.setText("");
        custom.setBackground(Color.lightGray);
    }

    /**
     * For example xpos 40 and ypos 25 show as " X: 40  Y: 25".
     */
    void on() {
        custom.setBackground(Color.white);
        custom.setText(new StringBuffer(" X: ").append(xpos).append("  Y: ").append(ypos).toString());
    }

    /**
     * Static forces a single image and locks both image options and Timing, because showPreview
     * only duplicates a moving overlay. A non-zero value that matches no movement code leaves the
     * movement buttons as they are but still enables the image options and Timing.
     */
    void setMovement(int value) {
        if (value == NONE) {
            nodup.setSelected(true);
            nodup.setEnabled(false);
            dup.setEnabled(false);
            time.setEnabled(false);
            st.setSelected(true);

        } else {
            if (value == DOWN) {
                dn.setSelected(true);
            } else if (value == ACROSS) {
                ac.setSelected(true);
            } else if (value == DIAGONAL) {
                di.setSelected(true);
            }

            nodup.setEnabled(true);
            dup.setEnabled(true);
            time.setEnabled(true);
        }

    }

    /**
     * Needs a current main image from FileFinder; without one it shows a message and opens no
     * preview.
     */
    public void showPreview() {
        final Image ii = FileFinder.getCurrent();
        if (ii == null) {
            new ESZap("First select a main image on the right for the preview");
            return;
        }
        final int iw = ii.getWidth(null);
        final int ih = ii.getHeight(null);

        final Image oi = EditPrefs.il.img;
        // TLEFT matches none of the branches below, so it keeps the offset at 0,0.
        int ox = 0;
        int oy = 0;

        final int oh = EditPrefs.il.img.getHeight(null);
        final int ow = EditPrefs.il.img.getWidth(null);

        // Example with a 400x300 main image and a 100x50 overlay: BRIGHT gives 300,250 and CENTER
        // gives (300/2, 250/2) = 150,125, with integer division.
        if (opos == BRIGHT) {
            ox = iw - ow;
            oy = ih - oh;
        } else if (opos == CENTER) {
            ox = (iw - ow) / 2;
            oy = (ih - oh) / 2;
        } else if (opos == CUSTOM) {
            ox = xpos;
            oy = ypos;
        }

        int movement = getMovement();

        boolean duplicate = dup.isSelected();
        // For a doubled moving overlay the coordinate along the motion axis restarts at 0;
        // Preview.run places the second copy halfway across the image on that axis.
        if (movement != NONE) {
            if (duplicate) {
                if (movement == DOWN) {
                    oy = 0;
                } else if (movement == ACROSS) {
                    ox = 0;
                } else if (movement == DIAGONAL) {
                    oy = 0;
                    ox = 0;
                }
            }
        }

        new Preview(ii, oi, ox, oy, movement, duplicate);
    }

    /**
     * Clicking either image-count button changes nothing else; any movement click recomputes
     * enablement from whether Static is selected, following the same rules as setMovement.
     */
    class MListener implements ActionListener {

        public void actionPerformed(ActionEvent evt) {
            JRadioButton but = (JRadioButton) evt.getSource();
            if (but == nodup || but == dup) {
                // nothing
            } else if (st.isSelected()) {
                time.setEnabled(false);
                // Static allows only a single image, so the single option is forced on before both
                // options are locked.
                nodup.setSelected(true);
                nodup.setEnabled(false);
                dup.setEnabled(false);
            } else {
                time.setEnabled(true);
                nodup.setEnabled(true);
                dup.setEnabled(true);
            }
        }
    }

    /**
     * Dialog with two PMBox controls, created with 0 and 1000 after their starting values, for
     * entering the custom X and Y offsets.
     */
    static class CustomPos extends ESDialog implements PMBoxAdjuster, ActionListener {

        private final PositionBox owner;

        PMBox xp;
        PMBox yp;
        int currx;
        int curry;

        LibButton set;
        LibButton cancel;

        CustomPos(PositionBox owner) {
            super("Set position.");
            this.owner = owner;
            // When Custom was not already in effect, the dialog starts at 0,0 instead of any
            // earlier coordinates.
            if (owner.opos != CUSTOM) {
                currx = 0;
                curry = 0;
            } else {
                currx = owner.xpos;
                curry = owner.ypos;
            }
            jp.setLayout(new BorderLayout());
            jp.add(xp = new PMBox("X position", this, currx, 0, 1000), BorderLayout.NORTH);
            jp.add(yp = new PMBox("Y position", this, curry, 0, 1000), BorderLayout.CENTER);
            Container tp = new JPanel();
            tp.add(set = new LibButton("Set"));
            set.addActionListener(this);
            tp.add(cancel = new LibButton("Cancel"));
            cancel.addActionListener(this);
            jp.add(tp, BorderLayout.SOUTH);
            finishOff();
        }

        /**
         * Set copies both control values into the owner and shows them; any other source (Cancel)
         * switches the owner to CENTER and selects its button.
         */
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == set) {
                owner.opos = PositionBox.CUSTOM;
                owner.xpos = xp.curr;
                owner.ypos = yp.curr;
                closeDialog();
                // on() runs after the dialog closes so the field shows the values just stored.
                owner.on();

            } else {

                owner.opos = PositionBox.CENTER;
                owner.ce.setSelected(true);
                owner.off();
                closeDialog();
            }
        }

        /**
         * Returns true for every value without looking at pm or now.
         */
        public boolean adjust(PMBox pm, int now) {
            return true;
        }
    }

}
