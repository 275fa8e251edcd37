package com.syrorio.shr.util;

/**
 * Reads environment variables and puts their values into strings.
 */
public class EnvVarHelper
{
	/** The value of the environment variable 'name', or null when it is not set. */
	public static String getEnvVar(String name)
	{
		return System.getenv(name);
	}

	/**
	 * The string with each reference to an environment variable ("%NAME%", "${NAME}" or
	 * "$NAME") replaced by its value; a variable that is not set is replaced by nothing.
	 */
	public static String getEvaluatedEnvString(String str)
	{
		if (str == null)
			return null;
		StringBuffer out = new StringBuffer();
		int i = 0;
		int len = str.length();
		while (i < len)
		{
			char c = str.charAt(i);
			int end = -1;
			String name = null;
			if (c == '%')
			{
				end = str.indexOf('%', i + 1);
				// A lone '%' or "%%" names no variable and is copied as it stands.
				if (end > i + 1)
					name = str.substring(i + 1, end);
			}
			else if (c == '$' && i + 1 < len && str.charAt(i + 1) == '{')
			{
				end = str.indexOf('}', i + 2);
				if (end > i + 2)
					name = str.substring(i + 2, end);
			}
			else if (c == '$')
			{
				end = i + 1;
				// Character.isLetterOrDigit also takes non-ASCII letters and digits as part of a
				// name.
				while (end < len && (Character.isLetterOrDigit(str.charAt(end)) || str.charAt(end) == '_'))
					end++;
				if (end > i + 1)
				{
					name = str.substring(i + 1, end);
					// Stepped back so that i = end + 1 lands just after the name: in "$HOME/x" the
					// next character is '/'.
					end--;
				}
			}
			if (name == null)
			{
				out.append(c);
				i++;
				continue;
			}
			String value = getEnvVar(name);
			if (value != null)
				out.append(value);
			i = end + 1;
		}
		return out.toString();
	}
}
