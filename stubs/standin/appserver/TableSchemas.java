/*
 * Stand-in for the application server's schema of a database's tables (GET
 * "DB/SilverStream/Meta/Tables"), which is not part of the project: each table the database
 * uses (all, or those its table list and patterns select) as a TABLE node with a COLUMN child
 * for each column (Name, _DbName, _ColType, _Width, _Scale, _NotNull, _AutoInc, _Key: its place
 * in the primary key), read through JDBC from the database the description names. The
 * designer's data sets and the EJB deployers read the columns from it.
 */
package standin.appserver;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.rts.rtsutil.URLLocs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

class TableSchemas
{
	private final AppServer m_server;

	TableSchemas(AppServer server)
	{
		m_server = server;
	}

	boolean handle(AppServer.Request r) throws Exception
	{
		if (!"GET".equals(r.method) || r.param("format") != null)
			return false;
		int slash = r.path.indexOf('/');
		if (slash < 0 || !r.path.substring(slash + 1).equalsIgnoreCase(URLLocs.TABLES_REL_PATH))
			return false;
		AgMetaData db = m_server.m_databases.get(r.path.substring(0, slash));
		if (db == null || db.getStringValue("JdbcURL", null) == null)
			return false;
		AgMetaData schema = new AgMetaData("DATABASE");
		Connection c = DriverManager.getConnection(db.getStringValue("JdbcURL", null), db.getStringValue("User", null),
				db.getStringValue("Passwd", null));
		try {
			DatabaseMetaData md = c.getMetaData();
			ResultSet rs = md.getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				// the database's own description of itself is left out
				if (used(db, name) && !"INFORMATION_SCHEMA".equalsIgnoreCase(rs.getString("TABLE_SCHEM")))
					schema.addChild(table(md, rs.getString("TABLE_SCHEM"), name, rs.getString("TABLE_TYPE")));
			}
			rs.close();
		} finally {
			c.close();
		}
		AdminActions.sendMeta(r, schema);
		return true;
	}

	/** All tables, or those the database's table list and patterns (SQL LIKE) select. */
	private static boolean used(AgMetaData db, String table)
	{
		String[] list = db.getStringArrayValue("TableNameList");
		String[] patterns = db.getStringArrayValue("TableNamePattern");
		if ((list == null || list.length == 0) && (patterns == null || patterns.length == 0))
			return true;
		for (int i = 0; list != null && i < list.length; i++)
			if (list[i].equalsIgnoreCase(table))
				return true;
		for (int i = 0; patterns != null && i < patterns.length; i++) {
			String re = patterns[i].replaceAll("([^%_A-Za-z0-9])", "\\\\$1").replace("%", ".*").replace("_", ".");
			if (table.toUpperCase().matches(re.toUpperCase()))
				return true;
		}
		return false;
	}

	private static AgMetaData table(DatabaseMetaData md, String schem, String name, String type) throws Exception
	{
		AgMetaData table = new AgMetaData("VIEW".equalsIgnoreCase(type) ? "VIEW" : "TABLE");
		table.setValue("Name", name);
		table.setValue("_DbName", name);
		java.util.Map keys = new java.util.HashMap();
		ResultSet rs = md.getPrimaryKeys(null, schem, name);
		while (rs.next())
			keys.put(rs.getString("COLUMN_NAME"), Integer.valueOf(rs.getInt("KEY_SEQ")));
		rs.close();
		rs = md.getColumns(null, schem, name, "%");
		while (rs.next()) {
			String col = rs.getString("COLUMN_NAME");
			AgMetaData c = table.addChild(new AgMetaData("COLUMN"));
			c.setValue("Name", col);
			c.setValue("_DbName", col);
			c.setValue("_ColType", SQLInfo.getSQLTypeString(rs.getInt("DATA_TYPE")));
			c.setValue("_Width", rs.getInt("COLUMN_SIZE"));
			c.setValue("_Scale", rs.getInt("DECIMAL_DIGITS"));
			c.setValue("_NotNull", rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
			c.setValue("_AutoInc", "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")) ? 1 : 0);
			Integer key = (Integer) keys.get(col);
			if (key != null)
				c.setValue("_Key", key.intValue());
		}
		rs.close();
		return table;
	}
}
