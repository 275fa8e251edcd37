package com.syrorio.shr.resourceloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * A jar manifest read as its sections (the main section first, then one for each entry named),
 * each a MessageHeader. Continuation lines (starting with a space) are joined to the line
 * before them.
 */
public class AgManifest
{
	private Vector m_sections = new Vector();

	public AgManifest(byte[] data) throws IOException
	{
		// Jar manifests are UTF-8 text.
		this(new String(data, "UTF-8"));
	}

	/** The manifest in a file. */
	public AgManifest(java.io.File file) throws IOException
	{
		this(java.nio.file.Files.readAllBytes(file.toPath()));
	}

	public AgManifest(String text) throws IOException
	{
		BufferedReader in = new BufferedReader(new StringReader(text));
		MessageHeader section = null;
		String key = null;
		StringBuffer value = null;
		String line;
		while ((line = in.readLine()) != null)
		{
			// A line starting with a space continues a header only while one is pending; otherwise
			// it is parsed as a header of its own.
			if (line.startsWith(" ") && key != null)
			{
				// Exactly one leading space is dropped, so "Class-Path: a.jar b" followed by "
				// .jar" gives "a.jar b.jar".
				value.append(line.substring(1));
				continue;
			}
			// A header is stored only once the next line shows it has no more continuations.
			if (key != null)
			{
				section.add(key, value.toString());
				key = null;
			}
			if (line.length() == 0)
			{
				// A blank line ends the section; the next header opens a new one, so several blank
				// lines make no empty sections.
				section = null;
				continue;
			}
			int colon = line.indexOf(':');
			// A line with no colon, or an empty key (colon first), throws.
			if (colon <= 0)
				throw new IOException("Bad manifest line: " + line);
			if (section == null)
			{
				section = new MessageHeader();
				m_sections.addElement(section);
			}
			key = line.substring(0, colon).trim();
			// Whitespace after the colon is dropped; trailing whitespace is kept.
			value = new StringBuffer(line.substring(colon + 1).replaceFirst("^\\s+", ""));
		}
		// Stores the last header when the text does not end with a blank line.
		if (key != null)
			section.add(key, value.toString());
	}

	/** The sections, main section first, each a MessageHeader. */
	public Iterator entries()
	{
		return m_sections.iterator();
	}

	/** The Class-Path of the main section, or null. */
	public String getClasspath()
	{
		if (m_sections.isEmpty())
			return null;
		// Only the main section is consulted; null when it has no Class-Path.
		return ((MessageHeader)m_sections.elementAt(0)).findValue("Class-Path");
	}

	/** Sets the Class-Path of the main section. */
	public void setClasspath(String classPath)
	{
		if (m_sections.isEmpty())
		{
			// An empty manifest gets a main section starting with Manifest-Version before the
			// Class-Path is set.
			MessageHeader main = new MessageHeader();
			main.add("Manifest-Version", "1.0");
			m_sections.addElement(main);
		}
		((MessageHeader)m_sections.elementAt(0)).set("Class-Path", classPath);
	}

	/** The text of the manifest: its sections, each ended by an empty line. */
	public String toString()
	{
		java.io.StringWriter sw = new java.io.StringWriter();
		java.io.PrintWriter pw = new java.io.PrintWriter(sw);
		for (int i = 0; i < m_sections.size(); i++)
			((MessageHeader)m_sections.elementAt(i)).print(pw);
		pw.flush();
		return sw.toString();
	}
}
