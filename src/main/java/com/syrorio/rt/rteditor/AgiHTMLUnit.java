package com.syrorio.rt.rteditor;

import java.awt.Graphics;

/**
 * A unit of the rich-text HTML editor's layout: something that is laid out on a line, has an
 * ascent, descent and width, draws itself, and can be copied into another block.
 */
public interface AgiHTMLUnit
{
	public void setEditor(AgiHTMLEditor editor);
	/**
	 * Copies the unit for another parent block, which is how units are copied into another block.
	 */
	public AgiHTMLUnit cloneUnit(AgiHTMLBlock new_parent);
	public int getAscent();
	public int getDescent();
	public int getWidth();
	public void layout(int full_width, int full_height);
	public AgiHTMLFontStyle getFontStyle();
	public void setFontStyle(AgiHTMLFontStyle fontstyle);
	public void draw(Graphics g);
	public void resize(int offset, int width, int full_width, int full_height);
	/**
	 * The names of the DOM events, methods and properties the unit offers.
	 */
	public String[] getDOMEvents();
	public String[] getDOMMethods();
	public String[] getDOMProperties();
}
