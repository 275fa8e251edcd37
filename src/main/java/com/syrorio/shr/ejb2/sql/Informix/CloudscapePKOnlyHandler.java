/*
 * Makes the Cloudscape handler build and bind updates and WHERE clauses from the primary key by
 * routing each of its four overrides to the base class's PK variant. CHAR and VARCHAR string
 * binding and the lastAutoincrementValue lookup are inherited unchanged.
 */
package com.syrorio.shr.ejb2.sql.Informix;

import com.syrorio.shr.ejb2.api.AgiEntityRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The WHERE text is built from the row's metadata alone, while its values are bound from the row
 * starting at the caller's position.
 */
public class CloudscapePKOnlyHandler extends CloudscapeEJBSqlHandler
{
    /** @see com.syrorio.shr.ejb2.sql.SqlHandlerBase#bindUpdateValues(java.sql.PreparedStatement, AgiEntityRow)
     *
     */
    protected int bindUpdateValues(PreparedStatement stmt, AgiEntityRow row) throws SQLException
    { return bindUpdateValuesWithPK( stmt, row ); }

    /** @see com.syrorio.shr.ejb2.sql.SqlHandlerBase#generateUpdateStmt(AgiEntityRow)
     *
     */
    protected String generateUpdateStmt(AgiEntityRow row)
    { return generateUpdateStmtWithPK( row ); }

    /** @see com.syrorio.shr.ejb2.sql.SqlHandlerBase#generateWhereClause(AgiEntityRow)
     *
     */
    protected String generateWhereClause(AgiEntityRow row)
    { return generateWhereClauseWithPK( row.getRowInfo() ); }

    /** @see com.syrorio.shr.ejb2.sql.SqlHandlerBase#bindWhereClauseValues(java.sql.PreparedStatement, int, AgiEntityRow)
     *
     */
    protected void bindWhereClauseValues(PreparedStatement stmt, int startPos, AgiEntityRow row)
                throws SQLException
    { bindWhereClauseUsingPKs( stmt, startPos, row ); }
}
