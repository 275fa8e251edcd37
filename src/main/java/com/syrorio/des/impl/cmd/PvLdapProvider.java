/*
 * Adds, deletes or lists LDAP provider settings stored as properties on an admin server or, when
 * that server belongs to a cluster, on its first cluster. go resolves that target, checks that
 * exactly one of the add, delete and list switches is given, and hands off to one of three private
 * methods. Adding walks the PROVIDER children of a metadata node and, for each one, appends its
 * server to the pipe-separated LDAPServers list and writes a set of per-host keys. Deleting only
 * rewrites the LDAPServers list. Listing reads the list back and prints each entry's per-host
 * keys.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PvLdapProvider extends AgoProcessor 
{
	/**
	 * Positional index of the server argument; go and getArguments both use it, so they must
	 * agree.
	 */
	public static final int ARG_SERVER = 0;
	public static final String FLAG_ADD_PROVIDER = "a";
	public static final String FLAG_DELETE_PROVIDER = "d";
	public static final String FLAG_LIST_PROVIDER = "l";
	public static final String FLAG_USAGE = "?";

    /**
     * Type that the metadata passed with -a must have at its top level; go rejects any other type
     * before anything is written.
     */
    private static final String LDAP_PROVIDER_INFORMATION = "LdapProviderInformation";
    /**
     * Every child of the top-level node must have this type, or addLdapProvider stops with a usage
     * error.
     */
    private static final String METATYPE_PROVIDER = "PROVIDER";

    /**
     * Property names read from each PROVIDER node; the same names label the debug echo and the
     * list output, so the list output reads like the input.
     */
    private static final String META_SERVER = "Server";
    private static final String META_USE_SSL = "UseSSL";
    private static final String META_SEND_CERTIFICATE = "SendCertificate";
    private static final String META_FORCE_V2 = "ForceV2";
    private static final String META_USER_LOGIN_ATTR = "UserLoginAttr";
    private static final String META_USER_NAME = "UserName";
    private static final String META_USER_PASSWORD = "UserPassword";
    private static final String META_GROUP_LOCATION = "GroupLocation";
    private static final String META_GROUP_FILTER = "GroupFilter";
    private static final String META_GROUP_MEMBER_ATTR = "GroupMemberAttr";
    private static final String META_GROUP_USER_ATTR = "GroupUserAttr";
    private static final String META_GROUP_DESCRIPTION_ATTR = "GroupDescriptionAttr";
    private static final String META_GROUP_ADDITIONAL_ATTR = "GroupAdditionalAttr";
    private static final String META_USER_LOCATION = "UserLocation";
    private static final String META_USER_FILTER = "UserFilter";
    private static final String META_USER_DESCRIPTION_ATTR = "UserDescriptionAttr";
    private static final String META_USER_FULLNAME_ATTR = "UserFullNameAttr";
    private static final String META_USER_ADDITIONAL_ATTR = "UserAdditionalAttr";

	private AgoRsrcMgr m_ic;
	/**
	 * Set to true and never changed in this class, so the debug echo in addProvider and
	 * deleteLdapProvider always prints.
	 */
	private boolean m_debug = true;

	public AgoArgument [] getArguments()
	{
		// The server is positional; -a carries parsed metadata, -d carries the provider entry to
		// remove, and -l and -? take no value.
		AgoArgument[] args =
		{
			new AgoArgument(ARG_SERVER, AgoArgument.TYPE_SERVER),
            new AgoArgument(FLAG_ADD_PROVIDER, AgoArgument.TYPE_METADATA),
			new AgoArgument(FLAG_DELETE_PROVIDER, AgoArgument.TYPE_STRING),
			new AgoArgument(FLAG_LIST_PROVIDER),
			new AgoArgument(FLAG_USAGE),
		};
		return args;
	}
		
	
	public PvLdapProvider()
	{
		m_ic = Resources.getIC();
	}
	
	/**
	 * command processor main entry point ... executes actual server command.
	 */
	public int go(AgoArgument[] args) throws Exception
	{
		boolean	bAddProvider = false;
		boolean bDeleteProvider = false;
		boolean bListProvider = false;
        AgMetaData meta = null;
		String provider = null;
        AgiAdmElement   admServerOrCluster = null;
		
		this.setArguments(args);
		// setArguments must run first, because getArgumentData and hasSwitch read the arguments it
		// stores.
		String server = (String)this.getArgumentData(ARG_SERVER);
		
		if(server == null)
		{
			throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER));
		}
	
        // When the server reports clusters, only the first one becomes the target and the user is
        // told so; otherwise the server itself is the target. All three directives then work on
        // the same element.
        AgiAdmServer    admServer = AgAdmin.getServer(server);
        Enumeration     clusters  = admServer.getClusters(); 
        if (clusters != null && clusters.hasMoreElements())
        {
            admServerOrCluster = (AgiAdmElement)clusters.nextElement();
            m_display.displayMessage(m_ic.buildMessage(Resources.LDAP_PROVIDER_CLUSTER_DETECTED, admServerOrCluster.getName(), null));
        }
        else
        {
            admServerOrCluster = admServer;
        }

		// The directives are checked in add, delete, list order, and each later one fails if an
		// earlier one is set. For example, -a with -l passes the add check, then fails at the list
		// check with the multiple-directives error. A missing value for -a or -d is reported
		// before the conflict.
		if (hasSwitch(FLAG_ADD_PROVIDER))
		{
			bAddProvider = true;
			meta = (AgMetaData) this.getArgumentData(FLAG_ADD_PROVIDER);
			if (meta == null)
				throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_NO_INPUT_FILE));
		}
		
		if (hasSwitch(FLAG_DELETE_PROVIDER))
		{
			bDeleteProvider = true;
			provider = (String) this.getArgumentData(FLAG_DELETE_PROVIDER);
			if (provider == null)
				throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_NO_PROVIDER));

			if (bAddProvider)
				throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_MULTIPLE_DIRECTIVES));
		}
		
		if (hasSwitch(FLAG_LIST_PROVIDER))
		{
			bListProvider = true;
			if (bAddProvider || bDeleteProvider)
				throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_MULTIPLE_DIRECTIVES));
		}
	
		// The metadata type is checked only here, after the directives are known to be valid, so a
		// wrong file type is reported only when adding.
		if (bAddProvider)
		{
            String type = meta.getType();
            if (!LDAP_PROVIDER_INFORMATION.equals(type))
            {
				throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_NO_LDAP_NODE));
            }
			addLdapProvider(admServerOrCluster, meta);
		}
		else if (bDeleteProvider)
			deleteLdapProvider(admServerOrCluster, provider);
		else if (bListProvider)
			listLdapProvider(admServerOrCluster);
		else
			throw new AgoUsageException(m_ic.getString(Resources.ERR_LDAP_PROVIDER_NO_DIRECTIVE));

		return 0;
	}


	public void printUsage(PrintStream out) 
	{
		out.println(m_ic.buildMessage(Resources.LDAP_PROVIDER_USAGE,"LdapProvider",null));
	}


	public String getCommandDescription()
	{
		return m_ic.getString(Resources.LDAP_PROVIDER_DESCRIPTION);
	}



    /**
     * Each provider is saved by its own addProvider call. If a later child is not a PROVIDER node,
     * the usage exception stops the loop, but the providers already handled stay saved on the
     * target.
     */
    private void addLdapProvider(AgiAdmElement admServerOrCluster, AgMetaData ldapMeta) throws Exception
    {
        AgMetaData child = ldapMeta.getFirstChild();
        while (child != null)
        {
            String metaType = child.getType();
            if (!METATYPE_PROVIDER.equals(metaType))
                throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_NODE_TYPE_IGNORING, metaType, null));

            addProvider(admServerOrCluster, child);
            child = child.getNextMetaData();
        }
    }


	/**
	 * Reads one PROVIDER node, echoes it, checks the six required values, and then writes the
	 * server list and the per-host keys to the target in a single setProperties call followed by
	 * saveChanges.
	 */
	private void addProvider(AgiAdmElement admServerOrCluster, AgMetaData provMeta) throws Exception
	{
		// Extract the properties
		String server = (String)provMeta.getProperty(META_SERVER);	
		Boolean useSSL = (Boolean)provMeta.getProperty(META_USE_SSL);
		Boolean sendCert = (Boolean)provMeta.getProperty(META_SEND_CERTIFICATE);
		Boolean forceV2 = (Boolean)provMeta.getProperty(META_FORCE_V2);
		String userLoginAttr = (String)provMeta.getProperty(META_USER_LOGIN_ATTR);
		String userName = (String)provMeta.getProperty(META_USER_NAME);
		String userPassword = (String)provMeta.getProperty(META_USER_PASSWORD);
		String groupLocation = (String)provMeta.getProperty(META_GROUP_LOCATION);
		String groupFilter = (String)provMeta.getProperty(META_GROUP_FILTER);
		Boolean groupMemberAttr = (Boolean)provMeta.getProperty(META_GROUP_MEMBER_ATTR);
		String groupUserAttr = (String)provMeta.getProperty(META_GROUP_USER_ATTR);
		String groupDescriptionAttr = (String)provMeta.getProperty(META_GROUP_DESCRIPTION_ATTR);
		Boolean groupAdditionalAttr = (Boolean)provMeta.getProperty(META_GROUP_ADDITIONAL_ATTR);
		String userLocation = (String)provMeta.getProperty(META_USER_LOCATION);
		String userFilter = (String)provMeta.getProperty(META_USER_FILTER);
		String userDescriptionAttr = (String)provMeta.getProperty(META_USER_DESCRIPTION_ATTR);
		String userFullnameAttr = (String)provMeta.getProperty(META_USER_FULLNAME_ATTR);
		Boolean userAdditionalAttr = (Boolean)provMeta.getProperty(META_USER_ADDITIONAL_ATTR);

		// The echo runs before validation, so a node missing a required value is still printed
		// before the error. The password is always printed as asterisks.
		if (m_debug)
		{
			System.out.println(m_ic.getString(Resources.ADDING_LDAP_PROVIDERS));
			System.out.println("  " + META_SERVER + " = " + server);
			System.out.println("  " + META_USE_SSL + " = " + useSSL);
			System.out.println("  " + META_SEND_CERTIFICATE + " = " + sendCert);
			System.out.println("  " + META_FORCE_V2 + " = " + forceV2);
			System.out.println("  " + META_USER_LOGIN_ATTR + " = " + userLoginAttr);
			System.out.println("  " + META_USER_NAME + " = " + userName);
			System.out.println("  " + META_USER_PASSWORD + " = ******");
			System.out.println("  " + META_GROUP_LOCATION + " = " + groupLocation);
			System.out.println("  " + META_GROUP_FILTER + " = " + groupFilter);
			System.out.println("  " + META_GROUP_MEMBER_ATTR + " = " + groupMemberAttr);
			System.out.println("  " + META_GROUP_USER_ATTR + " = " + groupUserAttr);
			System.out.println("  " + META_GROUP_DESCRIPTION_ATTR + " = " + groupDescriptionAttr);
			System.out.println("  " + META_GROUP_ADDITIONAL_ATTR + " = " + groupAdditionalAttr);
			System.out.println("  " + META_USER_LOCATION + " = " + userLocation);
			System.out.println("  " + META_USER_FILTER + " = " + userFilter);
			System.out.println("  " + META_USER_DESCRIPTION_ATTR + " = " + userDescriptionAttr);
			System.out.println("  UserFullnameAttr = " + userFullnameAttr);
			System.out.println("  " + META_USER_ADDITIONAL_ATTR + " = " + userAdditionalAttr);
		}
	
		// Verify mandatory properties
		if (server == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_SERVER,null));
		if (groupLocation == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_GROUP_LOCATION,null));
		if (groupFilter == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_GROUP_FILTER,null));
		if (groupUserAttr == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_GROUP_USER_ATTR,null));
		if (userLocation == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_USER_LOCATION,null));
		if (userFilter == null)
			throw new AgoUsageException(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_MISSING_ATTRIBUTE,META_USER_FILTER,null));

		// Group membership defaults to the group attribute
		if (groupMemberAttr == null)
			groupMemberAttr = new Boolean(true);

		// Collects every change so that they are applied together in one setProperties call.
		Hashtable ldapProps = new Hashtable();

		// Update the Servers list
		String servList = (String)admServerOrCluster.getProperty("com.syrorio.srv.LDAPServers");
		// List entries keep any port. With the list "hostA:389" and a new server "HOSTA:389",
		// containsServer matches and the list is unchanged. A new server "hostA" is not a match
		// and is appended.
		if (servList == null)
		{
			servList = server;
		}
		else
		{
			// Each stored entry is compared whole and ignoring case, so a server already listed is
			// not appended again.
			if (!containsServer(servList, server))
				servList += "|" + server;
		}
		ldapProps.put("com.syrorio.srv.LDAPServers", servList);

		// Strip the port from the server name
		int idx = server.indexOf(":");
		if (idx != -1)
			server = server.substring(0,idx);

		// Build the flags
		int flags = 0;
		if (useSSL != null && useSSL.booleanValue() == true)
			flags += 1;
		if (sendCert != null && sendCert.booleanValue() == true)
			flags += 2;
		if (forceV2 != null && forceV2.booleanValue() == true)
			flags += 4;

		// Add all the individual properties
		ldapProps.put("com.syrorio.srv.LDAPFlags." + server, new Integer(flags));
		// Optional text values are stored as an empty string when absent, so each key always
		// exists after an add.
		ldapProps.put("com.syrorio.srv.LDAPUserLogonAttribute." + server, userLoginAttr == null ? "" : userLoginAttr);
		ldapProps.put("com.syrorio.srv.LDAPConnectionUser." + server, userName == null ? "" : userName);
		ldapProps.put("com.syrorio.srv.LDAPConnectionPassword." + server, userPassword == null ? "" : userPassword);
		ldapProps.put("com.syrorio.srv.LDAPGroupDN." + server, groupLocation);
		ldapProps.put("com.syrorio.srv.LDAPGroupFilter." + server, groupFilter);
		// GroupMemberAttr picks which of two keys receives GroupUserAttr. When it is true (the
		// default), the group-side key gets the value and the user-side key further down gets "".
		// When it is false, the placement is reversed. listLdapProvider infers the flag from which
		// key is non-empty.
		ldapProps.put("com.syrorio.srv.LDAPGroupUsersAttr." + server, groupMemberAttr.booleanValue() ? groupUserAttr : "");
		ldapProps.put("com.syrorio.srv.LDAPGroupDescriptionAttr." + server, groupDescriptionAttr == null ? "" : groupDescriptionAttr);
		ldapProps.put("com.syrorio.srv.LDAPGroupAttrs." + server, (groupAdditionalAttr != null && groupAdditionalAttr.booleanValue()) ? "<all>" : "<none>");
		ldapProps.put("com.syrorio.srv.LDAPUserDN." + server, userLocation);
		ldapProps.put("com.syrorio.srv.LDAPUserFilter." + server, userFilter);
		ldapProps.put("com.syrorio.srv.LDAPUserGroupsAttr." + server, groupMemberAttr.booleanValue() ? "" : groupUserAttr);
		ldapProps.put("com.syrorio.srv.LDAPUserDescriptionAttr." + server, userDescriptionAttr == null ? "" : userDescriptionAttr);
		ldapProps.put("com.syrorio.srv.LDAPUserFullNameAttr." + server, userFullnameAttr == null ? "" : userFullnameAttr);
		ldapProps.put("com.syrorio.srv.LDAPUserAttrs." + server, (userAdditionalAttr != null && userAdditionalAttr.booleanValue()) ? "<all>" : "<none>");

		// Save the properties
		admServerOrCluster.setProperties(ldapProps);
		// Nothing is written until this call, so a validation error above leaves the target
		// unchanged for this provider.
		admServerOrCluster.saveChanges();
	}
	
	
	/**
	 * Matches only whole list entries, ignoring case, so "hostA" does not match the entry
	 * "hostA:389". StringTokenizer skips empty tokens, so doubled or leading pipes never produce
	 * an empty entry.
	 */
	private static boolean containsServer(String servList, String server)
	{
		StringTokenizer st = new StringTokenizer(servList, "|");
		while (st.hasMoreTokens())
		{
			if (st.nextToken().equalsIgnoreCase(server))
				return true;
		}
		return false;
	}


	/**
	 * Rebuilds LDAPServers without every entry that equals the given provider, ignoring case. The
	 * provider must match the stored entry exactly, including any port. Only the list property is
	 * rewritten; the per-host keys stay on the target.
	 */
	private void deleteLdapProvider(AgiAdmElement admServerOrCluster, String provider) throws Exception
	{
		boolean bRemoved = false;
		StringBuffer newServList = new StringBuffer();
		
		// Get the list of servers
		String servList = (String)admServerOrCluster.getProperty("com.syrorio.srv.LDAPServers");
		
		// Create a new list if it exists
		if (servList != null)
		{
			StringTokenizer st = new StringTokenizer(servList, "|");
			
			// sepChar starts empty so the rebuilt list has no leading pipe. For example, "a|b|c"
			// with b removed gives "a|c".
			String sepChar = "";
			while (st.hasMoreTokens())
			{
				String srv = st.nextToken();
				if (srv.equalsIgnoreCase(provider))
					bRemoved = true; // provider to remove, do nothing
				else
				{
					// Otherwise add to the new list of servers
					newServList.append(sepChar).append(srv);
					sepChar = "|";
				}
			}
		}

		// When the last entry is removed, an empty string is stored. When nothing matched, only a
		// message is printed and go still returns 0.
		if (bRemoved)
		{
			if (m_debug)
			{
				System.out.println("Removing ldap provider: " + provider);
				System.out.println("Updated provider list: "+(newServList.length() > 0 ? newServList.toString() : m_ic.getString(Resources.NO_LDAP_PROVIDERS)));
			}
			// Update the list of servers
			admServerOrCluster.setProperty("com.syrorio.srv.LDAPServers", newServList.toString());
			admServerOrCluster.saveChanges();
		}
		else
		{
			System.out.println(m_ic.buildMessage(Resources.ERR_LDAP_PROVIDER_PROVIDER_NOT_ON_SERVER, provider, null));
		}
	}	


	/**
	 * Prints each list entry, then the values stored by addProvider under that entry's host name.
	 * The flags value is read as the Integer written there and decoded bit by bit.
	 */
	private void listLdapProvider(AgiAdmElement admServerOrCluster) throws Exception
	{
		// Get the list of servers
		String servList = (String)admServerOrCluster.getProperty("com.syrorio.srv.LDAPServers");
		System.out.println(m_ic.getString(Resources.LIST_LDAP_PROVIDERS));
		
		// Stays true when the list property is absent or has no tokens, for example an empty
		// string left after the last delete, so the "no providers" message prints in both cases.
		boolean bEmpty = true;
		if (servList != null)
		{
			StringTokenizer st = new StringTokenizer(servList, "|");
			while (st.hasMoreTokens())
			{
				bEmpty = false;
				
				String server = st.nextToken();		// may have the port
				System.out.println("  " + server);

				// Strip the port from the server name
				int idx = server.indexOf(":");
				if (idx != -1)
					server = server.substring(0,idx);
				
				System.out.println("    " + META_SERVER + " = " + server);

				int flags = ((Integer)admServerOrCluster.getProperty("com.syrorio.srv.LDAPFlags." + server)).intValue();
				System.out.println("    " + META_USE_SSL + " = " + ((flags & 1) != 0));
				System.out.println("    " + META_SEND_CERTIFICATE + " = " + ((flags & 2) != 0));
				System.out.println("    " + META_FORCE_V2 + " = " + ((flags & 4) != 0));
				System.out.println("    " + META_USER_LOGIN_ATTR + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserLogonAttribute." + server));
				System.out.println("    " + META_USER_NAME + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPConnectionUser." + server));

				// The password is always masked
				System.out.println("    " + META_USER_PASSWORD + " = ******");
			
				System.out.println("    " + META_GROUP_LOCATION + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPGroupDN." + server));
				System.out.println("    " + META_GROUP_FILTER + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPGroupFilter." + server));
			
				// The attribute may not be available in either group or user attribute, so check which one is not empty.
				String gua = (String)admServerOrCluster.getProperty("com.syrorio.srv.LDAPGroupUsersAttr." + server);
				String uga = (String)admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserGroupsAttr." + server);
				if (gua != null && gua.length() > 0)
				{
					System.out.println("    " + META_GROUP_MEMBER_ATTR + " = true");
					System.out.println("    " + META_GROUP_USER_ATTR + " = " + gua);
				}
				else
				{
					System.out.println("    " + META_GROUP_MEMBER_ATTR + " = false");
					System.out.println("    " + META_GROUP_USER_ATTR + " = " + uga);
				}

				System.out.println("    " + META_GROUP_DESCRIPTION_ATTR + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPGroupDescriptionAttr." + server));
				System.out.println("    " + META_GROUP_ADDITIONAL_ATTR + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPGroupAttrs." + server));
				System.out.println("    " + META_USER_LOCATION + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserDN." + server));
				System.out.println("    " + META_USER_FILTER + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserFilter." + server));
				System.out.println("    " + META_USER_DESCRIPTION_ATTR + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserDescriptionAttr." + server));
				System.out.println("    UserFullnameAttr = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserFullNameAttr." + server));
				System.out.println("    " + META_USER_ADDITIONAL_ATTR + " = " + admServerOrCluster.getProperty("com.syrorio.srv.LDAPUserAttrs." + server));
			}
		}

		if (bEmpty)
			System.out.println(m_ic.getString(Resources.NO_LDAP_PROVIDERS));
	}
}
// End of PvLdapProvider.java
