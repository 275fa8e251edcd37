/*
 * Serves an HTML page that has been parsed into an array of page controls, and acts as a servlet.
 * On each request it routes posted parameters to the control whose positional prefix (such as S3_)
 * matches, runs submit processors, and writes the page back out with generated form tags, hidden
 * state fields and client script. Subpages are controls of a parent and delegate request, response
 * and tag lookups to the topmost page. Callers load the page, call service for a request, and then
 * call afterService, which sends any pending redirect and drops the request references.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.event.AgiBindingManagerOwner;
import com.syrorio.rt.event.AgoBindingManager;
import com.syrorio.rt.event.AgoPropertyChangeEvent;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiGetValue;
import com.syrorio.rt.util.AgiInvokeBusinessObject;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUnsupportedOperationException;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.CharBuffer;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TableDataStore;
import com.syrorio.rt.util.TableDataStoreUser;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;
import com.syrorio.shr.http.AgoServletException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Page state changes both at load time and on every request. service and afterService are
 * synchronized on the page, so one page object handles one request at a time. The current request
 * and response fields are set in service and cleared in afterService.
 */
public class AgpPage implements AgiPageControl, Serializable, TableDataStoreUser, AgiGetValue,
			  AgiBindingManagerOwner,
			  Servlet, AgiInvokeBusinessObject, Comparator {

    static final long serialVersionUID = -5766072434279508089L;
    /**
     * Name of the request parameter that carries the query text in URL query mode. It is read from
     * the ini setting, with "query" as the fallback; ORDERBY works the same way for the sort
     * order.
     */
    public static final String QUERY = AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.QueryParam", "query");
    public static final String ORDERBY = AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.OrderByParam", "order-by");

    /**
     * Name of the hidden form field that carries the page's state counter. outputFormTag writes
     * it, and service compares the posted value with m_pageStateCode.
     */
    private static final String STATECODE = "AgStateCode";

    /**
     * Creates the data, binding and script helpers, each bound to this page, and sets the encoding
     * defaults. Source text is decoded as UTF8 and responses are labelled utf-8. The form-data
     * encoding stays null, so getFormDataCharConverter returns null until it is set.
     */
    public AgpPage() {
    	super();
        agData = new AgpDataPrimary(this);
	agDataMgr = new AgoBindingManager(this);
	agScriptHelper = new AgpScriptHelper(this);
        m_Name = null;
	m_CurrentResponseJavaScript = new AgoEditBuffer();

	m_Properties = new Hashtable();
	m_EnableHTMLGeneration = true;
	m_InputCharConverter = "UTF8"; 	   //always convert from UTF8 first
	m_CharEncoding = "utf-8";
	m_CharConverter = "UTF8";
	m_FormDataCharEncoding = null;
    }


/*-- Servlet Interface --*/

    public void init() throws Exception {
    }

    public void setResourceData(Object resource) {
    	m_resource = resource;
    }

    public Object getResourceData() {
	return m_resource;
    }

    /**
     * Empty hook. reallyDestroy calls it last, after this page's controls have been released.
     */
    public void destroy() {

    }

    /**
     * Tears the page down: releases the data, then walks the controls. It recurses into subpages,
     * destroys servlet controls and calls cleanup on controls that need it. The kind of each
     * control comes from m_controlflags, which notifyPageLoaded fills on the first request. Before
     * that every flag is zero, so only agData.cleanup and destroy run. An exception from one
     * control is swallowed so the remaining controls are still released.
     */
    public final void reallyDestroy() {
        
        agData.cleanup();
        
        int n = m_controlList.length;
        for (int i=0; i<n; i++) {
	    try {
		if ((m_controlflags[i] & FLAG_SUBPAGE) != 0) {
		    AgpPage subpage = (AgpPage)m_controlList[i];
		    subpage.reallyDestroy();
		} else if ((m_controlflags[i] & FLAG_SERVLET) != 0) {
                    ((Servlet)m_controlList[i]).destroy();
		} else if ((m_controlflags[i] & FLAG_NEEDS_CLEANUP) != 0) {
                    ((AgiPageCleanup)m_controlList[i]).cleanup();
		}
	    } catch (Exception ex) {
	    }
	}
	m_resource = null;
        destroy();
    }

    public ServletConfig getServletConfig() {
        return m_servletconfig;
    }

    public String getServletInfo() {
	return m_Name;
    }

    public void init(ServletConfig servletconfig) {
    	m_servletconfig = servletconfig;
    }

    public long getLastModified() {
	return m_LastModified;
    }

    public void setLastModified(long last_modified) {
	m_LastModified = last_modified;
    }

    /**
     * A subpage uses no request of its own here; the call walks up the parent links, so every page
     * in the tree sees the topmost page's request. getCurrentResponse below resolves the same way.
     */
    public AgiHttpServletRequest getCurrentRequest() {
        return (m_ParentPage == null ? m_CurrentRequest : m_ParentPage.getCurrentRequest());
    }

    public AgiHttpServletResponse getCurrentResponse() {
        return (m_ParentPage == null ? m_CurrentResponse : m_ParentPage.getCurrentResponse());
    }

    /**
     * Uses getSession(false), so reading never creates a session. With no request or no session
     * this returns null, and setSessionValue and removeSessionValue below do nothing.
     */
    public Object getSessionValue(String name) {
    	AgiHttpServletRequest req;
    	HttpSession session;
    	if ((req = getCurrentRequest()) != null && (session = req.getSession(false)) != null)
	    return session.getValue(name);
	return null;
    }

    public void setSessionValue(String name, Object value) {
    	AgiHttpServletRequest req;
    	HttpSession session;
    	if ((req = getCurrentRequest()) != null && (session = req.getSession(false)) != null)
	    session.putValue(name, value);
    }

    public void removeSessionValue(String name) {
    	AgiHttpServletRequest req;
    	HttpSession session;
    	if ((req = getCurrentRequest()) != null && (session = req.getSession(false)) != null)
	    session.removeValue(name);
    }

    /**
     * Forwards to the current request. With no request in progress, for example after
     * afterService, it throws AgoUnsupportedOperationException rather than returning null.
     */
    public Serializable invokeBusinessObject(String name, Serializable param) throws AgoUnsupportedOperationException, Exception {
        AgiHttpServletRequest req;
        if ((req = getCurrentRequest()) != null)
            return req.invokeBusinessObject(name, param);
        throw new AgoUnsupportedOperationException();
    }

    public Serializable invokeBusinessObject(String name) throws AgoUnsupportedOperationException, Exception {
        AgiHttpServletRequest req;
        if ((req = getCurrentRequest()) != null)
            return req.invokeBusinessObject(name);
        throw new AgoUnsupportedOperationException();
    }

    /**
     * When true, which is the default, service reads the query and order-by parameters from each
     * request and passes them to the data layer.
     */
    public boolean getUrlQueryMode() {
	return m_urlquerymode;
    }

    public void setUrlQueryMode(boolean enable) {
	m_urlquerymode = enable;
    }

    public AgiPageManager getPageManager() {
    	return m_pagemanager;
    }

    public void setPageManager(AgiPageManager pagemanager) {
    	m_pagemanager = pagemanager;
    }

    public void setDatabase(String database) {
        m_database = database;
    }

    public String getDatabase() {
    	return m_database;
    }

    /**
     * Returns null when no request is in progress. getPageURL relies on this value when it has to
     * build and cache its canonical URL.
     */
    public URL getDatabaseURL() {
    	AgiHttpServletRequest req = getCurrentRequest();
	return (req!=null?req.getDatabaseURL():null);
    }

    public String getPath() {
        return m_Path;
    }

    public boolean getEnableHTMLGeneration(){
 	return m_EnableHTMLGeneration;
    }

    public void setEnableHTMLGeneration(boolean enable) {
	m_EnableHTMLGeneration = enable;
    }

    public boolean getEnableHistoryFixup(){
    	return m_EnableHistoryFixup;
    }

    public void setEnableHistoryFixup(boolean flag) {
    	m_EnableHistoryFixup = flag;
    }

    public void setPath(String path) {
        m_Path = path;
    }

    /**
     * Applies the setting to every ancestor first, then to this page. Each page updates its own
     * form tag's ENCTYPE and adds the charset when one is known; with utf-8 the value is
     * "multipart/form-data; charset=utf-8". Turning the setting off removes ENCTYPE altogether.
     */
    public void setUseMultipartFormData(boolean use) {
	if (m_ParentPage != null) {
	    m_ParentPage.setUseMultipartFormData(use);
	}

    	String charset = "";
    	if (m_CharEncoding != null)
	    charset =  "; charset=" + m_CharEncoding;

        m_UseMultipartFormData = use;
        if (use) {
            if (m_FormTag != null)
                m_FormTag.setProperty("ENCTYPE", "multipart/form-data" + charset);
        } else {
            if (m_FormTag != null)
                m_FormTag.removeProperty("ENCTYPE");
	}
    }

    /**
     * The parent call recurses upward, so this answers for the topmost page. This page's own flag
     * is read only when it has no parent.
     */
    public boolean getUseMultipartFormData() {
    	if (m_ParentPage != null) {
	    return m_ParentPage.getUseMultipartFormData();
	}
        return m_UseMultipartFormData;
    }

    /**
     * The outermost page with a non-null form tag wins, so a subpage inside a page that has a form
     * reports that page's form. getBodyTag and getHeadTag resolve the same way.
     */
    public AgpTag getFormTag() {
        AgpTag tag = null;
	if (m_ParentPage != null) {
	    tag = m_ParentPage.getFormTag();
	}
   	if (tag != null) {
    	    return tag;
	}
	return m_FormTag;
    }

    public AgpTag getBodyTag() {
	AgpTag tag = null;
	if (m_ParentPage != null) {
	    tag = m_ParentPage.getBodyTag();
	}
	if (tag != null) {
	    return tag;
	}
	return m_BodyTag;
    }

    public AgpTag getHeadTag() {
	AgpTag tag = null;
	if (m_ParentPage != null) {
	    tag = m_ParentPage.getHeadTag();
	}
	if (tag != null) {
	    return tag;
	}
	return m_HeadTag;
    }


    /**
     * Controls whether outputScript writes the SCRIPT block. generateScriptInitializers also
     * checks each page's own flag, so a subpage can opt out separately.
     */
    public void setEnableGenerateScript(boolean scriptenable) {
        m_EnableGenerateScript = scriptenable;
    }

    public boolean getEnableGenerateScript() {
        return m_EnableGenerateScript;
    }

    public String getCharEncoding() {
        return m_CharEncoding;
    }

    /**
    *  Sets the character encoding used for the response/page and switches
    *  the form to multipart form data.
    *  @param encoding           The MIME encoding. One that is used by all browsers.
    *                            i.e. "iso-8859-1" for ISO Latin/1
    */
    public void setCharEncoding(String encoding) {
        // A non-null encoding also sets the converter name derived by StringMisc.getEncodingName;
        // null clears both. In either case the form is switched to multipart, which updates
        // ENCTYPE if a form tag exists.
        if (encoding != null) {
    		setCharEncoding(encoding, StringMisc.getEncodingName(encoding));
    	} else {
		setCharEncoding(null, null);
    	}
    	setUseMultipartFormData(true);
    }

    /**
     * Sets the MIME name and the converter name independently. The MIME name is what service and
     * afterService put into the Content-Type header.
     */
    public void setCharEncoding(String charEncoding, String charConverter) {
	m_CharEncoding = charEncoding;
	m_CharConverter = charConverter;
    }

    public void setFormDataCharEncoding(String encoding) {
    	m_FormDataCharEncoding = encoding;
    }

    public String getFormDataCharEncoding() {
    	return m_FormDataCharEncoding;
    }

    /**
     * Returns null until setFormDataCharEncoding has been given a non-null value. After that it
     * derives the converter name again on every call.
     */
    public String getFormDataCharConverter() {
    	if (m_FormDataCharEncoding == null)
	    return null;
    	return StringMisc.getEncodingName(m_FormDataCharEncoding);
    }

    /**
     * When set, service sorts the posted parameter names before dispatching them. Controls are
     * then notified in name order rather than in the request's enumeration order.
     */
    public void setSortPostedParameters(boolean sort) {
	m_SortPostedParameters = sort;
    }

    /**
     * Sets the parent link first, so that later delegation works. It then reads up to htmlsize
     * chars of source with m_InputCharConverter, or the platform default when that is null, reads
     * the serialized control map if one is given, and builds the control list.
     */
    public void loadPage(AgpPage parent, InputStream htmlsrc, ObjectInputStream controlStream, int htmlsize) throws Exception {

        m_ParentPage = parent;
	int i;
	try  {
	    InputStreamReader isr;
	    if (m_InputCharConverter == null) {
		isr = new InputStreamReader(htmlsrc);
	    } else {
		isr = new InputStreamReader(htmlsrc, m_InputCharConverter);
	    }
	    m_SourceCharArray = new char[htmlsize];
	    int n;
	    // read may return fewer chars than requested, so the loop keeps filling the next free
	    // slot. At end of stream it stops, and i holds the number of chars actually read, which
	    // becomes the CharBuffer length below.
	    for (i = 0; i < htmlsize; i += n) {
		if ((n = isr.read(m_SourceCharArray, i, htmlsize - i)) == -1) {
		    break;
		}
	    }
    	} catch (Exception e) {
	    // After a read or decoding failure the converter is reset, so a later load on this page
	    // decodes with the platform default. The exception still propagates.
	    m_InputCharConverter = null;  //fall back to default
	    throw e;
    	}
        m_Source = new CharBuffer(m_SourceCharArray, i);
	if (controlStream != null) {
	    // Without a control stream, m_Controls keeps its current value. createControlNameLookup
	    // creates an empty map if it is still null.
	    m_Controls = (AgpControls)controlStream.readObject();
	}
	loadPageHelper();
    }

    /**
     * Same as the stream form, except that the source comes from a string and no serialized
     * control map is read.
     */
    public void loadPage(
    AgpPage parent,
    String value
    ) throws Exception
    {
        m_ParentPage = parent;
        m_SourceCharArray = value.toCharArray();
        m_Source = new CharBuffer(
                m_SourceCharArray,
                m_SourceCharArray.length
           );
        loadPageHelper();
    }

    /**
     * Shared tail of both loadPage forms. It parses the source into controls, records the HEAD and
     * BODY tag pairs, and sizes the per-control arrays to the control count. It then fills the
     * local names, builds the reverse name map and runs the init hook. The flags stay zero until
     * notifyPageLoaded runs on the first request.
     */
    private void loadPageHelper() throws Exception {
	AgpPageLoader loader = new AgpPageLoader();
	Vector elements = new Vector();
	loader.parseHTML(this, m_Source, elements);
	m_HeadTag = loader.getHeadTag();
	m_HeadEndTag = loader.getHeadEndTag();
	m_BodyTag = loader.getBodyTag();
	m_BodyEndTag = loader.getBodyEndTag();
	int count = elements.size();
	m_controlList = new AgiPageControl[count];
	elements.copyInto(m_controlList);
	m_controlflags = new int[count];
	m_submitprocessors = new Vector();
	m_localcontrolnames = new String[count];
	AgoEditBuffer eb = new AgoEditBuffer();
	// A local name is the index between an S and an underscore; control 3 gets "S3_".
	// getControlIndexByNameSpace parses this form back into the index.
	for (int i=0; i<count; i++) {
	    eb.reset("S");
	    eb.append(i);
	    eb.append('_');
	    m_localcontrolnames[i] = eb.toString();
	}

	createControlNameLookup();

	init();
    }

    /**
     * Splits the user script at each "method " keyword found outside strings and comments. Element
     * 0 holds the text before the first method. Each later element starts with a method name,
     * because the keyword itself is skipped. For "<SCRIPT TYPE=x>f();method go(a){x();}</SCRIPT>"
     * the elements are "f();" and "go(a){x();}". Later code takes the text before the first "(" as
     * the method name.
     */
    void setUserScript(int beginpos, int endpos) {
	m_Methods = new Vector();
	int len = endpos - beginpos;
	String script = new String(m_SourceCharArray, beginpos, len);

	int pos = 0;
	// Skips an opening tag that carries attributes, and then an HTML comment opener on its own
	// line.
	if (StringMisc.startsWithIgnoreCase(script, "<SCRIPT ")) {
	    pos = script.indexOf(">") + 1;
	}
	if (script.startsWith("<!--\n", pos)) {
	    pos += "<!--\n".length();
	}

	while (pos < len) {
	    int newpos = script.indexOf("method ", pos);
	    // indexOf is only a quick test. findMethod then looks for the first keyword outside
	    // strings and comments, and can return -1 even though indexOf found a match.
	    if (newpos != -1)
			newpos = findMethod(script, pos);

	    if (newpos != -1) {
		String method = script.substring(pos, newpos);
		m_Methods.addElement(method);
		pos = newpos + "method ".length();
	    } else {
		String method = script.substring(pos);
		// The last segment loses its closing tag and its HTML comment closer, and is then trimmed.
		if (StringMisc.endsWithIgnoreCase(method, "</SCRIPT>")) {
		    method = method.substring(0, method.length() - "</SCRIPT>".length());
		}
		if (method.endsWith("//-->\n")) {
		    method = method.substring(0, method.length() - "//-->\n".length());
		}
		m_Methods.addElement(method.trim());
		break;
	    }
	}
    }

    private int findMethod(String script, int pos) {
	// find a method declaration in the javascript, skipping strings and comments
	int len = script.length() - "method ".length();
	while (pos < len) {
	    switch (script.charAt(pos)) {
	      case '"':
	      case '\'':
		{
		// skip a string
		    char delimitor = script.charAt(pos);
		    pos++;
		    while (script.charAt(pos) != delimitor && pos < len) {
			// Inside a string, a backslash before the delimiter steps over that delimiter, so an
			// escaped quote does not end the string.
			if (script.charAt(pos) == '\\' && script.charAt(pos+1) == delimitor)
			    pos++;
			pos++;
		    }
		break;
		}

	      case '/':
		{
		// '//' or '/*' for comments
		    if (script.charAt(pos+1) == '/') {
			while (script.charAt(pos) != '\n' && pos < len)
			    pos++;
		    } else if (script.charAt(pos+1) == '*') {
			while ((script.charAt(pos) != '*' || script.charAt(pos+1) != '/') && pos < len)
			    pos++;
			pos++;
		    }
		break;
		}

	      case '<':
		{
		// skip an html comment when it's used in a javascript segment
		    if (script.startsWith("<!--", pos))
			while (script.charAt(pos) != '\n' && pos < len)
			    pos++;
		break;
		}

	      case 'm':
		{
		// check to see if a method is starting
		    if (script.startsWith("method ", pos))
			return pos;
		break;
		}
	    }
	    pos++;
	}

	return -1;
    }



/*-- Page Controls --*/

    public AgpPage getParentPage() {
    	return m_ParentPage;
    }

    /**
     * Follows parent links up to the page that has no parent. Subpages use this to reach the
     * request-wide state held by the top page.
     */
    public AgpPage getTopmostPage() {
    	AgpPage page = this;
	AgpPage parent;
    	while ((parent = page.m_ParentPage) != null)
	    page = parent;
	return page;
    }

    /**
     * Looks the name up in the loaded control map. If no map was loaded, an empty one is created
     * on first use.
     */
    public AgiPageControl getControl(String name) {
    	if (m_Controls == null)
	    m_Controls = new AgpControls();
        return m_Controls.getControl(name);
    }

    /**
     * Returns null both when no control has that name and when the control is not a tag. getFrame
     * works the same way for frames.
     */
    public AgpTag getTag(String name) {
    	AgiPageControl ctrl = getControl(name);
	if (ctrl == null) return null;
	if (!(ctrl instanceof AgpTag)) return null;
	return (AgpTag)ctrl;
    }

    public AgpFrame getFrame(String name) {
    	AgiPageControl ctrl = getControl(name);
	if (ctrl == null) return null;
	if (!(ctrl instanceof AgpFrame)) return null;
	return (AgpFrame)ctrl;
    }

    public void setControl(String name, AgiPageControl control) {
    	if (m_Controls == null)
	    m_Controls = new AgpControls();
        m_Controls.putControl(name, control);
    }

    /**
     * Returns a copy of the array, so callers cannot replace entries in the page's own list. The
     * controls themselves are shared.
     */
    public AgiPageControl[] getControls() {
	return m_controlList.clone();
    }

    public AgpPage getPage(String pageurl) throws AgoApiException {

        String url = fullUrlForPage(m_database, pageurl);
        return m_pagemanager.getSessionManagedPage(url);
    }

    public void removePage(String pageurl) throws AgoApiException {

        String url = fullUrlForPage(m_database, pageurl);
        m_pagemanager.removeSessionManagedPage(url);
    }

    /**
     * Builds "/" + database + "/" + pages path + page. Without a colon, dbname is the database,
     * and the result is null when dbname is null. With a colon, the part before it names the
     * database. For "db:a.html" the buffer is "/db:" and the colon sits at position 3, index plus
     * one, because of the leading slash. It is overwritten with '/', which gives "/db/" + pages
     * path + "a.html".
     */
    public static String fullUrlForPage(String dbname, String pageurl) {

        AgoEditBuffer eb = new AgoEditBuffer("/");

        int index = pageurl.indexOf(':');
        if (index == -1) {
            if (null == dbname)
                return null;
            eb.append(dbname);
            eb.append('/');
            eb.append(AGC.getPagesPath());
            eb.append(pageurl);
        } else {
            eb.append(pageurl.substring(0, index+1));
            eb.setCharAt(index+1, '/');
            eb.append(AGC.getPagesPath());
            eb.append(pageurl.substring(index+1));
        }

        return eb.toString();
    }

    /**
     * Builds the reverse map from each control object to its name, so finding a control's name is
     * a hash lookup. Controls that are not in the name map get no entry.
     */
    private void createControlNameLookup() {
    	if (m_Controls == null) {
	    m_Controls = new AgpControls();
	}

    	m_ControlNameLookup = new Hashtable();
	Enumeration names = m_Controls.getNames();
	while (names.hasMoreElements()) {
	    String name = (String)names.nextElement();
	    Object control = m_Controls.getControl(name);
	    m_ControlNameLookup.put(control, name);
	}
    }

    /**
     * An unnamed control gets an empty string instead of null, so callers can use it directly as a
     * prefix.
     */
    private String lookupControlName(AgiPageControl control) {
    	String name = (String)m_ControlNameLookup.get(control);
	if (name == null) {
	    return "";
	}
	return name;
    }



//----------------------------------------------
// Script hooks
//----------------------------------------------

    private void generateScriptFunctions(Hashtable all_funcnames,
					 String	page_namespace,
					 Writer writer) throws IOException, ServletException {
    	// Writes the JavaScript functions for this page and, recursively, for its subpages and for
    	// HTML-control content. all_funcnames is shared by the whole tree: the first control to
    	// claim a name generates it, and later controls with the same name are skipped. With
    	// namespaces on, control i's prefix is the page prefix plus i and '_', so "S" with index 2
    	// gives "S2_". Otherwise the control's name is used.
    	AgoEditBuffer eb = (m_EnableNameSpace ? (new AgoEditBuffer(page_namespace.length()+4)) : null);

    	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    AgiPageControl control = m_controlList[i];
		String namespace;
		if (m_EnableNameSpace) {
		    eb.reset(page_namespace);
		    eb.append(i);
		    eb.append('_');
		    namespace = eb.toString();
		} else {
		    namespace = lookupControlName(control);
		}

		if (control instanceof AgpPage) {
    		    AgpPage subpage = (AgpPage)control;
		    subpage.generateScriptFunctions(all_funcnames, namespace, writer);
		} else if (control instanceof AgpHTMLControl) {
		    AgpPage subpage = ((AgpHTMLControl)control).getContent();
		    if (subpage!= null) {
			subpage.generateScriptFunctions(all_funcnames, namespace, writer);
		    }
		} else if (control instanceof AgiJavaScriptEnhanced) {
		    AgiJavaScriptEnhanced scripter = (AgiJavaScriptEnhanced)control;
		    if (scripter.getEnableHTMLGeneration()) {
			String[] funcnames = scripter.getFunctionNames();
			String[] methodnames = scripter.getMethodNames();
			if (funcnames != null) {
			    for (int j=0; j<funcnames.length; j++) {
				String funcname = funcnames[j];
				Object obj = all_funcnames.get(funcname);
				if (obj == null) {
				    all_funcnames.put(funcname, scripter);
				    scripter.generateFunction(funcname, writer);
				}
			    }
			}
			if (methodnames != null) {
			    for (int j=0; j<methodnames.length; j++) {
				String funcname = scripter.getFunctionNameForMethod(methodnames[j]);
				Object obj = all_funcnames.get(funcname);
				if (obj == null) {
				    all_funcnames.put(funcname, scripter);
				    scripter.generateFunction(funcname, writer);
				}
			    }
			}
		    }
		}
	}

	// Element 0, the text before the first method, is written as it is. Every later element
	// becomes a function prefixed with this page's namespace. On the top page "go(a){...}" becomes
	// "function Sgo(a){...}", and in a subpage at index 2 it becomes "function S2_go(a){...}".
	if (m_Methods != null) {
	    for (int i=0; i<m_Methods.size(); i++) {
		String method = (String)m_Methods.elementAt(i);
		writer.write("\n");
		if (i > 0) {
		    writer.write("function ");
		    writer.write(page_namespace);
		}
		writer.write(method);
	    }
	}
    }

    /**
     * For each named subpage, creates an object under this page's reference, such as "Page.sub",
     * and recurses into it. It then binds each of the subpage's user methods to its prefixed
     * function, as in "Page.sub.go=S2_go;". Only direct AgpPage controls are walked, and controls
     * with no name in the reverse map are skipped.
     */
    private void assignJavascriptMethodsForSubpages(String page_objectref,
						    String page_namespace,
						    Writer writer) throws IOException, ServletException {
	int i=0;
	int n=0;
	int j=0;

    	AgoEditBuffer eb = new AgoEditBuffer();

	for (i = 0; i < m_controlList.length; i++) {
	    AgiPageControl control = m_controlList[i];
	    String name = (String)m_ControlNameLookup.get(control);
	    if (name != null) {
		eb.reset(page_objectref);
		eb.append('.');
		eb.append(name);
		String objectref = eb.toString();
		String namespace;
		if (m_EnableNameSpace) {
		    eb.reset(page_namespace);
		    eb.append(i);
		    eb.append('_');
		    namespace = eb.toString();
		} else {
		    namespace = name;
		}
		if (control instanceof AgpPage) {
		    writer.write("\n");
		    writer.write(objectref);
		    writer.write("=new com_syrorio_AgpPage();");
		    AgpPage subpage = (AgpPage)control;
		    subpage.assignJavascriptMethodsForSubpages(objectref, namespace, writer);
		    if (subpage.m_Methods != null) {
			for (n=1; n<subpage.m_Methods.size(); n++) {
			    String method = (String)subpage.m_Methods.elementAt(n);
			    j = method.indexOf("(");
			    String methodname = method.substring(0, j);
			    writer.write("\n");
			    writer.write(objectref);
			    writer.write(".");
			    writer.write(methodname);
			    writer.write("=");
			    writer.write(namespace);
			    writer.write(methodname);
			    writer.write(";");
		        }
		    }
		}
	    }
	}
    }

    /**
     * Writes the client-side setup. Only the topmost page declares the page object, the submit
     * helper, its own method bindings and the subpage bindings, and then opens
     * com_syrorio_onBodyLoad. Everything written after that, by this page and by its subpages,
     * goes inside that function, and outputScript closes it. For the top page the early return
     * matches outputScript, which checks the same field before writing either part.
     */
    private void generateScriptInitializers(String page_objectref,
					    String page_namespace,
					    Writer writer) throws IOException, ServletException {
	if (!getEnableGenerateScript()) {
	    return;
	}

    	if (m_Controls == null)
	    m_Controls = new AgpControls();

	writer.write("\n");
	if (m_ParentPage == null) {
	    writer.write("var ");
	    writer.write(page_objectref);
	    writer.write("=new com_syrorio_AgpPage();");

	    // The helper is written only for a page with an input control or a non-empty subpage.
	    // initFormTag builds no form for an empty page, so there would be no AgEvtSrc field to
	    // fill.
	    if (! isEmptyForm()) {
		// submit helper that records the event source and submits the form
		writer.write("\nfunction com_syrorio_submit(name){document.forms[0].elements['AgEvtSrc'].value=name;document.forms[0].submit();}");
		writer.write(page_objectref);
		writer.write(".submit=com_syrorio_submit;");
	    }

	    // copy the user methods directly onto the page
    	    if (m_Methods != null) {
	    	for (int i=1; i<m_Methods.size(); i++) {
		    String method = (String)m_Methods.elementAt(i);
		    int j = method.indexOf("(");
		    String methodname = method.substring(0, j);
		    writer.write("\n");
		    writer.write(page_objectref);
		    writer.write(".");
		    writer.write(methodname);
		    writer.write("=");
		    writer.write(page_namespace);
		    writer.write(methodname);
		    writer.write(";");
		}
	    }

	    // assign methods from subpages
	    assignJavascriptMethodsForSubpages(page_objectref, page_namespace, writer);

	    writer.write("\nfunction com_syrorio_onBodyLoad(){");
	}

	// Rebinds tag event properties so they dispatch through the page object, as in
	// "Page.handle_btn_onclick();". This replaces the raw method text that outputPage set earlier.
	setupScriptEventHandlers(page_objectref);

	// When there is no form, control initializers are written only if some control is a subpage or
	// an HTML control; otherwise nothing more is written for this page.
	if (getFormTag() == null) {
	    int n=m_controlList.length;
	    int i;
	    for (i=0; i<n; i++) {
		if ((m_controlflags[i] & (FLAG_SUBPAGE|FLAG_HTMLCONTROL)) != 0) {
		    break;
		}
	    }
	    if (i == n) {
		 return;
	    }
	}

	AgoEditBuffer eb = new AgoEditBuffer();

	int n=m_controlList.length;
	for (int i = 0; i < n; i++) {

	    AgiPageControl control = m_controlList[i];
	    String name = (String)m_ControlNameLookup.get(control);
	    if (name != null) {
		eb.reset(page_objectref);
		eb.append('.');
		eb.append(name);
		String objectref = eb.toString();
		String namespace;
	    	if (m_EnableNameSpace) {
	    	    eb.reset(page_namespace);
	    	    eb.append(i);
	    	    eb.append('_');
	    	    namespace = eb.toString();
	        } else {
	    	    namespace = name;
	        }

		if (control instanceof AgpPage) {
		    AgpPage subpage = (AgpPage)control;
		    subpage.generateScriptInitializers(objectref, namespace, writer);
		} else if (control instanceof AgpHTMLControl) {
		    AgpPage subpage = ((AgpHTMLControl)control).getContent();
		    if (subpage != null) {
			subpage.generateScriptInitializers(objectref, namespace, writer);
		    }
		} else if (control instanceof AgiJavaScriptEnhanced) {
		    AgiJavaScriptEnhanced scripter = (AgiJavaScriptEnhanced)control;
		    if (scripter.getEnableHTMLGeneration()) {
			    // The control writes its own setup first. If it reports a script object name, its
			    // reference is pointed at that document object, and each of its methods is bound
			    // to the generated function name.
			    scripter.generateScriptInitializers(namespace, writer);
			String scriptername = scripter.getScriptObjectName(namespace);
			if (scriptername != null) {
			    writer.write("\n");
			    writer.write(objectref);
			    writer.write("=document.");
			    writer.write(scriptername);
			    writer.write(";");
			    String[] methodnames = scripter.getMethodNames();
			    if (methodnames != null) {
				for (int j=0; j<methodnames.length; j++) {
				    String methodname = methodnames[j];
				    String funcname = scripter.getFunctionNameForMethod(methodname);
				    writer.write("\n");
				    writer.write(objectref);
				    writer.write(".");
				    writer.write(methodname);
				    writer.write("=");
				    writer.write(funcname);
				    writer.write(";");
				}
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Connects user methods named handle_<object>_<event> to tag event attributes. For
     * "handle_btn1_onclick(e){...}" the last underscore splits off the event "onclick" and the
     * object "btn1". FORM and BODY, in any case, select this page's form and body tags; other
     * names go through the control map. Names without a second underscore are skipped, as are
     * names whose object is missing or is not a tag. The attribute gets a call through the page
     * object when one is given, and otherwise the whole method text.
     */
    private void setupScriptEventHandlers(String page_objectref) {
	if (m_Methods == null) {
	    return;
	}

	for (int i=1; i<m_Methods.size(); i++) {
	    String method = (String)m_Methods.elementAt(i);
	    int j = method.indexOf("(");
	    String methodname = method.substring(0, j);
	    if (! methodname.startsWith("handle_")) {
		continue;
	    }
	    int k = methodname.lastIndexOf("_");
	    if (k == -1 || k <= 6) {
		continue;
	    }

	    String event = methodname.substring(k+1);
	    String obj = methodname.substring(7, k);

	    AgiPageControl eventsrc = null;
	    if (obj.equalsIgnoreCase("FORM")) {
		eventsrc = m_FormTag;
	    } else if (obj.equalsIgnoreCase("BODY")) {
		eventsrc = m_BodyTag;
	    } else {
	    	eventsrc = m_Controls.getControl(obj);
	    }


	    if (eventsrc == null || !(eventsrc instanceof AgpTag)) {
		continue;
	    }
	    AgpTag tag = (AgpTag)eventsrc;
	    String dispatcher;
	    if (page_objectref != null) {
		dispatcher = new StringBuffer().append(page_objectref).append(".").append(methodname).append("();").toString();
	    } else {
		dispatcher = method;
	    }
	    tag.setProperty(event, dispatcher);
	}
    }



// ==== Output System Methods ====

    char[] getSource() {
	return m_SourceCharArray;
    }

    /**
     *	Output a page
     */
    private void outputPage(PrintWriter writer) throws IOException, ServletException {

	if (!m_EnableHTMLGeneration) {
	    return;
	}

	// Sets the event attributes to the raw handler text first. If the HEAD end tag triggers
	// outputScript, generateScriptInitializers replaces them with page-object dispatchers before
	// the BODY and the controls are written.
	setupScriptEventHandlers(null);

	notifyPageGenerateBegin();

	// Every image map gets its namespace-based properties before any HTML is written, whether or
	// not the map itself is marked for generation.
	int n=m_controlList.length;
	int i;

    	for (i=0; i<n; i++) {
	    AgiPageControl control = m_controlList[i];
	    if (control instanceof AgpImageMap) {
	        AgpImageMap imageMap = (AgpImageMap)control;
	    	String namespace;
        	if (m_EnableNameSpace) {
		    namespace = m_localcontrolnames[i];
	        } else {
		    namespace = lookupControlName(control);
		}
	        imageMap.updateProperties(namespace);
	    }
        }

	// Writing order: the HEAD tag as it is; the script block just before the HEAD end tag; the
	// BODY tag with its onload hook, followed by the form start; and the form end just before the
	// BODY end tag. A container writes all controls up to its end index, and setting i to that
	// index makes the loop continue after it.
	for (i=0; i<n; i++) {
	    if ((m_controlflags[i] & GENERATE_HTML) != 0) {
		AgiPageControl control = m_controlList[i];
	    	String namespace;

            	if (m_EnableNameSpace) {
	    	    namespace =  m_localcontrolnames[i];
		} else {
		    namespace = lookupControlName(control);
	 	}

                if (control instanceof AgpContainer) {
                    AgpContainer container = (AgpContainer)control;
                    generateHTMLForContainer(container, "S", namespace, writer);
                    i = container.m_EndIndex;
	    	} else if (control == m_HeadTag) {
                       control.generateHTML(namespace, writer);
	    	    } else if (control == m_HeadEndTag) {
                         // Uses the same condition as the BODY onload below, so the onload call is
                         // set exactly when this script block is written.
                         if (m_EnableGenerateScript && isECMAScriptCompatible()) {
                             outputScript(writer);
			 }
                         control.generateHTML(namespace, writer);
		    } else if (control == m_BodyTag) {
                         // This is to add the 'onload' event
		 	 if(isECMAScriptCompatible() && getEnableGenerateScript()) {
			     ((AgpTag)control).setProperty("onload", "com_syrorio_onBodyLoad();");
		 	 } else {
			     ((AgpTag)control).setProperty("onload", null);
		 	 }
                         control.generateHTML(namespace, writer);
                         outputFormTag(writer);	  // Output the FORM tag after the BODY tag
		     } else if (control == m_BodyEndTag) {
                         outputFormEndTag(writer);
                         control.generateHTML(namespace, writer);
		     } else {
		           control.generateHTML(namespace, writer);
	             }

	    }
    	}
    }

    /**
     *	Output a script block
     */
    protected void outputScript(PrintWriter writer) throws IOException, ServletException {
    	// Writes a SCRIPT block containing an empty com_syrorio_AgpPage constructor and all
    	// generated functions. It then writes the initializers, with "Page" as the object
    	// reference and "S" as the namespace, followed by the script queued through writeScript.
    	// The closing brace ends the com_syrorio_onBodyLoad function opened by
    	// generateScriptInitializers.
    	if (m_EnableGenerateScript) {
		writer.write("\n<SCRIPT>");
		writer.write("\n<!--");
		writer.write("\nfunction com_syrorio_AgpPage()");
		writer.write("\n{");
		writer.write("\n}");

		Hashtable all_funcnames = new Hashtable();
		generateScriptFunctions(all_funcnames, "S", writer);

		generateScriptInitializers("Page", "S", writer);

		if (m_CurrentResponseJavaScript.length() > 0) {
		    	m_CurrentResponseJavaScript.writeChars(writer);
		}

		writer.write("\n}");
		writer.write("\n//-->");
		writer.write("\n</SCRIPT>\n");
    	}
    }

    /**
     *	Output the form tag
     *  and its state code
     */
    protected void outputFormTag(PrintWriter writer) throws IOException, ServletException {
    	// write the form tag
    	if (m_FormTag != null) {
	    // The form is written with no namespace. It is followed by the event-source field that
	    // com_syrorio_submit fills and the state code field.
	    m_FormTag.generateHTML(null, writer);

	    // write the hidden form element to receive the navigator event
	    writer.write("<INPUT TYPE=HIDDEN NAME=\"AgEvtSrc\" VALUE=\"\">");

	    // write the hidden form element to carry state information
	    writer.write("<INPUT TYPE=HIDDEN NAME=\"");
	    writer.write(STATECODE);
	    writer.write("\" VALUE=\"");
	    // Each output increments the counter, so only the most recently written form carries the
	    // code that service accepts.
	    writer.write(String.valueOf(nextStateCode()));
	    writer.write("\">");
	}
    }

    /**
     * Only the topmost page keeps the counter, and subpages forward to it. With the counter at 4
     * this stores and returns 5, so a later post carrying 4 is treated as a state mismatch.
     */
    private int nextStateCode () {
	int i;

	if (m_ParentPage == null) {
	    m_pageStateCode = i = m_pageStateCode + 1;
	} else {
	    i = m_ParentPage.nextStateCode();
	}
	return i;
    }


    /* Output the end form tag */
    protected void outputFormEndTag(PrintWriter writer) throws IOException, ServletException {
    	// write the end form tag
    	if (m_FormEndTag != null)
		m_FormEndTag.generateHTML(null, writer);
    }

    /**
     * Decides on each request, from the BODY tag's $FORMTYPE, whether the page gets a generated
     * form. "THIS" posts back to this page's URL plus its query string and turns namespaces on.
     * "URL" takes the action, target and method from $FORMACTION, $FORMTARGET and $FORMMETHOD and
     * turns namespaces off. A missing type or "NONE" removes the form. Any other type, or THIS or
     * URL on a page with no input controls, leaves the form fields and the namespace setting
     * unchanged. With no BODY tag nothing is changed.
     */
    protected void initFormTag() {
	String formaction = null;

	if (m_BodyTag == null) {
	    return;
	}

	AgpTag bodytag = m_BodyTag;
	boolean isEmptyForm = isEmptyForm();
	String formtype = bodytag.getStringProperty("$FORMTYPE");

	if (formtype == null) {
	    m_FormTag = null;
	    m_FormEndTag = null;
	    m_EnableNameSpace = false;
	} else if (formtype.equalsIgnoreCase("THIS") && !isEmptyForm) {
	    m_FormTag = new AgpTag();
	    m_FormTag.setTagName("FORM");
	    m_FormTag.setProperty("NAME", "AG");
	    m_FormTag.setProperty("METHOD", "POST");
	    formaction = getPageURL().toString();
	    String querystring = getCurrentRequest().getQueryString();
	    if (querystring != null && querystring.length() > 0) {
		formaction = formaction + "?" + querystring;
	    }
	    // encodeURL lets the servlet container add session tracking to the action.
	    formaction = getCurrentResponse().encodeURL(formaction);
	    m_FormTag.setProperty("ACTION", formaction);
	    m_FormEndTag = new AgpTag();
	    m_FormEndTag.setTagName("/FORM");
	    m_EnableNameSpace = true;
	} else if (formtype.equalsIgnoreCase("URL") && !isEmptyForm) {
	    m_FormTag = new AgpTag();
	    m_FormTag.setTagName("FORM");
	    m_FormTag.setProperty("NAME", "AG");
	    formaction = bodytag.getStringProperty("$FORMACTION");
	    if (formaction != null) {
		AgiHttpServletResponse resp = getCurrentResponse();
		formaction = resp.encodeURL(formaction);
		m_FormTag.setProperty("ACTION", formaction);
	    }
	    String formtarget = bodytag.getStringProperty("$FORMTARGET");
	    if (formtarget != null) {
		m_FormTag.setProperty("TARGET", formtarget);
	    }
	    String formmethod = bodytag.getStringProperty("$FORMMETHOD");
	    if (formmethod != null) {
		m_FormTag.setProperty("METHOD", formmethod);
	    }
	    m_FormEndTag = new AgpTag();
	    m_FormEndTag.setTagName("/FORM");
	    m_EnableNameSpace = false;
	} else if (formtype.equalsIgnoreCase("NONE")) {
	    m_FormTag = null;
	    m_FormEndTag = null;
	    m_EnableNameSpace = false;
	}

	// use only the file part of an absolute action url
	if (formaction != null) {
	    try {
		URL url = new URL(formaction);
		m_FormTag.setProperty("ACTION", url.getFile());
	    } catch (MalformedURLException e) {
	    }
	}

	// Reapplies the multipart setting to the newly built tag, because a new tag has no ENCTYPE.
	if (m_FormTag != null && m_UseMultipartFormData) {
	    m_FormTag.setProperty("ENCTYPE", "multipart/form-data");
	}
    }

    /**
     * Returns true unless a control marked for HTML generation is an input-like control with
     * generation enabled, or is a subpage that is itself not empty. Only controls with the
     * GENERATE_HTML flag count, and the flags are zero until notifyPageLoaded has run.
     */
    private boolean isEmptyForm() {
	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    if ((m_controlflags[i] & GENERATE_HTML) != 0) {
		AgiPageControl control = m_controlList[i];
		if (control instanceof AgpButton || control instanceof AgpButtonRadio ||
		    control instanceof AgpButtonImage || control instanceof AgpButtonCheck ||
		    control instanceof AgpChoice || control instanceof AgpList ||
		    control instanceof AgpApplet || control instanceof AgpObject ||
		    control instanceof AgpFileUpload || control instanceof AgpTextArea ||
		    control instanceof AgpTextField || control instanceof AgpViewPanel) {
		    AgpControlBase controlBase = (AgpControlBase)control;
		    if (controlBase.getEnableHTMLGeneration()) {
			return false;
		    }
		} else if (control instanceof AgpPage && !((AgpPage)control).isEmptyForm()) {
		    return false;
		}
	    }
	}
	return true;
    }

    /**
     * Handles one request from start to end, and the order of the steps matters. The flags must
     * exist before initFormTag reads them. Path info may hand the request to a control and end the
     * call. Data is created or queried before parameters are applied. Posted values reach the
     * controls before the submit processors run, and expressions are evaluated before the page is
     * written.
     */
    public synchronized void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
	boolean invalid_history = false;
	boolean processRequestParams = true;
	boolean updateUnpostedControls = false;
	// A non-null saved request means the previous POST was answered with the reload script. This
	// request then renders that POST's page without firing events or reapplying parameters.
	boolean enable_events = (m_OriginalPostedRequest == null);

	try {
	    m_CurrentRequest = (AgiHttpServletRequest)request;
	    m_CurrentResponse = (AgiHttpServletResponse)response;
	    m_CurrentRequest.getParameterAsObject("hack");

	    // First request only: fills the control flags and initializes servlet controls. Passing
	    // null marks this page as the topmost page.
	    if (m_neverloaded) {
		m_neverloaded = false;
		notifyPageLoaded(null, m_CurrentRequest, m_CurrentResponse);
	    }

	    initFormTag();

	    // Path info such as "/S3_x" becomes "S3_x" and is offered to control 3 before normal
	    // processing. "/" alone, or no path info, gives null.
	    String pathinfo = m_CurrentRequest.getPathInfo();
	    if (pathinfo != null && pathinfo.length() > 1) {
		pathinfo = pathinfo.substring(1);
	    } else {
		pathinfo = null;
	    }
	    if (internalProcessPathInfo(pathinfo)) {
		return;
	    }

	    String query = null;
	    String orderby = null;
	    // An order-by without a query reuses the last query, so re-sorting keeps the current
	    // filter. Otherwise the new query, which may be null, is remembered.
	    if (m_urlquerymode) {
		query = request.getParameter(QUERY);
		orderby = request.getParameter(ORDERBY);
		if (orderby != null && query == null) {
		    query = m_currentQuery;
		} else {
		    m_currentQuery = query;
		}
	    }

	    // On the first request the topmost page asks the page manager to create the data sources
	    // with the initial query. Later GET requests run a query only when query text or an order
	    // was given, events are enabled and the data has properties.
	    if (m_nodatasources) {
		m_nodatasources = false;
		if (m_ParentPage == null) {
		    m_pagemanager.createDataSources(this, query, orderby);
		}
	    } else if (m_CurrentRequest.getMethod().equals("GET")) {
		if ((query != null || orderby != null) && enable_events && agData.getPropertyCount() != 0) {
		    agData.query(query, orderby);
		}
		processRequestParams = true;
	    }

	    // Every POST marks the history as invalid. A matching state code means the browser posted
	    // the latest form, so values are applied and controls that posted nothing are notified
	    // too. A stale code is passed to handleStateMismatch, and the default MISMATCH_GET ignores
	    // the posted values. An unparsable code also ignores them. A POST without a state code
	    // keeps processRequestParams true but skips the unposted-control updates.
	    if (m_CurrentRequest.getMethod().equals("POST")) {
		invalid_history = true;
		String[] ar = m_CurrentRequest.getParameterValues(STATECODE);
		if (ar != null && ar[0] != null) {
		    try {
			int browserState = Integer.parseInt(ar[0]);
			if (browserState == m_pageStateCode) {
			    processRequestParams = true;
			    updateUnpostedControls = true;
			} else {
			    try {
				boolean mismatchPost = (handleStateMismatch() == MISMATCH_POST);
				processRequestParams = mismatchPost;
				updateUnpostedControls = mismatchPost;
			    } catch (Exception ex) {
				ex.printStackTrace();
				throw new AgoPageWrapperException(ex);
			    }
			}
		    } catch (NumberFormatException nfExp) {
			nfExp.printStackTrace();
			processRequestParams = false;
			updateUnpostedControls = false;
		    }
		}
	    }

	    // The per-request script is cleared only for fresh requests, so a replayed request keeps
	    // what the original POST queued. The user page-loaded hook fires once in the page's life,
	    // before the first request-begin notification.
	    if (enable_events) {
		m_CurrentResponseJavaScript.setLength(0);
		if (m_notifyuserload) {
		    try {
			m_notifyuserload = false;
			firePageLoaded(m_CurrentRequest, m_CurrentResponse);
		    } catch (Exception ex) {
			ex.printStackTrace();
			throw new AgoPageWrapperException(ex);
		    }
		}
		notifyPageRequestBegin(m_CurrentRequest, m_CurrentResponse);
	    }

	    // Notified flags and submit processors are reset on every request, including replays.
	    clearNotifyFlags();
	    m_submitprocessors.removeAllElements();

	    Enumeration e = null;
	    if (enable_events) {
		if (processRequestParams) {
		    e = m_CurrentRequest.getParameterNames();
		}
	    } else {
		// continue with the request preserved by the history fixup
		m_OriginalPostedRequest.attachClient(m_CurrentRequest);
		// The saved POST, with the new client attached, replaces this request for the rest of the
		// call. e stays null, so no parameters are processed.
		m_CurrentRequest = m_OriginalPostedRequest;
		m_OriginalPostedRequest = null;
	    }

	    if (e != null) {
		// Names are gathered into an array that grows by 100 slots at a time; 250 names pass
		// through sizes 100, 200 and 300. The array is then trimmed to the count and sorted with
		// compare.
		if (m_SortPostedParameters) {
		    int block = 100;
		    String[] names = new String[block];
		    int k = 0;
		    while (e.hasMoreElements()) {
			if (k >= names.length) {
			    String[] temp = new String[names.length + block];
			    System.arraycopy(names, 0, temp, 0, names.length);
			    names = temp;
			}
			names[k++] = (String)e.nextElement();
		    }
		    String[] temp = new String[k];
		    System.arraycopy(names, 0, temp, 0, k);
		    Qsort.sort(temp, false, this);
		    Vector v = new Vector(k);
		    for (int j=0; j<k; j++) {
			v.addElement(temp[j]);
		    }
		    e = v.elements();
		}

		while (e.hasMoreElements()) {
		    AgiPageSubmitProcessor submit_processor = null;
		    String name = (String)e.nextElement();
		    Object valueobj = m_CurrentRequest.getParameterAsObject(name);
		    // A link-event parameter turns the response into a redirect back to the topmost page's
		    // URL, which afterService sends, and notifies the named control. For the whole
		    // request, controls that posted nothing are then not updated.
		    if (name.startsWith(AgpLabel.EVENT_LINK_PARAM) && valueobj instanceof String) {
			URL u = getTopmostPage().getPageURL();
			if (u != null) {
			    m_redirectURL = u.toString();
			}
			String controlName;
			if (valueobj instanceof String) {
			    controlName = (String)valueobj;
			} else if (valueobj instanceof String[] && ((String[])valueobj).length > 0) {
			    controlName = ((String[])valueobj)[0];
			} else {
			    controlName = "";
			}
			submit_processor = notifyPostValue(controlName, AgpLabel.EVENT_LINK_PARAM);
			updateUnpostedControls = false;
		    } else if (name.equals("AgEvtSrc")) {
			String controlName;
			if (valueobj instanceof String) {
			    controlName = (String)valueobj;
			} else if (valueobj instanceof String[] && ((String[])valueobj).length > 0) {
			    controlName = ((String[])valueobj)[0];
			} else {
			    controlName = "";
			}
			String value = "";
			submit_processor = notifyPostValue(controlName, value);
		    } else if (valueobj instanceof String) {
			String value = (String)valueobj;
			submit_processor = notifyPostValue(name, value);
		    } else if (valueobj instanceof String[]) {
			submit_processor = notifyPostValues(name, (String[])valueobj);
		    }
		    if (submit_processor != null) {
			m_submitprocessors.addElement(submit_processor);
		    }
		}

		// Runs after every posted value has been delivered, so the notified flags are complete
		// when notifyUnpostedControls checks them.
		if (updateUnpostedControls) {
		    notifyUnpostedControls(m_submitprocessors);
		}

		// Submit processors run last, in the order they were collected, after all posted values
		// and unposted notifications have been delivered.
		int n = m_submitprocessors.size();
		for (int i=0; i<n; i++) {
		    ((AgiPageSubmitProcessor)m_submitprocessors.elementAt(i)).notifySubmit();
		}
	    }

	    // Expressions are evaluated for this page and its subpages whether or not any parameters
	    // were applied.
	    evaluateAllExpressions();

	    // Nothing is written while a redirect is pending or when the response was forwarded. A
	    // POST from a script-capable agent with history fixup on gets the reload script instead of
	    // the page, and the request is saved so the next request renders it.
	    if (m_redirectURL == null && !m_CurrentResponse.getForwarded()) {
		// The Content-Type label uses m_CharEncoding, and Last-Modified comes from
		// setLastModified.
		m_CurrentResponse.setContentType("text/html; charset=" + m_CharEncoding);
		m_CurrentResponse.setDateHeader("Last-Modified", m_LastModified);
		PrintWriter writer = response.getWriter();
		if (invalid_history && isECMAScriptCompatible() && m_EnableHistoryFixup) {
		    outputReloadScript(writer, isSameReferringPage((HttpServletRequest)request));
		    m_OriginalPostedRequest = m_CurrentRequest;
		} else {
		    outputPage(writer);
		}
	    }

	    // The request-end notification is skipped under the same test that selects the reload
	    // script, which leaves it to a later request.
	    if (!invalid_history || !isECMAScriptCompatible() || !m_EnableHistoryFixup) {
		notifyPageRequestEnd(m_CurrentRequest, m_CurrentResponse);
	    }
	} catch (AgoException ex) {
	    ex.printStackTrace();
	    // Framework exceptions are wrapped in a servlet exception that carries the request URI.
	    throw new AgoServletException(ex, PageRsrc.getIC(), PageRsrc.PAGE_EXCEPTION, m_CurrentRequest.getRequestURI(), null);
	}
    }

    /**
     * Comparator that Qsort uses when posted names are sorted. Both arguments must be Strings.
     */
    public int compare(Object o1, Object o2) {
	String s1 = (String)o1;
	String s2 = (String)o2;
	return s1.compareTo(s2);
    }

    /**
     * Counterpart of the attachClient call in service, for a request that is still saved for
     * replay.
     */
    public final void detachClient() {
	if (null != m_OriginalPostedRequest) {
	    m_OriginalPostedRequest.detachClient();
	}
    }

    /**
     * Must follow service. A redirect pending from showPage, setRedirection or a link event is
     * sent here as a 302 with an encoded Location header and a short HTML body, and is then
     * cleared. The request and response references are dropped every time, so methods that read
     * the current request find none afterwards.
     */
    public final synchronized void afterService() {
	if (m_redirectURL != null) {
	    try {
		String encodeURL = m_CurrentResponse.encodeRedirectUrl(m_redirectURL);
		m_CurrentResponse.setStatus(302);
		m_CurrentResponse.setHeader("Location", encodeURL);
		m_CurrentResponse.setContentType("text/html; charset=" + m_CharEncoding);
		PrintWriter writer = m_CurrentResponse.getWriter();
		writer.write("<HTML><BODY>Moved Temporarily: <a href=\"" + m_redirectURL + "\"></BODY></HTML>");
	    } catch (IOException ioex) {
	    }
	    m_redirectURL = null;
	}
	m_CurrentRequest = null;
	m_CurrentResponse = null;
    }

    /**
     * Compares the referer, without its query string, with this page's URL by file. A missing or
     * unparsable referer counts as a different page.
     */
    private boolean isSameReferringPage(HttpServletRequest request) {
	boolean bRet = false;
	String referer = request.getHeader("referer");
	if (referer != null) {
	    int hookpos = referer.indexOf('?');
	    if (hookpos != -1) {
		referer = referer.substring(0, hookpos);
	    }
	    try {
		URL referringURL = AgoURLHelper.createAgHttpURL(referer);
		bRet = referringURL.sameFile(getPageURL());
	    } catch (MalformedURLException mf) {
	    }
	}
	return bRet;
    }

    /**
     * Writes a bare page that keeps the BODY colour and background. Its script steps back one
     * history entry when the post came from this same page. Otherwise location.replace swaps the
     * current history entry for a new load of the page path.
     */
    private void outputReloadScript(PrintWriter writer, boolean bSamePage) {
	writer.write("\n<HTML><HEAD></HEAD><BODY");
	if (m_BodyTag != null) {
	    String bgcolor = m_BodyTag.getStringProperty("BGCOLOR");
	    if (bgcolor != null) {
		writer.write(" BGCOLOR=\"" + bgcolor + "\"");
	    }
	    String background = m_BodyTag.getStringProperty("BACKGROUND");
	    if (background != null) {
		writer.write(" BACKGROUND=\"" + background + "\"");
	    }
	}
	writer.write("><SCRIPT>");
	if (bSamePage) {
	    writer.write("\nwindow.history.go(-1);");
	} else {
	    writer.write("\nwindow.location.replace(\"");
	    writer.write(getPageURL().getFile());
	    writer.write("\");");
	}
	writer.write("\n</SCRIPT></BODY></HTML>");
    }

    /**
     * Routes path info by its leading namespace: "S3_5_x" selects control 3. A subpage receives
     * "5_x" and repeats the lookup; a servlet control is serviced with the current request. Paths
     * that no control handles go to the processPathInfo hook, whose exceptions are wrapped. A true
     * result tells service the response is complete.
     */
    protected boolean internalProcessPathInfo(String pathinfo) throws ServletException, IOException {
	if (pathinfo == null) {
	    return false;
	}

	boolean handled = false;
	AgiPageControl control = getControlByNameSpace(pathinfo);
	if (control != null) {
	    if (control instanceof AgpPage) {
		handled = ((AgpPage)control).internalProcessPathInfo(stripNameSpace(pathinfo));
	    } else if (control instanceof Servlet) {
		Servlet servlet = (Servlet)control;
		servlet.service(getCurrentRequest(), getCurrentResponse());
		handled = true;
	    }
	}
	if (handled) {
	    return true;
	}

	try {
	    return processPathInfo(pathinfo);
	} catch (Exception ex) {
	    throw new AgoPageWrapperException(ex);
	}
    }

    /**
     * Hook for subclasses. Returning true stops service before parameters are processed and before
     * the page is written.
     */
    protected boolean processPathInfo(String pathInfo) throws Exception {
    	return false;
    }

    public boolean handlePageException(Exception exc, AgiHttpServletRequest request, AgiHttpServletResponse response) {
    	return false;
    }

    public String getUserAgent() {
   	AgiHttpServletRequest req = getCurrentRequest();
	return (req==null?null:req.getHeader("user-agent"));
    }

    /**
     * The MSIE test runs first, so an agent string that matches both checks counts only for
     * isIE4CSSCompatible.
     */
    public boolean isNS4LayerCompatible() {
	if (isIE4CSSCompatible()) return false;
	String user_agent = getUserAgent();
	if (user_agent == null) return false;
	if (user_agent.indexOf("Mozilla/4") == -1 &&
	    user_agent.indexOf("Mozilla/5") == -1) return false;
	return true;
    }

    public boolean isIE4CSSCompatible() {
	String user_agent = getUserAgent();
	if (user_agent == null) return false;
	if (user_agent.indexOf("MSIE 4") == -1 &&
	    user_agent.indexOf("MSIE 5") == -1) return false;
	return true;
    }

    /**
     * Only agent strings containing Mozilla/3, Mozilla/4 or Mozilla/5 pass, and a missing header
     * fails. This test decides whether script, onload hooks and the history fixup are written.
     */
    public boolean isECMAScriptCompatible() {
	String user_agent = getUserAgent();
	if (user_agent == null) return false;
	if (user_agent.indexOf("Mozilla/3") == -1 &&
	    user_agent.indexOf("Mozilla/4") == -1 &&
	    user_agent.indexOf("Mozilla/5") == -1) return false;
	return true;
    }

    public boolean isCSSPCompatible() {
	return isIE4CSSCompatible();
    }

    public boolean showPage(String pageSpec) {

    	return (showPage(pageSpec, null, null, null));
    }

    public boolean showPage(String pageSpec, String query, String orderby) {
    	return(showPage(pageSpec, query, orderby, null));
    }

    /**
     * Subpages forward to the topmost page, so the redirect is stored where afterService reads it.
     * When no URL can be built it returns false and leaves any earlier redirect in place.
     */
    public boolean showPage(String pageSpec, String query, String orderby, Hashtable params) {
    	if (m_ParentPage != null) {
	    return m_ParentPage.showPage(pageSpec, query, orderby, params);
	}
	URL newURL = getPageURL(pageSpec, query, orderby, params);
	if (newURL!=null) m_redirectURL = newURL.toString();
	return (newURL != null);
    }

    public void setRedirection(String new_url) {
	m_redirectURL = new_url;
    }

    /**
     * Return either a control or subpage given a namespace
     */
    public AgiPageControl getControlByNameSpace(String name) {
    	int i = getControlIndexByNameSpace(name);
	return (i==-1 ? null : m_controlList[i]);
    }

    /**
     * Parses the index from a namespace such as "S3_x" or "3_x": the digits before the first
     * underscore, after an optional leading S. Returns -1 for null, for a name with no underscore,
     * for non-numeric text and for an index outside the control list.
     */
    public int getControlIndexByNameSpace(String name) {
	int index=-1;

	if (name != null) {
	    int i = name.indexOf('_');
	    if (i != -1) {
		String indexstring;
		if (name.startsWith("S")) {
		    indexstring = name.substring(1, i);
		} else {
		    indexstring = name.substring(0, i);
		}
		try {
		    index = Integer.valueOf(indexstring);
                } catch (NumberFormatException ex) {
                    index = -1;
                }
		if (m_controlList == null || index < 0 || index >= m_controlList.length) {
		    index = -1;
		}
	    }
	}
	return index;
    }

    /**
     * Drops everything up to and including the first underscore, so "S3_5_x" becomes "5_x". A name
     * without an underscore, or null, is returned unchanged.
     */
    public String stripNameSpace(String name) {
    	if (name == null) {
	    return name;
	}
	int i = name.indexOf('_');
	if (i == -1) {
	    return name;
	}
	return name.substring(i+1);
    }

    /**
     * Return the prefix string associated with this control. Eg "Page"
     */
    public String getPrefix() {
    	return "Page";
    }

    /**
     * Build the html buffer of this subpage
     */
    public void generateHTML(String master_namespace, PrintWriter writer) throws IOException, ServletException {

	// Writes this page's content inside a parent page. It writes its own form only when the parent
	// has none, and can wrap the content in a full-width table that carries the BODY colours. Only
	// the controls between its BODY and BODY end tags are written, or all from the start when it
	// has no BODY tag. Control i's namespace is the prefix given by the parent plus i and '_', so
	// "S2_" and control 5 give "S2_5_".
	if (!m_EnableHTMLGeneration)
	    return;

        notifyPageGenerateBegin();

	// write the form tag
        if (m_ParentPage.getFormTag() == null && m_FormTag != null) {
	    m_FormTag.setProperty("NAME", master_namespace);
	    outputFormTag(writer);
	}


   	if (m_EmbedHTMLInTable) {
	    writer.write("\n<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%");
	    if (m_BodyTag != null) {
		String value;
		if ((value = m_BodyTag.getStringProperty("BGCOLOR")) != null) {
		    writer.write(" BGCOLOR=\"");
		    writer.write(value);
		    writer.write("\"");
		}
		if ((value = m_BodyTag.getStringProperty("BACKGROUND")) != null) {
		    writer.write(" BACKGROUND=\"");
		    writer.write(value);
		    writer.write("\"");
		}
 	    }
	    writer.write(">\n<TR><TD>");
        }

        // Kept for file uploads, whose posted names include this prefix; the private
        // notifyPostValue builds them from it.
        m_mynamespace = master_namespace;

	boolean body=false;
	if (m_BodyTag == null) body = true;

    	AgoEditBuffer eb = (m_EnableNameSpace ? (new AgoEditBuffer(master_namespace.length()+4)) : null);

    	int n=m_controlList.length;
    	int i;

    	for (i=0; i<n; i++) {
	    AgiPageControl control = m_controlList[i];
	    if (control instanceof AgpImageMap) {
	        AgpImageMap imageMap = (AgpImageMap)control;
	    	String namespace;
        	if (m_EnableNameSpace) {
            	    eb.reset(master_namespace);
            	    eb.append(i);
            	    eb.append('_');
	    	    namespace = eb.toString();
	        } else {
	            namespace = lookupControlName(control);
	        }
	        imageMap.updateProperties(namespace);
	    }
        }

	for (i=0; i<n; i++) {
	    if ((m_controlflags[i] & GENERATE_HTML) != 0) {
		AgiPageControl control = m_controlList[i];
		String namespace;

		if (m_EnableNameSpace) {
		    eb.reset(master_namespace);
		    eb.append(i);
		    eb.append('_');
		    namespace = eb.toString();
		} else {
		    namespace = lookupControlName(control);
		}
		// Containers are written even before the BODY tag is reached, because this branch comes
		// before the body test.
		if (control instanceof AgpContainer) {
		    AgpContainer container = (AgpContainer)control;
		    generateHTMLForContainer(container, master_namespace, namespace, writer);
		    i = container.m_EndIndex;
		} else if (control == m_BodyTag && control != null) {
		    body = true;
		} else if (control == m_BodyEndTag && control != null) {
		    break;
		} else if (body) {
    		    control.generateHTML(namespace, writer);
		}
		}
		}

        if (m_EmbedHTMLInTable) {
            writer.write("\n</TD></TR></TABLE>");
        }

	// write the end form tag
        if (m_ParentPage.getFormTag() == null && m_FormTag != null) {
	    outputFormEndTag(writer);
	}
    }

//-------------------------------------
// Client event notification
//-------------------------------------

    public AgiPageSubmitProcessor notifyPostValue(String name, String value) throws IOException, ServletException {
	// Finds the control from the name's namespace index, marks it as notified and passes the value
	// on. A name that matches no control returns null and is ignored.
	AgiPageSubmitProcessor submit_processor = null;
    	int index = getControlIndexByNameSpace(name);
	if (index != -1) {
	    submit_processor = notifyPostValue(getNotifiedControl(index), name, value);
	}
	return submit_processor;
    }

    /**
     * Only one namespace level is stripped here; the control, for example a subpage, handles the
     * rest.
     */
    public AgiPageSubmitProcessor notifyPostValues(String name, String[] values) throws IOException, ServletException {
    	int index = getControlIndexByNameSpace(name);
	if (index != -1) {
	    String strippedname = stripNameSpace(name);
	    return getNotifiedControl(index).notifyPostValues(strippedname, values);
	}
	return null;
    }

    /**
     * Setting FLAG_NOTIFIED here is what notifyUnpostedControls later tests, through
     * NEED_NOTIFY_MASK, during the same request.
     */
    private AgiPageControl getNotifiedControl(int index) {
    	m_controlflags[index] |= FLAG_NOTIFIED;
    	return m_controlList[index];
    }

    /**
     * A file upload reads its type and bytes from the request under the stored prefix plus the
     * name. A subpage with prefix "S3_" that receives "5_file" reads "S3_5_file". Empty values
     * skip uploads and return no processor. Other controls get the name with its first namespace
     * level removed.
     */
    private AgiPageSubmitProcessor notifyPostValue(AgiPageControl control, String name, String value) throws IOException, ServletException {
	AgiPageSubmitProcessor submit_processor = null;
	String strippedname = stripNameSpace(name);

	if (control instanceof AgpFileUpload) {
	    if (!StringMisc.isEmpty(value)) {
		AgiHttpServletRequest req = getCurrentRequest();
		String qname = new StringBuffer().append(m_mynamespace).append(name).toString();
		String mimetype = req.getFileContentType(qname);
		byte content[] = req.getFileContent(qname);
		((AgpFileUpload)control).notifyPostValue(strippedname, value, mimetype, content);
	    }
	} else {
    	    submit_processor = control.notifyPostValue(strippedname, value);
	}
	return submit_processor;
    }


    /**
     * Clears bit 0x10000000, the notified flag, for every control and recursively in subpages.
     * Content pages of HTML controls are not reached here.
     */
    private void clearNotifyFlags() {
	int n=m_controlList.length;
	for (int i=0; i<n; i++) {
    	    m_controlflags[i] &= MASK_CLEAR_NOTIFIED;
            if ((m_controlflags[i] & FLAG_SUBPAGE) != 0) {
	    	AgpPage subpage = (AgpPage)m_controlList[i];
            	subpage.clearNotifyFlags();
            }
	}
    }

    /**
     * Gives controls that posted nothing a chance to react. Subpages and HTML-control content
     * recurse, and view panels are notified with a null name and value; any processor a view panel
     * returns is dropped. Other controls are notified with nulls only when their bits under
     * NEED_NOTIFY_MASK equal NOTIFY_POST_VALUE_ALWAYS. Because the mask includes the notified bit,
     * that test depends on whether the control was already notified in this request.
     */
    private void notifyUnpostedControls(Vector submitprocessors) throws IOException, ServletException {
    	int n=m_controlflags.length;
	for (int i=0; i<n; i++) {
    	    AgiPageControl c = m_controlList[i];
            if ((m_controlflags[i] & FLAG_SUBPAGE) != 0) {
		AgpPage subpage = (AgpPage)c;
		subpage.notifyUnpostedControls(submitprocessors);
	    } else if ((m_controlflags[i] & FLAG_HTMLCONTROL) != 0) {
		AgpPage subpage = ((AgpHTMLControl)c).getContent();
		if (subpage != null) {
		    subpage.notifyUnpostedControls(submitprocessors);
		}
	    } else if ((m_controlflags[i] & FLAG_VIEW) != 0) {
		AgpViewPanel view = (AgpViewPanel)c;
		view.notifyPostValue(null, null);
    	    } else if ((m_controlflags[i] & NEED_NOTIFY_MASK) == NOTIFY_POST_VALUE_ALWAYS) {
		// the control wants notification but received no posted value
		AgiPageSubmitProcessor sp = notifyPostValue(c, null, null);
		if (sp != null) {
		    submitprocessors.addElement(sp);
		}
	    }
	}
    }

    public void setAutomaticQuery(boolean autoQuery) {
    	agData.setAutomaticQuery(autoQuery);
    }

 /*-- TableDataStoreUser interface support --*/

    public void initAsMainPage(AgMetaData datasources) throws AgoException {
	TableDataStore.initHierarchy(this, datasources);
    }

    public boolean usingTableDataStore() {
    	return true;
    }

    public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException {
        agData.initTableDataStore(topLevel, dataSource, rowKeyPrefix);
    }

    public void tableDataStoreQuery(String q, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException {
    	agData.tableDataStoreQuery(q, orderby);
    }

    public TableDataStore getTableDataStore() {
    	return(agData.getTableDataStore());
    }

    public String getTableDataStoreName() {
	return m_Name;
    }

    public String getTableDataStoreDatabase() {
	return(m_database);
    }

    /**
     * Lists the child controls that use a table data store. During a refresh, controls that are
     * link-bound in the binding manager are left out. Returns null rather than an empty Vector
     * when there are none.
     */
    public Vector getTableDataStoreChildren() {
	Vector tdsUserList = new Vector();

	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    AgiPageControl control = m_controlList[i];
	    if (control instanceof TableDataStoreUser &&
	    	((TableDataStoreUser)control).usingTableDataStore() &&
	    	(m_inRefresh == false || !agDataMgr.isLinkBound(control))) {
	    	tdsUserList.addElement(control);
	    }
	}
	if (tdsUserList.size() == 0)
	    return null;

	return tdsUserList;
    }

    public void fixupTableDataStoreException(Exception e) {
	agData.fixupTableDataStoreException(e);
    }

    public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException{
    	agData.clearRows();
    }

    /**
     * This page exposes no values through this interface: reads give null and writes return false.
     */
    public Object ag_getValue(DataCursor cursor, int valueID, Object param1, Object param2) {
    	return(null);
    }

    public boolean ag_setValue(DataCursor cursor, int valueID, Object param1, Object param2, Object value) {
    	return false;
    }

    /**
     * Called at the start of each request, so every radio group can reset its per-request state.
     */
    void beginRadioRequest() {
        for (int i=0; i<m_groupcount; i++) {
            m_groups[i].beginRequest();
        }
    }

    /**
     * Finds or creates the group, then adds the button. The array grows by four slots: it is
     * allocated with four when there are no groups, and grows from four to eight when a fifth
     * group arrives.
     */
    PvpRadioGroup addRadioButton(AgpButtonRadio button, String groupname) {
        PvpRadioGroup group = findGroup(groupname);
        if (group == null) {
            group = new PvpRadioGroup(groupname);
            if (m_groupcount == 0 || m_groupcount == m_groups.length) {
                PvpRadioGroup[] groups = new PvpRadioGroup[m_groupcount + 4];
                if (m_groupcount > 0) {
                    System.arraycopy(m_groups, 0, groups, 0, m_groupcount);
                }
                m_groups = groups;
            }
            m_groups[m_groupcount ++] = group;
        }
        group.addButton(button);
        return group;
    }

    /**
     * Linear search by group name using Misc.equals. Returns null when no group matches.
     */
    PvpRadioGroup findGroup(String groupname) {
        for (int i=0; i<m_groupcount; i++) {
            if (Misc.equals(m_groups[i].getGroupName(), groupname)) {
                return m_groups[i];
            }
        }
        return null;
    }

    public void globalValidationTest() throws AgoValidationException{
    }

    public void globalValidationFailed(AgoPropertyChangeEvent event) throws AgoValidationException{
    }

    public AgoBindingManager getAgoBindingManager() {
		return(agDataMgr);
    }

    public AgiBindingManagerOwner getProxyParent() {
		return getParentPage();
    }

    public void doValidationFailedUI(String message) {
    }

    /**
     * Falls back to the JVM default locale until a client locale is set.
     */
    public Locale getLocale() {
    	return(m_clientLocale != null ? m_clientLocale : Locale.getDefault());
    }

    public void setLocale(Locale locale) {
		m_clientLocale = locale;
    }

    public String getTimeZoneID() {
    	return(m_clientTimeZone);
    }

    public void setTimeZoneID(String zoneStr) {
    	m_clientTimeZone = zoneStr;
    }

    protected void addExpDependencies() {
    }

    /**
     * Writes a container: its begin markup, then each block wrapped in block begin and end markup,
     * then its end markup. Summary-list blocks go through generateHTMLForList, and other blocks
     * write their controls directly. A container with generation disabled writes nothing, and the
     * caller still skips past its controls.
     */
    private void generateHTMLForContainer(AgpContainer container, String master_namespace,
				 	  String container_namespace, PrintWriter writer) throws IOException, ServletException {

	if (!container.getEnableHTMLGeneration()) {
	    return;
    	}

	container.generateContainerBeginHTML(container_namespace, writer);
	for (AgpBlock block = container.nextBlock(); block != null; block = container.nextBlock()) {
	    String block_namespace = container.generateBlockBeginHTML(block, master_namespace, container_namespace, writer);

	    if (block instanceof AgpSummaryList) {
		generateHTMLForList(block, master_namespace, block_namespace, writer);
	    } else {
		generateHTMLForBlock(block, block_namespace, writer);
	    }

	    container.generateBlockEndHTML(block, block_namespace, writer);
	}
	container.generateContainerEndHTML(container_namespace, writer);
    }

    /**
     * A list whose AGCLASS is "CL" is written as a nested container named by the master prefix
     * plus the block's begin index, so "S" and 7 give "S7_". Other lists are written as plain
     * blocks.
     */
    private void generateHTMLForList(AgpBlock block, String master_namespace, String block_namespace, PrintWriter writer) throws IOException, ServletException {

	String agclass = block.getStringProperty("AGCLASS");

	if (agclass.equals("CL")) {
	    AgoEditBuffer eb = new AgoEditBuffer(master_namespace.length()+6);
	    eb.reset(master_namespace);
	    eb.append(block.m_BeginIndex);
	    eb.append('_');
	    generateHTMLForContainer((AgpContainer)block, master_namespace, eb.toString(), writer);
	} else {
	    generateHTMLForBlock(block, block_namespace, writer);
	}
    }

    /**
     * Writes the controls strictly between the block's begin and end indices, jumping past each
     * nested container after writing it. Namespaces here extend the block's prefix, so "S7_" and
     * control 9 give "S7_9_".
     */
    private void generateHTMLForBlock(AgpBlock block, String block_namespace, PrintWriter writer) throws IOException, ServletException {

	AgoEditBuffer eb = (m_EnableNameSpace ? (new AgoEditBuffer(block_namespace.length()+4)) : null);

	for (int i=block.m_BeginIndex+1; i<block.m_EndIndex; i++) {
	    AgiPageControl control = m_controlList[i];

	    String namespace;
	    if (m_EnableNameSpace) {
		eb.reset(block_namespace);
		eb.append(i);
		eb.append('_');
		namespace = eb.toString();
	    } else {
		namespace = lookupControlName(control);
	    }

	    if (control instanceof AgpContainer) {
		AgpContainer container = (AgpContainer)control;
		generateHTMLForContainer(container, block_namespace, namespace, writer);
		i = container.m_EndIndex;
	    } else {
		control.generateHTML(namespace, writer);
    	    }
	}
    }

    /**
     * Runs for the topmost page from the first service call, and for a subpage from its parent's
     * loop, because a subpage is itself a control. Each control's reply is kept in the low 16 bits
     * of its flags. The page adds kind bits at 0x04000000 and above, so the two never overlap.
     * Servlet controls are initialized with this page's servlet config. The fixed return value
     * becomes this page's entry in its parent's flags.
     */
    public final int notifyPageLoaded(AgpPage parentpage, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException {
	m_ParentPage = parentpage;
    	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    AgiPageControl control = m_controlList[i];
	    m_controlflags[i] = (0xFFFF & control.notifyPageLoaded(this, req, resp));
	    if (control instanceof AgpPage) {
		m_controlflags[i] |= FLAG_SUBPAGE;
	    }
	    if (control instanceof Servlet) {
	    	((Servlet)control).init(m_servletconfig);
    		m_controlflags[i] |= FLAG_SERVLET;
    	    }
	    if (control instanceof AgpHTMLControl) {
		m_controlflags[i] |= FLAG_HTMLCONTROL;
	    }
	    if (control instanceof AgiPageCleanup) {
		m_controlflags[i] |= FLAG_NEEDS_CLEANUP;
	    }
	    if (control instanceof AgpViewPanel) {
		m_controlflags[i] |= FLAG_VIEW;
	    }
	}
	return 11;
    }

    /**
     * Calls the user hook on this page first, then on each subpage, depth first.
     */
    protected final void firePageLoaded(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws Exception {
	pageLoaded(req, resp);
	int n = m_controlList.length;
	for (int i = 0; i<n; i++) {
	    if (0 != (m_controlflags[i] & FLAG_SUBPAGE)) {
	        AgpPage page = (AgpPage)m_controlList[i];
		page.firePageLoaded(req, resp);
	    }
	}
    }

    /**
     * Notifies the controls whose flags ask for request-begin, then resets the radio groups, then
     * calls the user hook. Any exception from the hook is wrapped. Subpages are reached only
     * through the same flag check.
     */
    public final void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException {
	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    if ((m_controlflags[i] & NOTIFY_REQUEST_BEGIN) != 0) {
	        m_controlList[i].notifyPageRequestBegin(req, resp);
    	    }
    	}
	try {
	    beginRadioRequest();
	    pageRequestBegin(req, resp);
    	} catch (Exception ex) {
      	    throw new AgoPageWrapperException(ex);
    	}
    }

    public final void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException {
	int n = m_controlList.length;
	for (int i=0; i<n; i++) {
	    if ((m_controlflags[i] & NOTIFY_REQUEST_END) != 0) {
	        m_controlList[i].notifyPageRequestEnd(req, resp);
    	    }
	}
	try {
	    pageRequestEnd(req, resp);
    	} catch (Exception ex) {
      	    throw new AgoPageWrapperException(ex);
    	}
    }

    /**
     * Wraps exceptions from the pageGenerateBegin hook, so callers see only servlet exceptions.
     */
    void notifyPageGenerateBegin() throws ServletException {
    	try  {
	    pageGenerateBegin();
    	} catch (Exception ex) {
      	    throw new AgoPageWrapperException(ex);
    	}
    }

    /**
     * Empty hooks for subclasses. Each is called by its matching notify or fire method, which
     * turns exceptions into page wrapper exceptions.
     */
    protected void pageLoaded(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws Exception {
    }

    protected void pageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws Exception {
    }

    protected void pageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws Exception {
    }

    protected void pageGenerateBegin() throws Exception {
    }

    /**
     * Queues script on the topmost page's buffer, one line per call. outputScript writes it inside
     * com_syrorio_onBodyLoad, and the buffer is cleared at the start of each fresh request.
     */
    public void writeScript(String javascript) {
    	AgoEditBuffer js = getCurrentResponseJavaScript();
        if (js != null) {
            js.append("\n");
            js.append(javascript);
        }
    }

    private AgoEditBuffer getCurrentResponseJavaScript() {
	return (m_ParentPage == null ? m_CurrentResponseJavaScript : m_ParentPage.getCurrentResponseJavaScript());
    }

    public Object getProperty(String name) {
    	return(m_Properties.get(name));
    }

    public void setProperty(String name, Object obj) {
    	m_Properties.put(name, obj);
    }

    /**
     * True once service has run notifyPageLoaded for the first request.
     */
    public boolean hasServicedRequest() {
    	return (m_neverloaded==false);
    }

    public boolean getEmbedHTMLInTable() {
	return m_EmbedHTMLInTable;
    }

    public void setEmbedHTMLInTable(boolean embed) {
    	m_EmbedHTMLInTable = embed;
    }

    /**
     * Uses the live request URL while a request is in progress. Otherwise it builds the database
     * URL plus m_Path once and returns the cached value on later calls.
     */
    public URL getPageURL() {
	if (m_CurrentRequest != null) {
	    try  {
		StringBuffer sb= HttpUtils.getRequestURL(m_CurrentRequest);
		return AgoURLHelper.createAgHttpURL(sb.toString());
	    } catch (MalformedURLException ex) {
	    }
	}
	if (m_CanonicalURL == null) {
	    try {
		m_CanonicalURL = new URL(getDatabaseURL(), m_Path, AgoURLStreamHandlerFactory.getURLStreamHandler(getDatabaseURL().getProtocol()));
	    } catch (MalformedURLException ex) {
		Assert.condition("Page could not return valid URL");
	    }
	}
        return m_CanonicalURL;
    }

    public URL   getPageURL(String pageSpec) {
    	return getPageURL(pageSpec, null, null, null);
    }

    public URL   getPageURL(String pagespec, String query, String orderby, Hashtable params) {

    	URL pageURL;

        try {
	    pageURL = AgoURLHelper.createAgHttpURL(pagespec);
    	} catch (MalformedURLException mfEx) {
	    URL baseURL = getRequestBaseURL();
	    if (baseURL == null) return null;

    	    int    iColon = pagespec.indexOf(':');
    	    String relFile;

    	    if (iColon != -1) {
        	String w = pagespec.substring(0, iColon);
        	pagespec = pagespec.substring(iColon+1);

		AgoEditBuffer eb = new AgoEditBuffer();
		eb.append('/');
		eb.append(w);
		eb.append('/');
		eb.append(AGC.getPagesPath());
		eb.append(pagespec);
		relFile = eb.toString();
    	    } else {
        	relFile = pagespec;
            }

    	    try {
        	pageURL = new URL(baseURL, relFile, AgoURLStreamHandlerFactory.getURLStreamHandler(baseURL.getProtocol()));
    	    } catch (MalformedURLException e) {
        	return null;
            }
    	}

    	if (query != null || orderby != null || params != null) {
	    try {
		AgoEditBuffer eb = new AgoEditBuffer(pageURL.toString());
		if (query != null) {
		    eb.append(eb.indexOf('?', 0) == -1 ? '?' : '&');
		    eb.append("query");
		    eb.append('=');
		    eb.append(AgoHTTPHelper.escape(query));
		}
       		if (orderby != null) {
		    eb.append(eb.indexOf('?', 0) == -1 ? '?' : '&');
		    eb.append("order-by");
		    eb.append('=');
		    eb.append(AgoHTTPHelper.escape(orderby));
		}
		if (params != null) {
		    AgoEditBuffer parambuf = encodeRequestParams(params);
		    if (parambuf!=null && parambuf.length()>0) {
			eb.append(eb.indexOf('?', 0) == -1 ? '?' : '&');
			eb.append(parambuf.toString());
		    }
                }
		pageURL = AgoURLHelper.createAgHttpURL(eb.toString());
	    } catch (MalformedURLException ex) {
	    	return null;
	    }
        }

	return pageURL;
    }

    private URL getRequestBaseURL() {
        if (m_ParentPage != null) {
            return m_ParentPage.getRequestBaseURL();
        }

	AgiHttpServletRequest req = getCurrentRequest();
        if (req == null) return null;

        try {
        	String reqcmd = req.getServletPath();

        	URL reqURL = AgoURLHelper.createAgHttpURL(HttpUtils.getRequestURL(req).toString());
		return new URL(reqURL, reqcmd, AgoURLStreamHandlerFactory.getURLStreamHandler(reqURL.getProtocol()));
    	} catch (java.net.MalformedURLException e) {
		return null;
	}
    }

    /**
     * Builds a path that service routes back to a control through path info; base "/srv" with
     * "S3_" gives "/srv/S3_".
     */
    public String getControlURL(String namespace) {
        URL b = getRequestBaseURL();
	if (b == null) return null;
        return new StringBuffer().append(b.getFile()).append("/").append(namespace).toString();
    }

    public String getUser() {
        return getPageManager().getUser();
    }

    public boolean userInGroup(String groupName) {
        return getPageManager().userInGroup(groupName);
    }

    /**
     * Return values for handleStateMismatch. MISMATCH_GET ignores the stale post; MISMATCH_POST
     * processes it like a current one.
     */
    public static int MISMATCH_GET = 0;
    public static int MISMATCH_POST = 1;

    /**
     * By default a stale post is treated as a plain reload. A subclass can return MISMATCH_POST to
     * accept it.
     */
    public int handleStateMismatch() throws AgoException {
        return MISMATCH_GET;
    }

    /**
     * Evaluates bound expressions for this page, then recursively for its subpages. HTML-control
     * content is not visited.
     */
    private void evaluateAllExpressions() {
	agDataMgr.evaluateAllExpressions();
    	int n = m_controlList.length;
    	for (int i=0; i<n; i++) {
	    if ((m_controlflags[i] & FLAG_SUBPAGE) != 0) {
	    	AgpPage page = (AgpPage)m_controlList[i];
	    	page.evaluateAllExpressions();
	    }
	}
    }

    /**
    * Return a reference to a control of type AgpImageMap with the NAME attribute
    * given by name1.
    * Null is returned if nothing was found
    */
    AgpImageMap getImageMapByName(String name1) {
        AgpImageMap im = null;

    	int n = m_controlList.length;
    	for (int i=0; i<n; i++) {
	    if (m_controlList[i] instanceof AgpImageMap) {
	    	im = (AgpImageMap)(m_controlList[i]);
	    	String name2 = im.getStringProperty("NAME");
                // Names are compared without case. im is reset after each map that does not match,
                // so the result is null when nothing matches.
                if (name2 != null && name2.equalsIgnoreCase(name1))
                    return im;
		im = null;
	    }
	}
        return im;
    }

    // encode the entries of a hashtable as URL query parameters
    static AgoEditBuffer encodeRequestParams(Hashtable h) {
        // Joins the entries as key=escaped value with '&', in the Hashtable's enumeration order,
        // and then drops the trailing '&'. {a=1, b=2} gives "a=1&b=2" or "b=2&a=1", and an empty
        // table gives an empty buffer.
        AgoEditBuffer eb = new AgoEditBuffer();

        Enumeration keys = h.keys(); 	      // enumerate keys in a hashtable

        if (keys != null) {
    	    while (keys.hasMoreElements()) {               // true means there is at least one element
       		Object key = keys.nextElement();           // get the next in the list
       		Object value = h.get(key);		  // now, go get the data for key
       		if (value != null) {
            	    String encodedValue = AgoHTTPHelper.escape(value.toString());
                    eb.append(key.toString());
                    eb.append("=");
                    eb.append(encodedValue);
                    eb.append("&");
                }
       	    }
    	    if (eb.length() > 0) {
    		eb.setLength(eb.length()-1);
    	    }
        }

        return eb;
    }




    private transient AgiPageManager	m_pagemanager;

    private transient String			m_database;

    /** last modification date (date the resource was last written to). */
    private transient long			m_LastModified;

    /**
     * Null for the topmost page. It is set by loadPage and again by notifyPageLoaded, and every
     * delegation to the top follows this link.
     */
    private transient AgpPage                m_ParentPage;

    private transient char[] 			m_SourceCharArray;

    private transient AgiHttpServletRequest		m_CurrentRequest;
    /**
     * Set when a POST is answered with the reload script. The next service call renders the page
     * for it and clears it.
     */
    private transient AgiHttpServletRequest                m_OriginalPostedRequest; // request has been preserved and redirected
    private transient AgiHttpServletResponse             m_CurrentResponse;

    private transient ServletConfig          m_servletconfig;



    private transient AgpControls			m_Controls=null;

    private transient String			m_Path;			//Name of page without DB portion
    private transient URL                    m_CanonicalURL;

    private transient Hashtable			m_ControlNameLookup;

    /**
     * Element 0 is the script before the first method, and later elements start with a method
     * name. Null when the page has no user script.
     */
    private transient Vector			m_Methods=null;	//all user defined methods in the page

    private transient boolean			m_UseMultipartFormData;

    /**
     * Cleared by the first service call, which then runs notifyPageLoaded. m_notifyuserload does
     * the same for the user pageLoaded hook, and m_nodatasources does the same for data source
     * creation.
     */
    private transient boolean			m_neverloaded=true;
    private transient boolean			m_notifyuserload=true;

    private transient boolean			m_nodatasources=true;

    private transient boolean			m_urlquerymode=true;

    private transient boolean			m_EnableGenerateScript=true;

    /**
     * Only the topmost page's buffer is used, because subpages forward writeScript to it.
     */
    private transient AgoEditBuffer			m_CurrentResponseJavaScript;

    private transient Hashtable              m_Properties=null;

    private transient AgpTag                 m_HeadTag=null;
    private transient AgpTag			m_HeadEndTag=null;
    private transient AgpTag			m_BodyTag=null;
    private transient AgpTag			m_BodyEndTag=null;

    private transient AgpTag			m_FormTag=null;
    private transient AgpTag			m_FormEndTag=null;

    private transient boolean			m_EmbedHTMLInTable=true;

    /**
     * Chooses whether controls are named by positional prefixes such as "S3_" or by their names in
     * the control map. initFormTag sets it on each request from the form type.
     */
    private transient boolean			m_EnableNameSpace=true;

    private transient boolean			m_EnableHistoryFixup=true;

    private transient String			m_InputCharConverter;

    private transient String 			m_CharEncoding;
    private transient String 			m_CharConverter;
    private transient String 			m_FormDataCharEncoding;

    private transient boolean			m_SortPostedParameters;

    private transient CharBuffer 		m_Source;


    public transient String                  m_Name;


    public transient Object                  m_resource;
    public transient AgpDataPrimary		 		agData;
    public transient AgoBindingManager    		agDataMgr;
    public transient AgpScriptHelper     		agScriptHelper;
    	   /**
    	    * While true, getTableDataStoreChildren leaves out link-bound controls.
    	    */
    	   transient boolean				m_inRefresh;

    /**
     * Controls in source order. Namespaces encode the index, so the order must stay fixed after
     * loading. m_controlflags and m_localcontrolnames are parallel arrays of the same length.
     */
    private transient AgiPageControl[]		m_controlList;
    /**
     * Per-control bits. The low 16 hold the control's own reply from notifyPageLoaded, and the
     * high bits hold the FLAG_ constants below.
     */
    private transient int[]  			m_controlflags;
    private transient String[]			m_localcontrolnames;

    private transient Vector                 m_submitprocessors;

    /**
     * Prefix given by the parent in the last generateHTML call; empty for the topmost page.
     */
    private transient String			m_mynamespace="";


    /**
     * Radio groups. Only the first m_groupcount slots are in use.
     */
    private transient PvpRadioGroup[]    m_groups;
    private transient int                m_groupcount;

    private transient boolean												m_EnableHTMLGeneration=true;

    /**
     * Pending redirect, sent and cleared by afterService. Page output is suppressed while it is
     * set.
     */
    private transient String				m_redirectURL=null;

    // client computer's current Locale and time zone
    private transient Locale				m_clientLocale=null;
    private transient String				m_clientTimeZone=null;

    /**
     * Counter for the hidden state field. Only the topmost page's value is used.
     */
    private transient int                    m_pageStateCode=0;

    /**
     * Last query seen in URL query mode, reused when only an order-by arrives.
     */
    private transient String	       m_currentQuery;


    // Control flag bits
    private static final int				MASK_CLEAR_NOTIFIED = 0xEFFFFFFF;

    /**
     * Kind bits set by notifyPageLoaded, all above the low 16 bits that the controls report.
     * MASK_CLEAR_NOTIFIED above is the complement of FLAG_NOTIFIED.
     */
    private static final int				FLAG_SERVLET = 0x80000000;
    private static final int				FLAG_SUBPAGE = 0x40000000;
    private static final int				FLAG_HTMLCONTROL = 0x20000000;
    private static final int				FLAG_NOTIFIED = 0x10000000;
    private static final int				FLAG_NEEDS_CLEANUP = 0x08000000;
    private static final int				FLAG_VIEW = 0x04000000;

    /**
     * Combines FLAG_NOTIFIED with bit 0x4 of the control's own reply. notifyUnpostedControls
     * compares the masked flags with NOTIFY_POST_VALUE_ALWAYS.
     */
    private static final int				NEED_NOTIFY_MASK = 0x10000004;

}
