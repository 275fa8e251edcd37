package com.syrorio.srv.ejb2.entity;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.api.AgiPersistenceHandler;
import com.syrorio.srv.ejb2.base.AgiPooledContextFactory;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.AgoHome;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.pm.AgpmiEntityHome;
import com.syrorio.srv.ejb2.pm.AgpmiPersistence;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.ObjrefEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
* AgoEntityHome
*
* Abstract base class for bean container implementing EntityHome interface
*/
public abstract class AgoEntityHome extends AgoHome
	implements AgpmiEntityHome, AgiPooledContextFactory
{
	private AgiPersistenceHandler m_persistenceHandler;

	/**
	* Obtains a pooled context for this bean and binds it to the given
	* CompletionAction object.
	*
	*/
	protected AgoEntityContext getPooledContext(AgoCompletionAction action)
		throws CreateException
	{

		// The pooled context inherits the action's invocation context, so the action is told not
		// to destroy that context when it deactivates it at the end of the call.
		AgoEntityContext ctxt = getPooledContext();

		ctxt.setInvocationContext(action.getInvocationContext());
		action.setDestroyInvCtxt(false);

		// Action and context point at each other; checkEJBEnd later reads the context back from
		// the action to decide whether to repool it.
		action.setContext(ctxt);
		ctxt.setAction(action);

		return ctxt;
	}

	/**
	* Same as above, except without the CompletionAction object.
	*
	*/
	protected AgoEntityContext getPooledContext()
	{

		AgoEntityContext ctxt = null;
		try {
			ctxt = (AgoEntityContext) m_info.getFreeContext();
			// State 1 marks a context taken from the pool and not yet bound; checkEJBEnd returns
			// only contexts still in this state to the pool.
			ctxt.setState(AgoEntityContext.READY);
		} catch (CreateException ce) {
			// A CreateException from the free list is rethrown as an EJBException, so callers of
			// this overload never see a checked exception.
			EJBUtil.throwEJBException(ce);
		}

		return ctxt;
	}

	/**
	* createContext() - this method will be called by the base class in order to create a new
	* AgoEJBContext object for this bean.
	*
	*/
	public AgoEJBContext createContext()
	{

		AgoEntityContext ctxt = null;
		try {
			// The bean class needs an accessible no-argument constructor; otherwise instantiation
			// fails and is reported as an EJBException.
			EntityBean bean = (EntityBean) m_info.getBeanClass().newInstance();
			ctxt = new AgoEntityContext(m_info);
			try
			{
				bean.setEntityContext(ctxt);
				ctxt.setBean(bean);
			}
			catch (Exception x)
			{
				// The bean is attached to the context only after setEntityContext succeeds, so a
				// failing callback never leaves a half-bound context.
				throw m_container.handleCallbackExceptions(x, ctxt);
			}
		} catch(InstantiationException ie) {
			EJBUtil.throwEJBException(9,
				m_info.getBeanClassName(), null, ie);
		} catch(IllegalAccessException ia) {
			EJBUtil.throwEJBException(EJB2Rsrc.ERR_INSTANTIATING_BEAN_CLASS,
				m_info.getBeanClassName(), null, ia);
		} catch(EJBException ex) {
			AgoEJB2Debug.traceException(ex);
			throw ex;
		}

		return ctxt;
	}


	/**
	* destroyContext() - this method will be called by the base class to clean up the context
	* object's state when it is about to be discarded.
	*
	*/
	public void destroyContext(AgoEJBContext ctxt)
	{

		try {
			EntityBean bean = ((AgoEntityContext) ctxt).getBean();
			((AgoEntityContext) ctxt).setBean(null);

			if (null != bean)
			{
				bean.unsetEntityContext();
			}
		} catch (Exception x) {
			throw m_container.handleCallbackExceptions(x, ctxt);
		}
	}

	/**
	* This method may be called to return an EJBContext for this EJBComponent to the pool
	* of reusable contexts.
	*
	*/
	protected void putPooledContext(AgoEntityContext ctxt)
	{

		if (null != ctxt)
		{
			// Guards against returning the same context to the pool twice, which would hand one
			// context to two requests.
			if (!ctxt.isRepooled())
			{
				EntityBean bean = ctxt.getBean();
				// The bean is read before resetContext so it can be passed to the pool along with
				// the cleared context.
				ctxt.resetContext();
				m_info.putFreeContext(ctxt, bean);
			}
		}
	}

	/**
	* This method returns a Context instance suitable to be used
	* for a finder/select method request.
	*/
	protected AgoEntityContext getFinderContext(AgoCompletionAction action, String[] tableNames)
	{
		AgoEntityContext ctxt = getPooledContext();
		action.setContext(ctxt);
		ctxt.setAction(action);

		// Look for a valid transaction context
		AgoTransactionContext tctx = action.getTransactionContext();
		if (tctx != null)
		{
			//
			// Flush the transaction context prior to processing any find/select operation
			//
			// Do NOT flush or co-ordinate if using NOFLUSHING
			//
			if(!((AgoEntityBeanInfo)m_info).noFlushing())
				tctx.flushTransactionCache(tableNames);
		}

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_FINDER);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_FINDER);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_FINDER);

		return ctxt;
	}

	/**
	* This method returns a Context instance suitable to be used
	* for a finder/select method request.
	*/
	protected AgoEntityContext getFinderContext(AgoCompletionAction action)
	{
		AgoEntityContext ctxt = getPooledContext();
		action.setContext(ctxt);
		ctxt.setAction(action);

		// Look for a valid transaction context
		AgoTransactionContext tctx = action.getTransactionContext();
		if (tctx != null)
		{
			//
			// Flush the transaction context prior to processing any find/select operation
			//
			// Do NOT flush or co-ordinate if using NOFLUSHING
			//
			if(!((AgoEntityBeanInfo)m_info).noFlushing())
				tctx.flushTransactionCache(false);
		}

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_FINDER);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_FINDER);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_FINDER);

		return ctxt;
	}

	/**
	* This method returns a Context instance suitable to be used
	* for a finder/select method request, with the caveat that the transaction
	* must NOT be flushed
	*/
	protected AgoEntityContext getFinderContextNoFlush(AgoCompletionAction action)
	{
		AgoEntityContext ctxt = getPooledContext();
		action.setContext(ctxt);
		ctxt.setAction(action);

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_FINDER);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_FINDER);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_FINDER);

		return ctxt;
	}

	/**
	* Returns the transaction context of the current transaction, creating it
	* if needed, or null when no transaction is active.
	*/
	protected AgoTransactionContext electTransaction()
	{
		try {

			TransactionManager tm = AgTransactionManager.getTransactionManager();
			Transaction trans = tm.getTransaction();

			// Without an active transaction no context is created and callers fall back to an
			// uncached, pooled entity context.
			if (trans == null) return null;

			AgoTransactionContext tctx = m_container.getTransactionContext(trans);

			if (null == tctx)
			{
				tctx = m_container.createTransactionContext(trans);
			}

			return tctx;

		} catch (SystemException se) {
			EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE,
				se);
		}

		return null;
	}

	protected Object wrapBean(AgoCompletionAction action, Object pks) throws CreateException
	{

		AgoTransactionContext tctx = action.getTransactionContext();

		// Enumerations, sets and other collections of keys keep their shape: each key becomes a
		// component in a container of the same kind. Set is tested before Collection because every
		// Set is also a Collection.
		if (pks instanceof Enumeration)
		{
			Enumeration enumeration = (Enumeration) pks;
			ObjrefEnumeration ore = new ObjrefEnumeration();

			while (enumeration.hasMoreElements())
			{
				ore.add(locateEntityComponent(enumeration.nextElement(), tctx));
			}

			return ore;
		}
		else if (pks instanceof Set)
		{
			Set set = (Set) pks;
			HashSet hset = new HashSet(set.size());
			Iterator iter = set.iterator();

			while (iter.hasNext())
			{
				hset.add(locateEntityComponent(iter.next(), tctx));
			}

			return hset;
		}
		else if (pks instanceof Collection)
		{
			Collection collection = (Collection) pks;
			ArrayList list = new ArrayList(collection.size());
			Iterator iter = collection.iterator();

			while (iter.hasNext())
			{
				list.add(locateEntityComponent(iter.next(), tctx));
			}

			return list;
		}

		// If any of the previous checks fail, then we are going to assume
		// pks is the bean's primary key:
		return locateEntityComponent(pks, tctx);

	}

	/**
	* checkTransactionBegin() - determines whether an active transaction is
	* in progress for the current request and if the current request must
	* begin a new transaction based on bean settings
	*/
	protected AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType)
	{

		AgoTransactionContext tctx = null;

		try {

			TransactionManager tm = AgTransactionManager.getTransactionManager();
			Transaction currTrans = tm.getTransaction();

			if (AgoEJB2Debug.isDebug(m_info.getBeanName(), 2))
				dumpTransactionBegin("EntityHome", txType);

			// Codes used here: 1 suspends, 2 joins if present, 4 always starts new, 5 requires an
			// existing one, 6 forbids one, 3 joins or starts. Any other code leaves tctx null.
			switch(txType)
			{
				case 1:
					if(currTrans != null)
					{
						action.setTxAction(AgoCompletionAction.TX_RESUME, currTrans);
						// The suspended transaction is recorded on the action first so it can be
						// resumed when the call ends.
						tm.suspend();
					}
					break;

				case 2:
					if(currTrans != null)
					{
						tctx = m_container.obtainTransactionContext(currTrans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
					}
					break;

				case 4:
					if(currTrans != null)
					{
						action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, currTrans);
						tm.suspend();
					}
					else
					{
						// With no caller transaction there is nothing to resume later; only the
						// transaction begun here must be completed.
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
					}

					tm.begin();
					Transaction newTrans = tm.getTransaction();

					tctx = m_container.createTransactionContext(newTrans);
					// Flagged so the end-of-call handling commits or rolls back a transaction this
					// home started.
					tctx.setContainerStartedTransaction(true);

					action.setTransactionContext(tctx);
					break;

				case 5:
					if(currTrans == null)
					{
						throw new TransactionRequiredLocalException();
					}

					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
					break;

				case 6:
					if(currTrans != null)
						EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED,
							"NEVER", null);
					break;

				case 7:
					// Code 7 is rejected for entity beans; should the throw return, control falls
					// through into case 3.
					EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, "BEAN MANAGED", null);
					// continues with the REQUIRED handling

				case 3:

					if(currTrans == null)
					{
						//
						// Container starts a new transaction
						//
						tm.begin();
						Transaction newTrans2 = tm.getTransaction();

						tctx = m_container.createTransactionContext(newTrans2);
						tctx.setContainerStartedTransaction(true);

						action.setTransactionContext(tctx);
						// Marks that the container began this transaction and must complete it
						// when the request ends.
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
					}
					else
					{
						tctx = m_container.obtainTransactionContext(currTrans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
					}

					break;

			}

		} catch (SystemException se) {
			EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE,
				 se);
		} catch (NotSupportedException nse) {
			EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE,
				nse);
		}

		return tctx;
	}

	protected abstract AgoEntityContext locateEntityContext(Object pk,AgoTransactionContext tctx);

	/**
	* locateEntityBean() - utility method to locate the instance of the bean associated with
	* the given entity primary key.
	*
	*/
	public EntityBean locateEntityBean(Object pk)
	{

		// Uses the caller's current transaction, electing or creating its context, rather than one
		// carried by an action.
		AgoEntityContext ctxt = locateEntityContext(pk);

		return ctxt.getBean();
	}

	protected abstract Object locateEntityComponent(Object pk, AgoTransactionContext tctx);

	protected AgoEntityContext locateEntityContext(Object pk)
	{
		// Elect the transaction context to use as the request-wide transaction cache
		AgoTransactionContext tctx = electTransaction();

		return locateEntityContext(pk, tctx);

	}

	/**
	* locateEntityBean() - utility method to locate the instance of the bean associated with
	* the given entity primary key.
	*/
	public EntityBean locateEntityBean(AgiEntityRow row, Object pk)
	{

		AgoEntityContext ctxt = locateEntityContext(pk);
		EntityBean bean = ctxt.getBean();

		// The row is applied only to a bean not yet loaded, so a bean already cached in the
		// transaction keeps its in-memory state.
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

		return bean;
	}

	/**
	* getEJBContainer() - utility method to obtain a reference to the AgiEJB2Container instance
	* for the given home/bean
	*
	*/
	public AgiEJB2Container getEJBContainer()
	{
		return m_container;
	}

	/**
	* getPersistenceHandler() - returns configured AgiPersistenceHandler instance
	*
	*/
	public AgiPersistenceHandler getPersistenceHandler()
	{
		return m_persistenceHandler;
	}

	/**
	* setPersistenceHandler() - sets configured AgiPersistenceHandler instance
	*
	*/
	public void setPersistenceHandler(AgiPersistenceHandler handler)
	{
		m_persistenceHandler = handler;
	}

	/**
	* removeEJB() - invokes the ejbRemove() method on the specified bean, given
	* a CompletionAction object
	*
	*/
	public void removeEJB(AgoCompletionAction action, Object pk)
		throws RemoveException
	{

		// Transaction context of the request:
		AgoTransactionContext tctx = action.getTransactionContext();

		AgoEntityContext ctxt = locateEntityContext(pk, tctx);

		EntityBean bean = ctxt.getBean();

		// Check if the Context has already been removed:
		ctxt.checkIfValid();

		// Force-load the EntityBean instance
		ctxt.loadBean();

		try
		{
			bean.ejbRemove();
		}
		catch (RemoveException ex)
		{
			AgoEJB2Debug.traceException(ex);
			throw ex;
		}
		catch (Exception ex)
		{
			throw handleSystemExceptions(ex, ctxt);
		}

		// Marks the context removed so later lookups in the same transaction skip it and a create
		// with the same key can reuse the slot.
		ctxt.setBeanGone(true);

		if (null == tctx)
		{
			// there is no need to enlist with the transaction manager for this component
			ctxt.beforeCompletion(true);
		}

		m_stats.inc(AgoEjb2HomeStats.EJBOBJ_REMOVE);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REMOVE);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REMOVE);

		m_stats.dec(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
		m_info.decJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
		m_info.decContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
	}

	protected void checkEJBEnd(AgoCompletionAction action)
	{

		try {
			if (action.hasSystemException())
			{
				// A pending system exception is converted first; a conversion failure is caught
				// below and stored on the action.
				action.setSystemException(handleSystemExceptions(action));
			}

			if (action.getContinue())
			{
				checkSecurityEnd(action);
				checkTransactionEnd(action);
			}
		} catch (EJBException ex) {
			action.setSystemException(ex);
		} finally {
			// The cleanup in finally runs even when security or transaction completion throws, so
			// pooled contexts and the class loader are always restored.
			action.restoreBeanEnvironmentMeta();

			// Check the ClassLoader:
	                ClassLoader cl = getClassLoader();
        	        ClassLoader ocl = action.getRestoreClassLoader();
                	// The class loader is reset only when it differs from the one saved at the
                	// start of the call.
                	if (!cl.equals(ocl))
                	{
                	        Thread.currentThread().setContextClassLoader(ocl);
                	}

			AgoEntityContext ctxt = (AgoEntityContext) action.getContext();

			if (null != ctxt)
			{
				// Only contexts never bound to an entity return to the pool; ones held in a
				// transaction cache stay there.
				if (ctxt.getState() == AgoEntityContext.READY)
				{
					putPooledContext(ctxt);
				}
			}

			AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
			// Deactivates only the invocation context this action activated, leaving one started
			// by an outer call untouched.
			if (invCtxt != null && invCtxt.equals(action.getInvocationContext()))
			{
				m_icMgr.deActivateInvocationContext(action.getDestroyInvCtxt());
			}
		}

	}
}
