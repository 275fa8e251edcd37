package com.syrorio.srv.fulltextsearch;

/**
 * A full-text index could not be made, changed or read.
 */
public class FullTextSearchException extends Exception
{
	/**
	 * Only a message is kept; callers put the cause's text into it.
	 */
	public FullTextSearchException(String message)
	{
		super(message);
	}
}
