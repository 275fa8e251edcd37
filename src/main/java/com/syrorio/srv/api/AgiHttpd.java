/*
 * Gives server code one handle on the running HTTP server, extending ServerHandler. Through it
 * callers reach sessions, logging, configuration values, cluster membership, class loader
 * managers, JTA transactions, directory contexts, CSIv2 security, memory monitoring and a
 * background thread pool. Most methods are plain getters. Changes to state go through the session,
 * cluster, restart, debug and logging methods.
 */
package com.syrorio.srv.api;

import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandler;

import java.io.File;
import java.io.Serializable;
import java.security.Principal;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.login.LoginContext;
import javax.transaction.TransactionManager;

/**
 * <code>AgiHttpd</code> interface, do not implement it. It is a public interface used to access an http server.
 * It is used a receiver when <code>AgoBusinessObjectContext.getServer</code> is called.
 * It is also sent to server handlers on initialization.
 */

public interface AgiHttpd extends ServerHandler
{

	/**
	 * Sessions are found by id string. EJB sessions are obtained from a JAAS LoginContext or a
	 * Principal and released with removeEJBSession.
	 */
	public AgiSession getSessionFromID( String sessionID);
	public String getServerUUID();
	public AgiSession getEJBSession( LoginContext lc);
	public AgiSession getEJBSession( Principal principal);
	public void removeEJBSession( AgiSession s);
	public void clusterShutdown();
      public void restart();
	public void notifyInvalidation( String dbName, Serializable resource);

	public void debug( boolean trace);
   public void log( Exception e);
   public void errlog( Object test, String msg);
   public void errlog( String msg);
   public void log( String msg);
   public void fatal( Throwable e, String msg);
   public void fatal( String msg);
   public void notifyBusinessObjects( Exception e);
   public void warning( String message);
   public void warning( Exception e, String message);
 
   /**
    * Report whether access logging, error logging and tracing are currently on.
    */
   public boolean isLogging();
   public boolean isErrorLogging();
   public boolean isTrace();

   public AgiSession	getSession();

         
   public AgiHttpdStatistics getStatistics();
   public DaemonProperties getProperties();
   public boolean checkFileSystemSensitivity();
   public int getLoaderDebug();
   public int getAgentDebug();
   public int getMailDebug();
   public String getHost();
   public String getHostAddress();
   public int getPort();
   public String getURL();
   public String getSoftware();
   public int getLocalPort();
   public File getRootDirectory();
   public int getMinDBConnections();
   public int getMaxDBConnections();
   /**
    * Two separate timer managers, one general and one for agents.
    */
   public com.syrorio.rt.util.AgTimerManager getTimer();
   public com.syrorio.rt.util.AgTimerManager getAgentTimer();
   public String getDefaultEncoding();
   public boolean getDisableDirListing();
   public boolean runServerAgents();
   public Object getRootResource();
   public boolean isRunningInCluster();
   public int getClusterID();
   public boolean clusterMemberStarted(String memberName);
   public boolean clusterMemberStoped(String memberName);
   public java.util.Enumeration getActiveClusterMembers();
   public ClassLoader getClassLoader( String dir);
   
   public TransactionManager getTransactionManager();
   public javax.transaction.UserTransaction getUserTransaction();
  
   public Object getSecurityPolicy( AgiCsiv2Info csiv2) throws com.syrorio.jbroker.api.security.SecurityException;
   public com.syrorio.orb.api.AgiOrbPlatform getOrbPlatform();
      
   /**
    * Five loader managers, one per kind of class loader, each giving out loaders by path through
    * getLoader.
    */
   public AgiClassLoaderMgr getTreeLoaderMgr(); // root, each webapp, content, and dpage method trees
   public AgiClassLoaderMgr getPackageLoaderMgr(); // package in root dir tree
   public AgiClassLoaderMgr getJarLoaderMgr();
   public AgiClassLoaderMgr getPageLoaderMgr(); // dpages and beans
   public AgiClassLoaderMgr getFilesystemLoaderMgr(); // packages in other filesystem dirs
   /**
    * Directory contexts are looked up by authentication name. The second LDAP overload also takes
    * a user name and password, and NIS+ also takes a realm.
    */
   public DirContext getLDAPContext( String authName) throws NamingException;
   public DirContext getLDAPContext( String authName, String username, String password) throws NamingException;
   public DirContext getNisPlusContext( String authName, String realm) throws NamingException;
   public DirContext getSecurityContext( String authName) throws NamingException;
  
   public void registerWithMemoryMonitor( AgiMemoryUsageNotification listener, int warnThreshold);
   public AgiSessBeanRecoveryMgr getSessBeanRecoveryMgr();
   public AgiLoginContextStack getLoginContextStack();
   public int getNameServicePort();

   public AgiCsiv2SecurityPolicyMgr getSecurityPolicyMgr();
   /**
    * IIOP over SSL ports are bounded by a min and a max, with a separate lower bound for
    * unreserved ports.
    */
   public int getIiopSslPortMin();
   public int getUnreservedIiopSslPortMin();
   public int getIiopSslPortMax();
   public boolean getClientReqAuth();
   public boolean isEjb11SecCompatibleModeOn();

   /**
    * Trust checks by peer address, done separately for clients and for servers.
    */
   public boolean isClientTrusted( java.net.InetAddress inetAddress ); 
   public boolean isServerTrusted( java.net.InetAddress inetAddress );

   public AgiThreadPool getServletBackgroundThreadPool();

}
