/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security;

/**
 * A security setting of the ORB could not be made.
 */
public class SecurityException extends Exception
{
	public SecurityException(String message)
	{
		super(message);
	}
}
