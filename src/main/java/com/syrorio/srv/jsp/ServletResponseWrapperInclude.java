package com.syrorio.srv.jsp;

import com.syrorio.srv.busobj.AgoHttpReplyEvent;

import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response handed to a resource included by a JSP page: its writer writes into the
 * including page's current JspWriter (a BodyContent when a tag is buffering), and its reply is
 * locked, so the included page does not close the including page's output.
 */
public class ServletResponseWrapperInclude extends HttpServletResponseWrapper
{
	private PrintWriter m_printWriter;
	private AgoHttpReplyEvent m_replyEvent;

	public ServletResponseWrapperInclude(ServletResponse response, javax.servlet.jsp.JspWriter out)
	{
		super((HttpServletResponse) response);
		// Included output lands where the including page is writing, inside a tag's BodyContent
		// when one is active.
		m_printWriter = new PrintWriter(out);
		m_replyEvent = AgoHttpReplyEvent.getReplyEvent(this);
		// The reply is locked so the included resource cannot end the including page's reply.
		m_replyEvent.setLocked(true);
	}

	public PrintWriter getWriter()
	{
		return m_printWriter;
	}

	/**
	 * The included output goes through the writer only.
	 */
	public ServletOutputStream getOutputStream()
	{
		// Always throws, so an included resource must write through getWriter.
		throw new IllegalStateException();
	}
}
