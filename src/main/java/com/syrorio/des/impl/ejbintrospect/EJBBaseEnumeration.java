/*
 * Walks the sibling list of an EJBBase's children from its head, keeping the next matching child
 * ready in m_next so hasMoreElements is just a null check. A class filter, when given, keeps
 * children whose class is assignable to it. Otherwise a tag-name list keeps children whose tag
 * matches case-insensitively, and a null list keeps every child.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.StringMisc;

import java.util.Enumeration;

/**
* Enumerates the children of an EJBBase, optionally
* filtered by tag names or by class.
*/
class EJBBaseEnumeration implements Enumeration
{
	private EJBBase	m_next;
	private String[] m_tagNames;
	private Class m_type;

	public EJBBaseEnumeration( EJBBase object, String[] tagNames )
	{
		m_tagNames = tagNames;

		if ( object == null )
		{
			m_next = null;
		}
		else
		{
			m_next = getNext( (EJBBase)object.getHead() );
		}
	}

	public EJBBaseEnumeration( EJBBase object )
	{
		this( object, (String[])null );
	}

	public EJBBaseEnumeration( EJBBase object, String tagName )
	{
		this( object, StringMisc.toStringArray( tagName ) );
	}

	public EJBBaseEnumeration( EJBBase object, Class type )
	{
		m_type = type;

		if ( object == null )
		{
			m_next = null;
		}
		else
		{
			m_next = getNext( (EJBBase)object.getHead() );
		}
	}

	public EJBBaseEnumeration()
	{
		this( (EJBBase)null );
	}

	public boolean hasMoreElements()
	{
		return m_next != null;
	}

	public Object nextElement()
	{
		if ( m_next == null )
		{
			return null;
		}

		Object result = m_next;
		// The following match is found before the current one is returned, so a caller may remove
		// the returned child, as removeAllChildren does, and the walk still continues; past the
		// end, null is returned.
		m_next = getNext( (EJBBase)m_next.getNext() );
		return result;
	}

	private EJBBase getNext( EJBBase next )
	{
		if ( m_type != null )
		{
			while ( ( next != null )  &&  ( ! m_type.isAssignableFrom( next.getClass() ) ) )
			{
				next = (EJBBase)next.getNext();
			}
		}
		else
		{
			while ( ( next != null ) &&  ( m_tagNames != null )  &&
					( ! StringMisc.containsIgnoreCase( m_tagNames, next.getTagName() ) ) )
			{
				next = (EJBBase)next.getNext();
			}
		}
		return next;
	}
}
