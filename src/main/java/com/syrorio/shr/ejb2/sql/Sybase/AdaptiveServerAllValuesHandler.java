package com.syrorio.shr.ejb2.sql.Sybase;

import javax.sql.DataSource;

/**
 * This class is an AllValues handler for Sybase Adaptive Server. It is a subclass
 * of SQLAnywhereAllValuesHandler and differs from it only in not quoting identifiers.
 */
public class AdaptiveServerAllValuesHandler extends SQLAnywhereAllValuesHandler
{
	/**
	 * Constructor.
	 */
	public AdaptiveServerAllValuesHandler()
	{
		// Clearing the inherited quoting flag here is the only difference from the SQL Anywhere
		// parent; every identifier this handler emits goes out unquoted.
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

} // class AdaptiveServerAllValuesHandler
