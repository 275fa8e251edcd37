package com.syrorio.rt.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A parsed command line: switches and the other (positional) arguments.
 * <p>
 * A switch is an argument that starts with '-' or '+' followed by its letter. A flag switch
 * stands alone; a parameter switch takes a value, either attached ("-cjavac") or as the next
 * argument ("-c javac"). A letter that is both a flag and a parameter switch takes the next
 * argument as its value only when that does not start with '-' or '+'. Several flags may be
 * grouped ("-dp"). An argument that starts with '-' or '+' and fits none of these rules
 * (e.g. "-AS_DEV") is kept as a switch under its whole text and takes no value.
 */
public class AgoCmdLine
{
	/**
	 * Maps each switch to its value: a String for a parameter, or Boolean.TRUE for a flag or a
	 * parameter given no value. A repeated switch keeps its last value.
	 */
	private Hashtable m_switches = new Hashtable();
	private Vector m_args = new Vector();

	/**
	 * Parses the arguments.
	 *
	 * @param args           the arguments
	 * @param flagSwitches   the letters of the switches that take no value (or null)
	 * @param paramSwitches  the letters of the switches that take a value (or null)
	 */
	public static AgoCmdLine getCmdLine(String[] args, String flagSwitches, String paramSwitches)
	{
		AgoCmdLine cl = new AgoCmdLine();
		// Null letter sets become empty strings, so parse can call indexOf without checking for
		// null.
		cl.parse(args, flagSwitches == null ? "" : flagSwitches, paramSwitches == null ? "" : paramSwitches);
		return cl;
	}

	private static boolean isSwitch(String arg)
	{
		// A lone "-" or "+" is not a switch; it is kept as a positional argument.
		return arg.length() > 1 && (arg.charAt(0) == '-' || arg.charAt(0) == '+');
	}

