package com.syrorio.shr.jspcompiler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Translates a JSP 1.2 page into the Java source of a page class, a subclass of
 * com.syrorio.srv.jsp.AgoHttpJspPage in the package com.syrorio.gen.jsp whose _jspService
 * runs on the page context of the JspFactory. It knows template text, scriptlets,
 * expressions, declarations, comments, the page and include directives and the actions
 * jsp:include and jsp:forward; a tag library or another action is refused. Each line written
 * for the page ends with a mark naming its page and line (see JspLineNumberUtil).
 */
public class JSPCompilerBase
{
	public static final String PACKAGE_NAME = "com.syrorio.gen.jsp";
	static final String JAVA_SOURCE_CHARSET = "UTF8";
	static final String LINE_MARK = "//@jsp ";

	private final File m_baseDir;

	// state of one compile
	private StringBuffer m_body;
	private StringBuffer m_decls;
	private List m_imports;
	private Map m_page;

	public JSPCompilerBase(File baseDir)
	{
		m_baseDir = baseDir;
	}

	/**
	 * Writes the Java source of the page class className for the page jspFile, and closes the
	 * writer.
	 *
	 * @exception Exception with the page and line, when the page cannot be translated
	 */
	public void compile(PrintWriter out, String className, File jspFile) throws Exception
	{
		m_body = new StringBuffer();
		m_decls = new StringBuffer();
		m_imports = new ArrayList();
		m_page = new HashMap();
		try {
			translate(jspFile, 0);
			writeClass(out, className);
		} finally {
			out.close();
		}
	}

	private void translate(File jspFile, int depth) throws Exception
	{
		if (depth > 16)
			throw new JspTranslationException(jspFile.getName() + ": includes nest too deep");
		String text = read(jspFile);
		String name = jspFile.getName();
		int pos = 0;
		int len = text.length();
		StringBuffer template = new StringBuffer();
		int templateLine = 1;
		while (pos < len) {
			int next = nextElement(text, pos);
			if (next < 0)
				next = len;
			if (next > pos) {
				if (template.length() == 0)
					templateLine = lineOf(text, pos);
				template.append(text, pos, next);
				pos = next;
				continue;
			}
			flushTemplate(template, name, templateLine);
			int line = lineOf(text, pos);
			String where = name + "(" + line + ")";
			if (text.startsWith("<%--", pos)) {
				pos = end(text, pos, "--%>", where);
			} else if (text.startsWith("<%@", pos)) {
				int e = end(text, pos, "%>", where);
				directive(text.substring(pos + 3, e - 2), jspFile, depth, where);
				pos = e;
			} else if (text.startsWith("<%!", pos)) {
				int e = end(text, pos, "%>", where);
				m_decls.append(text.substring(pos + 3, e - 2)).append(' ').append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else if (text.startsWith("<%=", pos)) {
				int e = end(text, pos, "%>", where);
				m_body.append("out.print(").append(text.substring(pos + 3, e - 2).trim()).append("); ")
					.append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else if (text.startsWith("<%", pos)) {
				int e = end(text, pos, "%>", where);
				m_body.append(text.substring(pos + 2, e - 2)).append(' ').append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else {
				// <jsp:...>
				int e = end(text, pos, ">", where);
				String tag = text.substring(pos, e);
				if (!tag.endsWith("/>")) {
					int close = text.indexOf("</jsp:", e);
					int closeEnd = close < 0 ? -1 : text.indexOf('>', close);
					if (closeEnd < 0)
						throw new JspTranslationException(where + ": unterminated action " + tag);
					e = closeEnd + 1;
				}
				action(tag, where);
				pos = e;
			}
		}
		flushTemplate(template, name, templateLine);
	}

	private static int nextElement(String text, int from)
	{
		int a = text.indexOf("<%", from);
		int b = text.indexOf("<jsp:", from);
		if (a < 0)
			return b;
		if (b < 0)
			return a;
		return Math.min(a, b);
	}

	private static int end(String text, int from, String close, String where) throws JspTranslationException
	{
		int e = text.indexOf(close, from + 2);
		if (e < 0)
			throw new JspTranslationException(where + ": missing " + close);
		return e + close.length();
	}

	private static int lineOf(String text, int pos)
	{
		int line = 1;
		for (int i = 0; i < pos; i++) {
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}

	private void flushTemplate(StringBuffer template, String name, int line)
	{
		if (template.length() == 0)
			return;
		String t = template.toString();
		template.setLength(0);
		int start = 0;
		while (start < t.length()) {
			int nl = t.indexOf('\n', start);
			int stop = nl < 0 ? t.length() : nl + 1;
			m_body.append("out.write(\"").append(escape(t.substring(start, stop))).append("\"); ")
				.append(LINE_MARK).append(name).append('(').append(line).append(")\n");
			start = stop;
			line++;
		}
	}

	private static String escape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", new Object[] { new Integer(c) }));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	private void directive(String text, File jspFile, int depth, String where) throws Exception
	{
		String body = text.trim();
		int sp = 0;
		while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)))
			sp++;
		String kind = body.substring(0, sp);
		Map attrs = attributes(body.substring(sp), where);
		if (kind.equals("page")) {
			for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry e = (Map.Entry) it.next();
				if ("import".equals(e.getKey())) {
					String[] names = ((String) e.getValue()).split(",");
					for (int i = 0; i < names.length; i++) {
						if (names[i].trim().length() > 0)
							m_imports.add(names[i].trim());
					}
				} else {
					m_page.put(e.getKey(), e.getValue());
				}
			}
		} else if (kind.equals("include")) {
			String file = (String) attrs.get("file");
			if (file == null)
				throw new JspTranslationException(where + ": include directive without file");
			File included = file.startsWith("/") ? new File(m_baseDir, file.substring(1))
				: new File(jspFile.getParentFile(), file);
			if (!included.exists())
				throw new JspTranslationException(where + ": included file not found: " + file);
			translate(included, depth + 1);
		} else {
			throw new JspTranslationException(where + ": directive not supported: " + kind);
		}
	}

