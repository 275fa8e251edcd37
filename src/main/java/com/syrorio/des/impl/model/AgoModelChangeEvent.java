package com.syrorio.des.impl.model;

import com.syrorio.rt.event.AgoEvent;

/**
 * An Event used for communication between a Model
 * and its View.
 */
public class
	AgoModelChangeEvent
	extends AgoEvent
{
	/**
	 * Offset in the text at which the change begins, as passed by TextModel.
	 */
	protected int m_location;
	
	/**
	 * Initialize this new AgoModelChangeEvent object.
	 */
	public
		AgoModelChangeEvent (Object source, int id, int location)
	{
		// The event id is set directly on the inherited field after construction, since the super
		// constructor takes only the source and a second argument passed as null here.
		super(source, null);
		m_id = id;
		m_location = location;
	}
	
	/**
	 * Return the location where this text change takes place.
	 */
	public int getLocation() { return m_location; }
}
