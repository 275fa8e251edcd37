package com.syrorio.shr.ejb2.sql.Sybase;

import javax.sql.DataSource;

/**
 * This class is an PKOnly handler for Sybase Adaptive Server. It is a subclass
 * of SQLAnywherePKOnlyHandler and differs from it only in not quoting identifiers.
 */
public class AdaptiveServerPKOnlyHandler extends SQLAnywherePKOnlyHandler
{
	/**
	 * Constructor.
	 */
	public AdaptiveServerPKOnlyHandler()
	{
		// Clearing the inherited quoting flag here is the only difference from the SQL Anywhere
		// parent; identifiers go out unquoted.
		m_identifierQuote = false;
	}

	/**
	 * Initializes this SQL handler.
	 * 
	 * @param	ds	the datasource
	 * @param	isoLevel the transaction isolation level
	 */
	public void initialize(DataSource ds, int isoLevel)
	{
		// Stores the datasource and isolation level directly on the inherited fields rather than
		// delegating to the parent's initialize.
		m_datasource = ds;
		m_level = isoLevel;
	}

} // class AdaptiveServerPKOnlyHandler
