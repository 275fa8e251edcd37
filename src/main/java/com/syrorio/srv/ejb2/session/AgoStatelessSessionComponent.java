package com.syrorio.srv.ejb2.session;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Superclass for all AgiStatelessSessionComponent implementations.
 *
 **/
public abstract class AgoStatelessSessionComponent extends AgoSessionComponent
{

/**
 * Performs security and transaction processing at the beginning of a business method
 * invocation.  The parameter <i>action</i> is modified to describe the completion actions
 * to be performed.
 *
 * @param action  the completion action
 * @param methodIndex  identifies the called business method
 * @param txType  the transaction attribute value from the deployment descriptor
 */
protected void checkEJBBegin(AgoCompletionAction action, int methodIndex, int txType)
		throws 	CreateException
{
	// Any EJBException thrown in this block is counted as a reject, traced and rethrown; other
	// exceptions pass through without being counted.
	try {
		final Thread th = Thread.currentThread();
		// The caller's context class loader is saved in the action before it is replaced, so
		// checkEJBEnd can put it back.
		action.initialize(th.getContextClassLoader());
		action.setBeanEnvironmentMeta(m_home.getBeanInfo().getEnvironmentMeta());

        //++AMBRY_SECURITY
    	// set our context class loader to be our class loader or
    	// one of our delegates 
    	final ClassLoader cl = m_info.getClassLoader();
    	// The thread's loader is only swapped when it differs from the bean's, which avoids a
    	// needless set when it is already in place.
    	if(!cl.equals(th.getContextClassLoader())) {
        	th.setContextClassLoader(cl);
       	}
   		//--AMBRY_SECURITY

		m_home.checkSecurityBegin(action, methodIndex);

		// get stateless context
		action.setContext(((AgoStatelessSessionHome)m_home).getStatelessContext());

		// Security is checked before the transaction is set up, so a rejected call never begins or
		// suspends a transaction.
		checkTransactionBegin(action,txType);
		// setContinue is reached only when every earlier step succeeded; checkEJBEnd undoes
		// security, transaction and pooling only when this flag is set.
		action.setContinue();

		// Tell component context manager that we are starting 
		action.setInvocationContext(m_icMgr.createInvocationContext(m_info.getResourceReferences(), 
				1));

		// Account for our invocation
		m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_INVOKE);
		// Each invocation is counted at home, jar and container level together; the reject branch
		// keeps the same three counters in step.
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_INVOKE);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_INVOKE);
	}
	catch(EJBException e) {
		// A pooled context taken for a call that did not start goes back to the pool.
		if (!action.getContinue() && null != action.getContext())
			((AgoStatelessSessionHome)m_home).putStatelessContext((AgoSessionContext)action.getContext());
		// account for our reject
		m_home.getHomeStatistics().inc(AgoEjb2HomeStats.EJBOBJ_REJECT);
		m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_REJECT);
		m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_REJECT);
		AgoEJB2Debug.traceException(e);
		throw e;
	}
}

/**
* Release the container's reference to this stateless session instance.  We will 
* allow the Java Garbage Collector to destroy the object at any time.  Do not call
* ejbRemove on this bean object, it may be reused later.
*
* @param action  the completion action
*/
public void removeEJB ( AgoCompletionAction action)
	throws RemoveException
{
}

/**
 * Performs security and transaction processing at the end of a business method
 * invocation.  The object referenced by parameter <i>action</i> was previously
 * modified by checkEJBBegin.
 *
 * @param action  the completion action
 */
protected void checkEJBEnd(AgoCompletionAction action)
{
   try {
	   // A pending system exception is first handed to the home and replaced by whatever it
	   // returns, before any cleanup.
	   if (action.hasSystemException())
		   action.setSystemException(m_home.handleSystemExceptions(action));
	   
       // The context is returned to the pool only on this path, after security and transaction end
       // have run.
       if (null != action && action.getContinue())
       {
    	   final AgoStatelessSessionContext ctxt = (AgoStatelessSessionContext)action.getContext();
    	   m_home.checkSecurityEnd (action);
    	   checkTransactionEnd (action);
    	   ((AgoStatelessSessionHome)m_home).putStatelessContext(ctxt);
       }
   }
   catch (EJBException ex) {
   		// A failure during end processing is recorded on the action instead of thrown, so the
   		// finally block still restores the thread state.
   		action.setSystemException(ex); // should not get here, but in case...
	} finally {
		// No longer need to remember our bean environment
		action.restoreBeanEnvironmentMeta();
		//++AMBRY_SECURITY
		// if old value of TCCL not same then restore back just to be
		// nice to any code after us
       	final ClassLoader cl = m_info.getClassLoader();
       	final ClassLoader ocl = action.getRestoreClassLoader();
       	// The original loader is put back only when it differs from the bean's loader, mirroring
       	// the swap in checkEJBBegin.
       	if(!cl.equals(ocl)) { 
       		Thread.currentThread().setContextClassLoader(ocl);
       	}
       	//--AMBRY_SECURITY

		// de-activate only iff we were active
       	final AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
	   	// The invocation context is deactivated only if the active one is the one this call
	   	// created; a nested or foreign one is left alone.
	   	if(invCtxt != null && invCtxt.equals(action.getInvocationContext())) {
	   		m_icMgr.deActivateInvocationContext(true);
	   	}
	}
}

/**
 *  Sets up the transaction for a business method according to its transaction attribute.
 *  Throws EJBException
 */
