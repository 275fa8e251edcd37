/*
 * Static helpers that an admin client uses to talk to a server's administration action URL.
 * getElement maps a type string, a name and an optional Hashtable of extras to the matching admin
 * element object. The property setters turn each value into a string and send it as a setProperty
 * action. The cipher-suite methods read or post AgMetaData trees. Several methods build a query
 * string with the server's cluster id and hand it to sendAdministrationRequest, which posts it
 * relative to the server URL.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmCipherSuite;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmElementBase;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.shr.http.UrlStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds no instance state; its only field is a lazily filled static cache, and every other member
 * is a static method taking the target server as an argument.
 */
class PvAdmServerHelper {

/**
 * Null until getAdminLocation first runs, then holds the ini value or its default path for the
 * rest of the class's life.
 */
private static String m_adminLocation = null;


// static helper functions


/** Method that creates the elements */
static AgiAdmElementBase getElement(final String szName, final String szType, final Hashtable additional, final AgiAdmServer server) throws AgoUnrecoverableSystemException, AgoSecurityException {

  // Stays null until a type branch assigns it, so a failure routed to handleException without a
  // rethrow leaves null as the result.
  AgiAdmElementBase elem = null;
  // Read from the "Database" entry of additional and passed unchanged to directory, table, design
  // element and deployed object constructors; null when additional is null or has no such entry.
  String szDatabaseName = null;

  if (additional!=null) {
     szDatabaseName = (String)additional.get("Database");
  }

  if (!(StringMisc.isEmpty(szType))) {
    // An empty name is accepted only for "ClusterEnv" and "DLS", whose constructors take no name
    // at all.
    if (!(StringMisc.isEmpty(szName)) || "ClusterEnv".equals(szType) || "DLS".equals(szType)) {
      // Every exception raised inside this block, including the AgoApplicationExceptions thrown
      // for missing extras or an unknown type, goes to PvAdmHelper.handleException with
      // ERROR_GET_ELEMENT.
      try {
        // create the right element type
        if (szType.equals("Server")) {
           if (additional==null)
              throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);
           // "Port" must be present and hold an Integer; a missing entry fails on unboxing and a
           // wrong type fails on the cast, both caught below.
           int port=((Integer)additional.get("Port")).intValue();
           elem = new PvAdmServer("http", szName, port);
        }
        else if (szType.equals("Database")) {
           elem = new PvAdmDatabase(szName, server);
        }
        else if (szType.equals("Security") ||
                 szType.equals("Tables") ||
                 szType.equals("Forms") ||
                 szType.equals("Views") ||
                 szType.equals("EJB JARs & Media") ||
                 szType.equals("Pages") ||
                 szType.equals("Objects") ||
                 szType.equals("General") ||
                 szType.equals("Images") ||
                 szType.equals("Sounds") ||
                 szType.equals("NTSecurity") ||
                 szType.equals("SilverSecurity") ||
                 szType.equals("LDAPSecurity") ||
                 szType.equals("NISPLUSSecurity") ||
		 szType.equals("SilverUsers") ||
		 szType.equals("SilverGroups") ||
		 szType.equals("CertificateSecurity") ||
                 szType.equals("Jars")) {
           // Container directories are named after their own type, so szName is ignored here and
           // no extras are passed.
           elem=new PvAdmDirectory(szType, szType, szDatabaseName, null, server);
        }
        else if (szType.equals("Domain") ||
                 szType.equals("LDAPServer") ||
		 szType.equals("NISPLUSServer")) {
           // Unlike the container case, these directories keep the caller's name and receive the
           // extras table.
           elem=new PvAdmDirectory(szName, szType, szDatabaseName, additional, server);
        }
        else if (szType.equals("NTGroups") ||
                 szType.equals("NTUsers") ||
                 szType.equals("LDAPGroups") ||
                 szType.equals("LDAPUsers") ||
                 szType.equals("NISPLUSGroups") ||
		 szType.equals("NISPLUSUsers")) {
           // Named by type like the containers above, but these also receive the extras table.
           elem=new PvAdmDirectory(szType, szType, szDatabaseName, additional, server);
	}
        else if (szType.equals("Table")) {
           elem = new PvAdmTable(szName, szDatabaseName, server);
        }
        else if (szType.equals("Form") ||
                 szType.equals("View") ||
                 szType.equals("Image") ||
                 szType.equals("JAR") ||
                 szType.equals("Deployment plan") ||
                 szType.equals("Sound") ||
                 szType.equals("Page") ||
                 szType.equals("General element")) {
           elem = new PvAdmDesignElement(szName, szType, szDatabaseName, server);
        }
        else if (szType.equals("Deployed Object")) {
           elem = new PvAdmDeployedObject(szName, szType, szDatabaseName, server);
        }
        else if (szType.equals("Application Object") || szType.equals("Servlet")) {
           URL urlParent=null;
           if (additional==null)
              throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);
           // Application objects and servlets need their parent URL as a separate constructor
           // argument, so both the table and its "ParentURL" entry are required.
           urlParent = (URL) additional.get("ParentURL");
           if (urlParent==null)
              throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_MISSING_PARAMETER, PvrAdmResources.getIC().getString(PvrAdmResources.PARENT_URL), null);
           elem = new PvAdmDesignElement(szName, szType, szDatabaseName, server, urlParent);
        }
        else if (szType.equals("Package") || szType.equals("Directory")) {
           URL urlParent=null;
           if (additional==null)
              throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);

           urlParent = (URL) additional.get("ParentURL");
           if (urlParent==null)
              throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_MISSING_PARAMETER,
                      PvrAdmResources.getIC().getString(PvrAdmResources.PARENT_URL), null);
           // The parent URL is checked but not passed directly; the directory reads it from the
           // extras table it is given.
           elem = new PvAdmDirectory(szName, szType, szDatabaseName, additional, server);
        }
        else if (szType.equals("NTGroup") ||
                 szType.equals("LDAPGroup") ||
                 szType.equals("NISPLUSGroup") ||
                 szType.equals("SilverGroup") ||
                 szType.equals("World")) {
           elem = new PvAdmGroup(szName, szType, additional, server);
        }
        else if (szType.equals("NTUser") ||
                 szType.equals("LDAPUser") ||
                 szType.equals("NISPLUSUser") ||
                 szType.equals("SilverUser") ||
                 szType.equals("CertificateUser")) {
           elem = new PvAdmUser(szName, szType, additional, server);
        }
        else if (szType.equals("UserReference")) {

          if (additional==null)
            throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);

          // additional must be present, but a missing "Group" entry is not checked and passes null
          // to the constructor.
          String szGroup = (String)additional.get("Group");
          elem = new PvAdmUserReference(szName, szType, szGroup, server);

          }
        else if (szType.equals("ClusterEnv"))
          elem = new PvAdmClusterEnv(server);
        else if (szType.equals("DLS"))
          elem = new PvAdmDirectoryListSecurity(server);
        else if (szType.equals("ResourceAdapter"))
          elem = new PvAdmResourceAdapter(szName, server);
        else if (szType.equals("FloatingConnectionPool"))
          elem = new PvAdmJDBCConnectionPool(szName, "FloatingConnectionPool", server);
        else if (szType.equals("ConnectorConnectionPool"))
          elem = new PvAdmConnectorConnectionPool(szName, "ConnectorConnectionPool", server);
        else {
          // Any type string not matched above, including a case variant such as "server", ends up
          // here.
          throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG, szType, null);
          }

        }
          catch(Exception ex) {
	    PvAdmHelper.handleException(ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_ELEMENT);
	  }
      }
    else {
      // These two empty-argument throws lie outside the try, so they reach the caller directly
      // instead of going through handleException.
      throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);
      }
    }
  else {
    throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG);
    }
  return elem;
  }


