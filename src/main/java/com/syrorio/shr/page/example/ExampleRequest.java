package com.syrorio.shr.page.example;

import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.shr.http.AgiHttpServletRequest;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request the example host hands to a page: the container's request with the posted form
 * read by the host (query string, url-encoded or multipart body, in the page's form
 * character encoding), the page path as servlet path and the rest as path info. A request kept
 * by the page (history fixup) is joined to the client of a later request with attachClient.
 */
public class ExampleRequest extends HttpServletRequestWrapper implements AgiHttpServletRequest
{
	private Vector m_names = new Vector();
	private Hashtable m_values = new Hashtable();
	private Hashtable m_files = new Hashtable();
	private String m_servletPath;
	private String m_pathInfo;
	private URL m_databaseURL;
	private ExampleResponse m_response;

	/**
	 * @param charset the character encoding of the posted values
	 */
	public ExampleRequest(HttpServletRequest req, ExampleResponse resp, String servletPath, String pathInfo,
	                      URL databaseURL, String charset) throws IOException
	{
		super(req);
		m_response = resp;
		m_servletPath = servletPath;
		m_pathInfo = pathInfo;
		m_databaseURL = databaseURL;
		// Query-string values are added first. A name that appears in both the query string and
		// the body gets both values, query first.
		if (req.getQueryString() != null)
			parseUrlEncoded(req.getQueryString(), charset);
		if ("POST".equals(req.getMethod()))
		{
			String type = req.getContentType();
			// The whole body is read into memory before parsing.
			byte[] body = req.getInputStream().readAllBytes();
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				parseMultipart(body, boundaryOf(type), charset);
			else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
				parseUrlEncoded(new String(body, "ISO-8859-1"), charset);
		}
	}

	// ---- form parsing

