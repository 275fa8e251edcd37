/*
 * Gives a bean its runtime context: its home interfaces, its caller's principal and role checks,
 * and the rollback state of the current transaction. Caller identity is read from the server's
 * login context stack, falling back to the session principal. Transaction state comes from the
 * shared transaction manager and must be known to the container. Most fields are transient, so
 * after deserialization finishRestore must rebuild them from the home before the context is used.
 * Subclasses supply destroyBean.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiEJBContext;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.compctx.AgiInvocationContextMgr;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.Serializable;
import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

public abstract class AgoEJBContext
    implements AgiEJBContext, Serializable {
    //
    // The container this bean is running in
    //
    protected transient AgoEJB2Container m_container;
    private Principal callerPrincipal;
    /**
     * Filled by finishRestore with the invocation context built from the bean's resource
     * references.
     */
    protected transient AgiInvocationContext m_invCtxt;
    protected transient AgiInvocationContextMgr m_icMgr =
	AgInvocationCtxMgrFactory.getInvocationContextMgr();
    private transient EJBHome m_home;
    private transient EJBLocalHome m_localHome;
    protected transient AgoBeanInfo m_info;

    public AgoEJBContext() {
    }

    /**
     * Homes stay null with this constructor; only the remote/local bean info constructor sets
     * them.
     */
    public AgoEJBContext(AgoBeanInfo info) {
	m_container = info.getContainer();
	m_info = info;
    }

    public AgoEJBContext(AgoRemoteLocalBeanInfo info) {
	m_container = info.getContainer();
	m_info = info;
	m_home = info.getEJBHome();
	m_localHome = info.getEJBLocalHome();
    }

    public AgoBeanInfo getBeanInfo() {
	return m_info;
    }

    public EJBLocalHome getEJBLocalHome() {
	return m_localHome;
    }

    public EJBHome getEJBHome() {
	return m_home;
    }

    public Properties getEnvironment() {
	//
	// deprecated
	//
	throw new RuntimeException("DEPRECATED");
    }

    /**
     * Reports through EJBUtil that user transactions are not allowed for this context, instead of
     * handing one out.
     */
    public synchronized UserTransaction
	getUserTransaction() throws IllegalStateException {
	    EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_USER_TRANS_NOT_ALLOWED);

	    return null;
    }

    public Identity
	getCallerIdentity() {
	    //
	    // deprecated
	    //
	    throw new RuntimeException("DEPRECATED");
    }

    public boolean
	isCallerInRole(Identity role) {
	    //
	    // deprecated
	    //
	    throw new RuntimeException("DEPRECATED");
    }

    /**
     * Uses getCallerPrincipal, so a run-as bean is checked against its original caller and not
     * against the run-as identity.
     */
    public boolean
	isCallerInRole(String roleName) {
	    boolean retval =
		m_info.isCallerInRole(this.getCallerPrincipal(), roleName);
	    return retval;
    }

    public Principal getCallerPrincipal() {
	java.security.Principal callersPrincipal = null;
	AgiHttpd server = m_container.getServer();

	//
	// set the callers principal again here
	//
	callersPrincipal = server.getSession().getPrincipal();
	AgiLoginContextStack ctxtStack = server.getLoginContextStack();
	// with run_as the asserted context is on top, the caller below it
	int nth = 1;
	// checkSecurityBegin in AgoEJBBase pushes an asserted context when run-as is set. So with
	// run-as the real caller is at depth 2, and at depth 1 otherwise. If nothing is at that depth,
	// the session principal set above is returned.
	if (m_info.getRunAs() != null) {
	    nth = 2;
	}
	AgLoginContext ctxt =
	    (AgLoginContext)ctxtStack.peekLoginContext(nth);
	if (ctxt != null) {
	    callersPrincipal = ctxt.getSinglePrincipal();
	}

	return callersPrincipal;
    }

    /**
     * Reports rollback as true only for the marked-rollback, rolled-back and rolling-back
     * statuses; any other status gives false.
     */
    public boolean getRollbackOnly() {
	TransactionManager tm = AgTransactionManager.getTransactionManager();
	Transaction trans = null;
	boolean rollback = false;
	int status;
	try {
	    status = tm.getStatus();
	    trans = tm.getTransaction();
	    // A transaction the container has no context for is an illegal state here, not simply "no
	    // rollback".
	    if (null == m_container.getTransactionContext(trans)) {
		EJBUtil.throwIllegalStateException
		    (3);
	    }
	    if ((status == javax.transaction.Status.STATUS_MARKED_ROLLBACK) ||
		(status == javax.transaction.Status.STATUS_ROLLEDBACK) ||
		(status == javax.transaction.Status.STATUS_ROLLING_BACK)) {
		rollback = true;
	    }
	} catch (SystemException ex) {
	    EJBUtil.throwIllegalStateException
		(2);
	}

	return rollback;
    }

    public void setRollbackOnly() {
	TransactionManager tm = AgTransactionManager.getTransactionManager();
	Transaction trans = null;
	try {
	    trans = tm.getTransaction();
	    if (null == m_container.getTransactionContext(trans)) {
		EJBUtil.throwIllegalStateException
		    (3);
	    }
	    // Marks the thread's current transaction itself, so every participant in it is doomed, not
	    // just this bean.
	    trans.setRollbackOnly();
	} catch (SystemException x) {
	    EJBUtil.throwIllegalStateException
		(2);
	}
    }

    /**
     * Read from the calling thread's session, not from the container, so it reflects whoever is
     * running now.
     */
    public AgiSession getSession() {
	return AmbryThread.getCurrentSession();
    }

    public AgiDatabase getDatabase() {
	return m_container.getDatabase();
    }

    public AgiServer getServer() {
	return AmbryThread.getCurrentSession().getAgiServer();
    }

    protected abstract void destroyBean();

    //
    // rebuild the transient state from the home
    //
    protected void finishRestore(AgoHome home) {
	// Container, manager, bean info and homes are transient, so they are restored from the home in
	// this order before the invocation context is built.
	m_container = (AgoEJB2Container)home.getContainer();
	m_icMgr = AgInvocationCtxMgrFactory.getInvocationContextMgr();
	AgoRemoteLocalBeanInfo info = (AgoRemoteLocalBeanInfo)home.getBeanInfo();
	m_info = info;
	m_home = info.getEJBHome();
	m_localHome = info.getEJBLocalHome();
	// A fresh invocation context is built from the bean's resource references and instance type,
	// then deactivated at once; it is kept in m_invCtxt.
	m_invCtxt = m_icMgr.createInvocationContext
	    (m_info.getResourceReferences(), m_info.getInstanceType());
	m_icMgr.deActivateInvocationContext(false);
    }
}
