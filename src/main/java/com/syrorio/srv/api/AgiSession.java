package com.syrorio.srv.api;

import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmSession;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.shr.page.AgpPage;

import java.security.Principal;
import java.util.Locale;

import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpSession;
import javax.transaction.Transaction;

/**
 *  Note: to get instance of AgiSession interface, use AgiServer.getServerSession ();
 */
public interface AgiSession extends HttpSession, AgiAdmSession
{	public Principal getPrincipal();

	/**
	 * Returns an integer code rather than a Locale; use getLocale for locale work.
	 */
	public int getDialectcode();

	/**
	 * Return locale of current session.
	 */
	public Locale getLocale();
	public AgiServer getAgiServer();

	public AgiPageManager getPageManager();

	/**
	 * May throw AgoApiException when the page cannot be obtained for this session.
	 */
	public AgpPage getPageForSession ( String pageURL ) throws AgoApiException;

	/**
	 * User can login using name and password.
	 */
	public void loginUser(String name, String password)	throws AgoUnrecoverableSystemException, AgoSecurityException;

        /**
         * Set the current transaction associated with this thread/session
         */
        public void setTransaction(Transaction trans) throws AgoUnrecoverableSystemException;
        
        /**
         * Return the current transaction associated with this thread/session
         */
        public Transaction getTransaction();        

       /**
         * Set runAs identity for this thread.
         * Returns the current run as identity which can be passed to setRunAsIdentity later to reset the
         * identity for the current thread.
         *
         * @param runAsIdentity
         * @return previousRunAsIdentity
         */
        public Principal setRunAsIdentity(Principal runAsIdentity);
        /**
         * Return the runAsIdentity for this for this thread or session.
         */
        public Principal getRunAsIdentity();

	/**
	  * Return statistics for this session
	  */
	public AgiStatistics getSessionStatistics();
	/**
	 * The argument is a statistic id, as returned by a descriptor's addStatistic.
	 */
	public void incStat(int a_id);

	/**
	 * Lists the sessions on remote servers that are tied to this one.
	 */
	public AgiRemoteServerSessionList getRemoteSessionList();

	/**
         * Return the LoginContext object in order to retreive
         * Subject object of current executing thread to login user.
         */
	public LoginContext getLoginContext();
	
}
