package com.syrorio.rt.util;

/**
 * The control an AgoValueHelper works for: it holds the text, and formats and parses values in
 * its own locale and time zone.
 */
public interface AgiValueHelperCallback
{
	public String getText();

	/**
	 * Sets the text; a change source of -1 fires no property change event.
	 */
	public void _setText(String text, int changeSource);

	/**
	 * Formats ob with the pattern and styles in the control's locale and time zone.
	 */
	public String format(Object ob, String pattern, int style1, int style2);

	/**
	 * Throws IllegalArgumentException when parseStr does not fit the datatype or the pattern.
	 */
	public Object parse(int datatype, String parseStr, String pattern, int style1, int style2) throws IllegalArgumentException;
}
