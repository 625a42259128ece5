/*
 * Builds a tabbed Swing editor for applet settings, filling each tab's widgets from Prefs as the
 * tab is constructed, and later copies every widget back into Prefs in writeValues. The nested tab
 * classes put their widgets into static fields of EditPrefs, so the static helpers writeValues,
 * getHTMLSuffix and skeletonOff can read them without an instance; those helpers depend on an
 * EditPrefs having been constructed first, since the fields are null until then. Each tab keeps
 * its text fields consistent with its radio buttons or YesNo controls: turning a feature off
 * clears or greys the matching field, and turning it on re-enables it with a white background.
 * Some actions also check FileManager.canUse before allowing a feature and fall back to the off
 * choice when refused.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class EditPrefs extends JPanel 
{
    /**
     * The values 0, 1 and 2 follow the same order as the three option labels passed to the html
     * MultiOption in HTMLBox.
     */
    static final int NO_FILE = 0, MANY_FILES = 1, ONE_FILE = 2;
    /**
     * Shared widgets: each one is assigned while its tab is built inside the EditPrefs
     * constructor, so these stay null until an EditPrefs exists.
     */
    static JRadioButton checkid, usepass, overlay;
    static JTextField id, denied, expired, reldir, skelpath, author, version, pw, olpath;
    static YesNo center, clipboard, relative, skeleton, suffix;
    static DatePanel dp, pdp;
    static URLBox url;
    static ColorPanel pagecol;
    static PositionBox pb;
    /**
     * Directory first shown when picking a password file; after each successful pick it becomes
     * the chosen file's parent, so the next chooser opens there.
     */
    static File PWORDS;
    static ImageLook il;
    /**
     * Set by the Overlay constructor itself, so it points to the same object that olay later
     * receives.
     */
    static Overlay ohandle;
    static PW phandle;
    /**
     * Starts null; the first overlay pick falls back to FileFinder.HOME_DIR, and every successful
     * pick then stores the chosen file's parent.
     */
    static File ODIR;
    static Overlay olay;
    static Origin origin;
    static MultiOption html;
    static TextOption to;

    /**
     * Tabs are added in a fixed order, so their indices are 0 Image overlay, 1 Text overlay, 2
     * Origin, 3 HTML, 4 Link, 5 Password, 6 View-by, 7 Messages; setSelectedIndex below relies on
     * this order.
     */
    EditPrefs()
    {
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Applet settings"));
        setLayout(new BorderLayout());
        JTabbedPane tab = new JTabbedPane();
        tab.setFont(ISLib.MSG_FONT);
        add(tab, BorderLayout.CENTER);
        tab.addTab("Image overlay", olay = new Overlay(this));
        tab.add("Text overlay", to = new TextOption());
        tab.addTab("Origin", origin = new Origin(this));
        tab.addTab("HTML", new HTMLBox(this));
        tab.add("Link", url = new URLBox());
        tab.addTab("Password", phandle = new PW(this));
        tab.addTab("View-by", dp = new DatePanel("View-by"));
        tab.add("Messages", new TextMsg(this));
        // Keeps the width the tabs ask for but fixes the height at 400 pixels.
        tab.setPreferredSize(new Dimension(tab.getPreferredSize().width, 400));
        // usepass is already set here because the PW tab was built above; text overlay wins over
        // password when both are on, selecting index 1 instead of 5.
        if (TextOption.usetext.isYes())
            tab.setSelectedIndex(1);
        else if (usepass.isSelected())
            tab.setSelectedIndex(5);
    }

    /**
     * A yes answer means ".htm", matching the second label given to the suffix YesNo in HTMLBox;
     * no means ".html".
     */
    static String getHTMLSuffix()
    {                       
        if (suffix.isYes())
            return ".htm";
        else
            return ".html";
    }
    
    /**
     * Image overlay tab: the two radio buttons share one listener, a picked image is copied into
     * SysProps.IMAGES and previewed, and the PositionBox controls are enabled only while an
     * overlay is in use.
     */
    static class Overlay extends JPanel implements ActionListener
    {
        JRadioButton nolay;
        private EditPrefs owner;

        Overlay(EditPrefs e)
        {
            // Passing false turns off double buffering for this panel.
            super(false);
            owner = e;
            ohandle = this;
            setLayout(new BorderLayout());
            Container c = new JPanel(false);
            ButtonGroup bg = new ButtonGroup();
            c.add(nolay = new JRadioButton("No overlay"));
            bg.add(nolay);
            nolay.addActionListener(this);
            c.add(overlay = new JRadioButton("Use image"));
            bg.add(overlay);
            overlay.addActionListener(this);
            c.add(olpath = new JTextField(15), BorderLayout.SOUTH);
            add(c, BorderLayout.NORTH);
            olpath.setEditable(false);
            olpath.setBackground(Color.white);
            olpath.setFont(ESUtils.MSG_FONT);
            JPanel p2 = new JPanel(false);
            p2.setLayout(new BorderLayout());
            p2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Thumbnail of overlay image"));
            p2.add(il = new ImageLook(90, 60), BorderLayout.CENTER);
            add(p2, BorderLayout.CENTER);
            add(pb = new PositionBox(), BorderLayout.SOUTH);
            // Position controls start disabled; setOverlay or a successful image pick turns them
            // on.
            pb.allOff();
        }
        
        /**
         * Restores the tab from Prefs: with overlay on, the stored name is looked up under
         * SysProps.IMAGES for the thumbnail, position controls are enabled, a CUSTOM position also
         * calls pb.on(), and any movement other than NONE enables the duplicate and time controls;
         * otherwise everything is reset by off().
         */
        void setOverlay()
        {
            if (Prefs.getBoolean("overlay"))
            {
                overlay.setSelected(true);
                olpath.setText(Prefs.get("overlay_name"));
                // Only the bare file name is kept in olpath, so the image is expected to have been
                // copied into SysProps.IMAGES earlier.
                File f = new File(SysProps.IMAGES, olpath.getText());
                pb.allOn();
                il.view(f);
                if (Prefs.getInt("opos") == PositionBox.CUSTOM)
                    pb.on();
                if (Prefs.getInt("movement") != PositionBox.NONE)
                {
                    pb.nodup.setEnabled(true);
                    pb.dup.setEnabled(true);                            
                    pb.time.setEnabled(true);
                }
            }
            else // no overlay
                off();
        }        

        /**
         * Runs for both radio buttons; the selection state, not the event source, decides the
         * branch.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (nolay.isSelected())
                off();
            else // overlay
                if (!FileManager.canUse(FileManager.IMAGE))
                {
                    // Refused use only puts the radio back to no overlay; unlike a cancel, off()
                    // is not called, so the other fields keep their state.
                    nolay.setSelected(true);
                    return;
                }
                else
                {
                    if (ODIR == null)
                        ODIR = FileFinder.HOME_DIR;
                    File f = DirFinder.ask(ODIR, "Select the image to overlay", 1);
                    if (f == null) // user cancelled
                    {
                        off();
                        return;
                    }
                    // Remembered so the next chooser opens in the same directory.
                    ODIR = f.getParentFile();
                    // wipe all the loaded images
                    ESUtils.deleteAll(SysProps.IMAGES);
                    olpath.setBackground(Color.white);
                    olpath.setEnabled(true);
                    String fname = f.getName();
                    // Only an all-uppercase extension is lowercased, e.g. "LOGO.GIF" becomes
                    // "LOGO.gif"; a mixed case such as ".Gif" is left as is.
                    if (fname.endsWith(".GIF"))
                        fname = fname.substring(0, fname.lastIndexOf(".GIF")) + ".gif";
                    else if (fname.endsWith(".JPG"))
                        fname = fname.substring(0, fname.lastIndexOf(".JPG")) + ".jpg";
                    olpath.setText(fname);
                    // The copy uses the normalised name, so the olpath text that writeValues saves
                    // as overlay_name is the same name setOverlay later opens from
                    // SysProps.IMAGES.
                    File copy = new File(SysProps.IMAGES, fname);
                    ESUtils.copyFile(f, copy);
                    il.view(copy);
                    pb.allOn();                                          // allow user to pick
                }
        }

        /**
         * Resets the tab to no overlay: position CENTER with ce, st and nodup selected, then
         * everything disabled.
         */
        void off()
        {
            nolay.setSelected(true);
            olpath.setBackground(Color.lightGray);
            olpath.setText("");
            olpath.setEnabled(false);
            il.view(null);                    // no image
            // opos is set before allOff so that writeValues later stores CENTER even though the
            // controls are disabled.
            pb.opos = PositionBox.CENTER;
                pb.ce.setSelected(true);
                pb.st.setSelected(true);
            pb.nodup.setSelected(true);
            pb.allOff();
            // These two prefs are written straight away rather than in writeValues, so they are
            // reset as soon as the overlay is turned off.
            Prefs.setInt("delay", 35);
            Prefs.setInt("step", 1);
        } 
    }
    
    /**
     * Password tab. Turning the password on needs FileManager.canUse(PASSWORD), and the
     * valid-until DatePanel follows the on/off state.
     */
    static class PW extends JPanel implements ActionListener
    {
        /**
         * Radio for the off state; usepass, its partner, lives in the shared static field so the
         * constructor and writeValues can read it.
         */
        JRadioButton nopass;
        LibButton lb;
        private EditPrefs owner;

        PW(EditPrefs e)
        {
            owner = e;
            setLayout(new BorderLayout());
            phandle = this;
            Container c1 = new JPanel(false);
            ButtonGroup bg = new ButtonGroup();
            c1.add(nopass = new JRadioButton("No password"));
            bg.add(nopass);
            nopass.addActionListener(this);
            c1.add(usepass = new JRadioButton("Use password"));
            bg.add(usepass);
            usepass.addActionListener(this);
            c1.add(pw = new JTextField(12));
            pw.setFont(ESUtils.MSG_FONT);
            add(c1, BorderLayout.NORTH);
            add(pdp = new DatePanel("Valid-until"), BorderLayout.CENTER);
            Container c2 = new JPanel(false);
            c2.add(lb = new LibButton("Create password file"));
            lb.addActionListener(this);
            add(c2, BorderLayout.SOUTH);
            // The password is restored only when use_password is true and the stored password is
            // non-empty; any other combination starts the tab in the off state.
            if (Prefs.getBoolean("use_password") && !Prefs.get("password").equals(""))
            {
                pw.setText(Prefs.get("password"));
                usepass.setSelected(true);
            }
            else
            {
                pw.setEnabled(false);
                pw.setBackground(Color.lightGray);
                nopass.setSelected(true);
                lb.setEnabled(false);
                pdp.allOff();                
            }
        }

        /**
         * Clearing the text means writeValues saves an empty password once protection is turned
         * off.
         */
        void pwOff()
        {
            pw.setText("");
            pw.setEnabled(false);
            pw.setBackground(Color.lightGray);
            lb.setEnabled(false);
            pdp.allOff();
            nopass.setSelected(true);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The create-file button is told apart from the two radios by its type.
            if (e.getSource() instanceof LibButton)
            {
                // mkdir creates only the last directory level, not missing parents.
                if (!PWORDS.exists())
                    PWORDS.mkdir(); // create the password directory if missing
                // A password file is only built from a non-empty password; an empty field shows a
                // message and stops.
                if (pw.getText().equals(""))
                {
                    new ESZap("Specify a password first");
                    return;
                }
                File file = DirFinder.ask(PWORDS, "Select the name of the password file", 2);
                if (file == null)
                    return;
                PWORDS = file.getParentFile(); // save for next time
                // checkExtension is given "jar", and the file it returns receives the current
                // password text.
                LayoutFile.createPWF(ESUtils.checkExtension(file, "jar"), pw.getText());
            }
            else if (usepass.isSelected())
            {
                // When refused, only the radio is switched back; the field keeps whatever state it
                // had.
                if (!FileManager.canUse(FileManager.PASSWORD))
                    nopass.setSelected(true);
                else
                {
                    pw.setEnabled(true);
                    pw.setBackground(Color.white);
                    lb.setEnabled(true);
                    pdp.allOn();
                    pw.requestFocus();
                }
            }
            else // password protection off
                pwOff();
        }
    }

    /**
     * Origin tab: controls whether the server URL prefix is checked, the optional author id and
     * whether JAR files live in a directory relative to the HTML.
     */
    static class Origin extends JPanel implements ActionListener, YesNoListener
    {
        JRadioButton nocheck;
        private EditPrefs owner;

        Origin(EditPrefs e)
        {
            owner = e;
            setLayout(new VerticalLayout(10, 3, 0));
            JPanel panel1 = new JPanel(false);
            panel1.setLayout(new VerticalLayout(5, 3));
                add(panel1);
            panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Check originating server (recommended)"));
            id = new JTextField(25);
            id.setFont(ESUtils.MSG_FONT);
            ButtonGroup bg = new ButtonGroup();
            JPanel panel2 = new JPanel(false);
            panel2.add(nocheck = new JRadioButton("Don't check"));
            bg.add(nocheck);
            nocheck.addActionListener(this);
            panel2.add(checkid = new JRadioButton("Check URL prefix"));
            bg.add(checkid);
            checkid.addActionListener(this);
            panel1.add(panel2);
            JPanel panel3 = new JPanel(false);
            panel3.add(id);
            panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Server URL prefix (without http:// prefix)"));
            panel1.add(panel3);
            add(panel1);
            // With check_serverid set, the field is enabled before the saved server_id is put into
            // it; otherwise it is cleared and greyed.
            if (Prefs.getBoolean("check_serverid"))
            {
                on();
                checkid.setSelected(true);
                id.setText(Prefs.get("server_id"));
            }
            else
            {
                nocheck.setSelected(true);
                off();
            }
            // author panel
            JPanel panel5 = new JPanel(false);
            panel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Author id (optional)"));
            panel5.add(author = new JTextField(25));
            author.setFont(ESUtils.MSG_FONT);
            author.setText(Prefs.get("author"));
            add(panel5);        
            // relative panel
            JPanel panel6 = new JPanel(false);
            panel6.setLayout(new VerticalLayout(5, 3));
            panel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Directory for JAR files relative to HTML"));
            // This tab is the listener, so toggling the YesNo calls changedYesNo below.
            panel6.add(relative = new YesNo(null, "HTML & JARs in same directory", "Relative JARs", this, false));
            JPanel panel7 = new JPanel(false);
            panel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Name of directory for JAR files"));
            panel7.add(reldir = new JTextField(25));
            reldir.setFont(ESUtils.MSG_FONT);
            // The saved reldir is shown only when relative is true; otherwise the field starts
            // greyed and disabled.
            if (!Prefs.getBoolean("relative"))
                relOff();
            else
            {
                relative.setYes(true);
                reldir.setText(Prefs.get("reldir"));
            }
            panel6.add(panel7);
            add(panel6);
        }
        
        void relOff()
        {
            relative.setYes(false);
            reldir.setBackground(Color.lightGray);
            reldir.setEnabled(false);
        }
        
        /**
         * Turning relative off also empties reldir, so writeValues then stores an empty directory
         * name.
         */
        public void changedYesNo(YesNo yn)
        {
            if (relative.isYes())
            {
                reldir.setEnabled(true);
                reldir.setBackground(Color.white);
                reldir.requestFocus();
            }
            else
            {
                reldir.setText("");
                reldir.setBackground(Color.lightGray);
                reldir.setEnabled(false);
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            if (checkid.isSelected())
                on();
            else
                off();
        }

        /**
         * Clearing the text means that, if the check is switched on later, the field starts empty
         * until a prefix is typed.
         */
        void off()
        {
            id.setText("");
            id.setEnabled(false);
            id.setBackground(Color.lightGray);
        }

        void on()
        {
            id.setBackground(Color.white);
            id.setEnabled(true);
            id.requestFocus();
        }
    }

    /**
     * Messages tab: the expired, access denied and wrong version texts are loaded from Prefs here
     * and saved by writeValues.
     */
    static class TextMsg extends JPanel 
    {
        private EditPrefs owner;

        TextMsg(EditPrefs e)
        {
            owner = e;
            setLayout(new GridLayout(4, 1));
            JPanel panel1 = new JPanel(false);
            panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Expired message"));
            panel1.add(expired = new JTextField(30));
            expired.setText(Prefs.get("expired"));
            expired.setFont(ESUtils.MSG_FONT);
            add(panel1);
            JPanel panel2 = new JPanel(false);
            panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Access denied message"));
            panel2.add(denied = new JTextField(30));
            denied.setText(Prefs.get("access_denied"));
            denied.setFont(ESUtils.MSG_FONT);
            add(panel2);
            // message when version wrong
            JPanel panel3 = new JPanel(false);
            panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Wrong Java version message"));
            panel3.add(version = new JTextField(30));
            version.setText(Prefs.get("version"));
            version.setFont(ESUtils.MSG_FONT);
            add(panel3);
        }            
    }
    
    /**
     * HTML tab: skeleton choice and path, file suffix, how many HTML files to make, clipboard
     * pasting, centering and page color.
     */
    static class HTMLBox extends JPanel implements YesNoListener
    {
        private EditPrefs owner;

        HTMLBox(EditPrefs e)
        {
            owner = e;
            setLayout(new VerticalLayout(0, 3));
            add(new Dummy(10));
            JPanel panel1 = new JPanel(false);
            panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Use skeleton file with '<imagesafe>' tag for HTML"));
            panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            // This tab is the YesNo listener, so switching the skeleton choice runs changedYesNo.
            panel1.add(skeleton = new YesNo(null, "No", "Yes", this, false));
            panel1.add(skelpath = new JTextField(20));
            // The path cannot be typed; it is only filled from the chooser in changedYesNo or from
            // the saved skelpath.
            skelpath.setEditable(false);
            skelpath.setFont(ESUtils.MSG_FONT);
            if (Prefs.getBoolean("skeleton"))
            {
                skeleton.setYes(true);
                skelpath.setText(Prefs.get("skelpath"));
                skelpath.setBackground(Color.white);
            }
            else
            { 
                skeleton.setYes(false);
                skelpath.setBackground(Color.lightGray);
            }
            add(panel1);
            // The yes label is ".htm", which is what getHTMLSuffix returns for yes.
            add(suffix = new YesNo("HTML file suffix to use", "  .html    ", "  .htm  "));
            suffix.setGaps(5, 0);
            suffix.setYes(Prefs.getBoolean("suffix"));
            String options [] = {"No files", "One file/image", "One file for batch"};
            add(html = new MultiOption("HTML files to create", options));
            html.setOption(Prefs.getInt("html"));
            add(clipboard = new YesNo("Paste HTML into system clipboard", "Don't paste", "Paste into clipboard"));
            clipboard.setYes(Prefs.getBoolean("clipboard"));
            clipboard.setGaps(5, 0);
            add(center = new YesNo("Position of applet on HTML page", "Default", "Center"));
            center.setYes(Prefs.getBoolean("center"));
            center.setGaps(5, 0);
            add(pagecol = new ColorPanel("HTML page background color", Prefs.getInt("page")));
        }
        
        /**
         * Turning the skeleton on asks for a file and keeps it only when it can be read and holds
         * the tag; a cancel, a null read or a missing tag each set the YesNo back to no.
         */
        public void changedYesNo(YesNo yn)
        {
            if (!skeleton.isYes())   // disabling
            {
                skelpath.setText(SysProps.EMPTY);
                skelpath.setBackground(Color.lightGray);
            }
            else                     // enabling
            {
                // The chooser description names the suffix currently chosen in this tab.
                File f = ESChooser.ask(SysProps.CURR_DIR, "Select HTML skeleton", 0, "HTML file (with suffix " + getHTMLSuffix() + ")", 1);
                if (f == null) // user cancelled
                {
                    skeleton.setYes(false);
                    return;
                }
                String contents = ESUtils.getFileAsString(f);
                if (contents == null)
                {
                    skeleton.setYes(false);
                    return;
                }
                // Only the all-lowercase or all-uppercase tag is accepted, so a file containing
                // "<ImageSafe>" is rejected.
                if (contents.indexOf("<imagesafe>") < 0 && contents.indexOf("<IMAGESAFE>") < 0)
                {
                    skeleton.setYes(false);
                    new ESZap("Unable to find the '<imagesafe>' tag in the specified file");
                    return;
                }
                skelpath.setBackground(Color.white);
                skelpath.setText(f.getAbsolutePath());
            }
        }
    }

    /**
     * Same reset as turning the skeleton off in HTMLBox, and also sets the YesNo itself back to
     * no.
     */
    static void skeletonOff()
    {
        skelpath.setText(SysProps.EMPTY);
        skelpath.setBackground(Color.lightGray);
        skeleton.setYes(false);
    }
    
    /**
     * Copies every widget on all tabs into Prefs; the widgets must already exist, so an EditPrefs
     * has to have been built first.
     */
    static void writeValues()
    {
        // skeleton requires the skelpath to be valid
        if (skeleton.isYes())
        {
            Prefs.setBoolean("skeleton", true);
            Prefs.set("skelpath", skelpath.getText());
        }
        else
            Prefs.setBoolean("skeleton", false);
        Prefs.setBoolean("suffix", suffix.isYes());
        Prefs.setInt("spaces", TextOption.spaces.getCurr());
        Prefs.setInt("fname", TextOption.getFname());
        Prefs.setInt("fstyle", TextOption.getFstyle());
        Prefs.setInt("fsize", TextOption.fsize.getCurr());
        Prefs.setBoolean("animate", TextOption.animate.isYes());
        Prefs.setInt("textcol", TextOption.textcol.getRGB());
        Prefs.setInt("tpos", TextOption.getValue());
        Prefs.setInt("toffset", TextOption.custom.getCurr());
        Prefs.setBoolean("usetext", TextOption.usetext.isYes());
        Prefs.set("text", TextOption.text.getText());
        Prefs.setBoolean("relative", relative.isYes());
        Prefs.set("reldir", reldir.getText());
        Prefs.setInt("html", html.getOption());
        Prefs.setBoolean("clipboard", clipboard.isYes());
        // Image overlay
        Prefs.setInt("movement", pb.getMovement());
        // Position values are read straight from the PositionBox fields, which off() resets to
        // CENTER.
        Prefs.setInt("opos", pb.opos);
        Prefs.setInt("xpos", pb.xpos);
        Prefs.setInt("ypos", pb.ypos);
        Prefs.setBoolean("duplicate", pb.dup.isSelected());
        // page settings
        Prefs.setBoolean("center", center.isYes());
        Prefs.setInt("page", pagecol.getRGB());
        // messages
        Prefs.set("access_denied", denied.getText());
        Prefs.set("expired", expired.getText());
        Prefs.setBoolean("overlay", overlay.isSelected());// needs olpath
        Prefs.set("overlay_name", olpath.getText());// maybe ""
        // An empty version message is replaced in the field as well as in Prefs, so the dialog
        // shows the default from then on.
        if (version.getText().equals(""))
            version.setText("Java 1.1 needed");
        Prefs.set("version", version.getText());
        // password
        Prefs.setBoolean("use_password", usepass.isSelected());
        Prefs.set("password", pw.getText());
        // Both dates are stored as the string form of whatever getDate returns.
        Prefs.set("View-by", String.valueOf(dp.getDate()));
        Prefs.set("Valid-until", String.valueOf(pdp.getDate()));
        Prefs.setBoolean("check_serverid", checkid.isSelected());
        // Checking with an empty prefix is stored as no check, and server_id keeps its previous
        // value in that case.
        if (checkid.isSelected())
        {
            if (id.getText().equals(""))
                Prefs.setBoolean("check_serverid", false);
            else
                Prefs.set("server_id", id.getText());
        }
        // An empty author id is saved as "Unspecified" rather than as an empty string.
        if (author.getText().equals(""))
            Prefs.set("author", "Unspecified");
        else
            Prefs.set("author", author.getText());
    }
}
