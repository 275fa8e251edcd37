package com.syrorio.srv.dbutil;

/**
 * The JDBC driver class that a database environment names cannot be loaded.
 */
public class JDBCDriverNotFound extends Exception
{
	/**
	 * The message is the driver class name alone.
	 */
	public JDBCDriverNotFound(String driverClass)
	{
		super(driverClass);
	}
}
