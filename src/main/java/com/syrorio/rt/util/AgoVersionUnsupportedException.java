/*
 * Signals an unsupported version as an AgoApiException; each constructor passes its arguments
 * unchanged to the superclass constructor of the same shape.
 */
package com.syrorio.rt.util;

/**
 * A version (of a file, protocol or server) that is not supported.
 */
public class AgoVersionUnsupportedException extends AgoApiException
{
	public AgoVersionUnsupportedException()
	{
		super();
	}

	public AgoVersionUnsupportedException(String message)
	{
		super(message);
	}

	public AgoVersionUnsupportedException(Throwable parent, String message)
	{
		super(parent, message);
	}

	/**
	 * The message comes from a resource manager and message ID instead of text; the next forms add
	 * a parent and two arguments.
	 */
	public AgoVersionUnsupportedException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoVersionUnsupportedException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoVersionUnsupportedException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
