/*
 * A DBXception subtype with no state of its own; each constructor passes either a reason, a cause
 * with a message, or a resource manager message id with up to two arguments to DBXception.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

public class DBXFailedInitialization extends DBXception
{

    public DBXFailedInitialization(String reason)
    {
        super(reason);
    }

    public DBXFailedInitialization(Throwable parent, String message)
    {
        super(parent, message);
    }

    public DBXFailedInitialization(AgoRsrcMgr rsrcMgr, int msgid)
    {
        // Delegates with no cause and no message arguments.
        this(null, rsrcMgr, msgid, null, null);
    }

    public DBXFailedInitialization(Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1,
            String arg2)
    {
        super(e, rsrcMgr, msgid, arg1, arg2);
    }

}//end class
