package com.syrorio.shr.page.example;

import com.syrorio.shr.http.AgiHttpServletResponse;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response the example host hands to a page: the container's response, which also records
 * that the request was forwarded to another resource.
 */
public class ExampleResponse extends HttpServletResponseWrapper implements AgiHttpServletResponse
{
	/**
	 * Package-private setter below means only classes of this package can set it; once set it
	 * never returns to false.
	 */
	private boolean m_forwarded;

	public ExampleResponse(HttpServletResponse resp)
	{
		super(resp);
	}

	public boolean getForwarded()
	{
		return m_forwarded;
	}

	void setForwarded()
	{
		m_forwarded = true;
	}
}
