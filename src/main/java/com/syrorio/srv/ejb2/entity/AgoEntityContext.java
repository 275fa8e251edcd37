package com.syrorio.srv.ejb2.entity;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.security.Principal;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.Handle;
import javax.ejb.NoSuchObjectLocalException;

/**
 * The EntityContext is used with entity beans for container callbacks.
 */
public class AgoEntityContext extends AgoEJBContext implements EntityContext {
	private EJBObject m_ejbObject;
	private EJBLocalObject m_ejbLocalObject;
	protected Object m_primaryKey;
	private Handle m_handle;
	private AgoCompletionAction m_action;
	private boolean m_modified = false;
	private boolean m_gone;
	protected boolean m_loaded;
	protected EntityBean m_bean;

	/*
	 * Bean states are defined here
	 */
	public static final int POOLED = 0;
	public static final int READY = 1;
	public static final int CACHED = 2;
	public static final int DESTROYED = 3;
	private int m_state = POOLED;
	private boolean m_flushing = false;
	private int m_callCount = 0;

	public AgoEntityContext(AgoRemoteLocalBeanInfo info) {
		super(info);
	}

	/**
	 * @param m - mark true to indicate pending updates held in tx cache of
	 *        entity localtx
	 */
	public void setFlushing(boolean m) {
		m_flushing = m;
	}

	/**
	 * @see #setFlushing
	 */
	public boolean isFlushing() {
		return m_flushing;
	}

	/**
	 * @param m - updated or not
	 */
	public void setModified(boolean m) {
		m_modified = m;
	}

	/**
	 * @return true if entity has been updated. False is returned if last update
	 *         was already flushed.
	 */
	public boolean isModified() {
		return m_modified;
	}

	/**
	 * @param o the primary key assoc with entity
	 */
	public void setPrimaryKey(Object o) {
		m_primaryKey = o;
	}

	/**
	 * @param b the entity bean held by this context
	 */
	public void setBean(EntityBean b) {
		m_bean = b;
	}

	public EntityBean getBean() {
		return m_bean;
	}

	/**
	 * @param s state of this context
	 */
	public void setState(int s) {
		m_state = s;
	}

	/**
	 * Returns current state of this instance.
	 */
	public int getState() {
		return m_state;
	}

	/**
	 * Completion action associated with this context.
	 * 
	 * @param a action
	 */
	public void setAction(AgoCompletionAction a) {
		m_action = a;
	}

	/**
	 * Completion action associated with this context.
	 */
	public AgoCompletionAction getAction() {
		return m_action;
	}

	/**
	 * Return whether context was just repooled.
	 */
	public boolean isRepooled() {
		// A context counts as repooled when it has no action, or when resetContext has detached it
		// from its action by clearing the action's context.
		return ((null == m_action) || (null == m_action.getContext()));
	}

	/**
	 * @return Handle the Handle that was saved in setHandle
	 */
	protected Handle getHandle() {
		return m_handle;
	}

	/**
	 * @param handle A handle that can be saved in the context and used to
	 *        obtain a remote reference to the EJB
	 */
	protected void setHandle(Handle handle) {
		m_handle = handle;
	}

	protected EntityBean loadBean() {
		// Activation and load happen at most once per loaded cycle; the flag is set before the
		// callbacks, so a failing ejbActivate or ejbLoad still leaves the context marked loaded.
		if (!m_loaded) {
			m_loaded = true;
			try {
				m_bean.ejbActivate();
				m_bean.ejbLoad();
			}
			catch (Exception x) {
				throw m_container.handleCallbackExceptions(x, this);
			}
		}
		return m_bean;
	}

	protected AgiInvocationContext activateInvocationContext() {
		if (null != m_invCtxt) {
			m_icMgr.setActiveInvocationContext(m_invCtxt);
		}
		else {
			// A new invocation context is created only on first use; later calls re-activate the
			// saved one instead of creating another.
			m_invCtxt = m_icMgr.createInvocationContext(m_info.getResourceReferences(), 2);
		}
		return m_invCtxt;
	}

	protected void setInvocationContext(AgiInvocationContext invCtxt) {
		m_invCtxt = invCtxt;
	}

