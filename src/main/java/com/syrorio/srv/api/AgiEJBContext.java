/*
 * Extends the standard EJBContext with the session, server and database of the bean, and
 * redeclares getCallerPrincipal.
 */
package com.syrorio.srv.api;

import java.security.Principal;

/**
 * <code>AgiEJBContext</code> interface
 */

public interface AgiEJBContext extends javax.ejb.EJBContext
{
   public AgiSession getSession();
   public AgiServer getServer();
   public AgiDatabase getDatabase();
   public Principal getCallerPrincipal();
}
