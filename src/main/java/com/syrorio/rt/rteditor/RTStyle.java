package com.syrorio.rt.rteditor;

/**
 * The position and size of a block in a layout, read from a style text of name:value pairs
 * separated by ';' (left, top, width, height; a "px" unit is allowed). Missing values are 0.
 */
public class RTStyle
{
	public int m_Left;
	public int m_Top;
	public int m_Width;
	public int m_Height;

	/**
	 * Reads the position from the style text; a null text leaves everything 0.
	 */
	public void parse(String style)
	{
		if (style == null)
			return;
		String[] parts = style.split(";");
		for (int i = 0; i < parts.length; i++)
		{
			int colon = parts[i].indexOf(':');
			if (colon == -1)
				continue;
			String name = parts[i].substring(0, colon).trim().toLowerCase();
			String value = parts[i].substring(colon + 1).trim().toLowerCase();
			// A trailing "px" is dropped and the rest trimmed again, so "12px", "12 px" and "12"
			// all give 12.
			if (value.endsWith("px"))
				value = value.substring(0, value.length() - 2).trim();
			int n;
			try
			{
				n = Integer.parseInt(value);
			}
			catch (NumberFormatException ex)
			{
				// A value that is not a whole number, such as "1.5" or "auto", leaves that field
				// as it was.
				continue;
			}
			if (name.equals("left"))
				m_Left = n;
			else if (name.equals("top"))
				m_Top = n;
			else if (name.equals("width"))
				m_Width = n;
			else if (name.equals("height"))
				m_Height = n;
		}
	}
}
