/*
 * Base button that serves as its own submit processor: a posted value under a non-null namespace
 * returns this button, and the page's later notifySubmit fires a page action event through a
 * helper holding the registered listeners.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgoServletException;

public class AgpButton extends AgpControlBase implements AgiPageSubmitProcessor
{
	static final long serialVersionUID =  6901670894226988288L;

	protected AgpButton()
	{
		setTagName("INPUT");
	}

	public String getPrefix() { return "Button"; }
	/**
	 * A null namespace returns no processor, so no action event follows.
	 */
	public AgiPageSubmitProcessor notifyPostValue(String namespace, String value) { return (namespace == null) ? null : this; }
	public void notifySubmit() throws AgoServletException { firePageActionEvent(); }

	/////////////////////////////////////////////////////////////////////////////
	// PAGE ACTION LISTENER METHODS
	/////////////////////////////////////////////////////////////////////////////

	private transient PageActionHelper m_helper = new PageActionHelper(this);

	public void addPageActionListener(AgiPageActionListener listener) {
		m_helper.add(listener);
	}

	public void removePageActionListener(AgiPageActionListener listener) {
		m_helper.remove(listener);
	}

	public void firePageActionEvent() throws AgoServletException {
		m_helper.fire();
	}
}
