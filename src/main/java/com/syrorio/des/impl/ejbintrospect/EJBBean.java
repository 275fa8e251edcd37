/*
 * Wraps one bean element of the deployment descriptor and gives it four container children for
 * environment entries, EJB references, role references and resource references; it also adds new
 * entries of those kinds on request. The home, remote and implementation wrappers are not
 * children. Each of their getters reads a class name from the element and fetches the wrapper from
 * the shared EJBClassCache. Edits go through the inherited EJBBase helpers, which mark the jar's
 * descriptor dirty.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

public abstract class EJBBean
extends EJBBase
{
	private int		m_type;

	EJBBean( EJBClassCache cache, Element beanElem, int type, String implClassName )
	{
		super( cache, beanElem );
		m_type = type;
		// All four containers wrap the same bean element. Each addChild call marks the descriptor
		// dirty, so building a bean does so too whenever the cache has a jar with a descriptor.
		addChild( new EJBEnvironment( beanElem ) );
		addChild( new EJBRefs( m_cache, beanElem ) );
		addChild( new EJBRoleRefs( beanElem ) );
		addChild( new EJBResourceRefs( m_cache, beanElem ) );
	}

	public String getName()
	{
		return EJBDeploymentDesc.getBeanName( m_element );
	}
	/**
	 * Overrides EJBBase.getType, which gives the DOM node type, and returns the bean kind passed
	 * to the constructor instead.
	 */
	public int getType()
	{
		return m_type;
	}

	public EJBRefs getEJBRefs()
	{
		// The Class for EJBRefs is looked up once and kept in a static field; getChild then
		// returns the first child assignable to it, or null.
		return (EJBRefs)getChild( ejbRefsClass == null  ?  ( ejbRefsClass = classForName( "com.syrorio.des.impl.ejbintrospect.EJBRefs" ) )  :  ejbRefsClass );
	}
	public EJBResourceRefs getResourceRefs()
	{
		return (EJBResourceRefs)getChild( ejbResourceRefsClass == null  ?  ( ejbResourceRefsClass = classForName( "com.syrorio.des.impl.ejbintrospect.EJBResourceRefs" ) )  :  ejbResourceRefsClass );
	}
	public EJBRoleRefs getRoleRefs()
	{
		return (EJBRoleRefs)getChild( ejbRoleRefsClass == null  ?  ( ejbRoleRefsClass = classForName( "com.syrorio.des.impl.ejbintrospect.EJBRoleRefs" ) )  :  ejbRoleRefsClass );
	}
	public EJBEnvironment getEnvironment()
	{
		return (EJBEnvironment)getChild( ejbEnvironmentClass == null  ?  ( ejbEnvironmentClass = classForName( "com.syrorio.des.impl.ejbintrospect.EJBEnvironment" ) )  :  ejbEnvironmentClass );
	}

	public EJBHomeInterface getHomeInterface()
	{
		String name = EJBDeploymentDesc.getHomeClassName( m_element );
		if ( name != null )
		{
			// If the cache yields an entry of another kind for this class name, that entry is
			// removed and addClass is called again, and its result is cast without a further
			// check; the remote and implementation getters follow the same pattern.
			EJBClass cl = m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBHomeInterface", name );
			if ( cl instanceof EJBHomeInterface )
			{
				return (EJBHomeInterface)cl;
			}
			m_cache.removeClass( name );
			return (EJBHomeInterface)m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBHomeInterface", name );
		}
		else
		{
			return null;
		}
	}

	public EJBRemoteInterface getRemoteInterface()
	{
		String name = EJBDeploymentDesc.getRemoteClassName( m_element );
		if ( name != null )
		{
			EJBClass cl = m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface", name );
			if ( cl instanceof EJBRemoteInterface )
			{
				return (EJBRemoteInterface)cl;
			}
			m_cache.removeClass( name );
			return (EJBRemoteInterface)m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface", name );
		}
		else
		{
			return null;
		}
	}

	public EJBImplObject getImplObject()
	{
		String name = EJBDeploymentDesc.getImplClassName( m_element );
		if ( name != null )
		{
			EJBClass cl = m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBImplObject", name );
			if ( cl instanceof EJBImplObject )
			{
				return (EJBImplObject)cl;
			}
			m_cache.removeClass( name );
			return (EJBImplObject)m_cache.addClass( "com.syrorio.des.impl.ejbintrospect.EJBImplObject", name );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Creates the DOM element first through the matching EJBDeploymentDesc helper, wraps it, and
	 * appends the wrapper at the tail of this bean's own children rather than under a container.
	 * An unknown tag, including session or entity, prints a message and changes nothing.
	 */
	public EJBBase addChild( String childTag )
	{
		EJBBase child = null;

		if ( childTag.equals( "env-entry" ) )
		{
			Element elem = EJBDeploymentDesc.addProperty( m_element );
			child = new EJBEnvProperty( elem );
		}
		else if ( childTag.equals( "ejb-ref" ) )
		{
			Element elem = EJBDeploymentDesc.addEJBRef( m_element );
			child = new EJBRef( m_cache, elem );
		}
		else if ( childTag.equals( "security-role-ref" ) )
		{
			Element elem = EJBDeploymentDesc.addRoleRef( m_element );
			child = new EJBRoleRef( elem );
		}
		else if ( childTag.equals( "resource-ref" ) )
		{
			Element elem = EJBDeploymentDesc.addResourceRef( m_element );
			child = new EJBResourceRef( m_cache, elem );
		}
		else
		{
			System.out.println( "EJBBean:addChild inappropriate child tag name '" + childTag + "'" );
			return null;
		}

		if ( child != null )
		{
			addChild( child );
		}

		return child;
	}

	/**
	 * Each getter runs twice, once for the null test and once to print, so the class-cache lookup
	 * also runs twice per interface.
	 */
	public void print( int indent )
	{
		System.out.println( Misc.getIndent( indent ) + "EJBBean:" );
		System.out.println( Misc.getIndent( indent + 1 ) + "Name: " + getName() );
		if ( getHomeInterface() != null )
		{
			getHomeInterface().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No home interface found." );
		}
		if ( getRemoteInterface() != null )
		{
			getRemoteInterface().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No remote object found." );
		}
		if ( getImplObject() != null )
		{
			getImplObject().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No impl object found." );
		}
		if ( getEnvironment() != null )
		{
			getEnvironment().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No environment found." );
		}
		if ( getEJBRefs() != null )
		{
			getEJBRefs().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No ejb-refs found." );
		}
		if ( getRoleRefs() != null )
		{
			getRoleRefs().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No role-refs found." );
		}
		if ( getResourceRefs() != null )
		{
			getResourceRefs().print( indent + 1 );
		}
		else
		{
			System.out.println( Misc.getIndent( indent + 1 ) + "No resource-refs found." );
		}
		super.print( indent + 1 );
	}

	private static Class ejbRefsClass;
	private static Class ejbResourceRefsClass;
	private static Class ejbRoleRefsClass;
	private static Class ejbEnvironmentClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lazy Class fields
	 * can be filled inside a conditional expression.
	 */
	static Class classForName( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
