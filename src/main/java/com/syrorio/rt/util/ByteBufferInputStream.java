package com.syrorio.rt.util;

import java.io.InputStream;

/**
 * An input stream that reads the bytes of an AgByteBuffer. It reads the buffer itself, not a
 * copy, so bytes appended to the buffer later can be read too; reset goes back to the start.
 */
public class ByteBufferInputStream extends InputStream
{
	private AgByteBuffer m_buffer;
	private int m_pos;
	private int m_mark;

	public ByteBufferInputStream(AgByteBuffer buffer)
	{
		m_buffer = buffer;
	}

	/** Reads the bytes written to out. */
	public ByteBufferInputStream(ByteBufferOutputStream out)
	{
		this(out.getBuffer());
	}

	/** Reads the bytes of b. */
	public ByteBufferInputStream(byte[] b)
	{
		m_buffer = new AgByteBuffer(b.length);
		m_buffer.append(b, 0, b.length);
	}

	public int read()
	{
		if (m_pos >= m_buffer.size())
			return -1;
		// Masked to 0..255 so a byte of 0xff is not taken for -1, the end of the stream.
		return m_buffer.byteAt(m_pos++) & 0xff;
	}

	public int read(byte[] b, int off, int len)
	{
		if (len == 0)
			return 0;
		int n = m_buffer.getBytes(m_pos, b, off, len);
		// Only a positive count moves the position.
		if (n > 0)
			m_pos += n;
		return n;
	}

	/** Returns the number of bytes in the buffer (read or not). */
	public int size()
	{
		return m_buffer.size();
	}

	public int available()
	{
		return Math.max(0, m_buffer.size() - m_pos);
	}

	public long skip(long n)
	{
		// A negative n skips nothing; n is capped at the bytes left.
		long k = Math.max(0, Math.min(n, (long)available()));
		m_pos += (int)k;
		return k;
	}

	public boolean markSupported()
	{
		return true;
	}

	public void mark(int readlimit)
	{
		// readlimit is ignored: the whole buffer stays readable.
		m_mark = m_pos;
	}

	/** Goes back to the mark (the start of the buffer when no mark was set). */
	public void reset()
	{
		// m_mark starts at 0, so without a mark this goes back to the first byte.
		m_pos = m_mark;
	}
}
