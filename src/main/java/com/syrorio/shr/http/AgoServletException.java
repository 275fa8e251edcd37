package com.syrorio.shr.http;

import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoRsrcMgr;

import javax.servlet.ServletException;

/**
 * A servlet exception whose message is given as text or as a message id read through an
 * AgoRsrcMgr (with up to two arguments), and which keeps the exception it was raised for.
 */
public class AgoServletException extends ServletException implements AgiParentedException
{
	private Throwable m_parent;
	private AgoRsrcMgr m_rsrcMgr;
	/**
	 * -1 marks no message id; getMessage keys on m_rsrcMgr, not on this value.
	 */
	private int m_msgID = -1;
	private String m_arg1;
	private String m_arg2;

	public AgoServletException()
	{
		super();
	}

	/**
	 * A null parent means the exception carries no cause.
	 */
	public AgoServletException(Throwable parent, String message)
	{
		super(message);
		m_parent = parent;
	}

	public AgoServletException(AgoRsrcMgr rm, int messageId)
	{
		this(null, rm, messageId, null, null);
	}

	public AgoServletException(Throwable parent, AgoRsrcMgr rm, int messageId, String arg1, String arg2)
	{
		// No text is given; the message comes from rm.
		super();
		m_parent = parent;
		m_rsrcMgr = rm;
		m_msgID = messageId;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	/**
	 * Returns the text given, or the message built from the resource id and its arguments.
	 */
	public String getMessage()
	{
		// A resource manager, when set, wins over the text.
		if (m_rsrcMgr != null)
			return m_rsrcMgr.buildMessage(m_msgID, m_arg1, m_arg2);
		return super.getMessage();
	}

	public Throwable getExceptionParent()
	{
		return m_parent;
	}

	public Throwable getRootCause()
	{
		// getRootCause and getCause both return the parent, so walks by either reach it.
		return m_parent;
	}

	public Throwable getCause()
	{
		return m_parent;
	}

	/**
	 * Returns the message for a locale (the messages are in one language).
	 */
	public String getMessage(java.util.Locale locale)
	{
		// The locale is not used.
		return getMessage();
	}
}
