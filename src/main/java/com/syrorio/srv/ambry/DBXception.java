/*
 * Base of the DBX exception family: its constructors pass a reason, a cause with a message, or a
 * resource manager message id with two optional arguments straight to AmbryException, and print
 * writes the message to standard output.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * This is an an exception base class.
 */
public class DBXception extends AmbryException
{

    public DBXception(String reason)
    {
        super(reason);
     }

    public DBXception(Throwable parent, String message)
    {
        super(parent, message);
    }

    public DBXception(AgoRsrcMgr rsrcMgr, int msgid)
    {
        // Delegates with no cause and no message arguments.
        this(null, rsrcMgr, msgid, null, null);
    }

    public DBXception(Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
    {
        super(e, rsrcMgr, msgid, arg1, arg2);
    }

    public void print()
    {
        System.out.println("** DBXecption : " + this.getMessage());
    }

}//end class
