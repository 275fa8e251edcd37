package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Client side of the server's security requests: permissions of resources, and users and
 * groups of the server's own security realm.
 * <p>
 * Access types: index 0 Read, 1 Write, 2 Protect, 3 Select, 4 Execute; the mask of index i
 * is 1 &lt;&lt; i (as AgoPermission.getPermissionMask).
 * <p>
 * Requests: the permissions of a resource are read with a GET of
 * <code>url?action=getPermissions[&amp;name=NAME]</code> and written by posting metadata to
 * <code>url?action=setPermissions[&amp;name=NAME]</code>; NAME names a child of the resource at
 * url. <code>url?action=isAuthorized&amp;access=MASK[&amp;name=NAME]</code> answers metadata with
 * the Boolean "Authorized". Users and groups are changed by posting metadata to
 * <code>SilverStream/Security?action=ACTION</code> on the server (actions addUser,
 * addGroup, deleteUser, deleteGroup, addUserToGroup, removeUserFromGroup,
 * addCertificateUser).
 */
public class SecurityHelper
{
	/** Where the server takes the requests on its users and groups. */
	public static final String SECURITY_LOCATION = "SilverStream/Security";

	/**
	 * The order fixes each index and its mask bit: Read 1, Write 2, Protect 4, Select 8, Execute
	 * 16.
	 */
	private static final String[] ACCESS_TYPES = { "Read", "Write", "Protect", "Select", "Execute" };

	//////////////////////////////////////////////////////////////////
	// access types

	/** Returns the permission mask of an access type index (1 &lt;&lt; index). */
	public static int translateIndexToMask(int index)
	{
		// The index is not checked. Index 4 gives 16, and Java uses only the low five bits of the
		// shift count, so index 32 gives 1 again.
		return 1 << index;
	}

	/** Returns the name of an access type index, or null for an unknown index. */
	public static String translateAccessType(int index)
	{
		return (index >= 0 && index < ACCESS_TYPES.length) ? ACCESS_TYPES[index] : null;
	}

