package com.syrorio.rt.util;

/**
 * An exception that carries the exception that caused it (its parent).
 */
public interface AgiParentedException
{
	/**
	 * Returns the exception this one was raised for, or null.
	 */
	public Throwable getExceptionParent();

	/**
	 * Returns the message of the exception for the locale.
	 */
	public String getMessage(java.util.Locale locale);
}
