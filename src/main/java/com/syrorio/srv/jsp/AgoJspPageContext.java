/*
 * Implements the JSP PageContext for one page request. initialize stores the servlet, request,
 * response and page settings, the accessor and scoped attribute methods read and write page,
 * request, session and application attributes, and release flushes output and drops the
 * references. Page-scope attributes live in a private map, while the other scopes go to the
 * request, its HttpSession and the ServletContext; null names and bad scopes produce messages
 * localized with the session's locale when a session exists. Output goes through a lazily created
 * AgoJspWriter, which pushBody and popBody swap with AgoBodyContent writers kept on a stack, so
 * the two calls must be paired. forward and include resolve relative URLs against a servlet path
 * before dispatching, and handlePageException stores the throwable on the request and then either
 * sends it to the error page or rethrows it.
 */
package com.syrorio.srv.jsp;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoIteratorEnumeration;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.busobj.AgoHttpReplyEvent;
import com.syrorio.srv.busobj.AgoHttpRequestEvent;
import com.syrorio.srv.cl.AgoJ2EEClassLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

/*
 * Handles all PageContext processing for a JSP page: page attributes,
 * scoped attribute access, the JspWriter / BodyContent stack, forwarding,
 * including and page exception handling.
 */
public class AgoJspPageContext extends PageContext {
    /**
     * The servlet of this page context object.
     */
    private Servlet m_servlet;

    /**
     * The request parameter of this pagecontext object.
     */
    private ServletRequest m_request;

    /**
     * The response parameter of this pagecontext object.
     */
    private ServletResponse m_response;

    /**
     * The error page URL for which an exception should be forwarded.
     */
    private String m_errorPageURL;

    /**
     * The flag to indicate whether a session is needed.
     */
    private boolean m_needsSession;

    /**
     * Buffer size.
     */
    private int m_bufferSize;

    /**
     * Auto flush or not.
     */
    private boolean m_autoFlush;

    /**
     * The is included flag.
     */
    private boolean m_isIncluded = false;

    /**
     * The attributes of this pagecontext object.
     */
    private Map m_attributes;

    /**
     * The JspWrite for this pagecontext object.
     */
    private JspWriter m_out;

    /**
     * The stack of BodyContents.
     */
    private Stack m_bodyStack;

    /**
     * The request attribute names for the servlet error exception and the
     * included servlet path.
     */
    private String servletExceptionAttribute = "javax.servlet.error.exception";
    /**
     * Set by the container on included requests; initialize treats its presence as meaning this
     * page runs inside an include, and include resolves relative paths against its value.
     */
    private String servletPathAttribute = "javax.servlet.include.servlet_path";

