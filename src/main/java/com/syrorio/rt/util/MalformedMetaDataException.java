package com.syrorio.rt.util;

/**
 * Thrown by MetaDataParser when its input is not in the metadata text form. It tells the line
 * and column (both counted from 1) where reading stopped.
 */
public class MalformedMetaDataException extends AgoException
{
	private int m_line;
	private int m_column;

	public MalformedMetaDataException(String message, int line, int column)
	{
		super("line " + line + ", column " + column + ": " + message);
		// The fields keep the bare numbers so callers need not parse the message.
		m_line = line;
		m_column = column;
	}

	/** Returns the line (from 1) where the input was found malformed. */
	public int getLine()
	{
		return m_line;
	}

	/** Returns the column (from 1) where the input was found malformed. */
	public int getColumn()
	{
		return m_column;
	}
}
