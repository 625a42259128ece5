/*
 * Builds the settings panel for drawing text over an image and keeps its controls in static
 * fields, so other classes read the chosen text, font, colour, position and offset through the
 * static getters. The constructor lays out the controls and fills them from Prefs. It then either
 * disables them all with off or loads the saved text. The use-text switch calls back into
 * changedYesNo, which checks FileManager.canUse before on re-enables the controls. The Timing
 * button opens SetTiming on the txtdelay and txtstep keys, and Preview opens TextPreview on the
 * current main image.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class TextOption extends JPanel implements ActionListener, YesNoListener, PMBoxAdjuster
{
	/**
	 * Stored under the tpos pref and matched by setValue and getValue.
	 */
	static final int TOP = 0, CENTER = 1, BOTTOM = 2;

	/**
	 * Order matters: the fname and fstyle prefs are indexes into these arrays, and getTextStyle
	 * maps the styles index straight to a Font style.
	 */
	static String[] names = new String[] {"Helvetica", "TimesRoman", "Courier", "Dialog"},
							styles = new String[] {
											"Plain", "Bold", "Plain/italic", "Bold/italic"};
	/**
	 * Static, so a second construction replaces the controls that the getters read.
	 */
	static YesNo usetext, animate;
	static JTextField text;
	static JComboBox fname, fstyle;
	static JRadioButton top, bottom, center;
	static ColorPanel textcol;
	static PMBox fsize, spaces, custom;
	static LibButton timing, preview;

	TextOption()
	{
		super(false);

		setLayout(new VerticalLayout(0, 3));
		add(usetext = new YesNo(null, "No text", "Use text overlay", this, false));
		usetext.setGaps(5, 0);
		JPanel p = new JPanel(false);
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
		p.add(text = new JTextField(30));
		text.setFont(ISLib.MSG_FONT);
		p.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), "Text to overlay"));
		add(p);
		JPanel bigp = new JPanel(false);
		bigp.setLayout(new BorderLayout());
		bigp.add(animate = new YesNo("Text animation", "Static", "Moving "), "Center");
		animate.setGaps(1, 0);
		animate.setYes(Prefs.getBoolean("animate"));
		bigp.add(textcol = new ColorPanel("Color of the text", Prefs.getInt("textcol")),
																				"East");
		textcol.setGaps(1, 0);
		add(bigp);
		bigp = new JPanel(false);
		bigp.setLayout(new BorderLayout());
		p = new JPanel(false);
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		p.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Text position"));
		ButtonGroup bg = new ButtonGroup();
		p.add(top = new JRadioButton("Top"));
		top.addActionListener(this);
		bg.add(top);
		p.add(center = new JRadioButton("Center"));
		center.addActionListener(this);
		bg.add(center);
		p.add(bottom = new JRadioButton("Bottom"));
		bottom.addActionListener(this);
		bg.add(bottom);
		bigp.add(p, "Center");
		bigp.add(custom = new PMBox("Position offset (pixels)", this, 0, 0, 500), "East");
		custom.setGaps(2, 0);
		add(bigp);
		p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
		p.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Text font"));
		JPanel fp = new JPanel(false);
		fp.setLayout(new VerticalLayout(5, 3, 0));
		JPanel gp = new JPanel(false);
		gp.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		gp.add(new JLabel("Name:  "));
		gp.add(fname = new JComboBox());
		for (int x = 0, num = names.length ; x < num ; x++)
			fname.addItem(names[x]);
		// A saved value outside -1..3 makes setSelectedIndex throw.
		fname.setSelectedIndex(Prefs.getInt("fname"));
		fp.add(gp);
		gp = new JPanel(false);
		gp.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		gp.add(new JLabel("Style:  "));
		gp.add(fstyle = new JComboBox());
		for (int x = 0, num = styles.length ; x < num ; x++)
			fstyle.addItem(styles[x]);
		fstyle.setSelectedIndex(Prefs.getInt("fstyle"));
		fp.add(gp);
		p.add(fp);
		p.add(fsize = new PMBox("Font size", this, Prefs.getInt("fsize"), 3, 100));
		fsize.setGaps(5, 2);
		add(p);
		p = new JPanel(false);
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
		p.add(spaces = new PMBox("Spaces in gap", this, Prefs.getInt("spaces"), 0, 100),
																				"Center");
		spaces.setGaps(5, 0);
		p.add(timing = new LibButton("Timing"));
		timing.addActionListener(this);
		p.add(preview = new LibButton("Preview"));
		preview.addActionListener(this);
		add(p);

		// Settings are applied only after every control exists, because off and setValue touch all
		// of them.
		usetext.setYes(Prefs.getBoolean("usetext"));
		setValue(Prefs.getInt("tpos"));
		if (!usetext.isYes())
			off();
		else
		{
			// With text on, the saved text and offset are loaded; with text off, off clears the
			// field instead.
			text.setText(Prefs.get("text"));
			custom.set(Prefs.getInt("toffset"));
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object o = evt.getSource();
		// Only the two buttons are handled; the radio buttons also send events here but change
		// nothing, since getValue reads their state when it is needed.
		if (o instanceof LibButton)
		{
			if (o == timing)
				new SetTiming("txtdelay", "txtstep");
			else
			{
				// Preview needs a selected main image; without one, a message is shown and no
				// dialog opens.
				Image img = FileFinder.getCurrent();
				if (img == null)
				{
					new ESZap("First select a main image on the right for the preview");
					return;
				}
				new TextPreview(img);
			}
		}
	}

	// PMBoxAdjuster interface
	public boolean adjust(PMBox b, int mode)
	{
		// Accepts every change to any PMBox.
		return true;
	}

