package com.syrorio.srv.ejb2.entity;

/**
 * This class provides entity bean context caching.
 **/

public abstract class AgoCachedLocalEntityComponent extends AgoLocalEntityComponent
{
	protected AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx)
	{
		// A context already enlisted in the caller's transaction for this key wins over the cache
		// and the pool.
		AgoEntityContext ctxt = null;
		if(null != tctx)
			ctxt = tctx.obtainEntityContext(pk, m_home);

		if(null == ctxt)
		{
			// do special read-only tx processing here
			AgoEntityBeanInfo ebInfo = (AgoEntityBeanInfo)m_info;

			// attempt to obtain a readonly copy
			ctxt = ebInfo.obtainReadOnly(pk);

			if(null == ctxt)
			{
				// Cache miss: a fresh pooled context is bound to this key and this local object.
				ctxt = m_home.getPooledContext();	// get the pooled context

				ctxt.setPrimaryKey(pk);
				ctxt.setEJBObject(m_info.getEJBObjectImpl());	// set the ejb object
				ctxt.setEJBLocalObject(this);

				// if the bean is re-entrant then we have to do caching
				if(ebInfo.isBeanReentrant())
					ebInfo.registerReadOnly((AgoCachedEntityContext)ctxt);
			}

			// Enlisting makes later calls in the same transaction reuse this context.
			if(null != tctx)
				tctx.registerEntityContext(ctxt, pk, m_home);
		}
		return ctxt;
	}
}
