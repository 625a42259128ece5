/*
 * A dialog that draws the overlay image on the main image. For a moving direction it also starts a
 * thread that shifts the overlay positions each tick and repaints. The thread writes the shared
 * position fields and flags, and CenterPanel.paint reads them. When an overlay runs past the far
 * edge, a wrapped copy is drawn at a negative offset, and with duplicate a second overlay follows
 * the same rules from a start halfway across the image. Continue clears canrun, which ends the
 * thread.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class Preview extends ESDialog implements ActionListener, Runnable {

    String CONTINUE = "Continue";

    Image oi;
    Image img;

    Dimension pdim;

    /**
     * x and y place the overlay; xsec and ysec place its wrapped copy, drawn only while second is
     * true.
     */
    int x;
    int y;
    int xsec;
    int ysec;
    /**
     * The same roles for the duplicate overlay, with second2 as its wrap flag.
     */
    int x2;
    int y2;
    int x2sec;
    int y2sec;
    int dir;
    boolean second;
    boolean second2;
    boolean duplicate;
    /**
     * Volatile so the animation thread sees a false value written on the event thread by
     * actionPerformed or finalCall.
     */
    volatile boolean canrun;

    CenterPanel cp;

    Preview(final Image img, final Image oi, final int x, final int y, final int dir, final boolean duplicate) {
        super("Overlay preview");
        this.x = x;
        this.y = y;
        this.oi = oi;
        this.img = img;
        this.dir = dir;
        this.duplicate = duplicate;

        jp.setLayout(new BorderLayout());
        {
            Container tp = new JPanel(false);
            // The panel's preferred size is the main image size, so the scroll pane shows the
            // image at full size.
            pdim = new Dimension(img.getWidth(null), img.getHeight(null));
            LibButton bok;
            tp.add(bok = new LibButton(CONTINUE));
            bok.addActionListener(this);
            jp.add(tp, BorderLayout.NORTH);
        }

        {
            cp = new CenterPanel(this);
            JScrollPane jp2 = new JScrollPane();
            jp2.setBorder(BorderFactory.createLoweredBevelBorder());
            jp2.getViewport().add(cp);
            jp.add(jp2, BorderLayout.CENTER);
        }

        // only animate when the overlay moves
        if (dir != PositionBox.NONE) {
            final Thread thread = new Thread(this);
            // Set before start so the loop's first check sees true.
            canrun = true;
            thread.start();
        }

        finishOff();
    }

    /**
     * Clearing canrun lets the thread finish after its current sleep.
     */
    public void actionPerformed(ActionEvent e) {
        canrun = false;
        closeDialog();
        System.gc();
    }

    void finalCall() {
        canrun = false;
    }

    public void run() {
        // Step and delay are read once per preview, so a new Timing setting applies to the next
        // preview.
        int step = Prefs.getInt("step");
        long delay = Prefs.getInt("delay");

        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        int ow = oi.getWidth(null);
        int oh = oi.getHeight(null);

        xsec = x;
        ysec = y;
        // The duplicate starts halfway along the motion axis; with a 400-pixel-wide image, ACROSS
        // puts x2 at 200, and any direction other than ACROSS or DOWN starts at the image centre.
        if (dir == PositionBox.ACROSS) {
            x2 = iw / 2;
            y2 = y;
        } else if (dir == PositionBox.DOWN) {
            x2 = x;
            y2 = ih / 2;
        } else {
            x2 = iw / 2;
            y2 = ih / 2;
        }
        x2sec = x2;
        y2sec = y2;

        second = false;
        try {
            while (canrun) { // ticker loop
                // Sleeps before moving, so the first frame appears unmoved.
                Thread.sleep(delay);

                if (dir == PositionBox.ACROSS) {
                    x += step;
                    x2 += step;
                } else if (dir == PositionBox.DOWN) {
                    y += step;
                    y2 += step;
                } else {
                    y += step;
                    x += step;
                    y2 += step;
                    x2 += step;
                }

                // Past the right edge the overlay restarts at x 0, and for DIAGONAL also at y 0.
                // Example with iw 400 and ow 100: at x 350, 350 + 100 > 400, so xsec = 350 - 400 -
                // 1 = -51 and the wrapped copy shows its right part at the left edge.
                if (x > iw) {
                    if (dir == PositionBox.DIAGONAL) {
                        y = 0;
                    }
                    x = 0;
                    second = false;
                } else {
                    if ((x + ow) > iw) {
                        xsec = x - iw - 1;
                        if (dir == PositionBox.DIAGONAL) {
                            ysec = xsec;
                        }
                        second = true;
                    }
                }

                // The vertical test mirrors the horizontal one using ih and oh.
                if (y > ih) {
                    if (dir == PositionBox.DIAGONAL) {
                        x = 0;
                    }
                    y = 0;
                    second = false;
                } else {
                    if ((y + oh) > ih) {
                        ysec = y - ih - 1;
                        if (dir == PositionBox.DIAGONAL) {
                            xsec = ysec;
                        }
                        second = true;
                    }
                }

                // The duplicate overlay gets the same edge handling, with second2 in place of
                // second.
                if (duplicate) {
                    if (x2 > iw) {
                        if (dir == PositionBox.DIAGONAL) {
                            y2 = 0;
                        }
                        x2 = 0;
                        second2 = false;
                    } else {
                        if ((x2 + ow) > iw) {
                            x2sec = x2 - iw - 1;
                            if (dir == PositionBox.DIAGONAL) {
                                y2sec = x2sec;
                            }
                            second2 = true;
                        }
                    }

                    if (y2 > ih) {
                        if (dir == PositionBox.DIAGONAL) {
                            x2 = 0;
                        }
                        y2 = 0;
                        second2 = false;
                    } else {
                        if ((y2 + oh) > ih) {
                            y2sec = y2 - ih - 1;
                            if (dir == PositionBox.DIAGONAL) {
                                x2sec = y2sec;
                            }
                            second2 = true;
                        }
                    }
                }
                // Asks for a repaint; paint then reads the positions just updated.
                cp.repaint();
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Component sized to the main image, drawing the current frame from its owner's fields.
     */
    static class CenterPanel extends Component {

        private final Preview owner;

        CenterPanel(final Preview owner) {
            this.owner = owner;
        }

        @Override
        public Dimension getPreferredSize() {
            return (owner.pdim);
        }

        /**
         * Draws the main image first, then the overlay, its wrapped copy, and the duplicate with
         * its wrapped copy.
         */
        @Override
        public void paint(final Graphics g) {
            g.drawImage(owner.img, 0, 0, this);
            g.drawImage(owner.oi, owner.x, owner.y, this);
            if (owner.second) {
                g.drawImage(owner.oi, owner.xsec, owner.ysec, this);
            }

            if (owner.duplicate) {
                g.drawImage(owner.oi, owner.x2, owner.y2, this);
                if (owner.second2) {
                    g.drawImage(owner.oi, owner.x2sec, owner.y2sec, this);
                }
            }
        }

        /**
         * Calls paint directly; the main image drawn first covers the component's area each frame.
         */
        @Override
        public void update(final Graphics g) {
            paint(g);
        }
    }
}
