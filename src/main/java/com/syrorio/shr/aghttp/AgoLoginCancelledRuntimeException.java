package com.syrorio.shr.aghttp;

/**
 * A server asked for a login and none was given (the user cancelled it). Thrown from the
 * runtime's login callback (java.net.Authenticator), which can't throw checked exceptions; it
 * leaves the request (e.g. URLConnection.getInputStream) that asked for the login.
 */
public class AgoLoginCancelledRuntimeException extends RuntimeException
{
	public AgoLoginCancelledRuntimeException(String message)
	{
		// Unchecked so it can leave the Authenticator. The JVM's connection may wrap it in a plain
		// RuntimeException, which unwrapLoginException removes.
		super(message);
	}
}
