package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EnterpriseBean;
import javax.transaction.Transaction;

/**
 * This object holds the information that must be provided to correctly 
 * deinitialize the EJB invocation context.
 */

public class AgoEJBCompletionAction
{
    
    /**
     * No special action was taken when starting the bean call
     */
    public final static int TX_NO_ACTION  = 0;
    
    /**
     * The transaction was resumed and the transient container transactions 
     * flag needs to be reset and the new AgWebbaseSession will need to be logged 
     * off.
     */
    public final static int TX_RESUME     = 1;
    
    /**
     * The bean was executed in the transient context and the transient 
     * container transactions flag needs to be reset and the original 
     * transaction needs to be resumed.
     */
    public final static int TX_SUSPEND_RESUME = 2;
    
    /**
     * The bean was executed in the transient context and the transient 
     * container transactions flag needs to be reset and the original 
     * transaction needs to be committed and resumed.
     */
    public final static int TX_COMMIT_RESUME = 3;
    
    /**
     * After calling, the transaction is to be committed.
     */
    public final static int TX_COMMIT = 4;    

    /**
     * After calling, the transaction is to be TX_NO_ACTION, transaction 
     * from caller is active
     * preserve (suspend) transaction on caller, call will have no transaction
     * restore transaction to state on return
     */
    public final static int TX_SUSPEND_RESUME_BEAN_MANAGED = 5;    

        
    
    private int         m_txAction;
    private Transaction m_transaction;
    private Principal   m_principal;
    private AgiSession  m_restoreSession;
    private ClassLoader m_restoreClassLoader;
    private Object      m_beanHelper;
    private EnterpriseBean      m_bean;
    private boolean     m_continue;
    private boolean     m_callersContainerTrans;
    
    /**
     * The caller's java:comp/env meta data, saved while the bean's
     * environment is installed on the thread.
     */
    protected AgMetaData m_OldBeanEnv;
    protected AgMetaData m_threadEnv;
    
    /**
     * Save the current JavaCompEnv of the thread and install the one
     * of the bean.
     */
    protected void setBeanEnvironmentMeta(AgMetaData newBeanEnv) 
    {
      // The caller's environment is cloned, not kept by reference. That way the restore puts back
      // the values as they were at entry. A thread with no environment restores to null.
      AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
      if (envMeta == null) {
        m_OldBeanEnv = null;
      } 
      else {
        m_OldBeanEnv = (AgMetaData)envMeta.clone();
      }
      AmbryThread.setJavaCompEnvMeta(newBeanEnv);
    }
    
    /**
     *
     * Restore the Java Environment
     *
     */
    protected void restoreBeanEnvironmentMeta()
    {
      // This must be paired with setBeanEnvironmentMeta on the same object. Calling it first
      // installs null on the thread.
      AmbryThread.setJavaCompEnvMeta(m_OldBeanEnv); 
    }
    
    public void setTxAction(int txAction) 
    {
      // This also clears any transaction set earlier, because the two-argument form always
      // overwrites it.
      setTxAction(txAction, null);
    }
    
    public void setBeanHelper(Object beanHelper)
    {
      m_beanHelper = beanHelper;
    }
    
    public void setBean(EnterpriseBean bean)
    {
      m_bean = bean;
    }
    
    public void setTransaction(Transaction transaction)
    {
      m_transaction = transaction;
    }
    
    
    public void setTxAction(int txAction, Transaction transaction)
    {
        m_txAction = txAction;
        m_transaction = transaction;
    }
    
    public int getTxAction()
    {
        return m_txAction;
    }
    
    public Transaction getTransaction()
    {
        return m_transaction;
    }
    
    public EnterpriseBean getBean()
    {
      return m_bean;
    }

    public Object getBeanHelper()
    {
      return m_beanHelper;
    }
    
    public Principal getPrincipal()
    {
      return m_principal;
    }
    
    public void setOldThreadEnvMeta(AgMetaData threadEnv)
    {
      m_threadEnv = threadEnv;
    }
    
    public AgMetaData getOldThreadEnvMeta()
    {
      return m_threadEnv;
    }
    
    public AgoEJBCompletionAction(Principal principal,
                                  AgiSession sess, 
                                  ClassLoader cl)
    {
        m_principal = principal;
        m_txAction = TX_NO_ACTION;

       /********
        * We need to return to the calling class loader
        ********/
        m_restoreSession = sess;
        m_restoreClassLoader = cl;
        
        /*
         * Flag to avoid clocking the invoke method twice.  If the
         * bean associated with the invocation needs to re-invoke itself
         * as part of its own call, none of the completion code should be 
         * executed for that in-between execution.
         */
         m_continue = false;
         m_callersContainerTrans = false;
    }
    
    public AgiSession getRestoreSession()
    {
      return m_restoreSession;
    }
    
    public ClassLoader getRestoreClassLoader()
    {
      return m_restoreClassLoader;
    }
    
    public void setContinue()
    {
        m_continue = true;
    }
    
    public boolean getContinue()
    {
        return m_continue;
    }
    
    public void pushContainerTransactionContext(
                             Transaction currTrans, 
                             AgiEJBContainer container)
                                   throws RemoteException
    {
        // A transaction with no context yet gets one created on the spot, so tctx is not null
        // below unless the container fails to register it.
        AgiTransactionContext tctx = container.getTransactionContext(currTrans);
        
        if (tctx == null) {
            container.createTransactionContext(currTrans);
            tctx = container.getTransactionContext(currTrans);
        }
        
        // The caller's flag is saved so popContainerTransactionContext can put it back. The bean
        // then runs with the container-transaction flag off.
        m_callersContainerTrans = tctx.getContainerTransactionContext();
        tctx.setContainerTransactionContext(false);
    }
    
    public void popContainerTransactionContext(Transaction currTrans,
                                               AgiEJBContainer container)
    {
        // Restoring is done only when no transaction action was recorded. In any other state, this
        // prints a warning and stack trace and leaves the flag cleared instead of restoring it.
        if (m_txAction != TX_NO_ACTION) {
            System.out.println("*** warning: popContainerTransactionContext " + 
                               "called in wrong state " + m_txAction); //$NON-NLS-1$
            Thread.dumpStack();
            return;
        }
        
        AgiTransactionContext tctx = container.getTransactionContext(currTrans);
        
        // If the transaction's context is gone by now, there is nothing to restore.
        if (tctx != null) {
            tctx.setContainerTransactionContext(m_callersContainerTrans);
        }
    }
}
