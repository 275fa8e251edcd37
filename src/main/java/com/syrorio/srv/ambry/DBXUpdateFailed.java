/*
 * Carries, beside the DBXception message, the command character, row key string, error code and
 * column number of a failed update. Each constructor lets the superclass build the message, from a
 * reason string or from a resource manager message id with up to two arguments, then sets the four
 * fields. The copyTo overloads first let the superclass copy its part, then write field name, row
 * key and command code onto the given translated exception; the concurrency variant writes no
 * field name.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSystemDatabaseException;

/**
 * This class is thrown when a database update fails.
 */
public class DBXUpdateFailed extends DBXception
{
    /**
     * Column number of the failing field; -1 stands for no particular column.
     */
    char            m_command;
    String          m_userKey;
    int             m_errorCode;
    int             m_columnID;

    public DBXUpdateFailed(char command, String userKey, String reason)
    {
        // Defaults the error code to 0 and the column to -1.
        this(command, userKey, 0, -1, reason);
    }

    public DBXUpdateFailed(char command, String userKey, int errorCode, int columnID, String reason)
    {
        super(reason);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
    }

    public DBXUpdateFailed(char command, String userKey, int errorCode, int columnID,
                           AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2)
    {
        // The cast picks the Throwable overload of the superclass constructor with no cause.
        super((Throwable)null, rsrcMgr, msgID, arg1, arg2);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
    }

    public DBXUpdateFailed(Throwable e, char command, String userKey, int errorCode, int columnID,
                           AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2)
    {
        super(e, rsrcMgr, msgID, arg1, arg2);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
    }

    public void copyTo(AgoMissingDataException translatedX)
    {
        super.copyTo(translatedX);

        // The column number is written as a decimal string, e.g. -1 becomes "-1".
        translatedX.setFieldName(java.lang.Integer.toString(m_columnID));
        translatedX.setRowKey(m_userKey);
        translatedX.setCommandCode(m_command);
    }

    public void copyTo(AgoInvalidDataException translatedX)
    {
        super.copyTo(translatedX);

        translatedX.setFieldName(java.lang.Integer.toString(m_columnID));
        translatedX.setRowKey(m_userKey);
        translatedX.setCommandCode(m_command);
    }

    public void copyTo(AgoSystemDatabaseException translatedX)
    {
        super.copyTo(translatedX);

        translatedX.setFieldName(java.lang.Integer.toString(m_columnID));
        translatedX.setRowKey(m_userKey);
        translatedX.setCommandCode(m_command);
    }

    /**
     * Concurrency failures concern a whole row, so only row key and command code are copied.
     */
    public void copyTo(AgoDataConcurrencyException translatedX)
    {
        super.copyTo(translatedX);

        translatedX.setRowKey(m_userKey);
        translatedX.setCommandCode(m_command);
    }

    /**
     * Get the command that generated the exception.
     *
     * @return Returns command character.
     */
    public char getCommand() {return m_command;}

    /**
     * Get the userKey.
     *
     * @return Returns Key field values in string form.
     */
    public String getUserKey() {return m_userKey;}

    /**
     * Get the errorCode.
     *
     * @return Returns the value of errorCode.
     */
    public int getErrorCode() {return m_errorCode;}

    /**
     * Get the columnID value.
     *
     * @return Returns the column in error.
     */
    public int getColumnID() {return m_columnID;}

}//end class
