package com.syrorio.rt.toolkit;

import com.syrorio.rt.util.AGC;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Access to the operating system: environment variables for the processes a program starts,
 * starting them, and registry keys.
 * <p>
 * A Java program cannot change its own environment, so setEnvironmentVariable records the
 * value in this toolkit; getEnvironmentVariable reads it back, and execCommand hands it to the
 * processes it starts. There is no system registry here: the values of a registry key are
 * read from the AGC settings named "&lt;key path&gt;.&lt;value name&gt;" (the key path with its
 * backslashes written as dots), e.g. Software.Novell.exteNd.AppServer.5.0.Path.
 */
public class AgToolkit
{
	private static AgToolkit g_toolkit;

	/** Variables set through this toolkit; a null value removes the variable. */
	private Map m_env = new HashMap();

	/**
	 * The single toolkit is made on first use; synchronized so that two first calls at once still
	 * share one instance.
	 */
	public static synchronized AgToolkit getToolkit()
	{
		if (g_toolkit == null)
			g_toolkit = new AgToolkit();
		return g_toolkit;
	}

	/**
	 * Replaces the content of buf with the value of an environment variable (at most max
	 * characters; empty when the variable is not set). Returns the length of the value.
	 */
	public synchronized int getEnvironmentVariable(String name, StringBuffer buf, int max)
	{
		String value;
		// containsKey, not a null test on get, so a variable set to null here reads as empty
		// instead of falling back to the process environment.
		if (m_env.containsKey(name))
			value = (String) m_env.get(name);
		else
			value = System.getenv(name);
		if (value == null)
			value = "";
		if (value.length() > max)
			value = value.substring(0, max);
		// buf is emptied first so it holds only the value; the return equals buf.length()
		// afterwards.
		buf.setLength(0);
		buf.append(value);
		return value.length();
	}

	/**
	 * Sets an environment variable for the processes started through execCommand.
	 */
	public synchronized void setEnvironmentVariable(String name, String value)
	{
		m_env.put(name, value);
	}

	/**
	 * Starts a command line in a new process with the environment of this toolkit, plus the
	 * given "NAME=value" entries.
	 *
	 * @param envp  extra environment entries, or null
	 * @param cmd   the command line (split at whitespace, except inside double quotes)
	 */
	public synchronized Process execCommand(String[] envp, String cmd) throws IOException
	{
		ProcessBuilder pb = new ProcessBuilder(new java.util.ArrayList(java.util.Arrays.asList(com.syrorio.rt.util.AgoCmdLine.parseCommandLine(cmd))));
		Map env = pb.environment();
		for (Iterator it = m_env.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = (Map.Entry) it.next();
			// A null recorded by setEnvironmentVariable removes the inherited variable from the
			// child's environment.
			if (e.getValue() == null)
				env.remove(e.getKey());
			else
				env.put(e.getKey(), e.getValue());
		}
		// The given entries go in last and so win over the toolkit's own; an entry with no '=' or
		// starting with '=' is skipped.
		if (envp != null)
		{
			for (int i = 0; i < envp.length; i++)
			{
				int eq = envp[i].indexOf('=');
				if (eq > 0)
					env.put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
			}
		}
		return pb.start();
	}

	/**
	 * Opens a registry key (see the class comment).
	 *
	 * @param path    the key path, e.g. "Software\\Novell\\exteNd\\AppServer\\5.0"
	 * @param root    the registry root (unused)
	 * @param access  the access wanted (unused: keys are read only)
	 */
	public AgiRegKey openRegKey(String path, int root, int access)
	{
		// For example, path "A\\B" and value name "C" read the setting "A.B.C".
		final String prefix = path.replace('\\', '.') + ".";
		return new AgiRegKey()
		{
			public String getStringValue(String name)
			{
				return AGC.getStringFromIni(prefix + name);
			}
		};
	}
}