/** Static helper method that sets a set of properties from a Hashtable
 *  @param properties  The properties
 *  @param cachedProperties  receives every property that was set
 */
static void doSetProperties(final Hashtable properties, final Hashtable cachedProperties, final AgiAdmServer server) throws AgoUnrecoverableSystemException, AgoSecurityException {
    // Keys come in Hashtable enumeration order, which is not insertion order, so properties are
    // sent in no fixed sequence.
    Enumeration keys = properties.keys();
    while (keys.hasMoreElements()) {
      Object o = keys.nextElement();
      if (o instanceof String) {
        String szTemp = (String)o;
        Object value = properties.get(szTemp);
        // Each property is its own request; if a later key is rejected, the earlier ones have
        // already been sent and cached.
        doSetProperty(szTemp, value, server);

        // keep the cached properties in sync
        cachedProperties.put(szTemp, value);
        }
      else {
        throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG, o.toString(), null);
        }
      }
  }


/** Static helper method that sets a property
 *  This method takes an object as a parameter and converts it to one of the
 *  types supported by the String based doSetProperty method.
 *  @param szProperty  the property name
 *  @param property    the property Value
 */
static void doSetProperty(String szProperty, final Object property, final AgiAdmServer server) throws AgoUnrecoverableSystemException, AgoSecurityException {
    // The name is normalized once here, before the type dispatch, so the String overload receives
    // the normalized form.
    szProperty = PvAdmServerProps.normalizePropertyName(szProperty);
    if (property instanceof Boolean) {
      boolean tmp = ((Boolean) property).booleanValue();
      // A Boolean becomes the literal "true" or "false"; for example Boolean.TRUE sends "true".
      doSetProperty(szProperty, tmp?"true":"false", server);
      }
    else if (property instanceof Integer) {
      // An Integer is sent in decimal form, so Integer 8080 becomes "8080".
      doSetProperty(szProperty, ((Integer) property).toString(), server);
      }
    else if (property instanceof String) {
      // The cast makes Java choose the String overload; without it this call would bind back to
      // this Object overload and recurse.
      doSetProperty(szProperty, (String) property, server);
      }
    else {
      throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG, property.toString(), null);
      }
  }



