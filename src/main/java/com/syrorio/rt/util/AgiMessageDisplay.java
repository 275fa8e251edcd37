package com.syrorio.rt.util;

/**
 * Where a tool shows its messages, errors, warnings and status lines.
 */
public interface AgiMessageDisplay extends AgiStatusDisplay
{
	public void displayMessage(String message);

	public void displayError(Throwable e, String message);

	public void displayError(Throwable e);

	public void displayError(String message);

	public void displayWarning(Throwable e, String message);

	public void displayWarning(Throwable e);

	public void displayWarning(String message);

	/**
	 * Has the same signature as AgiStatusDisplay.displayStatus, so one method implements both.
	 */
	public void displayStatus(String message);
}
