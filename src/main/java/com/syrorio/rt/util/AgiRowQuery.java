package com.syrorio.rt.util;

import java.util.Hashtable;

/**
 * Queries a row set by example: the rows whose columns match the given values (column name to
 * value). Returns true when a row was found.
 */
public interface AgiRowQuery
{
	/**
	 * Keys are column names; values are what those columns must hold.
	 */
	public boolean rowQuery(Hashtable propertyValues) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
