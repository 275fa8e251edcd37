/*
 * Sends every message, error, warning and status call through one private method, so all of them
 * print the same way to System.out with no prefix to tell the kinds apart.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;

/**
 * <code>AgiMessageDisplay</code> that is used when WebDeploy is invoked
 * from the commandline.  The Errors, Messages & Warnings are all written
 * to System.out.
 */
public class PvCommandLineDisplay implements AgiMessageDisplay
{
	public void displayMessage(String msg)
	{
		display(null,msg);
	}
	public void displayError(Throwable t, String msg)
	{
		display(t,msg);
	}
	public void displayError(Throwable t)
	{
		display(t,null);
	}
	public void displayError(String msg)
	{
		display(null,msg);
	}
	public void displayWarning(Throwable t, String msg)
	{
		display(t,msg);
	}
	public void displayWarning(Throwable t)
	{
		display(t,null);
	}
	public void displayWarning(String msg)
	{
		display(null,msg);
	}
	public void displayStatus(String msg)
	{
		display(null,msg);
	}

	/**
	 * Prints the message before the throwable's stack trace and exception message; a null part is
	 * skipped, so a call with both null prints nothing.
	 */
	private void display(Throwable t, String msg)
	{
		if (msg != null)
		{
			System.out.println(msg);
		}
		if (t != null)
		{
			AGC.printStackTrace(t);
			System.out.println(AgoException.getExceptionMessage(t));
		}
	}
}
