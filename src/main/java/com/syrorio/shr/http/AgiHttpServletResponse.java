package com.syrorio.shr.http;

import javax.servlet.http.HttpServletResponse;

/**
 * The response the server's handlers hand to a page or servlet: an HTTP servlet response that
 * also tells whether the request was forwarded to another resource, which then wrote the answer.
 */
public interface AgiHttpServletResponse extends HttpServletResponse
{
	/**
	 * True once the request has been forwarded to another resource.
	 */
	public boolean getForwarded();
}
