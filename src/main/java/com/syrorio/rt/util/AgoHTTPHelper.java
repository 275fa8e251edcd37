package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Escapes text for use in URLs (paths and query values) and undoes it.
 */
public class AgoHTTPHelper
{
	/** Characters that stay as they are; all others are sent as %XX of their UTF-8 bytes. */
	private static final String SAFE_CHARS = "-_.!~*'()";

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Escapes a string for a URL path segment or query value: letters, digits and "-_.!~*'()"
	 * stay, every other character becomes %XX of its UTF-8 bytes (a space gives %20, "/" gives
	 * %2F). A null string gives null.
	 */
	public static String escape(String s)
	{
		if (s == null)
			return null;
		byte[] bytes;
		try
		{
			bytes = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			// Java requires every platform to support UTF-8, so the fallback to the default
			// charset is not reached in practice.
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer(bytes.length);
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking gives 0..255, so the bytes of multi-byte characters (negative in Java) are
			// escaped, not kept as chars: "é" gives %C3%A9.
			int b = bytes[i] & 0xFF;
			char c = (char) b;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| SAFE_CHARS.indexOf(c) >= 0)
			{
				sb.append(c);
			}
			else
			{
				// High half first, then low: byte 0x2F gives %2F.
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
			}
		}
		return sb.toString();
	}

	/**
	 * Undoes escape: %XX sequences are read as UTF-8 bytes and "+" gives a space. A "%" not
	 * followed by two hex digits stays as it is. A null string gives null.
	 */
	public static String unescape(String s)
	{
		if (s == null)
			return null;
		// Bytes are collected and decoded at the end, so a multi-byte sequence such as %C3%A9
		// becomes one character.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
				&& Character.digit(s.charAt(i + 2), 16) >= 0)
			{
				bos.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
				i += 2;
			}
			else if (c == '+')
			{
				bos.write(' ');
			}
			else
			{
				byte[] b;
				try
				{
					// A plain character adds its own UTF-8 bytes, so it can sit between escaped
					// bytes in the same decode.
					b = String.valueOf(c).getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException ex)
				{
					b = String.valueOf(c).getBytes();
				}
				bos.write(b, 0, b.length);
			}
		}
		try
		{
			return bos.toString("UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			return bos.toString();
		}
	}
}
