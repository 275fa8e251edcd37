package com.syrorio.srv.ejb2.entity;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBLocalObject;
import javax.ejb.EntityBean;

/**
 * AgoLocalEntityHome represents abstract base class implementing local Entity home
 * interface.
 */
public abstract class AgoLocalEntityHome extends AgoEntityHome
	implements AgiLocalHome
{

	protected AgoLocalEntityComponent createLocalEntityComponent(Object pk)
	{
		try {
			// The generated class needs an accessible no-argument constructor; on failure an
			// EJBException is thrown and null is never returned normally.
			AgoLocalEntityComponent comp = (AgoLocalEntityComponent) m_info.getLocalComponentGeneratedClass().newInstance();
			comp.initialize(this, m_container, m_info);
			comp.setPrimaryKey(pk);

			return comp;
		} catch(InstantiationException ie) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS,
				m_info.getBeanClassName(), null, ie);
		} catch(IllegalAccessException ia) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS,
				m_info.getBeanClassName(), null, ia);
		}

		return null;
	}

	protected EJBLocalObject export(AgoEntityContext ctxt, EntityBean entityBean, Object pk)
				throws CreateException
	{

		// Perform registration of the new component instance in the transaction cache
		AgoTransactionContext tctx = ctxt.getAction().getTransactionContext();
		if (tctx != null)
		{
			// Check for duplicate in transaction cache.
			AgoEntityContext cachedCtxt = tctx.obtainEntityContext(pk, this);

			if(cachedCtxt != null)
			{
				// Previously used primary key -- a Context for this primary key
				// is in the transaction cache.
				if(!cachedCtxt.isBeanGone())
				{
					m_icMgr.deActivateInvocationContext(true);
					throw new DuplicateKeyException(EJBUtil.buildMessage(
						EJB2Rsrc.ERR_BEAN_ALREADY_EXISTS,
						m_info.getBeanClassName(), null));
				}
				else
				{
					// Previous instance is kaput.  Rather than destroy it, we release it back to
					// the appropriate pool
					putPooledContext(cachedCtxt);
				}
			}

			// Register the newly minted component instance in the transaction cache based
			// on primary key:

			tctx.registerEntityContext(ctxt, pk, this);
		}

		// Mark bean as LOADED:
		ctxt.setBeanLoaded(true);

		ctxt.setEJBObject(m_info.getEJBObjectImpl());
		ctxt.setEJBLocalObject(createLocalEntityComponent(pk));
		ctxt.setPrimaryKey(pk);

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);

		return ctxt.getEJBLocalObject();
	}

	/**
	* findEntityComponent() - determines whether the specified key exists
	* in the current cache.  Does not check the database.
	*/
	public Object findEntityComponent(AgoCompletionAction action, Object pk)
	{
		AgoEntityContext ctxt = null;
		// Get EntityContext based on primary key:
		AgoTransactionContext tctx = action.getTransactionContext();

		if (null != tctx)
		{
			ctxt = tctx.obtainEntityContext(pk, this);
		}

		if(null != ctxt)
		{
			// A removed entity is reported as absent, the same as a cache miss.
			if(!ctxt.isBeanGone())
				return ctxt.getEJBLocalObject();
		}

		return null;
	}

	protected AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx)
	{
		AgoEntityContext ctxt = null;

		if (null != tctx)
		{
			// Locate in transaction cache
			ctxt = tctx.obtainEntityContext(pk, this);
		}

		if (null == ctxt)
		{
			ctxt = getPooledContext();
			ctxt.setPrimaryKey(pk);
			// Each new context gets its own local component instance for this key.
			ctxt.setEJBLocalObject(createLocalEntityComponent(pk));
			ctxt.setEJBObject(m_info.getEJBObjectImpl());

			if (null != tctx)
			{
				// Register in transaction cache
				tctx.registerEntityContext(ctxt, pk, this);
			}
		}

		return ctxt;
	}

	public Object locateEntityComponent(Object pk)
	{
		AgoEntityContext ctxt = locateEntityContext(pk);
		return ctxt.getEJBLocalObject();
	}

	/**
	* locateEntityComponent() - utility method to locate the instance of the bean
	* associated with the given entity primary key.
	*
	*/
	public Object locateEntityComponent(AgiEntityRow row, Object pk)
	{

		AgoEntityContext ctxt = locateEntityContext(pk);
		EntityBean bean = ctxt.getBean();

		if (!ctxt.isBeanLoaded())
		{
			try
			{
				((AgpmiPersistence) bean).setEntityRow(row);
				ctxt.setBeanLoaded(true);

			}
			catch (Exception e)
			{
				throw m_container.handleCallbackExceptions(e, ctxt);
			}
		}
		return ctxt.getEJBLocalObject();
	}

	protected Object locateEntityComponent(Object pk, AgoTransactionContext tctx)
	{
		AgoEntityContext ctxt = locateEntityContext(pk, tctx);
		return ctxt.getEJBLocalObject();
	}

	/**
	* This method returns a reference to the LocalComponent based
	* on the primary key
	*/
	public AgiLocalComponent findLocalComponent(Object key, String className)
	{
		// Elect the transaction context to use as the request-wide transaction cache
		AgoTransactionContext tctx = electTransaction();

		return (AgiLocalComponent) locateEntityComponent(key, tctx);
	}
}
