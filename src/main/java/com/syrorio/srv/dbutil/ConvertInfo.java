package com.syrorio.srv.dbutil;

/**
 * A value to be converted by a query generator, with the type (java.sql.Types) and width of
 * its column.
 */
public class ConvertInfo
{
	private int m_columnType;
	private Object m_value;
	private int m_width;

	/**
	 * The value is kept as passed; it is not checked against the column type or the width.
	 */
	public ConvertInfo(int columnType, Object value, int width)
	{
		m_columnType = columnType;
		m_value = value;
		m_width = width;
	}

	public int getColumnType()
	{
		return m_columnType;
	}

	public Object getValue()
	{
		return m_value;
	}

	public int getWidth()
	{
		return m_width;
	}
}
