/*
 * Static helpers that turn numeric message ids into text through one shared resource manager, and
 * raise SQLException or RuntimeException carrying that text.
 */
package com.syrorio.shr.ejb2.sql;

import com.syrorio.rt.util.AgoRsrcMgr;

import java.sql.SQLException;

public final class Util
{
    public static String buildMessage ( int msgid, String module, String optstr )
    { return m_IC.buildMessage( msgid, module, optstr ); }

    public static String getString ( int msgid )
    { return m_IC.getString( msgid ); }

    /**
     * Each throw helper always throws, so it never returns normally despite its void type.
     */
    public static void throwSQLException ( int msgid ) throws SQLException
    { throw new SQLException( m_IC.getString( msgid ) ); }

    /**
     * The one-argument form reuses the two-argument overload with null for arg2.
     */
    public static void throwSQLException ( int msgid, String arg1 ) throws SQLException
    { throwSQLException( msgid, arg1, null ); }

    public static void throwSQLException ( int msgid, String arg1, String arg2 ) throws SQLException
    { throw new SQLException( m_IC.buildMessage( msgid, arg1, arg2 ) ); }

    public static void throwRuntimeException ( int msgid )
    { throw new RuntimeException( m_IC.getString( msgid ) ); }

    public static void throwRuntimeException ( int msgid, String arg1 )
    { throwRuntimeException( msgid, arg1, null ); }

    public static void throwRuntimeException ( int msgid, String arg1, String arg2 )
    { throw new RuntimeException( m_IC.buildMessage( msgid, arg1, arg2 ) ); }

    /**
     * Fetched once when the class initializes and shared by every helper; because it is public and
     * not final, replacing it changes the text of all messages.
     */
    public static AgoRsrcMgr m_IC = EJB2SQLRsrc.getIC();
}
