package com.syrorio.srv.sqlgen;

import com.syrorio.db.api.AgiDBPlatform;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.srv.dbutil.dbEnv;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Makes the SQL of a query of tables of one database, from its where clause and order-by
 * clause in the expression language. The tables are read in one select; each term of the
 * where clause (its parts joined by and) that can be written in the platform's SQL goes into
 * the select, the others, and the security expressions of the tables, are checked on each row
 * that the select gives. The order-by clause is a list of sort keys, each perhaps followed by
 * asc or desc (or such a list in orderby( )); it goes into the select too; when it cannot, a second step
 * sorts the rows. With distinct, the select drops duplicate rows.
 */
public class SqlGen
{
	private SqlGen()
	{
	}

	/**
	 * @param entities the tables (Entity), each read for its own columns
	 * @param namer names the columns for the parser (the data set)
	 * @param getData gives the security expressions the user they are checked for
	 * @return the steps (SqlUnit) of the query, in order
	 */
	public static ArrayList init(ArrayList entities, String where, String order, GetNamedVar namer, GetData getData,
								 dbEnv env, boolean distinct) throws IOException, AgoException
	{
		// With no platform registered for the data source, the profile is null, and toSQL passes
		// that on as it is.
		AgiDBPlatform platform = AgDBMSPlatformMgr.getDBPlatformMgr().getPlatform(env.getLogicalDataSourceKey());
		AgMetaData profile = null == platform ? null : platform.getMeta();
		ArrayList units = new ArrayList();

		StringBuffer select = new StringBuffer(distinct ? "SELECT DISTINCT " : "SELECT ");
		StringBuffer from = new StringBuffer();
		ArrayList residual = new ArrayList();
		ArrayList colIds = new ArrayList();
		for (int e = 0; e < entities.size(); e++)
		{
			Entity entity = (Entity)entities.get(e);
			// The tables are listed with commas and no join of their own; only the where clause
			// relates their rows.
			from.append(e > 0 ? ", " : "").append(entity.m_dbTableName);
			for (int i = 0; i < entity.m_vars.length; i++)
			{
				// Null slots are skipped, so colIds holds one place per selected column, in select
				// order.
				if (null == entity.m_vars[i])
					continue;
				select.append(colIds.isEmpty() ? "" : ", ").append(entity.getSqlColumn(entity.m_vars[i]));
				colIds.add(Integer.valueOf(entity.m_vars[i].getColid()));
			}
			for (int i = 0; i < entity.m_securityExprs.length; i++)
				residual.add(entity.m_securityExprs[i]);
		}
		// With no column to select there is no step, and the list comes back empty.
		if (colIds.isEmpty())
			return units;

		StringBuffer sql = new StringBuffer(select.toString()).append(" FROM ").append(from);
		String conditions = null;
		if (null != where && where.trim().length() > 0)
		{
			TreeExpression tree = ExpressionParser.fromString(where, namer, 16, null);
			// Each and-ed term is tried alone. A term the platform cannot write leaves the select
			// and is checked on the rows, while the rest still filter in SQL.
			ArrayList terms = tree.getExpressionAndables();
			StringBuffer cond = new StringBuffer();
			for (int i = 0; i < terms.size(); i++)
			{
				TreeExpression term = (TreeExpression)terms.get(i);
				String text = toSQL(term, profile);
				if (null == text)
					residual.add(term);
				else
					cond.append(cond.length() > 0 ? " AND " : "").append('(').append(text).append(')');
			}
			if (cond.length() > 0)
				conditions = cond.toString();
		}
		if (null != conditions)
			sql.append(" WHERE ").append(conditions);

		ArrayList sortKeys = null;
		if (null != order && order.trim().length() > 0)
		{
			String text = order.trim();
			// A bare list such as "a, b desc" is wrapped as orderby(a, b desc); the check ignores
			// case.
			if (!text.regionMatches(true, 0, "orderby", 0, 7))
				text = "orderby(" + text + ")";
			TreeExpression tree = ExpressionParser.fromString(text, namer, 16, null);
			ArrayList keys = tree.getExpressionOrderby();
			StringBuffer orderBy = new StringBuffer();
			// One key without SQL empties the ORDER BY and ends the loop; every key is then left
			// to the sorting step.
			for (int i = 0; null != orderBy && i < keys.size(); i++)
			{
				String key = toSQL((TreeExpression)keys.get(i), profile);
				if (null == key)
					orderBy = null;
				else
					orderBy.append(i > 0 ? ", " : "").append(key);
			}
			if (null != orderBy && orderBy.length() > 0)
				sql.append(" ORDER BY ").append(orderBy);
			else
				sortKeys = keys;
		}

		int[] ids = new int[colIds.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = ((Integer)colIds.get(i)).intValue();
		Entity first = (Entity)entities.get(0);
		// DISTINCT is already in the SELECT text, so the step is not marked distinct. It carries
		// the row information of the first table only.
		units.add(new SqlUnit(sql.toString(), ids, residual.isEmpty() ? null : residual, null, false, first.m_rowInfo));
		if (null != sortKeys)
			units.add(new SqlUnit(null, null, null, sortKeys, false, null));
		return units;
	}

	/**
	 * @return the SQL of the expression on the platform, or null if it has none there
	 */
	static String toSQL(TreeExpression expr, AgMetaData profile)
	{
		try {
			String text = expr.expressionToSyntax(true, profile);
			// Empty text, text with "()", or an exception all count as no SQL for the expression.
			if (null == text || 0 == text.trim().length() || text.indexOf("()") >= 0)
				return null;
			return text.trim();
		}
		catch (RuntimeException x) {
			return null;
		}
	}
}
