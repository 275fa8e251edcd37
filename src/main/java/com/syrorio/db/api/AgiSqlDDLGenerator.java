package com.syrorio.db.api;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Writes the DDL statements of a database platform from table metadata.
 */
public interface AgiSqlDDLGenerator
{
	/** @return the CREATE TABLE statement of the TABLE node */
	public String generateCreateTable(AgMetaData table) throws DBNotSupportedException;

	/** @return the CREATE INDEX statement of the INDEX node of the named table */
	public String generateCreateIndex(String table, AgMetaData index) throws DBNotSupportedException;

	/**
	 * @param changeSet a TABLE node whose children carry a State (AgMetaData.g_New, g_Delete,
	 *        g_Modified) for the columns to add, drop or change
	 * @param msgs collects the reasons why a change cannot be made
	 * @return the ALTER TABLE statements, or null if there is nothing to do
	 */
	public String[] generateAlterStmts(AgMetaData changeSet, Vector msgs, Connection conn)
		throws SQLException, DBNotSupportedException, MalformedMetaDataException;
}
