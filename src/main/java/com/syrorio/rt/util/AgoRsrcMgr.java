package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Reads messages by number from a resource file.
 * <p>
 * A manager is made from a class base (a resource folder such as "com/syrorio/des/cmd/") and
 * a resource name ("PvrCmdResources%1.123"); the part of the name before '%' is the base name.
 * The messages are read from the properties file &lt;class base&gt;&lt;base name&gt;.properties
 * on the class path, whose keys are the message numbers. A message may name its arguments
 * as %1$, %2$ ... (or %1, %2 ...).
 * <p>
 * When there is no resource file, or it holds no text for a number, a message is given as
 * "&lt;base name&gt;#&lt;id&gt;" followed by ": " and its arguments, e.g.
 * "PvrCmdResources#2: Frobnicate".
 */
public class AgoRsrcMgr
{
	private String m_classBase;
	private String m_baseName;
	private Properties m_strings;

	private java.net.URL m_contextBase;

	/**
	 * A manager of the resources kept on a server below a context base (a database URL); it
	 * reads no messages of its own.
	 */
	public AgoRsrcMgr(java.net.URL contextBase)
	{
		// With an empty base name, a message without text is just '#' and its id, e.g. "#7".
		this("", "");
		m_contextBase = contextBase;
	}

	/** Returns the URL the resource paths are relative to, or null. */
	public java.net.URL getContextBase()
	{
		return m_contextBase;
	}

	/**
	 * Returns the path, relative to the context base, of a resource kept in a folder.
	 *
	 * @param name   the resource's name, its parts separated by '/'
	 * @param folder the folder's path relative to the context base
	 */
	public String getResourcePath(String name, String folder)
	{
		if (folder == null || folder.length() == 0)
			return name;
		// "Pages" and "p1.html" give "Pages/p1.html"; a folder that already ends in '/' gets no
		// second one.
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}

	public AgoRsrcMgr(String classBase, String rsrcName)
	{
		m_classBase = classBase == null ? "" : classBase;
		// "PvrCmdResources%1.123" gives base name "PvrCmdResources"; a name without '%' is taken
		// whole. rsrcName must not be null.
		int pct = rsrcName.indexOf('%');
		m_baseName = pct >= 0 ? rsrcName.substring(0, pct) : rsrcName;
	}

	/**
	 * Returns the resource folder this manager reads from, e.g. "com/syrorio/des/cmd/".
	 */
	public String getClassBase()
	{
		return m_classBase;
	}

	/**
	 * Returns the base name of the resource, e.g. "PvrCmdResources".
	 */
	public String getBaseName()
	{
		return m_baseName;
	}

	/**
	 * Loads the resource file once; an absent file gives an empty table.
	 */
	private synchronized Properties getStrings()
	{
		// Synchronized, so threads calling first at the same time load the file once and none sees
		// a half-filled table.
		if (m_strings == null)
		{
			Properties props = new Properties();
			// Read through this class's loader, not the caller's; the class base must end in '/'
			// since the parts are joined directly.
			InputStream in = getResourceAsStream(AgoRsrcMgr.class.getClassLoader(),
												 m_classBase + m_baseName + ".properties");
			if (in != null)
			{
				try
				{
					props.load(in);
				}
				catch (IOException e)
				{
					// A file that fails part way is dropped whole, so messages use the fallback
					// form rather than a partial table.
					props.clear();
				}
				finally
				{
					try { in.close(); } catch (IOException e) { }
				}
			}
			m_strings = props;
		}
		return m_strings;
	}

	/**
	 * Returns the text for a message number, or null when the resource has none.
	 */
	private String lookup(int id)
	{
		return getStrings().getProperty(Integer.toString(id));
	}

	/**
	 * Returns the text with the given number as the resource holds it (its %n places unfilled).
	 */
	public String getString(int id)
	{
		// the text as it stands: a template's %n places are left for its user to fill
		String text = lookup(id);
		// Without text the id form is returned with no arguments, e.g. "PvrCmdResources#2".
		return (text != null) ? text : buildMessage(id, (Object[]) null);
	}

	/**
	 * The locale is ignored; one file serves every locale.
	 */
	public String getString(int id, Locale locale)
	{
		return getString(id);
	}

	public String buildMessage(int id)
	{
		return buildMessage(id, (Object[]) null);
	}

	public String buildMessage(int id, Object arg1)
	{
		return buildMessage(id, new Object[] { arg1 });
	}

	public String buildMessage(int id, Object arg1, Object arg2)
	{
		return buildMessage(id, new Object[] { arg1, arg2 });
	}

	public String buildMessage(int id, Object arg1, Object arg2, Object arg3)
	{
		return buildMessage(id, new Object[] { arg1, arg2, arg3 });
	}

	/**
	 * Builds the message with the given number, putting args[n-1] in place of %n$ (or %n).
	 * Without a resource text the message is the base name, '#', the id and the arguments
	 * that are not null.
	 */
	public String buildMessage(int id, Object[] args)
	{
		String text = lookup(id);
		if (text == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(m_baseName).append('#').append(id);
			// ": " goes before the first non-null argument and ", " between the rest: args {null,
			// "a", "b"} give "Base#3: a, b".
			String sep = ": ";
			if (args != null)
			{
				for (int i = 0; i < args.length; i++)
				{
					if (args[i] != null)
					{
						sb.append(sep).append(args[i]);
						sep = ", ";
					}
				}
			}
			return sb.toString();
		}

		StringBuffer sb = new StringBuffer();
		int len = text.length();
		for (int i = 0; i < len; i++)
		{
			// A '%' not followed by a digit is copied as it is.
			char c = text.charAt(i);
			if (c == '%' && i + 1 < len && Character.isDigit(text.charAt(i + 1)))
			{
				// Only one digit is read, so places run %1 to %9; "%10" is %1 followed by "0".
				int n = text.charAt(i + 1) - '0';
				int skip = 1;
				// A '$' right after the digit is used up as well: with args {"x"}, "a%1$b" and
				// "a%1b" both give "axb".
				if (i + 2 < len && text.charAt(i + 2) == '$')
					skip = 2;
				Object arg = (args != null && n >= 1 && n <= args.length) ? args[n - 1] : null;
				// %0, a number beyond args, or a null argument leaves its place empty rather than
				// "null".
				if (arg != null)
					sb.append(arg);
				i += skip;
			}
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Opens a data file kept beside the resource (under the class base).
	 */
	public InputStream getRsrcDataStream(String name)
	{
		// The name is appended to the class base with no separator in between.
		return getResourceAsStream(AgoRsrcMgr.class.getClassLoader(), m_classBase + name);
	}

	/**
	 * Opens a resource from a class loader (or the system loader when it is null).
	 */
	public static InputStream getResourceAsStream(ClassLoader loader, String name)
	{
		if (loader == null)
			loader = ClassLoader.getSystemClassLoader();
		InputStream in = loader.getResourceAsStream(name);
		// Names given to a ClassLoader have no leading '/', so "/a/b" is tried again as "a/b".
		if (in == null && name.startsWith("/"))
			in = loader.getResourceAsStream(name.substring(1));
		return in;
	}
}
