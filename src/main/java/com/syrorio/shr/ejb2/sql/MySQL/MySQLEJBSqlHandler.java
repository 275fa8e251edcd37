/*
 * Adapts the shared SQL handler base to MySQL. Identifiers stay unquoted, isolation is fixed, and
 * each connection comes straight from the datasource. Generated keys are read back with
 * LAST_INSERT_ID(), and Float parameters are widened before binding. The generate* methods render
 * function calls and boolean literals in MySQL syntax.
 */
package com.syrorio.shr.ejb2.sql.MySQL;

import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

public class MySQLEJBSqlHandler extends SqlHandlerBase {

    public MySQLEJBSqlHandler() {
        // identifier names are not quoted
        m_identifierQuote = false;
    }

    public void initialize(DataSource datasource, int isolationLevel) {
        // The isolationLevel argument is ignored; the base class always receives 2.
        super.initialize(datasource, 2); // always READ_COMMITTED
    }

    public Connection getConnection() throws SQLException {
        return m_datasource.getConnection();
    }

    protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn) {
        // Both arguments are unused: LAST_INSERT_ID() returns the value generated by the most
        // recent insert on the same connection, so this select must run on the connection that did
        // the insert.
        return "select LAST_INSERT_ID()";
    }

    protected void bindValue(PreparedStatement stmt, int pos, Object value, int sqlType) throws SQLException {
        if ((null != value) &&
            (value instanceof Float)) {
            // Float values are bound as Double
            Float old = (Float)value;
            // floatValue() widens exactly, so 0.1f becomes 0.10000000149011612 rather than 0.1;
            // the sqlType passed on is unchanged.
            value = new Double(old.floatValue());
        }
        super.bindValue(stmt, pos, value, sqlType);
    }

    public String generateAbsFunction(String arg) {
        return new StringBuffer().append("ABS(").append(arg).append(")").toString();
    }
    
    public String generateSqrtFunction(String arg) {
        return new StringBuffer().append("SQRT(").append(arg).append(")").toString();
    }

     // *** Computations involving strings ***
    public String generateLengthFunction(String arg) {
        return new StringBuffer().append("LENGTH(").append(arg).append(")").toString();
    }
    
    public String generateConcatFunction(String arg1, String arg2) {
        return new StringBuffer().append("CONCAT(").append(arg1).append(", ").append(arg2).append(")").toString();
    }
    
    public String generateLocateFunction(String arg1, String arg2, String arg3) {
        // LOCATE takes the substring first and the string second; the start position is added only
        // when arg3 is non-null.
        if ( arg3 != null ) 
            return new StringBuffer().append("LOCATE(").append(arg1).append(", ").append(arg2).append(", ").append(arg3).append(")").toString();
        else
            return new StringBuffer().append("LOCATE(").append(arg1).append(", ").append(arg2).append(")").toString();
    }
    
    public String generateSubstringFunction(String arg1, String arg2, String arg3) {
        if ( arg3 != null ) 
            return new StringBuffer().append("SUBSTRING(").append(arg1).append(", ").append(arg2).append(", ").append(arg3).append(")").toString();
        else
            return new StringBuffer().append("SUBSTRING(").append(arg1).append(", ").append(arg2).append(")").toString();
    }

    // *** Conditions relating to boolean literal ***
    public String generateBooleanLiteral (boolean value) {
        // Booleans are rendered as the numbers 1 and 0, not as TRUE/FALSE keywords.
        if ( value )
            return "1";
        else
            return "0";
    }
}
