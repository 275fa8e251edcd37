package com.syrorio.rt.util;

/**
 * Checks of conditions the code relies on. A failed check throws an AssertionFailedError
 * (an Error, as it reports a fault in the program) carrying the message.
 */
public class Assert
{
	/**
	 * The error a failed check throws.
	 */
	public static class AssertionFailedError extends Error
	{
		/**
		 * An Error rather than an Exception, so ordinary catch blocks for Exception let it
		 * through.
		 */
		public AssertionFailedError(String message)
		{
			super(message);
		}

		public AssertionFailedError(String message, Throwable cause)
		{
			super(message, cause);
		}
	}

	public static void isTrue(boolean cond)
	{
		isTrue(cond, null);
	}

	public static void isTrue(boolean cond, String message)
	{
		if (!cond)
			condition(message);
	}

	public static void isFalse(boolean cond)
	{
		isFalse(cond, null);
	}

	public static void isFalse(boolean cond, String message)
	{
		if (cond)
			condition(message);
	}

	public static void isNonNull(Object o)
	{
		isNonNull(o, null);
	}

	public static void isNonNull(Object o, String message)
	{
		if (o == null)
			condition(message);
	}

	/**
	 * Reports that a condition that must not happen has happened.
	 */
	public static void condition(String message)
	{
		// Never returns; with no message the text is "Assertion failed".
		throw new AssertionFailedError(message == null ? "Assertion failed" : message);
	}

	/**
	 * Reports an exception that must not happen.
	 */
	public static void exception(Throwable e, String message)
	{
		// With no message the text is the exception's own, e.g. "java.io.IOException: disk full".
		throw new AssertionFailedError(message == null ? String.valueOf(e) : message + ": " + e, e);
	}

	public static void exception(Throwable e)
	{
		exception(e, null);
	}

	/**
	 * Prints a message and the current stack to System.err (no failure).
	 */
	public static void printStackTrace(String message)
	{
		// Throwable.printStackTrace prints to System.err; nothing is thrown.
		new Throwable(message).printStackTrace();
	}
}
