/*
 * Local home for entities whose contexts are cached. It creates AgoCachedEntityContext instances
 * and hands released contexts to the bean info's read-only cache instead of the plain pool. It
 * resolves a primary key to a context by checking the current transaction first, then the cache,
 * then the pool.
 */
package com.syrorio.srv.ejb2.entity;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;

/**
 * This class provides entity bean context caching.
 **/


public abstract class AgoCachedLocalEntityHome extends AgoLocalEntityHome
{
	public AgoEJBContext createContext()
	{
		AgoCachedEntityContext ctxt = null;
		try
		{
			EntityBean bean = (EntityBean)m_info.getBeanClass().newInstance();
			ctxt = new AgoCachedEntityContext(m_info);
			try
			{
				// The bean receives its context before the context holds the bean, and the
				// container converts a failing setEntityContext using this context.
				bean.setEntityContext(ctxt);
				ctxt.setBean(bean);
			}
			catch(Exception x)
			{
				throw m_container.handleCallbackExceptions(x, ctxt);
			}
		}
		catch (InstantiationException ie)
		{
			EJBUtil.throwEJBException(9, m_info.getBeanClassName(), null, ie);
		}
		catch (IllegalAccessException ia)
		{
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS, m_info.getBeanClassName(), null, ia);
		}
		catch (EJBException ex)
		{
			AgoEJB2Debug.traceException(ex);
			throw ex;
		}
		return ctxt;
	}

	/**
	 * Every context this home creates is an AgoCachedEntityContext, so the cast holds, and
	 * returnReadOnly may keep it cached by key rather than pooling it.
	 */
	protected void putPooledContext(AgoEntityContext ctxt)
	{
		((AgoEntityBeanInfo)m_info).returnReadOnly((AgoCachedEntityContext)ctxt);
	}

	protected AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx)
	{
		AgoEntityContext ctxt = null;
		if(null != tctx)
			ctxt = tctx.obtainEntityContext(pk, this);

		if(null == ctxt)
		{
			// do special read-only tx processing here
			AgoEntityBeanInfo ebInfo = (AgoEntityBeanInfo)m_info;

			// attempt to obtain a readonly copy
			ctxt = ebInfo.obtainReadOnly(pk);

			if(null == ctxt)
			{
				ctxt = getPooledContext();	// get the pooled context

				ctxt.setPrimaryKey(pk);
				ctxt.setEJBLocalObject(createLocalEntityComponent(pk));
				ctxt.setEJBObject(m_info.getEJBObjectImpl());	// set the ejb object

				// if the bean is re-entrant then we have to do caching
				if(ebInfo.isBeanReentrant())
					ebInfo.registerReadOnly((AgoCachedEntityContext)ctxt);
			}

			// Registering with the transaction lets later calls in the same transaction find this
			// context in the first lookup.
			if(null != tctx)
				tctx.registerEntityContext(ctxt, pk, this);
		}
		return ctxt;
	}
}
