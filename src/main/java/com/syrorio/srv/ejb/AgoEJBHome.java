/*
 * Serves as the abstract base for EJB home objects, holding the state that every bean call needs.
 * initialize loads the bean, interface, primary-key and POA tie classes through a given class
 * loader, registers the home with its container and binds statistics at home, jar and container
 * level. Each bean call is meant to be bracketed by checkEJBBegin and checkEJBEnd. These pass an
 * AgoEJBCompletionAction that records the previous session, class loader, environment metadata and
 * transaction step so the end call can restore them. Failures go through handleSystemExceptions,
 * handleCallbackExceptions and filterExceptions, which mark or roll back transactions and turn
 * exceptions into RemoteException or CORBA system exceptions. Subclasses supply removal by key,
 * the transaction begin rules and home-specific setup and cleanup.
 */
package com.syrorio.srv.ejb;

import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.orb.ClassLoaderProvider;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.ambry.AccessRightsViolation;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbHomeStats;
import com.syrorio.srv.api.AgoEjbJarStats;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgoCsiv2SecurityContext;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.EJBMetaDataImpl;
import com.sun.ejb.portable.HomeHandleImpl;

import java.rmi.RemoteException;
import java.security.Principal;
import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpSession;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

/**
 * Implements the ORB's class loader provider as well as EJBHome, so the ORB can ask this home for
 * the bean's class loader through _getContextClassLoader.
 */
public abstract class AgoEJBHome implements EJBHome, ClassLoaderProvider
{
    protected AgiEJBContainer m_container;
    /**
     * The Class fields below are loaded in initialize through m_beanClassLoader and stay null
     * until it gets that far.
     */
    protected Class m_beanClass;
    protected Class m_objectClass;
    /**
     * Null when the deployment info gives no primary key class name or an empty one; in that case
     * m_dataSets also stays null.
     */
    protected Class m_primaryKeyClass;
    protected Class m_remoteInterfaceClass;
    protected Class m_homeInterfaceClass;
    protected ClassLoader m_beanClassLoader;
    /**
     * Tie classes are found by appending "POATie" to the home object and object class names from
     * the bean info.
     */
    protected Class m_homePOATieClass;
    protected Class m_objectPOATieClass;
    protected AgoEJBBeanInfo m_info;
    protected AgoStatistics m_stats;
    /**
     * Jar and container statistics come from the container, so homes in the same jar or container
     * can share them; remove(Handle) updates all three levels together.
     */
    protected AgoStatistics m_jarStats;
    protected AgoStatistics m_containerStats;
    protected HashMap m_dataSets;
    /**
     * The handle and metadata are built lazily on first request and then cached.
     */
    protected HomeHandleImpl m_handle;
    protected EJBMetaData m_metaData;
    /**
     * Passed into the metadata and home handle; this class reads it but does not assign it.
     */
    protected EJBHome m_ejbHome;
    protected org.omg.PortableServer.Current m_current;
    protected org.omg.PortableServer.POA m_beanPOA;
    protected org.omg.PortableServer.POA m_homePOA;
	protected String m_beanPOAName;
	/**
	 * Shared resource manager used to build localized error messages for every RemoteException
	 * raised here.
	 */
	protected static AgoRsrcMgr m_IC = EJBRsrc.getIC();

    /**
     * Does no setup; the home cannot be used until initialize has run.
     */
    protected AgoEJBHome() throws RemoteException {}

    /**
     * Maps a resolved login context to the server's EJB session; getRemoteCallersPrincipal uses it
     * and then installs that session on the thread.
     */
    protected AgiSession getSession(AgLoginContext ctxt)
    {
        return m_container.getServer().getEJBSession(ctxt);
    }

