/*
 * Entity context that keeps a loaded bean across calls: loadBean runs ejbActivate and ejbLoad only
 * on first use, or once the bean info reports that the cached state has timed out. Returning and
 * destroying the context go through AgoEntityBeanInfo, which owns the shared read-only cache.
 */
package com.syrorio.srv.ejb2.entity;

import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;

import javax.ejb.EntityBean;

/**
 * An extended version of the AgoEntityContext to support read-only beans.
 **/

public class AgoCachedEntityContext extends AgoEntityContext
{
	private boolean m_readOnly;
	private boolean m_reentrant;
	private boolean m_exclusive;
	private long	m_lastLoad = 0;

	private AgoEntityBeanInfo	m_ebInfo;

	public AgoCachedEntityContext(AgoRemoteLocalBeanInfo info)
	{
		super(info);
		m_ebInfo = (AgoEntityBeanInfo)info;
		m_readOnly = m_ebInfo.isReadOnly();
		m_reentrant = m_ebInfo.isBeanReentrant();
		m_exclusive = m_ebInfo.exclusiveAccess();
	}

	protected void poolContext()
	{
		m_ebInfo.returnReadOnly(this);
	}

	protected EntityBean loadBean()
	{
		// reload the bean if it was never loaded or its cached state has timed out
		if (!m_loaded || m_ebInfo.isTimedOut((System.currentTimeMillis() - m_lastLoad)))
		{
			m_loaded = true;
			try
			{
				m_bean.ejbActivate();
				m_bean.ejbLoad();
				m_lastLoad = System.currentTimeMillis();
			}
			catch(Exception x)
			{
				throw m_container.handleCallbackExceptions(x, this);
			}
		}
		return m_bean;
	}

	protected void resetContext()
	{
		super.resetContext();
		// Zero makes the next elapsed time equal to the whole current clock value, so for a
		// read-only bean with a positive timeout the reused context counts as timed out and
		// reloads.
		m_lastLoad = 0;
	}

	protected void destroyBean()
	{
		if (m_ebInfo.isBeanReentrant())
			m_ebInfo.removeReadOnly(m_primaryKey);
		else
			super.destroyBean();
	}
}
