package com.syrorio.rt.util;

/**
 * An access or authentication failure.
 */
public class AgoSecurityException extends AgoApiException
{
	public AgoSecurityException()
	{
		super();
	}

	public AgoSecurityException(String message)
	{
		super(message);
	}

	public AgoSecurityException(Throwable parent, String message)
	{
		super(parent, message);
	}

	/**
	 * This class adds no state; each constructor hands its arguments unchanged to the superclass.
	 */
	public AgoSecurityException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoSecurityException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoSecurityException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
