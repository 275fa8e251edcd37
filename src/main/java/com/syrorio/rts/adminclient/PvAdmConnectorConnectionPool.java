package com.syrorio.rts.adminclient;

import com.syrorio.rts.adminapi.AgiAdmConnectorConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;

public class PvAdmConnectorConnectionPool extends PvAdmConnectionPool implements AgiAdmConnectorConnectionPool, PiAdmAllowsPropertyChanges {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	/**
	 * Public constructor used by the connection pool factory.
	 */
	public PvAdmConnectorConnectionPool( String name, String type, AgiAdmServer server ) {

		super ( name, type, server );

		// build property objects
		PvAdmProperty[] props = new PvAdmProperty[ g_propsMap.length/3 ];
		for( int i=0, j=0; i<g_propsMap.length; i+=3, j++ ) {
			// Entries are read as name, access mode, value type; the mode and type must be Integer
			// objects or the cast fails.
			props[ j ] = new PvAdmProperty( (String) g_propsMap[ i ], ((Integer) g_propsMap[ i+1 ]).intValue(),  ((Integer) g_propsMap[ i+2 ]).intValue() );
		}

		m_propMgr = new PvAdmPropertyMgr( props, 1, null, 1, null, 1 );

		// A new change manager for each instance, so pending changes are never shared between pool
		// objects.
		m_chgMgr = new PvAdmObjAttrChangeMgr();

	}


  //--------------------------------------------------------------------------
  //  Public Constants
  //--------------------------------------------------------------------------

	public static final String g_connectorPoolContextName = "/EIS/";

	//--------------------------------------------------------------------------
  //  Public Operations
  //--------------------------------------------------------------------------

  /**
   * Get the name to be used in <CODE>AgiEngineContext.lookup()</CODE>, i.e.
   * <CODE>/EIS/MyPool</CODE>.
   *
   * @return     JNDI name of the connector pool.
   */
  public String getJNDIName() {

    // Example: a pool named MyPool gives "/EIS/MyPool".
    return new StringBuffer( g_connectorPoolContextName ).append ( m_name ).toString();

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
   */
  public boolean equals( Object obj ) {

    boolean eq = false;
    if( obj != null && obj instanceof PvAdmConnectorConnectionPool ) {

      // Only another connector pool can be equal, even if its unique name matches a different pool
      // type.
      PvAdmConnectorConnectionPool info = PvAdmConnectorConnectionPool.class.cast( obj );
      if( this.getUniqueName().equals( info.getUniqueName() ) ) eq = true;

    }
    return eq;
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
	protected String getTypeDesc ( String type ) {

	  // Falls back to message 211 for any type other than "ConnectorConnectionPool".
	  String typeDesc = m_IC.getString( PvrAdmResources.STR_UNKNOWN );

		if ( "ConnectorConnectionPool".equals( type ) )
		  typeDesc = m_IC.getString( PvrAdmResources.STR_CP_TYPE_CONNECTOR );

		  return typeDesc;

	}


	//--------------------------------------------------------------------------
	//  Private Attributes
	//--------------------------------------------------------------------------

	// name, access mode and value type of each property
	private static final Object[] g_propsMap = {
		"User", PvAdmProperty.READ_ONLY,    PvAdmProperty.PROPVAL_TYPE_STRING,
		"Passwd", PvAdmProperty.WRITE_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"ResourceAdapterName", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_STRING,
		"ManagedConnectionFactoryConfigurationProperties", PvAdmProperty.READ_ONLY,    PvAdmProperty.PROPVAL_TYPE_OBJECT,
		"MinConns", PvAdmProperty.READ_WRITE,    PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"MaxConns", PvAdmProperty.READ_WRITE,    PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"IdleConnTimeout", PvAdmProperty.READ_WRITE,    PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"ConnWaitTimeout", PvAdmProperty.READ_WRITE,    PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"IsXA", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
		"LoggingLevel", PvAdmProperty.READ_WRITE, PvAdmProperty.PROPVAL_TYPE_INTEGER,
		"XAPooling", PvAdmProperty.READ_ONLY, PvAdmProperty.PROPVAL_TYPE_BOOLEAN,

		};

}
