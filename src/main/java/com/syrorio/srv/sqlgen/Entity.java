package com.syrorio.srv.sqlgen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.TreeExpression;

/**
 * A table of a query as the SQL generator sees it: its name (as the data set and as the
 * database know it), its columns (named variables, whose colids are their places in the
 * selected row), its key columns, the security expressions its rows must meet, and the row
 * information that makes its result.
 */
public class Entity
{
	String m_tableName;
	String m_dataSrcName;
	boolean m_separateQuery;
	TreeExpression[] m_securityExprs;
	NamedVariable[] m_vars;
	int[] m_primaryKeys;
	int[] m_foreignKeys;
	String[] m_aliases;
	Object m_rowInfo;
	String m_queryString;
	String m_dbTableName;
	AgMetaData m_dbProperties;

	private Entity()
	{
	}

	/**
	 * A null securityExprs becomes an empty array, so loops over it need no null check. A null
	 * dbTableName means the database knows the table by tableName.
	 */
	public static Entity init(String tableName, String dataSrcName, boolean separateQuery, TreeExpression[] securityExprs,
							  NamedVariable[] vars, int[] primaryKeys, int[] foreignKeys, String[] aliases, Object rowInfo,
							  String queryString, String dbTableName, AgMetaData dbProperties)
	{
		Entity e = new Entity();
		e.m_tableName = tableName;
		e.m_dataSrcName = dataSrcName;
		e.m_separateQuery = separateQuery;
		e.m_securityExprs = null == securityExprs ? new TreeExpression[0] : securityExprs;
		e.m_vars = vars;
		e.m_primaryKeys = primaryKeys;
		e.m_foreignKeys = foreignKeys;
		e.m_aliases = aliases;
		e.m_rowInfo = rowInfo;
		e.m_queryString = queryString;
		e.m_dbTableName = null == dbTableName ? tableName : dbTableName;
		e.m_dbProperties = dbProperties;
		return e;
	}

	/** @return the column of the variable, as the SQL names it */
	String getSqlColumn(NamedVariable var)
	{
		String qual = var.getQualName();
		// A qualified name is used as it stands, without the table prefix.
		if (null != qual && qual.length() > 0)
			return qual;
		String col = var.getDBName();
		if (null == col)
		{
			// With no database name, the part of the name after its last dot is the column:
			// "orders.total" on table ORD gives ORD.total.
			col = var.getName();
			col = col.substring(col.lastIndexOf('.') + 1);
		}
		// The database name of the table qualifies the column, as in the FROM list that SqlGen
		// builds.
		return m_dbTableName + "." + col;
	}

	/** Prints the entity to System.out. */
	public void dump()
	{
		System.out.println("Entity " + m_tableName + " (" + m_dbTableName + ") of " + m_dataSrcName
						   + (m_separateQuery ? ", separate query" : ""));
		for (int i = 0; i < m_vars.length; i++)
			System.out.println("  column " + m_vars[i].getColid() + ": " + m_vars[i].getName() + " as " + getSqlColumn(m_vars[i]));
		for (int i = 0; i < m_securityExprs.length; i++)
			System.out.println("  security: " + m_securityExprs[i].expressionToSyntax());
		if (null != m_queryString)
			System.out.println("  full-text query: " + m_queryString);
	}
}
