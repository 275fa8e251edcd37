package com.syrorio.rt.util;

/**
 * A failure of the system (as opposed to an application error).
 */
public class AgoSystemException extends AgoApiException
{
	/** The HTTP status of the failed request, or 0 when the failure was not an HTTP answer. */
	protected int m_status;

	/**
	 * These constructors leave m_status 0; subclasses such as AgoHTTPStatusException set it.
	 */
	public AgoSystemException()
	{
		super();
	}

	public AgoSystemException(String message)
	{
		super(message);
	}

	public AgoSystemException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoSystemException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoSystemException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}

	/**
	 * Returns the HTTP status of the failed request, or 0.
	 */
	public int getStatus()
	{
		return m_status;
	}

	/**
	 * Returns the HTTP status carried by an exception (an AgoSystemException), or 0 for any
	 * other exception.
	 */
	public static int getStatus(Throwable e)
	{
		// instanceof is false for null, so a null exception also gives 0.
		return (e instanceof AgoSystemException) ? ((AgoSystemException) e).getStatus() : 0;
	}
}
