package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmLBClusterEnv;
import com.syrorio.rts.adminapi.AgiAdmLBElement;
import com.syrorio.rts.adminapi.AgiAdmServer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//==============================================================================
//  PvAdmClusterEnv
//
/**
 * Corresponds to the entire Cluster configuration on a server.
 *
 * @see          AgiAdmServer
 * @see          AgiAdmLBClusterEnv
 */
class PvAdmClusterEnv extends PvAdmLBContainer implements AgiAdmLBClusterEnv
{

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	/**
		* Package level constructor.
		*/
	PvAdmClusterEnv( AgiAdmServer server ) throws Exception {

		// The Cluster Environment has no user-visible name; getName returns null regardless of
		// this field.
		m_name = null;
		m_type = "ClusterEnv";
		m_server = server;
		// A null name with type "ClusterEnv" makes the config manager work on the whole cluster
		// configuration of this server rather than on one named node.
		m_configMgr = new PvAdmLBConfigMgr( null, "ClusterEnv", m_server );
	}


	//--------------------------------------------------------------------------
	//  Public Operations
	//--------------------------------------------------------------------------

	/**
	 * Save any changes made to the Cluster Environment.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void saveChanges()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		try {

			// Contents are checked before the state is set, so an invalid environment fails
			// without being marked new.
			m_configMgr.checkClusterEnvContents();
			// A missing State property means the environment has never been saved, so it is marked
			// new before saving; an existing state is left untouched.
			Integer state = (Integer) m_configMgr.handleGetNodePropertyRequest( this, "State" );
			if( state == null )
				m_configMgr.handleSetNodePropertyRequest( this, "State", AgMetaData.g_New );
			// Active components are checked after the state is settled and before the save
			// request, so a failed check leaves nothing sent for saving.
			m_configMgr.checkActiveComponents();
			m_configMgr.handleSaveNodeChangesRequest( this );

		} catch( Exception ex ) {

			// Any failure, including the checks above, is routed through the helper with message
			// 106; the extra true flag is passed for save, set, delete and shutdown but not for
			// reads or cancel.
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_SAVE_LB_CHANGES, true );

		}
	}


	/**
	 * Cancel any changes made to the Cluster Environment, restoring the
	 * original values.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void cancelChanges()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		try {

			m_configMgr.handleCancelNodeChangesRequest( this );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_CANCEL_LB_CHANGES );

		}
	}


	/**
	 * Add a new child to the Cluster Environment.
	 *
	 * @param      name    name of the child object.
	 * @param      type    type of child to add.  Must be one of the following.
	 *                     <UL>
	 *                     <LI> <CODE>"CacheMgrGroup"</CODE>
	 *                     <LI> <CODE>"Cluster"</CODE>
	 *                     <LI> <CODE>"LoadMgrGroup"</CODE>
	 *                     <LI> <CODE>"DispatcherGroup"</CODE>
	 *                     </UL>
	 * @param      info    specifies the initial state of the child.
	 *
	 * @exception  AgoSecurityException             Access is denied.
	 * @exception  AgoApplicationException          An error has occurred in the client.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 */
	public void addChild( String name, String type, Hashtable info )
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		// An empty name is rejected before the type check, so an empty name with a bad type
		// reports the name error.
		if( StringMisc.isEmpty( name ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG );

		// Only the four container types may be added; anything else, including null, is reported
		// with the offending type.
		if( isValidContainerType( type ) )
			m_configMgr.handleAddContainerNodeRequest( this, name, type, info );
		else
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null );

	}


	/**
	 * Get a representation of the specified child that may be operated on.
	 *
	 * @param      name  name of the child object.
	 * @param      type  type of child to retrieve.  Must be one of the
	 *                   following.
	 *                   <UL>
	 *                   <LI> <CODE>"CacheMgrGroup"</CODE>
	 *                   <LI> <CODE>"Cluster"</CODE>
	 *                   <LI> <CODE>"LoadMgrGroup"</CODE>
	 *                   <LI> <CODE>"DispatcherGroup"</CODE>
	 *                   </UL>
	 * @param      info  lookup context; not used.
	 *
	 * @exception  AgoSecurityException             Access is denied.
	 * @exception  AgoApplicationException          An error has occurred in the client.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @see        java.util.Hashtable
	 */
	public AgiAdmElementBase getChild( String name, String type, Hashtable info )
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		PvAdmLBContainer cont = null;

		// Null or unknown types fail here before any object is built; the info argument is never
		// read.
		if(
			!( "CacheMgrGroup".equals ( type ) ) &&
			!( "Cluster".equals        ( type ) ) &&
			!( "LoadMgrGroup".equals  ( type ) ) &&
			!( "DispatcherGroup".equals  ( type ) )
		)
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null );

		// The placeholder id of -1 is passed to every child built here.
		Integer id = new Integer( -1 );
		try {

			// Only "Cluster" gets its own class; the three group types share the generic container
			// class.
			if( "Cluster".equals( type ) )
				cont = new PvAdmCluster( name, type, id, m_server, m_configMgr );
			else
				cont = new PvAdmLBContainer( name, type, id, m_server, m_configMgr );

		} catch( Exception ex ) {

			// If construction fails and the helper does not throw, null is returned.
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_GET_ELEMENT );

		}
		return cont;

	}


	/**
	 * Gets a <CODE>java.util.Enumeration</CODE> containing all of the
	 * first level nodes contained by an element.
	 *
	 * @param      options not used; all children are returned.
	 * @return     iterator over the children of the element.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public Enumeration getChildren( int options )
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		// Stays null if the request fails and the helper does not rethrow.
		Enumeration children = null;
		try {

			children = m_configMgr.handleGetChildrenRequest( this );

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_GET_CHILDREN );

		}
		return children;
	}


	/**
	 * Convenience method. Same as <I>getName</I>.
	 *
	 * @return     name of the element.
	 * @see        #getName
	 */
	public String getElementName() {
		return getName();
	}


	/**
	 * The name identifies the object to the user - it
	 * need not be unique, so this will return null for a Cluster Environment.
	 *
	 * @return     name of the element.
	 * @see        #getElementName
	 */
	public String getName() {
		// Always null, so getElementName is also always null for this element.
		return null;
	}


	/**
	 * Find out about the type of an object.
	 *
	 * @return  type of the element, always <CODE>"ClusterEnv"</CODE>.
	 * @see     #getElementName
	 * @see     #getName
	 */
	public String getType() {
		return "ClusterEnv";
	}


	/**
	 * Delete this element from the server.  This method should be called only
	 * if the <CODE>isEmpty()</CODE> method indicates that the element is empty.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 * @see        #isEmpty
	 * @see        #getType
	 */
	public void delete()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		try {
	
			m_configMgr.handleDeleteNodeRequest( this );
	
		} catch( Exception ex ) {
	
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_LB_DELETE, true );
	
		}
	}


	/**
	 * Get the value of a property.
	 *
	 * @param      propName  name of the property to get.
	 * @return     Current value of the property.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public Object getProperty( String propName )
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		Object value = null;
		// Unknown property names are rejected without contacting the config manager.
		if( isValidProperty( propName ) ) {

			try {

				value = m_configMgr.handleGetNodePropertyRequest( this, propName );

			} catch( Exception ex ) {

				PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_GET_PROPERTY );

			}
			return value;
		} else
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null );

	}


	/**
	 * Set the value of a property.
	 *
	 * @param      propName  name of the property to set.
	 * @param      value     new value of the property - a <CODE>String</CODE>
	 *                       or <CODE>Integer</CODE> depending on the property, or null.
	 * @exception  AgoSecurityException             Access is denied.
	 * @exception  AgoApplicationException          An error has occurred in the client.
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 */
	public void setProperty( String propName, Object value )
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		if( isValidProperty( propName ) ) {

			// The name is checked before the value type, so a bad name is reported even if the
			// value is also wrong.
			if( isValidPropertyValueType( propName, value ) ) {

				try {

					m_configMgr.handleSetNodePropertyRequest( this, propName, value );

				} catch( Exception ex ) {

					PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_SET_PROPERTY, true );

				}
			} else
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, value == null ? null : value.toString(), null );

		} else
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, propName, null );

	}


	/**
	 * Find out if the element is empty.  If empty, it can be deleted by calling the
	 * <CODE>delete()</CODE> method.
	 *
	 * @return     <CODE>true</CODE> if the element is empty or its state
	 *             could not be determined.
	 * @see        #delete
	 */
	public boolean isEmpty() {

		// Defaults to true, so any failure while asking the config manager reports the element as
		// empty and deletable.
		boolean ret = true;
		try {

			ret = m_configMgr.isEmpty();

		} catch( Exception ex ) {}

		return ret;
	}


	/**
	 * Shut down the Active Cluster.
	 *
	 * @exception  AgoUnrecoverableSystemException  A critical system error occurred.
	 * @exception  AgoSecurityException             Access is denied.
	 */
	public void shutdown()
		throws AgoUnrecoverableSystemException,
					 AgoSecurityException {

		try {

			m_configMgr.handleShutdownActiveClusterRequest();

		} catch( Exception ex ) {

			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_LB_SHUTDOWN, true );

		}
	}


	/**
	 * Print out an ASCII representation of Cluster Environment.
	 *
	 * @param      original  set to <CODE>true</CODE> to get the "original"
	 *                       Cluster Environment.
	 */
	public void debugDump( boolean original ) {
		m_configMgr.debugDump( original );
	}


	/**
	 * Print out an ASCII representation of a cluster component.
	 *
	 * @param      element   a component of the Cluster Environment to dump.
	 * @param      original  set to <CODE>true</CODE> to get the "original"
	 *                       Cluster Environment.
	 */
	public void debugDump( AgiAdmLBElement element, boolean original ) {

		try {
			// The element must be a PvAdmLBElement; any other implementation fails the cast and is
			// only printed, like other errors here.
			m_configMgr.handleDebugDumpRequest( (PvAdmLBElement) element, original );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}


	/**
	 * Get a hashcode for the class to be used by hashing routines.
	 * The hashcode is based upon the unique name to allow multiple
	 * instances of this class to reference the same object.
	 *
	 * @return     hashcode for the instance of the object.
	 * @see        #equals
	 * @see        #getUniqueName
	 */
	public int hashCode() {
		// Consistent with equals: both use the unique name, which depends only on class, server
		// and type, so all Cluster Environments of one server are equal.
		return getUniqueName().hashCode();
	}


	/**
	 * Compare an object of the same type with this object for
	 * logical equality.  Two objects of this type are equal if their
	 * unique names are the same.
	 *
	 * @param      obj  object to be compared for equality.
	 * @return     <CODE>true</CODE> if this object is the same as the obj argument;
	 *             <CODE>false</CODE> otherwise.
	 * @see        #hashCode
	 * @see        #getUniqueName
	 */
	public boolean equals( Object obj ) {

		boolean eq = false;
		if( obj != null && obj instanceof PvAdmClusterEnv ) {

			PvAdmClusterEnv info = (PvAdmClusterEnv) obj;
			if( getUniqueName().equals( info.getUniqueName() ) ) eq = true;

		}
		return eq;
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

		String[] summary = new String[2];
		// Message 218 takes two arguments: a fixed label string and the server URL.
		summary[ 0 ] = m_IC.getString( PvrAdmResources.STR_TYPE_CLUSTER_ENV );
		summary[ 1 ] = m_server.getURL().toString();
		str += m_IC.buildMessage( PvrAdmResources.STR_CLUSTER_ENV_SUMMARY, summary );

		return str;
	}


	/**
	 * Obtains an identifier for this element that can be compared 
	 * and is guaranteed to be unique.
	 *
	 * @return     unique name for the element.
	 * @see        #hashCode
	 * @see        #equals
	 */
	public String getUniqueName() {

		// Example form: "com.syrorio.rts.adminclient.PvAdmClusterEnv:" followed by the server unique
		// name, ":" and "ClusterEnv".
		String un = new StringBuffer( getClass().getName() )
				.append( ':' )
				.toString();

		un += new StringBuffer( m_server.getUniqueName() )
			 .append( ':' )
			 .append( m_type )
			 .toString();

		return un;
	}


	//--------------------------------------------------------------------------
	//  Private Operations
	//--------------------------------------------------------------------------

	// property validation
	private boolean isValidProperty( String propName ) {

		// Accepts exactly the eight names in retrProps; the lists must be kept in step.
		if( !( "ActiveCluster".equals           ( propName ) ) &&
				!( "CacheMgrGroup".equals           ( propName ) ) &&
				!( "LoadMgrGroup".equals            ( propName ) ) &&
				!( "DispatcherGroup".equals         ( propName ) ) &&
				!( "ClusterID".equals               ( propName ) ) &&
				!( "CacheMgrGroupID".equals        ( propName ) ) &&
				!( "LoadMgrGroupID".equals         ( propName ) ) &&
				!( "DispatcherGroupID".equals      ( propName ) )
		)
			return false;
		else
			return true;

	}

	// property value type validation
	private boolean isValidPropertyValueType( String propName, Object value ) {

		// A name in neither list leaves both flags false, so every value for it is rejected.
		boolean isStringProp = false;
		boolean isIntegerProp = false;

		if( "ActiveCluster".equals           ( propName ) ||
				"CacheMgrGroup".equals           ( propName ) ||
				"LoadMgrGroup".equals            ( propName ) ||
				"DispatcherGroup".equals         ( propName ) )
			isStringProp = true;
		else if(
			"ClusterID".equals            ( propName ) ||
			"CacheMgrGroupID".equals     ( propName ) ||
			"LoadMgrGroupID".equals      ( propName ) ||
			"DispatcherGroupID".equals   ( propName )
		)
			isIntegerProp = true;

		boolean isValid = false;
		// Null is allowed for both string and integer properties.
		if( isStringProp && ( value == null || value instanceof String ) )
			isValid = true;
		else if( isIntegerProp && ( value == null || value instanceof Integer ) )
			isValid = true;

		return isValid;
	}


	// ensure that a container is of a valid type.
	private boolean isValidContainerType( String contType ) {

		boolean ret = false;
		// Must match the type list checked in getChild.
		if(
			"CacheMgrGroup".equals ( contType ) ||
			"LoadMgrGroup".equals  ( contType ) ||
			"DispatcherGroup".equals  ( contType ) ||
			"Cluster".equals        ( contType )
		)
			ret = true;
		return ret;
	}


	//--------------------------------------------------------------------------
	//  Protected Operations
	//--------------------------------------------------------------------------

	// retrievable properties
	private static final String[] retrProps = new String[] {
		"CacheMgrGroup",
		"LoadMgrGroup",
		"DispatcherGroup",
		"ActiveCluster",
		"ClusterID",
		"CacheMgrGroupID",
		"LoadMgrGroupID",
		"DispatcherGroupID"
	};

	/**
	 * A new Vector is built on each call, so callers may change it without affecting retrProps.
	 */
	protected Vector getRetrievableProperties() {

		Vector valid = new Vector();
		for( int i=0; i<retrProps.length; i++ )
			valid.addElement( retrProps[i] );

		return valid;
	}


	//--------------------------------------------------------------------------
	//  Private Attributes
	//--------------------------------------------------------------------------
	private AgoRsrcMgr              m_IC        = PvrAdmResources.getIC();

	private PvAdmLBConfigMgr        m_configMgr;

}