//	------------------------------------------------------------------------------
//								YesNoListener interface

	public void changedYesNo(YesNo yesno)
	{
		if (yesno == usetext)
		{
			// Turning text on needs FileManager.canUse(TEXT); if that fails the switch is set back to
			// off.
			if (usetext.isYes() && !FileManager.canUse(FileManager.TEXT))
				usetext.setYes(false);
			else
			{
				if (!usetext.isYes())
					off();
				else
					on();
			}
		}
	}

	static int findMatch(String str, String[] arr)
	{
		// The bound is names.length for both arrays, so styles must keep the same length of four.
		// For example, 'Courier' in names gives 2, and a string that is not in the array gives -1.
		int x = 0, num = names.length;
		while (x < num)
		{
			if (str.equals(arr[x]))
				break;
			x++;
		}
		if (x == num)
			return -1;
		return x;
	}

	static int getFname()
	{
		return findMatch((String)fname.getSelectedItem(), names);
	}

	static int getFstyle()
	{
		return findMatch((String)fstyle.getSelectedItem(), styles);
	}

	static Font getTextFont()
	{
		return new Font((String)fname.getSelectedItem(), getTextStyle(), fsize.getCurr());
	}

	static int getTextStyle()
	{
		// Works by combo index, so it relies on styles listing Plain, Bold, Plain/italic and
		// Bold/italic in that order; index 3 gives BOLD|ITALIC.
		switch(fstyle.getSelectedIndex())
		{
			case 0:
				return Font.PLAIN;
			case 1:
				return Font.BOLD;
			case 2:
				return Font.ITALIC;
			case 3:
				return Font.BOLD | Font.ITALIC;
			default:
				 return Font.PLAIN;
		}
	}

	static int getValue()
	{
		// When no button is selected, for example after setValue got an unknown value, the result
		// is BOTTOM.
		if (top.isSelected())
			return TOP;
		if (center.isSelected())
			return CENTER;
		return BOTTOM;
	}

	void off()
	{
		// The typed text is not kept; on reloads the saved pref text instead.
		text.setText("");
		text.setBackground(Color.lightGray);
		text.setEnabled(false);
		top.setEnabled(false);
		bottom.setEnabled(false);
		center.setEnabled(false);
		custom.off();
		animate.off();
		textcol.allOff();
		preview.setEnabled(false);
		fname.setEnabled(false);
		fstyle.setEnabled(false);
		fsize.off();
		spaces.off();
		timing.setEnabled(false);
	}

	void on()
	{
		top.setEnabled(true);
		bottom.setEnabled(true);
		center.setEnabled(true);
		animate.on();
		center.setEnabled(true);
		// The numeric controls are reset to their saved prefs, not to what they showed before off.
		custom.on(Prefs.getInt("toffset"));
		textcol.allOn();
		preview.setEnabled(true);
		fname.setEnabled(true);
		fstyle.setEnabled(true);
		fsize.on(Prefs.getInt("fsize"));
		spaces.on(Prefs.getInt("spaces"));
		timing.setEnabled(true);
		text.setEnabled(true);
		text.setBackground(Color.white);
		text.setText(Prefs.get("text"));
		text.requestFocus();
	}

	void setValue(int pos)
	{
		// Any other value leaves the selection as it was.
		if (pos == TOP)
			top.setSelected(true);
		else if (pos == CENTER)
			center.setSelected(true);
		else if (pos == BOTTOM)
			bottom.setSelected(true);
	}
}
