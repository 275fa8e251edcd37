package com.syrorio.shr.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * The copyright notice put into generated source files: the text of the resource
 * com/syrorio/shr/util/copyright.txt, or an empty text when there is none.
 */
public class CopyrightText
{
	private static String g_text;

	public static synchronized String getCopyrightText()
	{
		// Loaded once; an empty text is kept too, so a missing resource is not looked up again.
		if (g_text == null)
		{
			StringBuffer sb = new StringBuffer();
			InputStream in = CopyrightText.class.getResourceAsStream("copyright.txt");
			if (in != null)
			{
				try
				{
					int c;
					while ((c = in.read()) >= 0)
						sb.append((char)c);
					in.close();
				}
				catch (IOException e)
				{
				}
			}
			g_text = sb.toString().trim();
		}
		return g_text;
	}
}
