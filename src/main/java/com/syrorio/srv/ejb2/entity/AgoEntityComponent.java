/*
 * Base for entity bean components that wraps each business call in a begin and end pair.
 * checkEJBBegin switches the class loader, checks security, sets up the transaction and binds the
 * entity context for the component's key to the AgoCompletionAction. checkEJBEnd uses that action
 * to finish the security and transaction work, restore the class loader and return the context.
 * Subclasses supply the key and the way a key is resolved to a context.
 */
package com.syrorio.srv.ejb2.entity;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.api.AgiEntityComponent;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoComponent;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.base.AgoRemoteLocalBeanInfo;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/** AgoEntityComponent
 *
 * Base component for entity beans. It locates the entity context
 * for the component's primary key and handles the begin and end
 * processing around business method invocations.
 *
 **/

public abstract class AgoEntityComponent extends AgoComponent implements AgiEntityComponent
{
	protected AgoEntityHome		m_home;

	protected void initialize(AgoEntityHome home, AgoEJB2Container container, AgoRemoteLocalBeanInfo info)
	{
		m_home = home;
		m_container = container;
		m_info = info;
	}

	/*
		The method executed before processing a Remove call on an EJBObject.
	*/
	protected void removeEJB(AgoCompletionAction action) throws RemoveException
	{
		m_home.removeEJB(action, getKey());
	}