	protected void deactivateInvocationContext(boolean save) {
		m_icMgr.deActivateInvocationContext(save);
	}

	protected void destroyBean() {
		// State turns DESTROYED only when a bean was attached, so a second call does not change
		// the state.
		if (null != m_bean) {
			m_bean = null;
			m_state = DESTROYED;
		}
	}

	protected void resetContext() {

		// Persistence-managed beans release their own state before the context fields are cleared,
		// while m_bean is still set.
		if ((null != m_bean) && (m_bean instanceof AgpmiPersistence)) {
			((AgpmiPersistence) m_bean).cleanup();
		}

		// The action's back-reference is cleared so isRepooled reports true for any holder of that
		// action.
		if (null != m_action) {
			m_action.setContext(null);
		}

		m_action = null;
		m_invCtxt = null;
		m_ejbObject = null;
		m_ejbLocalObject = null;
		m_primaryKey = null;
		m_handle = null;
		m_gone = false;
		m_loaded = false;
		m_callCount = 0;
		m_modified = false;
		// m_bean is kept on purpose, so poolContext can hand the same instance back to the free
		// pool.
		m_state = POOLED;
	}

	/**
	 * Forces any updates in action ctxt to be flushed to database.
	 */
	public void flushTransactionCache() {
		if (null == m_action) {
			throw new java.lang.IllegalStateException();
		}
		AgoTransactionContext tctx = m_action.getTransactionContext();
		// Read-only of noFlushing means a missing transaction context or a bean info that disables
		// flushing makes this call a no-op.
		if ((tctx != null) && !((AgoEntityBeanInfo) m_info).noFlushing()) {
			tctx.flushTransactionCache(false);
		}

	}

	protected void poolContext() {
		// A destroyed context is returned to the pool without a reset, together with its now null
		// bean.
		if (m_state != DESTROYED)
			resetContext();
		((AgoRemoteLocalBeanInfo) m_info).putFreeContext(this, m_bean);
	}

	public EJBException beforeCompletion(boolean c) {
		if (m_loaded) {
			// Nothing is stored unless the bean was loaded and either changed or the caller forces
			// it with c.
			if (m_modified || c) {

				AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
				// The bean's own invocation context must be active while ejbStore runs; it is
				// reactivated when another one is current.
				if ((null == m_invCtxt) || !m_invCtxt.equals(invCtxt))
					activateInvocationContext();

				Thread th = Thread.currentThread();
				ClassLoader oldContextClassLoader = th.getContextClassLoader();
				ClassLoader newContextClassLoader = m_info.getClassLoader();

				AgMetaData oldBeanMeta = AmbryThread.getJavaCompEnvMeta();
				AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

				// The bean's class loader and java:comp/env metadata are installed for the store
				// callback and restored in the finally block, even on failure.
				if (!newContextClassLoader.equals(oldContextClassLoader))
					th.setContextClassLoader(newContextClassLoader);
				AmbryThread.setJavaCompEnvMeta(newBeanMeta);

				EJBException e = null;

				try {
					if (m_loaded) {
						// A removed or destroyed bean is skipped; the finally block still
						// deactivates the invocation context and restores the thread state.
						if (m_gone || (m_bean == null))
							return null;

						try {
							m_bean.ejbStore();
							// The modified flag is cleared only after a successful store, so a
							// failed store stays pending.
							m_modified = false;
						}
						catch (Exception x) {
							// Callback failures are returned rather than thrown so the caller can
							// finish completing other contexts.
							e = m_container.handleCallbackExceptions(x, this);
						}
					}
				} finally {
					AgoEntityBeanInfo ebinfo = (AgoEntityBeanInfo) m_info;
					// Read-only and exclusive-access beans never save the invocation context on
					// deactivation; others save it only when c is true.
					if (ebinfo.isReadOnly() || ebinfo.exclusiveAccess()) {
						m_icMgr.deActivateInvocationContext(false);
					}
					else {
						m_icMgr.deActivateInvocationContext(c);
					}

					if (!newContextClassLoader.equals(oldContextClassLoader))
						th.setContextClassLoader(oldContextClassLoader);
					AmbryThread.setJavaCompEnvMeta(oldBeanMeta);

				}
				return e;
			}
		}
		return null;
	}

