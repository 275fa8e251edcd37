package com.syrorio.shr.ejb2.sql.Informix;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

/** Handler for Informix Online databases.
 *
 */
public class OnLineEJBSqlHandler extends SqlHandlerBase
{
    /**
     * Identifiers are left unquoted for this database.
     */
    public OnLineEJBSqlHandler()
    { m_identifierQuote = false; }


    /**
     * Only records the data source and isolation level for later use.
     */
    public void initialize( DataSource datasource, int isolationLevel )
    {
        m_datasource = datasource;
        m_level      = isolationLevel;
    }

    protected void bindValue(PreparedStatement stmt, int pos, Object value, int sqlType) throws
            SQLException
    {
        if (m_debugSQL)
            dp(1, pos, value);
        if (null == value)
        {
            stmt.setNull(pos, sqlType);
            return;
        }

        // Booleans are bound as the integers 1 or 0 under the column's SQL type.
        if (value instanceof Boolean)
        {
            if (((Boolean) value).booleanValue())
                super.bindValueNoDebug(stmt, pos, new Integer(1), sqlType);
            else
                super.bindValueNoDebug(stmt, pos, new Integer(0), sqlType);
            return;
        }

        switch (sqlType)
        {
            case Types.LONGVARBINARY:
                // Binary values are bound as they are, never as strings.
                super.bindValueNoDebug(stmt, pos, value, sqlType);
                break;
            default:
                // For all other types a String value is bound with setString, whatever the
                // declared SQL type.
                if (value instanceof String)
                    stmt.setString(pos, (String) value);
                else
                    super.bindValueNoDebug(stmt, pos, value, sqlType);
        }

    }

    /**
     * Reads the largest value in the column, which is only the new key while no other insert lands
     * in between.
     */
    protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn)
    {
        AgoEditBuffer autoIncr = new AgoEditBuffer("SELECT ");

        autoIncr.append("MAX(");
        autoIncr.append(quoteName(rowInfo.getColumnName(autoIncColumn)));
        autoIncr.append(")");
        autoIncr.append(" FROM ");
        autoIncr.append(quoteName(rowInfo.getTableName()));

        return autoIncr.toString();

    }

    /** Generate a digit literal for the True/False.
     *
     * <code>generateBooleanLiteral</code> converts a boolean into the proper literal notation
     * for the JDBC driver.
     * @param value Boolean True or False
     * @return String in database dependant usable form.
     */
    public String generateBooleanLiteral(boolean value)
    {
        // Booleans are written as the unquoted digit literals 1 and 0.
        if (value)
            return "1";
        else
            return "0";
    }

    /** Generates a database specific <b>substring</b> function.
     * <code>generateSubstringFunction</code>
     * @param arg1 String containing the string to use in the function. <em>string_expression</em>
     * @param arg2 String for the numeric expression indicating the start of the substring. <em>start_position</em>
     * @param arg3 String for the numeric expression indicating the length to return. <em>length</em>
     * @return the completed substring as an infix argument so it can be incorporated into a
     * function call with other string functions.
     */
    public String generateSubstringFunction(String arg1, String arg2, String arg3)
    {
        // Uses bracket slicing: arguments s, 2, 5 give s[2,5], while a null length gives
        // s[2,LENGTH(s)].
        StringBuffer sb = new StringBuffer(arg1);
        sb.append("[");
        sb.append(arg2);
        sb.append(",");
        if (arg3 != null)
            sb.append(arg3);
        else
        {
            sb.append("LENGTH(");
            sb.append(arg1);
            sb.append(")");
        }
        sb.append("]");
        return sb.toString();
    }

}