    /**
     * Classes must load in this order because a ClassNotFoundException at any step aborts the
     * rest, leaving the later class fields null.
     */
    public void initialize
    (
        AgiEJBContainer container,
        java.security.Principal[] principals,
        String[] roles,
        AgMetaData deploymentInfo,
        ClassLoader cl
    ) throws RemoteException
    {
        m_container = container;
        m_beanClassLoader = cl;
        String beanClassName = null;

        try{
            m_info = new AgoEJBBeanInfo(m_container, principals, roles, deploymentInfo);
            // Writes the bean info to standard output on every initialization.
            m_info.dump(System.out);

            beanClassName = m_info.getBeanClassName();
            m_beanClass = m_beanClassLoader.loadClass(beanClassName);

            String remoteObjectClassName = m_info.getObjectClassName();
            m_objectClass = cl.loadClass(remoteObjectClassName);

            String remoteInterfaceClassName = m_info.getRemoteInterfaceName();
            m_remoteInterfaceClass = cl.loadClass(remoteInterfaceClassName);

            String homeInterfaceClassName = m_info.getHomeInterfaceName();
            m_homeInterfaceClass = cl.loadClass(homeInterfaceClassName);

            String homeInterfacePOAClassName = m_info.getHomeObjectClassName()+"POATie";
            m_homePOATieClass = cl.loadClass(homeInterfacePOAClassName);

            String objectInterfacePOAClassName = m_info.getObjectClassName()+"POATie";
            m_objectPOATieClass = cl.loadClass(objectInterfacePOAClassName);

            String beanPKName = m_info.getPrimaryKeyClassName();
            // Reset first so that a home without a primary key class ends with null here, even if
            // initialize is called again.
            m_primaryKeyClass = null;
            if (beanPKName != null && beanPKName.length() > 0)
            {
                m_primaryKeyClass = cl.loadClass(beanPKName);
                m_dataSets = new HashMap();
            }

            String homeName = m_info.getBeanName();
            container.addHomeObject(homeName, this);

            String homeInterfaceName = m_info.getHomeInterfaceName();
            m_stats = new AgoStatistics(homeInterfaceName,
                "Statistics for EJB Home "+homeInterfaceName, AgoEjbHomeStats.getDescriptor());

            String jarFileName = m_info.getJarFileName();
            // The container must be an AgoEJBContainer to reach jar and container statistics; any
            // other type raises ClassCastException, which is not wrapped here.
            AgoEJBContainer agoContainer = (AgoEJBContainer)m_container;
            m_jarStats = (AgoStatistics) agoContainer.getEjbJarStatistics(jarFileName);
            m_containerStats = (AgoStatistics) agoContainer.getEjbContainerStatistics();

        }catch(ClassNotFoundException ex){
            // The message names beanClassName even when a later interface or tie class failed to
            // load, so the cause exception is what identifies the missing class.
            throw new RemoteException(
            	m_IC.buildMessage(EJBRsrc.ERR_LOADING_CLASS, beanClassName, null), ex);
        }catch(AgoUnrecoverableSystemException ex){
            throw new RemoteException(
				m_IC.buildMessage(EJBRsrc.ERR_INITIALIZING_HOME_CLASS, beanClassName, null),
				ex);
        }

    }

    /**
     * Built on first call from the loaded interface classes and the session and stateless flags,
     * then reused.
     */
    public EJBMetaData getEJBMetaData() throws RemoteException
    {
        if (null == m_metaData)
        {
            m_metaData = new EJBMetaDataImpl(m_ejbHome, m_homeInterfaceClass, m_remoteInterfaceClass,
                m_primaryKeyClass, m_info.isSessionBean(), m_info.isStatelessBean());
        }

        return m_metaData;
    }

    /**
     * The EJB object is removed first, and the counters change only if that remove returns
     * normally. Jar and container counters use the jar statistics keys.
     */
    public void remove(Handle handle) throws RemoteException, RemoveException
    {
        EJBObject ejbObject = handle.getEJBObject();
        ejbObject.remove();
        m_stats.inc(AgoEjbHomeStats.EJBOBJ_REMOVE);
        m_jarStats.inc(AgoEjbJarStats.EJBOBJ_REMOVE);
        m_containerStats.inc(AgoEjbJarStats.EJBOBJ_REMOVE);
        m_stats.dec(AgoEjbHomeStats.EJBOBJ_ACTIVE);
        m_jarStats.dec(AgoEjbJarStats.EJBOBJ_ACTIVE);
        m_containerStats.dec(AgoEjbJarStats.EJBOBJ_ACTIVE);
    }

