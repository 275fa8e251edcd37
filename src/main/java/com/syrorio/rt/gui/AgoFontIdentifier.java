package com.syrorio.rt.gui;

/**
 * Names a font by its name, style (Font.PLAIN, BOLD, ITALIC) and point size.
 */
public class AgoFontIdentifier
{
	private String m_name;
	private int m_style;
	private int m_size;

	/**
	 * Values are kept as given; none is checked.
	 */
	public AgoFontIdentifier(String name, int style, int size)
	{
		m_name = name;
		m_style = style;
		m_size = size;
	}

	public String getName()
	{
		return m_name;
	}

	public int getStyle()
	{
		return m_style;
	}

	public int getSize()
	{
		return m_size;
	}
}
