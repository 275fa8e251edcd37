package com.syrorio.rt.event;

import java.util.EventObject;

/**
 * An event from a source, with one argument (e.g. the row cursor a row-set event is about) and an
 * id that subclasses set to tell their kinds of event apart.
 */
public class AgoEvent extends EventObject
{
	/** The kind of event, set by subclasses. */
	protected int m_id;

	/** The argument of the event, or null. */
	protected Object m_argument;

	public AgoEvent(Object source, Object argument)
	{
		// The source is the object the event comes from; the argument may be another object or the
		// same one.
		super(source);
		m_argument = argument;
	}

	public Object getArgument()
	{
		// Null when the event has no argument.
		return m_argument;
	}

	public int getID()
	{
		// 0 unless a subclass sets it.
		return m_id;
	}
}
