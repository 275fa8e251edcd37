package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmResourceAdapter;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgoResourceAdapterConfigProperty;
import com.syrorio.shr.http.UrlStrings;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This class implements the PvrAdmSDK API
 * AgiAdmResourceAdapter
 * 
 * It provides the properties and methods on a Resource Adapter 
 * that can be viewed or accessed by a handle to the AgiAdmServer 
 * object 
 * 
 * @see AgiAdmResourceAdapter
 */
public class PvAdmResourceAdapter extends PvAdmElement 
					implements AgiAdmResourceAdapter
{
	/**
	 * A flat table made of triples (name, access, value type). Its length must stay a multiple of
	 * 3, because the constructor reads it three entries at a time.
	 */
	private final static Object g_propsMap[] = {
		"AppName", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"DisplayName", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"Description", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"TransactionSupport", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"ReauthenticationSupport", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"MCFProperties", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_OBJECT
	};

	protected PvAdmPropertyMgr m_propMgr;
	
	/**
	 * Creates a resource adapter object by specifying a name and server.
	 * 
	 * @param name Name of the resource adapter object
	 * @param server Server of the resource adapter object
	 */
	public PvAdmResourceAdapter( String name, AgiAdmServer server )
	{
		super();
		
		// An empty name is refused before init runs.
		if ( StringMisc.isEmpty( name ) ) 
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG );
		
		// set name and type
		URL url = server.getURL();
		super.init( name, "ResourceAdapter", url, server );
		
		// populate property table
		PvAdmProperty[] props = new PvAdmProperty[g_propsMap.length/3];
		// i steps through the triples and j through the properties. For example, 18 entries become
		// 6 properties.
		for ( int i=0, j=0; i < g_propsMap.length; i+=3, j++  )
			props[j] = new PvAdmProperty( 	(String) g_propsMap[i],
											(Integer) g_propsMap[i+1],
											(Integer) g_propsMap[i+2]  );
		
		// create property manager
		m_propMgr = new PvAdmPropertyMgr(	props,
											1,
											null,
											1,
											null,
											1 );
	}	



	/**
	 * Gets the defined properties for this resource adapter object.
	 * 
	 * This method gets all the valid properties for a resource adapter 
	 * at runtime
	 * 
	 * @return  A Hashtable where the keys are Strings listing the properties
	 * @exception	AgoUnrecoverableSystemException
	 *			Thrown when an unrecoverable, unexpected run-time error or
	 *			exception occurred that cannot be corrected.
	 * @exception	AgoSecurityException
	 *			Thrown when an Administration client attempted an operation or
	 *			attempted to access an object for which it does not have the
	 *			appropriate privileges.
	 */
	public Hashtable getProperties() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		Hashtable copy = null;
		try
		{
			// get url of agent
			String requestString = UrlStrings.buildActionRequest( "SilverStream/Administration", "getRaProperties", "name", AgoHTTPHelper.escape( m_name ));
			URL propsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );
			AgMetaData meta = MetaDataParser.fromURL( propsURL );
			// Fills the property cache that getProperty reads.
			m_props = m_propMgr.propsFromMetaData( meta, false, false );
			
			// create vector for resource adapter MCF properties
			AgMetaData metaProps = meta.findChild( "MCFProperties", null, null );
			// MCF properties are changed from child metadata into a Vector of
			// AgoResourceAdapterConfigProperty, which replaces the raw entry.
			if (null != metaProps) {
				Vector configProps = new Vector();
				for(AgMetaData metaProp = metaProps.getFirstChild();
						null != metaProp;
						metaProp = metaProp.getNextMetaData() ) {
						
				    String propName = metaProp.getStringValue("MCFPropertyName");
				    String propValue = metaProp.getStringValue("MCFPropertyValue");
				    String propType = metaProp.getStringValue("MCFPropertyType");
				    String propDescription = metaProp.getStringValue("MCFPropertyDescription");
				    
				    AgoResourceAdapterConfigProperty prop = new AgoResourceAdapterConfigProperty(propName, propType, propValue, propDescription); 
				    configProps.add(prop);
				}
				m_props.put( "MCFProperties", configProps );
			}
			
			// to get rid of detritus, make a copy containing only 
			// proper readable properties
			copy = new Hashtable();
			Enumeration keyEnum = m_props.keys();
			while( keyEnum.hasMoreElements() )
			{
				String propName = (String) keyEnum.nextElement();
				// Only names that the property manager knows are returned. Any other keys stay in
				// m_props but are left out of the copy.
				if ( m_propMgr.isValidProperty( propName ) )
					copy.put( propName, m_props.get( propName ) );
			}
		}
		catch( Exception ex )
		{
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_GET_POOL_PROPERTIES );
		}
		// Returns null if the request fails and handleException does not throw.
		return copy;
	}
	
	
	
	/**
	 * Gets the current value of the property of the resource adapter object 
	 * specified by the argument.
	 * 
	 * @param propName String specifying the desired property.
	 * 
	 * @return  An Object specifying the property value
	 * @exception	AgoUnrecoverableSystemException 
	 *			Thrown when an unrecoverable, unexpected run-time error or
	 *			exception occurred that cannot be corrected.
	 * @exception	AgoSecurityException
	 *			Thrown when an Administration client attempted an operation or
	 *			attempted to access an object for which it does not have the
	 *			appropriate privileges.
	 * @see AgiAdmResourceAdapter#getProperties()
	 */
	public Object getProperty( String propName )
	throws AgoUnrecoverableSystemException, AgoSecurityException 
	{
		// check name
		if ( StringMisc.isEmpty( propName ) ) 
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG );
		
		// if no properties are cached, re-get props from the server
		if ( m_props.isEmpty() )
			 getProperties(); 
		
		// Write-only properties are refused even when a value is cached.
		if ( m_propMgr.isPropertyWriteOnly( propName ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PROP_WRITE_ONLY, propName, null );
		
		return m_props.get( propName );
	}
	
	
	
	/**
	 *  Gets the type description from a type.
	 *  
	 *  @param type  a string representing the type or class name
	 *  @return the type string.
	 */
	protected String getTypeDesc( String type )
	{
		// The type argument is ignored, and every resource adapter gets the same description.
		return m_IC.getString( PvrAdmResources.STR_RESOURCE_ADAPTER_TYPE );
	}	
	
	
	
	   /**
	   *  This returns a string representation of this object
	   *
	   *  @return string representation of this object
	   *  @see java.lang.Object#toString
	   */
	  public String toString()
	  {
		String str = getClass().getName() + "@" + Integer.toHexString( hashCode() ) + ": ";
		str += m_IC.buildMessage( PvrAdmResources.STR_ELEMENT_SUMMARY, 
										new String[] { getName(), getTypeDesc( m_type ), m_server.getUniqueName(), "" } );
		return str;
	  }
}
