package com.syrorio.db.api;

/**
 * The database platform asked for is not known, or cannot do what was asked of it.
 */
public class DBNotSupportedException extends Exception
{
	/**
	 * From AgDBMSPlatform the message is the generator class that was not found.
	 */
	public DBNotSupportedException(String message)
	{
		super(message);
	}
}
