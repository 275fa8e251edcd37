package com.syrorio.srv.dbpool;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the JDBC connection pools (AgDataSource) that the server made for the data sources
 * deployed on it, by name.
 */
public class AgJDBCPoolSystemManager
{
	/**
	 * The single manager, made when the class loads.
	 */
	private static AgJDBCPoolSystemManager g_mgr = new AgJDBCPoolSystemManager();

	private Hashtable m_factories = new Hashtable();

	private AgJDBCPoolSystemManager()
	{
	}

	public static AgJDBCPoolSystemManager getJDBCPoolSystemManager()
	{
		return g_mgr;
	}

	/** @return the pools, as AgDataSource objects */
	public Enumeration getFactories()
	{
		// The values only, each an AgDataSource; the names are the keys.
		return m_factories.elements();
	}
}
