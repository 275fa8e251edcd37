package com.syrorio.tools.misc;

import com.syrorio.rt.util.AgoCmdLine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Command line handling of a small tool: parses the switches, checks the number of
 * arguments (printing the usage text when it is wrong or -? is given) and keeps a log file.
 */
public class ArgsHelper
{
	private AgoCmdLine m_cmdLine;
	private String m_explain;
	private PrintWriter m_log;

	private ArgsHelper(AgoCmdLine cmdLine, String explain)
	{
		m_cmdLine = cmdLine;
		m_explain = explain;
	}

	/**
	 * Parses 'args'. Returns null, after printing 'explain', when -? is given or the number of
	 * positional arguments is not between 'minArgs' and 'maxArgs'.
	 */
	public static ArgsHelper getArgsHelper(String[] args, String flagSwitches, String paramSwitches,
										   String explain, int minArgs, int maxArgs)
	{
		// Adding "?" lets every tool accept -? without listing it in its own flag switches.
		AgoCmdLine cl = AgoCmdLine.getCmdLine(args, flagSwitches + "?", paramSwitches);
		if (cl.hasSwitch('?') || cl.getArgCount() < minArgs || cl.getArgCount() > maxArgs)
		{
			System.out.println(explain);
			return null;
		}
		return new ArgsHelper(cl, explain);
	}

	public AgoCmdLine getCmdLine()
	{
		return m_cmdLine;
	}

	/**
	 * The value of a switch that names a file, or 'defaultName' when the switch is not given.
	 */
	public String getSwitchFileName(char sw, String defaultName)
	{
		String name = m_cmdLine.getSwitchString(sw);
		return name == null ? defaultName : name;
	}

	/**
	 * Checks a file argument: one that must exist has to be there, any other has to be in a
	 * directory that exists. Prints what is wrong and returns false.
	 */
	public boolean checkFileArg(String name, boolean mustExist)
	{
		File f = new File(name);
		if (mustExist)
		{
			if (!f.exists())
			{
				System.out.println("File not found: " + name);
				return false;
			}
			return true;
		}
		File dir = f.getAbsoluteFile().getParentFile();
		// An existing directory is rejected as an output file, as is a name whose parent directory
		// does not exist.
		if (f.isDirectory() || (dir != null && !dir.isDirectory()))
		{
			System.out.println("Can not write the file: " + name);
			return false;
		}
		return true;
	}

	/**
	 * Opens (replaces) the log file.
	 */
	public boolean setLogFile(String name)
	{
		// The old log is closed first. If the new one fails to open, m_log stays null and logging
		// falls back to the console.
		closeLogFile();
		try
		{
			// Auto-flush writes each println to the file at once.
			m_log = new PrintWriter(new FileWriter(name), true);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("Can not open the log file " + name + ": " + e.getMessage());
			return false;
		}
	}

	public void closeLogFile()
	{
		if (m_log != null)
			m_log.close();
		m_log = null;
	}

	/**
	 * Writes a line to the log file and to the console.
	 */
	public void log(String msg)
	{
		log(msg, true);
	}

	/**
	 * Writes a line to the log file, and to the console when 'echo' is true.
	 */
	public void log(String msg, boolean echo)
	{
		if (m_log != null)
			m_log.println(msg);
		// Without an open log file, the message still reaches the console even when 'echo' is
		// false, so nothing is lost.
		if (echo || m_log == null)
			System.out.println(msg);
	}
}