/** Static helper method that sets a property
 *  @param szProperty  the property name
 *  @param szPropertyValue    the property Value
 */
static void doSetProperty(final String szProperty, String szPropertyValue, final AgiAdmServer server) throws AgoUnrecoverableSystemException,
AgoSecurityException {
  try {
    // Returns the property's value type, or null when the name is unknown; the false argument is
    // passed through as is.
    Integer propType = PvAdmServerProps.isValidProperty(szProperty, false);
    if (propType==null) throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG, szProperty, null);

    // Only string-typed values are escaped before going into the query string; boolean and integer
    // values are sent as given.
    if (PvAdmServerProps.PROPVAL_TYPE_STRING.equals(propType)) {	// string which need to be escaped
         szPropertyValue = AgoHTTPHelper.escape(szPropertyValue);
	}

    // Every setProperty request carries the server's cluster id as a decimal string.
    String clusterId = new Integer(server.getClusterID()).toString();
    String request = UrlStrings.buildActionRequest( "SilverStream/Administration",
            "setProperty",
            "property", szProperty,
            "value", szPropertyValue,
            "clusterId", clusterId);

    sendAdministrationRequest(request, server);
  }
  catch(Exception e) {
    PvAdmHelper.handleException(e, PvrAdmResources.getIC(), PvrAdmResources.ERROR_SRV_SET_PROPERTY, true);
  }
   }


/** Method that gets the cipher suites. Calls the administration url
*/
static Enumeration getCipherSuites(int type, final AgiAdmServer server) throws AgoUnrecoverableSystemException,
  AgoSecurityException {

  Vector v = new Vector();

  try {
    // build the url
    String request = UrlStrings.buildActionRequest("SilverStream/Administration",
            "getCipherSuites",
            "type", String.valueOf(type),
            "clusterId", String.valueOf(server.getClusterID()));

    // The action request is resolved relative to the server's own URL.
    URL url = AGC.buildRelativeUrl(server.getURL(), request);

    // fetch the cipher suite list from the server
    AgMetaData  rootNode = PvAdmElement.getFromURL(url);

    // go through the nodes, and create a cipher suite for each
    for(AgMetaData child=rootNode.getFirstChild(); child!=null; child=child.getNextMetaData()) {
      String szTemp = (String)child.getProperty("Name");
      String szType = (String)child.getProperty("Type");
      String szDescription = (String)child.getProperty("Description");
      Boolean bEnabled = (Boolean) child.getProperty("Enabled");
      v.addElement(new PvAdmCipherSuite(szTemp, szType, szDescription, bEnabled, server));
      }
  }
  catch(Exception e) {
    PvAdmHelper.handleException(e, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_CIPHER_SUITES);
  }

  // On failure the Vector holds only the suites added before the error, so a returned enumeration
  // may be partial.
  return v.elements();
  }


