package com.syrorio.rt.expr;

/**
 * A fixed number of slots in which an aggregate keeps what it has accumulated so far, e.g.
 * the count and sum of an average, or a row and its value for LARGE and SMALL.
 */
public final class AggrAccum
{
	private Object[] m_objects;

	/**
	 * @param size the number of slots, all null at first
	 */
	public AggrAccum(int size)
	{
		m_objects = new Object[size];
	}

	/**
	 * The index must lie in 0..size-1; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public Object getObject(int index)
	{
		return m_objects[index];
	}

	public void setObject(int index, Object object)
	{
		m_objects[index] = object;
	}
}
