package com.syrorio.srv.ejb2.base;

import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.trans.AgTransactionManager;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Abstract base class for bean homes; wraps each home invocation
 * with classloader, security and transaction handling.
 */
 
public abstract class AgoHome extends AgoEJBBase
{
    protected AgoRemoteLocalBeanInfo    m_info;
    
    /** Home invocation statistics. */        
    protected AgoStatistics m_stats;

    protected void checkEJBBegin(AgoCompletionAction action, 
                                 int methodIndex, 
                                 int txType)
    {
        // save thread's current classloader into 
        // completion action
        Thread th = Thread.currentThread();
        // This must run before the loader is switched, otherwise checkEJBEnd would restore the
        // bean's loader instead of the caller's.
        action.initialize(th.getContextClassLoader());
        
        // Set the beans component meta data into the action.
        action.setBeanEnvironmentMeta(m_info.getEnvironmentMeta());
        
        // set thread's classloader to classloader assoc. w/bean
        ClassLoader cl = m_info.getClassLoader();
        // The thread loader is switched only when it differs; checkEJBEnd later puts back the
        // loader saved just above.
        if (!cl.equals(th.getContextClassLoader()))
            th.setContextClassLoader(cl);

        // Security is checked before the invocation context and transaction are set up, so a
        // refused call never begins or suspends a transaction.
        checkSecurityBegin(action, methodIndex);
        action.setInvocationContext(m_icMgr.createInvocationContext(m_info.getResourceReferences(),
                                    m_info.getInstanceType()));
        checkTransactionBegin(action, txType);
        // The continue flag is set only after every step succeeds; checkEJBEnd skips the security
        // and transaction end steps when it is unset.
        action.setContinue();
    }

    public AgoStatistics getHomeStatistics()
    {
        return m_stats;
    }
    
    /**
     * @see AgoBean#getBeanInfo
     */
    public AgoBeanInfo getBeanInfo()
    {
        return m_info;
    }
    
    /**
     * @see AgoBean#setBeanInfo
     */
    public void setBeanInfo(AgoBeanInfo info)
    {
        m_info = (AgoRemoteLocalBeanInfo)info;
    }
    
    /**
     * Method which cleans up after an EJB invocation.
     * @param action an instance of AgoCompletionAction
     */
    protected void checkEJBEnd(AgoCompletionAction action)
    {
        try
        {
            // System exceptions are converted first, because handleSystemExceptions may lower the
            // tx action, and that changes what checkTransactionEnd does next.
            if (action.hasSystemException())
                action.setSystemException(handleSystemExceptions(action));
                
            // If at any point in the servicing of a one of the interceptors
            // an exception was thrown cleanup and exit.
            if (action.getContinue())
            {
                checkSecurityEnd(action);
                checkTransactionEnd(action);
            }
        }
        catch(EJBException exc)
        {
            // An EJBException thrown by the end steps replaces any earlier one, so the caller sees
            // the most recent failure.
            action.setSystemException(exc);
        }
        finally
        {
            // Clean up and restore thread's meta data into the thread.
            action.restoreBeanEnvironmentMeta();

            ClassLoader cl = getClassLoader();
            ClassLoader ocl = action.getRestoreClassLoader();
            
            // The restore class loader was saved in checkEJBBegin before the switch, so it is set
            // back only when it differs from the bean's loader.
            if (!cl.equals(ocl))
                Thread.currentThread().setContextClassLoader(ocl);
            
            // if the interceptor setup an invocation context for the
            // bean to use, then tell the manager to deactivate it
            // now 
            AgiInvocationContext invCtxt = m_icMgr.getActiveInvocationContext();
            // The context is deactivated only when it is still the one this call created; a
            // context made by some other caller on the thread stays active.
            if (invCtxt != null && invCtxt.equals(action.getInvocationContext()))
            {
                m_icMgr.deActivateInvocationContext(action.getDestroyInvCtxt());
            }
        }
    }
    
    /**
     * Method which checks the transaction start semantics
     * of an EJB invocation.
     * @param action an instance of AgoCompletionAction
     * @param txType The transaction type of the method call
     * @return a transaction context
     */
    protected abstract AgoTransactionContext checkTransactionBegin(AgoCompletionAction action, int txType);
    
