/*
 * Holds the enterprise-beans element of a descriptor and one EJBBean child per session or entity
 * element, all built in the constructor. An optional metadata tree supplies each bean's
 * implementation class name, matched by bean name. Beans can be looked up by name, listed, or
 * added as new elements. They can also be merged in by deep-copying another EJBBeans' elements
 * into this one.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.impl.ejbvalidator.Resources;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.ErrorDesc;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class EJBBeans
extends EJBBase
implements Cloneable
{
	private AgMetaData		m_beansMeta;

	EJBBeans( EJBClassCache cache, Element beansElem, AgMetaData beansMeta ) throws ClassNotFoundException
	{
		super( cache, beansElem );
		m_beansMeta = beansMeta;
		loadBeans( beansElem, beansMeta );
	}

	public Enumeration getEJBBeans()
	{
		return getChildren();
	}

	/**
	* Returns the EJBBean whose name matches the name passed,
	* or null if not found.
	*/
	public EJBBean findEJBBean( String name )
	{
		// Scans linearly in child order, so the first bean with the name wins, and a null name
		// throws NullPointerException from equals.
		Enumeration ejbBeans = getEJBBeans();
		while ( ejbBeans.hasMoreElements() )
		{
			EJBBean bean = (EJBBean)ejbBeans.nextElement();
			if ( name.equals( bean.getName() ) )
			{
				return bean;
			}
		}
		return null;
	}

	public String[] getEJBBeanNames()
	{
		Vector v = new Vector();
		Enumeration ejbBeans = getEJBBeans();
		while ( ejbBeans.hasMoreElements() )
		{
			EJBBean bean = (EJBBean)ejbBeans.nextElement();
			v.addElement( bean.getName() );
		}

		// Names keep child order with duplicates included; the String class is cached the same way
		// as EJBBean's Class fields.
		return (String[])Misc.vectorToArray( v, stringClass == null  ?  ( stringClass = classForName( "java.lang.String" ) )  :  stringClass );
	}

	/**
	* Appends a new child for childTag to this object.
	* childTag is one of:
	*	session
	*	entity
	*/
	public EJBBase addChild( String childTag )
	{
		// Any tag other than session or entity prints a message and returns null before the
		// descriptor is touched.
		if ( ! ( childTag.equals( "session" )  ||  childTag.equals( "entity" ) ) )
		{
			System.out.println( "EJBBeans:addChild inappropriate child tag name '" + childTag + "'" );
			return null;
		}

		EJBBean bean = null;
		try
		{
			if ( childTag.equals( "session" ) )
			{
				Element elem = EJBDeploymentDesc.addSessionBean( m_element );
				String implClassName = getImplClassName( elem, m_beansMeta );
				bean = new EJBSessionBean( m_cache, elem, implClassName );
			}
			else
			{
				Element elem = EJBDeploymentDesc.addEntityBean( m_element );
				String implClassName = getImplClassName( elem, m_beansMeta );
				bean = new EJBEntityBean( m_cache, elem, implClassName );
			}
		}
		catch( ClassNotFoundException e )
		{
			// A ClassNotFoundException from a bean constructor is printed and leaves bean null, so
			// null is returned and no child is appended.
			e.printStackTrace();
		}

		if ( bean != null )
		{
			addChild( bean );
		}

		return bean;
	}

	void merge( EJBBeans beans, AgMetaData beansMeta, Vector errors )
	{
		Enumeration e = beans.getEJBBeans();
		while ( e.hasMoreElements() )
		{
			EJBBean theirBean = (EJBBean)e.nextElement();
			// copyInto deep-clones the other bean's element into this element's document and
			// appends it here, so the new wrapper is built on that copy and shares no node with
			// the source.
			Element newBeanElem = copyInto( theirBean );
			try
			{
				addBean( newBeanElem, beansMeta );
			}
			catch( ClassNotFoundException cnfe )
			{
				cnfe.printStackTrace();
				// A class load failure is recorded as an ErrorDesc and the loop moves on to the
				// next bean, leaving the copied element in place.
				errors.addElement( new ErrorDesc(
					8,
					EJBIntrospectRSrc.getString( EJBIntrospectRSrc.ERR_EXCEPTION_LOADING_CLASS_JAR ),
					cnfe,
					Resources.getIC().getString( Resources.EJB_SPEC_DESC ),
					EJBDeploymentDesc.m_errParagraph,
					StringMisc.toStringArray( EJBIntrospectRSrc.getString( EJBIntrospectRSrc.STR_XML_DESC ) )
				) );
			}
		}
	}

	private void loadBeans( Element beansElem, AgMetaData beansMeta ) throws ClassNotFoundException
	{
		String[] tags = { "session", "entity" };
		Enumeration enumeration = new ElementEnumeration( beansElem, tags );
		while ( enumeration.hasMoreElements() )
		{
			addBean( (Element)enumeration.nextElement(), beansMeta );
		}
	}

	private void addBean( Element beanElem, AgMetaData beansMeta ) throws ClassNotFoundException
	{
		EJBBean bean = null;
		String implClassName = getImplClassName( beanElem, beansMeta );
		// Only entity elements become EJBEntityBean; any other element passed in is treated as a
		// session bean.
		if ( EJBDeploymentDesc.isEntityBean( beanElem ) )
		{
			bean = new EJBEntityBean( m_cache, beanElem, implClassName );
		}
		else
		{
			bean = new EJBSessionBean( m_cache, beanElem, implClassName );
		}

		addChild( bean );
	}

	private String getImplClassName( Element beanElem, AgMetaData beansMeta )
	{
		// Returns null when there is no metadata, no EJBBean entry whose Name equals the bean
		// name, or no EJBImplementationClass value on that entry.
		if ( beansMeta == null )
		{
			return null;
		}
		String beanName = EJBDeploymentDesc.getBeanName( beanElem );
		AgMetaData beanMeta = beansMeta.findChild( "EJBBean", "Name", beanName );
		if ( beanMeta == null )
		{
			return null;
		}
		return beanMeta.getStringValue( "EJBImplementationClass", null );
	}

	public void print( int indent )
	{
		System.out.println( Misc.getIndent( indent ) + "enterprise-beans:" );
		Enumeration ejbBeans = getEJBBeans();
		while ( ejbBeans.hasMoreElements() )
		{
			EJBBean bean = (EJBBean)ejbBeans.nextElement();
			bean.print( indent + 1 );
		}
	}

	private static Class stringClass;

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
