package com.syrorio.rt.util;

/**
 * The result of a query was dropped because no one read it for longer than the result
 * timeout.
 */
public class AgoResultTimeoutException extends AgoApiException
{
	public AgoResultTimeoutException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