	/**
	 * The method called before the execution of a business method.
	 */
	protected void checkEJBBegin(AgoCompletionAction action, int methodIndex, int txType)
	{
		try
		{
			Thread th = Thread.currentThread();
			// The caller's class loader is saved in the action so checkEJBEnd can put it back.
			action.initialize(th.getContextClassLoader());
			action.setBeanEnvironmentMeta(m_info.getEnvironmentMeta());

			ClassLoader cl = m_info.getClassLoader();
			if(!cl.equals(th.getContextClassLoader()))
				th.setContextClassLoader(cl);

			checkSecurityBegin(action, methodIndex);
			AgoTransactionContext tctx = checkTransactionBegin(action, txType);
			// Set the continue, so that checkEJBEnd ends or resumes the transaction also when a
			// later step fails.
			action.setContinue();
			// tctx is null when the transaction type leaves the call outside a transaction.
			AgoEntityContext ctxt = locateEntityContext(getKey(), tctx);
			ctxt.checkIfValid();
			// Check if there is already a CallerBegin
			ctxt.checkCallerBegin();

			// mark the entity dirty
			ctxt.setModified(true);

			// set the invocation context
			action.setInvocationContext(ctxt.activateInvocationContext());

			// The context is linked to the action only after every step above succeeds, so an
			// earlier failure leaves the action without this context.
			action.setContext(ctxt);
			// link the action to the context
			ctxt.setAction(action);

			m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_INVOKE);
			m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_INVOKE);
			m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_INVOKE);
		}
		catch (EJBException e)
		{
			m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_REJECT);
			m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REJECT);
			m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REJECT);
			AgoEJB2Debug.traceException(e);
			throw e;
		}
	}

	/**
	 * The method called after the execution of a business method.
	 *
	 */
	protected void checkEJBEnd(AgoCompletionAction action)
	{
		AgoEntityContext ctxt = (AgoEntityContext)action.getContext();
		try
		{
			// A pending system exception is replaced by the home's handled form before the end
			// steps run.
			if(action.hasSystemException())
				action.setSystemException(m_home.handleSystemExceptions(action));
			if(action.getContinue())
			{
				if(null != ctxt)
					ctxt.checkCallerEnd();
				// Set the end ... Do checks as appropriate
				m_home.checkSecurityEnd(action);
				m_home.checkTransactionEnd(action);
			}
		}
		catch (EJBException ex)
		{
			// Store the system exception in the action
			action.setSystemException(ex);
			// The finally block still runs before this return, so cleanup also happens on failure.
			return;
		}
		finally
		{
			action.restoreBeanEnvironmentMeta();
			ClassLoader cl = m_info.getClassLoader();
			ClassLoader ocl = action.getRestoreClassLoader();
			// The loader saved in checkEJBBegin is restored only if the bean's loader differs from
			// it, mirroring the switch made there.
			if(!cl.equals(ocl))
				Thread.currentThread().setContextClassLoader(ocl);

			ctxt = (AgoEntityContext)action.getContext();
			// Only contexts still in the READY state go back to the home's pool.
			if (null != ctxt && (ctxt.getState() == AgoEntityContext.READY))
				m_home.putPooledContext(ctxt);

			AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
			// The invocation context is deactivated only if it is the one this action activated,
			// so a different active one is left in place.
			if ((invCtxt!=null)&&invCtxt.equals(action.getInvocationContext()))
				m_icMgr.deActivateInvocationContext(false);
		}
	}

	/**
	 * Applies the numeric transaction type and returns the transaction context the call runs in,
	 * or null when it runs without one. Transaction manager failures become EJBExceptions.
	 */
	protected AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType)
	{
		TransactionManager	tm = AgTransactionManager.getTransactionManager();
		AgoTransactionContext	tctx = null;
		try
		{
			Transaction	trans = tm.getTransaction();
			if(AgoEJB2Debug.isDebug(m_info.getBeanName(), 2))
				m_home.dumpTransactionBegin("EntityComponent", txType);

			switch(txType)
			{
				// Joins the caller's transaction if there is one; otherwise the call runs with
				// none.
				case 2:
					if( trans != null)
					{
						tctx = m_container.obtainTransactionContext(trans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
					}
					break;
				case 7:
					EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, "BEAN MANAGED", null);
					// falls through
				case 3:
					// With no caller transaction, the container begins one and records TX_COMMIT
					// so the end step commits it; otherwise the caller's transaction is joined.
					if( trans == null)
					{
						tm.begin();
						trans = tm.getTransaction();
						tctx = m_container.createTransactionContext(trans);
						tctx.setContainerStartedTransaction(true);
						action.setTransactionContext(tctx);
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
					}
					else
					{
						tctx = m_container.obtainTransactionContext(trans);
						action.setTransactionContext(tctx);
						action.storeContainerStartedTransactionStatus();
					}
					break;
				// Always begins a new transaction; a caller's transaction is suspended and kept in
				// the action with TX_COMMIT_RESUME.
				case 4:
					if( trans != null)
					{
						action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, trans);
						tm.suspend();
					}
					else
					{
						action.setTxAction(AgoCompletionAction.TX_COMMIT);
					}
					tm.begin();
					trans = tm.getTransaction();
					tctx = m_container.createTransactionContext(trans);
					tctx.setContainerStartedTransaction(true);
					action.setTransactionContext(tctx);
					break;
				// Requires a caller transaction and throws TransactionRequiredLocalException
				// without one.
				case 5:
					if( trans == null )
						throw new TransactionRequiredLocalException();
					tctx = m_container.obtainTransactionContext(trans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
					break;
				// A caller's transaction is suspended and stored with TX_RESUME, and the call runs
				// with no transaction context.
				case 1:
					if( trans != null )
					{
						action.setTxAction(AgoCompletionAction.TX_RESUME, trans);
						tm.suspend();
					}
					break;
				// Rejects a call that arrives inside a transaction.
				case 6:
					if( trans != null )
						EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED, "NEVER", null);
					break;
				default:
					break;
			}
		}
		catch(SystemException se)
		{
			EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, se);
		}
		catch(NotSupportedException nse)
		{
			EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, nse);
		}
		return tctx;
	}

	/**
	 * Delegates the security check to the home.
	 */
	protected void checkSecurityBegin(AgoCompletionAction action, int methodIndex)
	{
		m_home.checkSecurityBegin(action, methodIndex);
	}

	protected EntityBean loadBean(AgoCompletionAction action)
	{
		AgoEntityContext ctxt = (AgoEntityContext)action.getContext();
		return ctxt.loadBean();
	}

	protected abstract Object getKey();
	protected abstract AgoEntityContext locateEntityContext(Object pk, AgoTransactionContext tctx);

	/**
	 * Uses the home's elected transaction to find the context; for cached contexts, loadBean may
	 * return the bean without reloading it.
	 */
	public EntityBean getEntityBean()
	{
		AgoTransactionContext tctx = m_home.electTransaction();
		return locateEntityContext(getKey(), tctx).loadBean();
	}

	protected void checkUnspecifiedTxCtxt(AgoCompletionAction action)
	{
		// If no transaction exists, the beforeCompletion callback
		// is called on the context.
		AgoTransactionContext tctx = m_home.electTransaction();
		// beforeCompletion(true) runs here only for transactionless calls, and an exception it
		// returns is thrown instead of dropped.
		if(null == tctx)	//is transactionless
		{
			AgoEntityContext ctxt = (AgoEntityContext)action.getContext();
			//call container specific callback routines
			EJBException ex = ctxt.beforeCompletion(true);		//arg of true allows
										//ctxt to check transaction info
			if (null != ex)
				throw ex;
		}
	}
}
