/*
 * Draws a radio button preview in a square of SIZE plus a BORDER on each side: gray concentric
 * circles, a black arc over the upper-left half, and a filled dot when the bound AgpButtonRadio is
 * checked.
 */
package com.syrorio.shr.page;

import java.awt.Color;
import java.awt.Graphics;

public class AgpButtonRadioHTMLUnit extends AgpControlHTMLUnitBase
{
	public static final int SIZE = 10;
	public static final int BORDER = 2;

	public AgpButtonRadioHTMLUnit()
	{
		super();
	}

	public void layout(int width, int height)
	{
		m_Ascent = SIZE + 2*BORDER;
		m_Descent = 0;
		m_Width = SIZE + 2*BORDER;
	}

	public void draw(Graphics g)
	{
		g.setColor(Color.lightGray);
		g.drawOval(BORDER, BORDER, SIZE, SIZE);
		g.drawOval(BORDER+1, BORDER+1, SIZE-2, SIZE-2);

		g.setColor(Color.black);
		g.drawArc(BORDER, BORDER, SIZE, SIZE, -135, -180);
		g.drawArc(BORDER+1, BORDER+1, SIZE-2, SIZE-2, -135, -180);

		AgpButtonRadio button = (AgpButtonRadio)getControl();
		boolean state = button.getState();

		if (state) {
			// SIZE/2 is 5, so the dot spans 5 to 10 inside the outer circle at 2 to 12.
			g.fillOval(BORDER+3, BORDER+3, SIZE/2, SIZE/2);
		}
	}

    private static String[] m_DOMEvents = {"onClick"};
    public String[] getDOMEvents() { return m_DOMEvents; }
}
