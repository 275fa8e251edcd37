/*
 * Event that carries the servlet request together with its source; getServletRequest returns that
 * request as given, which may be null.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;

import java.util.EventObject;

public class AgpEventLinkEvent extends EventObject
{
    private AgiHttpServletRequest m_request = null;
	
	public AgpEventLinkEvent(Object source,AgiHttpServletRequest  req)
    {
		super(source);
		m_request = req;
    }

	public AgiHttpServletRequest 	getServletRequest()
	{
		return m_request;
	}
}
