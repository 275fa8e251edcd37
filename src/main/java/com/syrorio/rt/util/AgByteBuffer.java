package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A growable array of bytes. ByteBufferOutputStream writes into one and ByteBufferInputStream
 * reads from one, so bytes written can be read back without copying.
 */
public class AgByteBuffer
{
	private byte[] m_data;
	private int m_size;

	/** Makes an empty buffer with room for capacity bytes. */
	public AgByteBuffer(int capacity)
	{
		// At least 16 bytes, so a zero or negative capacity still gives a buffer that ensure can
		// double.
		m_data = new byte[Math.max(capacity, 16)];
	}

	/** Makes a buffer holding all the bytes read from in (in is read to its end, not closed). */
	public AgByteBuffer(InputStream in) throws IOException
	{
		this(in, 8192);
	}

	/**
	 * Makes a buffer holding all the bytes read from in (to its end, not closed); capacity is
	 * the room made at first.
	 */
	public AgByteBuffer(InputStream in, int capacity) throws IOException
	{
		this(capacity);
		byte[] buf = new byte[8192];
		int n;
		// Stops at end of stream; a read into a non-empty buffer otherwise blocks until it returns
		// at least one byte.
		while ((n = in.read(buf)) > 0)
			append(buf, 0, n);
	}

	/** Returns the number of bytes held. */
	public int size()
	{
		return m_size;
	}

	/** Returns the byte at index (which must be below size()). */
	public byte byteAt(int index)
	{
		// Only the upper bound is checked here; a negative index fails on the array access.
		if (index >= m_size)
			throw new ArrayIndexOutOfBoundsException(index);
		return m_data[index];
	}

	/** Adds one byte at the end. */
	public void append(int b)
	{
		ensure(m_size + 1);
		m_data[m_size++] = (byte)b;
	}

	/** Adds len bytes of b, from off, at the end. */
	public void append(byte[] b, int off, int len)
	{
		ensure(m_size + len);
		System.arraycopy(b, off, m_data, m_size, len);
		m_size += len;
	}

	/**
	 * Copies up to len bytes from position pos into b at off; returns the number copied (-1 if
	 * pos is at or past the end).
	 */
	public int getBytes(int pos, byte[] b, int off, int len)
	{
		// -1 follows the InputStream rule for end of stream.
		if (pos >= m_size)
			return -1;
		int n = Math.min(len, m_size - pos);
		System.arraycopy(m_data, pos, b, off, n);
		return n;
	}

	/** Empties the buffer. */
	public void clear()
	{
		// The array is kept, so room already made is reused; the old bytes past size() are not
		// read again.
		m_size = 0;
	}

	/** Returns a copy of the bytes held. */
	public byte[] toByteArray()
	{
		byte[] b = new byte[m_size];
		System.arraycopy(m_data, 0, b, 0, m_size);
		return b;
	}

	private void ensure(int needed)
	{
		if (needed > m_data.length)
		{
			// Doubling keeps appends cheap: room 16 needing 17 grows to 32, while one append
			// needing 100 grows straight to 100.
			byte[] d = new byte[Math.max(needed, m_data.length * 2)];
			System.arraycopy(m_data, 0, d, 0, m_size);
			m_data = d;
		}
	}
}
