package com.syrorio.shr.ejb2.sql.Sybase;

import com.syrorio.shr.ejb2.api.AgiEntityRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class is an PKOnly handler for Sybase SQL Anywhere. It is a subclass
 * of AdaptiveServerEJBSqlHandler; updates and the WhereClause use the primary key fields.
 */
public class SQLAnywherePKOnlyHandler extends AdaptiveServerEJBSqlHandler
{
	/**
	 * bind update values using the primary key fields
	 */
	protected int bindUpdateValues(PreparedStatement stmt,
								   AgiEntityRow entityRow)
		throws SQLException
	{
		// The update binds values through the primary-key variant, so the bind order must match
		// the statement from generateUpdateStmt below.
		return bindUpdateValuesWithPK(stmt, entityRow);
	} // bindUpdateValues

	/*
	 * method to generate the statement for update operations
	 * @param row	AgiEntityRow with the fields to update
	 * @return	string with the statement
	 */
	protected String  generateUpdateStmt(AgiEntityRow row)
	{
		return generateUpdateStmtWithPK(row);
	}

	/*
	 * method to generate the WhereClause for Update and delete operations
	 * method builds the where clause of the query based on the rowInfo object
	 * of the given row. The where clause contains all the
	 * PrimaryKey fields.
	 * @return  String containing the where clause
	 */
	protected String generateWhereClause(AgiEntityRow row )
	{
		// Only the row info is used, so the clause depends on the key columns and never on the
		// row's current data values.
		return generateWhereClauseWithPK(row.getRowInfo());
	}

	/**
	 * This bind method takes the WhereClause components for the PK handler
	 * @param stmt              statement to bind values to
	 * @param startBindPos      pos to start with binding in statement
	 * @param entityRow         entity row holding values to bind
	 */
	protected void bindWhereClauseValues(PreparedStatement stmt,
										 int               startBindPos,
										 AgiEntityRow      entityRow )
		throws SQLException
	{
		// Binds the key values starting at startBindPos, which must follow any values already
		// bound for the SET part.
		bindWhereClauseUsingPKs ( stmt, startBindPos, entityRow  );
	}

} // class SQLAnywherePKOnlyHandler
