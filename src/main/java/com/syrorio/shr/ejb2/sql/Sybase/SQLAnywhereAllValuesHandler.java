package com.syrorio.shr.ejb2.sql.Sybase;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class is an AllValues handler for Sybase SQL Anywhere. It is a subclass
 * of AdaptiveServerEJBSqlHandler; the WhereClause is built using all values.
 */
public class SQLAnywhereAllValuesHandler extends AdaptiveServerEJBSqlHandler
{
	/* 
	 * method that provides no delete statement
	 * @param	rowInfo	the AgiEntityRowInfo object
	 * @return	null
	 */
	public String generateDeleteStmt(AgiEntityRowInfo rowInfo)
	{
		// Returns null for every row, so callers of this handler get no delete statement from it
		// and must handle the null.
		return null;
	} // generateDeleteStmt

	/**
	 * This bind method takes the WhereClause components for the AllValues handler
	 * @param stmt              statement to bind values to
	 * @param startBindPos      pos to start with binding in statement
	 * @param entityRow         entity row holding values to bind
	 */
	protected void bindWhereClauseValues(PreparedStatement stmt,
										 int               startBindPos,
										 AgiEntityRow      entityRow )
	throws SQLException
	{
		// Every value of the row is bound into the where clause, so the statement matches only
		// while no column has changed since it was read.
		bindWhereClauseUsingAllValues ( stmt, startBindPos, entityRow  );
	}

} // class SQLAnywhereAllValuesHandler
