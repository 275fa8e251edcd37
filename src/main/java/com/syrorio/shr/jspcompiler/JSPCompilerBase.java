/*
 * Reads a JSP page, with the files it includes, and builds the Java source of its page class.
 * compile resets the per-compile buffers; translate scans the text and hands each directive,
 * scripting element, start tag and end tag to methods that append marked Java lines to the body
 * and declaration buffers; writeClass then wraps those buffers in the class and its _jspService.
 * Include directives recurse into translate on the same buffers, so imports, page attributes and
 * tag library prefixes are shared across files. Custom tags are checked against parsed descriptors
 * and, by reflection, against their handler class.
 */
package com.syrorio.shr.jspcompiler;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Translates a JSP 1.2 page into the Java source of a page class, a subclass of
 * com.syrorio.srv.jsp.AgoHttpJspPage in the package com.syrorio.gen.jsp whose _jspService
 * runs on the page context of the JspFactory. It knows template text, scriptlets,
 * expressions, declarations, comments, the page, include and taglib directives, the actions
 * jsp:include and jsp:forward (with jsp:param), jsp:useBean, jsp:setProperty and jsp:getProperty
 * (through AgoJspHelper) and custom tags; another directive or action is refused with its line.
 * Each line written for the page ends with a mark naming its page and line (see
 * JspLineNumberUtil).
 */
public class JSPCompilerBase
{
	/**
	 * Package of every generated class; writeClass writes it as the first line of the source.
	 */
	public static final String PACKAGE_NAME = "com.syrorio.gen.jsp";
	static final String JAVA_SOURCE_CHARSET = "UTF8";
	static final String LINE_MARK = "//@jsp ";

	/**
	 * Root of the web application: include files and tag library paths starting with "/" resolve
	 * under it, as do WEB-INF/web.xml and relative taglib-location values.
	 */
	private final File m_baseDir;
	/**
	 * Used only to load tag handler classes for introspection during translation; at run time the
	 * page class makes beans with its own loader.
	 */
	private final ClassLoader m_loader;
	private final File m_webxml;
	/** taglib-uri to taglib-location of web.xml, read when a page first names a tag library */
	private Map m_taglibMapping;

	// state of one compile
	private StringBuffer m_body;
	/**
	 * Class-level code from <%! %> elements, written into the class ahead of _jspService.
	 */
	private StringBuffer m_decls;
	/**
	 * Names from page import attributes in the order met, duplicates kept; writeClass writes one
	 * import line for each.
	 */
	private List m_imports;
	/**
	 * Other page directive attributes by name; a later directive overwrites an earlier value, and
	 * writeClass reads them only after the whole page is translated.
	 */
	private Map m_page;
	/** the tags of each tag library, by the prefix the page gives it */
	private Map m_taglibs;
	/**
	 * Counter behind the handler variables _jspx_th1, _jspx_th2 and so on; only compile resets it,
	 * so it keeps counting through included files and the names stay unique within one
	 * _jspService.
	 */
	private int m_tags;

	public JSPCompilerBase(File baseDir)
	{
		this(baseDir, null, null);
	}

	/**
	 * @param loader the loader of the web application's classes (the tag handlers), or null for
	 *        the thread's context class loader
	 * @param webxml the web application's descriptor (its taglib mapping), or null for
	 *        WEB-INF/web.xml below baseDir
	 */
	public JSPCompilerBase(File baseDir, ClassLoader loader, File webxml)
	{
		m_baseDir = baseDir;
		m_loader = loader;
		m_webxml = webxml;
	}

	/**
	 * Writes the Java source of the page class className for the page jspFile, and closes the
	 * writer.
	 *
	 * @exception Exception with the page and line, when the page cannot be translated
	 */
	public void compile(PrintWriter out, String className, File jspFile) throws Exception
	{
		// All per-compile state is rebuilt here, so one instance can compile several pages in
		// turn; only m_taglibMapping is kept between compiles.
		m_body = new StringBuffer();
		m_decls = new StringBuffer();
		m_imports = new ArrayList();
		m_page = new HashMap();
		m_taglibs = new HashMap();
		m_tags = 0;
		try {
			translate(jspFile, 0);
			writeClass(out, className);
		} finally {
			// The writer is closed even when translation throws; nothing has been written then,
			// since writeClass runs only after translate returns.
			out.close();
		}
	}

