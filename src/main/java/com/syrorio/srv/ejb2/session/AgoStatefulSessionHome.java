package com.syrorio.srv.ejb2.session;

import com.syrorio.rt.util.Assert;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.dbutil.SessBeanHelper;
import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.ejbutil.AgoEJBObjectInputStream;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.TransactionRequiredLocalException;
import javax.servlet.http.HttpSession;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Home for stateful session beans: keeps live contexts in the bean info table, passivates idle
 * ones to the database, reloads them on demand and removes them on timeout or HTTP session end.
 */
public abstract class AgoStatefulSessionHome extends AgoSessionHome {
    /**
     * A context used within this many milliseconds of the sweep is skipped by passivation, so
     * beans in active use are not written out.
     */
    private static final long g_recentUseThreshold = 30000; // 30 seconds.

    /**
     * The new bean is attached to the completion action so later steps of the call reach the same
     * instance.
     */
    protected SessionBean createBean(AgoCompletionAction action) {
        SessionBean bean = createBeanInternal();
        action.setBean(bean);

        return bean;
    }

    protected void putContext(final AgoStatefulSessionKey key,
                              final AgoSessionContext ctxt) {
        // Put the context in the table.
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;
        // The context must be in the table before the session ID is stamped; the stamp is what
        // doHomeCleanup matches on.
        info.putContext(key, ctxt);

        // Remember which HTTP session owns this bean.
        ctxt.m_sessionID = AmbryThread.getCurrentSession().getID();
    }

    /**
     * Returns the context for the key, or null if it is neither in the table nor stored in the
     * database.
     */
    protected AgoSessionContext getContext(final AgoStatefulSessionKey key) {
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;

        AgoSessionContext ctxt = info.getContext(key);
        if(ctxt == null) {
            // We don't have it, so see if we support passivation and if we have passivated any.
            // If we haven't passivated any, we don't need to hit the DB to find out we don't
            // have it.
            if(info.isRecoverableBean() || info.hasPassivated()) {
                // Only reached on a table miss; recoverable beans may be in the database even if
                // this home never passivated one.
                ctxt = tryToLoadStatefulContext(key);
            }
        }

        return ctxt;
    }

