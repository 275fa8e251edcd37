package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoSystemDatabaseException;

import java.sql.SQLException;

/**
 * An update failure that wraps a driver SQLException. Its error code and message are taken from
 * that exception.
 */
public class DBXSQLException extends DBXUpdateFailed
{
    SQLException    m_sqlException;

    public DBXSQLException(char command, String userKey, SQLException sqlX)
    {
        // A column id of -1 means no particular column is known.
        this(command, userKey, -1, sqlX);
    }

    public DBXSQLException(char command, String userKey, int columnID, SQLException sqlX)
    {
        // sqlX must be non-null, because its code and message are read before the field is set.
        super(command, userKey, sqlX.getErrorCode(), columnID, sqlX.getMessage());

        m_sqlException = sqlX;
    }

    public void copyTo(AgoSystemDatabaseException translatedX)
    {
        super.copyTo(translatedX);

        // This overwrites whatever error code super.copyTo set with the SQLException's own code.
        translatedX.setErrorCode(m_sqlException.getErrorCode());
    }

    /**
     * Get the errorCode of the sql Exception.
     * @see SQLException#getErrorCode()
     */
    public final int getErrorCode() {return m_sqlException.getErrorCode();}

    /**
     * Get the System error message. This is the generic sql error message.<br>
     *
     * @see SQLException#getMessage()
     */
    public final String getSQLMessage() {return m_sqlException.getMessage();}

    /**
     * Get the SQL Exception that caused the exception.
     *
     * @return Returns the wrapped SQLException.
     */
    public final SQLException getSQLException() {return m_sqlException;}
}//end class
