package com.syrorio.shr.page;

import com.syrorio.rt.util.AgConvert;

/**
 * Page processing class for the Radio group used with page processing functions.  
 * This is a helper class for the correlation of an arbitrary number of
 * buttons of the RADIO_BUTTON style to 1 string.
 */
class PvpRadioGroup {


	//
	// Private data.
	//
	
	// the set of buttons in the group
	private AgpButtonRadio[] m_buttons;

	// the number of buttons in the group
	private int m_buttoncount;

	// this is the current value of the group ie. the checked value of the selected button
	private Object m_groupvalue;

	// this is the name of this group
	private String m_groupname;

	// this is the name of the namespace for the group
	private String m_groupnamespace;

	/**
	 * Set by beginRequest and cleared by the first setGroupNamespace call of that request, so only
	 * one namespace is taken per request.
	 */
	private boolean m_newrequest;

	//
	// Constructors.
	//

	/**
	 * Create a PvpRadioGroup with a specified name. 
	 * @param groupName 
	 */
	public PvpRadioGroup(String groupName) {
		m_groupname = groupName;
	}

	//
	// Public methods.
	//

	/**
	 * Adds the button to the group.
	 * @param button 
	 */
	public void addButton(AgpButtonRadio button) {
		// The array starts null, so a count of zero must allocate before the first store; growth
		// is four slots at a time, e.g. 0 to 4 to 8.
		if (m_buttoncount == 0 || m_buttoncount == m_buttons.length) {
			// expand the array.
			AgpButtonRadio[] buttons = new AgpButtonRadio[m_buttoncount + 4];
			if (m_buttoncount > 0) {
				System.arraycopy(m_buttons,0, buttons,0, m_buttoncount);
			}
			m_buttons = buttons;
		}

		m_buttons[m_buttoncount++] = button;
	}

	/**
	 * Removes the specified button from the group.
	 * @param button 
	 */
	public void removeButton(AgpButtonRadio button) {
		// Removal swaps the last button into the freed slot, so button order is not kept; the loop
		// keeps scanning after a match.
		for (int i = 0; i < m_buttoncount; i++) {
			if (m_buttons[i] == button) {
				m_buttoncount--;
				if (i < m_buttoncount) {
					m_buttons[i] = m_buttons[m_buttoncount];
				}
				m_buttons[m_buttoncount] = null;
			}
		}
	}

	/**
	 * Mark that a request has started (for backoffice strategy).
	 */
	void beginRequest() {
		m_newrequest = true;
	}

	/**
	 * Get the Radio group's value namespace (for backOffice strategy).
	 */
	String getGroupNamespace() {
		return m_groupnamespace;
	}

	/**
	 * Set the Radio group's value namespace (for backOffice strategy).
	 */
	void setGroupNamespace(String v) {

		// Only the first button of a RadioGroup to be submitted in a request
		// will assign the namespace
		
		if (m_newrequest) {
			m_groupnamespace = v;
			m_newrequest = false;
		}
	}

	/**
	 * Get the button group's name.
	 */
	public String getGroupName() {
		return m_groupname;
	}

	/**
	 * Get the current value of the group.  The value is the checked value of the
	 * currently selected button, or null if none has been set.
	 */
	public Object getGroupValue() {
		return m_groupvalue;
	}
	
	//
	// Package methods.
	//
	
	/**
	 * Forwarding call from the page for post operations.
	 */
	AgiPageSubmitProcessor notifyPostValue(String buttonvalue) {
	
		// search through the buttons of the group for one which is pressed.
		
		AgpButtonRadio hit = null;

		// match on the suffix starting at the last '_' (ignoring the final character)
		String hitvalue = buttonvalue;
		// Searching from length-2 skips a trailing underscore, e.g. "grp_a_" still matches from
		// the "_a_" position.
		int k = buttonvalue.lastIndexOf('_',buttonvalue.length()-2);
		if (k > -1)
			hitvalue = buttonvalue.substring(k);

		for (int i = 0; i < m_buttoncount; i++) {
	
			AgpButtonRadio button = m_buttons[i];
			// The first button whose namespace ends with the suffix decides the outcome; buttons
			// without a namespace never match.
			if (	button.m_namespace != null &&
				button.m_namespace.endsWith(hitvalue)) {
				// A button that is already checked yields null, so only a real change is reported
				// to the caller.
				if (!button.getState()) {
					hit = button;
					button.setState(true);
				}
				break;	
			}
		}
		
		return hit;
	}
	
	/** 
	 * Set the state of the buttons in the group.
	 */
	void setGroupState(AgpButtonRadio producer) {
		// set all the buttons to the correct state.
		for (int i = 0; i < m_buttoncount; i++) {
			AgpButtonRadio button = m_buttons[i];
			// _setState is used for every button so exactly the producer ends up checked.
			button._setState(button == producer);
		}
		// The event is fired with the producer's checked value as the new group value; the
		// producer must not be null.
		Object newvalue = producer.getCheckedValue();
		firePropertyChange(newvalue,m_groupvalue);
	}

	/** 
	 * Set the state of the button group by value.
	 */
	void setGroupValue(Object value) {
		// iterate along the buttons looking for one that matches.
		for (int i = 0; i < m_buttoncount; i++) {	
			AgpButtonRadio button = m_buttons[i]; 
			Object buttonvalue = button.getCheckedValue();
			// check the button only if its value matches.
			button._setState(AgConvert.equals(value,buttonvalue));
			// This fires once per button, each time with the same values, and updates m_groupvalue
			// to the requested value even when no button matched.
			firePropertyChange(value,m_groupvalue);
		}
	}

	//
	// Private methods.
	//
	
	/**
	 * Fire the data binding event changes.
	 */
	private void firePropertyChange(Object newvalue,Object oldvalue) {
		// The group value is stored before the events go out, so listeners reading getGroupValue
		// see the new value.
		m_groupvalue = newvalue;
		for (int i = 0; i < m_buttoncount; i++) {	
			m_buttons[i].firePropertyChangeEvent("Value",oldvalue,newvalue);
		}
	}

}
