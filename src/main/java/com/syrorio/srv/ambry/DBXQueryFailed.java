package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * This class is thrown when an attempt to execute a SQL Query fails.
 *
 */
public class DBXQueryFailed extends DBXception
{
    /**
     * The command, row key, error code and column id are kept with the message so callers can
     * report which operation and row failed.
     */
    char            m_command;
    String          m_userKey;
    int             m_errorCode;
    int             m_columnID;

    public DBXQueryFailed(String reason)
    {
        // The defaults are command 'S', user key "0", error code 0 and column -1, which means no
        // specific column.
        this('S', "0", 0, -1, reason);
    }

    public DBXQueryFailed(char command, String userKey, int errorCode, int columnID, String reason)
    {
        super(reason);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
    }

    public DBXQueryFailed(Throwable parent, char command, String userKey, int errorCode, int columnID,
                          String message)
    {
        super(parent, message);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
    }

    public DBXQueryFailed(Throwable parent, char command, String userKey, int errorCode, int columnID,
                          AgoRsrcMgr rsrcMgr, int msgID, String arg1, String arg2)
    {
        super(parent, rsrcMgr, msgID, arg1, arg2);

        m_command = command;
        m_userKey = userKey;
        m_errorCode = errorCode;
        m_columnID = columnID;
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
