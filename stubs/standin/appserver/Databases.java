/*
 * Stand-in for the application server's database (webbase) handlers: the list of its
 * databases ("SilverStream/Meta/Webbases"), adding one ("?action=new") and removing one (DELETE
 * of its URL), each database's tables ("DB/SilverStream/Meta/Tables") and its table list
 * ("DB/?action=analyzetablelistchanges", "committablelistchanges"). They are not part of the
 * project. The server keeps the descriptions it is sent; the tables of a database are read
 * through JDBC from the database the description names (its driver must be on the class path).
 * The master database, named by the server property com.syrorio.srv.http.webmaster, is there
 * from the start.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.URLLocs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Databases
{
	/** The name of the master database. */
	static final String MASTER = "Silvermaster";

	/** The folders every database has (they list empty until something is put in them). */
	private static final String[] FOLDERS = {
		"SilverStream/Pages", "SilverStream/Meta/Forms", "SilverStream/Meta/Views",
		"SilverStream/Meta/Agents/Types", "SilverStream/Meta/Entities", "SilverStream/Objectstore",
		"SilverStream/Objectstore/General", "SilverStream/Objectstore/Images",
		"SilverStream/Objectstore/Jars", "SilverStream/Objectstore/Sounds" };

	private final AppServer m_server;
	/** lower-cased name -> description (type "Webbase": Name, User, Passwd, JdbcURL, ...) */
	final Map m_databases = new LinkedHashMap();

	Databases(AppServer server)
	{
		m_server = server;
		AgMetaData master = new AgMetaData("Webbase");
		master.setValue("Name", MASTER);
		m_databases.put(MASTER.toLowerCase(), master);
	}

	/** The description of the database, or null. */
	synchronized AgMetaData get(String name)
	{
		return name == null ? null : (AgMetaData) m_databases.get(name.toLowerCase());
	}

	/** Requests on the list of databases, on a database itself or on its tables. */
	boolean handle(AppServer.Request r) throws Exception
	{
		synchronized (this) {
			if (r.path.equalsIgnoreCase(Host.WEBBASES_LOCATION) || r.path.equalsIgnoreCase(Host.WEBBASES_LOCATION + "/")) {
				if ("new".equals(r.param("action")))
					create(r);
				else
					list(r);
				return true;
			}
			int slash = r.path.indexOf('/');
			String name = slash < 0 ? r.path : r.path.substring(0, slash);
			String rest = slash < 0 ? "" : r.path.substring(slash + 1);
			AgMetaData db = get(name);
			if (db == null)
				return false;
			if (rest.length() == 0 && "DELETE".equals(r.method)) {
				if (db.getStringValue("Name", "").equalsIgnoreCase(MASTER)) {
					refuse(r, 403, "The master database can't be removed");
					return true;
				}
				m_databases.remove(name.toLowerCase());
				m_server.m_content.deleteTree(name + "/");
				AdminActions.ok(r);
				return true;
			}
			String action = r.param("action");
			if (rest.length() == 0 && ("analyzetablelistchanges".equals(action) || "committablelistchanges".equals(action))) {
				tableList(r, db, action);
				return true;
			}
			if (rest.equalsIgnoreCase(URLLocs.TABLES_REL_PATH) && "GET".equals(r.method)) {
				if ("subset-info-only".equals(r.param("format"))) {
					AgMetaData subset = new AgMetaData("DATABASE");
					subset.setValue("TableNameList", db.getStringArrayValue("TableNameList"));
					subset.setValue("TableNamePattern", db.getStringArrayValue("TableNamePattern"));
					AdminActions.sendMeta(r, subset);
				} else {
					AgMetaData schema = new AgMetaData("DATABASE");
					for (Iterator it = usedTables(db).iterator(); it.hasNext();)
						schema.addChild(new AgMetaData("TABLE")).setValue("Name", it.next());
					AdminActions.sendMeta(r, schema);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * After the content store found nothing: a folder every database has answers with an
	 * empty list.
	 */
	boolean handleEmptyFolder(AppServer.Request r) throws Exception
	{
		if (!"GET".equals(r.method) && !"HEAD".equals(r.method))
			return false;
		int slash = r.path.indexOf('/');
		if (slash < 0 || get(r.path.substring(0, slash)) == null)
			return false;
		String rest = r.path.substring(slash + 1);
		if (rest.endsWith("/"))
			rest = rest.substring(0, rest.length() - 1);
		for (int i = 0; i < FOLDERS.length; i++) {
			if (FOLDERS[i].equalsIgnoreCase(rest)) {
				AppServer.send(r, 200, ContentStore.DIR_TYPE, new byte[0]);
				return true;
			}
		}
		return false;
	}

	private void list(AppServer.Request r) throws Exception
	{
		AgMetaData root = new AgMetaData();
		for (Iterator it = m_databases.values().iterator(); it.hasNext();)
			root.addChild().setValue("Name", ((AgMetaData) it.next()).getStringValue("Name", null));
		AdminActions.sendList(r, root);
	}

	private void create(AppServer.Request r) throws Exception
	{
		AgMetaData desc = AdminActions.readMeta(r);
		String name = desc.getStringValue("Name", null);
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0) {
			refuse(r, 400, "A database needs a name");
			return;
		}
		if (get(name) != null) {
			refuse(r, 409, "Database " + name + " exists");
			return;
		}
		desc.setType("Webbase");
		m_databases.put(name.toLowerCase(), desc);
		AdminActions.ok(r);
	}

	// ---------------------------------------------------------------------------------------
	//  tables
	// ---------------------------------------------------------------------------------------

	/** The names of all tables and views of the database, read through JDBC. */
	private static List allTables(AgMetaData db) throws Exception
	{
		String url = db.getStringValue("JdbcURL", null);
		if (url == null)
			throw new IllegalStateException("Database " + db.getStringValue("Name", "") + " names no JDBC URL");
		List names = new ArrayList();
		Connection c = DriverManager.getConnection(url, db.getStringValue("User", null), db.getStringValue("Passwd", null));
		try {
			DatabaseMetaData md = c.getMetaData();
			ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
			while (rs.next())
				names.add(rs.getString("TABLE_NAME"));
			rs.close();
		} finally {
			c.close();
		}
		return names;
	}

	/** The tables the database uses: all, or those its table list and patterns select. */
	private static Set usedTables(AgMetaData db) throws Exception
	{
		List all = allTables(db);
		String[] list = db.getStringArrayValue("TableNameList");
		String[] patterns = db.getStringArrayValue("TableNamePattern");
		boolean subset = (list != null && list.length > 0) || (patterns != null && patterns.length > 0);
		Set used = new LinkedHashSet();
		for (Iterator it = all.iterator(); it.hasNext();) {
			String t = (String) it.next();
			if (!subset || contains(list, t) || matchesAny(patterns, t))
				used.add(t);
		}
		return used;
	}

	private static boolean contains(String[] a, String s)
	{
		for (int i = 0; a != null && i < a.length; i++)
			if (a[i].equalsIgnoreCase(s))
				return true;
		return false;
	}

	/** SQL LIKE patterns: '%' any run of characters, '_' one character. */
	private static boolean matches(String pattern, String s)
	{
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%')
				re.append(".*");
			else if (c == '_')
				re.append('.');
			else
				re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(re.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(s).matches();
	}

	private static boolean matchesAny(String[] patterns, String s)
	{
		for (int i = 0; patterns != null && i < patterns.length; i++)
			if (matches(patterns[i], s))
				return true;
		return false;
	}

	/**
	 * Compares the table list and patterns sent with the database's own and with its tables;
	 * with commit (committablelistchanges, or commit=yes when nothing is invalid) the database
	 * takes the new list.
	 */
	private void tableList(AppServer.Request r, AgMetaData db, String action) throws Exception
	{
		AgMetaData sent = AdminActions.readMeta(r);
		AgMetaData req = sent.findChild("DATABASE", null, null);
		if (req == null)
			req = sent;
		String[] newList = req.getStringArrayValue("TableNameList");
		String[] newPatterns = req.getStringArrayValue("TableNamePattern");
		if (newList == null)
			newList = new String[0];
		if (newPatterns == null)
			newPatterns = new String[0];
		String[] oldList = db.getStringArrayValue("TableNameList");
		String[] oldPatterns = db.getStringArrayValue("TableNamePattern");

		List all = allTables(db);
		List invalid = new ArrayList();
		for (int i = 0; i < newList.length; i++)
			if (!all.contains(newList[i]) && !containsIgnoreCase(all, newList[i]))
				invalid.add(newList[i]);
		List unresolved = new ArrayList();
		for (int i = 0; i < newPatterns.length; i++) {
			boolean hit = false;
			for (Iterator it = all.iterator(); !hit && it.hasNext();)
				hit = matches(newPatterns[i], (String) it.next());
			if (!hit)
				unresolved.add(newPatterns[i]);
		}

		boolean commit = "committablelistchanges".equals(action)
			|| ("yes".equals(r.param("commit")) && invalid.isEmpty());
		if (commit && invalid.isEmpty()) {
			db.setValue("TableNameList", newList);
			db.setValue("TableNamePattern", newPatterns);
		}
		if ("committablelistchanges".equals(action)) {
			if (!invalid.isEmpty()) {
				refuse(r, 409, "Tables not in the database: " + invalid);
				return;
			}
			AdminActions.ok(r);
			return;
		}
		AgMetaData answer = new AgMetaData("DATABASE");
		answer.setValue("InvalidTableNames", toArray(invalid));
		answer.setValue("PatternsNotResolved", toArray(unresolved));
		answer.setValue("TableListNameDeletions", minus(oldList, newList));
		answer.setValue("TableListNameAdditions", minus(newList, oldList));
		answer.setValue("TableListNamePatternDeletions", minus(oldPatterns, newPatterns));
		answer.setValue("TableListNamePatternAdditions", minus(newPatterns, oldPatterns));
		AdminActions.sendMeta(r, answer);
	}

	private static boolean containsIgnoreCase(List l, String s)
	{
		for (Iterator it = l.iterator(); it.hasNext();)
			if (((String) it.next()).equalsIgnoreCase(s))
				return true;
		return false;
	}

	private static String[] minus(String[] a, String[] b)
	{
		List out = new ArrayList();
		for (int i = 0; a != null && i < a.length; i++)
			if (!contains(b, a[i]))
				out.add(a[i]);
		return toArray(out);
	}

	private static String[] toArray(List l)
	{
		return (String[]) l.toArray(new String[l.size()]);
	}

	private static void refuse(AppServer.Request r, int status, String message) throws Exception
	{
		AppServer.send(r, status, "text/html", AppServer.errorPage(status, message));
	}
}
