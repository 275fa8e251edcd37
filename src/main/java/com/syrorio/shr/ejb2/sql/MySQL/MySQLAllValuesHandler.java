/*
 * MySQL handler for beans that do not support deletion: delete generation yields null, and
 * where-clause parameters are bound from the row's values through bindWhereClauseUsingAllValues
 * rather than from primary keys.
 */
package com.syrorio.shr.ejb2.sql.MySQL;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MySQLAllValuesHandler extends MySQLEJBSqlHandler {

    public String generateDeleteStmt(AgiEntityRowInfo rowInfo) {
        // null ==> delete is not supported on this type of bean
        return null;
    }

    protected void bindWhereClauseValues(PreparedStatement stmt,
                                         int startPos,
                                         AgiEntityRow row) throws SQLException {
        bindWhereClauseUsingAllValues(stmt, startPos, row);
    }

}
