package com.syrorio.rt.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the characters of a string as a Unicode stream: two bytes a character, the high byte
 * first (the form JDBC's setUnicodeStream takes).
 */
public class UnicodeStringBufferInputStream extends ByteArrayInputStream
{
	public UnicodeStringBufferInputStream(String s)
	{
		// UTF_16BE writes no byte-order mark, so "AB" gives the four bytes 00 41 00 42.
		super(s.getBytes(StandardCharsets.UTF_16BE));
	}
}
