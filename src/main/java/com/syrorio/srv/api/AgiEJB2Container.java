package com.syrorio.srv.api;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * <code>AgiEJB2Container</code> interface, do not implement; do not use.
 */

public interface AgiEJB2Container
{
    /**
     * Positions in the array returned by getHome: local home first, remote home second.
     */
    public static final int LOCAL_HOME_INDEX  = 0;
    public static final int REMOTE_HOME_INDEX = 1;


    /** Returns the database this EJB Container is assigned to. */
	public AgiDatabase getDatabase();
	public AgiHttpd getServer();
	public boolean enable( boolean enableIt);
	public void shutdown() throws NamingException, RemoteException;
   public int debugLevel();
   public com.syrorio.rt.util.AgiStatistics getEjbContainerStatistics();
   public com.syrorio.rt.util.AgiStatistics getEjbJarStatistics( java.lang.String sspiPath);
   public Object getSecurityPolicy( Object key) throws Exception;
   
   /**
    * The result is indexed with LOCAL_HOME_INDEX and REMOTE_HOME_INDEX.
    */
   public Object[] getHome( String jndiName, String securityContextKey); 
}
