package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.acl.AgoPermission;
import com.syrorio.rts.adminapi.AgiAdmConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.shr.http.UrlStrings;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

//==============================================================================
//  PvAdmConnectionPool
//
/**
 * Abstract superclass for all Administration API connection pools.
 *
 */

public abstract class PvAdmConnectionPool extends PvAdmElement implements AgiAdmConnectionPool, PiAdmAllowsPropertyChanges {

	public abstract String getJNDIName();


	public static PvAdmConnectionPool getConnectionPool( String name, String type, AgiAdmServer server ) {

		// Type names are matched ignoring case; an unrecognised type returns null instead of
		// throwing.
		if ( "SilverStreamDatabase".equalsIgnoreCase ( type ) ||
			"FloatingConnectionPool".equalsIgnoreCase ( type ) )
			return new PvAdmJDBCConnectionPool ( name, type, server );

		else if ( "ConnectorConnectionPool".equalsIgnoreCase ( type ) )
			return new PvAdmConnectorConnectionPool ( name, type, server );

		else 
			return null;
	}

	//--------------------------------------------------------------------------
	//  Protected Constructors
	//--------------------------------------------------------------------------

	/**
	 * Protected constructor for base class.
	 */
	protected PvAdmConnectionPool( String name, String type, AgiAdmServer server ) {

		// Name and type are both required; the server is used without a null check.
		if ( StringMisc.isEmpty( name ) || StringMisc.isEmpty( type ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG );

		URL url = server.getURL();
		init ( name, type, url, server );
	}



	//--------------------------------------------------------------------------
	//  Public Operations
	//--------------------------------------------------------------------------

	/**
	 * Get a <CODE>Hashtable</CODE> containing all of the properties of
	 * the element.  The property objects are taken from the appropriate
	 * subclass for the type of property.
	 *                        
	 * @return     the properties keyed by name.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 * @see        AgiAdmProperty
	 */
	public Hashtable getProperties()
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return getProperties( true, true );
	}

