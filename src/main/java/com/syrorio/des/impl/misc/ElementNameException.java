package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
    An Exception class thrown during ElementName class methods.
*/

public class ElementNameException extends AgoException
{
    /**
        Just calls super no-arg constructor.
    */
    public ElementNameException()
    {
        super();
    }

    /**
        Just calls super String constructor.
    */
    public ElementNameException(String message)
    {
        super(message);
    }

    /**
        Just calls super Throwable,String constructor.
    */
    public ElementNameException(Throwable parent, String message)
 {
        // The parent throwable is kept as the cause of this exception.
        super(parent, message);
 }

    /**
        Just calls super AgoRsrcMgr constructor.
    */
    public ElementNameException(AgoRsrcMgr rsrcMgr, int msgid)
    {
        super(rsrcMgr, msgid);
    }

    /**
        Just calls super Throwable,AgoRsrcMgr,int,String,String constructor.
    */
    public ElementNameException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
    {
        // The two string arguments are inserted into the message selected by msgID from the
        // resource manager.
        super(parent, mgr, msgID, arg1, arg2);
    }
}
