/*
 * JSP-level exception whose constructors pass on to AgoServletException an optional parent cause
 * plus either a literal message or a resource id with up to two arguments resolved through an
 * AgoRsrcMgr.
 */
package com.syrorio.srv.jsp;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.http.AgoServletException;

public class AgoJspException extends AgoServletException
{
    public AgoJspException()
    { 
    }

    public AgoJspException(String message)
    { 
        super(null, message);
    }

    public AgoJspException(Throwable parent, String message)
    { 
        super(parent, message);
    }

    public AgoJspException(AgoRsrcMgr rm, int messageId)
    {
        super(rm, messageId);
    }

    public AgoJspException(Throwable parent, AgoRsrcMgr rm, int messageId)
    {
        // Passes null for both message arguments.
        super(parent, rm, messageId, null, null);
    }

    public AgoJspException(Throwable parent, AgoRsrcMgr rm, int messageId,
                           String arg1, String arg2)
    {
        super(parent, rm, messageId, arg1, arg2);
    }

}
