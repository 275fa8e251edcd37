/*
 * Creates and destroys EJB contexts on behalf of a context pool.
 */
package com.syrorio.srv.ejb2.base;

import javax.ejb.CreateException;

public interface AgiPooledContextFactory
{
   AgoEJBContext createContext() throws CreateException;
   void destroyContext(AgoEJBContext ctxt);
}
