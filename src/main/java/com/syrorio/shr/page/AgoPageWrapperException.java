/*
 * Servlet exception that wraps another exception with an empty message.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgoServletException;

public class AgoPageWrapperException extends AgoServletException
{
	public AgoPageWrapperException(Exception parent) 
	{
		super(parent, "");
	}
}
