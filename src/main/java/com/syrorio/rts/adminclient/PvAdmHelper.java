/*
 * Static helpers shared by the admin client. They cover server path constants, splitting and
 * rebuilding URLs and "host:port" specs, mapping MIME types and element types to storage
 * categories and content types, depth-first search of an AgMetaData tree, and mapping security
 * principal types to realm codes. The handleException overloads all delegate to the six-argument
 * form, and every path through it ends in a throw. It rethrows known exception types unchanged,
 * turns HTTP 403 or a cancelled login into a security exception, and wraps anything else as
 * unrecoverable. Callers such as PvAdmJTS rely on it never returning.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shared methods for use by other classes in this package.
 */
class PvAdmHelper 
{
	// Key protocol URL segments
	static final String URL_WEBBASES = 				"SilverStream/Meta/Webbases";
	static final String URL_TABLES =				"SilverStream/Meta/Tables";
	static final String URL_TABLES_DIR = 			"SilverStream/Meta/Entities";
	static final String URL_FORMS_DIR = 			"SilverStream/Meta/Forms";
	static final String URL_VIEWS_DIR = 			"SilverStream/Meta/Views";	
	static final String URL_MEDIA_DIR = 			"SilverStream/Objectstore";
	static final String URL_GENERAL_DIR = 			"SilverStream/Objectstore/General";
	static final String URL_IMAGES_DIR = 			"SilverStream/Objectstore/Images";
	static final String URL_SOUNDS_DIR = 			"SilverStream/Objectstore/Sounds";
	static final String URL_JARS_DIR = 				"SilverStream/Objectstore/Jars";
	static final String URL_PAGES_DIR =				"SilverStream/Pages";
	static final String URL_APP_OBJECTS_DIR = 		"SilverStream/Meta/Agents/Types";
	static final String URL_SECURITY_DIR = 			"SilverStream/Security";
	static final String URL_WORLDGROUP =			"SilverStream/Security/World";
	static final String URL_NTSECURITY_DIR = 		"SilverStream/Security/NTSecurity";
	static final String URL_SILVERSECURITY = 		"SilverStream/Security/SilverSecurity";
	static final String URL_LDAPSECURITY = 			"SilverStream/Security/LDAPSecurity";
	static final String URL_NISPLUSSECURITY = 		"SilverStream/Security/NISPLUSSecurity";
	static final String URL_CERTIFICATESECURITY = 	"SilverStream/Security/CertificateSecurity";
	/**
	 * Unlike the SilverStream security paths around it, the NT, LDAP and NIS+ user and group
	 * entries are bare segment names with no "SilverStream/" prefix.
	 */
	static final String URL_WINDOWSNT_GROUPS = 		"NTGroups";
	static final String URL_SILVERGROUPS =			"SilverStream/Security/SilverSecurity/SilverGroups";
	static final String URL_LDAPGROUPS = 			"LDAPGroups";
	static final String URL_NISPLUSGROUPS = 		"NISPLUSGroups";
	static final String URL_WINDOWSNT_USERS = 		"NTUsers";
	static final String URL_SILVERUSERS = 			"SilverStream/Security/SilverSecurity/SilverUsers";
	static final String URL_LDAPUSERS = 			"LDAPUsers";
	static final String URL_NISPLUSUSERS = 			"NISPLUSUsers";

	// Other literals
	static final String HTTP_PROTOCOL = 			"http";
	static final String SILVERSTREAM = 				"SilverStream";
	static final String ACTION_INFO = 				"action=info";
	static final String SILVERMASTER = 				"SilverMaster";

	static final int CHANGE_PROPERTIES = 1;
	static final int CHANGE_PERMISSIONS = 2;
	static final int CHANGE_SRV_RELATED = 3;

	/**
	 * Returns "" instead of throwing once the tokenizer is exhausted, so callers can read optional
	 * trailing fields without checking hasMoreTokens first.
	 */
	static String nextToken(StringTokenizer tok) {
		String token;
		try {
			token = tok.nextToken();
		} catch (NoSuchElementException ex) {
			token = "";
		}
		return token;
	}


	/**
	 * Maps a MIME super-type to the Objectstore subfolder name used in URL_IMAGES_DIR,
	 * URL_SOUNDS_DIR and URL_GENERAL_DIR. For example, "image/gif" gives "Images", "audio/wav"
	 * gives "Sounds", and "text/plain" or a value with no slash gives "General". The comparison is
	 * case-sensitive, so "Image/gif" gives "General", and a null argument throws.
	 */
	static String getCategory(String contentType) {
		int index;
		if (-1 != (index = contentType.indexOf('/'))) {
			// Super-type may be Images or Sounds
			String type = contentType.substring(0, index);
			if ("image".equals(type)) {
				return "Images"; 
			} else if ("audio".equals(type)) {
				return "Sounds"; 
			} else {
				return "General"; 
			}
		} else {
			// No super-type
			return "General"; 
		}
	}