	/*
	 * this doesn't de-register the invocation context
	 */
	EJBException beforeTxCompletion(boolean c, List sqls, List rows) {
		if (m_loaded) {
			if (m_modified || c) {

				// Unlike beforeCompletion, this leaves the invocation context active and only
				// collects update SQL into sqls and rows for a later batch.
				if (m_bean == null)
					return null;

				AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
				if ((null == m_invCtxt) || !m_invCtxt.equals(invCtxt))
					activateInvocationContext();

				Thread th = Thread.currentThread();
				ClassLoader oldContextClassLoader = th.getContextClassLoader();
				ClassLoader newContextClassLoader = m_info.getClassLoader();

				try {
					if (m_loaded) {
						if (m_gone || (m_bean == null))
							return null;

						((AgpmiPersistence) m_bean).saveUpdateSQL(sqls, rows);
						m_modified = false;
					}
				}
				catch (Exception x) {
					return m_container.handleCallbackExceptions(x, this);
				}
				finally {

					// The context class loader is restored here but never switched to the bean's
					// loader, so the check only matters if something else changed it.
					if (!newContextClassLoader.equals(oldContextClassLoader))
						th.setContextClassLoader(oldContextClassLoader);
				}

				return null;
			}
		}
		return null;
	}

	// cleans active invocation context
	void cleanupIC(boolean commit) {
		// Only persistence-managed beans have an invocation context to clean up here; the save
		// rule matches beforeCompletion.
		if (m_bean instanceof AgpmiPersistence) {
			AgoEntityBeanInfo ebinfo = (AgoEntityBeanInfo) m_info;
			if (ebinfo.isReadOnly() || ebinfo.exclusiveAccess()) {
				m_icMgr.deActivateInvocationContext(false);
			}
			else {
				m_icMgr.deActivateInvocationContext(commit);
			}
		}
	}

	EJBException bulkComplete(boolean c, List sqls, List rows) {

		Thread th = Thread.currentThread();
		ClassLoader oldContextClassLoader = th.getContextClassLoader();
		ClassLoader newContextClassLoader = m_info.getClassLoader();

		if (!newContextClassLoader.equals(oldContextClassLoader))
			th.setContextClassLoader(newContextClassLoader);

		EJBException e = null;
		try {
			if (m_bean == null)
				return null; 	// entity destroyed within tx

			try {
				((AgpmiPersistence) m_bean).getPersistenceDelegate().storeStates(sqls, rows);
				return null;
			}
			catch (Exception x) {
				e = m_container.handleCallbackExceptions(x, this);
			}
		} finally {
			AgoEntityBeanInfo ebinfo = (AgoEntityBeanInfo) m_info;
			if (ebinfo.isReadOnly() || ebinfo.exclusiveAccess()) {
				m_icMgr.deActivateInvocationContext(false);
			}
			else {
				m_icMgr.deActivateInvocationContext(c);
			}
			if (!newContextClassLoader.equals(oldContextClassLoader))
				th.setContextClassLoader(oldContextClassLoader);
		}
		return e;
	}

	/**
	 * Checks whether this context holds the bean of the given home's bean class
	 * with the given primary key.
	 * 
	 * @param key The primary key to check equality with
	 * @param home the home whose bean class is compared
	 */
	public boolean equals(Object key, AgoEntityHome home) {
		// check bean class first
		if (home.getBeanInfo().getBeanClassName().equals(m_info.getBeanClassName())) {
			if (key.equals(m_primaryKey))
				return true;
		}
		return false;
	}

	/**
	 * Set the EJBObject.
	 * 
	 * @param ejbo an EJBObject
	 */
	public void setEJBObject(EJBObject ejbo) {
		m_ejbObject = ejbo;
	}

	/**
	 * Set the EJBLocalObject.
	 * 
	 * @param elo an EJBLocalObject
	 */
	public void setEJBLocalObject(EJBLocalObject elo) {
		m_ejbLocalObject = elo;
	}

