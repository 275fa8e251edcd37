/*
 * Describes an EJB container. It gives access to its database and server and keeps a registry of
 * named EJBHome objects that can be added, removed and enumerated. It also has an enable switch
 * and shutdown. Contexts are tied to a JTA Transaction and are created, fetched and removed
 * through that Transaction. It reports statistics for the whole container and for one EJB jar
 * picked by a path string.
 */
package com.syrorio.srv.api;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.transaction.Transaction;

/**
 * <code>AgiEJBContainer</code> interface, do not implement it.
 */

public interface AgiEJBContainer {

	public AgiDatabase getDatabase();
	public AgiHttpd getServer();
	public void addHomeObject(String name, EJBHome obj ) throws java.rmi.RemoteException;
	public void removeHomeObject(String name, EJBHome obj ) throws java.rmi.RemoteException;
   public Enumeration enumerateHomeObjects();
	public boolean enable( boolean enableIt);
	public void shutdown() throws NamingException, RemoteException;
   public void createTransactionContext( Transaction tran) throws RemoteException;
   public AgiTransactionContext getTransactionContext( Transaction tran);
   public void removeTransaction( Transaction tran);
   public Context getInitialContext();
   public int debugLevel();
   public com.syrorio.rt.util.AgiStatistics getEjbContainerStatistics();
   public com.syrorio.rt.util.AgiStatistics getEjbJarStatistics( java.lang.String sspiPath);
   public Object getSecurityPolicy( Object key) throws Exception;
}