	/** Returns the index of a named access type (any case), or -1. */
	public static int translateAccessType(String name)
	{
		// A null name matches nothing and gives -1.
		for (int i = 0; i < ACCESS_TYPES.length; i++)
			if (ACCESS_TYPES[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/**
	 * Returns the expression that grants a permission to the given users and groups:
	 * <code>userID() in (userID('u1'),userID('u2')) or userID() userin (groupID('g1'))</code>;
	 * either part is left out when it has no names, and "false" (nobody) is returned when both
	 * are empty or null. Quotes and backslashes in names are escaped with a backslash.
	 */
	public static String getSimpleSecurityExpression(Enumeration users, Enumeration groups)
	{
		// Users {a, b} and groups {g} give: userID() in (userID('a'),userID('b')) or userID()
		// userin (groupID('g')).
		String u = list(users, "userID");
		String g = list(groups, "groupID");
		StringBuffer sb = new StringBuffer();
		if (u != null)
			sb.append("userID() in (").append(u).append(')');
		if (g != null)
		{
			if (sb.length() > 0)
				sb.append(" or ");
			sb.append("userID() userin (").append(g).append(')');
		}
		return (sb.length() == 0) ? "false" : sb.toString();
	}

	private static String list(Enumeration e, String function)
	{
		// Both a null enumeration and one with no elements give null, so that part of the
		// expression is left out.
		if (e == null)
			return null;
		StringBuffer sb = new StringBuffer();
		// The enumeration is used up here and cannot be read again by the caller.
		while (e.hasMoreElements())
		{
			if (sb.length() > 0)
				sb.append(',');
			sb.append(function).append("('")
			  .append(StringMisc.escape(e.nextElement().toString(), "'")).append("')");
		}
		return (sb.length() == 0) ? null : sb.toString();
	}

	//////////////////////////////////////////////////////////////////
	// permissions of resources

	/** Reads the permissions metadata of the resource at url (or of its child name). */
	public static AgMetaData getPermissions(URL url, String name) throws IOException, AgoException
	{
		return MetaDataParser.fromURL(request(url, "getPermissions", name, null));
	}

	/** Writes the permissions metadata of the resource at url (or of its child name). */
	public static void setPermissions(URL url, String name, AgMetaData permissions)
		throws IOException, AgoException
	{
		MetaDataStreamer.toURL(permissions, request(url, "setPermissions", name, null), null, 0, null, true);
	}

	/**
	 * Asks the server whether the current user holds all the access rights (a permission
	 * mask) on the resource at url (or on its child name).
	 */
	public static boolean isAuthorized(URL url, String name, int accessRights) throws IOException, AgoException
	{
		// The mask is sent as a decimal number: Read and Write (1|2) go as access=3.
		AgMetaData meta = MetaDataParser.fromURL(request(url, "isAuthorized", name, String.valueOf(accessRights)));
		// A missing answer, or an answer without Authorized, counts as not authorized.
		return meta != null && meta.getBooleanValue("Authorized", false);
	}

	private static URL request(URL url, String action, String name, String access) throws IOException
	{
		StringBuffer sb = new StringBuffer("?action=").append(action);
		// A null name addresses the resource at url itself.
		if (name != null)
			sb.append("&name=").append(AgoHTTPHelper.escape(name));
		if (access != null)
			sb.append("&access=").append(access);
		return AgoURLHelper.buildUrlWithRelative(url, sb.toString());
	}

	//////////////////////////////////////////////////////////////////
	// users and groups

	public static void addNewUser(String name, String password, String description, String fullName, URL serverURL)
		throws IOException, AgoException
	{
		AgMetaData meta = new AgMetaData("User");
		meta.setValue("Name", name);
		meta.setValue("Password", password);
		meta.setValue("Description", description);
		meta.setValue("FullName", fullName);
		post(serverURL, "addUser", meta);
	}

	public static void addNewGroup(String name, String description, URL serverURL)
		throws IOException, AgoException
	{
		AgMetaData meta = new AgMetaData("Group");
		meta.setValue("Name", name);
		meta.setValue("Description", description);
		post(serverURL, "addGroup", meta);
	}

	/** Adds a user (known by the DER bytes of its certificate) to the certificate realm. */
	public static void addCertificateUser(byte[] certificate, URL serverURL) throws IOException, AgoException
	{
		AgMetaData meta = new AgMetaData("User");
		// The certificate bytes go as the Value property; no name is sent.
		meta.setValue("Value", certificate);
		post(serverURL, "addCertificateUser", meta);
	}

	/** Removes a user, given by its fully qualified name. */
	public static void deleteUser(String qualifiedName, URL serverURL) throws IOException, AgoException
	{
		AgMetaData meta = new AgMetaData("User");
		meta.setValue("Name", qualifiedName);
		post(serverURL, "deleteUser", meta);
	}

	public static void deleteGroup(String name, URL serverURL) throws IOException, AgoException
	{
		AgMetaData meta = new AgMetaData("Group");
		meta.setValue("Name", name);
		post(serverURL, "deleteGroup", meta);
	}

	public static void addUserToGroup(String user, String group, URL serverURL) throws IOException, AgoException
	{
		post(serverURL, "addUserToGroup", membership(user, group));
	}

	public static void removeUserFromGroup(String user, String group, URL serverURL)
		throws IOException, AgoException
	{
		post(serverURL, "removeUserFromGroup", membership(user, group));
	}

	private static AgMetaData membership(String user, String group)
	{
		AgMetaData meta = new AgMetaData("Membership");
		meta.setValue("User", user);
		meta.setValue("Group", group);
		return meta;
	}

	private static void post(URL serverURL, String action, AgMetaData meta) throws IOException, AgoException
	{
		// Only the server part of serverURL is used, so any URL on that server will do; the
		// request always goes to SilverStream/Security there.
		URL url = AgoURLHelper.buildUrlWithRelative(AgoURLHelper.getServerURL(serverURL),
			SECURITY_LOCATION + "?action=" + action);
		MetaDataStreamer.toURL(meta, url, null, 0, null, true);
	}
}