	/**
	 * True if bean was loaded into ctxt.
	 */
	protected boolean isBeanLoaded() {
		return this.m_loaded;
	}

	protected void setBeanLoaded(boolean s) {
		this.m_loaded = s;
	}

	/**
	 * Checks whether the bean was removed, else throws
	 * NoSuchObjectLocalException.
	 */
	protected void checkIfValid() {
		if (m_gone) {
			throw new NoSuchObjectLocalException(EJB2Rsrc.getIC().getString(EJB2Rsrc.ERR_NO_ENTITY_OBJECT_EXISTS));
		}
	}

	protected boolean isBeanGone() {
		return m_gone;
	}

	/**
	 * Marks this bean as removed.
	 * 
	 * @param d delete in process
	 */
	public void setBeanGone(boolean d) {
		m_gone = d;
	}

	/**
	 * Returns a reference to the EJBLocalObject that is currently associated
	 * with the instance.
	 * 
	 * @exception IllegalStateException
	 */
	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		if ((m_ejbLocalObject == null) || (m_primaryKey == null))
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalObject", null);
		return m_ejbLocalObject;
	}

	/**
	 * Returns a reference to the EJBObject that is currently associated with the
	 * instance, exported through the remote home.
	 * 
	 * @exception IllegalStateException
	 */
	public EJBObject getEJBObject() throws IllegalStateException {
		AgoRemoteEntityHome home = (AgoRemoteEntityHome) getEJBHome();
		if ((m_primaryKey == null) || (m_ejbObject == null)) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBObject", null);
		}
		// A remote reference is exported fresh from the primary key each call; the stored
		// m_ejbObject only serves as the bound check.
		return home.exportEntityObject(m_primaryKey);
	}

	/**
	 * Obtain the primary key for the entity bean.
	 * 
	 * @exception IllegalStateException
	 */
	public Object getPrimaryKey() throws IllegalStateException {
		// The primary key is available only once the context is bound to a local or remote object
		// and a key is set.
		if (((m_ejbObject == null) && (m_ejbLocalObject == null)) || (m_primaryKey == null)) {
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getPrimaryKey", null);
		}
		return m_primaryKey;
	}

	/**
	 * See whether or not caller has only allowed rollback. Delegates to
	 * {@link AgoEJBContext#getRollbackOnly}.
	 * 
	 * @exception IllegalStateException If no bean is set
	 */
	public boolean getRollbackOnly() {
		if (null == m_bean)
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getRollbackOnly", null);
		return super.getRollbackOnly();
	}

	/**
	 * See whether caller belongs to a principal in named role. Delegates to
	 * {@link AgoEJBContext#isCallerInRole}.
	 * 
	 * @exception IllegalStateException If no bean is set
	 */
	public boolean isCallerInRole(String r) {
		if (null == m_bean)
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "isCallerInRole", null);
		return super.isCallerInRole(r);
	}

	/**
	 * Allow transaction to be only rolled back. Delegates to
	 * {@link AgoEJBContext#setRollbackOnly}.
	 * 
	 * @exception IllegalStateException If no bean is set
	 */
	public void setRollbackOnly() {
		if (null == m_bean)
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "setRollbackOnly", null);
		super.setRollbackOnly();
	}

	/**
	 * Return the Principal that identifies the caller. Delegates to
	 * {@link AgoEJBContext#getCallerPrincipal}.
	 * 
	 * @exception IllegalStateException If no bean is set
	 */
	public Principal getCallerPrincipal() {
		if (null == m_bean)
			EJBUtil.throwIllegalStateException(EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getCallerPrincipal", null);
		return super.getCallerPrincipal();
	}

	protected void checkCallerBegin() {
		// A non-reentrant bean that is already inside a call is refused; every successful
		// checkCallerBegin must be paired with checkCallerEnd or later calls stay blocked.
		if (!((AgoEntityBeanInfo) m_info).isBeanReentrant() && 0 < m_callCount) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_BROKEN_NON_REENTRANT);
		}
		m_callCount++;
	}

	protected void checkCallerEnd() {
		m_callCount--;
	}
}
