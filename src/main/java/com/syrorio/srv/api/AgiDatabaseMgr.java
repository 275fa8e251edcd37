package com.syrorio.srv.api;

import java.util.Enumeration;

/**
 * Public interface to database manager.
 */
public interface  AgiDatabaseMgr {

	/**
	 * Databases are looked up by name; getDBNames and getDatabases enumerate the same set.
	 */
	public AgiDatabase getDatabase( String name);
	public Enumeration getDBNames ();
	public Enumeration getDatabases();
}
