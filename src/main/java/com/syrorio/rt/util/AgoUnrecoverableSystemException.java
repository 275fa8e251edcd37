/*
 * Marks a system failure that a retry will not mend; each constructor passes its arguments
 * unchanged to the AgoSystemException constructor of the same shape, so message and parent
 * handling come from there.
 */
package com.syrorio.rt.util;

/**
 * A system failure that a retry will not mend.
 */
public class AgoUnrecoverableSystemException extends AgoSystemException
{
	public AgoUnrecoverableSystemException()
	{
		super();
	}

	public AgoUnrecoverableSystemException(String message)
	{
		super(message);
	}

	public AgoUnrecoverableSystemException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoUnrecoverableSystemException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoUnrecoverableSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoUnrecoverableSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