	/**
	 * Splits on "/" and drops empty segments from leading or doubled slashes, but it always keeps
	 * the text after the last slash, even when that text is empty. Trace for "a//b/c/": it adds
	 * "a", skips the empty segment at index 2, adds "b" and "c", and then substring(7) adds "",
	 * giving ["a","b","c",""]. Input "/x" gives ["x"].
	 */
	static String[] parseURL(String strURL) {
		String[] strings = null;
		int toIndex = 0;
		int fromIndex = 0;
		
		Vector v = new Vector();
		
		while(toIndex >= 0) {
			toIndex = strURL.indexOf("/", fromIndex);
			
			if(toIndex >= 0) {
				// skip the empty segment of a "//" in the URL
				if (fromIndex != toIndex) {
					String token = strURL.substring(fromIndex, toIndex);
					v.addElement(token);
				}
				fromIndex = toIndex + 1;
			}
		}
		String token = strURL.substring(fromIndex);
		v.addElement(token);
		
		if(!v.isEmpty()) {
			strings = new String[v.size()];
			v.copyInto(strings);
		}
		
		return strings;
	}

	
	/**
	 * Copies every entry from source into dest, overwriting dest values that share a key, and does
	 * nothing if either table is null. Keys are cast to String, so a non-String key throws
	 * ClassCastException.
	 */
	static void mergePropertyBags(Hashtable source, Hashtable dest) {
		if(source!=null && dest!=null) {
			Enumeration srcKeys = source.keys();
			while(srcKeys.hasMoreElements()) {
				String key = (String)srcKeys.nextElement();
				Object value = source.get(key);
				dest.put(key, value);
			}
		}
	}

	
	/**
	 * Table, Form and View share the metadata content type, Page maps to HTML, and Application
	 * Object has its own type. Binary element types and any unrecognised name map to "".
	 */
	static String mapElementTypeToContentType(String eType) {
		String contentType="";
		if ("Table".equals(eType))
			contentType = "text/x-silver-meta";
		else if ("Form".equals(eType))
			contentType = "text/x-silver-meta";
		else if ("View".equals(eType))
			contentType = "text/x-silver-meta";
		else if ("Image".equals(eType))
			contentType = "";
		else if ("Sound".equals(eType))
			contentType = "";
		else if ("Page".equals(eType))
			contentType = "text/html";
		else if ("General element".equals(eType))
			contentType = "";
		else if ("JAR".equals(eType))
			contentType = "";
		else if ("Deployment plan".equals(eType))
			contentType = "";
		else if ("Deployed Object".equals(eType))
			contentType = "";
		else if ("Application Object".equals(eType))
			contentType = "text/x-silver-appobj";
		return contentType;
	}


	/**
	 * Returns a two-slot array holding a host String and a port Integer, split at the first colon.
	 * For example, "myhost:8080" gives ["myhost", 8080] and "myhost" gives ["myhost", -1]. A port
	 * whose conversion yields null also becomes -1. For null or empty input both slots stay null.
	 */
	public static Object[] getHostAndPort(String hostName) throws Exception {
		Object[] objArr = new Object[2];
		if (!StringMisc.isEmpty(hostName)) {
			int index = hostName.indexOf(":");
			
			String host = (-1 == index) ? hostName : hostName.substring(0, index);
			Integer port = null;
			if (-1 != index) {
				port = AgConvert.toInteger(hostName.substring(index + 1));
			}
			if (port == null) {
				port = new Integer(-1);
			}
			
			objArr[0] = host;
			objArr[1] = port;
		}
		return objArr;
	}

	
	/**
	 * Reverses getHostAndPort. For example, ("myhost", 8080) gives "myhost:8080", while ("myhost",
	 * -1) gives "myhost" because any negative port is omitted. An empty or null host gives null.
	 */
	public static String getServerSpec(String host, int port) {
		String spec = null;
		if (!StringMisc.isEmpty(host)) {
			spec = host;
			if (port >= 0) {
				spec = spec + ":" + new Integer(port).toString();
			}
		}
		return spec;
	}

	
	/**
	 * Searches the tree depth-first, visiting meta itself before its children and siblings, and
	 * returns the first matching node or null. values must hold exactly two elements, otherwise
	 * the method returns null. In container mode they are [name, type]. In server mode they are
	 * [host String, port Integer], compared against the node's Host and its Port, which defaults
	 * to -1 when absent.
	 */
	static AgMetaData findChildByProps(AgMetaData meta, boolean isContainer, Object[] values) {
		
		AgMetaData child = null;
		boolean found = false;
		
		if ( ( meta != null ) && ( values != null ) && ( values.length == 2 ) ) {
			if ( isContainer ) {
				String nameSoughtFor = (String)values[0];
				String typeSoughtFor = (String)values[1];
				String name = (String)meta.getProperty("Name");
				// Any node matches when the sought type is "ClusterEnv", so the search returns
				// meta itself as soon as it is non-null.
				if ( "ClusterEnv".equals(typeSoughtFor) || 
							( nameSoughtFor.equals(name) && typeSoughtFor.equals(meta.getType()) ) ) {
					found = true; 
				}
			} else {
				String hostSoughtFor = (String)values[0];
				Integer portSoughtFor = (Integer)values[1];
				String host = (String)meta.getProperty("Host");
				Integer port = new Integer(meta.getIntValue("Port", -1));
				if ((hostSoughtFor.equals(host)) && (portSoughtFor.equals(port))) { 
					found = true;
				}
			}
			
			if (found) {
				child = meta;
			} else {
				AgMetaData m = meta.getFirstChild();
				// The loop stops at the first sibling subtree that yields a match, so later
				// siblings are never searched.
				while ( ( m != null ) && ( child == null ) ) {
					child = PvAdmHelper.findChildByProps(m, isContainer, values);
					m = m.getNextMetaData(); 
				}
			}
		}
		 
		return child;
	}


