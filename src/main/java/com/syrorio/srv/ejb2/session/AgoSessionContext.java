/*
 * Session-bean context that lets the EJB context operations run only in the bean's allowed
 * lifecycle and transaction states. The container fills it in with setBean, with setHasEJBObject
 * or setEJBLocalObject, and with setEjbCreated. The caller and user-transaction queries check
 * those flags before delegating to AgoEJBContext. Rollback-only calls are routed to an
 * illegal-state error for bean-managed transactions. A null bean marks the session as removed,
 * which checkIfValid reports as NoSuchObjectLocalException.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import java.security.Principal;

import javax.ejb.EJBLocalObject;
import javax.ejb.Handle;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

public abstract class AgoSessionContext extends AgoEJBContext implements
	SessionContext {

	/**
	 * Set by setHasEJBObject; with m_ejbLocalObject it tells whether any component view exists,
	 * which the caller and user-transaction queries require.
	 */
	protected boolean m_hasEjbObject;
	protected EJBLocalObject m_ejbLocalObject;
	/**
	 * Stays false until setEjbCreated runs; caller identity queries need it true.
	 */
	protected boolean m_ejbCreated;
	protected String m_sessionID;
	protected Handle m_handle;
	/**
	 * Null means the session was removed or never bound; checkIfValid tests exactly this.
	 */
	protected SessionBean m_bean;

	public SessionBean getBean() {
		return m_bean;
	}

	/**
	 * Only this constructor sets m_ejbCreated explicitly; the info constructor leaves it at Java's
	 * default false.
	 */
	public AgoSessionContext() {
		super();
		m_ejbCreated = false;
	}

	public AgoSessionContext(AgoRemoteLocalBeanInfo info) {
		super(info);
	}

	public void setBean(SessionBean bean) {
		m_bean = bean;
	}

	public void setHasEJBObject() {
		m_hasEjbObject = true;
	}

	public void setEJBLocalObject(EJBLocalObject ejbLocalObject) {
		m_ejbLocalObject = ejbLocalObject;
	}

	public boolean getRollbackOnly() {
		// Rollback-only belongs to container-managed transactions, so with bean-managed
		// demarcation the call goes to the illegal-state error instead of the base class.
		if (m_info.isBeanManagedTransaction()) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_BMT_NO_ROLLBACKONLY);
		}
		return super.getRollbackOnly();
	}

	public void setRollbackOnly() {
		if (m_info.isBeanManagedTransaction()) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_BMT_NO_ROLLBACKONLY);
		}
		super.setRollbackOnly();
	}

	/**
	 * This method check to see if user transactions are allowed.
	 * 
	 */
	public synchronized UserTransaction getUserTransaction()
			throws IllegalStateException {
		// Without a remote view flag or a local object the context has no component yet, so the
		// call is rejected.
		if (!m_hasEjbObject && m_ejbLocalObject == null) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getUserTransaction", null);
		}

		// Even with a view, only beans that demarcate their own transactions may obtain the
		// UserTransaction.
		if (!m_info.isBeanManagedTransaction()) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_USER_TRANS_NOT_ALLOWED);
		}
		return AgTransactionManager.getUserTransaction();
	}

	/**
	 * This method check to see if isCallerInRole is allowed
	 * 
	 */
	public boolean isCallerInRole(String role) {
		// Caller identity also requires setEjbCreated to have run, so a context whose bean is
		// still being created is rejected even when a view exists.
		if ((!m_hasEjbObject && m_ejbLocalObject == null) || !m_ejbCreated) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "isCallerInRole", null);
		}
		return super.isCallerInRole(role);
	}

	/**
	 * This method check to see if getCallerPrincipal is allowed
	 * 
	 */
	public Principal getCallerPrincipal() throws IllegalStateException {
		if ((!m_hasEjbObject && m_ejbLocalObject == null) || !m_ejbCreated) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getCallerPrincipal", null);
		}
		return super.getCallerPrincipal();
	}

	public void setEjbCreated() {
		m_ejbCreated = true;
	}

	/**
	 * This method checks if the context is still valid. A request on a removed
	 * session component will result in a NoSuchObjectLocalException.
	 * 
	 */
	public void checkIfValid() {
		if (m_bean == null) {
			throw new NoSuchObjectLocalException(EJBUtil.getString(EJB2Rsrc.ERR_NO_SESSION_OBJECT_EXISTS));
		}
	}

}
