package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgoThreadStats;
import com.syrorio.srv.trans.AgTransactionManager;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Locale;

import javax.security.auth.login.LoginContext;
import javax.transaction.InvalidTransactionException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * Thread that carries an AgiSession and busy-time statistics. Threads that are not AmbryThreads
 * keep their session in g_threadSessions instead.
 */
public class AmbryThread extends Thread
{
	// global thread sessions
	private static Hashtable g_threadSessions = new Hashtable();

	// instance attributes
	private volatile String              m_status;
	/**
	 * Never null after init; resetSession reverts it to the default session from AgWebbaseMgr.
	 */
	private volatile AgiSession			m_session;
	private volatile AgiStatistics		m_stats;
	
	// Store a reference to the current JavaComp environment for the thread.
	private static ThreadLocal tl_JavaCompEnv = new ThreadLocal();

	// Static reference to a login context stack abstraction.
	private static AgiLoginContextStack g_loginContextStack = null;
	
	public AmbryThread(String name)
	{
        super(name);
		init();
	}

	public AmbryThread(Runnable target, String name)
	{
        super(target, name);
		init();
	}

	public AmbryThread(ThreadGroup group, String name)
	{
        super(group, name);
		init();
	}

	public AmbryThread(ThreadGroup group, Runnable target, String name)
	{
        super(group, target, name);
		init();
	}
	private void init()
	{
		m_status = null;
		m_session = AgWebbaseMgr.getSession();
		m_stats = new AgoStatistics("Ambry Thread",
										"Statistics for an ambry thread",
										AgoThreadStats.getDescriptor());
		m_stats.set(AgoThreadStats.CREATE_TIME,
										System.currentTimeMillis());
	}

	public void markBusy(String status)
	{
		long now = System.currentTimeMillis();
		m_status = status;
		// Only the first markBusy after an idle sets the start time, so nested busy marks do not
		// restart the clock.
		if (m_stats.getValue(AgoThreadStats.BUSY_START_TIME) == 0)
			m_stats.set(AgoThreadStats.BUSY_START_TIME, now);
		AmbryThreadLog.addEntry(this, status, now);
	}

	public void markIdle(String status)
	{
		long now = System.currentTimeMillis();
		m_status = status;
		long busyStartTime = m_stats.getValue(AgoThreadStats.BUSY_START_TIME);
		// A zero start means the thread was not busy, so no time gets added. For example, busy at
		// 1000 and idle at 1500 adds 500 ms.
		if (busyStartTime != 0)
		{
			m_stats.inc(AgoThreadStats.BUSY_CUM_TIME, now - busyStartTime);
		}
		m_stats.reset(AgoThreadStats.BUSY_START_TIME);
		AmbryThreadLog.addEntry(this, status, now);
	}

	public String getStatus()
	{
		return(m_status);
	}

	/**
	 * Get the number of milliseconds the thread has been busy.
	 */
	public long getBusyElapsedMillis()
	{
		return(m_stats.getValue(AgoThreadStats.BUSY_CUM_TIME));
	}

	/**
	 * Get the start time of this thread in host clock.
	 */
	public long getStartTimeMillis()
	{
		return(m_stats.getValue(AgoThreadStats.CREATE_TIME));
	}

	public void setSession(AgiSession session, boolean setSessionId)
	{
		// pushSessionLoginContext dereferences the session, so null is rejected here up front.
		Assert.isNonNull(session, "Null session passed to AmbryThread.setSession");
		m_session = session;
		if (setSessionId)
		{
			// Every push here should be paired with popSessionLoginContext in resetSession, or the
			// login context stack grows.
			pushSessionLoginContext(m_session);
		}
	}

	public AgiSession getSession()
	{
		return(m_session);
	}
	
	public void resetSession()
	{
		AgiSession oldSession = m_session;
		// The old session is captured first because the pop has to use the login context of the
		// session being left.
		m_session = AgWebbaseMgr.getSession();
		popSessionLoginContext(oldSession);
	}

	/**
	 * Set the current session that the thread is running under.
	 * Usually called by the thread pool when a job is allocated.
	 *
	 * @param sess	Current thread's associated session
	 */
	public static void setCurrentSession(AgiSession sess)
	{
		// A null meta clears the JavaComp environment.
		setCurrentSession(sess, null);	// Use default JavaComp environment meta-data	
	}

	/**
	 * Set the current session that the thread is running under. Set
	 * the meta-data holding the JavaComp environment.
	 * Usually called by the thread pool when a job is allocated.
	 *
	 * @param sess	Current thread's associated session
	 * @param meta	Meta-data associated with JavaComp environment either
	 * 			a catalog or tailor config.
	 */
	public static void setCurrentSession(AgiSession sess, AgMetaData meta)
	{
		// AmbryThreads keep their own session field, while other threads are tracked in the shared
		// table, keyed by Thread.
		Thread cur = Thread.currentThread();
		setJavaCompEnvMeta(meta);
		if (cur instanceof AmbryThread)
		{
			((AmbryThread)cur).setSession(sess, true);
		}
		else if (sess != AgWebbaseMgr.getSession())
		{
			g_threadSessions.put(cur, sess);
			pushSessionLoginContext(sess);
		}
		else
		{
			g_threadSessions.remove(cur);
			popSessionLoginContext(sess);
		}
	}