	private void action(String tag, String where) throws Exception
	{
		String inner = tag.substring(1, tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1).trim();
		int sp = 0;
		while (sp < inner.length() && !Character.isWhitespace(inner.charAt(sp)))
			sp++;
		String name = inner.substring(0, sp);
		Map attrs = attributes(inner.substring(sp), where);
		String page = (String) attrs.get("page");
		if (name.equals("jsp:include") && page != null) {
			m_body.append("pageContext.include(").append(value(page)).append("); ")
				.append(LINE_MARK).append(where).append('\n');
		} else if (name.equals("jsp:forward") && page != null) {
			m_body.append("if (true) { pageContext.forward(").append(value(page)).append("); return; } ")
				.append(LINE_MARK).append(where).append('\n');
		} else {
			throw new JspTranslationException(where + ": action not supported: " + tag);
		}
	}

	/** A Java expression for an attribute value: a string, or the expression of "<%= ... %>" */
	private static String value(String v)
	{
		if (v.startsWith("<%=") && v.endsWith("%>"))
			return "String.valueOf(" + v.substring(3, v.length() - 2).trim() + ")";
		return "\"" + escape(v) + "\"";
	}

	private static Map attributes(String text, String where) throws JspTranslationException
	{
		Map attrs = new HashMap();
		int i = 0;
		int n = text.length();
		while (true) {
			while (i < n && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i >= n)
				return attrs;
			int eq = text.indexOf('=', i);
			if (eq < 0)
				throw new JspTranslationException(where + ": bad attribute: " + text.substring(i));
			String key = text.substring(i, eq).trim();
			i = eq + 1;
			while (i < n && Character.isWhitespace(text.charAt(i)))
				i++;
			if (i >= n || (text.charAt(i) != '"' && text.charAt(i) != '\''))
				throw new JspTranslationException(where + ": attribute value not quoted: " + key);
			char q = text.charAt(i);
			int close = text.indexOf(q, i + 1);
			if (close < 0)
				throw new JspTranslationException(where + ": attribute value not closed: " + key);
			attrs.put(key, text.substring(i + 1, close));
			i = close + 1;
		}
	}

	private String read(File jspFile) throws IOException
	{
		byte[] data = Files.readAllBytes(jspFile.toPath());
		String text = new String(data, "ISO-8859-1");
		String enc = pageEncoding(text);
		return enc == null ? text : new String(data, enc);
	}

