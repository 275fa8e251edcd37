package com.syrorio.shr.util;

/**
 * A line of a jar source description (.jsd file) names no folder or jar that is there.
 */
public class MalformedJSDLineException extends Exception
{
	private int m_line;

	public MalformedJSDLineException(String file, int line, String text)
	{
		// The message reads "file:line: text", for example "app.jsd:3: lib/x.jar".
		super(file + ":" + line + ": " + text);
		m_line = line;
	}

	/** @return the number of the line (from 1) */
	public int getLine()
	{
		return m_line;
	}
}
