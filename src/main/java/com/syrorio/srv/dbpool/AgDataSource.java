package com.syrorio.srv.dbpool;

/**
 * A pool of database connections that the server checks from time to time.
 */
public interface AgDataSource
{
	/**
	 * Checks the idle connections of the pool and closes those that no longer work.
	 */
	public void pingConnections();
}
