/*
 * Holds an entity bean's deployment metadata and its read-only cache, an LRUHash keyed by primary
 * key that contexts move into and out of. Non-reentrant beans take a context out of the cache with
 * obtainReadOnly and give it back with returnReadOnly, so a cached context is with one caller at a
 * time. Reentrant beans read cached contexts in place and add new ones through registerReadOnly.
 */
package com.syrorio.srv.ejb2.entity;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.AgoEJBContextPool;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.util.LRUHash;

import java.util.HashMap;

import javax.ejb.EntityBean;

/** AgoEntityBeanInfo
 *
 * This class contains metadata info regarding entity beans. It also contains support for caching read-only beans.
 *
 **/

public class AgoEntityBeanInfo extends AgoRemoteLocalBeanInfo
{
	private   final boolean	m_isReentrant;
	private   final boolean	m_isCmp;

	private   static final int DEFAULT_MAX_POOL_SIZE		= 0;
	private   static final int DEFAULT_INITIAL_POOL_SIZE	= 0;
	private   static final int DEFAULT_POOLING_POLICY		= 0;

	private   LRUHash	m_roCache = null;
	private	final boolean	m_readOnly;
	private final boolean	m_verifyReadOnly;
	private final boolean	m_exclusiveAccess;
	private final boolean	m_noFlushing;
	private   long		m_timeout;
	private   int		m_cacheSize;
	private   String	m_tableName;

	public AgoEntityBeanInfo(AgoEJB2Container container, HashMap roleMap, String[] rolesArray, AgMetaData deploymentInfo, ClassLoader cl) throws AgoUnrecoverableSystemException
	{
		super(container, roleMap, rolesArray, deploymentInfo, cl);
		m_tableName = deploymentInfo.getStringValue("TableName");
		m_ctxtPool = new AgoEJBContextPool(deploymentInfo, this, DEFAULT_MAX_POOL_SIZE, DEFAULT_INITIAL_POOL_SIZE, DEFAULT_POOLING_POLICY);
		m_instanceType = 2;
		m_isReentrant = deploymentInfo.getBooleanValue("EJBReentrant", false);
		m_isCmp = deploymentInfo.getBooleanValue("ContainerManaged", false);
		// Read-only support along with the timeout and flushing attributes
		m_readOnly = deploymentInfo.getBooleanValue("ReadOnly", false);
		m_exclusiveAccess = deploymentInfo.getBooleanValue("EJBExclusiveAccess", false);

		m_cacheSize = deploymentInfo.getIntValue("cacheSize", -1);
		m_timeout = deploymentInfo.getLongValue("EJBEntityTimeOut", -1L);
		m_noFlushing = deploymentInfo.getBooleanValue("EJBNoFlushing", false);
		m_verifyReadOnly = deploymentInfo.getBooleanValue("EJBVerifyReadOnly", true);
		// The cache is built only for read-only or exclusive-access deployments; otherwise
		// m_roCache stays null.
		if(m_readOnly || m_exclusiveAccess)
			m_roCache = new LRUHash(m_cacheSize);
	}

	public String getTableName()
	{
		return m_tableName;
	}

	public boolean isCMP()
	{
		return m_isCmp;
	}
	/**
	 * Takes the milliseconds elapsed since the last load. The -1 default timeout never expires;
	 * with a 5000 ms timeout, a read-only bean loaded 6000 ms ago is timed out.
	 */
	public boolean isTimedOut(long timeLoaded)
	{
		return m_readOnly && m_timeout > 0 && timeLoaded > m_timeout;
	}

	public boolean isSessionBean()
	{
		return false ;
	}

	/**
	 * Find out if the bean is reentrant.
	 *
	 * @return true if the bean is reentrant else false
	 */
	protected boolean isBeanReentrant()
	{
		return m_isReentrant;
	}

	protected boolean isReadOnly()
	{
		return m_readOnly;
	}

	protected boolean verifyReadOnly()
	{
		return m_verifyReadOnly;
	}

	protected long getTimeOut()
	{
		return m_timeout;
	}

	protected int getCacheSize()
	{
		return m_cacheSize;
	}

	protected boolean exclusiveAccess()
	{
		return m_exclusiveAccess;
	}

	protected boolean noFlushing()
	{
		return m_noFlushing;
	}

	protected void registerReadOnly(AgoCachedEntityContext ctxt)
	{
		if(null != ctxt && null != ctxt.m_primaryKey)
		{
			synchronized(m_roCache)
			{
				// The first context registered for a key wins, and later ones are not stored.
				if(!m_roCache.containsKey(ctxt.m_primaryKey))
					m_roCache.put(ctxt.m_primaryKey, ctxt);
			}
		}
	}

	/**
	 * For non-reentrant beans, a context that has a key and a bean is parked in the cache if its
	 * key is free, and the method returns without pooling it. If the key is already cached, the
	 * returned context is reset and pooled instead, and with exclusive access the cached one is
	 * also evicted, reset and pooled. Contexts without a key or bean go straight to the pool.
	 */
	protected void returnReadOnly(AgoCachedEntityContext ctxt)
	{
		if(null != ctxt && !m_isReentrant)
		{
			boolean notPooled = true;
			if(null != ctxt.m_primaryKey && null != ctxt.getBean())
			{
				synchronized(m_roCache)
				{
					if(m_roCache.containsKey(ctxt.m_primaryKey))
					{
						notPooled = false;
						if(m_exclusiveAccess)
						{
							AgoCachedEntityContext dupCtxt = (AgoCachedEntityContext)m_roCache.remove(ctxt.m_primaryKey);
							EntityBean bean = dupCtxt.getBean();
							dupCtxt.resetContext();
							putFreeContext(dupCtxt, bean);
						}
					}
					else
						m_roCache.put(ctxt.m_primaryKey, ctxt);
				}
				if(notPooled)
					return;
			}
			// The repooled check keeps a context from entering the free pool twice, and a
			// destroyed context is pooled without being reset.
			if(!ctxt.isRepooled())
			{
				EntityBean bean = ctxt.getBean();
				if(ctxt.getState() != AgoEntityContext.DESTROYED)
					ctxt.resetContext();
				putFreeContext(ctxt, bean);
			}
		}
	}

	protected boolean cacheContainsKey(Object key)
	{
		return m_roCache.containsKey(key);
	}

	protected void removeReadOnly(Object key)
	{
		m_roCache.remove(key);
	}

	/**
	 * Reentrant beans share the cached context, so it stays in the cache; otherwise it is removed,
	 * giving the caller sole use until returnReadOnly puts it back.
	 */
	protected AgoEntityContext obtainReadOnly(Object key)
	{
		AgoEntityContext ctxt = null;
		if(m_isReentrant)
			return (AgoEntityContext)m_roCache.get(key);
		else
			return (AgoEntityContext)m_roCache.remove(key);
	}
}
