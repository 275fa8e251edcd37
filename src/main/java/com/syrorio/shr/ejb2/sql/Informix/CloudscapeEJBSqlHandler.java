package com.syrorio.shr.ejb2.sql.Informix;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Cloudscape handler: binds CHAR and VARCHAR strings directly and reads auto-increment values by
 * table and column name.
 */
public class CloudscapeEJBSqlHandler extends SqlHandlerBase
{
    protected void bindValue(PreparedStatement stmt, int pos, Object value, int sqlType) throws
            SQLException
    {
        if (m_debugSQL)
            dp(1, pos, value);
        // A null value is always bound with setNull using the declared SQL type, for every type.
        if (null == value)
        {
            stmt.setNull(pos, sqlType);
            return;
        }
        switch (sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
                // Only actual String values take setString; other objects go through the base
                // binding.
                if (value instanceof String)
                    stmt.setString(pos, (String) value);
                else
                    super.bindValueNoDebug(stmt, pos, value, sqlType);
                break;
            default:
                super.bindValueNoDebug(stmt, pos, value, sqlType);
        }

    }

    protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn)
    {
        // The schema is fixed as 'APP'; for table T and column C this yields VALUES
        // ConnectionInfo.lastAutoincrementValue('APP',  'T',  'C').
        AgoEditBuffer autoIncr = new AgoEditBuffer("VALUES ConnectionInfo.lastAutoincrementValue('APP'");
        autoIncr.append(", ");
        autoIncr.append(" '");
        autoIncr.append(rowInfo.getTableName());
        autoIncr.append("'");
        autoIncr.append(", ");
        String columnName = rowInfo.getColumnName(autoIncColumn);
        autoIncr.append(" '");
        autoIncr.append(columnName);
        autoIncr.append("'");
        autoIncr.append(")");

        return autoIncr.toString();
    }

    /** <code>generateSqrtFunction</code> generates a database specific <b>sqrt</b>
     * function, casting the argument to FLOAT.
     * @param arg String to be contained in the function.
     * @return the wrapped text.
     */
    public String generateSqrtFunction(String arg)
    {
        // A space is inserted before AS, so the argument needs no trailing whitespace to keep the SQL
        // valid.
        return new StringBuffer().append("SQRT( CAST( ").append(arg).append(" AS FLOAT ) ) ").toString();
    }
}
