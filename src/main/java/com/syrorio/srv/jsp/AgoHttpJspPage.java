/*
 * Base class for JSP page classes that fixes the servlet lifecycle. init stores the config and
 * then calls the jspInit hook. service sets the content type and passes the request to the
 * subclass's _jspService, and destroy calls jspDestroy. The lifecycle methods are final, so
 * subclasses hook in only through jspInit, jspDestroy and _jspService.
 */
package com.syrorio.srv.jsp;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

public abstract class AgoHttpJspPage implements HttpJspPage 
{
    private ServletConfig m_config;

    private String m_errorPageURL;
    private boolean m_needsSession;
    private int m_bufsize;
    private boolean m_autoFlush;

    /**
     * Stores the page settings; the no-argument constructor leaves them null, false and 0.
     */
    protected AgoHttpJspPage(String errorPageURL, boolean needsSession,
                             int bufsize, boolean autoFlush)
    {
        m_errorPageURL = errorPageURL;
        m_needsSession = needsSession;
        m_bufsize = bufsize;
        m_autoFlush = autoFlush;
    }

    protected AgoHttpJspPage()
    {
    }

    /**
     * Returns null until init has run.
     */
    public final ServletConfig getServletConfig()
    {
        return m_config;
    }

    public String getServletInfo()
    {
        return "AgoHttpJspPage 1.2";
    }

    public final void init(ServletConfig config) throws ServletException
    {
        m_config = config;
        jspInit();
    }

    public final void destroy()
    {
        jspDestroy();
    }
    
    /**
     * The content type is set before _jspService can obtain a writer, so the charset applies to
     * the whole body.
     */
    public final void service(ServletRequest request, ServletResponse response)
        throws ServletException, IOException
    {
        // The content type and charset are fixed.
        response.setContentType("text/html; charset=ISO-8859-1");
        // Non-HTTP requests or responses fail here with ClassCastException.
        _jspService((HttpServletRequest) request, (HttpServletResponse) response);
    }

    public void jspInit()
    {
    }

    public void jspDestroy() 
    {
    }

    public abstract void _jspService(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException;

    protected void dp(String msg) 
    { 
        // Prefixes the runtime class name so output from different pages can be told apart.
        System.out.println(this.getClass().getName() + ": " + msg); 
    }
}
