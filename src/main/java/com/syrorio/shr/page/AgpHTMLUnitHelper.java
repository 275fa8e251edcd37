package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the parts that the editor units of form controls share: a sunken border, raised buttons,
 * a down-arrow button and scroll bars, in the grey look of form controls.
 */
class AgpHTMLUnitHelper
{
	/**
	 * The width of a scroll bar and the side of its square buttons, in pixels.
	 */
	static final int SCROLLBAR = 16;

	/**
	 * A sunken border around a w x h control.
	 */
	static void drawBorder(Graphics g, int w, int h)
	{
		Color c = g.getColor();
		g.setColor(Color.gray);
		// Grey on the top and left and white on the right and bottom make the control look pressed
		// in. The last pixel is at size minus one.
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(0, 0, 0, h - 1);
		g.setColor(Color.white);
		g.drawLine(w - 1, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, h - 1);
		g.setColor(c);
	}

	/**
	 * A raised button at x, y of size w x h.
	 */
	static void drawButton(Graphics g, int x, int y, int w, int h)
	{
		Color c = g.getColor();
		g.setColor(Color.lightGray);
		g.fillRect(x, y, w, h);
		g.setColor(Color.white);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(Color.darkGray);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.setColor(c);
	}

	/**
	 * A raised button at x, y of size w x h with a down arrow on it.
	 */
	static void drawDownButton(Graphics g, int x, int y, int w, int h)
	{
		drawButton(g, x, y, w, h);
		Color c = g.getColor();
		g.setColor(Color.black);
		int cx = x + w / 2;
		int top = y + h / 3;
		// The arrow narrows by one pixel on each side per row. For w = 16, half = 4, so a 9-pixel
		// row shrinks to 1 pixel over 5 rows.
		int half = w / 4;
		for (int i = 0; i <= half; i++)
			g.drawLine(cx - half + i, top + i, cx + half - i, top + i);
		g.setColor(c);
	}

	/**
	 * A vertical scroll bar at the right edge of a w x h control showing rowcount of n rows.
	 */
	static void drawVScrollBar(Graphics g, int w, int h, int n, int rowcount)
	{
		// One pixel in from the right border line.
		int x = w - SCROLLBAR - 1;
		Color c = g.getColor();
		g.setColor(new Color(224, 224, 224));
		g.fillRect(x, 1, SCROLLBAR, h - 2);
		g.setColor(c);
		drawButton(g, x, 1, SCROLLBAR, SCROLLBAR);
		drawButton(g, x, h - SCROLLBAR - 1, SCROLLBAR, SCROLLBAR);
		// The track is the height between the two buttons, less the top and bottom border lines.
		// For h = 100 it is 100 - 2 - 32 = 66.
		int track = h - 2 - 2 * SCROLLBAR;
		if (n > 0 && track > 0)
		{
			// The thumb is the visible share of the track, at least 4 pixels, and always at the
			// top. For a track of 66 showing 5 of 20 rows: 66 * 5 / 20 = 16.
			int thumb = Math.max(4, track * Math.min(rowcount, n) / n);
			drawButton(g, x, 1 + SCROLLBAR, SCROLLBAR, thumb);
		}
	}

	/**
	 * A vertical scroll bar at the right and a horizontal one at the bottom of a w x h control.
	 */
	static void drawBothScrollBars(Graphics g, int w, int h)
	{
		// The height is shortened by the horizontal bar. Passing n = rowcount = 1 makes the thumb
		// fill the whole track.
		drawVScrollBar(g, w, h - SCROLLBAR, 1, 1);
		int y = h - SCROLLBAR - 1;
		Color c = g.getColor();
		g.setColor(new Color(224, 224, 224));
		g.fillRect(1, y, w - 2, SCROLLBAR);
		g.setColor(c);
		drawButton(g, 1, y, SCROLLBAR, SCROLLBAR);
		drawButton(g, w - 2 * SCROLLBAR - 1, y, SCROLLBAR, SCROLLBAR);
	}
}
