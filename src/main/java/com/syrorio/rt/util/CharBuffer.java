package com.syrorio.rt.util;

import java.io.CharArrayWriter;

/**
 * A growable buffer of characters that is written like a Writer and read by position; it can
 * also be made over an array that already holds the characters (e.g. a page's HTML source).
 */
public class CharBuffer extends CharArrayWriter
{
	public CharBuffer()
	{
		super();
	}

	public CharBuffer(int initialSize)
	{
		super(initialSize);
	}

	/**
	 * Makes a buffer over the first length characters of the given array (the array is not
	 * copied).
	 */
	public CharBuffer(char[] chars, int length)
	{
		// Size 0 avoids allocating an array that is replaced on the next line.
		super(0);
		// The array is shared until a write needs more room; CharArrayWriter then copies into a
		// larger array and this buffer no longer uses chars.
		buf = chars;
		count = length;
	}

	public int length()
	{
		return count;
	}

	public char charAt(int index)
	{
		// Checked against the written count, not the array's length.
		if (index < 0 || index >= count)
			throw new StringIndexOutOfBoundsException(index);
		return buf[index];
	}

	/**
	 * Returns the characters from begin (inclusive) to end (exclusive) as a string.
	 */
	public String substring(int begin, int end)
	{
		return new String(buf, begin, end - begin);
	}
}