	/**
	 * Get the AgiSession associated with this thread.  Threads that have
	 * been created and pooled by us will always return a valid session.
	 * However, threads not managed by us may return a null session.
	 */
	public static AgiSession getCurrentSession()
	{
		Thread cur = Thread.currentThread();
		if (cur instanceof AmbryThread)
		{
			return(((AmbryThread)cur).getSession());
		}
		else
		{
			// A thread with no entry falls back to the default session, which can be null for
			// threads outside this pool.
			AgiSession sess = (AgiSession)g_threadSessions.get(cur);
			if (sess == null)
				sess = AgWebbaseMgr.getSession();
			return(sess);
		}
	}

	/**
	 * Reset the session associated with this thread.
	 * This function is intended to be called only by the thread pool. 
	 */
	public static void resetCurrentSession()
	{
		Thread cur = Thread.currentThread();
		if (cur instanceof AmbryThread)
		{
			((AmbryThread)cur).resetSession();
		}
		else
		{
			AgiSession sess = (AgiSession)g_threadSessions.remove(cur);
			if (sess != null)
				popSessionLoginContext(sess);
		}
	}

	/**
	 * Associate the passed in transaction with the current
	 * thread.  This method is called from the thread pool to
	 * setup the application transaction context of newly
	 * allocated threads.
	 */
	public static void setCurrentTransaction(Transaction trans)
												throws AgoUnrecoverableSystemException
	{
		try
		{
			Transaction currentTrans = null;
			currentTrans = AgTransactionManager.getTransactionManager().getTransaction();

			// If the two transactions are different, then either
			// dissociate the current one if non-null, and switch
			// to the new one if non-null
			if (currentTrans != trans)
			{
				if (currentTrans != null)
					AgTransactionManager.getTransactionManager().suspend();
				if (null != trans)
					AgTransactionManager.getTransactionManager().resume(trans);
			}
		}
		catch (InvalidTransactionException e)
		{
			throw new AgoUnrecoverableSystemException(e, e.getMessage());
		}
		catch (SystemException e)
		{
			throw new AgoUnrecoverableSystemException(e, e.getMessage());
		}
	}

	public static Principal getCurrentPrincipal()
	{
		AgiSession session = getCurrentSession();
		// Throws NullPointerException if the current session is null.
		return(session.getPrincipal());
	}

	/**
	 * Set the run-as principal
	 */
	public static Principal setRunAsIdentity(Principal runAsIdentity)
	{
		AgiSession session = getCurrentSession();
		Principal oldIdentity = session.getRunAsIdentity();
		session.setRunAsIdentity(runAsIdentity);
		return(oldIdentity);
	}

	public Locale getCurrentLocale()
	{
		AgiSession session = getCurrentSession();
		return(session.getLocale());
	}

	public AgiStatistics getAgiStatistics()
	{
		return(m_stats);
	}
	
	/**
	 * Get the meta data associated with the JavaComp environment.
	 * @return AgMetaData A reference to the meta data or null, if not assigned.
	 * @see setJavaCompEnvMeta(AgMetaData meta)
	 */
	public static AgMetaData getJavaCompEnvMeta()
	{
		return (AgMetaData) (tl_JavaCompEnv.get());
	}

	/**
	 * Sets the meta data reference for the current execution environment.
	 * @param meta A reference to meta data or null.
	 */
	public static void setJavaCompEnvMeta(AgMetaData meta)
	{
		tl_JavaCompEnv.set(meta);
	}
	
	/**
	* Sets the reference to the login context stack. A reference to the
	* stack is required to allow proper operation of JAAS.
	*
	* @param ctxt	Reference to the stack object.
	*/
	public static void setLoginContextStack(AgiLoginContextStack ctxt)
	{
		g_loginContextStack = ctxt;
	}

	/**
	 * Pushes the current session's login context onto the
	 * login context stack. This explicitly establishes the
	 * thread as current. This is a required step in using
	 * JAAS.
	 *
	 * @param session	The session, which contains the
	 *			current JAAS login context.
	 */
	private static void pushSessionLoginContext(AgiSession session)
	{
		// setLoginContextStack must have been called before any session with a login context is
		// pushed.
		Assert.isNonNull(g_loginContextStack,
			"Attempt to push login context before stack inited!");
		LoginContext ctxt = session.getLoginContext();
		// A session without a login context pushes nothing, and the matching pop below also skips
		// it, keeping the stack balanced.
		if (ctxt != null)
		{
			g_loginContextStack.pushCurrentLoginContext(ctxt);
		}
	}

	/**
	 * Pops the current JAAS login context from the current
	 * thread if the session has a login context.
	 *
	 * @param session	The current session.
	 */
	private static void popSessionLoginContext(AgiSession session)
	{
		Assert.isNonNull(g_loginContextStack,
			"Attempt to pop login context before stack inited!");
		LoginContext ctxt = session.getLoginContext();
		if (ctxt != null)
		{
			g_loginContextStack.popCurrentLoginContext();
		}
	}
}
