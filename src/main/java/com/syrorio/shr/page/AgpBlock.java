package com.syrorio.shr.page;

import java.util.Vector;

/**
 * AgpBlock stores a collection of control objects. The m_BeginIndex / m_EndIndex
 * refer to the beginning and end of the range generated for this block.
 * Otherwise, the object is a control base without additional functionality.
 * 
 */
public class AgpBlock extends AgpControlBase
{
	static final long serialVersionUID =  -3496960940828014015L;

	/**
	 * Controls are kept in the order they were added.
	 */
	public void addControl(AgiPageControl control)
	{
		m_Controls.addElement(control);
	}

	/**
	 * Returns the block's own vector rather than a copy, so callers that modify it change the
	 * block.
	 */
	public Vector getControls()
	{
		return m_Controls;
	}

	/**
	 * The list of controls belonging to the block
	 */
	public transient Vector m_Controls;

	/**
	 * The index where this block began being produced
	 */
	public transient int m_BeginIndex;

	/**
	 * The index where this block ceased being produced
	 */
	public transient int m_EndIndex;


	/**
	 * Starts with an empty control list.
	 */
	public AgpBlock()
	{
		super();
		m_Controls = new Vector();
	}
}
