package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers: read a whole file or stream, copy a reader to a writer.
 */
public class StreamHelper
{
	/**
	 * Returns the whole content of the file.
	 */
	public static byte[] readFully(File f) throws IOException
	{
		InputStream in = new FileInputStream(f);
		try {
			return readFully(in);
		} finally {
			// Closed even when reading fails.
			in.close();
		}
	}

	/**
	 * Reads the stream to its end and returns what it held; the stream is left open.
	 */
	public static byte[] readFully(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read gives -1 at the end; 8192 is only the chunk size.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Reads the stream to its end as text in the platform's encoding.
	 */
	public static String getString(InputStream in) throws IOException
	{
		// Uses the platform's default charset, so the same bytes may give other text on another
		// machine.
		return new String(readFully(in));
	}

	/**
	 * Copies everything the reader gives to the writer; neither is closed.
	 */
	public static void copyOut(Reader reader, Writer writer) throws IOException
	{
		char[] buf = new char[8192];
		int n;
		while ((n = reader.read(buf)) > 0)
			writer.write(buf, 0, n);
		// Flushed so the copied text reaches the writer's target; the writer stays open.
		writer.flush();
	}
}