protected AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType)
{
	// tctx stays null when no transaction is joined or started, for example under codes 1, 6 and
	// 7.
	AgoTransactionContext tctx = null;
	final TransactionManager tm = AgTransactionManager.getTransactionManager();
	
	try {	
		final Transaction currTrans = tm.getTransaction();
	
		if (AgoEJB2Debug.isDebug(m_info.getBeanName(), 2))
			m_home.dumpTransactionBegin("SessionComponent", txType);
		
		switch (txType)
		{
			// Codes 1 and 7 suspend the caller's transaction and record it in the action, so
			// checkTransactionEnd can resume it.
			case 1:
				if (null != currTrans)
				{
					action.setTxAction(AgoCompletionAction.TX_RESUME, currTrans);
					tm.suspend();
				}
				break;

			// Code 3 joins the caller's transaction if there is one; otherwise it begins one and
			// records action 4, so the end step commits or rolls it back.
			case 3:
				if (null == currTrans)
				{
					tm.begin();
					final Transaction newTrans = tm.getTransaction(); //and again for us
					
					tctx = m_container.createTransactionContext(newTrans);
					tctx.setContainerStartedTransaction(true);
					action.setTxAction(AgoCompletionAction.TX_COMMIT);
					action.setTransactionContext(tctx);
				}
				else
				{
					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
				}
				
				break;
				
			// Code 4 always begins a new transaction. A caller's transaction is suspended and
			// recorded with action 3, which commits the new one and then resumes the old one.
			case 4:
			{
				if (null != currTrans)
				{
					action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, currTrans);
					tm.suspend();
				}
				else
				{
					action.setTxAction(AgoCompletionAction.TX_COMMIT);
				}

				tm.begin();
				final Transaction newTrans = tm.getTransaction(); //and again for us
				tctx = m_container.createTransactionContext(newTrans);
				tctx.setContainerStartedTransaction(true);
				action.setTransactionContext(tctx);
				break;
			}
				
			case 2:
				if (null != currTrans)
				{
					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
				}
				
				break;
				
			// Code 5 requires an existing transaction and fails before any context is obtained.
			case 5:
				if (null == currTrans)
					throw new TransactionRequiredLocalException();
					
				tctx = m_container.obtainTransactionContext(currTrans);
				action.setTransactionContext(tctx);
				action.storeContainerStartedTransactionStatus();
				break;
				
			case 7:
				// Code 7 always records action 5, even with a null transaction; at the end the
				// bean must not have left a transaction open.
				action.setTxAction(AgoCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED, currTrans);
				
				if (null != currTrans)
					tm.suspend();
					
				break;
					
				
			case 6:
				if (currTrans != null)
				{
				    EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED,"NEVER",null);
				}
				break;
		} // end switch
	}
	catch (SystemException x)
	{
		// Transaction manager failures are wrapped as EJBException, which checkEJBBegin counts as
		// a reject.
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (NotSupportedException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	
	return tctx;  // null unless transaction context was created
}

/**
 *  Called to reverse the actions of checkTransactionBegin after a business method completes
 *  Throws EJBException
 */
protected void checkTransactionEnd(AgoCompletionAction action)
{
	TransactionManager tm = null;
	
	try {
		tm = AgTransactionManager.getTransactionManager();
		final Transaction currTrans = tm.getTransaction();
		
		if (AgoEJB2Debug.isDebug(m_info.getBeanName(), 2))
			m_home.dumpTransactionEnd("SessionComponent", action);
			
		// The switch runs on the action recorded at begin, not on the declared attribute, so each
		// branch undoes exactly what begin did.
		switch (action.getTxAction())
		{
			case AgoCompletionAction.TX_RESUME:
				tm.resume(action.getTransaction());
				break;

			case AgoCompletionAction.TX_SUSPEND_RESUME:
				tm.resume(action.getTransaction());
				break;
				
				
			case AgoCompletionAction.TX_COMMIT_RESUME:
				// The suspended caller transaction is resumed in finally, so it is restored even
				// when commit or rollback throws.
				try {
					if (null == currTrans)
						throw new TransactionRequiredLocalException();
					else if (Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus())
						tm.rollback();
					else
						tm.commit();
				} finally {
					tm.resume(action.getTransaction());
				}
				break;
				
				
			case AgoCompletionAction.TX_COMMIT:
				if (null == currTrans)
					throw new TransactionRequiredLocalException();
				else if (Status.STATUS_MARKED_ROLLBACK == currTrans.getStatus())
					tm.rollback();
				else
					tm.commit();
				break;
				
			
			// Calls that joined the caller's transaction only restore the saved container-started
			// flag; they never commit.
			default:
				if (currTrans != null)
					action.restoreContainerStartedTransactionStatus();
				break;
				
				
			// A transaction the bean began and left open is logged, rolled back and reported as an
			// error; the resume below is then skipped.
			case AgoCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED:
				if (null != currTrans)
				{
					AmbryThread.getCurrentSession().getAgiServer().errlog("Application error: Stateless Bean "
								+ m_info.getBeanName() + " must commit the transaction before the business method returns.");
					tm.rollback();
	    			EJBUtil.throwEJBException(EJB2Rsrc.ERR_BEAN_UNCOMMITTED, "Session bean " + m_info.getBeanName(), null);
	    		}
	    		
	    		// current transaction should have been committed
	    		// we must now resume the original transaction, if any
	    		Transaction trans = action.getTransaction();
				if (trans != null)
					tm.resume(action.getTransaction());
				break;
		}
	}
	catch (SystemException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (RollbackException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (HeuristicRollbackException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (HeuristicMixedException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (InvalidTransactionException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	
}  // end checkTransactionEnd

}
