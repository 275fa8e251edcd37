package com.syrorio.srv.dbutil;

/**
 * A database environment lacks a setting it needs (its name or its JDBC URL).
 */
public class MalformedDBEnvException extends Exception
{
	/**
	 * The message is kept as given; nothing else about the setting is recorded.
	 */
	public MalformedDBEnvException(String message)
	{
		super(message);
	}
}