	/** The page's encoding from its pageEncoding or its contentType charset, or null */
	private static String pageEncoding(String text)
	{
		int i = text.indexOf("pageEncoding");
		String enc = null;
		if (i >= 0)
			enc = quoted(text, i);
		if (enc == null && (i = text.indexOf("charset=")) >= 0) {
			int s = i + 8;
			int e = s;
			while (e < text.length() && "\"';, \t\r\n".indexOf(text.charAt(e)) < 0)
				e++;
			enc = text.substring(s, e);
		}
		return (enc == null || enc.length() == 0) ? null : enc;
	}

	private static String quoted(String text, int from)
	{
		int eq = text.indexOf('=', from);
		if (eq < 0)
			return null;
		int s = eq + 1;
		while (s < text.length() && Character.isWhitespace(text.charAt(s)))
			s++;
		if (s >= text.length() || (text.charAt(s) != '"' && text.charAt(s) != '\''))
			return null;
		int e = text.indexOf(text.charAt(s), s + 1);
		return e < 0 ? null : text.substring(s + 1, e);
	}

	private void writeClass(PrintWriter out, String className) throws JspTranslationException
	{
		String errorPage = (String) m_page.get("errorPage");
		boolean session = !"false".equals(m_page.get("session"));
		boolean autoFlush = !"false".equals(m_page.get("autoFlush"));
		boolean isErrorPage = "true".equals(m_page.get("isErrorPage"));
		String contentType = (String) m_page.get("contentType");
		String buffer = (String) m_page.get("buffer");
		String bufsize = "javax.servlet.jsp.JspWriter.DEFAULT_BUFFER";
		if ("none".equals(buffer))
			bufsize = "javax.servlet.jsp.JspWriter.NO_BUFFER";
		else if (buffer != null) {
			try {
				bufsize = String.valueOf(Integer.parseInt(buffer.replaceAll("(?i)kb$", "").trim()) * 1024);
			} catch (NumberFormatException e) {
				throw new JspTranslationException("bad buffer size: " + buffer);
			}
		}
		String superClass = (String) m_page.get("extends");
		if (superClass == null)
			superClass = "com.syrorio.srv.jsp.AgoHttpJspPage";

		out.println("package " + PACKAGE_NAME + ";");
		out.println();
		for (int i = 0; i < m_imports.size(); i++)
			out.println("import " + m_imports.get(i) + ";");
		out.println();
		out.println("public class " + className + " extends " + superClass);
		out.println("{");
		out.print(m_decls);
		out.println();
		out.println("public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)");
		out.println("\tthrows javax.servlet.ServletException, java.io.IOException");
		out.println("{");
		out.println("javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();");
		out.println("javax.servlet.jsp.PageContext pageContext = null;");
		out.println("javax.servlet.http.HttpSession session = null;");
		out.println("javax.servlet.ServletContext application = null;");
		out.println("javax.servlet.ServletConfig config = null;");
		out.println("javax.servlet.jsp.JspWriter out = null;");
		out.println("Object page = this;");
		out.println("try {");
		out.println("response.setContentType(\"" + escape(contentType != null ? contentType : "text/html;charset=ISO-8859-1") + "\");");
		out.println("pageContext = _jspxFactory.getPageContext(this, request, response, "
			+ (errorPage == null ? "null" : "\"" + escape(errorPage) + "\"") + ", " + session + ", " + bufsize
			+ ", " + autoFlush + ");");
		out.println("application = pageContext.getServletContext();");
		out.println("config = pageContext.getServletConfig();");
		if (session)
			out.println("session = pageContext.getSession();");
		out.println("out = pageContext.getOut();");
		if (isErrorPage)
			out.println("Throwable exception = (Throwable) request.getAttribute(\"javax.servlet.jsp.jspException\");");
		out.print(m_body);
		out.println("} catch (Throwable t) {");
		out.println("if (out != null && out.getBufferSize() != 0) out.clearBuffer();");
		out.println("if (pageContext != null) pageContext.handlePageException(t);");
		out.println("} finally {");
		out.println("if (pageContext != null) _jspxFactory.releasePageContext(pageContext);");
		out.println("}");
		out.println("}");
		out.println("}");
	}

	/** A page that cannot be translated; the message names the page and line. */
	public static class JspTranslationException extends Exception
	{
		public JspTranslationException(String message)
		{
			super(message);
		}
	}
}
