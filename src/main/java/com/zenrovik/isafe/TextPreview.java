/*
 * Opens a dialog that shows the current main image with the overlay text drawn across it, using
 * the font, colour, position and gap from TextOption's static controls. The constructor builds one
 * long string of text-plus-gap copies that is wider than the image. When animation is on, a thread
 * lowers x on each tick and repaints, and CenterPanel draws two copies strwid apart so the scroll
 * wraps without a break. Continue or finalCall clears canrun to end the loop.
 */
package com.zenrovik.isafe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class TextPreview extends ESDialog implements ActionListener, Runnable
{
	String CONTINUE = "Continue";

	Image img;
	/**
	 * volatile because the button handler and finalCall write it while the animation thread reads
	 * it.
	 */
	volatile boolean canrun;
	CenterPanel cp;
	int x, ydisp, strwid;

	Dimension dim;
	Font f;
	Color col;
	/**
	 * Read when the dialog is created, after the ESDialog constructor has run.
	 */
	String text = TextOption.text.getText();

	TextPreview(Image img)
	{
		super("Overlay preview");
		if (text.equals(""))
		{
			new ESZap("First enter text that is to appear across the image.");
			// Leaves before finishOff, so nothing further is set up.
			return;
		}
		this.img = img;
		dim = new Dimension(img.getWidth(null), img.getHeight(null));
		int val = TextOption.textcol.getRGB();
		// A colour value of 0 is drawn in light gray.
		if (val == 0)
			col = Color.lightGray;
		else
			col = new Color(val);
		f = TextOption.getTextFont();
		FontMetrics fm = getFontMetrics(f);
		int pos = TextOption.getValue();
		// For the baseline, centre adds the offset, top adds it below the ascent, and bottom
		// subtracts it above the descent; e.g. height 300 and offset 10 with centre give 160.
		if (pos == TextOption.CENTER)
			ydisp = dim.height/2 + TextOption.custom.getCurr();
		else if (pos == TextOption.TOP)
			ydisp = fm.getAscent() + TextOption.custom.getCurr();
		else if (pos == TextOption.BOTTOM)
			ydisp = dim.height - fm.getDescent() - 1 - TextOption.custom.getCurr();

		// create string of text + gap beyond end of string.
		StringBuffer buf = new StringBuffer(text);
		int spaces = TextOption.spaces.getCurr();
		// This local x shadows the field x that the animation uses.
		int x;
		for (x = 0 ; x < spaces ; x++)
			buf.append(" ");
		String gap = buf.toString();
		int gwidth = fm.stringWidth(gap);
		// Appends text-plus-gap copies until the total passes the image width; e.g. with gwidth
		// 120 and width 400 it appends at 120, 240 and 360, giving four copies 480 wide.
		for (x = gwidth ; x <= dim.width ; x += gwidth)
			buf.append(gap);
		text = buf.toString();
		strwid = fm.stringWidth(text);
		jp.setLayout(new BorderLayout());
		JPanel p = new JPanel(false);
		AbstractButton b;
		p.add(b = new LibButton(CONTINUE));
		b.addActionListener(this);
		jp.add(p, "North");
		cp = new CenterPanel(this);
		JScrollPane jsp = new JScrollPane();
		jsp.setBorder(BorderFactory.createLoweredBevelBorder());
		jsp.getViewport().add(cp);
		jp.add(jsp, "Center");
		if (TextOption.animate.isYes())
		{
			Thread t = new Thread(this);
			canrun = true;
			t.start();
		}
		finishOff();
	}

	public void actionPerformed(ActionEvent evt)
	{
		canrun = false;
		closeDialog();
		System.gc();
	}

	void finalCall()
	{
		canrun = false;
	}

	public void run()
	{
		int txtstep = Prefs.getInt("txtstep");
		long delay = Prefs.getInt("txtdelay");
		x = strwid;
		try
		{
			while (canrun)
			{
				Thread.sleep(delay);
				// Moves left by txtstep and wraps to strwid once x reaches 0; the string repeats
				// every gap, so the jump is not visible.
				if ((x -= txtstep) <= 0)
					x = strwid;
				cp.repaint();
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	static class CenterPanel extends Component
	{
		private final TextPreview owner;

		CenterPanel(TextPreview owner)
		{
			this.owner = owner;
		}

		public Dimension getPreferredSize()
		{
			// The image size, so the scroll pane can scroll an image larger than the dialog.
			return owner.dim;
		}

		public void paint(Graphics g)
		{
			g.drawImage(owner.img, 0, 0, this);
			g.setColor(owner.col);
			g.setFont(owner.f);
			// The second copy starts where the first ends; with no thread, x stays 0 and the text
			// starts at the left edge.
			int displ = owner.x - owner.strwid;
			// clip drawing to the image bounds
			g.setClip(0, 0, owner.dim.width, owner.dim.height);
			g.drawString(owner.text, displ, owner.ydisp);
			g.drawString(owner.text, owner.x, owner.ydisp);
		}

		public void update(Graphics g)
		{
			paint(g);
		}
	}
}
