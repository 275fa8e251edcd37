/*
 * Represents a JDBC connection pool on the client side. A fixed table of property names, access
 * modes and value types becomes PvAdmProperty descriptors at construction, and these are handed to
 * a property manager together with a new change manager. Pools are equal when their unique names
 * match. The JNDI name and the localized type label both derive from the pool type string.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rts.adminapi.AgiAdmJDBCConnectionPool;
import com.syrorio.rts.adminapi.AgiAdmServer;

/**
 * The JDBC connection pool info, holding JDBC and admin properties.
 */

public class PvAdmJDBCConnectionPool extends PvAdmConnectionPool implements AgiAdmJDBCConnectionPool, PiAdmAllowsPropertyChanges {

	/**
	 * Flat table read in triples of name, access mode and value type, so its length must stay a
	 * multiple of three. Otherwise the constructor's i + 1 or i + 2 access runs past the end. Of
	 * the 17 entries, the password is write-only, five sizing, timeout and logging values are
	 * read-write, and the rest are read-only.
	 */
	private static final Object[] g_propsMap = {
		// propName, 				writeAllowed, 			valueType
			"User",						PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"Passwd",					PvAdmProperty.WRITE_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"JdbcDriver",				PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"JdbcURL",					PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"JdbcURLAttr",				PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"DriverProps",				PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_OBJECT,	// Properties object
			"ConnectionPoolDataSource",	PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"XADataSource",				PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"PoolDataSourceConfigProps",PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_OBJECT,	// Properties object
			"LDSKey",					PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_STRING,
			"MinConns",					PvAdmProperty.READ_WRITE,		PvAdmProperty.PROPVAL_TYPE_INTEGER,
			"MaxConns",					PvAdmProperty.READ_WRITE,		PvAdmProperty.PROPVAL_TYPE_INTEGER,
			"IdleConnTimeout",			PvAdmProperty.READ_WRITE,		PvAdmProperty.PROPVAL_TYPE_INTEGER,
			"ConnWaitTimeout",			PvAdmProperty.READ_WRITE,		PvAdmProperty.PROPVAL_TYPE_INTEGER,
			"LoggingLevel",				PvAdmProperty.READ_WRITE,		PvAdmProperty.PROPVAL_TYPE_INTEGER,
			"IsXA",						PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_BOOLEAN,
			"XAPooling",				PvAdmProperty.READ_ONLY,		PvAdmProperty.PROPVAL_TYPE_BOOLEAN
	};

	public PvAdmJDBCConnectionPool(String name, String type, AgiAdmServer server) { 
		super(name, type, server);

		PvAdmProperty[] props = new PvAdmProperty[g_propsMap.length / 3];
		// i steps through the triples while j counts descriptors. For example, i = 3 builds
		// props[1] for "Passwd".
		for (int i = 0, j = 0; i < g_propsMap.length; i += 3, j++) {
			props[j] = new PvAdmProperty((String)g_propsMap[i], ((Integer)g_propsMap[i + 1]).intValue(), ((Integer)g_propsMap[i + 2]).intValue());
		}

		m_propMgr = new PvAdmPropertyMgr(props, 1, null, 1, null, 1);
		m_chgMgr = new PvAdmObjAttrChangeMgr();
	}

	
	//--------------------------------------------
	// implements AgiAdmJDBCConnectionPool
	//--------------------------------------------
	/**
	 * Retrieve the JNDI name under which this JDBC connection pool is registered.
	 * @return JNDI name
	 */
	public String getJNDIName() {
		// For a pool named "Orders", SilverStreamDatabase gives "/Databases/Orders/DataSource" and
		// FloatingConnectionPool gives "/JDBC/Orders". Any other type gives null.
		String res = null;
		
		if (m_type.equals("SilverStreamDatabase")) {
			res = "/Databases/" + m_name + "/DataSource";
		} else if (m_type.equals("FloatingConnectionPool")) {
			res = "/JDBC/" + m_name;
		}
		return res;
	}


	/**
	 * Equality depends only on getUniqueName, so two instances built separately for the same pool
	 * compare equal.
	 */
	public boolean equals(Object obj) {
		boolean eq = false;
		if (obj != null && obj instanceof PvAdmJDBCConnectionPool) {
			PvAdmJDBCConnectionPool info = (PvAdmJDBCConnectionPool)obj;
			if (this.getUniqueName().equals(info.getUniqueName())) {
				eq = true;
			}
		}
		return eq;
	}

	/**
	 * Returns a localized string for displaying the connection pool type.
	 * @param type The connection pool type.
	 * @return The localized display name for the given connection pool type.
	 */
	protected String getTypeDesc(String type) {
		// default text for an unknown type
		String typeDesc = m_IC.getString(PvrAdmResources.STR_UNKNOWN);
		// The match is exact and case-sensitive. Anything other than the two known pool types
		// keeps the "unknown" label.
		if ("SilverStreamDatabase".equals(type)) {
			typeDesc = m_IC.getString(PvrAdmResources.STR_CP_TYPE_DATABASE);
		} else if ("FloatingConnectionPool".equals(type)) {
			typeDesc = m_IC.getString(PvrAdmResources.STR_CP_TYPE_FLOATING);
		}
		return typeDesc;
	}
}