	/**
	 * Adds the name=value pairs of a url-encoded text; %XX bytes are read in the charset.
	 */
	void parseUrlEncoded(String text, String charset) throws UnsupportedEncodingException
	{
		// Empty pairs, as in "a=1&&b=2", are skipped. A pair without '=' gets the value "".
		String[] pairs = text.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i].length() == 0)
				continue;
			int eq = pairs[i].indexOf('=');
			String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
			String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
			addValue(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
	}

	/**
	 * Adds the fields of a multipart/form-data body: a field's value is read in the charset; a
	 * file's value is its file name and its content and type are kept under the field name.
	 */
	void parseMultipart(byte[] body, String boundary, String charset) throws IOException
	{
		// Each part starts at "--" + boundary; the closing delimiter is followed by "--".
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos != -1)
		{
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next == -1)
				break;
			// Headers end at the first blank line. If that line lies past the next delimiter, the
			// part is malformed and parsing stops.
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd == -1 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, charset);
			int contentStart = headerEnd + 4;
			// Content stops two bytes short of the next delimiter to drop its leading CRLF.
			// Math.max turns a negative length on an empty part into 0.
			int contentEnd = next - 2; // CRLF before the boundary
			String name = headerParam(headers, "name");
			String filename = headerParam(headers, "filename");
			if (name != null)
			{
				if (filename != null)
				{
					byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
					System.arraycopy(body, contentStart, content, 0, content.length);
					String ctype = headerValue(headers, "Content-Type");
					// The field's value is the file name. An empty name, meaning no file was
					// chosen, keeps no content, and a later file under the same field replaces an
					// earlier one.
					addValue(name, filename);
					if (filename.length() > 0)
						m_files.put(name, new Object[] { ctype, content });
				}
				else
				{
					addValue(name, new String(body, contentStart, Math.max(0, contentEnd - contentStart), charset));
				}
			}
			pos = next;
		}
	}

	/**
	 * m_names holds each name once, in first-seen order; each value list keeps arrival order.
	 */
	private void addValue(String name, String value)
	{
		Vector v = (Vector) m_values.get(name);
		if (v == null)
		{
			v = new Vector();
			m_values.put(name, v);
			m_names.addElement(name);
		}
		v.addElement(value);
	}

	static String boundaryOf(String contentType)
	{
		int i = contentType.toLowerCase().indexOf("boundary=");
		if (i < 0)
			return "";
		// 9 is the length of "boundary="; the search ignores case.
		String b = contentType.substring(i + 9);
		int semi = b.indexOf(';');
		if (semi >= 0)
			b = b.substring(0, semi);
		b = b.trim();
		if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1)
			b = b.substring(1, b.length() - 1);
		return b;
	}

	private static String headerParam(String headers, String param)
	{
		String lower = headers.toLowerCase();
		int i = -1;
		String key = param + "=\"";
		int from = 0;
		// The key counts only after a space or ';', so "name=" inside "filename=" is not taken for
		// "name". A key at the very start of the headers is never taken.
		while ((i = lower.indexOf(key, from)) > 0)
		{
			char before = lower.charAt(i - 1);
			if (before == ' ' || before == ';')
				break;
			from = i + 1;
		}
		if (i <= 0)
			return null;
		int begin = i + key.length();
		// The value is cut from the original headers, keeping its case, up to the next quote.
		int end = headers.indexOf('"', begin);
		return end < 0 ? null : headers.substring(begin, end);
	}

	private static String headerValue(String headers, String header)
	{
		String[] lines = headers.split("\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(header))
				return lines[i].substring(colon + 1).trim();
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- parameters

	public Object getParameterAsObject(String name)
	{
		Vector v = (Vector) m_values.get(name);
		if (v == null)
			return null;
		// A single value comes back as a String, several as a String[].
		if (v.size() == 1)
			return v.elementAt(0);
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public String getParameter(String name)
	{
		Vector v = (Vector) m_values.get(name);
		// Only the first value is returned.
		return v == null ? null : (String) v.elementAt(0);
	}

	public String[] getParameterValues(String name)
	{
		Vector v = (Vector) m_values.get(name);
		if (v == null)
			return null;
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	public Enumeration getParameterNames()
	{
		// A copy, so values added later do not change an enumeration already handed out.
		return ((Vector) m_names.clone()).elements();
	}

	public Map getParameterMap()
	{
		Hashtable h = new Hashtable();
		for (int i = 0; i < m_names.size(); i++)
			h.put(m_names.elementAt(i), getParameterValues((String) m_names.elementAt(i)));
		return h;
	}

	public byte[] getFileContent(String name)
	{
		Object[] f = (Object[]) m_files.get(name);
		// f[0] is the content type and f[1] the content. Null for a plain field or an empty file
		// name.
		return f == null ? null : (byte[]) f[1];
	}

	public String getFileContentType(String name)
	{
		Object[] f = (Object[]) m_files.get(name);
		return f == null ? null : (String) f[0];
	}

	// ---- paths

	public String getServletPath()
	{
		return m_servletPath;
	}

	public String getPathInfo()
	{
		return m_pathInfo;
	}

	public URL getDatabaseURL()
	{
		return m_databaseURL;
	}

	/**
	 * The example host has no business objects.
	 */
	public Serializable invokeBusinessObject(String name, Serializable param) throws Exception
	{
		throw new AgoUnsupportedOperationException("no business object " + name);
	}

	public Serializable invokeBusinessObject(String name) throws Exception
	{
		return invokeBusinessObject(name, null);
	}

	/**
	 * A dispatcher whose forward marks the response as forwarded, so the page writes nothing
	 * itself.
	 */
	public RequestDispatcher getRequestDispatcher(String path)
	{
		final RequestDispatcher rd = super.getRequestDispatcher(path);
		if (rd == null)
			return null;
		return new RequestDispatcher()
		{
			public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException
			{
				m_response.setForwarded();
				rd.forward(request, response);
			}

			public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException
			{
				rd.include(request, response);
			}
		};
	}

	// ---- client

	/**
	 * This kept request now answers for the client of the current request: its headers,
	 * session and response are the current one's; the posted values stay its own.
	 */
	public void attachClient(AgiHttpServletRequest current)
	{
		ExampleRequest cur = (ExampleRequest) current;
		// Swaps the wrapped request. The parameter methods read this object's own tables, so the
		// posted values stay this request's.
		setRequest(cur.getRequest());
		m_response = cur.m_response;
		m_servletPath = cur.m_servletPath;
		m_pathInfo = cur.m_pathInfo;
	}

	public void detachClient()
	{
		// Only the response is dropped; the wrapped request stays until the next attachClient.
		m_response = null;
	}
}
