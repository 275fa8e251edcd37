package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgiMessageDisplay;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Takes the messages of a tool run (a converter, an importer): each is written to the output
 * writer (when there is one), to the dump stream (when there is one), and kept so getContent
 * gives all of them.
 */
public class MessageHandler implements AgiMessageDisplay
{
	private PrintWriter m_out;
	private PrintWriter m_dump;
	private StringBuffer m_content = new StringBuffer();

	/**
	 * @param out where messages are written, or null
	 * @param dump a second place messages are written to, or null
	 */
	public MessageHandler(PrintWriter out, OutputStream dump)
	{
		m_out = out;
		if (dump != null)
			m_dump = new PrintWriter(dump, true);
	}

	public MessageHandler(OutputStream out, OutputStream dump)
	{
		// The output stream is wrapped with auto-flush too.
		this(out == null ? null : new PrintWriter(out, true), dump);
	}

	/** All messages so far, each on a line. */
	public String getContent()
	{
		return m_content.toString();
	}

	public void flush()
	{
		if (m_out != null)
			m_out.flush();
		if (m_dump != null)
			m_dump.flush();
	}

	private void write(String text)
	{
		// Kept even when there is neither output nor dump, so getContent serves as the whole log.
		m_content.append(text).append('\n');
		if (m_out != null)
			m_out.println(text);
		if (m_dump != null)
			m_dump.println(text);
	}

	/**
	 * For example, "Save failed" with an exception whose message is "disk full" gives "Save
	 * failed: disk full". An exception without a message falls back to its toString.
	 */
	private static String describe(Throwable e, String message)
	{
		if (e == null)
			return message;
		String em = e.getMessage() == null ? e.toString() : e.getMessage();
		return message == null ? em : message + ": " + em;
	}

	public void displayMessage(String message)
	{
		write(message);
	}

	/**
	 * Errors, warnings and status are all written alike, with no level marker.
	 */
	public void displayError(Throwable e, String message)
	{
		write(describe(e, message));
	}

	public void displayError(Throwable e)
	{
		write(describe(e, null));
	}

	public void displayError(String message)
	{
		write(message);
	}

	public void displayWarning(Throwable e, String message)
	{
		write(describe(e, message));
	}

	public void displayWarning(Throwable e)
	{
		write(describe(e, null));
	}

	public void displayWarning(String message)
	{
		write(message);
	}

	public void displayStatus(String message)
	{
		write(message);
	}
}
