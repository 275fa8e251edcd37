package com.syrorio.srv.jsp.example;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * A body tag of the example page: writes its captured body in upper case.
 */
public class ExampleTag extends BodyTagSupport
{
	public int doEndTag() throws JspException
	{
		try
		{
			// getPreviousOut is the writer outside the tag. The captured body reaches the page
			// only through this write.
			getPreviousOut().write("<p>tag: " + getBodyContent().getString().toUpperCase() + "</p>\n");
		}
		catch (IOException ex)
		{
			throw new JspException(ex.toString());
		}
		// EVAL_PAGE lets the rest of the page run.
		return EVAL_PAGE;
	}
}
