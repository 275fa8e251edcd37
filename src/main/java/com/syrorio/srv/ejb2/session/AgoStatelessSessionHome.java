package com.syrorio.srv.ejb2.session;

import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.AgiPooledContextFactory;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.AgoEJBContext;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.TransactionRequiredLocalException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public abstract class AgoStatelessSessionHome extends AgoSessionHome
	implements AgiPooledContextFactory
{
	
/**
 * Stateless session beans are pooled, so the bean is already available in the context.
 *
 * Returns the session object associated with the context, or null if none
 */
protected SessionBean createBean(AgoCompletionAction action)
	throws CreateException
{
	// No new bean is built here; a pooled context already holds an instance that has been through
	// ejbCreate.
	final AgoSessionContext ctxt = getStatelessContext();
	action.setContext(ctxt);
	return ctxt.getBean(); 
}

/**
 * Takes a free context from the context pool.
 *
 * @exception CreateException   errors occuring during instance creation
 */
protected AgoStatelessSessionContext getStatelessContext()
    throws CreateException
{
	return (AgoStatelessSessionContext)m_info.getFreeContext();
}

/**
 * Factory method for creating a new (pooled) stateless session context.
 * A new bean instance is created, attached to the context and its
 * ejbCreate method is invoked.
 *
 * @no.doc 	Part of the context factory framework.
 *
 * @exception CreateException	creation related exceptions.
 */
public AgoEJBContext createContext()
	throws CreateException
{
	AgoStatelessSessionContext ctxt = new AgoStatelessSessionContext(m_info);
	
	// The order of steps is fixed: build the bean, give it its context, initialise, then call
	// no-argument ejbCreate. The context is marked created only after ejbCreate returns normally.
	SessionBean bean = createBeanInternal();
	
	setSessionContext(bean, ctxt);
	initializeContext(ctxt);
	
	try
	{
		Method ejbCreateMethod = m_info.getBeanClass().getMethod("ejbCreate", null);
		ejbCreateMethod.invoke(bean, null);
	}
	catch (IllegalAccessException ex) {
	    EJBUtil.throwEJBException(ex) ;
	} 
	catch (NoSuchMethodException ex) {
	    EJBUtil.throwEJBException(ex) ;
	}
	catch (InvocationTargetException ex) {
		AgoEJB2Debug.traceException(ex);
		// A CreateException or EJBException from ejbCreate is rethrown as is. A RemoteException is
		// wrapped, any other target keeps only its message, and a missing target wraps the
		// reflection exception.
		Throwable target = ex.getTargetException();	

                // Rethrow create and EJB exceptions as-is
		if (target instanceof CreateException)
			throw (CreateException)target;
		else if (target instanceof EJBException)
			throw (EJBException)target;
		else if (target instanceof RemoteException)
			throw new EJBException((Exception)target);
		else if (target != null)
			throw new EJBException(target.getMessage());
		else // no target
		    EJBUtil.throwEJBException(ex) ;
	}
	
	ctxt.setEjbCreated();

	return ctxt;
}

public void destroyContext(AgoEJBContext ctxt)
{
	try
	{
		AgoStatelessSessionContext ssctxt = (AgoStatelessSessionContext)ctxt;
		SessionBean bean = ssctxt.getBean();
		// The bean is detached before ejbRemove, so the context holds no bean even if ejbRemove
		// throws.
		ssctxt.setBean(null);
		bean.ejbRemove();
		ssctxt.destroyBean();
    }
	catch (Exception x)
	{
		// Any callback failure is passed through the container handler, and whatever it returns is
		// thrown.
		throw m_container.handleCallbackExceptions(x, ctxt);
	}
}

/**
 * Returns the context, together with the bean attached to it, to the
 * free context pool.
 */
protected void putStatelessContext(AgoSessionContext ctxt)
{
	// The bean is passed to the pool together with its context.
	m_info.putFreeContext(ctxt, ctxt.getBean());
}

protected abstract void initializeContext(AgoSessionContext ctxt);
	

protected void checkEJBEnd(AgoCompletionAction action)
{
   try {
	   
	   if (action.hasSystemException())
		   action.setSystemException(handleSystemExceptions(action));
	   
       // A context is pooled only if the call continued and a context was set; home calls such as
       // create may have none.
       if( null != action && action.getContinue())
       {
    	   checkSecurityEnd (action);
    	   checkTransactionEnd(action);
    	   final AgoSessionContext ctxt = (AgoSessionContext)action.getContext();
    	   if (null != ctxt) 
         		putStatelessContext(ctxt);
       }
   }
   catch (EJBException ex) {
   		// The failure is recorded instead of thrown, so the finally block still restores the
   		// loader and invocation context.
   		action.setSystemException(ex);
   }
   finally {
		// No longer need to remember our bean environment
		action.restoreBeanEnvironmentMeta();
		//++AMBRY_SECURITY
		// if old value of TCCL not same then restore back just to be
		// nice to any code after us
       	final ClassLoader cl = getClassLoader();
       	final ClassLoader ocl = action.getRestoreClassLoader();
       	if(!cl.equals(ocl)) 
       		Thread.currentThread().setContextClassLoader(ocl);
       	//--AMBRY_SECURITY

		// de-activate only iff we were active
       	final AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
	   	if(invCtxt != null && invCtxt.equals(action.getInvocationContext()))
	   		m_icMgr.deActivateInvocationContext(true);
		 
	}
}

/**
 * In the context of a stateless session home, a new component fragment is
 * created per call.
 */
public AgiLocalComponent findLocalComponent(Object key, String className)
{
	// Stateless components have no identity, so key and className are ignored and a new component
	// is built on every lookup.
	return (AgiLocalComponent)createLocalSessionComponent();
}


/**
*  Sets up the transaction for a home method according to its transaction attribute.
*  Throws EJBException
*/
protected AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType)
{
	final TransactionManager tm = AgTransactionManager.getTransactionManager();
	AgoTransactionContext tctx = null;
	try {	
		final Transaction currTrans = tm.getTransaction();
		if (AgoEJB2Debug.isDebug(m_info.getBeanName(), 2))
			dumpTransactionBegin("SessionHome",txType);
						
		switch (txType)
		{
			case 1:
				if (null != currTrans)
				{
					action.setTxAction(AgoCompletionAction.TX_RESUME, currTrans);
					tm.suspend();
				}
				break;

			case 3:
				if (null == currTrans)
				{
					tm.begin();
					final Transaction newTrans = tm.getTransaction(); //and again for us
							
					tctx = m_container.createTransactionContext(newTrans);
					tctx.setContainerStartedTransaction(true);
					action.setTransactionContext(tctx);
					action.setTxAction(AgoCompletionAction.TX_COMMIT);
				}
				else
				{
					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
				}
					
				break;
					
			case 4:
				if (null != currTrans)
				{
					action.setTxAction(AgoCompletionAction.TX_COMMIT_RESUME, currTrans);
					tm.suspend();
				}
				else
					action.setTxAction(AgoCompletionAction.TX_COMMIT);
							
				tm.begin();
				final Transaction newTrans = tm.getTransaction(); //and again for us
							
				tctx = m_container.createTransactionContext(newTrans);
				tctx.setContainerStartedTransaction(true);
				action.setTransactionContext(tctx);
				break;
					
			case 2:
				if (null != currTrans)
				{
					tctx = m_container.obtainTransactionContext(currTrans);
					action.setTransactionContext(tctx);
					action.storeContainerStartedTransactionStatus();
				}
					
				break;
					
			case 5:
				if (null == currTrans)
					throw new TransactionRequiredLocalException();
						
				tctx = m_container.obtainTransactionContext(currTrans);
				action.setTransactionContext(tctx);
				action.storeContainerStartedTransactionStatus();
				break;
							
			case 6:
				if (currTrans != null)
				{
				    EJBUtil.throwEJBException(EJB2Rsrc.ERR_TX_NOT_ALLOWED,"NEVER",null);
				}
				break;
					
			// Unlike the component version, code 7 here records action 2 only when a caller
			// transaction exists. With no caller transaction nothing is recorded, so the end step
			// runs its default branch.
			case 7:
				if (null != currTrans)
				{
					action.setTxAction(AgoCompletionAction.TX_SUSPEND_RESUME, currTrans);
					tm.suspend();
				}
					
				break;
		}
	}
	catch (SystemException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
	catch (NotSupportedException x)
	{
		EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
	}
					
	return tctx;  // null unless transaction context was created
}
}  // end class AgoStatelessSessionHome
