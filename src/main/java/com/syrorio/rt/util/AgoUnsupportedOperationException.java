package com.syrorio.rt.util;

/**
 * An operation that is not supported. It is unchecked: the row set managers throw it from
 * methods (e.g. haveRowsChanged) whose signatures declare no exception.
 */
public class AgoUnsupportedOperationException extends RuntimeException implements AgiParentedException
{
	/**
	 * getCause returns this, so standard cause chaining sees the parent even though it is never
	 * passed to RuntimeException.
	 */
	private Throwable m_parent;
	private AgoRsrcMgr m_rsrcMgr;
	/**
	 * -1 marks "no message ID"; it is only used when a resource manager is set.
	 */
	private int m_msgID = -1;
	private String m_arg1;
	private String m_arg2;

	public AgoUnsupportedOperationException()
	{
		super();
	}

	public AgoUnsupportedOperationException(String message)
	{
		super(message);
	}

	public AgoUnsupportedOperationException(Throwable parent, String message)
	{
		super(message);
		m_parent = parent;
	}

	public AgoUnsupportedOperationException(AgoRsrcMgr mgr, int msgID)
	{
		this(null, mgr, msgID, null, null);
	}

	public AgoUnsupportedOperationException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		this(parent, mgr, msgID, null, null);
	}

	public AgoUnsupportedOperationException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super();
		m_parent = parent;
		m_rsrcMgr = mgr;
		m_msgID = msgID;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	public String getMessage()
	{
		// A resource manager takes precedence: with one, any plain message is ignored and the text
		// is built from the ID and the two arguments.
		if (m_rsrcMgr != null)
			return m_rsrcMgr.buildMessage(m_msgID, m_arg1, m_arg2);
		return super.getMessage();
	}

	public Throwable getExceptionParent()
	{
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
		// The locale is ignored.
		return getMessage();
	}
}
