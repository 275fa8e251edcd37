package com.syrorio.rt.util;

import java.io.CharArrayReader;

/**
 * A Reader over the characters taken from a CharBuffer (the array is read, not copied).
 */
public class CharBufferReader extends CharArrayReader
{
	/**
	 * The reader reads the array itself, so changes to it while reading show through.
	 */
	public CharBufferReader(char[] chars)
	{
		super(chars);
	}
}
