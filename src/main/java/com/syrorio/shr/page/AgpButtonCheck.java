package com.syrorio.shr.page;

import com.syrorio.rt.util.Misc;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 * Checkbox button.
 * 
 */
public class AgpButtonCheck extends AgpButton
{
	static final long serialVersionUID =  -811381479963706801L;

	public AgpButtonCheck()
	{
		setProperty("TYPE", "CHECKBOX");
	}


	public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req,
	AgiHttpServletResponse resp) throws ServletException, IOException {

		int flags = super.notifyPageLoaded(page, req, resp);

		// Both request notifications are needed to track, for each request, whether HTML was
		// generated.
		flags |= (NOTIFY_REQUEST_BEGIN | NOTIFY_REQUEST_END);

		// If we are not rendered in an HTMLView, we always need post values
		if (m_ParentView == null)
			flags |= NOTIFY_POST_VALUE_ALWAYS;

		return flags;
	}

	public String getPrefix() { return "CheckBox"; }

	public boolean getState()
	{
		return getBoolProperty("CHECKED");
	}

	public void setState(boolean state)
	{
		boolean oldvalue = getState();
		setBoolProperty("CHECKED", state);
		// A property change is fired only when the state actually changes, with old and new values
		// as Boolean.
		if (state != oldvalue)
			firePropertyChangeEvent("STATE", Misc.getBoolean(oldvalue), Misc.getBoolean(state));
	}

	public Boolean getBooleanState()
	{
		return Misc.getBoolean(getState());
	}

	public void setBooleanState(Boolean state)
	{
		// The argument is unboxed, so a null state throws NullPointerException.
		setState(state);
	}

	public boolean getSubmitOnChange()
	{
		return getBoolProperty("$SUBMITONCHANGE");
	}

	public void setSubmitOnChange(boolean submit_on_change)
	{
		setBoolProperty("$SUBMITONCHANGE", submit_on_change);
		// Turning this on adds a client onclick that submits the first form on the page. Turning
		// it off removes the onclick attribute.
		if (submit_on_change)
			setProperty("onclick", "document.forms[0].submit()");
		else
			removeProperty("onclick");
	}

	public void notifyPageRequestBegin(AgiHttpServletRequest req,
	AgiHttpServletResponse resp) throws IOException, ServletException
	{
		super.notifyPageRequestBegin(req, resp);
		// Cleared at the start of each request and set again only if generateHTML runs.
		m_generatedHTML = false;
	}

	public void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException 
	{
		// Records whether markup is actually produced this request. An invisible control writes
		// nothing.
		m_generatedHTML = getEnableHTMLGeneration();
		super.generateHTML(namespace, writer); //may return empty for invisible control
	}

	public void notifyPageRequestEnd(AgiHttpServletRequest req,
	AgiHttpServletResponse resp) throws IOException, ServletException
	{
		super.notifyPageRequestEnd(req, resp);
		// Carried over so the next request's post values are judged against what was actually
		// rendered.
		m_generatedHTMLPreviously = m_generatedHTML;
	}

	/**
	 * NOTE: the following may be called even if we didn't generate any
	 * HTML for this control.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String namespace, String value)
	{
		// If not rendered in an HTMLView, and if we didn't generate any
		// HTML on the last request, then just return
		if (m_ParentView == null && !m_generatedHTMLPreviously)
			return null;

		getState();
		// An HTML checkbox posts a value only when checked, so a null value means unchecked.
		boolean newvalue = (value != null);
		
		setState(newvalue);

		// If we are in an HTMLView and we are checked,
		// mark this control for repaint in the view.
		// Note that we always return null because the behavior
		// of notifySubmit is implemented in the view.
		if (newvalue && (m_ParentView != null)) {
			// The view repaints marked controls and handles the submit itself.
			m_ParentView.markControl(this);
		}

		return null;
	}
	
	AgpViewPanel getParentView()
	{
		return m_ParentView;
	}
	
	void setParentView(AgpViewPanel view)
	{
		m_ParentView = view; // Null means we are not rendered in an HTMLView
	}

	boolean generatedHTML()
	{
		return m_generatedHTMLPreviously;
	}

	transient AgpViewPanel m_ParentView = null;

	transient boolean m_generatedHTML;
	
	/**
	 * True if HTML was generated on the previous request. A checkbox that was not rendered posts
	 * nothing, and that absence must not be read as unchecked.
	 */
	transient boolean m_generatedHTMLPreviously;
}
