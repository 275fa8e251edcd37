package com.syrorio.rt.rteditor;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The font a unit of the rich-text HTML editor is drawn in: its metrics and measures.
 */
public interface AgiHTMLFontStyle
{
	/**
	 * Returns the font's metrics, not a Font.
	 */
	public FontMetrics getFont();
	public int getMaxAscent();
	public int getMaxDescent();
	public int getTextWidth(String text);
	public void drawText(Graphics g, String text, int x, int y);
}
