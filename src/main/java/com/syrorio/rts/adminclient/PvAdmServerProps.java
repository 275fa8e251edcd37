/*
 * Defines which administrable server property names are known and which value type (integer,
 * boolean or string) each carries. Exact names sit in a flat name/type table that a static block
 * loads into a hash table, while LDAP settings are matched by name prefix. isValidProperty checks
 * the LDAP prefixes first and then the exact table, and returns null for unknown names. The two
 * convertProperties overloads move between Properties (all strings) and a Hashtable of typed
 * values, and both drop any name that isValidProperty rejects in its getter mode.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgConvert;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class PvAdmServerProps 
{	
	/**
	 * Type tags returned by isValidProperty; callers compare them with equals, so the numeric
	 * value is what identifies a type, not the object instance.
	 */
	public static final Integer PROPVAL_TYPE_INTEGER = new Integer(1);
	public static final Integer PROPVAL_TYPE_BOOLEAN = new Integer(2);
	public static final Integer PROPVAL_TYPE_STRING  = new Integer(3);
	/**
	 * Flat array of alternating exact property name and type tag, so its length must stay even;
	 * the static block reads entries in pairs.
	 */
	private static final Object[] g_serverPropsMap = 
	{
		"com.syrorio.srv.logger.logging",		  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.logger.errlogging", 	  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.logger.tracelogging",  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.minDBConnections",	  				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.maxDBConnections",	  				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ambry.Result.Buffers",	  			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.maxThreads",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.dynamicMaxThreads",	PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.minFree",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.maxFree",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.minIdle",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.ClientPool.maxIdle",				PROPVAL_TYPE_INTEGER,
		"POP.Poll.Interval",  								PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.client.reqauth",   					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.request.timeout",						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.client.bufsize",  					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ContentCache.enable",  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.ContentCache.Memory.maxContentSize",	PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ContentCache.Memory.maxSize",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ContentCache.Disk.maxContentSize",	PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ContentCache.Disk.maxSize",  			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.ContentCache.Disk.directory",  		PROPVAL_TYPE_STRING,
		"com.syrorio.srv.process_username",					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.IgnoreSilverSecurity",  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreNTSecurity",	  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreLDAPSecurity",	  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreNisPlusSecurity",  				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.IgnoreCertificateSecurity",			PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.SupportNTLocalGroups",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.LDAPServers",  						PROPVAL_TYPE_STRING,
		"com.syrorio.srv.NisPlusServers",   					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.session.timeout",   					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.accelerator",   				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.accelerator.vendor",   			PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.accelerator.slot",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.accelerator.pin",				PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.port",							PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_rsa_rt",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_rsa_des",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_rsa_admin",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.dsa_port",						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_dsa_rt",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_dsa_des",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.port_dsa_admin",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.https.listen_rsa",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_rsa_rt",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_rsa_des",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_rsa_admin",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_dsa",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_dsa_rt",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_dsa_des",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.listen_dsa_admin",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.iiop_ssl",						PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.clientCertLevel",				PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.http.sessionSupport",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.disableDirListing",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.logger",			    				PROPVAL_TYPE_STRING,
		"com.syrorio.loadbalancer.connect.tryInterval",		PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.tryCount",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.sleepInterval",		PROPVAL_TYPE_INTEGER,
		"com.syrorio.loadbalancer.connect.sleepCount",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.start.sleepInterval",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.start.tryCount",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.cachemgr.reconnect.sleepInterval",		PROPVAL_TYPE_INTEGER,		// CM - Cache Manager
		"com.syrorio.cachemgr.reconnect.tryCount",				PROPVAL_TYPE_INTEGER,		// CM - Cache Manager
		"com.syrorio.srv.port",		   						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.port_rt",		   						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.port_des",	  						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.port_admin",	  						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.client.debug",	  					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.loader.debug",	  					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.agent.debug",	  						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.sql.debug",		  					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.SecurityResourceTimeout",  			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.SetLocksmithEnabled",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.AllowUserSelfModification",			PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.logger.logname",		  				PROPVAL_TYPE_STRING,
		"com.syrorio.srv.logger.errlogname", 					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.logger.tracelogname",  				PROPVAL_TYPE_STRING,
		"com.syrorio.srv.http.webmaster",						PROPVAL_TYPE_STRING,
		"com.syrorio.srv.http.listen",							PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.http.listen_rt",						PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.http.listen_des",						PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.http.listen_admin",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.rsa_suites",					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.dsa_suites",					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.https.allow_ssl3",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.https.allow_tls1",					PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.defaultSecurityRealm",				PROPVAL_TYPE_STRING,
		"com.syrorio.srv.defaultSecurityAuthority",			PROPVAL_TYPE_STRING,
		"com.syrorio.srv.rmi_iiop.listen",						PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.orb.orbkey",								PROPVAL_TYPE_STRING,
		"com.syrorio.srv.nameServicePort",						PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.port_iiop_ssl_min",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.port_iiop_ssl_max",					PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.fulltextsearch.nofullindex",			PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.fulltextsearch.IndexerTime",			PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.fulltextsearch.MaxSearchRows",		PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.fulltextsearch.noindexonsearch", 		PROPVAL_TYPE_BOOLEAN,
		"transaction.service.transaction.timeout",			PROPVAL_TYPE_INTEGER,
		"transaction.service.log.directory",				PROPVAL_TYPE_STRING,
		"transaction.service.log.type",						PROPVAL_TYPE_STRING,
		"transaction.service.log.file.maxsize",	  			PROPVAL_TYPE_INTEGER,
		"transaction.service.log.file.prealloc",			PROPVAL_TYPE_BOOLEAN,
		"transaction.service.recovery.worker.threads",		PROPVAL_TYPE_INTEGER,
		"transaction.service.recovery.resource.retry.mins",	PROPVAL_TYPE_INTEGER,
		"com.syrorio.srv.trusted.servers",	  					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.trusted.clients",	  					PROPVAL_TYPE_STRING,
		"com.syrorio.srv.keepAlive",							PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.http.authHeaderRealm",				PROPVAL_TYPE_STRING,
		"com.syrorio.srv.NTGroupUserQuickFilter",				PROPVAL_TYPE_BOOLEAN,
		"com.syrorio.srv.background_pool.threads_max",			PROPVAL_TYPE_INTEGER,
 		"com.syrorio.srv.filecache.dir",						PROPVAL_TYPE_STRING
	};

	/**
	 * Alternating name prefix and type tag; each prefix ends in "." and matches any name that
	 * continues past it, such as a prefix followed by a server label.
	 */
	private static final Object[] g_ldapProps =
	{
		"com.syrorio.srv.LDAPGroupDN.", 		  			PROPVAL_TYPE_STRING,   
		"com.syrorio.srv.LDAPGroupFilter.", 	  			PROPVAL_TYPE_STRING,	  
		"com.syrorio.srv.LDAPGroupDescriptionAttr.",  		PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPGroupAttrs.",  	  			PROPVAL_TYPE_STRING,	  
		"com.syrorio.srv.LDAPGroupUsersAttr.",   			PROPVAL_TYPE_STRING,	  
		"com.syrorio.srv.LDAPUserDN.",    	  				PROPVAL_TYPE_STRING,   
		"com.syrorio.srv.LDAPUserFilter.",    				PROPVAL_TYPE_STRING,	  
		"com.syrorio.srv.LDAPUserFullNameAttr.",			PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserDescriptionAttr.",  		PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserAttrs.",    	  			PROPVAL_TYPE_STRING,	  
		"com.syrorio.srv.LDAPUserGroupsAttr.",    			PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPUserLogonAttribute.",		    PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPConnectionUser.",             PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPConnectionPassword.",	        PROPVAL_TYPE_STRING,
		"com.syrorio.srv.LDAPFlags.",		                PROPVAL_TYPE_INTEGER
	};
	
	/**
	 * Exact name to type tag, filled once by the static block below and only read afterwards.
	 */
	private static Hashtable g_propNames = new Hashtable();
	static
	{
		// Steps two at a time; an odd-length table would throw ArrayIndexOutOfBoundsException at
		// i+1 during class initialization, and a repeated name would keep the later type.
		for (int i = 0; i < g_serverPropsMap.length; i+=2)
		{
			g_propNames.put(g_serverPropsMap[i], g_serverPropsMap[i+1]);
		}
	}
	
	public static Integer isValidProperty(String propName, boolean bGet)
	{
		Integer propType = null;
		
		// In getter mode the LDAP connection password prefix yields null, so such names count as
		// unknown; both convertProperties methods use getter mode, so those entries never pass
		// through them.
		if ( !bGet || !propName.startsWith("com.syrorio.srv.LDAPConnectionPassword.")) // only setter can change the password
		{
			propType = checkLdapProperty(propName);
			
			// LDAP prefixes are tried before the exact table, so a name such as
			// "com.syrorio.srv.LDAPFlags.main" resolves to the integer type without a table
			// lookup.
			if (propType == null)
				propType = (Integer)g_propNames.get(propName); 
		}
		
		return propType;
	}
	
	private static Integer checkLdapProperty(String propName)
	{
		Integer ldapType = null;
		
		// The first prefix in table order that matches decides the type; null means no LDAP prefix
		// matched.
		for (int i = 0; i < g_ldapProps.length; i+=2)
		{
			if (propName.startsWith((String)g_ldapProps[i]))
			{
				ldapType = (Integer)g_ldapProps[i+1];
				break;
			}
		}
		
		return ldapType;
	}
	
	/**
	 * For LDAP-prefixed names, cuts everything from the first ':' onward, e.g.
	 * "com.syrorio.srv.LDAPFlags.x:y" becomes "com.syrorio.srv.LDAPFlags.x". Other names, and LDAP names
	 * without ':', come back unchanged.
	 */
	public static String normalizePropertyName(String propName)
	{
		// Stops at the first matching prefix, and the cut uses the first ':' anywhere in the name.
		for (int i = 0; i < g_ldapProps.length; i+=2)
		{
			if (propName.startsWith((String)g_ldapProps[i]))
			{
				int idx = propName.indexOf(":");
				if (idx != -1)
					propName = propName.substring(0, idx);
				break;
			}
		}
		
		return propName;
	}
	
	/**
	 * Builds a typed map from string properties: unknown names are skipped, integer- and
	 * boolean-typed values go through AgConvert, and string-typed values are stored as given.
	 */
	public static Hashtable convertProperties(Properties props)
	{
		Hashtable hshProps = new Hashtable();
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements())
		{
			String propName = (String)e.nextElement();
			// Getter mode, so LDAP connection password entries are left out of the result.
			Integer propType = isValidProperty(propName, true);
			if (propType != null)
			{
				String value = props.getProperty(propName);
				Object convertedValue = null;
				if (propType.equals(PvAdmServerProps.PROPVAL_TYPE_INTEGER))
					convertedValue = AgConvert.toInteger(value);
				else if (propType.equals(PvAdmServerProps.PROPVAL_TYPE_BOOLEAN))
					convertedValue = AgConvert.toBoolean(value);
				else
					convertedValue = value;

				// Hashtable rejects null values with NullPointerException, so a null conversion
				// result is stored as "", which means an integer- or boolean-typed name can map to
				// a String.
				if (convertedValue == null)
					convertedValue = "";

				hshProps.put( propName, convertedValue );
			}
		}

		return hshProps;
	}
	
	/**
	 * Reverse direction: each accepted value is written as its toString() form, for example
	 * Boolean.TRUE becomes "true" and Integer 8080 becomes "8080"; unknown names and password
	 * entries are dropped.
	 */
	public static Properties convertProperties(Hashtable hshProps)
	{
		Properties props = new Properties();
		Enumeration e = hshProps.keys();
		while (e.hasMoreElements())
		{
			String propName = (String)e.nextElement();
			Integer propType = isValidProperty(propName, true);
			// Hashtable holds no null values, so get returns a value here for each key taken from
			// the enumeration.
			if (propType != null)
				props.setProperty(propName, hshProps.get(propName).toString());
		}
		
		return props;
	}
}