	private void parse(String[] args, String flags, String params)
	{
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (!isSwitch(arg))
			{
				m_args.addElement(arg);
				continue;
			}

			// '+' and '-' are treated alike: "+x" and "-x" set the same key.
			char c = arg.charAt(1);
			String rest = arg.substring(2);
			boolean isFlag = flags.indexOf(c) >= 0;
			boolean isParam = params.indexOf(c) >= 0;

			// Parameter switches are tested before flags, so a letter that is both takes an
			// attached value: "-cjavac" gives c = "javac".
			if (isParam && rest.length() > 0)
			{
				// value attached to the letter
				m_switches.put(String.valueOf(c), rest);
			}
			else if (isParam && rest.length() == 0)
			{
				boolean hasNext = i + 1 < args.length;
				// Only a letter that is also a flag refuses a next argument that is a switch. With
				// params "c" alone, "-c -x" gives c = "-x".
				if (hasNext && !(isFlag && isSwitch(args[i + 1])))
				{
					m_switches.put(String.valueOf(c), args[++i]);
				}
				else
				{
					// a flag, or a parameter switch whose value is missing
					m_switches.put(String.valueOf(c), Boolean.TRUE);
				}
			}
			else if (isFlag && allIn(rest, flags))
			{
				// Grouped flags: with flags "dp", "-dp" sets both d and p. Every letter must be a
				// flag; otherwise the whole text is kept.
				m_switches.put(String.valueOf(c), Boolean.TRUE);
				for (int j = 0; j < rest.length(); j++)
					m_switches.put(String.valueOf(rest.charAt(j)), Boolean.TRUE);
			}
			else
			{
				// The key is the text after the prefix, for example "AS_DEV"; "+AS_DEV" sets the
				// same key.
				m_switches.put(arg.substring(1), Boolean.TRUE);
			}
		}
	}

	private static boolean allIn(String s, String letters)
	{
		for (int i = 0; i < s.length(); i++)
		{
			if (letters.indexOf(s.charAt(i)) < 0)
				return false;
		}
		// An empty string passes, so a single flag such as "-d" also takes the grouped-flag
		// branch.
		return true;
	}

	/**
	 * True when the switch was given (with or without a value).
	 */
	public boolean hasSwitch(char c)
	{
		// Also true for a parameter switch given without a value.
		return m_switches.containsKey(String.valueOf(c));
	}

	/**
	 * True when the switch (letter or whole text after the '-') was given.
	 */
	public boolean hasSwitch(String sw)
	{
		return m_switches.containsKey(sw);
	}

	/**
	 * Returns the value of a parameter switch, or null when it was not given with a value.
	 */
	public String getSwitchString(char c)
	{
		Object o = m_switches.get(String.valueOf(c));
		// Flags and parameter switches given no value hold Boolean.TRUE, so they give null here.
		return (o instanceof String) ? (String) o : null;
	}

	/**
	 * Returns the number of positional arguments.
	 */
	public int getArgCount()
	{
		return m_args.size();
	}

	/**
	 * Returns a positional argument, or null when there are not that many.
	 */
	public String getArgString(int i)
	{
		return (i >= 0 && i < m_args.size()) ? (String) m_args.elementAt(i) : null;
	}

	/**
	 * Returns the positional arguments.
	 */
	public String[] getArgList()
	{
		String[] a = new String[m_args.size()];
		m_args.copyInto(a);
		return a;
	}

	/**
	 * Only grows; each call to getNextArgString moves it one further, even past the end.
	 */
	private int m_nextArg;

	/**
	 * Returns the positional arguments one by one, in order; null after the last.
	 */
	public String getNextArgString()
	{
		return getArgString(m_nextArg++);
	}

	/**
	 * Returns the positional arguments with each one holding '*' or '?' in its last part
	 * replaced by the names of the files that match it (in name order); one that matches
	 * nothing is kept as it is.
	 */
	public String[] getExpandedArgs()
	{
		Vector v = new Vector();
		for (int i = 0; i < m_args.size(); i++)
		{
			String arg = (String) m_args.elementAt(i);
			java.io.File f = new java.io.File(arg);
			String name = f.getName();
			if (name.indexOf('*') < 0 && name.indexOf('?') < 0)
			{
				v.addElement(arg);
				continue;
			}
			java.io.File dir = f.getParentFile();
			// With no parent the current directory is listed; list() gives null for a missing or
			// unreadable directory, and then nothing matches.
			String[] names = (dir == null ? new java.io.File(".") : dir).list();
			// Quotes the name with \Q...\E and opens the quote only for wildcards: '*' becomes .*
			// and '?' becomes any one character. An "\E" inside the name is escaped first so it
			// cannot close the quote. For example "a*.txt" gives \Qa\E.*\Q.txt\E.
			String regex = "\\Q" + name.replace("\\E", "\\E\\\\E\\Q").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "\\E";
			int count = 0;
			if (names != null)
			{
				// Sorted in String order, so matches come out in case-sensitive name order.
				java.util.Arrays.sort(names);
				for (int j = 0; j < names.length; j++)
				{
					if (names[j].matches(regex))
					{
						// Matches in the current directory stay bare names; others keep the
						// directory path.
						v.addElement(dir == null ? names[j] : new java.io.File(dir, names[j]).getPath());
						count++;
					}
				}
			}
			if (count == 0)
				v.addElement(arg);
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/**
	 * Splits a command line into arguments: at whitespace, except inside double quotes (which
	 * are removed); a backslash before a double quote keeps the quote.
	 */
	public static String[] parseCommandLine(String line)
	{
		Vector v = new Vector();
		StringBuffer cur = new StringBuffer();
		boolean inQuotes = false;
		boolean inArg = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			// A backslash before a quote gives a literal quote that neither opens nor closes
			// quoting; a backslash before anything else is kept.
			if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '"')
			{
				cur.append('"');
				inArg = true;
				i++;
			}
			else if (c == '"')
			{
				inQuotes = !inQuotes;
				// A quote starts an argument even when nothing follows it, so "" gives an empty
				// argument.
				inArg = true;
			}
			else if (Character.isWhitespace(c) && !inQuotes)
			{
				// A run of whitespace gives no empty arguments.
				if (inArg)
				{
					v.addElement(cur.toString());
					cur.setLength(0);
					inArg = false;
				}
			}
			else
			{
				cur.append(c);
				inArg = true;
			}
		}
		// Adds the last argument; an unclosed quote simply runs to the end of the line.
		if (inArg)
			v.addElement(cur.toString());
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}
}
