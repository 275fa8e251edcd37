package com.syrorio.shr.aghttp;

import java.io.IOException;

/**
 * A server asked for a login and none was given (the user cancelled it): the request was not
 * made.
 */
public class AgoLoginCancelledException extends IOException
{
	public AgoLoginCancelledException(String message)
	{
		// The checked form of a cancelled login; userCancelled recognises it along with the
		// unchecked one.
		super(message);
	}
}
