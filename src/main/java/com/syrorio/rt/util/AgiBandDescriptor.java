package com.syrorio.rt.util;

/**
 * Describes the columns of a band of rows: how many there are, their names and their datatypes
 * (the one-letter datatype codes of AgConvert).
 */
public interface AgiBandDescriptor
{
	/**
	 * @return the name of the band within its row set, or null for an unnamed band
	 */
	public default String getBandName()
	{
		return null;
	}

	/**
	 * Column indexes run from 0 to getColumnCount() - 1.
	 */
	public int getColumnCount();
	public String getColumnName(int index);
	/**
	 * One of AgConvert's one-letter datatype codes.
	 */
	public char getColumnType(int index);

	/**
	 * Returns true if the column may be named in a query (its where and order-by clauses).
	 */
	public default boolean canQueryColumn(int index)
	{
		// By default any column may be named in a where or order-by clause.
		return true;
	}

	/**
	 * Returns the name of the table the rows come from, or null when they come from no one table.
	 */
	public default String getPrimaryTableName()
	{
		return null;
	}
}
