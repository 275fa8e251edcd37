/*
 * Keeps reusable bean contexts up to a maximum and creates them through the factory given to
 * setContextFactory, which must be set before the pool is filled or used. Initial size, maximum
 * and pooling policy come from the deployment descriptor, with the constructor's defaults.
 * getFreeContext reuses a pooled context or creates one and counts it as active. putFreeContext
 * uncounts it and either keeps it or destroys it. A maximum of zero or less means no pool list at
 * all: every request creates a fresh context and nothing is kept.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.compctx.AgiInvocationContextMgr;
import com.syrorio.srv.ejb2.session.AgoSessionBeanInfo;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EnterpriseBean;

public class AgoEJBContextPool {

    /**
     * Null when the maximum is not positive, or after removePool.
     */
    private List m_ctxtPool = null;
    private int m_poolSizeInit = 0;
    private int m_poolSizeMax = 0;
    /**
     * Contexts handed out and not yet returned; updated only while holding the m_ctxtPool lock.
     */
    private int m_activeContexts = 0;
    private AgiPooledContextFactory m_cf;
    /**
     * Zero lets getFreeContext create contexts past the maximum; any other value makes it throw
     * once the maximum is active.
     */
    private int m_poolingPolicy = 0;
    private AgoRemoteLocalBeanInfo m_info;

    public AgoEJBContextPool(AgMetaData deploymentDescriptor,
			     AgoRemoteLocalBeanInfo info,
			     int defaultMaxSize,
			     int defaultInitialSize,
			     int defaultPoolingPolicy) {

	m_info = info;

	m_poolSizeInit =
	    deploymentDescriptor.getIntValue("EJBInitialPoolSize",
					     defaultInitialSize);
	m_poolSizeMax =
	    deploymentDescriptor.getIntValue("EJBMaxPoolSize", defaultMaxSize);
	m_poolingPolicy =
	    deploymentDescriptor.getIntValue("EJBPoolingPolicy",
					     defaultPoolingPolicy);


	//
	// don't allocate a pool if this bean can't be pooled
	//
	if (m_poolSizeMax > 0) {
	    m_ctxtPool = new ArrayList();
	}

	debug("CREATE");
    }

    public void setContextFactory(AgiPooledContextFactory cf) {
	m_cf = cf;
    }

    public void removePool() {
	if (null != m_ctxtPool) {
	    synchronized (m_ctxtPool) {
		Iterator iter = m_ctxtPool.iterator();
		while (iter.hasNext()) {
		    m_cf.destroyContext((AgoEJBContext)iter.next());
		}
	    }

	    // From here on the pool acts as unpooled.
	    m_ctxtPool = null;
	}
    }

    public void initializePool() {
	if (m_poolSizeInit > 0 && null != m_ctxtPool) {
	    // Creation runs with the bean's class loader and java:comp/env metadata on this thread;
	    // the finally block puts both back.
	    Thread th = Thread.currentThread();
	    ClassLoader oldContextClassLoader = th.getContextClassLoader();
	    ClassLoader newContextClassLoader = m_info.getClassLoader();

	    AgMetaData oldBeanMeta = null;
	    AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
	    AgMetaData newBeanMeta = m_info.getEnvironmentMeta();

	    try {
		if (!newContextClassLoader.equals(oldContextClassLoader)) {
		    th.setContextClassLoader(newContextClassLoader);
		}

		if (envMeta != null) {
		    // Saved as a clone because setJavaCompEnvMeta below replaces it; with none, null is
		    // restored.
		    oldBeanMeta = (AgMetaData)envMeta.clone();
		}

		AmbryThread.setJavaCompEnvMeta(newBeanMeta);
		if ((m_info instanceof AgoSessionBeanInfo) &&
		    ((AgoSessionBeanInfo)m_info).isStatelessBean()) {
		    // stateless beans get an invocation context
		    // for their initialization callbacks
		    AgiInvocationContextMgr m_icMgr =  AgInvocationCtxMgrFactory.getInvocationContextMgr();

		    // Each stateless context is created inside its own invocation context, which is
		    // deactivated once the context exists.
		    for (int i = 0; i < m_poolSizeInit; i++) {
			m_icMgr.createInvocationContext
			    (m_info.getResourceReferences(), 1);
			m_ctxtPool.add(m_cf.createContext());
			m_icMgr.deActivateInvocationContext(true);
		    }
		} else {
		    for (int i = 0; i < m_poolSizeInit; i++) {
			m_ctxtPool.add(m_cf.createContext());
		    }
		}

		debug("INIT");
	    } catch (CreateException ce) {
		ce.printStackTrace();
	    } finally {
		if (!newContextClassLoader.equals(oldContextClassLoader)) {
		    th.setContextClassLoader(oldContextClassLoader);
		}

		AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
	    }
	}

    }

    public AgoEJBContext getFreeContext() throws CreateException {
	AgoEJBContext ctxt = null;

	debug("GET");

	if (null == m_ctxtPool) {
	    return m_cf.createContext();
	}

	boolean tocreate = false;

	synchronized (m_ctxtPool) {
	    int size = m_ctxtPool.size();
	    if (size > 0) {
		// Taken from the end, so the most recently returned context is reused first.
		ctxt = (AgoEJBContext)m_ctxtPool.remove(size - 1);
		m_activeContexts++;
	    } else if (m_activeContexts < m_poolSizeMax) {
		tocreate = true;
	    }
	}

	if (null != ctxt) {
	    return ctxt;
	}

	// For example, with max 2, two active and an empty pool, tocreate is false. Policy 0 still
	// creates a third context, making active 3; another policy throws pool exhausted. Creation
	// runs outside the lock.
	if (tocreate || m_poolingPolicy == 0) {
	    ctxt = m_cf.createContext();
	    synchronized (m_ctxtPool) {
		m_activeContexts++;
	    }
	} else {
	    EJBUtil.throwEJBException(EJB2Rsrc.ERR_POOL_EXHAUSTED);
	}

	return ctxt;
    }

    public void putFreeContext(AgoEJBContext ctxt, EnterpriseBean eb) {
	if (null != m_ctxtPool) {
	    synchronized (m_ctxtPool) {
		m_activeContexts--;
		// When eb is null or the pool is full, the context is not kept; the destroy below skips it
		// if eb is null.
		if (null == eb || m_ctxtPool.size() >= m_poolSizeMax) {
		    // not returned to the pool
		}
		else {
		    m_ctxtPool.add(ctxt);
		    debug("PUT");
		    return;
		}
	    }
	}

	// When there is no pool list, m_activeContexts is not decremented, and the context is
	// destroyed here as long as eb is not null.
	if (null != eb) {
	    m_cf.destroyContext(ctxt);
	}

	debug("DESTROYED");
    }

    private void debug(String message) {
	if (AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_CONTEXT_POOL)) {
	    System.out.println("#### " + message + " Context Pool: " +
			       "INIT: " + m_poolSizeInit +
			       " MAX: " + m_poolSizeMax +
			       " SIZE: " + ((m_ctxtPool == null) ? 0 : m_ctxtPool.size()) +
			       " ACTIVECONTEXTS: " + m_activeContexts +
			       " BEAN: " + m_info.getBeanClassName());
	}
    }
}
