/*
 * Records state for one bean method call so it can be read back and partly restored afterwards.
 * Setters store the transaction action and transaction, the EJB context, bean and invocation
 * context, and flags for run-as, a pushed login context and continuing; getters return them. Two
 * method pairs save and restore thread state: the bean's environment metadata on AmbryThread, and
 * the container-started flag of the transaction context, which is cleared while it is saved.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.compctx.AgiInvocationContext;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;

import javax.ejb.EnterpriseBean;
import javax.transaction.Transaction;

//
//  This class holds the information and state for a single method
//  invocation in the container.  An instance can be reused for
//  another invocation by calling initialize().
//


public class AgoCompletionAction
{
   /**
    * Action codes kept in m_txAction; initialize resets it to TX_NO_ACTION, and
    * restoreContainerStartedTransactionStatus acts only in that state.
    */
   public static final int TX_NO_ACTION              = 0;
   public static final int TX_RESUME                 = 1;
   public static final int TX_SUSPEND_RESUME         = 2;
   public static final int TX_COMMIT_RESUME          = 3;
   public static final int TX_COMMIT                 = 4;
   public static final int TX_SUSPEND_RESUME_BEAN_MANAGED = 5;
   public static final int TX_BEAN_MANAGED           = 6;

   private int                      m_txAction;
   private Transaction              m_transaction;
   private AgoTransactionContext    m_tctx;
   private ClassLoader              m_restoreClassLoader;
   private AgoEJBContext            m_ctxt;
   private EnterpriseBean           m_bean;
   private boolean                  m_continue;
   private boolean                  m_loginContextPushed;
   private boolean                  m_runAs;
   private boolean                  m_isContainerStartedTx;
   private AgMetaData               m_OldBeanEnv;
   private AgiInvocationContext     m_invCtxt;
   /**
    * Defaults to true and is not reset by initialize, so a reused instance keeps the value
    * setDestroyInvCtxt last gave it.
    */
   private boolean                  m_destroy = true;
   private Throwable                m_sysException;
   private boolean                  m_nonTx = false;

   //
   //  Marks the invocation as a non-transactional method.
   //
   public void setIsNonTxMethod()
   {
      // Nothing in this class clears this mark, initialize included.
      m_nonTx = true;
   }

   public boolean isNonTxMethod()
   {
      return m_nonTx;
   }

   //
   //  This performs all initialization required to prepare
   //  a cached instance for future use.
   //
   public void initialize(ClassLoader restoreClassLoader)
   {
      // Resets only the transaction action, the restore class loader and the four flags below; the
      // transaction, contexts, bean, saved environment and system exception keep their values from
      // the previous use.
      m_txAction           = TX_NO_ACTION;
      m_restoreClassLoader = restoreClassLoader;
      m_continue           = false;
      m_isContainerStartedTx = false;
      m_loginContextPushed = false;
      m_runAs              = false;
   }


   public void setSystemException(Throwable ex)
   {
      m_sysException = ex;
   }

   public Throwable getSystemException()
   {
      return m_sysException;
   }

   public boolean hasSystemException()
   {
      // Passing null to setSystemException makes this false again.
      return (m_sysException != null);
   }


   //
   //  This sets the Beans environment META data, saving the "old" version.
   //  Can be restored by calling restoreBeanEnvironmentMeta().
   //
   public void setBeanEnvironmentMeta(AgMetaData newCtxt)
   {
      // The thread's current value is saved first; a second call before restoreBeanEnvironmentMeta
      // overwrites the saved value, so the one from before the first call is lost.
      m_OldBeanEnv = AmbryThread.getJavaCompEnvMeta();
      AmbryThread.setJavaCompEnvMeta(newCtxt);
   }

   //
   //  Restore the Beans environment META data saved by
   //  setBeanEnvironmentMeta().
   //
   public void restoreBeanEnvironmentMeta()
   {
      // Puts back the value saved by the latest setBeanEnvironmentMeta on this instance, or null
      // if that was never called.
      AmbryThread.setJavaCompEnvMeta(m_OldBeanEnv);
   }

   public void setTxAction(int val)
   {
      // Also sets the stored transaction to null, whereas setTransaction leaves the action alone.
      setTxAction(val, null);
   }

   public void setTxAction(int val, Transaction tx)
   {
      m_txAction     = val;
      m_transaction  = tx;
   }

   public int getTxAction()
   {
      return m_txAction;
   }

   public void setContext(AgoEJBContext val)
   {
      m_ctxt = val;
   }

   public AgoEJBContext getContext()
   {
      return m_ctxt;
   }

   public void setInvocationContext( AgiInvocationContext invCtxt )
   {
      m_invCtxt = invCtxt;
   }

   public AgiInvocationContext getInvocationContext()
   {
      return m_invCtxt;
   }

   public void setDestroyInvCtxt(boolean val)
   {
      m_destroy = val;
   }

   public boolean getDestroyInvCtxt()
   {
      return m_destroy;
   }

   public void setBean(EnterpriseBean val)
   {
      m_bean = val;
   }

   public EnterpriseBean getBean()
   {
      return m_bean;
   }

   public void setTransaction(Transaction val)
   {
      m_transaction = val;
   }

   public Transaction getTransaction()
   {
      return m_transaction;
   }

   public void setTransactionContext(AgoTransactionContext val)
   {
      m_tctx = val;
   }

   public AgoTransactionContext getTransactionContext()
   {
      return m_tctx;
   }

   public void setContinue()
   {
      m_continue = true;
   }

   public boolean getContinue()
   {
      return m_continue;
   }

   public void setRunAs(boolean val)
   {
      m_runAs = val;
   }

   public boolean getRunAs()
   {
      return m_runAs;
   }

   public void setLoginContextPushed(boolean val)
   {
      m_loginContextPushed = val;
   }

   public boolean getLoginContextPushed()
   {
      return m_loginContextPushed;
   }

   public ClassLoader getRestoreClassLoader()
   {
      return m_restoreClassLoader;
   }


   //
   // This saves the old container started TX value and
   // then sets the TX context to be not a container TX.
   //
   public void storeContainerStartedTransactionStatus()
   {
      // m_tctx must already be set, as it is used here without a null check; the context's flag
      // stays false until the matching restore call.
      m_isContainerStartedTx = m_tctx.isContainerStartedTransaction();
      m_tctx.setContainerStartedTransaction(false);
   }

   //
   // Restore previous state of container started TX.
   //
   public void restoreContainerStartedTransactionStatus()
   {
      // Restores only while the action is TX_NO_ACTION; after setTxAction(TX_COMMIT), for example,
      // it prints a warning and a stack trace and returns, leaving the flag false as the store
      // call set it.
      if( m_txAction != TX_NO_ACTION )
      {
         System.out.println("*** warning: clearContainerTransactionContext called in wrong state "+
                             m_txAction);
         Thread.dumpStack();
         return;
      }
      // Without a transaction context there is nothing to restore.
      if(m_tctx != null)
      {
         m_tctx.setContainerStartedTransaction(m_isContainerStartedTx);
      }
   }
}
