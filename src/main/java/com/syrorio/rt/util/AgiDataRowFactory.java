package com.syrorio.rt.util;

/**
 * Makes the rows that a data source hands out.
 */
public interface AgiDataRowFactory
{
	/** @return an empty row with the key */
	public AgiDataRow createDataRow(String rowKey);

	/** @return a row with the key and the values of its columns */
	public AgiDataRow createDataRow(String rowKey, Object[] values);
}
