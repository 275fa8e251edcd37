/*
 * Stand-in for the application server's security handlers (its own realm of users and groups,
 * "SilverStream/Security...", and the permissions of its resources, "...?action=getPermissions"),
 * which are not part of the project. Users it is sent can log in; permissions it is sent are
 * kept by resource and decide isAuthorized.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Security
{
	static final String USERS = "SilverStream/Security/SilverSecurity/SilverUsers";
	static final String GROUPS = "SilverStream/Security/SilverSecurity/SilverGroups";

	private final AppServer m_server;
	/** user -> properties (FullName, Description, Permissions, Value) */
	private final Map m_userProps = new LinkedHashMap();
	/** group -> properties (Description, Permissions) */
	private final Map m_groupProps = new LinkedHashMap();
	/** group -> Set of user names */
	private final Map m_members = new LinkedHashMap();
	/** resource path (and child name) -> permissions metadata */
	private final Map m_permissions = new LinkedHashMap();

	Security(AppServer server)
	{
		m_server = server;
		for (Iterator it = server.userNames().iterator(); it.hasNext();)
			m_userProps.put(it.next(), new LinkedHashMap());
	}

	boolean handle(AppServer.Request r) throws Exception
	{
		String action = r.param("action");
		synchronized (this) {
			if ("getPermissions".equals(action) || "setPermissions".equals(action) || "isAuthorized".equals(action)) {
				permissions(r, action);
				return true;
			}
			if (r.path.equalsIgnoreCase(SecurityHelper.SECURITY_LOCATION) && action != null) {
				change(r, action, AdminActions.readMeta(r));
				return true;
			}
			if (r.path.equalsIgnoreCase(USERS) || r.path.equalsIgnoreCase(USERS + "/")) {
				principals(r, m_userProps, true);
				return true;
			}
			if (r.path.equalsIgnoreCase(GROUPS) || r.path.equalsIgnoreCase(GROUPS + "/")) {
				principals(r, m_groupProps, false);
				return true;
			}
			if (r.path.regionMatches(true, 0, GROUPS + "/", 0, GROUPS.length() + 1)) {
				String group = find(m_groupProps, r.path.substring(GROUPS.length() + 1));
				if (group == null)
					return false;
				AgMetaData root = new AgMetaData();
				for (Iterator it = ((Set) m_members.get(group)).iterator(); it.hasNext();)
					root.addChild().setValue("Name", it.next());
				AdminActions.sendList(r, root);
				return true;
			}
		}
		return false;
	}

	/** The unqualified part of a principal name ("SYS\\\\ann" gives "ann"). */
	private static String simpleName(String name)
	{
		if (name == null)
			return null;
		int i = name.lastIndexOf('\\');
		name = i >= 0 ? name.substring(i + 1) : name;
		if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
			name = name.substring(1, name.length() - 1);
		return name;
	}

	/** The key of the map that is the name, ignoring case, or null. */
	private static String find(Map map, String name)
	{
		name = simpleName(name);
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			String k = (String) it.next();
			if (k.equalsIgnoreCase(name))
				return k;
		}
		return null;
	}

	private void change(AppServer.Request r, String action, AgMetaData meta) throws Exception
	{
		String name = simpleName(meta.getStringValue("Name", null));
		if ("addUser".equals(action)) {
			if (name == null || find(m_userProps, name) != null) {
				refuse(r, 409, "User " + name + " exists or has no name");
				return;
			}
			m_server.addUser(name, meta.getStringValue("Password", ""));
			Map props = new LinkedHashMap();
			copy(meta, props, "FullName");
			copy(meta, props, "Description");
			m_userProps.put(name, props);
		} else if ("addCertificateUser".equals(action)) {
			byte[] cert = (byte[]) meta.getObjectValue("Value");
			if (cert == null) {
				refuse(r, 400, "No certificate given");
				return;
			}
			java.security.cert.X509Certificate x = (java.security.cert.X509Certificate)
				java.security.cert.CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(cert));
			Map props = new LinkedHashMap();
			props.put("Value", cert);
			m_userProps.put(x.getSubjectX500Principal().getName(), props);
		} else if ("addGroup".equals(action)) {
			if (name == null || find(m_groupProps, name) != null) {
				refuse(r, 409, "Group " + name + " exists or has no name");
				return;
			}
			Map props = new LinkedHashMap();
			copy(meta, props, "Description");
			m_groupProps.put(name, props);
			m_members.put(name, new LinkedHashSet());
		} else if ("deleteUser".equals(action)) {
			String user = find(m_userProps, name);
			if (user == null) {
				refuse(r, 404, "No user " + name);
				return;
			}
			m_userProps.remove(user);
			m_server.removeUser(user);
			for (Iterator it = m_members.values().iterator(); it.hasNext();)
				((Set) it.next()).remove(user);
		} else if ("deleteGroup".equals(action)) {
			String group = find(m_groupProps, name);
			if (group == null) {
				refuse(r, 404, "No group " + name);
				return;
			}
			m_groupProps.remove(group);
			m_members.remove(group);
		} else if ("addUserToGroup".equals(action) || "removeUserFromGroup".equals(action)) {
			String group = find(m_groupProps, meta.getStringValue("Group", null));
			String user = simpleName(meta.getStringValue("User", null));
			if (group == null || user == null) {
				refuse(r, 404, "No group " + meta.getStringValue("Group", null));
				return;
			}
			Set members = (Set) m_members.get(group);
			if ("addUserToGroup".equals(action)) {
				members.add(user);
			} else if (!members.remove(user)) {
				refuse(r, 404, user + " is not in " + group);
				return;
			}
		} else {
			refuse(r, 400, "Unknown action " + action);
			return;
		}
		AdminActions.ok(r);
	}

	private static void copy(AgMetaData meta, Map props, String name)
	{
		Object v = meta.getObjectValue(name);
		if (v != null)
			props.put(name, v);
	}

	/**
	 * The list of users or groups, the information on one (?name=N&action=info), or a change of
	 * one (?name=N&action=update).
	 */
	private void principals(AppServer.Request r, Map all, boolean users) throws Exception
	{
		String action = r.param("action");
		String name = r.param("name");
		if (name != null) {
			String key = find(all, name);
			if (key == null) {
				refuse(r, 404, "No " + (users ? "user " : "group ") + simpleName(name));
				return;
			}
			Map props = (Map) all.get(key);
			if ("update".equals(action)) {
				AgMetaData meta = AdminActions.readMeta(r);
				for (int i = 0; i < meta.getValueCount(); i++) {
					String n = meta.getName(i);
					if ("Name".equals(n))
						continue;
					if ("Password".equals(n) && users)
						m_server.addUser(key, String.valueOf(meta.getValue(i)));
					else
						props.put(n, meta.getValue(i));
				}
				AdminActions.ok(r);
				return;
			}
			AgMetaData info = new AgMetaData();
			info.setValue("Name", key);
			info.setValue("SecurityObjectType", users ? "SilverUser" : "SilverGroup");
			for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				info.setValue((String) e.getKey(), e.getValue());
			}
			AdminActions.sendMeta(r, info);
			return;
		}
		AgMetaData root = new AgMetaData();
		for (Iterator it = all.keySet().iterator(); it.hasNext();)
			root.addChild().setValue("Name", it.next());
		AdminActions.sendList(r, root);
	}

	// ---------------------------------------------------------------------------------------
	//  permissions
	// ---------------------------------------------------------------------------------------

	private void permissions(AppServer.Request r, String action) throws Exception
	{
		String key = r.path + (r.param("name") == null ? "" : "|" + r.param("name"));
		if ("setPermissions".equals(action)) {
			m_permissions.put(key.toLowerCase(), AdminActions.readMeta(r));
			AdminActions.ok(r);
			return;
		}
		AgMetaData perms = (AgMetaData) m_permissions.get(key.toLowerCase());
		if ("getPermissions".equals(action)) {
			AdminActions.sendMeta(r, perms == null ? new AgMetaData() : perms);
			return;
		}
		int mask = Integer.parseInt(r.param("access") == null ? "0" : r.param("access"));
		boolean ok = true;
		for (int i = 0; ok && i < 5; i++) {
			if ((mask & SecurityHelper.translateIndexToMask(i)) != 0)
				ok = allows(perms, SecurityHelper.translateAccessType(i), r.user);
		}
		AgMetaData answer = new AgMetaData();
		answer.setValue("Authorized", Boolean.valueOf(ok));
		AdminActions.sendMeta(r, answer);
	}

	private static final Pattern USER_ID = Pattern.compile("userID\\('((?:[^'\\\\]|\\\\.)*)'\\)");
	private static final Pattern GROUP_ID = Pattern.compile("groupID\\('((?:[^'\\\\]|\\\\.)*)'\\)");

	/**
	 * Whether the permission of the access type lets the user in. No permission set, an empty
	 * expression or "true" let everyone in; "false" nobody; an expression naming users
	 * (userID('u')) and groups (groupID('g')) lets in those users and the groups' members.
	 */
	private boolean allows(AgMetaData perms, String access, String user)
	{
		if (perms == null)
			return true;
		for (AgMetaData m = perms.getFirstChild(); m != null; m = m.getNextMetaData()) {
			String type = m.getStringValue("Name", null);
			if (type == null)
				type = m.getStringValue("PermissionsType", null);
			if (!access.equalsIgnoreCase(type))
				continue;
			String expr = m.getBooleanValue("None", false) ? "" : m.getStringValue("Expression", "");
			expr = expr.trim();
			if (expr.length() == 0 || expr.equalsIgnoreCase("true"))
				return true;
			if (user == null)
				return false;
			Matcher mu = USER_ID.matcher(expr);
			while (mu.find())
				if (simpleName(mu.group(1).replace("\\'", "'")).equalsIgnoreCase(user))
					return true;
			Matcher mg = GROUP_ID.matcher(expr);
			while (mg.find()) {
				String g = find(m_groupProps, mg.group(1).replace("\\'", "'"));
				if (g != null && ((Set) m_members.get(g)).contains(user))
					return true;
			}
			return false;
		}
		return true;
	}

	private static void refuse(AppServer.Request r, int status, String message) throws Exception
	{
		AppServer.send(r, status, "text/html", AppServer.errorPage(status, message));
	}
}
