/*
 * Validates an XML deployment descriptor against its DTD with a validating Xerces DOM parser,
 * acting itself as the SAX error handler. Warnings and errors are only printed, while a fatal
 * error is stored in m_error and rethrown after parsing, so init returns false. The entity
 * resolver sends every external entity with a system id to the DTD file named in m_dtd. A document
 * that never asks for one fails because m_resolvedDtd stays false. main sets m_dtd from the
 * command line before validating.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.StreamHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.ParserFactory;

public class EJBXMLValidator implements ErrorHandler
{
	EJBXMLValidator(Reader input, Vector errMsgs)
		throws AgoException
	{
		init(input, errMsgs);
	}

	private EJBXMLValidator(File descFile, Vector errMsgs)
		throws AgoException, FileNotFoundException
	{
		Reader input = null;
		try
		{
			input = new FileReader(descFile);
			// A false result from init is turned into an exception. The reader is closed in the
			// finally block whether or not validation passed, and a failure while closing is
			// ignored.
			if (init(input, errMsgs) == false)
				throw new AgoException(new Exception("XML validation failed."), "XML validation failed.");
		}
		finally
		{
			try
			{
				if (input != null)
					input.close();
			}
			catch (IOException ioe)
			{
			}
		}
	}

	public void warning(SAXParseException exception)
		throws SAXException
	{
		System.out.println("XML Warning: " + getExceptionMessage(exception));
	}

	public void error(SAXParseException exception)
		throws SAXException
	{
		System.out.println("XML Error: " + getExceptionMessage(exception));
	}

	public void fatalError(SAXParseException exception)
		throws SAXException
	{
		String msg = getExceptionMessage(exception);
		// When the SAX exception wraps a cause, that cause is stored instead, so the underlying
		// failure is not hidden behind the wrapper.
		Exception ex = exception;
		if (exception.getException() != null)
			ex = exception.getException();
		m_error = new AgoException(ex, msg);
		System.out.println("XML Fatal Error: " + msg);
	}

	private boolean init(Reader input, Vector errMsgs)
	{
		try
		{
			// set up the parser...
			org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
			// Turns on the standard SAX validation feature, so documents that break the DTD are
			// reported and not only malformed XML.
			parser.setFeature("http://xml.org/sax/features/validation", true);

			parser.setErrorHandler(this);

			InputSource source = new InputSource(input);

			// Resolves any external entity to the DTD file, looked up first as given and
			// then in the application's DTDs directory.
			class DTDResolver implements EntityResolver
			{
				public InputSource resolveEntity(String publicId, String systemId)
				{
					if (systemId != null)
					{
						Reader reader = null;
						// The flag is set as soon as any system id is seen, even if the DTD file
						// then cannot be opened.
						m_resolvedDtd = true;
						try
						{
							reader = new FileReader(new File(m_dtd));
						}
						catch (FileNotFoundException e)
						{
							try
							{
								// Second attempt: the same file name inside a DTDs folder under
								// the application root.
								reader = new FileReader(new File(AGC.getApplicationRoot() + File.separator + "DTDs" + File.separator + m_dtd));
							}
							catch (FileNotFoundException e2)
							{
								System.out.println("Unable to find dtd file '" + m_dtd + "'");
								System.out.println("Try using -d switch.");
								// Returning null lets the parser open the system id its usual way.
								return null;
							}
						}
						return new InputSource(reader);
					}
					return null;
				}
			}

			parser.setEntityResolver(new DTDResolver());

			parser.parse(source);
			// The handler only records fatal errors, so they are thrown here to reach the catch
			// block and make init return false.
			if (m_error != null)
				throw m_error;

			if (m_resolvedDtd == false)
			{
				System.out.println("Fatal error: XML missing or invalid <DOCTYPE..> statement.");
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private Reader checkForDoctypeInXML(Reader reader)
		throws IOException
	{
		StringWriter writer = new StringWriter();
		StreamHelper.copyOut(reader, writer);
		String str = writer.toString();
		StringBuffer buf = new StringBuffer(str);
		if (PatternMatcher.isMatch(str,
				"*<!DOCTYPE *|*<!DOCTYPE\t*", true) == false)
		{
			buf.insert(0, "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">");
		}
		return new StringReader(buf.toString());
	}

	private String getExceptionMessage(SAXParseException exception)
	{
		String publicId = exception.getPublicId();
		String systemId = exception.getSystemId();
		int lineNumber = exception.getLineNumber();
		int columnNumber = exception.getColumnNumber();
		String location = "";
		if (publicId != null)
			location = location + " '" +        publicId + "'";
		if (systemId != null)
			location = location + " '" +        systemId + "'";
		if (lineNumber != -1)
			location = location + " line " +    lineNumber;
		if (columnNumber != -1)
			location = location + " column " + columnNumber;
		Exception ex= exception;
		if (exception.getException() != null)
			ex = exception.getException();
		String msg = ex.getMessage();
		if (msg == null)
			msg = "An XML error occurred: " + ex.getClass().getName() + ".";
		if (location.length() > 0)
			msg += (" Error location:" + location);
		return msg;
	}

	public static void main(String[] args)
	{
		AGC.initFromApplication(null, null, args);
		AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "d");
		// Exactly one file argument is required; -h or any other argument count prints usage and
		// exits with status 1.
		if (cmdLine.hasSwitch('h') == true || cmdLine.getArgCount() != 1)
			usage();
		m_dtd = cmdLine.getSwitchString('d');
		if (m_dtd == null)
			m_dtd = "ejb-jar.dtd";
		test(cmdLine.getArgString(0));
	}

	private static void usage()
	{
		System.out.println(
"Usage: jview EJBXMLValidator [-h] [-d dtdFile] xmlFile\n" +
"\n" +
"Switches:\n" +
"    -h            prints this help message.\n" +
"    -d dtdFile    specifies the DTD file.  The default is 'ejb-jar.dtd' in\n" +
"                  the current directory.\n");
		System.exit(1);
	}

	private static void test(String xmlDescFile)
	{
		try
		{
			File f = new File(xmlDescFile);
			Vector errs = new Vector();
			// Constructing the validator runs the whole check, so reaching the next line means it
			// passed; any failure is printed as a stack trace instead.
			new EJBXMLValidator(f, errs);
			System.out.println("OK.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Vector m_errs;
	private AgoException m_error;
	private static String m_dtd;
	private static boolean m_resolvedDtd;
}
