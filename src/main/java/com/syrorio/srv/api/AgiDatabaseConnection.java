package com.syrorio.srv.api;

import java.sql.Connection;

/**
	The <code>com.syrorio.srv.api.AgiDatabaseConnection</code> is a public interface used to access database connections.
	It is not implemented via the product for a developer and does not need to be implemented in a server handler.
*/

public interface AgiDatabaseConnection {
	/**
		Returns the name of this connection.
	*/
	public String getName();
	/**
		Returns the number of connections to this data source.
	*/
	public int getConnectionCount();
	/**
		Returns the number of connections to this data source that are currently not in use by any application.
	*/
	public int getUnallocatedConnectionCount();
	/**
		Allocates a connection for a requesting application to use
		@param wait	Wait if a connection is not available
		@return	A JDBC connection object
	*/
	public Connection getConnection( boolean wait);
	/**
		Releases a connection back to the pool so that another application can use it.
		@param con	The JDBC connection object to be released
	*/
	public void releaseConnection(	Connection con);

} // interface AgiDatabaseConnection