	/**
	 * Scans the file once, left to right: text up to the next element collects in a template
	 * buffer, and each element is handled where it starts, after the pending text is flushed, so
	 * the output keeps page order. depth counts include directives; a file more than 16 levels
	 * down is refused, which also ends an include cycle.
	 */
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
		// the actions and custom tags opened and not yet closed, innermost last
		List open = new ArrayList();
		while (pos < len) {
			int next = nextElement(text, pos);
			// With no element left, the rest of the file is template text.
			if (next < 0)
				next = len;
			if (next > pos) {
				// The line is taken at the first character of the run, because flushTemplate
				// numbers the following lines from it.
				if (template.length() == 0)
					templateLine = lineOf(text, pos);
				template.append(text, pos, next);
				pos = next;
				continue;
			}
			flushTemplate(template, name, templateLine, open);
			int line = lineOf(text, pos);
			String where = name + "(" + line + ")";
			// Must be tested before the "<%" cases below, since a JSP comment also begins with
			// "<%"; its text is dropped entirely.
			if (text.startsWith("<%--", pos)) {
				pos = end(text, pos, "--%>", where);
				continue;
			}
			// Within the body of jsp:include or jsp:forward (the innermost open element has a
			// params list) only jsp:param and end tags may follow; a JSP comment was already let
			// through above.
			if (!open.isEmpty() && ((Element) open.get(open.size() - 1)).params != null
				&& !text.startsWith("<jsp:param", pos) && !text.startsWith("</", pos))
				throw new JspTranslationException(where + ": only jsp:param may be in the body of "
					+ ((Element) open.get(open.size() - 1)).name);
			// The order of these tests matters: "<%@", "<%!" and "<%=" all start with "<%", so the
			// plain scriptlet case must come last.
			if (text.startsWith("<%@", pos)) {
				int e = end(text, pos, "%>", where);
				directive(text.substring(pos + 3, e - 2), jspFile, depth, where);
				pos = e;
			} else if (text.startsWith("<%!", pos)) {
				int e = end(text, pos, "%>", where);
				// Declaration text goes to the class body, not to _jspService; a declaration
				// spanning lines gets the mark only after its last line, naming the line where it
				// starts.
				m_decls.append(text.substring(pos + 3, e - 2)).append(' ').append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else if (text.startsWith("<%=", pos)) {
				int e = end(text, pos, "%>", where);
				// An expression becomes a print call: "<%= n + 1 %>" gives out.print(n + 1); with
				// its mark.
				m_body.append("out.print(").append(text.substring(pos + 3, e - 2).trim()).append("); ")
					.append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else if (text.startsWith("<%", pos)) {
				int e = end(text, pos, "%>", where);
				m_body.append(text.substring(pos + 2, e - 2)).append(' ').append(LINE_MARK).append(where).append('\n');
				pos = e;
			} else if (text.startsWith("</", pos)) {
				int e = end(text, pos, ">", where);
				String tagName = text.substring(pos + 2, e - 1).trim();
				// End tags must nest: only the innermost open element may be closed, by its exact
				// name.
				if (open.isEmpty() || !((Element) open.get(open.size() - 1)).name.equals(tagName))
					throw new JspTranslationException(where + ": end tag without its start: </" + tagName + ">");
				endElement((Element) open.remove(open.size() - 1), where);
				pos = e;
			} else {
				// <jsp:...> or a custom tag <prefix:...>
				int e = tagEnd(text, pos, where);
				String tag = text.substring(pos, e);
				// startElement writes the opening code and returns null for an empty "/>" tag,
				// which is then already finished and so is never pushed.
				Element element = startElement(tag, jspFile, where, open);
				pos = e;
				if (element == null)
					continue;
				if (element.tagDependent) {
					// the body is passed to the tag as it is written
					int close = text.indexOf("</" + element.name, pos);
					if (close < 0)
						throw new JspTranslationException(where + ": unterminated action " + tag);
					flushTemplate(new StringBuffer(text.substring(pos, close)), name, lineOf(text, pos), open);
					pos = close;
				}
				open.add(element);
			}
		}
		flushTemplate(template, name, templateLine, open);
		// Each translate call keeps its own open list, so an element must be closed in the same
		// file that opened it.
		if (!open.isEmpty()) {
			Element element = (Element) open.get(open.size() - 1);
			throw new JspTranslationException(element.where + ": unterminated action <" + element.name + ">");
		}
	}

	/** The start of the next scripting element, action or custom tag (or its end tag), or -1 */
	private int nextElement(String text, int from)
	{
		// A "<" followed by "%" always starts an element; any other "<" or "</" starts one only
		// when the text up to the next colon is "jsp" or a prefix already registered by a taglib
		// directive. Plain HTML such as "<p>" stays template text, and a prefix used before its
		// taglib directive is left as text too.
		for (int i = text.indexOf('<', from); i >= 0; i = text.indexOf('<', i + 1)) {
			if (text.startsWith("<%", i))
				return i;
			int s = text.startsWith("</", i) ? i + 2 : i + 1;
			int colon = text.indexOf(':', s);
			if (colon > s) {
				String prefix = text.substring(s, colon);
				if (prefix.equals("jsp") || m_taglibs.containsKey(prefix))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index just past close, searching from two characters after from so the opening
	 * delimiter is skipped. For "<%= x %>" at 0, "%>" is found at 6 and 8 is returned; the
	 * caller's content is then text.substring(3, 6).
	 */
	private static int end(String text, int from, String close, String where) throws JspTranslationException
	{
		int e = text.indexOf(close, from + 2);
		if (e < 0)
			throw new JspTranslationException(where + ": missing " + close);
		return e + close.length();
	}

	/** The end of the start tag at from: its first '>' outside quoted attribute values */
	private static int tagEnd(String text, int from, String where) throws JspTranslationException
	{
		// quote holds the open quote character, 0 outside a value. Inside a quoted value a whole
		// "<%= ... %>" is skipped, so a '>' or quote in it, as in value="<%= a > b %>", ends
		// neither the value nor the tag; the -1 makes up for the loop's i++.
		char quote = 0;
		for (int i = from + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0 && text.startsWith("<%=", i))
				i = end(text, i, "%>", where) - 1;
			else if (c == quote)
				quote = 0;
			else if (quote == 0 && (c == '"' || c == '\''))
				quote = c;
			else if (quote == 0 && c == '>')
				return i + 1;
		}
		throw new JspTranslationException(where + ": missing >");
	}

	/**
	 * 1-based: counts the newlines before pos, scanning from the start of the text on every call.
	 */
	private static int lineOf(String text, int pos)
	{
		int line = 1;
		for (int i = 0; i < pos; i++) {
			if (text.charAt(i) == '\n')
				line++;
		}
		return line;
	}

	private void flushTemplate(StringBuffer template, String name, int line, List open) throws JspTranslationException
	{
		if (template.length() == 0)
			return;
		String t = template.toString();
		template.setLength(0);
		if (!open.isEmpty() && ((Element) open.get(open.size() - 1)).params != null) {
			if (t.trim().length() > 0)
				throw new JspTranslationException(name + "(" + line + "): only jsp:param may be in the body of "
					+ ((Element) open.get(open.size() - 1)).name);
			return;
		}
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

	/**
	 * The first word of the directive names its kind; the rest is parsed as attributes.
	 */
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
					// import="java.util.*, java.io.File" adds "java.util.*" and "java.io.File";
					// empty pieces from stray commas are skipped.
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
			// A path starting with "/" is taken from the web application root, any other from the
			// including file's directory. The included file is translated in place, so its text
			// and code land at this point of the page.
			File included = file.startsWith("/") ? new File(m_baseDir, file.substring(1))
				: new File(jspFile.getParentFile(), file);
			if (!included.exists())
				throw new JspTranslationException(where + ": included file not found: " + file);
			translate(included, depth + 1);
		} else if (kind.equals("taglib")) {
			String uri = (String) attrs.get("uri");
			String prefix = (String) attrs.get("prefix");
			if (uri == null || prefix == null)
				throw new JspTranslationException(where + ": taglib directive needs uri and prefix");
			// Redeclaring a prefix replaces its tags. From here on nextElement knows the prefix,
			// in the rest of this page and in any file included later.
			m_taglibs.put(prefix, tagLibrary(uri, jspFile, where));
		} else {
			throw new JspTranslationException(where + ": directive not supported: " + kind);
		}
	}

	/**
	 * Writes the start of the action or custom tag and gives what its end tag needs, or null when
	 * the tag is empty (its whole code written).
	 */
	private Element startElement(String tag, File jspFile, String where, List open) throws Exception
	{
		// For "<c:out value=\"x\"/>", empty is true, inner is c:out value="x" and the name is
		// "c:out".
		boolean empty = tag.endsWith("/>");
		String inner = tag.substring(1, empty ? tag.length() - 2 : tag.length() - 1).trim();
		int sp = 0;
		while (sp < inner.length() && !Character.isWhitespace(inner.charAt(sp)))
			sp++;
		Element element = new Element(inner.substring(0, sp), where);
		Map attrs = attributes(inner.substring(sp), where);
		String name = element.name;
		Element parent = open.isEmpty() ? null : (Element) open.get(open.size() - 1);
		if (name.equals("jsp:include") || name.equals("jsp:forward")) {
			element.page = required(attrs, "page", tag, where);
			// A non-null params list is what marks an include or forward for translate,
			// flushTemplate and jsp:param.
			element.params = new ArrayList();
		} else if (name.equals("jsp:param")) {
			if (parent == null || parent.params == null)
				throw new JspTranslationException(where + ": jsp:param outside jsp:include or jsp:forward");
			// Each parameter is kept as a Java expression giving "name=encoded value": name="q"
			// value="a b" yields "q=" + URLEncoder.encode("a b", "UTF-8"), which is "q=a+b" at run
			// time. The name is only escaped for the literal, not URL-encoded.
			parent.params.add("\"" + escape(required(attrs, "name", tag, where)) + "=\" + java.net.URLEncoder.encode("
				+ value(required(attrs, "value", tag, where)) + ", \"UTF-8\")");
		} else if (name.equals("jsp:useBean")) {
			useBean(attrs, tag, where);
			// The body of jsp:useBean sits inside the "if (id == null) {" block that useBean
			// opens, so it runs only when the bean was just made; this brace closes that block.
			element.end = "}";
		} else if (name.equals("jsp:setProperty")) {
			// findAttribute looks for the bean in the page, request, session and application
			// scopes in turn.
			String bean = "pageContext.findAttribute(\"" + escape(required(attrs, "name", tag, where)) + "\")";
			String property = required(attrs, "property", tag, where);
			String param = (String) attrs.get("param");
			String value = (String) attrs.get("value");
			if (param != null && value != null)
				throw new JspTranslationException(where + ": jsp:setProperty takes param or value, not both: " + tag);
			// Without value, the helper gets the param name (or null) and the request. An
			// expression value is cast to Object, so the call's static argument type is Object
			// whatever the expression's type, while a literal value is passed as a String.
			if (property.equals("*"))
				code("com.syrorio.srv.jsp.AgoJspHelper.setBeanProperties(" + bean + ", request);", where);
			else if (value == null)
				code("com.syrorio.srv.jsp.AgoJspHelper.setBeanProperty(" + bean + ", \"" + escape(property) + "\", "
					+ (param == null ? "null" : "\"" + escape(param) + "\"") + ", request);", where);
			else if (isExpression(value))
				code("com.syrorio.srv.jsp.AgoJspHelper.setBeanProperty(" + bean + ", \"" + escape(property)
					+ "\", (Object) (" + expression(value) + "));", where);
			else
				code("com.syrorio.srv.jsp.AgoJspHelper.setBeanProperty(" + bean + ", \"" + escape(property)
					+ "\", \"" + escape(value) + "\");", where);
		} else if (name.equals("jsp:getProperty")) {
			code("out.print(com.syrorio.srv.jsp.AgoJspHelper.toString(com.syrorio.srv.jsp.AgoJspHelper.getBeanProperty("
				+ "pageContext.findAttribute(\"" + escape(required(attrs, "name", tag, where)) + "\"), \""
				+ escape(required(attrs, "property", tag, where)) + "\")));", where);
		} else if (name.startsWith("jsp:")) {
			throw new JspTranslationException(where + ": action not supported: " + tag);
		} else {
			customTag(element, attrs, empty, tag, where, open);
		}
		// An empty tag is closed at once, so the code for its end directly follows its start.
		if (empty) {
			endElement(element, where);
			return null;
		}
		return element;
	}

	/** Writes the end of an action or custom tag, whose end tag is at where */
	private void endElement(Element element, String where) throws Exception
	{
		if (element.params != null) {
			String url = value(element.page);
			if (!element.params.isEmpty()) {
				// The braces keep _jspx_url local to this block, so several includes or forwards
				// in one page can each declare it.
				code("{ String _jspx_url = " + url + ";", where);
				for (int i = 0; i < element.params.size(); i++) {
					// page="/a.jsp" with parameters q=1 and r=2 gives "/a.jsp", then "/a.jsp?q=1",
					// then "/a.jsp?q=1&r=2": "?" is added only while the URL has none.
					code("_jspx_url = _jspx_url + (_jspx_url.indexOf('?') < 0 ? \"?\" : \"&\") + "
						+ element.params.get(i) + ";", where);
				}
				url = "_jspx_url";
			}
			// forward is wrapped as if (true) { ... return; } because a bare return would make the
			// generated statements after it unreachable, which javac rejects. The return ends
			// _jspService once the request is forwarded.
			if (element.name.equals("jsp:include"))
				code("pageContext.include(" + url + ");", where);
			else
				code("if (true) { pageContext.forward(" + url + "); return; }", where);
			// url equals "_jspx_url" only when parameters opened the block, since value() always
			// yields a quoted literal or a String.valueOf call.
			if (url.equals("_jspx_url"))
				code("}", where);
		} else if (element.end != null) {
			code(element.end, where);
		}
	}

	/** Writes one line of the page's code, marked with its page and line */
	private void code(String line, String where)
	{
		m_body.append(line).append(' ').append(LINE_MARK).append(where).append('\n');
	}

	private static String required(Map attrs, String name, String tag, String where) throws JspTranslationException
	{
		String value = (String) attrs.get(name);
		if (value == null)
			throw new JspTranslationException(where + ": attribute " + name + " missing: " + tag);
		return value;
	}

	private static boolean isExpression(String v)
	{
		// A value counts as a request-time expression only when it is wrapped whole in "<%= %>";
		// anything else is literal text.
		return v.startsWith("<%=") && v.endsWith("%>");
	}

	private static String expression(String v)
	{
		// Strips the delimiters and trims: "<%= a.b() %>" gives "a.b()".
		return v.substring(3, v.length() - 2).trim();
	}

	/**
	 * jsp:useBean: declares the bean's variable from the scope; when it is not there, makes the
	 * bean (from class or beanName, with the page class's loader), puts it in the scope and runs
	 * the body.
	 */
	private void useBean(Map attrs, String tag, String where) throws JspTranslationException
	{
		String id = required(attrs, "id", tag, where);
		String className = (String) attrs.get("class");
		String beanName = (String) attrs.get("beanName");
		String type = (String) attrs.get("type");
		// The declared type defaults to class; with neither class nor type the bean cannot be
		// declared.
		if (type == null)
			type = className;
		if (type == null)
			throw new JspTranslationException(where + ": jsp:useBean needs class or type: " + tag);
		String scope = (String) attrs.get("scope");
		String[] scopes = { "page", "request", "session", "application" };
		// Scope defaults to page, and the index picks the PageContext constant: "session" gives
		// javax.servlet.jsp.PageContext.SESSION_SCOPE.
		int s = Arrays.asList(scopes).indexOf(scope == null ? "page" : scope);
		if (s < 0)
			throw new JspTranslationException(where + ": bad scope: " + tag);
		String scopeCode = "javax.servlet.jsp.PageContext." + scopes[s].toUpperCase() + "_SCOPE";
		String quotedId = "\"" + escape(id) + "\"";
		// id="cart" class="x.Cart" gives x.Cart cart = (x.Cart) pageContext.getAttribute("cart",
		// javax.servlet.jsp.PageContext.PAGE_SCOPE); declared in _jspService, so the id also
		// serves as a Java variable name there.
		code(type + " " + id + " = (" + type + ") pageContext.getAttribute(" + quotedId + ", " + scopeCode + ");", where);
		code("if (" + id + " == null) {", where);
		if (className == null && beanName == null) {
			// With only type, a missing bean is an error at request time; the throw sits inside
			// the generated try and reaches handlePageException. The if (true) keeps the body code
			// that follows reachable for javac.
			code("if (true) throw new java.lang.InstantiationException(\"bean " + escape(id) + " not found in scope "
				+ scopes[s] + "\");", where);
		} else {
			// beanName may be a request-time expression, while class is a literal name; initBean
			// receives the page class's own loader.
			code(id + " = (" + type + ") com.syrorio.srv.jsp.AgoJspHelper.initBean(getClass().getClassLoader(), "
				+ (beanName != null ? value(beanName) : "\"" + escape(className) + "\"") + ");", where);
			code("pageContext.setAttribute(" + quotedId + ", " + id + ", " + scopeCode + ");", where);
		}
	}

	/**
	 * A custom tag: makes its handler, sets its parent and attributes, and calls it as the JSP 1.2
	 * tag protocol says for Tag, IterationTag and BodyTag handlers; the body is buffered with
	 * pushBody/popBody when a BodyTag asks for it.
	 */
	private void customTag(Element element, Map attrs, boolean empty, String tag, String where, List open)
		throws Exception
	{
		String name = element.name;
		int colon = name.indexOf(':');
		TagInfo info = (TagInfo) ((Map) m_taglibs.get(name.substring(0, colon))).get(name.substring(colon + 1));
		if (info == null)
			throw new JspTranslationException(where + ": tag not in its tag library: " + tag);
		Class tagClass;
		try {
			// With initialize set to false, the handler class is only inspected for its type and
			// setters during translation; its static initializers do not run.
			tagClass = Class.forName(info.tagClass, false,
				m_loader != null ? m_loader : Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw new JspTranslationException(where + ": tag class not found: " + info.tagClass);
		}
		if (!empty && "empty".equalsIgnoreCase(info.bodyContent))
			throw new JspTranslationException(where + ": tag must be empty: " + tag);
		// bodyContent comes from the descriptor and is JSP when the descriptor names none.
		element.tagDependent = !empty && "tagdependent".equalsIgnoreCase(info.bodyContent);
		for (Iterator it = info.required.iterator(); it.hasNext(); ) {
			String attr = (String) it.next();
			if (!attrs.containsKey(attr))
				throw new JspTranslationException(where + ": attribute " + attr + " missing: " + tag);
		}
		String parent = "null";
		// The parent handler is the nearest enclosing custom tag in this file; actions such as
		// jsp:useBean between them are skipped, and with no such tag the parent is null.
		for (int i = open.size() - 1; i >= 0 && parent.equals("null"); i--) {
			if (((Element) open.get(i)).tagVar != null)
				parent = ((Element) open.get(i)).tagVar;
		}
		String t = "_jspx_th" + (++m_tags);
		// A nested class's binary name uses '$', which is replaced to give the source name: a.B$C
		// becomes a.B.C.
		String type = tagClass.getName().replace('$', '.');
		element.tagVar = t;
		code(type + " " + t + " = new " + type + "();", where);
		code(t + ".setPageContext(pageContext);", where);
		code(t + ".setParent(" + parent + ");", where);
		PropertyDescriptor[] props = Introspector.getBeanInfo(tagClass).getPropertyDescriptors();
		for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry) it.next();
			String attr = (String) e.getKey();
			String v = (String) e.getValue();
			Boolean rtexpr = (Boolean) info.attributes.get(attr);
			if (rtexpr == null)
				throw new JspTranslationException(where + ": attribute " + attr + " not in the tag library: " + tag);
			if (isExpression(v) && !rtexpr.booleanValue())
				throw new JspTranslationException(where + ": attribute " + attr + " takes no expression: " + tag);
			Method setter = null;
			// The setter is the write method of the bean property with the attribute's name, found
			// by java.beans introspection; a read-only or missing property fails translation.
			for (int i = 0; i < props.length && setter == null; i++) {
				if (props[i].getName().equals(attr))
					setter = props[i].getWriteMethod();
			}
			if (setter == null)
				throw new JspTranslationException(where + ": tag class has no setter for attribute " + attr);
			// An expression is passed unchanged, so its type must suit the setter; a literal is
			// converted to the setter's parameter type by literal().
			code(t + "." + setter.getName() + "(" + (isExpression(v) ? expression(v)
				: literal(setter.getParameterTypes()[0], v)) + ");", where);
		}
		boolean bodyTag = BodyTag.class.isAssignableFrom(tagClass);
		String e = t + "_eval";
		if (empty) {
			code(t + ".doStartTag();", where);
		} else {
			// For a tag with a body, the code calls doStartTag. Unless it returns SKIP_BODY, a
			// BodyTag that did not ask for EVAL_BODY_INCLUDE gets out swapped for a pushed
			// BodyContent, followed by doInitBody. The body then runs in a do loop that repeats
			// while doAfterBody returns EVAL_BODY_AGAIN; for a plain Tag the condition is false,
			// so the body runs once.
			code("int " + e + " = " + t + ".doStartTag();", where);
			code("if (" + e + " != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {", where);
			if (bodyTag) {
				code("if (" + e + " != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {", where);
				code("out = pageContext.pushBody();", where);
				code(t + ".setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);", where);
				code(t + ".doInitBody();", where);
				code("}", where);
			}
			code("do {", where);
		}
		StringBuffer end = new StringBuffer();
		if (!empty) {
			// This text is stored on the element and written by endElement when the end tag comes,
			// so the page's body code falls between the do and this while.
			end.append("} while (").append(IterationTag.class.isAssignableFrom(tagClass)
				? t + ".doAfterBody() == javax.servlet.jsp.tagext.IterationTag.EVAL_BODY_AGAIN" : "false").append(");");
			if (bodyTag)
				end.append(" if (").append(e).append(" != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) out = pageContext.popBody();");
			end.append(" }");
		}
		// SKIP_PAGE returns from _jspService; the generated finally still releases the page
		// context.
		end.append(" if (").append(t).append(".doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) return;");
		end.append(' ').append(t).append(".release();");
		element.end = end.toString();
	}

	/** A Java expression of the type for a literal attribute value */
	private static String literal(Class type, String v)
	{
		// The value as an escaped, quoted literal, which String and Object setters take as is.
		String s = "\"" + escape(v) + "\"";
		if (type == String.class || type == Object.class)
			return s;
		if (type == char.class || type == Character.class)
			return s + ".charAt(0)";
		// An element of a new primitive array holds that type's default value; once boxed, its
		// getClass gives the wrapper, so int gives Integer.
		Class boxed = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
		// Boolean and the java.lang number wrappers use valueOf: an int attribute "5" gives
		// java.lang.Integer.valueOf("5"), which Java unboxes for an int setter. A java.math type
		// does not match and goes to the property editor call below, cast to the type.
		if (boxed == Boolean.class || Number.class.isAssignableFrom(boxed) && boxed.getName().startsWith("java.lang."))
			return boxed.getName() + ".valueOf(" + s + ")";
		String name = type.getName().replace('$', '.');
		return "(" + name + ") com.syrorio.srv.jsp.AgoJspHelper.getValueFromPropertyEditorManager(" + name + ".class, " + s + ")";
	}

	/**
	 * The tags of the tag library of the uri: its descriptor is found through the taglib mapping
	 * of web.xml, else the uri is its path in the web application (a jar holds it as
	 * META-INF/taglib.tld).
	 */
	private Map tagLibrary(String uri, File jspFile, String where) throws Exception
	{
		// Read once per instance; the map stays non-null even when there is no web.xml, so it is
		// not looked for again.
		if (m_taglibMapping == null) {
			m_taglibMapping = new HashMap();
			File webxml = m_webxml != null ? m_webxml : new File(m_baseDir, "WEB-INF/web.xml");
			if (webxml.isFile()) {
				NodeList taglibs = parse(new FileInputStream(webxml)).getElementsByTagName("taglib");
				for (int i = 0; i < taglibs.getLength(); i++) {
					org.w3c.dom.Element e = (org.w3c.dom.Element) taglibs.item(i);
					m_taglibMapping.put(text(e, "taglib-uri", null), text(e, "taglib-location", null));
				}
			}
		}
		String location = (String) m_taglibMapping.get(uri);
		File file;
		// A mapped location starting with "/" is under the root, any other under WEB-INF. An
		// unmapped uri is a path from the root or, without "/", from the directory of the file
		// holding the directive, which for an included file is its own directory.
		if (location != null)
			file = location.startsWith("/") ? new File(m_baseDir, location.substring(1)) : new File(m_baseDir, "WEB-INF/" + location);
		else
			file = uri.startsWith("/") ? new File(m_baseDir, uri.substring(1)) : new File(jspFile.getParentFile(), uri);
		if (!file.isFile())
			throw new JspTranslationException(where + ": tag library not found: " + uri);
		InputStream in;
		if (file.getName().endsWith(".jar")) {
			JarFile jar = new JarFile(file);
			ZipEntry entry = jar.getEntry("META-INF/taglib.tld");
			if (entry == null)
				throw new JspTranslationException(where + ": no META-INF/taglib.tld in " + file.getName());
			in = new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
			jar.close();
		} else {
			in = new FileInputStream(file);
		}
		Map tags = new HashMap();
		// getElementsByTagName finds every element named "tag" at any depth, while text() reads
		// only direct children of each.
		NodeList list = parse(in).getElementsByTagName("tag");
		for (int i = 0; i < list.getLength(); i++) {
			org.w3c.dom.Element e = (org.w3c.dom.Element) list.item(i);
			TagInfo info = new TagInfo();
			// JSP 1.1 descriptors name these tagclass and bodycontent
			info.tagClass = text(e, "tag-class", text(e, "tagclass", null));
			// With neither element the body content is JSP, which allows a body and translates it.
			info.bodyContent = text(e, "body-content", text(e, "bodycontent", "JSP"));
			NodeList attrs = e.getElementsByTagName("attribute");
			for (int k = 0; k < attrs.getLength(); k++) {
				org.w3c.dom.Element a = (org.w3c.dom.Element) attrs.item(k);
				String attr = text(a, "name", null);
				// rtexprvalue and required accept "true" or "yes" in any case; customTag refuses
				// an attribute that is not listed here.
				info.attributes.put(attr, Boolean.valueOf("true".equalsIgnoreCase(text(a, "rtexprvalue", "false"))
					|| "yes".equalsIgnoreCase(text(a, "rtexprvalue", "false"))));
				if ("true".equalsIgnoreCase(text(a, "required", "false")) || "yes".equalsIgnoreCase(text(a, "required", "false")))
					info.required.add(attr);
			}
			// A later tag with the same name replaces an earlier one.
			tags.put(text(e, "name", null), info);
		}
		return tags;
	}

	/** Reads a descriptor; its DTD is not fetched */
	private static Document parse(InputStream in) throws Exception
	{
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Every external entity is answered with empty input, so a DOCTYPE's DTD is neither
			// fetched nor read.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			return builder.parse(in);
		} finally {
			// The stream is closed even when parsing fails.
			in.close();
		}
	}

