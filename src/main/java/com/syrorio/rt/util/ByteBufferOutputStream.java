package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An output stream that writes into an AgByteBuffer (its own, or one given).
 */
public class ByteBufferOutputStream extends OutputStream
{
	private AgByteBuffer m_buffer;

	public ByteBufferOutputStream()
	{
		// 1024 is the starting capacity only; the buffer grows as written.
		this(new AgByteBuffer(1024));
	}

	/** Writes into buffer (after the bytes it already holds). */
	public ByteBufferOutputStream(AgByteBuffer buffer)
	{
		// The buffer is shared: reset also empties it for everyone else who holds it.
		m_buffer = buffer;
	}

	/** Makes a stream holding all the bytes read from in (in is read to its end and closed). */
	public ByteBufferOutputStream(InputStream in) throws IOException
	{
		try
		{
			m_buffer = new AgByteBuffer(in);
		}
		finally
		{
			// in is closed even when reading it throws.
			in.close();
		}
	}

	public void write(int b)
	{
		m_buffer.append(b);
	}

	public void write(byte[] b, int off, int len)
	{
		m_buffer.append(b, off, len);
	}

	/** Empties the buffer. */
	public void reset()
	{
		m_buffer.clear();
	}

	/** Returns the number of bytes written. */
	public int size()
	{
		return m_buffer.size();
	}

	/** Returns the buffer written into. */
	public AgByteBuffer getBuffer()
	{
		return m_buffer;
	}

	/** Returns a copy of the bytes written. */
	public byte[] toByteArray()
	{
		return m_buffer.toByteArray();
	}

	/** Returns the bytes written, decoded with the platform's default charset. */
	public String toString()
	{
		// Bytes that are not valid in the default charset decode as replacement characters.
		return new String(m_buffer.toByteArray());
	}
}