    /**
     * Method which checks the transaction end semantics
     * of an EJB invocation.
     * @param action an instance of AgoCompletionAction
     */
    public void checkTransactionEnd(AgoCompletionAction action)
    {
        TransactionManager tm = null;
                
        try
        {
            tm = AgTransactionManager.getTransactionManager();
                        
            Transaction trans = tm.getTransaction();
            
            // When debug setting is at high-level (2) then start dumping
            // detailed dispatch level information (to stdout).
            if (AgoEJB2Debug.isDebug(m_info.getBeanName(), 2)) 
                dumpTransactionEnd("Home", action);
            
            switch (action.getTxAction())
            {
            // resume original tx
            case AgoCompletionAction.TX_RESUME:
            // Tx actions 1 and 2 only put back the caller's transaction that was suspended at
            // begin.
            case AgoCompletionAction.TX_SUSPEND_RESUME:
                tm.resume(action.getTransaction());
                break;           
                
            // commit or rollback and resume original tx
            case AgoCompletionAction.TX_COMMIT_RESUME:
                try
                {
                    if (trans == null)
                    {
                        throw new TransactionRequiredLocalException();
                    }
                    else if (Status.STATUS_MARKED_ROLLBACK == trans.getStatus()) 
                    {
                        tm.rollback();
                    }
                    else 
                    {
                        tm.commit();
                    }
                }
                finally 
                {
                    // The caller's transaction is resumed even when commit or rollback throws, so
                    // it is not left detached from the thread.
                    tm.resume(action.getTransaction());
                }
                break;
            
            // Action 4 ends the transaction like 3 but resumes nothing, so the thread is left with
            // no transaction.
            case AgoCompletionAction.TX_COMMIT:
                if (trans == null)
                {
                    throw new TransactionRequiredLocalException();
                }
                else if (Status.STATUS_MARKED_ROLLBACK == trans.getStatus()) 
                {
                    tm.rollback();
                }
                else
                {
                    tm.commit();
                }
                break;

            // this is where UOW may exist 
            default:
                // With no transaction on the thread there is no container-started status to
                // restore.
                if (trans != null)
                {
                    action.restoreContainerStartedTransactionStatus();
                }
                break;
            }            
        }
        catch (SystemException se)
        {
            // Every transaction-manager failure is rethrown through the same EJBUtil code 9.
            EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, se);
        }
        catch (RollbackException rb)
        {
            EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, rb);
        }
        catch (HeuristicRollbackException hre)
        {
            EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, hre);
        }
        catch  (HeuristicMixedException hme)
        {
            EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, hme);
        }
        catch (InvalidTransactionException ite)
        {
            EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, ite); 
        }
    }
    
    protected ClassLoader getClassLoader()
    {
        return m_info.getClassLoader();
    }
    
    public EJBException handleSystemExceptions(AgoCompletionAction action)
    {
        try
        {
            // When begin never completed, the system exception is converted here and the bean
            // context is destroyed; otherwise the two-argument overload does this.
            if (!action.getContinue())
            {
                Throwable th = action.getSystemException();
                
                // destroy the ctxt - if a stateful or entity bean
                if (null != action.getContext() && 
                    !m_info.isStatelessBean() && 
                    !(th instanceof AgoReentrantException))
                {
                    action.getContext().destroyBean();
                }                

                if (th instanceof EJBException)
                    return (EJBException)th;            
                    
                else if (th instanceof java.lang.Exception)
                    return new EJBException((Exception)th);
     
                else if (th != null && th instanceof java.lang.Throwable)
                    return new EJBException(th.getMessage());
            }
            
            // Also reached when the first branch sees a null throwable.
            return handleSystemExceptions(action.getSystemException(), action.getContext());
   
        }
        finally
        {
            // Runs even after an early return, so checkTransactionEnd never resumes or commits a
            // transaction that the rollback has already removed from the thread.
            int txAction = action.getTxAction();
            // after handling system exceptions check to make sure that
            // transaction is still on the thread
            if (txAction == AgoCompletionAction.TX_COMMIT_RESUME ||
                txAction == AgoCompletionAction.TX_COMMIT)
            {
                TransactionManager tm = AgTransactionManager.getTransactionManager();
                Transaction trans = null;
                try
                { trans = tm.getTransaction(); }
                catch(Exception x)
                { AgoEJB2Debug.traceException(x); }
                
                if (null == trans)
                {
                    // Action 3 drops to 1, so only the caller's transaction is resumed; action 4
                    // drops to 0, so nothing is done.
                    if (txAction == AgoCompletionAction.TX_COMMIT_RESUME)
                        action.setTxAction(AgoCompletionAction.TX_RESUME, action.getTransaction());
                    else
                        action.setTxAction(AgoCompletionAction.TX_NO_ACTION);
                }
            }
        }
    }

    public EJBException handleSystemExceptions(Throwable ex, AgoEJBContext ctxt)
    {
        AgoEJB2Debug.traceException(ex);

        TransactionManager tm = AgTransactionManager.getTransactionManager();
        Transaction trans = null;
        // Stays STATUS_UNKNOWN if reading the status fails; that is not ACTIVE, so control goes to
        // the early-return path.
        int status = Status.STATUS_UNKNOWN;
        boolean isContainerStartedTx = false;
        
        try
        {
            trans = tm.getTransaction();
            status = tm.getStatus();
            if (null != trans)
            {
                AgoTransactionContext tctx = m_container.getTransactionContext(trans);
                if (null != tctx)
                    isContainerStartedTx = tctx.isContainerStartedTransaction();
            }
        }
        catch(Exception x)
        {
            AgoEJB2Debug.traceException(x);
        }
        
        // assume we always want to log error
        m_container.getServer().errlog(ex.toString());            
        
        // destroy the ctxt - if a stateful or entity bean
        if ( null != ctxt && !(ex instanceof AgoReentrantException) )           
            ctxt.destroyBean();

        // The transaction is rolled back or left alone here; only a non-container, still-active
        // transaction reaches setRollbackOnly below.
        if ( (isContainerStartedTx && !m_info.isBeanManagedTransaction()) ||
             null == trans ||
             status != Status.STATUS_ACTIVE )   
        {
            // Rollback is tried only on a container-started transaction that is active or already
            // marked rollback.
            if (isContainerStartedTx &&
                (status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK))
            {
                try
                { tm.rollback(); }
                catch(Exception x)
                {
                    AgoEJB2Debug.traceException(x);
                    String msg = EJBUtil.buildMessage(EJB2Rsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
                                                     AgoEJB2Debug.getStackTrace(x),
                                                     m_info.getBeanClassName());
                    // A failed rollback returns an exception about the rollback itself and drops
                    // the original exception, which was already traced and logged.
                    return new EJBException(msg, x);
                }        
            }
            
            // A throwable that is not an Exception is wrapped with a null cause, so only its
            // stack-trace text is kept.
            return ( (ex instanceof EJBException)? (EJBException)ex :
                     new EJBException(AgoEJB2Debug.getStackTrace(ex), 
                                      (ex instanceof Exception)? (Exception)ex : null) );
        }

        try
        {
            // tell trans must rollback
            trans.setRollbackOnly();
        }
        catch(Exception x)
        { 
            AgoEJB2Debug.traceException(x);
            String msg = EJBUtil.buildMessage(EJB2Rsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
                                             AgoEJB2Debug.getStackTrace(x),
                                             m_info.getBeanClassName());
            return new EJBException(msg, x); 
        }

        // these exception types we dont have to do anything
        if( ex instanceof NoSuchObjectLocalException )
            return (NoSuchObjectLocalException)ex;          
        
        else if( m_info.isBeanManagedTransaction() )
            return ( (ex instanceof EJBException)? (EJBException)ex :
                     new EJBException(AgoEJB2Debug.getStackTrace(ex), 
                                      (ex instanceof Exception)? (Exception)ex : null) );
 
        else        
            return new TransactionRolledbackLocalException();
    }
}
