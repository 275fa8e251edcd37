package com.syrorio.rt.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the messages of a tool run to a file (a log), each on a line; an error's exception is
 * written with its stack trace.
 */
public class FileMessageDisplay implements AgiMessageDisplay
{
	private PrintWriter m_out;

	public FileMessageDisplay()
	{
	}

	/** Opens 'file' for the messages, adding to what it holds. */
	public void init(File file) throws IOException
	{
		// true for FileWriter appends to the file; true for PrintWriter flushes on every println.
		m_out = new PrintWriter(new FileWriter(file, true), true);
	}

	public void close()
	{
		if (m_out != null)
		{
			m_out.close();
			// Set to null so a second close does nothing and later messages are dropped.
			m_out = null;
		}
	}

	private void write(Throwable e, String message)
	{
		// Messages before init or after close are dropped.
		if (m_out == null)
			return;
		if (message != null)
			m_out.println(message);
		if (e != null)
			e.printStackTrace(m_out);
		// Flushed so each message and stack trace is in the file even if the run then ends.
		m_out.flush();
	}

	public void displayMessage(String message)
	{
		write(null, message);
	}

	public void displayError(Throwable e, String message)
	{
		write(e, message);
	}

	public void displayError(Throwable e)
	{
		write(e, null);
	}

	public void displayError(String message)
	{
		write(null, message);
	}

	public void displayWarning(Throwable e, String message)
	{
		write(e, message);
	}

	public void displayWarning(Throwable e)
	{
		write(e, null);
	}

	public void displayWarning(String message)
	{
		write(null, message);
	}

	public void displayStatus(String message)
	{
		write(null, message);
	}
}