	/**
	 * Get a <CODE>Hashtable</CODE> containing all of the
	 * READ_WRITE properties of the object.  The property objects
	 * are taken from the appropriate subclass for the type of property.
	 *                        
	 * @return     the read-write properties keyed by name.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 * @see        AgiAdmProperty
	 * @see        PvAdmProperty
	 */
	public Hashtable getReadWriteProperties()
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return getProperties( true, false );
	}

	/**
	 * Get a <CODE>Hashtable</CODE> containing all of the
	 * READ_ONLY properties of the object.  The property objects
	 * are taken from the appropriate subclass for the type of property.
	 *                        
	 * @return     the read-only properties keyed by name.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 * @see        AgiAdmProperty
	 * @see        PvAdmProperty
	 */
	public Hashtable getReadOnlyProperties()
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return getProperties( false, true );
	}

	/**
	 * With both flags true, a property that is read-write or read-only is copied; a write-only
	 * property is never copied.
	 */
	private Hashtable getProperties( boolean readWrite, boolean readOnly )
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		Hashtable copy = null; 
		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"getCpProperties",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
			URL propsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );     

			// Every call fetches the properties again from the server; nothing is served from a
			// cache here.
			AgMetaData meta = MetaDataParser.fromURL( propsURL );

			// convert the AgMetaData object into a hashtable of strongly typed
			// object properties.
			m_props = m_propMgr.propsFromMetaData( meta, false, false );

			// The result is a new table, so callers can change it without touching m_props.
			copy = new Hashtable();

			Enumeration keyEnm = m_props.keys();
			while( keyEnm.hasMoreElements() ) {
				String propName = (String) keyEnm.nextElement();
				if ( readWrite && m_propMgr.isPropertyReadWrite( propName ) )
					copy.put( propName, m_props.get( propName ) );
				if ( readOnly && m_propMgr.isPropertyReadOnly( propName ) )
					copy.put( propName, m_props.get( propName ) );
			}
		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_GET_POOL_PROPERTIES );
		}
		// Null if the fetch failed and the helper did not rethrow.
		return copy;
	}



	/**
	 * Get the value of a property.
	 *                        
	 * @param      propName name of the property to get.
	 * @return     the value of the property as a strongly typed object.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 * @see        AgiAdmProperty
	 * @see        PvAdmProperty
	 */
	public Object getProperty( String propName )
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		// An empty name is rejected before any server request is made.
		if ( StringMisc.isEmpty( propName ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG );

		// fetch the property set if it has not been done yet.
		if ( m_props.isEmpty() )
			getProperties();

		// Write-only properties, such as a password, are refused even when they are in the cached
		// set.
		if ( m_propMgr.isPropertyWriteOnly( propName ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PROP_WRITE_ONLY, propName, null); 

		// fetch the property out of the property set.
		Object prop = m_props.get(  propName );
		// Null for an unknown name, since the set is looked up without validation.
		return prop;
	}

	/**
	 * Set the value of properties.  It takes effect when the object's
	 * <CODE>saveChanges</CODE> method is called.
	 *                        
	 * @param      props    <CODE>Hashtable</CODE> to set.  Type of property
	 *                      is used to determine which concrete subclass of
	 *                      <CODE>AgiAdmProperty</CODE> to use as the value.
	 * @see        java.util.Hashtable
	 */
	public void setProperties( Hashtable props ) 
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		// The 1 selects the property-setting change; nothing is sent until saveChanges fires the
		// registered changes.
		m_chgMgr.registerChange( this, 1, props, null );
	}

	/**
	 * Set the value of a property.  It takes effect when the object's
	 * <CODE>saveChanges</CODE> method is called.
	 *                        
	 * @param      propName name of the property being set.
	 * @param      value    value to set.  Type of property
	 *                      is used to determine which concrete subclass of
	 *                      <CODE>AgiAdmProperty</CODE> to use as the value.
	 */
	public void setProperty( String propName, Object value )
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		// Wraps a single property so it follows the same deferred path as setProperties.
		Hashtable props = new Hashtable();
		props.put( propName, value );
		m_chgMgr.registerChange( this, 1, props, null );
	}

	/**
	 * Perform the work of setting the properties on an object.  This
	 * method is only used internally by the API, although it must
	 * be public to allow the base class to work generically.  It
	 * should not be used by a user.
	 *                        
	 * @param      props    <CODE>Hashtable</CODE> of properties to set.
	 * @see #setProperties
	 */
	public void doSetProperties( Hashtable props )
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		AgMetaData meta = null;

		// fetch the property set if it has not been done yet.
		if ( m_props.isEmpty() )
			m_props = getProperties();


		// validate the properties
		Enumeration keys = props.keys();
		// Every property is validated before anything is sent, so one bad entry rejects the whole
		// batch.
		while( keys.hasMoreElements() ) {

			String propName = (String) keys.nextElement();

			if( !m_propMgr.isValidProperty( propName ) )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PROP_INVALID, propName, null );

			if( m_propMgr.isPropertyReadOnly( propName ) )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PROP_READ_ONLY, propName, null );

			// A non-null result names the expected type and means the value does not match it.
			String validType = m_propMgr.isValidValueType( propName, props.get( propName ) );
			if( validType != null )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PROP_VALUE_TYPE_INVALID, propName, validType  );
		}  

		// convert the hashtable of strongly typed property objects into 
		// a metadata object.
		meta = m_propMgr.propsToMetaData( props, false, false );

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"setCpProperties",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
			URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			MetaDataStreamer.
				toURL( meta, dbPropsURL, null, 0, null, true );

			// The local cache is updated only after the server call succeeds.
			PvAdmHelper.mergePropertyBags( props, m_props );

		} catch( Exception ex ) {
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_POOL_SET_PROPERTIES, true );
		}


	}


	/**
	 * Find out if the calling user is authorized to perform an action on the object.
	 * To perform the action requested by the <CODE>permTypes</CODE> parameter, the user
	 * must obtain all the permissions included in that parameter.
	 *
	 * @param      permTypes   the types of permission to check for.
	 * @param      session     not used.
	 * @return     <CODE>true</CODE> if the user is authorized to perform the actions
	 *             requested, <CODE>false</CODE> otherwise.
	 * @exception  AgoSecurityException             Access is denied.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 */
	public boolean isAuthorized( AgoPermission[] permTypes, AgiAdmSession session )
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		return internalIsAuthorized( permTypes, m_name );
	}


	/**
	 * Apply the registered property changes.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void saveChanges()
		throws AgoUnrecoverableSystemException,
		AgoSecurityException {

		m_chgMgr.fireChanges();
	}

	/**
	 * Delete the connection pool.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void delete()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		// The built-in pool type cannot be deleted, shut down or restarted; the check is
		// case-sensitive, unlike the factory above.
		if ( "SilverStreamDatabase".equals ( m_type ) )
			throw new AgoUnrecoverableSystemException( null, m_IC, PvrAdmResources.ERROR_CANT_DELETE_DB_CONN_POOL );

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"deleteCp",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
		  URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			AgMetaData meta = new AgMetaData();
			MetaDataStreamer.
				toURL( meta, dbPropsURL, null, 0, null, true );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_POOL_DELETE, true );
		}
	}

	/**
	 * Shut down the connection pool.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void shutDown()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		if ( "SilverStreamDatabase".equals ( m_type ) )
			throw new AgoUnrecoverableSystemException( null, m_IC, PvrAdmResources.ERROR_CANT_SHUTDOWN_CONN_POOL );

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"shutdownCp",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
		  URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			AgMetaData meta = new AgMetaData();
			MetaDataStreamer.
				toURL( meta, dbPropsURL, null, 0, null, true );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_POOL_SHUTDOWN, true );
		}
	}

	/**
	 * Restart the connection pool.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void restart()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		if ( "SilverStreamDatabase".equals ( m_type ) )
			throw new AgoUnrecoverableSystemException( null, m_IC, PvrAdmResources.ERROR_CANT_RESTART_CONN_POOL );

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"restartCp",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
		  URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			AgMetaData meta = new AgMetaData();
			MetaDataStreamer.
				toURL( meta, dbPropsURL, null, 0, null, true );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_POOL_RESTART, true );
		}
	}

	/**
	 * Query whether or not the connection pool has been shut down.
	 *
	 * @return     true if the connection pool has been shut down, false otherwise.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public boolean isShutDown()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"getCpShutdownFlag",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);

			URL url = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			// Only the first returned line is read; any text other than "true", ignoring case,
			// gives false.
			String[] res = AgoURLHelper.getStringsFromURL( url, 1 );
			return new Boolean( res[ 0 ] );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_IS_SHUTDOWN_CONN_POOL );
			// Thrown in case the helper returns normally, so the method never falls through
			// without a result.
			throw new AgoUnrecoverableSystemException( null, m_IC, PvrAdmResources.ERROR_IS_SHUTDOWN_CONN_POOL );
		}
	}




	/**
	 * Print out a string representation of this class.
	 * The string representation consists of the class name
	 * followed by the hex value of this instance's hashcode
	 * followed by a summary of the object's properties.
	 *
	 * @return     a string representation of this class.
	 * @see        #hashCode
	 * @see        #equals
	 */
	public String toString() {

		String str = new StringBuffer( getClass().getName() )
				.append( '@' )
				.append( Integer.toHexString( hashCode() ) )
				.append( ": " )
				.toString();

		String[] summary = new String[4];
		summary[ 0 ] = this.getName();
		summary[ 1 ] = this.getTypeDesc ( m_type );
		summary[ 2 ] = m_server.getUniqueName();
		// The fourth argument to message 228 is left empty.
		summary[ 3 ] = "";


		str += m_IC.buildMessage( PvrAdmResources.STR_ELEMENT_SUMMARY, summary );

		return str;
	}


	//--------------------------------------------------------------------------
	//  Package level methods
	//--------------------------------------------------------------------------

	void createPool( Hashtable info ) 
		throws AgoSystemDatabaseException,
					 AgoUnrecoverableSystemException,
					 AgoSecurityException
	{
		// The pool properties are converted before the request, so a conversion failure is not
		// passed to the helper with message 326.
		AgMetaData meta = m_propMgr.propsToMetaData( info, false, false );

		try {

			String requestString = UrlStrings.buildActionRequest(
				"SilverStream/Administration", 
				"createCp",
				"name", AgoHTTPHelper.escape( m_name ),
				"type", AgoHTTPHelper.escape( m_type )
			);
			URL dbPropsURL = AGC.buildRelativeUrl( m_server.getURL(), requestString );

			MetaDataStreamer.
				toURL( meta, dbPropsURL, null, 0, null, true );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_POOL_CREATE, true );
		}
	}


	//--------------------------------------------------------------------------
	//  Protected Operations
	//--------------------------------------------------------------------------


	protected URL getPermissionsURL() throws Exception {

		// Permissions are checked against the administration root, not against this pool.
		return AGC.buildRelativeUrl( m_server.getURL(), "SilverStream/Administration" );

	}




	//--------------------------------------------------------------------------
	//  Protected Operations
	//--------------------------------------------------------------------------

	/**
	 * Convenience method to convert connection pool type to the type description.
	 *
	 * @param      type a valid connection pool type.
	 * @return     description of the connection pool type.
	 */
	protected abstract String getTypeDesc ( String type );



	//--------------------------------------------------------------------------
	//  Protected Attributes
	//--------------------------------------------------------------------------

	protected PvAdmPropertyMgr        m_propMgr;

}
