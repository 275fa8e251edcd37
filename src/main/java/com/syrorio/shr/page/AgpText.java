package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**********************************************************************

Module : Server

Description : This class implement the text Component for server pages.
              Contributions to HTML source.

**********************************************************************/

public class AgpText implements AgiPageControl, AgiJavaScriptEnhanced
{
	private AgpPage m_Page;

  /* Beginning position of contributions */
  private int m_BeginPos;
  private int m_EndPos;

  /* Constructor */
  public AgpText()
  {
    m_BeginPos = -1;
    m_EndPos = -1;
  }

	public void setPage(AgpPage page)
	{
		m_Page = page;
	}

  /* Required, not used */
  public String getPrefix()
  {
    return null;
  }

  /* Required, not used */
  public int notifyPageLoaded(AgpPage parentpage, AgiHttpServletRequest req, AgiHttpServletResponse resp)
  {
    return GENERATE_HTML;
  }

  /* Required, not used */
  public void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp)
  {
    return;
  }
  
  /* Required, not used */
  public void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp)
  {
    return;
  }

  /* Required */
  public void generateHTML(String namespace, PrintWriter writer) throws IOException
  {

    if (!m_EnableHTMLGeneration)
      {
      return;
      }

    // Writes the source span from the first to the last added entity; with no entity added both
    // positions are -1 and the length is 0.
    writer.write(m_Page.getSource(), m_BeginPos, m_EndPos-m_BeginPos);

  }
  
  /* Required, not used */
  public AgiPageSubmitProcessor notifyPostValue(String name, String value)
  {
    return null;
  }

  /* Required, not used */
  public AgiPageSubmitProcessor notifyPostValues(String name, String[] values)
  {
    return null;
  }
  
  /* Adds an entity */
  public void addEntity(int beginpos, int endpos)
  {
    // Only the first entity sets the start; every later one moves the end, so the span covers all
    // entities and anything between them.
    if (m_BeginPos == -1)
      {
      m_BeginPos = beginpos;
      }
    m_EndPos = endpos;
  }

	/**
	 * @return array of javascript function names
	 *   If none, returns null
	 *
	 */
	public String[] getFunctionNames()
	{
		return null;
	}


	/**
	 * write the javascript function out to the writer
	 *
	 */
	public void generateFunction(String func, Writer writer) throws IOException
	{

	}


	/**
	 * @return array of methods available on this form object.
	 *   If none, returns null
	 *
	 */
	public String[] getMethodNames()
	{
		return null;
	}


	/**
	 * If the method is handled by one of the above
	 * functions, return the function name here.
	 * otherwise, return null
	 *
	 */
	public String getFunctionNameForMethod(String method)
	{
		return null;

	}





	/**
	 * return the javascript object name that will refer to this
	 * object in javascript. This could be something like
	 * document.form.elements["{namespace}"], or it could be
	 * something like {namespace}bg.
	 *
	 * If there is no js object, then return null
	 *
	 */
	public String getScriptObjectName(String namespace)
	{
		return null;
	}

  public boolean isHTMLRepaintPending()
  {
    return false;
  }

  public boolean isJavaScriptRepaintPending()
  {
    return false;
  }


	/**
	 * generate any needed java script to repaint the component.
	 * if js is not enabled, then instead write a non-java refresh
	 * method such as document.forms[0].submit().
	 *
	 */
	 public void generateRepaintScript(String namespace, Writer writer, String objectref) throws IOException
	 {

	 }



	public boolean getEnableHTMLGeneration()
	{
		return m_EnableHTMLGeneration;
	}

	public void setEnableHTMLGeneration(boolean flag)
	{
		m_EnableHTMLGeneration = flag;
	}

	 /**
	  * generate any extra variable initialiers for this component.
	  */
	  public void generateScriptInitializers(String namespace, Writer writer)throws IOException
	{

	}


  private boolean m_EnableHTMLGeneration = true;
}
