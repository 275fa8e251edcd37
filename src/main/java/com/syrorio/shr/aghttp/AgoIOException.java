package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.IOException;
import java.util.Locale;

/**
 * An IOException whose message is read by id through an AgoRsrcMgr, with the exception it was
 * raised for.
 */
public class AgoIOException extends IOException implements AgiParentedException
{
	private Throwable m_parent;
	private AgoRsrcMgr m_rsrcMgr;
	private int m_msgID;
	private String m_arg1;
	private String m_arg2;

	public AgoIOException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		// No message is passed to super. getMessage builds it from the id on each call, so mgr
		// must not be null.
		m_parent = parent;
		m_rsrcMgr = mgr;
		m_msgID = msgID;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	public String getMessage()
	{
		return m_rsrcMgr.buildMessage(m_msgID, m_arg1, m_arg2);
	}

	public String getMessage(Locale locale)
	{
		// The locale is not used.
		return getMessage();
	}

	public Throwable getExceptionParent()
	{
		return m_parent;
	}

	public Throwable getCause()
	{
		// Same as getExceptionParent, so walks by either method, such as userCancelled, reach the
		// parent.
		return m_parent;
	}
}
