package com.syrorio.rt.event;

import java.beans.PropertyChangeEvent;

/**
 * A property change event that also tells where the change came from (the change source: e.g. 2
 * for a change made by the program or a posted form, -1 for one that fires no event).
 */
public class AgoPropertyChangeEvent extends PropertyChangeEvent
{
	private int m_changeSource;

	public AgoPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, int changeSource)
	{
		super(source, propertyName, oldValue, newValue);
		// Kept beside the standard property name and old and new values.
		m_changeSource = changeSource;
	}
}
