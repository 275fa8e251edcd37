package com.syrorio.rt.util;

/**
 * Computes the values (e.g. of expressions) that an object makes available to the rows it is
 * bound to: each value has an id and up to two parameters, and is read or set at a cursor.
 */
public interface AgiGetValue
{
	/**
	 * Gives valueID's value at the cursor's row; AgoData passes the property name as param1 and
	 * null as param2.
	 */
	public Object ag_getValue(DataCursor cursor, int valueID, Object param1, Object param2);

	/**
	 * Returns true when the value was set.
	 */
	public boolean ag_setValue(DataCursor cursor, int valueID, Object param1, Object param2, Object value);
}
