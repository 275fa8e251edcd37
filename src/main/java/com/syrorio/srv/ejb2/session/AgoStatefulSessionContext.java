/*
 * Holds the container-side state of one stateful session bean: its key, a call counter that blocks
 * reentry, a lifecycle state, and the hooks that pass transaction events on to the bean.
 * tryToPassivate calls ejbPassivate, serializes this whole context through an EJB object stream
 * and writes it to a database row named by the key's string, inserting the first time and updating
 * afterwards. checkIfValid reaches activateIfNecessary, which runs ejbActivate on a PASSIVE or
 * LOADED bean. State changes happen under this object's monitor, slow callbacks run outside it,
 * and waiting threads are woken with notifyAll. Most bean callbacks run with the bean's class
 * loader and environment metadata set on the thread, and restore the old ones afterward.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgiRecoverableSessBean;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.dbutil.SessBeanHelper;
import com.syrorio.srv.ejb2.base.AgoHome;
import com.syrorio.srv.ejb2.base.AgoReentrantException;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.ejbutil.AgoEJBObjectOutputStream;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.SessionSynchronization;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class AgoStatefulSessionContext extends AgoSessionContext
	implements SessionContext, SessionSynchronization, Serializable,
	AgiRecoverableSessBean
{
	/**
	 * Its byte form is the EJB object ID and the remote-object lookup key, and its string form
	 * names the database row.
	 */
	private AgoStatefulSessionKey m_key;
	/**
	 * Number of calls in progress; checkCallerBegin allows at most one, and tryToPassivate refuses
	 * while it is above zero.
	 */
	private int m_callCount;
	/**
	 * Exceptions from the transaction callbacks are stored here after container handling, not
	 * thrown.
	 */
	protected Exception m_sessSyncException = null;
	protected AgoSessionSynchronization m_sessSync;
	/**
	 * Transient, so it is not written out on passivation; finishRestore clears it, and
	 * tryToPassivate refuses while it is set and not committed.
	 */
	protected transient Transaction m_beanTrans;
	protected boolean m_registered;
	/**
	 * Takes one of the state constants below; the activation and passivation paths change it only
	 * while holding this object's monitor.
	 */
	protected int m_state;

	/**
	 * Tells whether a database row already exists for this key, which decides between update and
	 * insert.
	 */
	private boolean m_wasSaved;

	//
	// Do NOT initialize this field when it is created
	//
	private transient long m_lastUsedTime;

	//
	// To be set to true (false) when SessionSync calls
	// beforeCompletion (afterCompletion)
	//
	private boolean m_inSync;

	//
	// State of bean
	//
	private static final int ACTIVE         = 1;
	/**
	 * PASSIVATING and ACTIVATING are in-between states; threads that see them wait on this object
	 * until notifyAll.
	 */
	private static final int PASSIVATING    = 2;
	private static final int PASSIVE        = 3;
	private static final int ACTIVATING     = 4;
	private static final int LOADED         = 5; // Newly revived bean

	// ---------------------------------------------------------------
	public	AgoStatefulSessionContext()
	{
		//
		// Needed by Java serialization
		//
	}

	/**
	 * A new bean starts ACTIVE with no saved row, and is stamped as used now so idle checks count
	 * from its creation.
	 */
	public	AgoStatefulSessionContext(AgoStatefulSessionKey key,
		AgoRemoteLocalBeanInfo info)
	{
		super(info);

		m_key = key;
		m_state = ACTIVE;
		m_wasSaved = false;

		m_ejbCreated = true;
		setLastUsedTime();
	}

	// ---------------------------------------------------------------
	protected boolean isRegistered()
	{
		return m_registered;
	}

	protected void setRegistered(boolean registered)
	{
		m_registered = registered;
	}

	protected void setSessionSync()
	{
		m_sessSync = new AgoSessionSynchronization(this);
	}

	protected AgoSessionSynchronization getSessionSync()
	{
		return m_sessSync;
	}
	
	// ----------------------------------------------------------
	// SessionContext iface
	// ----------------------------------------------------------
	public EJBLocalObject getEJBLocalObject()
		throws IllegalStateException
	{
		// Throws an illegal-state error naming the operation when no local object was set.
		if (m_ejbLocalObject == null) EJBUtil.throwIllegalStateException(
			EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalObject", null);
		return m_ejbLocalObject;
	}

	public EJBObject getEJBObject()
		throws IllegalStateException
	{
		// The remote object is not stored here; each call looks it up from the remote home by the
		// key bytes.
		if (!m_hasEjbObject) EJBUtil.throwIllegalStateException(
			EJB2Rsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBObject", null);

		AgoRemoteStatefulSessionHome home =
				(AgoRemoteStatefulSessionHome)getEJBHome();
		return home.getExportedEJBObject(m_key.toByteArray());
	}

	public byte[] getEJBObjectID()
	{
		return m_key.toByteArray();
	}

	/**
	 * Removes the context from the remote home, or from the local home if there is no remote one;
	 * clearing m_bean makes a later afterCompletion skip the bean.
	 */
	protected void destroyBean()
	{
		AgoStatefulSessionHome home =
				(AgoStatefulSessionHome)getEJBHome();
		if (null == home)
		{
			home = (AgoStatefulSessionHome)getEJBLocalHome();
		}

		if (null != home)
		{
			home.removeContext(m_key);
		}
		m_bean = null;
	}

	// ---------------------------------------------------------------
	public void afterBegin()
	{
		Thread th = Thread.currentThread();
		ClassLoader oldContextClassLoader = th.getContextClassLoader();
		ClassLoader newContextClassLoader = m_info.getClassLoader();

		AgMetaData oldBeanMeta = 
			com.syrorio.srv.ambry.AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

		try
		{
			// The loader is switched only when it differs, and the finally block uses the same
			// test to restore it; the environment metadata is always swapped.
			if (!newContextClassLoader.equals(oldContextClassLoader))
			{
				th.setContextClassLoader(newContextClassLoader);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(newBeanMeta);
			((SessionSynchronization)m_bean).afterBegin();
		}
		catch (Exception x)
		{
			// The return still runs the finally block, so the thread's loader and metadata are
			// restored.
			m_sessSyncException = m_container.handleCallbackExceptions(x, this);
			return;
		}
		finally
		{
			if (!newContextClassLoader.equals(oldContextClassLoader))
			{
				th.setContextClassLoader(oldContextClassLoader);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}
	}

	public void beforeCompletion()
	{
		// Setting this first keeps tryToPassivate away from the bean until afterCompletion clears
		// it.
		synchronized(this)
		{
			m_inSync = true;
		}

		TransactionManager tm = AgTransactionManager.getTransactionManager();
		Thread th = Thread.currentThread();
		ClassLoader oldContextClassLoader = th.getContextClassLoader();
		ClassLoader newContextClassLoader = m_info.getClassLoader();

		AgMetaData oldBeanMeta = com.syrorio.srv.ambry.AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

		try
		{
			if (!newContextClassLoader.equals(oldContextClassLoader))
			{
				th.setContextClassLoader(newContextClassLoader);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(newBeanMeta);

			// Work only when the tx is not marked for rollback
			Transaction currTrans = tm.getTransaction();
			// A transaction marked for rollback skips the bean's beforeCompletion, but the finally
			// block still restores the thread.
			if ((currTrans != null) && (currTrans.getStatus() ==
					Status.STATUS_MARKED_ROLLBACK))
			{
				return;
			}
	
			((SessionSynchronization)m_bean).beforeCompletion();
		}
		catch (Exception x)
		{
			m_sessSyncException = m_container.handleCallbackExceptions(x, this);
			return;
		}
		finally
		{
			if (!newContextClassLoader.equals(oldContextClassLoader))
			{
				th.setContextClassLoader(oldContextClassLoader);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}
	}

	public void afterCompletion(boolean committed)
	{
		// Cleared first, so the flag resets even if the callback below fails.
		m_registered = false;

		AgMetaData oldBeanMeta = 
			com.syrorio.srv.ambry.AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

		try
		{
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(newBeanMeta);
			// Unlike the other callbacks, this one does not switch the class loader; it drops the
			// current thread's transaction from the container.
			m_container.removeTransaction(
					AgTransactionManager.getTransactionManager().getTransaction());

			// The bean may already have been destroyed
			if (null != m_bean)
			{
				((SessionSynchronization)m_bean).afterCompletion(committed);
			}
		}
		catch (Exception x)
		{
			m_sessSyncException = m_container.handleCallbackExceptions(x, this);
		}
		finally
		{
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}

		// Cleared only after the bean callback, so passivation cannot start while it runs.
		synchronized(this)
		{
			m_inSync = false;
		}
	}

	// ---------------------------------------------------------------
	protected AgiInvocationContext activateInvocationContext()
	{
		// The first call creates a context from the bean's resource references and instance type;
		// later calls make the stored one active again.
		if (null == m_invCtxt)
		{
			// Create an invocation context that allows access to 
			// the resources described by resRefs with authority 'type'
			m_invCtxt = m_icMgr.createInvocationContext(
						m_info.getResourceReferences(), m_info.getInstanceType());
		}
		else
		{
			// this will set this as current
			m_icMgr.setActiveInvocationContext(m_invCtxt);
		}

		return m_invCtxt;
	}

	protected void setInvocationContext(AgiInvocationContext invCtxt)
	{
		m_invCtxt = invCtxt;
	}

	protected void deactivateInvocationContext(boolean destroy)
	{
		AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
		// Acts only if the active context is this bean's; destroy also drops it so the next
		// activation creates a fresh one.
		if ((invCtxt != null) && (invCtxt.equals(m_invCtxt)))
		{
			m_icMgr.deActivateInvocationContext(destroy);
			if (destroy)
				m_invCtxt = null;
		}
	}

	/**
	 * Enforces non-reentrancy: with a count of 1 a second call throws and the count stays 1; each
	 * success must be paired with checkCallerEnd.
	 */
	protected synchronized void checkCallerBegin()
	{
		if (m_callCount > 0)
			throw new AgoReentrantException(
					EJB2Rsrc.getIC().getString(EJB2Rsrc.ERR_BROKEN_NON_REENTRANT));
		m_callCount++;
	}

	protected synchronized void checkCallerEnd()
	{
		// Fails if no earlier checkCallerBegin matched this call.
		Assert.isTrue(m_callCount > 0, "Call count is " + m_callCount);
		m_callCount--;
	}

	public void checkIfValid()
	{
		super.checkIfValid();
		// Runs the superclass check first, then brings a passivated bean back before use.
		activateIfNecessary();
	}
	// -----------------------------------------------------------
	// Implementation of passivation/activation
	// -----------------------------------------------------------
	synchronized void setLastUsedTime()
	{
		m_lastUsedTime = System.currentTimeMillis();
	}

	protected synchronized boolean isRecentlyUsed(long now,
		long threshold)
	{
		// Example: now 10000, last used 4000, threshold 6000 gives 6000 <= 6000, so true.
		return (now - m_lastUsedTime <= threshold ? true : false);
	}

	private void activateIfNecessary()
	{
		// Only a placeholder; an ACTIVE bean returns before it is used.
		int oldstate = PASSIVE; // initialize to something

		synchronized(this)
		{
			// Interrupts are swallowed and the loop keeps waiting until the other thread finishes.
			while (m_state == ACTIVATING || m_state == PASSIVATING)
			{
				try
				{
					this.wait();
				}
				catch (java.lang.InterruptedException ex)
				{
					// Continue to wait
				}
			}

			if (m_state == ACTIVE) return;
			oldstate = m_state;
			// Claims the activation, so other callers wait instead of activating too.
			m_state = ACTIVATING;
		}
		// lock released; activate bean

		activateSessionBean(oldstate);

		synchronized(this)
		{
			m_state = ACTIVE;
			this.notifyAll();
		}
	}


	// ----------------------------------------------------------
	public boolean tryToPassivate(Connection dbConn, byte[] key)
		throws javax.ejb.EJBException
	{
		// The connection must be an AgConnection or the cast fails.
		AgConnection conn = (AgConnection)dbConn;
		synchronized(this)
		{
			// A false result means the bean is busy now and passivation can be tried later.
			if (m_callCount > 0 || m_inSync) return false;

			// If the session has an associated transaction
			// that has not yet been committed, it cannot be
			// passivated

			try
			{
				if ((m_beanTrans != null) &&
					(m_beanTrans.getStatus() != Status.STATUS_COMMITTED))
				{
					return false;
				}
			}
			catch (javax.transaction.SystemException ex)
			{
				throw m_container.handleCallbackExceptions(ex, this);
			}

			// Already dealt with?
			while (m_state == PASSIVATING || m_state == ACTIVATING)
			{
				// Another thread activating means give up now; another thread passivating means
				// wait and check again.
				if (m_state == ACTIVATING)
				{
					// If someone else is activating it, simply return
					// and we'll try passivating it later
					//
					// If someone else is passivating it, wait for them
					//
					return false;
				}

				try
				{
					this.wait();
				}
				catch (java.lang.InterruptedException ex)
				{
					// Continue to wait
				}
			}
			// A freshly restored bean must first be activated; a PASSIVE one is already stored, so
			// it counts as success.
			if (m_state == LOADED) return false;
			if (m_state == PASSIVE) return true;

			m_state = PASSIVATING;
		}

		Thread th = Thread.currentThread();
		ClassLoader ocl = th.getContextClassLoader();

		AgMetaData oldBeanMeta = 
			com.syrorio.srv.ambry.AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

		boolean needActivate = false;
		try
		{
			ClassLoader cl = m_info.getClassLoader();
			if (!cl.equals(ocl))
			{
				th.setContextClassLoader(cl);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(newBeanMeta);

			activateInvocationContext();

			m_bean.ejbPassivate();
			// Set only after ejbPassivate succeeds, so a later failure calls ejbActivate to undo
			// it.
			needActivate = true;

			ByteBufferOutputStream bout = new ByteBufferOutputStream();
			ObjectOutputStream objOut = new AgoEJBObjectOutputStream(bout);
			// Writes the whole context, bean included; transient fields such as the transaction
			// and last-used time are left out.
			objOut.writeObject(this);
			objOut.flush();
			ByteBufferInputStream bin =
				new ByteBufferInputStream(bout.getBuffer());
			// The first passivation inserts the row, and later ones update it in place.
			if (m_wasSaved)
			{
				SessBeanHelper.updateObject(conn, m_key.toString(), bin);
			}
			else
			{
				SessBeanHelper.insertObject(conn, m_key.toString(), bin);
			}
			bout.close();
		}
		catch (java.lang.Exception ex)
		{
			AgoEJB2Debug.traceException(ex);

			//
			// Try to activate the bean again
			//
			if (needActivate)
			{
				try
				{
					m_bean.ejbActivate();
				}
				catch(java.lang.Exception ex2)
				{
					AgoEJB2Debug.traceException(ex2);
					// Ignore this second failure
				}
			}
			// On failure the state goes back to ACTIVE and waiters are woken before the converted
			// exception is thrown.
			synchronized(this)
			{
				m_state = ACTIVE;
				this.notifyAll();
			}
			throw m_container.handleCallbackExceptions(ex, this);
		}
		finally
		{
			// Deactivated without destroy, so the same invocation context is reused on the next
			// activation.
			deactivateInvocationContext(false);
			// Unlike the entry step, this restores the loader without comparing.
			th.setContextClassLoader(ocl);
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}

		synchronized(this)
		{
			// Marked PASSIVE and saved only after the row is written.
			m_state = PASSIVE;
			m_wasSaved = true;
			this.notifyAll();
		}
		return true;
	}

	protected void finishRestore(AgoHome home, boolean doDelete)
	{
		super.finishRestore(home);
		m_beanTrans = null;
		// While LOADED, tryToPassivate refuses the bean until activateIfNecessary makes it ACTIVE.
		m_state = LOADED;
		// With doDelete true the row counts as absent, so the next passivation inserts; with false
		// it updates.
		m_wasSaved = doDelete ? false : true; // reset state of row
		// A restored bean counts as just used, so idle passivation does not pick it at once.
		setLastUsedTime();
	}

	private void activateSessionBean(int oldstate)
	{
		Thread th = Thread.currentThread();
		ClassLoader ocl = th.getContextClassLoader();

		AgMetaData oldBeanMeta = 
			com.syrorio.srv.ambry.AmbryThread.getJavaCompEnvMeta();
		AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

		try
		{
			ClassLoader cl = m_info.getClassLoader();
			if (!cl.equals(ocl))
			{
				th.setContextClassLoader(cl);
			}
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(newBeanMeta);

			activateInvocationContext();
			m_bean.ejbActivate();
		}
		catch (java.lang.Exception ex)
		{
			// Puts back the PASSIVE or LOADED state and wakes waiters, so a later call can try
			// activation again.
			synchronized(this)
			{
				m_state = oldstate;
				this.notifyAll();
			}
			AgoEJB2Debug.traceException(ex);
			throw m_container.handleCallbackExceptions(ex, this);
		}
		finally
		{
			deactivateInvocationContext(false);
			th.setContextClassLoader(ocl);
			com.syrorio.srv.ambry.AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
		}
	}

	/**
	 * True after a successful passivation, or after a restore that did not delete the row.
	 */
	public boolean wasSaved()	{ return m_wasSaved; }
}
