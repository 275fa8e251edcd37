/*
 * Radio button whose checking, value and post handling are delegated to a group that the page
 * hands back when the control loads; without a group, posts return null and getValue returns null.
 * The checked flag and checked value are kept in transient fields and copied into properties
 * around external serialization.
 */
package com.syrorio.shr.page;

import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.servlet.ServletException;

public class AgpButtonRadio extends AgpButton
{
	static final long serialVersionUID =  -4664468561312533554L;

	public static final String PROP_GROUPNAME = "$GROUP";

	public AgpButtonRadio()
	{
		setProperty("TYPE", "RADIO");
	}

	public String getPrefix() { return "RadioButton"; }


	public boolean getState()
	{
		return m_checked;
	}

	/**
	 * Only a true state goes through the group's setGroupState; unchecking, or any change without
	 * a group, sets the flag and property directly.
	 */
	public void setState(boolean state)
	{
		if (m_group != null && state)
			m_group.setGroupState(this);
		else
			_setState(state);
	}

	/**
	 * Sets both the CHECKED property and m_checked so the rendered attribute and getState agree.
	 */
	void _setState(boolean state)
	{
		setBoolProperty("CHECKED", state);
		m_checked = state;
	}


	/**
	 * Copies the transient fields into properties first, so readExternal can restore them from
	 * those properties.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		setStringProperty(PROP_CHECKEDVALUE, m_checkedvalue);
		setBoolProperty("CHECKED", m_checked);
		super.writeExternal(out);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		m_checkedvalue = getStringProperty(PROP_CHECKEDVALUE);
		// An empty checked value becomes null, as in setCheckedValue.
		m_checkedvalue = StringMisc.isEmpty(m_checkedvalue) ? null : m_checkedvalue;
		m_checked = getBoolProperty("CHECKED");
	}

	public String getGroupName()
	{
		return getStringProperty(PROP_GROUPNAME);
	}

	public void setGroupName(String group)
	{
		setStringProperty(PROP_GROUPNAME, group);
	}


	public Object getValue()
	{
		if (m_group != null)
			return m_group.getGroupValue();
		else
			return null;
	}

	public void setValue(Object value)
	{
		if (m_group != null)
			m_group.setGroupValue(value);
	}


	public String getCheckedValue()
	{
		return m_checkedvalue;
	}

	public void setCheckedValue(String checkedvalue)
	{
		setProperty(PROP_CHECKEDVALUE, checkedvalue);
		m_checkedvalue = StringMisc.isEmpty(checkedvalue) ? null : checkedvalue;
	}


	public boolean getSubmitOnChange()
	{
		return getBoolProperty("$SUBMITONCHANGE");
	}

	public void setSubmitOnChange(boolean submit_on_change)
	{
		setBoolProperty("$SUBMITONCHANGE", submit_on_change);
		if (submit_on_change)
			setProperty("onclick", "document.forms[0].submit()");
		else
			removeProperty("onclick");
	}


	/**
	 * Registers this button with the page under its group name and keeps the returned group for
	 * state, value and post handling.
	 */
	public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws ServletException, IOException {
		int flags = super.notifyPageLoaded(page, req, resp);
		String groupname = getGroupName();
		m_group = page.addRadioButton(this, groupname);
		return flags;
	}

	/**
	 * Stores the namespace and gives it to the group, then names the input after the group's
	 * namespace so grouped buttons share one NAME; VALUE is this button's own namespace, which is
	 * what the browser posts for the chosen button.
	 */
	public void updateProperties(String namespace)
	{
		m_namespace = namespace;

		if (m_group != null)
			m_group.setGroupNamespace(namespace);

		// We should be able to set the NAME = m_namespace,
		// but that doesn't generate consistent radio buttons
		// on HTMLView.
		if (m_group != null)
			setProperty("NAME", m_group.getGroupNamespace());
		else
			setProperty("NAME", namespace);

		setProperty("VALUE", namespace);
	}


	public AgiPageSubmitProcessor notifyPostValue(String namespace, String value)
	{
		if (m_group != null)
			return m_group.notifyPostValue(value);
		else
			return null;
	}

	PvpRadioGroup getGroup()
	{
		return m_group;
	}

	private transient String m_checkedvalue;

	private transient PvpRadioGroup m_group;

	private transient boolean m_checked;

	public static final String PROP_CHECKEDVALUE = "$CHECKVALUE";
	
	transient String m_namespace;
}
