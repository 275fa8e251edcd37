/*
 * Holds deployment settings and runtime bookkeeping for one session bean. The constructor reads
 * the session type, timeout and recoverable flag: stateless beans get a context pool, stateful
 * beans get a map from key to session context. The map methods lock the map itself, so lookup,
 * timeout removal and passivation lookup do not interleave. checkContext and uncheckContext form a
 * per-key gate, so only one thread loads a given context while others wait for it.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.AgoEJBContextPool;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class AgoSessionBeanInfo extends AgoRemoteLocalBeanInfo {
    /**
     * Default timeout, used when the deployment sets no EJBSessionTimeout value.
     */
    private final static int DEFAULT_TIMEOUT = 300;
    private final static int DEFAULT_MAX_POOL_SIZE = 500;
    private final static int DEFAULT_INITIAL_POOL_SIZE = 0;
    private final static int DEFAULT_POOLING_POLICY = 0;

    private final boolean m_isStatelessBean;
    private final boolean m_isRecoverableBean;
    private final int m_sessionBeanTimeout;
    /**
     * Maps each stateful session key to its context; it is created only for stateful beans.
     */
    protected HashMap m_sessionContexts;
    protected Hashtable m_ssComponents;
    private boolean m_hasPassivated = false;
    /**
     * Keys whose contexts are being loaded at this moment; it also serves as the monitor that
     * waiting threads block on.
     */
    private HashSet m_contextInLoading = new HashSet();

    public AgoSessionBeanInfo(AgoEJB2Container container, HashMap roleMap, String[] rolesArray, AgMetaData deploymentInfo, ClassLoader cl)
      throws AgoUnrecoverableSystemException {
        super(container, roleMap, rolesArray, deploymentInfo, cl);

        // session type 0 is stateless, 1 is stateful
        int type = deploymentInfo.getIntValue("EJBSessionType", 1);

        m_isStatelessBean = (type == 0);
        if (m_isStatelessBean) {
            // Stateless beans draw contexts from a pool with a maximum of 500, an initial size of
            // 0 and pooling policy 0 unless the deployment sets other values.
            m_ctxtPool = new AgoEJBContextPool(deploymentInfo, this, DEFAULT_MAX_POOL_SIZE, DEFAULT_INITIAL_POOL_SIZE, DEFAULT_POOLING_POLICY);
            m_instanceType = 1;
        }
        else {
            m_instanceType = 2;
            m_sessionContexts = new HashMap();
        }
        m_sessionBeanTimeout = deploymentInfo.getIntValue("EJBSessionTimeout", DEFAULT_TIMEOUT);
        m_isRecoverableBean = deploymentInfo.getBooleanValue("RecoverableBean", false);
        m_ssComponents = null;
    }
    
    public boolean isSessionBean() {
        return true;
    }

    public boolean isStatelessBean() {
        return m_isStatelessBean;        
    }

    public int getSessionBeanTimeout() {
        return m_sessionBeanTimeout;        
    }

    public boolean isRecoverableBean() {
        return m_isRecoverableBean;
    }
    
    void putContext(AgoStatefulSessionKey key, AgoSessionContext ctxt) {
        synchronized (m_sessionContexts) {
            m_sessionContexts.put(key, ctxt);
        }
    }

    /**
     * For stateful beans a successful lookup also refreshes the context's last used time, which
     * keeps it clear of the timeout check.
     */
    AgoSessionContext getContext(AgoStatefulSessionKey key) {
        if (m_isStatelessBean) {
            AgoSessionContext context;
            synchronized (m_sessionContexts) {
                context = (AgoSessionContext) m_sessionContexts.get(key);
            }
            return context;
          }
        else {
            AgoStatefulSessionContext context;
            synchronized (m_sessionContexts) {
                context = (AgoStatefulSessionContext) m_sessionContexts.get(key);
                if (null != context) {
                    context.setLastUsedTime();
                }
            }
            return context;
        }
    }


    AgoSessionContext getPassivationContext(AgoStatefulSessionKey key) {
        AgoStatefulSessionContext context;
        synchronized (m_sessionContexts) {
            // looks up the context without updating lastUsedTime, which is done by
            // getContext
            context = (AgoStatefulSessionContext) m_sessionContexts.get(key);
        }
        return context;
    }

    /**
     * Checks and removes inside one lock, so a context touched between the check and the removal
     * cannot be dropped; it returns null if the key is absent or was used within the threshold.
     */
    AgoStatefulSessionContext locateTimeoutContext(AgoStatefulSessionKey key, long now, long threshold) {
        synchronized (m_sessionContexts) {
            AgoStatefulSessionContext context = (AgoStatefulSessionContext) m_sessionContexts.get(key);
            if (null == context) {
                return null;
            }
            if (context.isRecentlyUsed(now, threshold)) {
                return null;
            }
            return (AgoStatefulSessionContext)m_sessionContexts.remove(key);
        }
    }

    AgoSessionContext removeContext(AgoStatefulSessionKey key) {
        AgoSessionContext context;
        synchronized (m_sessionContexts) {
            context = (AgoSessionContext) m_sessionContexts.remove(key);
        }
        return context;
    }

    /**
     * Returns the live map without locking; callers that read or change it must synchronize on it
     * as the other methods do.
     */
    HashMap getContexts() {
        return m_sessionContexts;
    }

    /**
     * Only the creation of the iterator is locked; the iterator walks the live key set.
     */
    Iterator iterateContexts() {
        Iterator iterator;
        synchronized (m_sessionContexts) {
            iterator = m_sessionContexts.keySet().iterator();
        }
        return iterator;
    }

    void setHasPassivated() {
        m_hasPassivated = true;
    }

    boolean hasPassivated() {
        return m_hasPassivated;
    }

    /**
     * The table of local stateful components is made on first insert, so the get and remove
     * methods treat null as empty.
     */
    protected void putLocalStatefulSessionComponent(AgoStatefulSessionKey key, AgoLocalStatefulSessionComponent comp) {
        if (m_ssComponents == null) {
            m_ssComponents = new Hashtable();
        }
        m_ssComponents.put(key, comp);
    }

    protected AgoLocalStatefulSessionComponent getLocalStatefulSessionComponent(AgoStatefulSessionKey key) {
        AgoLocalStatefulSessionComponent comp = null;
        if (m_ssComponents != null) {
            comp = (AgoLocalStatefulSessionComponent)m_ssComponents.get(key);
        }
        return comp;
    }

    protected void removeLocalStatefulSessionComponent(AgoStatefulSessionKey key) {
        if (m_ssComponents != null) {
            m_ssComponents.remove(key);
        }
    }

    /**
     * The first caller for a key marks it as loading and gets null, which means it must load the
     * context itself; later callers wait until the key is released and then read the context from
     * the map.
     */
    protected AgoSessionContext checkContext(AgoStatefulSessionKey key) {
        synchronized (m_contextInLoading) {
            if (!m_contextInLoading.contains(key)) {
                m_contextInLoading.add(key);
                return null;
            }
            while (m_contextInLoading.contains(key)) {
                try {
                    m_contextInLoading.wait();
                }
                catch (InterruptedException ex) {}
            }
        }
        return getContext(key);
    }


    /**
     * The thread that got null from checkContext must call this once loading ends, or every thread
     * waiting on that key blocks forever.
     */
    protected void uncheckContext(AgoStatefulSessionKey key) {
        synchronized (m_contextInLoading) {
            m_contextInLoading.remove(key);
            m_contextInLoading.notifyAll();
        }
    }
}