	/** The trimmed text of the first child element of the name, or dflt */
	private static String text(org.w3c.dom.Element parent, String name, String dflt)
	{
		// Only direct children are searched, so a deeper element of the same name is not found.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return n.getTextContent().trim();
		}
		return dflt;
	}

	/** A Java expression for an attribute value: a string, or the expression of "<%= ... %>" */
	private static String value(String v)
	{
		// String.valueOf turns any result into a String: "<%= id %>" with an int id gives
		// String.valueOf(id). A literal becomes a quoted, escaped string.
		if (isExpression(v))
			return "String.valueOf(" + expression(v) + ")";
		return "\"" + escape(v) + "\"";
	}

	private static Map attributes(String text, String where) throws JspTranslationException
	{
		// Parses name="value" pairs quoted with ' or ". Whitespace around '=' is allowed, a
		// repeated name keeps its last value, and empty text gives an empty map.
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
			int from = i + 1;
			// A value starting with "<%=" looks for its closing quote only after the "%>", so
			// quotes inside the expression, as in value="<%= m.get("k") %>", stay in the value.
			if (text.startsWith("<%=", from) && text.indexOf("%>", from) > 0)
				from = text.indexOf("%>", from);
			int close = text.indexOf(q, from);
			if (close < 0)
				throw new JspTranslationException(where + ": attribute value not closed: " + key);
			// The value keeps its "<%= %>" wrapping; isExpression decides later how it is used.
			attrs.put(key, text.substring(i + 1, close));
			i = close + 1;
		}
	}

	private String read(File jspFile) throws IOException
	{
		// The bytes are first decoded as ISO-8859-1, one char per byte, only to find the declared
		// encoding, and then decoded again with it. An encoding name Java does not know raises
		// UnsupportedEncodingException.
		byte[] data = Files.readAllBytes(jspFile.toPath());
		String text = new String(data, "ISO-8859-1");
		String enc = pageEncoding(text);
		return enc == null ? text : new String(data, enc);
	}

	/** The page's encoding from its pageEncoding or its contentType charset, or null */
	private static String pageEncoding(String text)
	{
		// The first "pageEncoding" anywhere in the text wins, then the first "charset=":
		// contentType="text/html; charset=UTF-8" gives "UTF-8", the value ending at a quote,
		// semicolon, comma, space, tab or line end.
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
		// Returns the quoted value after the first '=' at or after from; an unquoted value or a
		// missing closing quote gives null.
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
		// session and autoFlush are on unless set to "false"; isErrorPage is on only when it is
		// exactly "true".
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
				// A trailing "kb" in any case is dropped and the number is read as kilobytes:
				// "8kb" gives 8192, and a bare "16" gives 16384.
				bufsize = String.valueOf(Integer.parseInt(buffer.replaceAll("(?i)kb$", "").trim()) * 1024);
			} catch (NumberFormatException e) {
				// This message has no page and line, since page attributes are read only after
				// translation.
				throw new JspTranslationException("bad buffer size: " + buffer);
			}
		}
		String superClass = (String) m_page.get("extends");
		if (superClass == null)
			superClass = "com.syrorio.srv.jsp.AgoHttpJspPage";

		out.println("package " + PACKAGE_NAME + ";");
		out.println();
		// the imports every JSP page has
		out.println("import javax.servlet.*;");
		out.println("import javax.servlet.http.*;");
		out.println("import javax.servlet.jsp.*;");
		for (int i = 0; i < m_imports.size(); i++)
			out.println("import " + m_imports.get(i) + ";");
		out.println();
		out.println("public class " + className + " extends " + superClass);
		out.println("{");
		// Declarations sit at class level, before _jspService.
		out.print(m_decls);
		out.println();
		out.println("public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)");
		out.println("\tthrows javax.servlet.ServletException, java.io.IOException");
		out.println("{");
		out.println("javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();");
		// The implicit objects start as null and are declared before the try, so the catch and
		// finally can test them when getPageContext fails.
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
		// The buffer is cleared only when output is buffered (a size of 0 means none), so nothing
		// half-written goes out ahead of the page exception handling.
		out.println("if (out != null && out.getBufferSize() != 0) out.clearBuffer();");
		out.println("if (pageContext != null) pageContext.handlePageException(t);");
		out.println("else throw new javax.servlet.ServletException(t);");
		out.println("} finally {");
		// The page context is released on every path, including the returns written for forward
		// and SKIP_PAGE.
		out.println("if (pageContext != null) _jspxFactory.releasePageContext(pageContext);");
		out.println("}");
		out.println("}");
		out.println("}");
	}

	/** An action or custom tag whose end tag is still to come */
	private static class Element
	{
		/**
		 * The qualified name as written, e.g. "jsp:include" or "c:out", which the end tag must
		 * match exactly.
		 */
		final String name;
		/**
		 * Page and line of the start tag, reported when the element is left unclosed.
		 */
		final String where;
		/** the code its end tag writes */
		String end;
		/** jsp:include and jsp:forward: the page and the parameters of its jsp:param actions */
		String page;
		List params;
		/** a custom tag: the variable of its handler, and whether its body is passed as written */
		String tagVar;
		boolean tagDependent;

		Element(String name, String where)
		{
			this.name = name;
			this.where = where;
		}
	}

	/** A tag of a tag library descriptor */
	private static class TagInfo
	{
		/**
		 * Fully qualified handler class from tag-class or tagclass; null when the descriptor has
		 * neither.
		 */
		String tagClass;
		String bodyContent;
		/** the attribute names and whether each takes a request-time expression */
		Map attributes = new HashMap();
		/**
		 * Names of attributes whose required element is true or yes; customTag refuses a tag that
		 * lacks any of them.
		 */
		List required = new ArrayList();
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
