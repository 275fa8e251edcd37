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

public abstract class AgoCachedRemoteEntityHome extends AgoRemoteEntityHome
{
	public AgoEJBContext createContext()
	{
		// Same steps as the local home, but the context serves the remote view.
		AgoCachedEntityContext ctxt = null;
		try
		{
			EntityBean bean = (EntityBean)m_info.getBeanClass().newInstance();
			ctxt = new AgoCachedEntityContext(m_info);
			try
			{
				bean.setEntityContext(ctxt);
				ctxt.setBean(bean);
			}
			catch(Exception x)
			{
				// Exceptions thrown by setEntityContext are mapped by the container before
				// rethrowing.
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
	 * Returned contexts may stay cached per key rather than go back to the pool.
	 */
	protected void putPooledContext(AgoEntityContext ctxt)
	{
		((AgoEntityBeanInfo)m_info).returnReadOnly((AgoCachedEntityContext)ctxt);
	}

	/**
	 * A context already bound to the current transaction always wins.
	 */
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
				// Cache miss: a pooled context is bound to this key.
				ctxt = getPooledContext();	// get the pooled context

				ctxt.setPrimaryKey(pk);
				ctxt.setEJBObject(m_ejbObjectImpl);	// set the ejb object

				// set the local object, if this home supports it
				AgoLocalEntityHome lhome = (AgoLocalEntityHome)m_info.getEJBLocalHome();
				if (null != lhome)
					ctxt.setEJBLocalObject(lhome.createLocalEntityComponent(pk));

				// if the bean is re-entrant then we have to do caching
				if(ebInfo.isBeanReentrant())
					ebInfo.registerReadOnly((AgoCachedEntityContext)ctxt);
			}
			if(null != tctx)
				tctx.registerEntityContext(ctxt, pk, this);
		}
		return ctxt;
	}
}
