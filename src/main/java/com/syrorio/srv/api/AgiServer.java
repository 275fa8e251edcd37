/*
 * Declares the server facade that application objects call. It combines the admin server,
 * principal factory, server event producer and database manager interfaces. On top of those it
 * adds access to the server session, mail accounts, cluster, install directory and statistics, and
 * an error log. Its constants fall into two groups: command line options first, then configuration
 * property keys.
 */
package com.syrorio.srv.api;

import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.acl.AgiPrincipalFactory;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmStatContainer;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgiAdmStatSet;
import com.syrorio.srv.busobj.AgiServerEventProducer;

import java.io.File;

/**
 * Description:  Public interface to server for use by application objects, etc.
 */
public interface AgiServer extends AgiAdmServer, AgiPrincipalFactory , AgiServerEventProducer, AgiDatabaseMgr
{

	/////////////////////////////////////                                                
	// Supported command line option                
        public static final String SERVER_RESTART_PORT     = "-port";
        public static final String SERVER_RESTART_HOST     = "-host";
        
        /**
         * Each option here has a matching configuration property of the same name, after the
         * com.syrorio.srv. prefix.
         */
        public static final String SERVER_RESTART_TRACE    = "-trace";
  	public static final String SERVER_RESTART_NODBCHECK = "-nodbcheck";
        public static final String SERVER_RESTART_DBCHECK   = "-dbcheck";
        public static final String SERVER_RESTART_NOEXITONDBCHECK = "-noexitondbcheck";
	public static final String SERVER_RESTART_NOSTARTAGENTS = "-nostartagents";

        /////////////////////////////////////                                                
	// Properties to configure the server

	public static final String SERVER_PORT_URL                   = "com.syrorio.srv.port";	
	public static final String SERVER_HOST_URL		     = "com.syrorio.srv.host";	
	public static final String SERVER_TRACE_URL                  = "com.syrorio.srv.trace";
	/**
	 * No command line option among the constants above matches this key, unlike the keys before
	 * and after it.
	 */
	public static final String SERVER_CL_DEBUG                   = "com.syrorio.srv.client.debug";
	public static final String SERVER_NODBCHECK_URL		     = "com.syrorio.srv.nodbcheck";	
	public static final String SERVER_DBCHECK_URL		     = "com.syrorio.srv.dbcheck";	
	public static final String SERVER_NOEXITONDBCHECK_URL	     = "com.syrorio.srv.noexitondbcheck";
	public static final String SERVER_NOSTARTAGENTS	             = "com.syrorio.srv.nostartagents";


 	/**
 	 * Returns an AgiSession, and that interface exposes getAgiServer, so code holding either
 	 * object can reach the other.
 	 */
 	public AgiSession getServerSession();

	public AgiMailAccount getMailAccount(String accountName);	

	public AgiCluster getCluster();

	public File getServerInstallDirectory();


	/**
	 * Unlike getStatSet, these two statistics lookups declare both a security failure and an
	 * unrecoverable system failure, so callers must catch or propagate both checked exceptions.
	 */
	public AgiAdmStatContainer getStatServer()
		throws AgoUnrecoverableSystemException, AgoSecurityException;

	public AgiAdmStatElement getStatElement ( String sElement )
			throws AgoUnrecoverableSystemException, AgoSecurityException;

	public AgiAdmStatSet getStatSet();



	public void errlog(String msg);

}
