/*
 * Syntax error type for this package whose four constructors each pass a message, either IDs with
 * line and column or a Locator, and an optional wrapped exception straight to the matching
 * SAXParseException constructor.
 */
package com.syrorio.des.impl.dom;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class XMLSyntaxException extends SAXParseException
{
	public XMLSyntaxException (String message, String publicID, String systemID, int line, int column)
	{
		super (message, publicID, systemID, line, column);
	}

	public XMLSyntaxException (String message, String publicID, String systemID, int line, int column, Exception e)
	{
		super (message, publicID, systemID, line, column, e);
	}

	public XMLSyntaxException (String message, Locator loc)
	{
		super (message, loc);
	}

	public XMLSyntaxException (String message, Locator loc, Exception e)
	{
		super (message, loc, e);
	}

}
