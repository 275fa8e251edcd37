package com.syrorio.rt.util;

import java.util.Locale;

/**
 * An error of the application (bad input or state), as opposed to a system failure. Unlike
 * the rest of the family it is unchecked: callers throw it without declaring it. Its message
 * is given as text or as a message id read through an AgoRsrcMgr, as in AgoException.
 */
public class AgoApplicationException extends RuntimeException implements AgiParentedException
{
	/** The exception this one was raised for, or null. */
	protected Throwable m_parent;

	/** The resource manager the message id is read from, or null for a text message. */
	protected AgoRsrcMgr m_rsrcMgr;

	/** The message id in m_rsrcMgr. */
	protected int m_msgID = -1;

	/** The arguments of the message. */
	protected String m_arg1;
	protected String m_arg2;

	public AgoApplicationException()
	{
		super();
	}

	public AgoApplicationException(String message)
	{
		super(message);
	}

	public AgoApplicationException(Throwable parent, String message)
	{
		// The parent goes into m_parent, not to the RuntimeException constructor; getCause is
		// overridden to return it.
		super(message);
		m_parent = parent;
	}

	public AgoApplicationException(AgoRsrcMgr mgr, int msgID)
	{
		// Goes through the full constructor with no parent and no arguments.
		this(null, mgr, msgID, null, null);
	}

	public AgoApplicationException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		this(parent, mgr, msgID, null, null);
	}

	public AgoApplicationException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		// Gives no message text; getMessage builds the text from the resource manager instead.
		super();
		m_parent = parent;
		m_rsrcMgr = mgr;
		m_msgID = msgID;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	public String getMessage()
	{
		// A resource manager takes precedence over any text, and the message is built again on
		// each call.
		if (m_rsrcMgr != null)
			return m_rsrcMgr.buildMessage(m_msgID, m_arg1, m_arg2);
		return super.getMessage();
	}

	public String getMessage(Locale locale)
	{
		// The locale is ignored; the text is the same as getMessage gives.
		return getMessage();
	}

	public Throwable getExceptionParent()
	{
		return m_parent;
	}

	public Throwable getCause()
	{
		// Returning m_parent lets the standard stack trace print the parent as the cause.
		return m_parent;
	}
}