	/**
	 * Maps each user or group type to its realm code. CertificateUser has no group counterpart,
	 * and any other type, including null, gives null.
	 */
	static String getRealm(String type) {
		String realm = null;

		if ("SilverUser".equals(type) ||
		    "SilverGroup".equals(type)) {
			realm = "SSSW";
		} else if ("NTUser".equals(type) ||
				"NTGroup".equals(type)) {
			realm = "NT";
		} else if ("LDAPUser".equals(type) ||
				"LDAPGroup".equals(type)) {
			realm = "LDAP";
		} else if ("NISPLUSUser".equals(type) ||
				"NISPLUSGroup".equals(type)) {
			realm = "NISPLUS";
		} else if ("CertificateUser".equals(type)) {
			realm = "CERT";
		}
		return realm;
	}


    /**
     * Each shorter overload passes null for both message arguments, false for cancelled-login
     * mapping, or both.
     */
    static void handleException(Exception ex, AgoRsrcMgr ic, int msgID) throws AgoUnrecoverableSystemException, AgoSecurityException {
        handleException(ex, ic, msgID, null, null, false);
    }


    static void handleException(Exception ex, AgoRsrcMgr ic, int msgID, boolean bMapCancelledLogin) throws AgoUnrecoverableSystemException, AgoSecurityException {
        handleException(ex, ic, msgID, null, null, bMapCancelledLogin);
    }


    static void handleException(Exception ex, AgoRsrcMgr ic, int msgID, String str1, String str2) throws AgoUnrecoverableSystemException, AgoSecurityException {
        handleException(ex, ic, msgID, str1, str2, false);
    }

    static void handleException(Exception ex, AgoRsrcMgr ic, int msgID, String str1, String str2, boolean bMapCancelledLogin) throws AgoUnrecoverableSystemException, AgoSecurityException {
    	// This check runs before the instanceof chain, so a cancellation wrapped inside any
    	// exception type still surfaces as a security exception with message 345.
    	if (bMapCancelledLogin && PvAdmHelper.userCancelledLogin(ex)) {
    		// login was cancelled by the user
    		throw new AgoSecurityException(ex, ic, 345);
    	}
		// Exceptions already of an admin type are rethrown as they are, keeping their own message,
		// and msgID is ignored.
		if (ex instanceof AgoUnrecoverableSystemException) { 
			throw (AgoUnrecoverableSystemException)ex;
		} else if (ex instanceof AgoSecurityException) {
			throw (AgoSecurityException)ex;
		} else if (ex instanceof AgoApplicationException) {
			throw (AgoApplicationException)ex;
		} else if ((ex instanceof AgoHTTPStatusException) &&
			(((AgoHTTPStatusException)ex).getStatus() == 403)) {
			// This is an access-denied exception from the server
			throw new AgoSecurityException(ex, ic, msgID, str1, str2);
		} else {
			throw new AgoUnrecoverableSystemException(ex, ic, msgID, str1, str2);
		}
	}

	/**
	 * Walks the parent chain of AgiParentedException links and matches the two login-cancelled
	 * classes by exact class name, so subclasses of them do not match. The walk stops at the first
	 * throwable that is not parented. A null argument gives false.
	 */
	static boolean userCancelledLogin(Throwable th) {
		while (th != null) {
			String name = th.getClass().getName();
			if ("com.syrorio.shr.aghttp.AgoLoginCancelledException".equals(name) ||
				"com.syrorio.shr.aghttp.AgoLoginCancelledRuntimeException".equals(name)) {
					return true;
			}
			if (th instanceof AgiParentedException) {
				th = ((AgiParentedException)th).getExceptionParent();
			} else {
				return false;
			}
		}
		return false;
	}
}
