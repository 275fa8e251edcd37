package com.syrorio.des.impl.dom;

/**
 * A span in a text buffer, kept as a start and end offset whose length is end minus start.
 */
public class BufPos
{
	private int	m_start = 0;
	private int	m_end = 0;

	public BufPos()
	{
	}

	public BufPos(int start, int end)
	{
		m_start = start;
		m_end = end;
	}
					
	/**
	 * The start position within the buffer.
	 *
	 *@return int, start position within the buffer.
	 */
	public int getStart()
	{
		return m_start;
	}
					
	/**
	 * The end position within the buffer.
	 *
	 *@return int, end position within the buffer.
	 */
	public int getEnd()
	{
		return m_end;
	}
					
	/**
	 * Sets the start.
	 *
	 * @param start the new start position within the buffer.
	 */
	public void setStart(int start)
	{
		m_start = start;
	}
					
	/**
	 * Sets the end.
	 *
	 * @param end the new end position within the buffer.
	 */
	public void setEnd(int end)
	{
		m_end = end;
	}
					
	/**
	 * Shift the start and end position of this buffer position
	 * within the buffer keeping the length the same.
	 *
	 * @param dif the number of positions to shift the current entry.
	 */
	public void reposition(int dif)
	{
		// Used when text is inserted or removed before this span, so the span moves by the same
		// amount without changing length.
		m_start += dif;
		m_end += dif;
	}

	/**
	 * grows the size of this buffer position keeping the start the same.
	 * Positive and negative growth is possible
	 *
	 * @param amount the number of positions to grow the current entry.
	 */
	public void grow(int amount)
	{
		// A negative amount can shrink the span below zero length; no check stops this.
		m_end += amount;
	}
					
	/**
	 * @return int, the length of the buffer position.
	 */
	public int length()
	{
		return m_end - m_start;
	}
					
	/**
	 * Checks whether a position lies within this buffer position, both ends included.
	 *
	 * @param position, the position to be checked.
	 * @return boolean
	 */
	public boolean inside(int position)
	{
		// End is inclusive here, so a span from 2 to 5 contains position 5.
		if (position >= m_start && position <= m_end)
			return true;
		return false;
	}

	public String toString()
	{
		return "Pos start:" + m_start + " end:" + m_end + ".";
	}
}
