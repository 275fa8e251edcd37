/*
 * Sends status messages, warnings and errors to standard output through one private display
 * method. As a result, every message kind is printed the same way and none are told apart.
 */
package com.syrorio.des.cmd;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;

/**
 *
 *  A simple message display that prints messages, errors and warnings to stdout.
 */
class PvCommandLineDisplay implements AgiMessageDisplay
{
	public void displayMessage(String message)
	{
		display(null, message);
	}

	public void displayError(Throwable e, String message)
	{
		display(e, message);
	}

	public void displayError(Throwable e)
	{
		display(e, null);
	}

	public void displayError(String message)
	{
		display(null, message);
	}

	public void displayWarning(Throwable e, String message)
	{
		display(e, message);
	}

	public void displayWarning(Throwable e)
	{
		display(e, null);
	}

	public void displayWarning(String message)
	{
		display(null, message);
	}

	public void displayStatus(String message)
	{
		display(null, message);
	}

	/**
	 * Prints the message first, then the throwable's stack trace and its message text. Either
	 * argument may be null and is skipped, so passing both as null prints nothing.
	 */
	private void display(Throwable e, String message)
	{
		if ( message != null )
			System.out.println(message);

		if ( e != null )
		{
			com.syrorio.rt.util.AGC.printStackTrace(e);
			System.out.println(com.syrorio.rt.util.AgoException.getExceptionMessage(e));
		}
	}
}
