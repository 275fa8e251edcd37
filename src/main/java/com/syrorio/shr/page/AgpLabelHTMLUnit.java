/*
 * Sizes and paints a label control as a framed box: layout sets the width from the name's text
 * width plus the image width and a border on each side, and draw fills and outlines the box, draws
 * the name after the image and rests the image on the baseline.
 */
package com.syrorio.shr.page;

public class AgpLabelHTMLUnit extends AgpControlHTMLUnitBase {

    public static final int  BORDER = 2;

    private java.awt.Image   m_image;

    public void layout(int width, int height) {
	AgpLabel label = (AgpLabel) getControl();
	String name = label.getName();
	if ( name != null ) {
	    m_Width = m_FontStyle.getTextWidth(name) + m_image.getWidth(null);
	} else {
	    m_Width = m_image.getWidth(null);
	}
	m_Width += BORDER*2;
	m_Ascent = m_FontStyle.getMaxAscent();
	m_Descent = m_FontStyle.getMaxDescent();
	// Keeps the box at least 16 pixels tall above the baseline.
	if( m_Ascent < 16 ) {
	    m_Ascent = 16;
	}
    }

    public void draw(java.awt.Graphics g) {
	AgpLabel label = (AgpLabel) getControl();
	g.setColor(java.awt.Color.lightGray);
	g.fillRect(0, 0, m_Width-1, m_Ascent+m_Descent-1);
	g.setColor(java.awt.Color.gray);
	g.drawRect(0, 0, m_Width-1, m_Ascent+m_Descent-1);
	String name = label.getName();
	if ( name != null ) {
	    m_FontStyle.drawText(g, name, m_image.getWidth(null), m_Ascent);
	}
	g.drawImage(m_image, 0, m_Ascent - m_image.getHeight(null) , null);
    }

    public void setImage(java.awt.Image i ) {
	m_image = i;
    }
}