    /**
     * The context removed from the table may be null; cleanup then still issues the database
     * delete.
     */
    protected void removeContext(final AgoStatefulSessionKey key) {
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;
        AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) info.removeContext(key);
        cleanupStatefulSessionContext(key, ctxt);
    }

    /**
     * Removes every bean owned by the HTTP session being invalidated or timed out, and their
     * stored copies.
     */
    protected void doHomeCleanup(HttpSession sess) {
        final String sessionID = sess.getId();
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;

        // Lock the table so nobody else modifies it while we iterate.
        HashMap contexts = info.getContexts();
        // Holding the table's own lock keeps other holders of that lock from changing it while
        // keys.remove() runs on the live iterator.
        synchronized (contexts) {
            Iterator keys = info.iterateContexts();
            while(keys.hasNext()) {
                AgoStatefulSessionKey sessKey = (AgoStatefulSessionKey) keys.next();
                final AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) info.getContext(sessKey);

                // Comparing sessionID first means a context with no recorded session ID never
                // matches.
                if(sessionID.equals(ctxt.m_sessionID)) {
                    // This bean is associated with the invalidated/timed-out session.
                    cleanupStatefulSessionContext(sessKey, ctxt);
                    // Removal goes through the iterator; removing through the table here would
                    // break the iteration.
                    keys.remove();

                    // Update statistics.

                    m_stats.inc(AgoEjb2HomeStats.EJBOBJ_REMOVE);
                    // Each removal adjusts home, jar and container counters together so the three
                    // levels stay in step.
                    m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REMOVE);
                    m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REMOVE);

                    m_stats.dec(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
                    m_info.decJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
                    m_info.decContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
                }
            }
        }
    }

    /**
     * Writes idle beans to the database. With reclaim false the bean is written but stays in
     * memory; with true it is also dropped from the table.
     */
    public void tryPassivateSessionBeans(boolean allBeans, boolean reclaim) throws EJBException {
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;
        AgConnection conn = null;
        long now = System.currentTimeMillis();
        AgoStatefulSessionContext ctxt = null;

        // Runs under the table lock because iter.remove() edits the live table.
        synchronized(info.getContexts()) {
            Iterator iter = info.iterateContexts();
            try {
                while(iter.hasNext()) {
                    AgoStatefulSessionKey key = (AgoStatefulSessionKey) iter.next();
                    ctxt = (AgoStatefulSessionContext) info.getPassivationContext(key);

                    // If we've been used "recently", don't try to passivate.
                    if(!ctxt.isRecentlyUsed(now, g_recentUseThreshold)) {
                        // Need to grab a database connection.
                        if(conn == null) {
                            // One connection is taken lazily, only once some bean is idle, and
                            // shared by every bean in this sweep.
                            conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
                        }

                        // Serialize the session bean to the database.
                        boolean res = ctxt.tryToPassivate(conn, key.toByteArray());

                        // A bean that failed to serialize stays in the table untouched.
                        if(res && reclaim) {
                            // save the local object so we maintain its identity
                            // across returns from passivation.
                            saveEJBLocalReference(key, ctxt);

                            // Bean successfully serialized. Activate and then
                            // deactivate the invocation context so the stacked
                            // invocation state is released.
                            ctxt.activateInvocationContext();
                            // The invocation state is released before the context leaves the
                            // table.
                            ctxt.deactivateInvocationContext(true);

                            // Remove from the table.
                            iter.remove();
                            // Marks that a database lookup may now find beans, so getContext stops
                            // skipping it.
                            info.setHasPassivated();

                            m_stats.inc(AgoEjb2HomeStats.EJBOBJ_PASSIVATE);
                            m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_PASSIVATE);
                            m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_PASSIVATE);
                        }
                    }
                }
            } catch (SQLException ex) {
                // ctxt is whichever bean was being processed when the SQL error occurred.
                throw m_container.handleCallbackExceptions(ex, ctxt);
            } finally {
                // The shared connection is released whether the sweep finished or threw.
                if(conn != null) AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
            }
        }
    }

    /**
     * Keeps the local object so a bean brought back later has the same local identity. Does
     * nothing for beans without a local home.
     */
    private void saveEJBLocalReference(AgoStatefulSessionKey key, AgoStatefulSessionContext ctxt) {
        if(null != m_info.getEJBLocalHome()) {
            AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;
            AgoLocalStatefulSessionComponent comp = (AgoLocalStatefulSessionComponent) ctxt.getEJBLocalObject();
            info.putLocalStatefulSessionComponent(key, comp);
        }
    }

    // Times out session beans that have been idle too long.
    public void timeoutStatefulSessionBeans(long sinceTime) throws Exception {
        // A timeout of zero or less turns timing out off.
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;
        int tmo = info.getSessionBeanTimeout();
        if (tmo <= 0) return;

        // Multiplying by a long avoids int overflow, e.g. 3600 seconds gives 3600000 ms.
        long timeout = tmo * 1000L; // Seconds to milliseconds
        long now = System.currentTimeMillis();

        Thread th = Thread.currentThread();
        ClassLoader ocl = th.getContextClassLoader();
        ClassLoader cl = this.getClassLoader();

        AgoStatefulSessionContext ctxt = null;

        // Work on a copy of the keys, so that we don't have to worry
        // about anyone removing a context from the table meanwhile.
        Object[] keys = info.getContexts().keySet().toArray();
        int size = keys.length;
        for(int i = 0; i < size; i++) {
            AgoStatefulSessionKey key = (AgoStatefulSessionKey) keys[i];
            // Returns null unless the context has been idle longer than timeout as of now.
            ctxt = info.locateTimeoutContext(key, now, timeout);

            if(null != ctxt) {
                // If we're here, we have a bean that needs to be
                // timed out.
                ctxt.checkIfValid();

                SessionBean bean = ctxt.getBean();

                try {
                    // ejbRemove runs under this home's class loader so the bean resolves its own
                    // classes.
                    th.setContextClassLoader(cl);
                    bean.ejbRemove();
                }
                catch(Exception ex) {
                    // A failing ejbRemove is only logged; the bean is still cleaned up and counted
                    // as removed.
                    AgoEJB2Debug.traceException(ex);
                    m_container.getServer().log(ex);
                } finally {
                    // Restore the thread's context class loader.
                    th.setContextClassLoader(ocl);

                    // Runs in finally so the stored copy and the counters are handled even when
                    // ejbRemove throws.
                    cleanupStatefulSessionContext(key, ctxt);

                    // Update statistics.

                    m_stats.inc(AgoEjb2HomeStats.EJBOBJ_REMOVE);
                    m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REMOVE);
                    m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REMOVE);

                    m_stats.dec(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
                    m_info.decJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
                    m_info.decContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
                }
            }
        }
    }

    // Loads a context that is not in the table from the database.
    private AgoSessionContext tryToLoadStatefulContext(AgoStatefulSessionKey key) throws EJBException {
        // Connection is taken only after the in-flight check, so a concurrent load costs no
        // database access.
        AgConnection conn = null;
        AgoStatefulSessionContext ctxt = null;
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;

        try {
            // Guard against two threads loading the same object at once;
            // if the context is already available, use it.
            AgoSessionContext context = info.checkContext(key);
            // Another thread has already loaded or is loading this key; its context is used
            // instead of a second copy.
            if(null != context) {
                return context;
            }

            // Need to grab a database connection.
            conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();

            // The string form of the key is the row ID used for both lookup and delete.
            String id = key.toString();

            SessBeanHelper sbh = SessBeanHelper.getSessBeanHelper(conn, id);
            if (sbh != null) {
                AgoEJBObjectInputStream input = new AgoEJBObjectInputStream(sbh.getValue(),
                                                    getClassLoader(), m_container.getServer());
                // The stream uses this home's class loader so the bean's own classes can be
                // resolved.
                ctxt = (AgoStatefulSessionContext) input.readObject();
                input.close();

                if(ctxt != null) {
                    // Recoverable beans keep their database row; others are deleted once back in
                    // memory.
                    boolean doDelete = !info.isRecoverableBean();

                    // Finish restoring the context; recoverable beans stay in the DB.
                    ctxt.finishRestore(this, doDelete);

                    // Put back in the table before the row is deleted, so the bean lives in
                    // exactly one of the two places.
                    info.putContext(key, ctxt);

                    if(doDelete) {
                        // Remove it from the SessBeanHelper table.
                        SessBeanHelper.deleteObject(conn, id);

                        // It's been deleted from the DB, so get rid of
                        // its local component too.
                        info.removeLocalStatefulSessionComponent(key);
                    }
                }
            }
        } catch (Exception ex) {
            throw m_container.handleCallbackExceptions(ex, ctxt);
        } finally {
            // Always clears the in-flight mark, even on failure, or later loads of this key would
            // keep seeing it.
            info.uncheckContext(key);
            if(conn != null) AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
        }

        return ctxt;
    }

    /**
     * Used during deserialization to map a key to one shared local component, so references to the
     * same bean resolve to the same object.
     */
    public AgiLocalComponent findLocalComponent(Object okey, String className) {
        AgoStatefulSessionKey key = (AgoStatefulSessionKey) okey;
        AgoSessionBeanInfo info = (AgoSessionBeanInfo) m_info;

        Assert.isNonNull(info.getEJBLocalHome(),
            "Attempted to create local component for bean that doesn't have a local interface during deserialization");

        AgoLocalStatefulSessionComponent comp = null;

        // If a context is in the table, get the local object from there.
        AgoSessionContext ctxt = info.getContext(key);

        // A live context takes priority over a saved component.
        if(ctxt != null) {
            comp = (AgoLocalStatefulSessionComponent) ctxt.getEJBLocalObject();
        }
        else {
            // There's no context, so try the saved local
            // stateful component.
            comp = info.getLocalStatefulSessionComponent(key);
        }

        // Creates and records a component so later lookups for this key return the same object.
        if(comp == null) {
            // There was neither a saved local component
            // nor a context in the table.
            comp = (AgoLocalStatefulSessionComponent)createLocalSessionComponent();
            comp.setKey(key);

            info.putLocalStatefulSessionComponent(key, comp);
        }

        return comp;
    }

    /**
     * Deletes the bean's database row. A context that was never saved has no row, so the delete is
     * skipped.
     */
    private void cleanupStatefulSessionContext(AgoStatefulSessionKey key, AgoStatefulSessionContext ctxt) throws EJBException {
        // If we have a context, only delete from the database when it
        // was saved. Without a context, always make the delete call.
        boolean removeFromTable = true;
        if(ctxt != null) {
            removeFromTable = ctxt.wasSaved();
        }

        if(removeFromTable) {
            AgConnection conn = null;

            try {
                conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
                SessBeanHelper.deleteObject(conn, key.toString());
            } catch (Exception ex) {
                throw m_container.handleCallbackExceptions(ex, ctxt);
            } finally {
                if(conn != null) AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
            }
        }
    }

    /////
    ///// TRANSACTION HANDLING
    /////

    // Check transaction begin

    protected AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType)
    {
        AgoTransactionContext tctx = null;

        // Non-transactional methods skip this unless the bean manages its own transactions.
        if(!action.isNonTxMethod() || m_info.isBeanManagedTransaction())
        {
            TransactionManager tm = AgTransactionManager.getTransactionManager();
            Transaction t = null;
            try
            {
                t = tm.getTransaction();

                AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action.getContext();

                if(AgoEJB2Debug.isDebug(m_info.getBeanName(), 2)) {
                    dumpTransactionBegin("SessionHome", txType);
                }

                switch(txType)
                {
                    // The comment on each case names the attribute it handles.
                    case 3:
                        // Required.
                        if(null == t)
                        {
                            // If there is no current TX, begin one.

                            tm.begin();
                            Transaction newTrans = tm.getTransaction();
                            tctx = m_container.createTransactionContext(newTrans);

                            tctx.setContainerStartedTransaction(true);
                            action.setTransactionContext(tctx);

                            // A TX has been begun and we created it.
                            // Thus, we must commit it in checkTransactionEnd.
                            action.setTxAction(AgoCompletionAction.TX_COMMIT);

                            ctxt.m_beanTrans = newTrans;
                        }
                        else
                        {
                            // Either use a TX context we have, or create one to use
                            // for interceptors and the bean.

                            tctx = m_container.obtainTransactionContext(t);
                            action.setTransactionContext(tctx);

                            // Records the existing transaction's container-started flag so
                            // checkTransactionEnd can restore it.
                            action.storeContainerStartedTransactionStatus();

                            ctxt.m_beanTrans = t;
                        }

                        break;

                    case 1:
                        // Not supported: suspend any current TX.
                        if(null != t)
                        {
                            // Action 1 makes checkTransactionEnd resume t.
                            action.setTxAction(AgoCompletionAction.TX_RESUME, t);
                            tm.suspend();
                        }

                        break;

                    case 4:
                        // Requires new: suspend any current TX and always
                        // begin a new one.
                        if(null != t)
                        {
                            // Action 3 makes checkTransactionEnd finish the new transaction and
                            // then resume t.
                            action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, t);

                            tm.suspend();
                        }
                        else
                            action.setTxAction(AgoCompletionAction.TX_COMMIT);

                        tm.begin();
                        Transaction newTrans = tm.getTransaction();
                        tctx = m_container.createTransactionContext(newTrans);

                        tctx.setContainerStartedTransaction(true);
                        action.setTransactionContext(tctx);

                        ctxt.m_beanTrans = newTrans;

                        break;

                    case 2:
                        // Supports.
                        if(null != t)
                        {
                            // A TX is in effect. Use existing context or create one
                            // to use for interceptors and/or bean.

                            tctx = m_container.obtainTransactionContext(t);
                            action.setTransactionContext(tctx);

                            action.storeContainerStartedTransactionStatus();

                            ctxt.m_beanTrans = t;
                        }
                        break;

                    case 5:
                        // Mandatory.
                        if(null == t)
                            // No TX was found, so throw this exception.
                            throw new TransactionRequiredLocalException();
                        else
                        {
                            // A TX was found.  Use existing context, or create one
                            // to use for interceptors and the bean.

                            tctx = m_container.obtainTransactionContext(t);
                            action.setTransactionContext(tctx);

                            action.storeContainerStartedTransactionStatus();

                            ctxt.m_beanTrans = t;
                        }

                        break;

                    case 6:
                        // Never.
                        if(null != t)
                            // A current TX was found when we didn't want one,
                            // so throw this exception.
                            EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, "NEVER", null);

                        break;

                    case 7:
                        // Suspend any current TX.
                        if(null != t)
                        {
                            // Action 2, like action 1, only resumes t at the end.
                            action.setTxAction(AgoCompletionAction.TX_SUSPEND_RESUME, t);
                            tm.suspend();
                        }

                        break;
                    default:
                        break;
                }
            }
            catch (SystemException x)
            {
                // Both failures are turned into EJB exceptions with the same code.
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
            }
            catch (NotSupportedException x)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
            }
        }

        return tctx;
    }

    // Checking transaction end

    public void checkTransactionEnd(AgoCompletionAction action)
    {
        // Mirrors checkTransactionBegin, acting on the tx action it recorded.
        TransactionManager tm = null;

        if(!action.isNonTxMethod() || m_info.isBeanManagedTransaction())
        {
            try
            {
                tm = AgTransactionManager.getTransactionManager();
                Transaction t = tm.getTransaction();

                AgoStatefulSessionContext ctxt = (AgoStatefulSessionContext) action.getContext();

                if(AgoEJB2Debug.isDebug(m_info.getBeanName(), 2)) {
                    dumpTransactionEnd("Home", action);
                }

                switch(action.getTxAction())
                {
                    case AgoCompletionAction.TX_COMMIT:
                        // We started the TX; complete it.
                        if(null == t) throw new TransactionRequiredLocalException();

                        // Roll back if the TX was marked for rollback,
                        // otherwise commit.
                        if(Status.STATUS_MARKED_ROLLBACK == t.getStatus()) {
                            tm.rollback();
                        }
                        else {
                            tm.commit();
                        }

                        // The bean is no longer associated with any transaction after completion.
                        ctxt.m_beanTrans = null;

                        break;

                    case AgoCompletionAction.TX_COMMIT_RESUME:
                        try
                        {
                            if(null == t) throw new TransactionRequiredLocalException();

                            // Roll back if the TX was marked for rollback,
                            // otherwise commit.
                            if(Status.STATUS_MARKED_ROLLBACK == t.getStatus()) {
                                tm.rollback();
                            }
                            else {
                                tm.commit();
                            }

                            ctxt.m_beanTrans = null;
                        }
                        finally
                        {
                            // Whatever occurs, must resume the suspended TX.
                            tm.resume(action.getTransaction());
                        }

                        break;

                    case AgoCompletionAction.TX_RESUME:
                    case AgoCompletionAction.TX_SUSPEND_RESUME:
                        tm.resume(action.getTransaction());
                        break;

                    default:
                        // Joined an existing transaction, so only its container-started flag is
                        // put back.
                        if(null != t) action.restoreContainerStartedTransactionStatus();

                        break;
                }
            }
            catch (SystemException se)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, se);
            }
            catch (RollbackException rb)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, rb);
            }
            catch (HeuristicRollbackException hre)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, hre);
            }
            catch (HeuristicMixedException hme)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, hme);
            }
            catch (InvalidTransactionException ite)
            {
                EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, ite);
            }
        }
    }
}
