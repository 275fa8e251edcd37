/*
 * Adds no state of its own: each of the six constructors passes its arguments straight to
 * AgoException, giving the message as text or as a resource manager and message id, optionally
 * with a parent exception.
 */
package com.syrorio.rt.util;

/**
 * An error reported to a caller of an API.
 */
public class AgoApiException extends AgoException
{
	public AgoApiException()
	{
		super();
	}

	public AgoApiException(String message)
	{
		super(message);
	}

	public AgoApiException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoApiException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoApiException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoApiException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