/** Method that set the cipher suites. Calls the administration url */

static void setCipherSuites(Enumeration suites, final AgiAdmServer server) throws AgoUnrecoverableSystemException,
  AgoSecurityException {

  AgiAdmCipherSuite suite = null;

  // A null or empty enumeration sends nothing.
  if (suites!=null && suites.hasMoreElements()) {

    try {
      // build the metadata
      AgMetaData  rootNode = new AgMetaData();

      // Only Name, Type and Enabled go into each child node; the description is not posted back.
      while (suites.hasMoreElements()) {
        suite = (AgiAdmCipherSuite) suites.nextElement();

        // get the properties
        AgMetaData child = rootNode.addChild();
        child.setProperty("Name", suite.getName());
        child.setProperty("Type", suite.getType());
        child.setProperty("Enabled", new Boolean(suite.isEnabled()));
        }

      String request = UrlStrings.buildActionRequest( "SilverStream/Administration",
              "setCipherSuites",
              "clusterId", String.valueOf(server.getClusterID()));

      URL url = AGC.buildRelativeUrl(server.getURL(), request);
      // The whole metadata tree is sent in one post, so every suite is updated by a single
      // request.
      PvAdmElement.postToURL(rootNode, url,
                                       null, 0,
                                       null, true);

    }
    catch(Exception e) {
      PvAdmHelper.handleException(e, PvrAdmResources.getIC(), PvrAdmResources.ERROR_SET_CIPHER_SUITES, true);
    }
  }
}

/** Method that resets the min/max database connections
*/
static void resetMinMaxDatabaseConnections(boolean min, boolean max, boolean sysmin, boolean sysmax, final AgiAdmDatabase database, final AgiAdmServer server) throws AgoUnrecoverableSystemException,
  AgoSecurityException {

  try {

    // if nothing requested, then nothing to do
    if (min || max || sysmin || sysmax) {

    // build the request for the action
    String request = "SilverStream/Administration?action=resetDbParams&min=" + new Boolean(min).toString() +
                     "&" + "max" + "=" + new Boolean(max).toString() +
                     "&" + "sysmin" + "=" + new Boolean(sysmin).toString() +
                     "&" + "sysmax" + "=" + new Boolean(sysmax).toString();

    // With no database the reset applies server-wide; for example min=true and sysmax=true give
    // "...&min=true&max=false&sysmin=false&sysmax=true", then "&dbName=..." when a database is
    // given, then "&clusterId=3".
    if (database != null) {
		String dbName = database.getName();
		// The database name is escaped because it is placed directly into the query string.
		dbName = AgoHTTPHelper.escape(dbName);
		request = request + "&dbName=" + dbName;
	}

    String clusterId = new Integer(server.getClusterID()).toString();

    request = request + "&clusterId=" + clusterId;

    sendAdministrationRequest(request, server);

    // to reflect the new settings, get the properties again
    if (database == null) {
   		// Reloading the server properties refreshes the cached values after the reset.
   		server.getProperties();
	}
    else {
		// A failure while reloading database properties is swallowed, so the reset still counts as
		// successful once the request was posted.
		try {
			database.getProperties();
		}
	    catch(Exception e) {
			// ignore it
		}
    }
    }
  }
  catch(Exception e) {
    PvAdmHelper.handleException(e, PvrAdmResources.getIC(), PvrAdmResources.ERROR_RESET_MIN_MAX_DB_CONNS, true);
  }
  }

/**
 * Resolves the action query against the server URL and posts it; transport and HTTP status errors
 * are left to the caller.
 */
static void sendAdministrationRequest( String request, AgiAdmServer server ) throws IOException, AgoHTTPStatusException {
	URL url = AGC.buildRelativeUrl(server.getURL(), request);
	// All parameters travel in the query string; the body is a single space, and its length of 1
	// matches the length passed to postUpload.
	InputStream dummy = new StringBufferInputStream(" ");
	PvAdmElement.postUpload(url, dummy, "text/plain", 1);
}

/**
 * The first call reads the ini key, falling back to the default path when the key is absent; later
 * calls return the cached field.
 */
private static String getAdminLocation() {
	if (m_adminLocation == null) {
		m_adminLocation = AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Admin", "SilverStream/Administration");
	}
	return m_adminLocation;
}

}
