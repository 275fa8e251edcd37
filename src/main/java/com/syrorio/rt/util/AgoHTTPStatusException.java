package com.syrorio.rt.util;

/**
 * An HTTP request answered with a status that is not a success; getStatus gives the status.
 */
public class AgoHTTPStatusException extends AgoUnrecoverableSystemException
{
	private String m_html;

	/**
	 * The status goes into m_status of AgoSystemException, read by getStatus; the HTML stays null.
	 */
	public AgoHTTPStatusException(int status, String message)
	{
		super(message);
		m_status = status;
	}

	/**
	 * @param html  the page the server sent with the status, or null
	 */
	public AgoHTTPStatusException(int status, String message, String html)
	{
		super(message);
		m_status = status;
		m_html = html;
	}

	/**
	 * No HTML here either; it stays null until setHTML is called.
	 */
	public AgoHTTPStatusException(Throwable parent, int status, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
		m_status = status;
	}

	/**
	 * Returns the page (HTML) the server sent with the status, or null.
	 */
	public String getHTML()
	{
		return m_html;
	}

	public void setHTML(String html)
	{
		m_html = html;
	}
}
