package com.syrorio.srv.fulltextsearch;

/**
 * A key column of a full-text index: its name, its type (java.sql.Types) and width.
 */
public class FullTextSearchColumn
{
	private String m_name;
	private int m_type;
	/**
	 * This is null when the metadata gave no width above 0. createIndexTable writes a width only
	 * for CHAR and VARCHAR.
	 */
	private Integer m_width;

	public FullTextSearchColumn(String name, int type, Integer width)
	{
		m_name = name;
		m_type = type;
		m_width = width;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	/** @return the width, or null for a type that has none */
	public Integer getWidth()
	{
		return m_width;
	}
}
