package com.syrorio.rt.util;

/**
 * A system failure that may pass (a retry may succeed).
 */
public class AgoTransientSystemException extends AgoSystemException
{
	/**
	 * No state of its own and no constructor sets m_status, so getStatus gives 0; callers tell
	 * this case apart by its type.
	 */
	public AgoTransientSystemException()
	{
		super();
	}

	public AgoTransientSystemException(String message)
	{
		super(message);
	}

	public AgoTransientSystemException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoTransientSystemException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoTransientSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoTransientSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}
}
