package com.syrorio.srv.jsp;

import java.util.HashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

/** 
 * AgoJspFactory is a factory class defining a number of factory methods 
 * available to a JSP page at runtime for the purposes of creating instances 
 * of various interfaces and classes used to support JSP implementation 
 * classes. 
 * <p>
 * A factory for creating PageContext and JspEngineInfo instances.
 */

public class AgoJspFactory extends JspFactory
{
    public AgoJspFactory()
    {
    }

    public JspEngineInfo getEngineInfo()
    {
        return g_engineInfo;
    }

    public PageContext getPageContext(Servlet servlet,
                                      ServletRequest request,
                                      ServletResponse response,
                                      String errorPageURL,
                                      boolean needsSession,
                                      int bufsize,
                                      boolean autoFlush)
    {
        // Failures during construction or initialize are passed on to the caller.
        AgoJspPageContext jspContext = new AgoJspPageContext();
        jspContext.initialize(servlet, request, response, errorPageURL,
                              needsSession, bufsize, autoFlush);
        return jspContext;
    }

    /**
     * Releases the given page context.
     */

    public void releasePageContext(PageContext pc)
    {
        // pc must not be null.
        pc.release();
    }

    /**
     * One engine info instance is shared by all factories.
     */
    public static final AgoJspEngineInfo g_engineInfo = new AgoJspEngineInfo();
    private HashMap m_jspContextCache = new HashMap();
}
