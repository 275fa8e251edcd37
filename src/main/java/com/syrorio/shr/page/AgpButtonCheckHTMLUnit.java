/*
 * Draws a checkbox preview as a fixed square: layout reserves SIZE plus a BORDER on each side, and
 * draw paints a gray outline, darker top and left edges, and a two-stroke check mark when the
 * bound AgpButtonCheck is checked.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

public class AgpButtonCheckHTMLUnit extends AgpControlHTMLUnitBase
{
	public static final int SIZE = 10;
	public static final int BORDER = 2;

	public AgpButtonCheckHTMLUnit()
	{
		super();
	}

	public void layout(int width, int height)
	{
		// With SIZE 10 and BORDER 2 the unit is 14 by 14 pixels, all above the baseline, whatever
		// width and height are offered.
		m_Ascent = SIZE + 2*BORDER;
		m_Descent = 0;
		m_Width = SIZE + 2*BORDER;
	}

	public void draw(Graphics g)
	{
		g.setColor(Color.lightGray);
		g.drawRect(BORDER, BORDER, SIZE, SIZE);
		g.drawRect(BORDER+1, BORDER+1, SIZE, SIZE);

		g.setColor(Color.black);
		g.drawLine(BORDER, BORDER, BORDER+SIZE, BORDER);
		g.drawLine(BORDER, BORDER, BORDER, BORDER+SIZE);

		g.drawLine(BORDER+1, BORDER+1, BORDER+SIZE-1, BORDER+1);
		g.drawLine(BORDER+1, BORDER+1, BORDER+1, BORDER+SIZE-1);

		AgpButtonCheck button = (AgpButtonCheck)getControl();
		boolean state = button.getState();

		if (state) {
			g.drawLine(BORDER+2, BORDER+6, BORDER+4, BORDER+8);
			g.drawLine(BORDER+4, BORDER+8, BORDER+8, BORDER+3);

			g.drawLine(BORDER+3, BORDER+6, BORDER+5, BORDER+8);
			g.drawLine(BORDER+5, BORDER+8, BORDER+9, BORDER+3);
		}
	}

    private static String[] m_DOMEvents = {"onClick"};
    public String[] getDOMEvents() { return m_DOMEvents; }
}
