package com.syrorio.rt.util;

/**
 * A row of column values, indexed as in its band descriptor.
 */
public interface AgiDataRow
{
	/**
	 * Returns the value of the column at the given index, or null.
	 */
	public Object getData(int index);

	/**
	 * Sets the value of the column at the given index.
	 */
	public void setData(int index, Object value);

	/**
	 * Returns the key that identifies the row in its source, or null for a row that has none.
	 */
	public default String getRowKey()
	{
		return null;
	}

	/**
	 * Returns the description of the row's columns, or null for a row that keeps none.
	 */
	public default AgiBandDescriptor getBandDescriptor()
	{
		return null;
	}

	/**
	 * Returns the number of columns whose values the row holds (all of them, unless the row is
	 * a part of a row).
	 */
	public default int getPresentColumnCount()
	{
		AgiBandDescriptor desc = getBandDescriptor();
		// A row with no band descriptor counts no present columns, whatever values it holds.
		return (null == desc) ? 0 : desc.getColumnCount();
	}

	/**
	 * Returns true if the row holds the value of the column.
	 */
	public default boolean isColumnPresent(int index)
	{
		// Defaults to true for every index; the index is not checked against
		// getPresentColumnCount.
		return true;
	}
}
