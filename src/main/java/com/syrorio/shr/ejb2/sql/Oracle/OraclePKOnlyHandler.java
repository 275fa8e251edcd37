/*
 * Oracle counterpart of the PK-only handler. Updates and where clauses are generated and bound
 * through the base class's primary-key variants, keeping statement text and bound parameters in
 * step. Both select generators lock what they read by appending FOR UPDATE to the statement the
 * base class produces.
 */
package com.syrorio.shr.ejb2.sql.Oracle;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OraclePKOnlyHandler extends OracleEJBSqlHandler {

    protected static final String  S_FORUPDATE = " FOR UPDATE";

    protected int bindUpdateValues(PreparedStatement stmt,
                                   AgiEntityRow row) throws SQLException {
        // The int from bindUpdateValuesWithPK is returned to the caller as is.
        return bindUpdateValuesWithPK(stmt, row);
    }

    protected String generateUpdateStmt(AgiEntityRow row) {
        return generateUpdateStmtWithPK(row);
    }

    protected String generateWhereClause(AgiEntityRow row) {
        return generateWhereClauseWithPK(row.getRowInfo());
    }

    protected void bindWhereClauseValues(PreparedStatement stmt,
                                         int startPos,
                                         AgiEntityRow row) throws SQLException {
        bindWhereClauseUsingPKs(stmt, startPos, row);
    }

    public String generateSelectStmt(AgiEntityRowInfo rowInfo,
                                     String whereClause,
                                     boolean pkOnly) {
        // Example: a base statement SELECT A FROM T WHERE ID = ? becomes SELECT A FROM T WHERE ID
        // = ? FOR UPDATE, holding row locks until the transaction commits or rolls back.
        return new StringBuffer().append(super.generateSelectStmt(rowInfo,
                                                                  whereClause,
                                                                  pkOnly)).append(S_FORUPDATE).toString();
    }

    public String generateSelectLinkStmt(AgiEntityRowInfo selectRowInfo,
                                         int[] selectPosFromJoinTable,
                                         AgiEntityRowInfo linkRowInfo,
                                         int[] joinPosFromLinkTable,
                                         int[] joinPosFromSelectTable) {
        // Rows read through the link table join carry the same lock suffix.
        return new StringBuffer().append(super.generateSelectLinkStmt(selectRowInfo,
                                                                      selectPosFromJoinTable,
                                                                      linkRowInfo,
                                                                      joinPosFromLinkTable,
                                                                      joinPosFromSelectTable)).append(S_FORUPDATE).toString();
    }
}