    //--------------------------------------------------------------------------
    //
    /**
     * Initialize this object for the given page request.
     *
     */
    public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession, int bufferSize, 
            boolean autoFlush) {

        // Call once per request before any other method; all later lookups, including the debug
        // helpers through m_request, read these fields.
        m_servlet = servlet;
        m_request = request;
        m_response = response;
        m_errorPageURL = errorPageURL;
        m_needsSession = needsSession;
        m_bufferSize = bufferSize;
        m_autoFlush = autoFlush;
        // A fresh page-scope map and body stack per request, so attributes and pushed writers from
        // an earlier use of this object are not visible.
        m_attributes = new HashMap();
        m_bodyStack = new Stack();
        // The writer is created lazily by getOut, using the buffer size and autoFlush stored
        // above.
        m_out = null;
        // release flushes an included page differently, so the flag is fixed here from the include
        // servlet-path attribute.
        m_isIncluded = (request.getAttribute(servletPathAttribute) != null);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Release the resources.
     *
     */
    public void release() {
        //---
        try {
            // Nothing to flush if the page never asked for a writer.
            if (m_out != null) {
                // An included page only moves its buffered text into the response writer via
                // flushBuffer, leaving the underlying writer unflushed for the including page; a
                // top-level page flushes fully, which also marks the AgoJspWriter as flushed.
                if (m_isIncluded)
                    ((AgoJspWriter) m_out).flushBuffer();
                else
                    m_out.flush();
            }
        } catch (IOException x) {
            // Flush failures are rethrown unchecked because release declares no checked
            // exceptions.
            throw new AgoApplicationException(x, null);
        }
        //---
        m_servlet = null;
        // Fields return to defaults (session needed, 8192-char buffer, autoFlush on) so the object
        // can be initialized again; m_out and the body stack are reset by initialize, not here.
        m_request = null;
        m_response = null;
        m_errorPageURL = null;
        m_needsSession = true;
        m_bufferSize = 8192;
        m_autoFlush = true;
        m_attributes = null;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Return the exception passed to this error page, or null.
     *
     */
    public Exception getException() {
        // Without a request, before initialize or after release, there is no exception to report.
        if (m_request == null)
        	return null;
        else {
            // The JSP exception attribute is checked first; handlePageException stores the page's
            // throwable under this name.
            Exception e = (Exception)m_request.getAttribute("javax.servlet.jsp.jspException");
            if (e == null) {
                // fall back to the servlet error attribute
                Throwable t = (Throwable)m_request.getAttribute(servletExceptionAttribute);
                // The servlet error attribute may hold any Throwable; an Error there is ignored
                // and null returned, since only an Exception fits the return type.
                if (t instanceof Exception)
                    e = (Exception)t;
   
            }
            return e;
        }
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get reference to the JspWriter that this PageContext is exposing.
     *
     */
    public JspWriter getOut() {
        //---
        try {
            // The first call creates the AgoJspWriter on the response; later calls return the same
            // writer, or the current BodyContent while a pushBody is in effect.
            if (m_out == null) {
                m_out = new AgoJspWriter(m_response, m_bufferSize, m_autoFlush);
            }
            return m_out;
        } catch (IOException x) {
            // The writer constructor fails when the response writer cannot be obtained; that is
            // reported as an unchecked application exception.
            throw new AgoApplicationException(x, JspResources.getIC(), JspResources.CANT_GET_WRITER);
        }
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the current servlet object of this pagecontext object.
     *
     */
    public Object getPage() {
        return m_servlet;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the current request object of this pagecontext object.
     *
     */
    public ServletRequest getRequest() {
        return m_request;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the current response object of this pagecontext object.
     *
     */
    public ServletResponse getResponse() {
        return m_response;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the ServletConfig of this JSP.
     *
     */
    public ServletConfig getServletConfig() {
        // Null before initialize or after release, and the null carries through getServletContext,
        // so the scoped methods then treat application scope as unavailable.
        if (m_servlet == null)
        	return null;
        else
            return m_servlet.getServletConfig();
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the ServletContext of this JSP.
     *
     */
    public ServletContext getServletContext() {
        ServletConfig c = getServletConfig();
        if (c == null)
        	return null;
        else
            return c.getServletContext();
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the HttpSession of this JSP.
     *
     */
    public HttpSession getSession() {
        // With m_needsSession true a missing session is created; with false the result is null
        // when none exists, which the scoped methods treat as an unavailable scope. The request
        // must be an HttpServletRequest.
        if (m_request == null)
        	return null;
        else
            return ((HttpServletRequest) m_request).getSession(m_needsSession);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Set the specified attribute object in this pagecontext.
     *
     */
    public void setAttribute(String name, Object attribute) {
        //---
        if (name == null) {
            // Looking up the locale calls getSession, which can create a session when the page
            // needs one; without a session the message uses a null locale.
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.SET_NAME_NULL, l));
        }
        //---
        if (attribute == null) {
            // A null value is rejected rather than stored; removeAttribute is the way to drop a
            // page attribute.
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.SET_OBJECT_NULL, l));
        }
        //---
        m_attributes.put(name, attribute);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the specified attribute object in this pagecontext.
     *
     */
    public Object getAttribute(String name) {
        // Each read passes the stored value through AgoJ2EEClassLoader.checkLoader; when that
        // returns a different object, it replaces the map entry, so later reads start from the
        // replacement.
        Object oldobj = m_attributes.get(name);
        Object newobj = AgoJ2EEClassLoader.checkLoader(name, oldobj);
        if (newobj != oldobj) {
            m_attributes.put(name, newobj);
            return newobj;
        }
        return oldobj;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Pushes a BodyContent object onto the internal stack. The existing
     * (if any) JspWriter is saved in the stack to be restored when the
     * corresponding popBody is called.
     *
     */
    public BodyContent pushBody() {
        // The current writer, created now if needed, becomes the enclosing writer of the new body
        // content.
        JspWriter w = getOut();
        //---
        try {
            // The new AgoBodyContent wraps the previous writer and is what getOut returns until
            // the matching popBody.
            m_out = new AgoBodyContent(m_response, w);
            // Saving the previous writer lets popBody restore it; nested pushes form a stack, so
            // push, push, pop leaves the first BodyContent current.
            m_bodyStack.push(w);
            return (BodyContent) m_out;
        } catch (IOException ioe) {
            throw new AgoApplicationException(ioe, null);
        }
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Pop the surrounding JspWriter off the internal stack.
     *
     */
    public JspWriter popBody() {
        // Restores the writer saved by the latest pushBody; calling popBody more often than
        // pushBody empties the Stack and throws EmptyStackException.
        m_out = (JspWriter) m_bodyStack.pop();
        return m_out;
    }
    //--------------------------------------------------------------------------
    //
    /**
     * Removes the specified attribute object from this pagecontext.
     *
     */
    public void removeAttribute(String name) {
        // Removing an absent name does nothing; the name is not checked for null here.
        m_attributes.remove(name);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Set the specified attribute object in the specified scope.
     *
     */
    public void setAttribute(String name, Object o, int scope) {
        //---
        if (name == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.SET_NAME_NULL, l));
        }
        //---
        if (o == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.SET_OBJECT_NULL, l));
        }
        //---
        switch (scope) {
            // Page scope goes through the two-argument setAttribute, which repeats the null checks
            // and stores into the page map.
            case PageContext.PAGE_SCOPE :
                //---
                setAttribute(name, o);
                return;
            // Each other scope returns after storing, or breaks to the IllegalStateException below
            // when its holder (request, session or servlet context) is null.
            case PageContext.REQUEST_SCOPE :
                if (m_request != null) {
                    m_request.setAttribute(name, o);
                    return;
                }
                break;
            case PageContext.SESSION_SCOPE : {
                HttpSession session = getSession();
                if (session != null) {
                    // putValue is the older HttpSession name for setAttribute.
                    session.putValue(name, o);
                    return;
                }
                break;
            }
            case PageContext.APPLICATION_SCOPE : {
                ServletContext context = getServletContext();
                if (context != null) {
                    context.setAttribute(name, o);
                    return;
                }
                break;
            }
            // Any value other than the four PageContext scope constants is rejected with
            // IllegalArgumentException.
            default : {
                Locale l = null;
                AgiSession s = (AgiSession) getSession();
                if (s != null) {
                    l = s.getLocale();
                }
                throw new IllegalArgumentException(JspResources.getIC().getString(JspResources.SET_INVALID_SCOPE, l));
            }
        }
        //--- the requested scope is not available
        Locale l = null;
        // Reached only through a break above: the scope was valid but its holder does not exist,
        // for example SESSION_SCOPE on a page that does not need a session and has none.
        AgiSession s = (AgiSession) getSession();
        if (s != null) {
            l = s.getLocale();
        }
        throw new IllegalStateException(JspResources.getIC().getString(JspResources.SET_UNEXPECTED_STATE, l));
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Get the specified attribute object from the specified scope.
     *
     */
    public Object getAttribute(String name, int scope) {
        //---
        if (name == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.GET_NAME_NULL, l));
        }
        //---
        switch (scope) {
            // Page scope reuses getAttribute(String), so the class-loader check applies here too.
            case PageContext.PAGE_SCOPE :
                //---
                return getAttribute(name);
            // Unlike the scoped set and remove, an unavailable request, session or application
            // scope is not an error here; the break falls through to return null.
            case PageContext.REQUEST_SCOPE :
                if (m_request != null)
                    return m_request.getAttribute(name);
                break;
            case PageContext.SESSION_SCOPE : {
                HttpSession session = getSession();
                if (session != null)
                    return session.getAttribute(name);
                break;
            }
            case PageContext.APPLICATION_SCOPE : {
                ServletContext context = getServletContext();
                if (context != null)
                    return context.getAttribute(name);
                break;
            }
            default : {
                Locale l = null;
                AgiSession s = (AgiSession) getSession();
                if (s != null) {
                    l = s.getLocale();
                }
                throw new IllegalArgumentException(JspResources.getIC().getString(JspResources.GET_INVALID_SCOPE, l));
            }
        }
        //---
        return null;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Removes the specified attribute object from the specified scope.
     *
     */
    public void removeAttribute(String name, int scope) {
        //---
        if (name == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.REMOVE_NAME_NULL, l));
        }
        //---
        switch (scope) {
            // Page scope delegates to removeAttribute(String).
            case PageContext.PAGE_SCOPE :
                //---
                removeAttribute(name);
                return;
            case PageContext.REQUEST_SCOPE :
                if (m_request != null) {
                    m_request.removeAttribute(name);
                    return;
                }
                break;
            case PageContext.SESSION_SCOPE : {
                HttpSession session = getSession();
                if (session != null) {
                    // removeValue is the older HttpSession name for removeAttribute.
                    session.removeValue(name);
                    return;
                }
                break;
            }
            case PageContext.APPLICATION_SCOPE : {
                ServletContext context = getServletContext();
                if (context != null) {
                    context.removeAttribute(name);
                    return;
                }
                break;
            }
            default : {
                Locale l = null;
                AgiSession s = (AgiSession) getSession();
                if (s != null) {
                    l = s.getLocale();
                }
                throw new IllegalArgumentException(JspResources.getIC().getString(JspResources.REMOVE_INVALID_SCOPE, l));
            }
        }
        //--- the requested scope is not available
        Locale l = null;
        // As in the scoped setAttribute, a valid scope whose holder is missing ends in
        // IllegalStateException.
        AgiSession s = (AgiSession) getSession();
        if (s != null) {
            l = s.getLocale();
        }
        throw new IllegalStateException(JspResources.getIC().getString(JspResources.REMOVE_UNEXPECTED_STATE, l));
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Searches for the named attribute in page, request, session (if valid),
     * and application scope(s) in order and returns the value associated or
     * null.
     *
     */
    public Object findAttribute(String name) {
        //---
        if (name == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.FIND_NAME_NULL, l));
        }
        //---
        Object result = null;
        // Scopes are tried from narrowest to widest and the first non-null value wins, so a page
        // attribute hides a request attribute of the same name.
        result = getAttribute(name);
        if (result != null)
            return result;
        if (m_request != null) {
            result = m_request.getAttribute(name);
            if (result != null)
                return result;
        }
        // getSession may create a session here when the page needs one, even if the name is found
        // nowhere.
        HttpSession session = getSession();
        if (session != null) {
            result = session.getValue(name);
            if (result != null)
                return result;
        }
        // Application scope is checked last, so its result, null included, is returned directly.
        ServletContext context = getServletContext();
        if (context != null)
            return context.getAttribute(name);
        return null;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Searches for the named attribute in page, request, session (if valid),
     * and application scope(s) in order and returns the scope, or 0.
     *
     */
    public int getAttributesScope(String name) {
        //---
        if (name == null) {
            Locale l = null;
            AgiSession s = (AgiSession) getSession();
            if (s != null) {
                l = s.getLocale();
            }
            throw new NullPointerException(JspResources.getIC().getString(JspResources.FIND_NAME_NULL, l));
        }
        //---
        Object found = null;
        // Uses the same search order as findAttribute but reports where the value was found
        // instead of the value.
        found = getAttribute(name);
        if (found != null)
            return PageContext.PAGE_SCOPE;
        if (m_request != null) {
            found = m_request.getAttribute(name);
            if (found != null)
                return PageContext.REQUEST_SCOPE;
        }
        HttpSession session = getSession();
        if (session != null) {
            found = session.getValue(name);
            if (found != null)
                return PageContext.SESSION_SCOPE;
        }
        ServletContext context = getServletContext();
        if (context != null) {
            found = context.getAttribute(name);
            if (found != null)
                return PageContext.APPLICATION_SCOPE;
        }
        // 0 matches none of the PageContext scope constants, signalling that no scope holds the
        // name.
        return 0;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Return the enumeration of attribute names in the specifed scope
     *
     */
    public Enumeration getAttributeNamesInScope(int scope) {
        switch (scope) {
            case PageContext.PAGE_SCOPE :
                // Enumerates the live key set of the page map; changing page attributes while
                // walking it makes the HashMap iterator throw ConcurrentModificationException.
                return new AgoIteratorEnumeration(m_attributes.keySet().iterator());
            case PageContext.REQUEST_SCOPE :
                // A missing request, session or context gives null rather than an empty
                // enumeration.
                if (m_request != null)
                    return m_request.getAttributeNames();
                else
                    return null;
            case PageContext.SESSION_SCOPE :
                HttpSession session = getSession();
                if (session != null)
                    return session.getAttributeNames();
                else
                    return null;
            case PageContext.APPLICATION_SCOPE :
                ServletContext context = getServletContext();
                if (context != null)
                    return context.getAttributeNames();
                else
                    return null;
        }
        //---
        Locale l = null;
        // Only unknown scopes get here, since every listed case returns.
        AgiSession s = (AgiSession) getSession();
        if (s != null) {
            l = s.getLocale();
        }
        throw new IllegalArgumentException(JspResources.getIC().getString(7, l));
    }

    /**
     * Absolute paths pass through unchanged; relative ones are joined to the directory of basePath
     * with '.' and '..' segments applied. The result is null when basePath is null or when '..'
     * climbs above the root.
     */
    private String getURLForDispatcher(String basePath, String path) {
        if (agentDebug(4))
            dp("AgoJspPageContext.getURLForDispatcher(): Entering with " + path);
        if (basePath == null)
        	return null; // nothing to resolve against

        String targetPath = null;
        // Paths starting with '/' are used as given; the path must have at least one character for
        // this test.
        if (path.charAt(0) != '/') {
            //Resolve relative URL
            //assemble path from the base path
            StringTokenizer requestedPathST = new StringTokenizer(path, "/");
            StringTokenizer servletPathST = new StringTokenizer(basePath, "/");
            int count = servletPathST.countTokens();
            int index = count;
            // Sized for every base segment plus every requested segment, which is the most the
            // loop below can fill, since '.' and '..' never add entries.
            String[] finalPath = new String[count + requestedPathST.countTokens()];
            // Copies all base segments, leaving index equal to count.
            for (index = 0; index < count; index++)
                finalPath[index] = servletPathST.nextToken();
            // When basePath names a file rather than a directory, its last segment is dropped:
            // base '/a/b.jsp' gives segments a and b.jsp, and index 1 keeps only 'a'. A base
            // ending in '/' or an empty base keeps everything.
            if (basePath.endsWith("/") == false && "".equals(basePath) == false)
                index--;

            //Iterate through path and deduce final path
            while (requestedPathST.hasMoreTokens()) {
                String token = requestedPathST.nextToken();
                // '..' steps back one segment; stepping above the root yields null instead of a
                // path.
                if ("..".equals(token)) {
                    if (index == 0)
                        return null; // security check
                    index--;
                } else if (".".equals(token)) {
                    // current directory, nothing to add
                } else
                    finalPath[index++] = token;
            }

            //Construct path
            StringBuffer buf = new StringBuffer();
            // Example: with base '/a/b.jsp', path '../c.jsp' drops index to 0 at '..' and then
            // puts c.jsp in slot 0, giving '/c.jsp'; path 'x/y.jsp' gives '/a/x/y.jsp'.
            for (int i = 0; i < index; i++)
                buf.append('/').append(finalPath[i]);
            targetPath = buf.toString();
        } else
            targetPath = path;
        //---
        if (agentDebug(4))
            dp("AgoJspPageContext.getURLForDispatcher(): Returning " + targetPath);
        return targetPath;
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Forwards the current request to the specified page
     *
     */
    public void forward(String relativeUrlPath) throws ServletException, IOException {
        //---
        if (agentDebug(2))
            dp("AgoJspPageContext.forward(" + relativeUrlPath + ")");
        //---
        AgoHttpRequestEvent reqevt = AgoHttpRequestEvent.getRequestEvent(m_request);
        // Dispatching needs the servlet context; without a servlet config there is none, and a
        // ServletException names the servlet class.
        ServletContext servletContext = getServletContext();
        if (servletContext == null)
            throw new ServletException(JspResources.getIC().buildMessage(
                    JspResources.NO_SERVLET_CONTEXT,
                    reqevt.getClient().getSession().getLocale(),
                    m_servlet.getClass().getName(),
                    null));
        // forward resolves relative URLs against the request's own servlet path, not the include
        // path that include prefers.
        String basePath = ((HttpServletRequest) m_request).getServletPath();
        String url = getURLForDispatcher(basePath, relativeUrlPath);
        if (agentDebug(3))
            dp("AgoJspPageContext.forward getURLForDispatcher returned " + url);
        // A null dispatcher means the container cannot resolve the URL, which is reported as
        // IllegalArgumentException naming that URL.
        RequestDispatcher rd = servletContext.getRequestDispatcher(url);
        if (rd == null)
            throw new IllegalArgumentException(JspResources.getIC().buildMessage(
                    JspResources.NO_REQUEST_DISPATCHER,
                    reqevt.getClient().getSession().getLocale(),
                    url,
                    null));
        // Per the servlet API, forward throws IllegalStateException once the response is
        // committed, and handlePageException relies on that to fall back to include.
        rd.forward(m_request, m_response);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Processes the request to the specified page using the current request and
     * response objects.
     *
     */
    public void include(String relativeUrlPath) throws ServletException, IOException {
        //---
        if (agentDebug(2))
            dp("AgoJspPageContext.include(" + relativeUrlPath + ")");
        //---
        JspWriter out = getOut();
        // Buffered page output is flushed before dispatching so it comes before whatever the
        // included resource writes; a BodyContent is skipped, and its text stays in the body
        // buffer.
        if (! (out instanceof BodyContent))
        	out.flush();
        AgoHttpRequestEvent reqevt = AgoHttpRequestEvent.getRequestEvent(m_request);
        ServletContext servletContext = getServletContext();
        if (servletContext == null)
            throw new ServletException(JspResources.getIC().buildMessage(
                    JspResources.NO_SERVLET_CONTEXT,
                    reqevt.getClient().getSession().getLocale(),
                    m_servlet.getClass().getName(),
                    null));
        // If this page is itself included, relative paths resolve against the included page's path
        // from the include attribute; otherwise they resolve against the request's servlet path.
        String basePath = (String)(m_request.getAttribute(servletPathAttribute));
        if (basePath == null)
            basePath = ((HttpServletRequest)m_request).getServletPath();
        String url = getURLForDispatcher(basePath, relativeUrlPath);
        RequestDispatcher rd = servletContext.getRequestDispatcher(url);
        if (rd == null)
            throw new IllegalArgumentException(JspResources.getIC().buildMessage(
                    JspResources.NO_REQUEST_DISPATCHER,
                    reqevt.getClient().getSession().getLocale(),
                    url,
                    null));
        // The included resource receives a response wrapped together with this page's current
        // writer.
        rd.include(m_request, new ServletResponseWrapperInclude(m_response, out));
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Handle an unexpected exception processing a JSP page.
     *
     */
    public void handlePageException(Exception ex) throws ServletException, IOException {
        // The cast selects the Throwable overload; without it overload resolution would pick this
        // method again and recurse forever.
        handlePageException((Throwable) ex);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Handle an unexpected throwable processing a JSP page. If an error page
     * is set, the request is forwarded (or, if that is not possible, included)
     * there; otherwise the throwable is rethrown.
     *
     */
    public void handlePageException(Throwable thr) throws ServletException, IOException {
        //---
        if (agentDebug(3)) {
            // Debug level 3 logs the throwable, and level 4 also prints its stack trace.
            dp("AgoJspPageContext.handlePageException(" + thr + ")");
            if (agentDebug(4)) {
                thr.printStackTrace();
            }
        }
        //---
        m_request.setAttribute("javax.servlet.jsp.jspException", thr);
        //---
        if (m_errorPageURL != null && !m_errorPageURL.equals("")) {
            // The throwable was stored on the request just above, so getException on the error
            // page can find it.
            try {
                forward(m_errorPageURL);
            } catch (IllegalStateException ise) {
                // If forward fails with IllegalStateException, typically because the response is
                // committed, the error page is included into the output already sent.
                include(m_errorPageURL);
            }
            // Once the error page has run, the throwable counts as handled. Only without an error
            // page (null or empty URL) does the code below rethrow IOException, ServletException
            // and RuntimeException as they are and wrap any other throwable, Errors included, in a
            // ServletException.
            return;
        }
        //---
        if (thr instanceof IOException)
            throw (IOException) thr;
        else if (thr instanceof ServletException)
            throw (ServletException) thr;
        else if (thr instanceof RuntimeException)
            throw (RuntimeException) thr;
        else
            throw new ServletException(thr);
    }

    //--------------------------------------------------------------------------
    //
    /**
     * Replace the buffered output with the anchor and set the status code.
     * 
     */
    private void setErrorContent(String anchor, int retCode) throws IOException {
        try {
            m_out.clear();
        } catch (IOException ex) {
        }
        m_out.write(anchor);
        AgoHttpReplyEvent repevt = AgoHttpReplyEvent.getReplyEvent(m_response);
        repevt.setStatus(retCode);
    }

    /**
     * Agent services -  for internal debugging , logging etc
     */
    protected boolean agentDebug(int level) {
        // Both debug helpers look up the request event from m_request on each call, so they depend
        // on m_request having been set by initialize.
        AgoHttpRequestEvent reqevt = AgoHttpRequestEvent.getRequestEvent(m_request);
        return reqevt.agentDebug(level);
    }


    /**
     * Agent services - for internal debugging
     */
    protected void dp(String s) {
        AgoHttpRequestEvent reqevt = AgoHttpRequestEvent.getRequestEvent(m_request);
        reqevt.dp(s);
    }            
}
