package com.syrorio.shr.page;

import com.syrorio.shr.http.AgoServletException;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * A Helper class to manage page action listeners. Instantiate an object
 * of this class to manage page action listeners and fire page action
 * events.
 */

public class PageActionHelper
{
	private transient Vector m_listeners;
	private transient Object m_source;

	/**
	 * Construct a new page action helper. The object instantiating this helper uses
	 * the helper methods to manage listeners and fire events. The caller needs to
	 * provide a source object that will be the source of the fired events.
	 *
	 * @param source The source object which is delivered with page action events.
	 */
	public PageActionHelper( Object source )
	{
		m_source = source;
	}

	/**
	 * Add a page action listener.
	 *
	 * @param listener The listener being added
	 */
	public void add( AgiPageActionListener listener )
	{
		// The listener list is created lazily, so a helper with no listeners allocates nothing.
		if( m_listeners == null )
			m_listeners = new Vector();

		// Duplicates are ignored; each listener is called at most once per fire.
		if( !m_listeners.contains( listener ) )
			m_listeners.addElement( listener );
	}

	/**
	 * Remove a page action listener
	 *
	 * @param listener The listener being removed
	 */
	public void remove( AgiPageActionListener listener )
	{
		if( m_listeners == null )
			return;

		m_listeners.removeElement( listener );
	}

	/**
	 * Fire page action events delivered with an empty action command string.
	 */
	public void fire() throws AgoServletException 
	{
		int n;
		// The listeners are captured once; listeners added or removed during firing do not
		// change this delivery.
		if( m_listeners == null || (n = m_listeners.size()) == 0 )
			return;

		// All listeners share one event with an empty command string.
		ActionEvent event = new ActionEvent( m_source, ActionEvent.ACTION_PERFORMED, "" );
		Object[] listeners = m_listeners.toArray();

		for( int i = 0; i < n; i++ )
		{
			try
			{
				AgiPageActionListener listener = (AgiPageActionListener)listeners[i];
				listener.pageActionPerformed(event);
			}
			catch ( Exception ex )
			{
				// The first failing listener stops delivery; later listeners are not called and
				// the cause is wrapped.
				throw new AgoPageWrapperException( ex );
			}
		}
	}
}
