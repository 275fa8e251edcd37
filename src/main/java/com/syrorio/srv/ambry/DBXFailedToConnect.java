/*
 * A DBXception subtype holding no extra state; its constructors forward a reason, a cause with a
 * message, or a resource manager message id with two optional arguments to DBXception.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

public class DBXFailedToConnect extends DBXception
{

    public DBXFailedToConnect(String reason)
    {
        super(reason);
    }

    public DBXFailedToConnect(Throwable parent, String message)
    {
        super(parent, message);
    }

    public DBXFailedToConnect(AgoRsrcMgr rsrcMgr, int msgid)
    {
        // Delegates with a null cause and null message arguments.
        this(null, rsrcMgr, msgid, null, null);
    }

    public DBXFailedToConnect(Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1,
            String arg2)
    {
        super(e, rsrcMgr, msgid, arg1, arg2);
    }
}//end class
