/*
 * Shows a borderless 250-pixel square window centred on the given screen size and animates it from
 * a thread that the constructor starts. run first slides two gradient triangles in opposite
 * directions, then reveals the product name one more letter per frame; each step calls repaint.
 * paint redraws the whole scene into an offscreen buffer and then copies that buffer to the window
 * in one draw.
 */
package com.zenrovik.isafe;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;

public class Splash extends Window implements Runnable
{
	static final int SIZE = 250;
	static final int SHAPE_SIZE = 100;

	Color textColor;
	Thread runner;
	Image offscreen;
	BufferedImage shapeImage;
	int offset;
    /**
     * shapes and text decide what paint draws and only run sets them, so until the thread starts
     * the window shows just the background and the footer.
     */
    boolean shapes, text = false;
	String txt;
	Font titleFont = new Font("sansserif.bold", Font.BOLD, 26),
			footerFont = new Font("sansserif.bold", Font.BOLD, 10);

	public Splash(Dimension dim)
	{
		// The owner is a new Frame that is never shown.
		super(new Frame());

		setSize(SIZE, SIZE);
		textColor = new Color(25, 25, 150);
		// Centres the window, e.g. a 1024x768 size gives a top-left corner at (387, 259).
		setLocation((dim.width-SIZE)/2, (dim.height-SIZE)/2);
		// paint can run from here on; while shapes and text are false it draws no triangles or
		// text, so shapeImage does not need to exist yet.
		setVisible(true);

		shapeImage = new BufferedImage(SHAPE_SIZE, SHAPE_SIZE,
									BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = shapeImage.createGraphics();
		setHints(g2);
		g2.setPaint(new GradientPaint(0, SHAPE_SIZE, Color.magenta,
										SHAPE_SIZE, 0, Color.cyan));
		// Triangle with its apex at the top centre (50,0) and its base along the bottom row.
		int x[] = {SHAPE_SIZE/2, SHAPE_SIZE, 0}, y[] = {0, SHAPE_SIZE, SHAPE_SIZE};
		g2.fillPolygon(x, y, 3);
		g2.setColor(Color.cyan);
		g2.drawPolygon(x, y, 3);

		g2.drawLine(0, SHAPE_SIZE-1, SHAPE_SIZE-1, SHAPE_SIZE-1);

        Thread t = new Thread(this);
        t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	public void paint(Graphics og)
	{
		// createImage needs the window to be displayable, so the buffer is made on the first paint
		// rather than before setVisible.
		if (offscreen == null)
			offscreen = createImage(SIZE, SIZE);

		Graphics g3 = offscreen.getGraphics();
		Graphics2D g2 = (Graphics2D)g3;
		setHints(g2);
		// The buffer is never cleared, so painting the background at 60% over the last frame
		// leaves 40% of that frame showing, and earlier triangle positions fade out over a few
		// frames.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
		g2.setPaint(new GradientPaint(0, SIZE, Color.cyan, SIZE, 0, Color.magenta));
		g2.fillRect(0, 0, SIZE, SIZE);
		g2.setColor(Color.cyan);
		g2.drawRect(0, 0, SIZE-1, SIZE-1);
		g2.drawRect(1, 1, SIZE-3, SIZE-3);

		if (shapes)
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .8f));
			g2.drawImage(shapeImage, 17, offset, null);
			// The second triangle moves against the first: as offset goes from -75 to 25, the left
			// one falls from y -75 to 25 while the right one rises from 225 to 125.
			g2.drawImage(shapeImage, 135, (SIZE-SHAPE_SIZE)-offset, null);
		}
		g2.setColor(textColor);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
		if (text && this.txt != null)
		{
			g2.setFont(titleFont);
			int xval = 8, yval = SHAPE_SIZE-40;
			g2.drawString(txt, xval, yval);
		}
		g2.setColor(Color.black);
		g2.setFont(footerFont);
		g2.drawString("By Jordan Sample", 6, 244);
		og.drawImage(offscreen, 0, 0, null);
		g3.dispose();
	}

	public void run()
	{
		// Twenty steps of 5 pixels, 25 ms apart, take offset from -75 to 25 in about half a
		// second.
		offset = -75;
		shapes = true;

        // The local txt holds the full name; this.txt is the growing prefix that paint reads.
        String txt = ESUtils.PRODUCT;
		int len = txt.length();

		try
		{
            while (offset < 25)
			{
				Thread.sleep(25);
				offset += 5;
				repaint();
			}
            text = true;
			// i runs up to len inclusive, so the first frame shows the empty string and the last
			// shows the whole name.
			for (int i = 0 ; i <= len ; i++)
			{
				Thread.sleep(35);
				this.txt = txt.substring(0, i);
				repaint();
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	void setHints(Graphics2D g2)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
										RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,
										RenderingHints.VALUE_RENDER_QUALITY);
	}

	public void update(Graphics g)
	{
		paint(g);
	}
}