    public abstract void remove(Object primaryKey) throws RemoteException, RemoveException;

    /**
     * Created on first call around m_ejbHome and returned unchanged afterwards.
     */
    public HomeHandle getHomeHandle() throws RemoteException
    {
        if (null == m_handle) {
            m_handle = new HomeHandleImpl(m_ejbHome);
        }

        return m_handle;
    }

    public AgiEJBContainer getContainer()
    {
        return m_container;
    }

    public AgoEJBBeanInfo getInfo()
    {
        return m_info;
    }

    public AgiStatistics getHomeStatistics()
    {
        return m_stats;
    }

    public AgiStatistics getOwnerJarStatistics()
    {
        return m_jarStats;
    }

    /**
     * Returns the loader given to initialize; checkEJBBegin installs it as the thread context
     * loader, and the ORB obtains it through _getContextClassLoader.
     */
    public ClassLoader getClassLoader()
    {
        return m_beanClassLoader;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    //  Subclass API:
    //
    ////////////////////////////////////////////////////////////////////////////////////

    protected abstract void initHomeSpecific() throws RemoteException;
    /**
     * Called with the HTTP session being cleaned up, so a subclass can drop state tied to that
     * session.
     */
    protected abstract void doHomeCleanup(HttpSession session);

    /**
     * Implementations record in the action which transaction step checkTransactionEnd must take
     * after the bean method runs.
     */
    protected abstract void checkTransactionBegin(
        AgoEJBCompletionAction action, int txType)
        throws TransactionRequiredException, RemoteException;

    /**
     * Finishes the transaction step chosen by checkTransactionBegin, then syncs the thread's
     * recorded transaction with the transaction manager.
     */
    protected void checkTransactionEnd(AgoEJBCompletionAction action)
        throws RemoteException, TransactionRequiredException
    {
        TransactionManager tm = null;

        try{
        	try{
        		tm = AgTransactionManager.getTransactionManager();
        		// TX_RESUME and TX_SUSPEND_RESUME both resume the transaction saved in the action.
        		// TX_COMMIT_RESUME commits the call's transaction and then resumes the saved one.
        		// TX_COMMIT only commits. Any other value pops the container transaction context,
        		// provided the thread still has a transaction.
        		switch (action.getTxAction()) {
        		    case AgoEJBCompletionAction.TX_RESUME:
        		        tm.resume(action.getTransaction());
        		        break;

        		    case AgoEJBCompletionAction.TX_SUSPEND_RESUME:
        		        tm.resume(action.getTransaction());
        		        break;

        		    case AgoEJBCompletionAction.TX_COMMIT_RESUME:
        		        commitTransaction();
        		        tm.resume(action.getTransaction());
        		        break;

        		    case AgoEJBCompletionAction.TX_COMMIT:
        		        commitTransaction();
        		        break;

        		    default: {
        		    	    Transaction currTrans = tm.getTransaction();
        		    	    if (null != currTrans) {
        		    	        action.popContainerTransactionContext(currTrans, m_container);
        		        }
        		}
        		}

        	}catch( SystemException x){
        		// Only SystemException is mapped here; RemoteException from commitTransaction and
        		// runtime exceptions from resume pass through unchanged.
        		throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        	}
        }finally{
        	// Runs even when the switch threw, so AmbryThread always mirrors the manager's current
        	// transaction. An exception here replaces any exception already in flight.
        	try{
        		Transaction currTrans = tm.getTransaction();
        		AmbryThread.setCurrentTransaction(currTrans);
        	}catch( Exception x){
        		throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        	}
        }
    }

    /**
     * Steps must run in this order: capture the caller's session and environment, resolve and
     * check the caller, begin transaction handling, then switch class loaders. checkEJBEnd undoes
     * them in reverse.
     */
    protected AgoEJBCompletionAction checkEJBBegin(int methodIndex, int txType)
        throws RemoteException
    {
        // Captured before checkSecurityBegin, because resolving the caller installs a new session
        // on the thread.
        AgiSession curSess = AmbryThread.getCurrentSession();
        AgMetaData threadEnv = AmbryThread.getJavaCompEnvMeta();

        Principal principal = checkSecurityBegin(methodIndex);
        Thread th = Thread.currentThread();

        // The action keeps the old session and class loader so that checkEJBEnd can restore them.
        AgoEJBCompletionAction action = new AgoEJBCompletionAction(principal, curSess, th.getContextClassLoader());
        action.setOldThreadEnvMeta(threadEnv);

        checkTransactionBegin(action, txType);
        action.setBeanEnvironmentMeta(m_info.getEnvironmentMeta());

        ClassLoader cl = getClassLoader();
        // The bean loader must be non-null here. It is only set when it differs, and checkEJBEnd
        // makes the same comparison before restoring.
        if (!cl.equals(th.getContextClassLoader())) {
            th.setContextClassLoader(cl); // use bean's classloader for this thread
        }

        // checkEJBEnd ignores actions that are not marked to continue. An exception thrown before
        // this point therefore leaves nothing to undo at the end.
        action.setContinue();
        return action;
    }

    /**
     * A null action, or one that is not marked to continue, is skipped entirely. Otherwise
     * security, then transaction, then environment, session and class loader are restored in that
     * order.
     */
    protected void checkEJBEnd(AgoEJBCompletionAction action) throws RemoteException
    {
        if ((null != action) && action.getContinue())
        {
            checkSecurityEnd(action.getPrincipal());
            checkTransactionEnd(action);
            action.restoreBeanEnvironmentMeta();

            // This is the session that getRemoteCallersPrincipal installed for this call. It is
            // discarded on the server only after the caller's previous session is back on the
            // thread.
            AgiSession delSession = AmbryThread.getCurrentSession();
            AmbryThread.setCurrentSession(
                action.getRestoreSession(), action.getOldThreadEnvMeta());

            m_container.getServer().removeEJBSession(delSession);

            ClassLoader cl = getClassLoader();
            ClassLoader ocl = action.getRestoreClassLoader();
            if (!cl.equals(ocl)) {
                Thread.currentThread().setContextClassLoader(ocl);
            }
        }
    }

	// Convert from transparent system-level exceptions to RMI-IIOP remote invocation exceptions
	protected RemoteException filterExceptions(Throwable ex)
    {
        if (m_container.debugLevel() > 0)
        {
            ex.printStackTrace();
        }

        if (ex instanceof TransactionRequiredException)
        {
            throw new org.omg.CORBA.TRANSACTION_REQUIRED(9998,
                org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
        else if (ex instanceof TransactionRolledbackException)
        {
            throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(
				Misc.getStackTrace(ex),
				9998,
                org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
        else if (ex instanceof java.rmi.NoSuchObjectException || ex instanceof NoSuchEntityException)
        {
            throw new org.omg.CORBA.OBJECT_NOT_EXIST(9998,
                org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
        else if (ex instanceof RollbackException)
        {
            throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(
				Misc.getStackTrace(ex),
				9998,
                org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
        else if (ex instanceof SecurityException)
        {
            // Just propagate SecurityException
            throw (SecurityException)ex;
        }
        else if (ex instanceof java.lang.IllegalStateException)
        {
            // Just propagate IllegalStateException
            throw (java.lang.IllegalStateException)ex;
        }
		else if (ex instanceof RemoteException) {
			// Existing RemoteExceptions are returned unchanged rather than wrapped a second time.
			return (RemoteException)ex;
		}

        // Any other exception is wrapped with the cause kept. At debug level 0 the text is the
        // exception's message; at higher levels it is the full stack trace.
        return new RemoteException(
			(m_container.debugLevel() == 0) ? ex.getMessage() : Misc.getStackTrace(ex), ex);
    }

    /**
     * Resolving the caller also installs that caller's session on the thread. Access is then
     * checked against the method index, and a violation becomes a RemoteException.
     */
    protected Principal checkSecurityBegin(int methodIndex) throws RemoteException
    {
      try {
        Principal principal = getRemoteCallersPrincipal();

        m_info.checkAccessToMethod(methodIndex, principal);
        // The resolved principal is not returned, so the action holds null and checkSecurityEnd
        // does not set a run-as identity.
        return null;
      }
      catch (AccessRightsViolation ex) {
        throw new RemoteException(m_IC.getString(EJBRsrc.ERR_ACCESS_RIGHTS_VIOLATION), ex);
      }
    }

    /**
     * Sets the run-as identity only for a non-null principal. It then pops the top login context
     * if the stack has one, so an empty stack is left as it is.
     */
    protected void checkSecurityEnd(Principal principal)
    {
        if (null != principal) {
            AmbryThread.getCurrentSession().setRunAsIdentity(principal);
        }

        AgiHttpd server = m_container.getServer();
        AgiLoginContextStack ctxtStack = server.getLoginContextStack();
        if (ctxtStack.getCurrentLoginContext() != null) {
            ctxtStack.popCurrentLoginContext();
        }
    }

    /**
     * Return a login context for the local caller.
     * - 1st choice is a RunAs identity, we pick up a login context associated with the
     * RunAs identity name and assert that user.
     * - otherwise the login context of the current session is used.
     */
    private AgLoginContext getLocalCallersPrincipal(AgUserManager userMgr)
		throws LoginException
    {
        AgiHttpd server = m_container.getServer();
        AgLoginContext newCtxt = null;

        AgiLoginContextStack ctxtStack = server.getLoginContextStack();
        AgLoginContext ctxt = (AgLoginContext)ctxtStack.getCurrentLoginContext();
        // getSinglePrincipal must return non-null here, since only its name is used to build the
        // asserted context.
        if (ctxt != null) {
            // A runAs identity exists, create assert login context for that user
            java.security.Principal result =  ctxt.getSinglePrincipal();
            newCtxt = userMgr.getAssertedLoginContext(result.getName());
        }
        else {
            // use the current session info
            newCtxt = (AgLoginContext)server.getSession().getLoginContext();
        }

        return newCtxt;
    }

    /**
     * Return the identity of the remote client.
     */
    public java.security.Principal getRemoteCallersPrincipal() throws RemoteException
    {
        java.security.Principal result = null;

        AgiHttpd server = m_container.getServer();
        server.getLoginContextStack();
        AgUserManager userMgr = ((AgoEJBContainer)m_container).getUserManager();
        // The authenticated and asserted contexts are read and then cleared on the thread's
        // security context, so each is consumed by one call and not seen by the next call on the
        // same thread.
        AgoCsiv2SecurityContext sctxt = AgoCsiv2SecurityContext.getSecurityContextForThread();
        AgLoginContext authContext = sctxt.getAuthenticatedLoginContext();
        sctxt.setAuthenticatedLoginContext(null);
        AgLoginContext assrtContext = sctxt.getAssertedLoginContext();
        sctxt.setAssertedLoginContext(null);

        try
        {
            AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();

            // Determine whether this EJB call is local or remote.
            byte[][] certChain = null;

            SecurityCurrent secCurrent = orbS.getSecurityCurrent();
            AgLoginContext newCtxt = null;
            // Sources are tried in order. A call with no client address is treated as local. A
            // negotiated cipher suite with a certificate chain uses the client certificate. With
            // no received context the current session is used. Otherwise an asserted context wins
            // over an authenticated one.
            if(secCurrent.getInetAddress() == null)
            {
                newCtxt = getLocalCallersPrincipal(userMgr);
            }
            else if(secCurrent.getNegotiatedCipherSuite() != null
                && (certChain = secCurrent.getCertificateChain()) != null)
            {
                newCtxt = verifyClientCert(certChain, userMgr);
            }
            else if (authContext == null && assrtContext == null)
            {
                // No context was received, use the current session user.
                newCtxt = (AgLoginContext)server.getSession().getLoginContext();
            }
            else  // either we have an assrt or authenticate user
            {
                if(assrtContext != null)
                {
                    newCtxt = assrtContext;
                }
                else
                {
                    newCtxt = authContext;
                }
            }

            // The chosen context becomes the thread's current session, and that session's
            // principal is the result. checkEJBEnd later removes this session.
            AgiSession newSess = getSession(newCtxt);
            AmbryThread.setCurrentSession(newSess);
            result = newSess.getPrincipal();

        }
        catch (com.syrorio.jbroker.api.security.SecurityException ex)
        {
            throw new RemoteException(m_IC.getString(EJBRsrc.ERR_ACCESS_RIGHTS_VIOLATION), ex);
        }
        catch (javax.security.auth.login.LoginException ex)
        {
            throw new RemoteException(m_IC.getString(EJBRsrc.ERR_ACCESS_RIGHTS_VIOLATION), ex);
		}

        return result;
    }

    /**
     * Only certChain[0] is parsed, both to build the principal name and as the bytes handed to the
     * user manager.
     */
    private AgLoginContext verifyClientCert(byte[][] certChain, AgUserManager userMgr) throws RemoteException
    {
    	AgLoginContext lc = null;
	    // Consume the client cert into an X509
        java.io.ByteArrayInputStream is = new java.io.ByteArrayInputStream(certChain[0]);
        try
        {
			// Build the principal name from the client cert and use it
			// for the login context.
        	com.syrorio.rt.util.AgoPrincipalName qualName =
        		new com.syrorio.rt.util.AgoPrincipalName(
        			UserHelper.makeCertName(new com.syrorio.shr.util.AgX509(is), true),
        			null, "CERT");

        	lc = userMgr.getLoginContext(
                qualName.getQualifiedNameString(), certChain[0]);

		  }
        catch (Exception ex)
        {
            throw new RemoteException(m_IC.getString(EJBRsrc.ERR_ACCESS_RIGHTS_VIOLATION), ex);
        }

        return lc;
    }

    /**
     * Picks one of three outcomes from the current transaction and whether the container owns it.
     * An active transaction the container has not joined is marked rollback-only and a
     * RemoteException is returned. A container-owned transaction that is active or marked for
     * rollback is rolled back and TRANSACTION_ROLLEDBACK is thrown. Anything else goes to
     * filterExceptions.
     */
    protected RemoteException handleSystemExceptions(Throwable ex)
    {
        if (m_container.debugLevel() > 0)
        {
            ex.printStackTrace();
        }

        TransactionManager tm =
			AgTransactionManager.getTransactionManager();
        Transaction trans = null;
        boolean containerTransactionContext = false;
        int status = Status.STATUS_UNKNOWN;
        // Lookup failures are ignored. The defaults, STATUS_UNKNOWN and not container-owned, then
        // send the exception to the last branch.
        try
        {
            trans = tm.getTransaction();
            status = tm.getStatus();
            if (null != trans)
            {
                AgiTransactionContext tctx = m_container.getTransactionContext(trans);
                if (null != tctx)
                {
                    containerTransactionContext = tctx.getContainerTransactionContext();
                }
            }
        }
        catch (Exception x)
        {
        }

        // For example, if the status is STATUS_ACTIVE and there is no container context, the
        // transaction is only marked rollback-only. Completing it is left to whoever began it.
        if (!containerTransactionContext && (null != trans) && (status == Status.STATUS_ACTIVE))
        {
            // If we have not joined the transaction and it is ok to be here, then mark it rollbackonly.
            AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: "+ex);
            try
            {
                trans.setRollbackOnly();
            }
            catch (SystemException x)
            {
                // If marking fails, the returned exception reports that failure instead of the
                // original one. The original appears in the message only as its stack trace, or as
                // the method name at debug level 0.
                return new RemoteException(
					m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
 						(m_container.debugLevel() == 0) ? "handleSystemExceptions" : Misc.getStackTrace(ex),
 						m_info.getBeanClassName()), x);
            }

			if (ex instanceof RemoteException) {
				return (RemoteException)ex;
			}

            return new RemoteException(
                (m_container.debugLevel() == 0) ? ex.getMessage() : Misc.getStackTrace(ex));
        }
        else if (containerTransactionContext && ((status == Status.STATUS_ACTIVE) ||
            (status == Status.STATUS_MARKED_ROLLBACK)))
        {
            // The container owns the transaction, so force rollback
            AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: "+ex);
			try {
				tm.rollback(); }
			catch (SystemException x) {
				return new RemoteException(m_IC.buildMessage(
					EJBRsrc.ERR_FAILED_GLOBAL_TRANS_ROLLBACK,
 					(m_container.debugLevel() == 0) ? "handleSystemExceptions" : Misc.getStackTrace(ex),
 					m_info.getBeanClassName()), x); }
			// Thrown rather than returned, so callers never see a RemoteException on this path.
			throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(
				Misc.getStackTrace(ex),
				9998,
				org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		} else {

			AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: "+ex);
            return filterExceptions(ex);
        }
    }

    /**
     * With no action, filterExceptions handles the exception and no transaction bookkeeping is
     * done. Otherwise the finally block runs even when the handler throws.
     */
    protected RemoteException handleSystemExceptions(
        Throwable ex, AgoEJBCompletionAction action)
    {
        if (null == action) {
            return filterExceptions(ex);
        }

        try{
        	return handleSystemExceptions(ex);
        }finally{
        	// If necessary, clean up the completion action
        	int txAction = action.getTxAction();
        	// A commit-type action is rewritten when the thread no longer has a transaction, for
        	// example after tm.rollback above. TX_COMMIT_RESUME becomes TX_RESUME with the saved
        	// transaction, and TX_COMMIT becomes TX_NO_ACTION, so checkTransactionEnd does not try
        	// to commit.
        	if((txAction == AgoEJBCompletionAction.TX_COMMIT_RESUME)
        		|| (txAction == AgoEJBCompletionAction.TX_COMMIT))
        	{
            // If the thread no longer has a transaction, reset the action's transaction state
            TransactionManager tm =
    			AgTransactionManager.getTransactionManager();

            Transaction trans = null;
            // A failed lookup leaves trans null, which is treated the same as having no
            // transaction.
            try{
        		trans = tm.getTransaction();
        	}catch (Exception exx){
        	}

        	if (null == trans) {
        		if (txAction == AgoEJBCompletionAction.TX_COMMIT_RESUME)
        			action.setTxAction(AgoEJBCompletionAction.TX_RESUME, action.getTransaction());
        		else
            		action.setTxAction(AgoEJBCompletionAction.TX_NO_ACTION);
        	}
        }
       }
    }

    /**
     * Has the same structure as handleSystemExceptions, but the outcomes are reversed. An active
     * transaction the container has not joined is marked rollback-only and TRANSACTION_ROLLEDBACK
     * is thrown. An active container-owned transaction is only marked rollback-only and a
     * RemoteException is returned.
     */
    protected RemoteException handleCallbackExceptions(Throwable ex)
    {
        TransactionManager tm =
			AgTransactionManager.getTransactionManager();
        Transaction trans = null;
        int status = Status.STATUS_UNKNOWN;
        boolean containerTransactionContext = false;

        if (m_container.debugLevel() > 0)
            ex.printStackTrace();

        try
        {
            trans = tm.getTransaction();
            status = tm.getStatus();
            if (null != trans)
            {
                AgiTransactionContext tctx = m_container.getTransactionContext(trans);
                if (null != tctx)
                {
                    containerTransactionContext = tctx.getContainerTransactionContext();
                }
            }
        }
        catch (Exception x)
        {
        }

        if (!containerTransactionContext && (null != trans) && (status == Status.STATUS_ACTIVE))
        {
            // If we have not joined the transaction , then mark rollback
            AmbryThread.getCurrentSession().getAgiServer().errlog(
            	"Callback Method Exception: "+ex);
            try
            {
                trans.setRollbackOnly();
            }
            catch (SystemException x)
            {
                return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
 				(m_container.debugLevel() == 0) ?
 					"handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
            }
            throw new org.omg.CORBA.TRANSACTION_ROLLEDBACK(
				Misc.getStackTrace(ex),
				9998,
				org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
        else if (containerTransactionContext && (status == Status.STATUS_ACTIVE))
        {
            // The container owns the transaction, so mark it for rollback
            AmbryThread.getCurrentSession().getAgiServer().errlog(
            	"Callback Method Exception: "+ex);
            try
            {
                trans.setRollbackOnly();
            }
            catch (SystemException x)
            {
                return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
 				(m_container.debugLevel() == 0) ?
 					"handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
            }

			if (ex instanceof RemoteException) {
				return (RemoteException)ex;
			}

            return new RemoteException(
				(m_container.debugLevel() == 0) ? ex.getMessage() : Misc.getStackTrace(ex), ex);
        }

        AmbryThread.getCurrentSession().getAgiServer().errlog(
        	"Callback Method Exception: "+ex);
        return filterExceptions(ex);
    }

    /* (non-Javadoc)
     * @see com.syrorio.jbroker.orb.ClassLoaderProvider#_getContextClassLoader()
     */
    public ClassLoader _getContextClassLoader()
    {
        return getClassLoader();
    }

	/**
	 * Requires a transaction on the thread. One marked for rollback is rolled back instead of
	 * committed, and otherwise it is committed.
	 */
	void commitTransaction()
		throws RemoteException
	{
	    TransactionManager tm = null;
    	Transaction currTrans = null;
        try
        {
        	tm = AgTransactionManager.getTransactionManager();
        	currTrans = tm.getTransaction();

            // Having no transaction is reported as TransactionRequiredException. That class
            // extends RemoteException, so the catch clauses below do not wrap it.
            if (currTrans == null)
            {
                if (m_container.debugLevel() > 0)
                {
                    System.out.println("AgoEJBSessionObject: transaction is mandatory and we don't have one, "+
                        "show stack trace, current session= "+AmbryThread.getCurrentSession()+
                        ", session level transaction = "+AmbryThread.getCurrentSession().getTransaction());
                    Thread.dumpStack();
                }
                throw new javax.transaction.TransactionRequiredException();
            }

			// Looked up before completing the transaction, so an exception the context saved
			// earlier can be reported if the commit fails.
			AgiTransactionContext tctx = m_container.getTransactionContext(currTrans);
            if (Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus())
            {
            	tm.rollback();
            }
            else
            {
            	try{
            		tm.commit();
            	}
            	catch( Exception x)
            	{
            	    // When the transaction context saved an exception, its stack trace is reported
            	    // instead of the commit failure. For an EJBException with a cause, the cause's
            	    // stack trace is used.
            	    if(null != tctx)
            	    {
                		Exception ex = tctx.getSavedException();

                	    if (ex != null){
							if (ex instanceof javax.ejb.EJBException) {
								Exception xx = ((javax.ejb.EJBException)ex).getCausedByException();
								if(xx != null) {
                                				throw new RemoteException(Misc.getStackTrace(xx));
								}
                            					}

                            			throw new RemoteException(Misc.getStackTrace(ex));
                        			}
            	    }

            		throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
            	}
            }
        }catch( SystemException x) {
        	throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        }catch( IllegalStateException x) {
        	throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        }
	}
}
