/*
 * Checks the page writer's buffer against a proxy response whose writer appends to m_sent, so each
 * test can read exactly what reached the response. Each test instance has its own m_sent, which
 * keeps one test's output out of another's.
 */
package com.syrorio.srv.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspWriter;

import org.junit.Test;

/**
 * The buffer and autoflush rules of the page writer.
 */
public class AgoJspWriterTest
{
	private final StringWriter m_sent = new StringWriter();

	/** A response whose writer collects what is sent. */
	private ServletResponse response()
	{
		// The proxy hands out this writer for getWriter and refuses every other method, so the
		// page writer may reach the response only through getWriter.
		final PrintWriter writer = new PrintWriter(m_sent);
		return (ServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ServletResponse.class }, (proxy, method, args) -> {
				switch (method.getName())
				{
				case "getWriter": return writer;
				case "hashCode": return Integer.valueOf(System.identityHashCode(proxy));
				case "equals": return Boolean.valueOf(proxy == args[0]);
				default: throw new UnsupportedOperationException(method.getName());
				}
			});
	}

	@Test
	public void overflowWithoutAutoFlushThrowsAndSendsNothing() throws Exception
	{
		// Buffer of 4 without autoflush: abcd fills it exactly, and the fifth character throws
		// instead of sending, so m_sent stays empty.
		AgoJspWriter out = new AgoJspWriter(response(), 4, false);
		out.write("abcd");
		try
		{
			out.write("e");
			fail("overflow accepted");
		}
		catch (IOException expected)
		{
		}
		assertEquals("", m_sent.toString());
	}

	@Test
	public void overflowWithAutoFlushSendsTheBuffer() throws Exception
	{
		// With autoflush, abc waits in the 4-character buffer; de overflows it, so all pending
		// text goes out and the buffer is empty again, leaving 4 remaining.
		AgoJspWriter out = new AgoJspWriter(response(), 4, true);
		out.write("abc");
		assertEquals("", m_sent.toString());
		out.write("de");
		assertEquals("abcde", m_sent.toString());
		assertEquals(4, out.getRemaining());
	}

	@Test
	public void clearDiscardsUntilFlushThenIsRefused() throws Exception
	{
		AgoJspWriter out = new AgoJspWriter(response(), JspWriter.DEFAULT_BUFFER, true);
		out.write("dropped");
		// clear drops "dropped" while nothing has been sent yet; after flush sends "kept", clear
		// throws, while clearBuffer still discards "later", so the final flush adds nothing.
		out.clear();
		out.write("kept");
		out.flush();
		out.write("later");
		try
		{
			out.clear();
			fail("clear after flush accepted");
		}
		catch (IOException expected)
		{
		}
		out.clearBuffer();
		out.flush();
		assertEquals("kept", m_sent.toString());
	}

	@Test
	public void unbufferedWriterSendsAtOnce() throws Exception
	{
		// With NO_BUFFER each print goes straight to the response.
		AgoJspWriter out = new AgoJspWriter(response(), JspWriter.NO_BUFFER, false);
		out.print(42);
		assertEquals("42", m_sent.toString());
	}
}
