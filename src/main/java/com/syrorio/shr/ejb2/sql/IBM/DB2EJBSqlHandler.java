package com.syrorio.shr.ejb2.sql.IBM;

import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

/**
 * Base DB2 handler: supplies DB2 identity retrieval and boolean literal syntax.
 */
public class DB2EJBSqlHandler extends SqlHandlerBase
{

    /**
     * Table and column are ignored because the statement returns the identity of the latest insert
     * on the connection.
     */
    protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn)
    { return "VALUES IDENTITY_VAL_LOCAL() "; }

    /** Generate a character literal for the True/False.
     *
     * <code>generateBooleanLiteral</code> converts a boolean into the proper literal notation
     * for the JDBC driver.
     * @param value Boolean True or False
     * @return String in database dependant usable form.
     */
    public String generateBooleanLiteral(boolean value)
    {
        // Booleans are written as the quoted character literals '1' and '0'.
        if (value)
            return "'1'";
        else
            return "'0'";
    }
}
