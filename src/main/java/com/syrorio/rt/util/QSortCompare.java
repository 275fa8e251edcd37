package com.syrorio.rt.util;

/**
 * An object that Qsort orders by asking it to compare itself with another.
 */
public interface QSortCompare
{
	/**
	 * Returns less than zero, zero or more than zero as this object sorts before, with or
	 * after o2. userdata is what was passed to Qsort.sort.
	 */
	public int compare(QSortCompare o2, Object userdata);
}
