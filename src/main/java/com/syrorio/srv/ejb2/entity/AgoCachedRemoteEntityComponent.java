package com.syrorio.srv.ejb2.entity;

/**
 * This class provides entity bean context caching.
 **/

public abstract class AgoCachedRemoteEntityComponent extends AgoRemoteEntityComponent
{

	protected AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx)
	{
		// The transaction's own context for this key is used first.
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
				ctxt = m_home.getPooledContext();	// get the pooled context

				ctxt.setPrimaryKey(pk);

				// set the local object if this home supports it
				AgoLocalEntityHome lhome= (AgoLocalEntityHome)ctxt.getEJBLocalHome();
				if (null != lhome)
					ctxt.setEJBLocalObject(lhome.createLocalEntityComponent(pk));

				// The remote object comes from the home's field, not from the bean info.
				ctxt.setEJBObject(((AgoRemoteEntityHome)m_home).m_ejbObjectImpl);	// set the ejb object

				// if the bean is re-entrant then we have to do caching
				if(ebInfo.isBeanReentrant())
					ebInfo.registerReadOnly((AgoCachedEntityContext)ctxt);
			}
			// Enlisting lets further calls in the same transaction find this context.
			if(null != tctx)
				tctx.registerEntityContext(ctxt, pk, m_home);
		}
		return ctxt;
	}
}
