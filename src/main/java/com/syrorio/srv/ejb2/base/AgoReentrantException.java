/*
 * Exception type that AgoHome.handleSystemExceptions recognises in order to skip destroying the
 * bean context while it turns the failure into an EJBException.
 */
package com.syrorio.srv.ejb2.base;

import javax.ejb.EJBException;

public class AgoReentrantException extends EJBException
{
    public AgoReentrantException()
    {
        super();
    }
    
    public AgoReentrantException(Exception e)
    {
        super(e);
    }
    
    public AgoReentrantException(String msg)
    {
        super(msg);
    }

    public AgoReentrantException(String msg, Exception e)
    {
        super(msg, e);
    }
}
