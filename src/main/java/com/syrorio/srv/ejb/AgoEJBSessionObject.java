package com.syrorio.srv.ejb;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbHomeStats;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.HandleImpl;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;
import javax.transaction.Transaction;

//*******************************************************************
//*******************************************************************
//*******************************************************************

public abstract class AgoEJBSessionObject extends AgoEJBObject {

  Handle  m_handle;

  //*******************************************************************

  protected AgoEJBSessionObject() throws RemoteException {
    // The home, info and container are passed as null here and are expected to be set on this
    // object before any business call, since every method reads m_home, m_info or m_container.
    super(null, null, null);
  }

  //*******************************************************************

  public Handle getHandle() throws RemoteException {

    // A stateless bean shares one cached handle on this object, built from the home's single
    // stateless EJB object; a stateful bean caches its handle on its own bean helper, so handles
    // are never shared between stateful instances.
    AgoEJBSessionHome beanHome = (AgoEJBSessionHome)m_home;

    if (m_info.isStatelessBean()) {

      if (null == m_handle) {
        // The object id is fetched but not used in the stateless path.
        beanHome.getObjId();

        try {
          m_handle = new HandleImpl(beanHome.m_ejbStatelessObject);
        } catch (Exception x) {
          x.printStackTrace();
          throw new RemoteException(x.getMessage());
        }
      }
      return m_handle;
    }

    AgoEJBSessionBean beanHelper = locateBeanHelper();
    // Fails with NoSuchObjectException when no stateful helper is current, and checkIfValid
    // rejects a helper that is no longer usable before a handle is made for it.
    beanHelper.checkIfValid();

    if (null == beanHelper.m_handle) {
      byte[] oid = beanHome.getObjId();

      try {
        // The reference is built from the home's current object id and session repository id, so
        // it names the stateful instance that the home currently resolves to.
        EJBObject ejbObject = (EJBObject)
          beanHome.m_beanPOA.create_reference_with_id (oid,
                                                       beanHome.m_sessionRepId);

        beanHelper.m_handle = new HandleImpl(ejbObject);
      } catch (Exception x) {
        x.printStackTrace();
        throw new RemoteException(x.getMessage());
      }
    }

    return beanHelper.m_handle;
  }

  //*******************************************************************
  // Session Beans have no primary key

  public Object getPrimaryKey() throws RemoteException {
     throw new RemoteException(m_IC.getString (EJBRsrc.ERR_NOPK_FOR_SB));
  }

  //*******************************************************************
  // Stateless beans are identical when their homes are of the same class.
  // Stateful beans are compared by their stringified IORs.

  public boolean isIdentical(EJBObject obj) throws RemoteException {

    if (null == obj) return false;

    if (m_info.isStatelessBean()) {
      // Only the class names of the two homes are compared, so any two stateless objects whose
      // homes share a class count as identical, whatever their instances.
      if (m_home.m_ejbHome.getClass().getName().equals(
            obj.getEJBHome().getClass().getName()))
        return true;
      else
        return false;
    }

    AgoEJBSessionHome beanHome = (AgoEJBSessionHome)m_home;

    byte [] oid = beanHome.getObjId();
    EJBObject myEjbObject = null;

    try {
      // A fresh reference is built for this object so that both sides can be stringified by the
      // same ORB and compared as IOR strings.
      myEjbObject = (EJBObject)beanHome.m_beanPOA.create_reference_with_id (oid,
                                                     beanHome.m_sessionRepId);
    } catch (Exception x) {
      x.printStackTrace();
      throw new RemoteException(x.getMessage());
    }

    String myIor = AgoOrbSingleton.getOrbSingleton().getOrb().
                                 object_to_string((org.omg.CORBA.Object)myEjbObject);

    String otherIor = AgoOrbSingleton.getOrbSingleton().getOrb().
                                 object_to_string((org.omg.CORBA.Object)obj);

    return (myIor.equals(otherIor));
  }

  //*******************************************************************

  public void remove() throws RemoteException, RemoveException {

    // A stateful bean taking part in a transaction cannot be removed; stateless beans skip this
    // check because they hold no per-client state.
    if (!m_info.isStatelessBean() && isInTransaction()) {
      throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_BEAN_IN_TRANSACTION,
                                                  m_info.getBeanName(),
                                                  null));
    }

    AgoEJBSessionHome beanHome = (AgoEJBSessionHome)m_home;
    AgoEJBSessionBean beanHelper = null;

    if (!m_info.isStatelessBean()) {
      beanHelper = locateBeanHelper();
      beanHelper.checkIfValid();

      SessionBean bean = beanHelper.m_bean;

      try {
        // Any failure in ejbRemove goes through handleSystemExceptions, which may discard the
        // bean, and the helper is not cleared below.
        bean.ejbRemove();
      } catch (Exception x) {
        throw handleSystemExceptions(x);
      }
    }

    if (!m_info.isStatelessBean()) {
      // The handle and bean are cleared before the home drops the stateful entry, so a stale
      // helper can no longer hand out either one.
      beanHelper.m_handle = null;
      beanHelper.m_bean = null;

      ((AgoEJBSessionHome)m_home).removeStatefulBean();
    }
  }

  //*******************************************************************


  public void setBean(EnterpriseBean bean) throws RemoteException {

    // Passing null for a stateful bean discards the current stateful instance;
    // handleSystemExceptions relies on this to throw a bean away after a system exception.
    if (!m_info.isStatelessBean() && bean == null) {
      ((AgoEJBSessionHome)m_home).removeStatefulBean();
      return;
    }

    AgoEJBSessionBean beanHelper = null;

    if (!m_info.isStatelessBean()) {
      beanHelper = locateBeanHelper();
    }

    setBean(bean, beanHelper);
  }

  //*******************************************************************

  public void setBean(EnterpriseBean bean, AgoEJBSessionBean beanHelper)
              throws RemoteException {

    // If the bean implements the SessionSynchronization interface,
    // then the Session Bean must be a stateful bean.
    //
    if (bean instanceof SessionSynchronization &&
        m_info.isStatelessBean()) {
      // A stateless bean cannot take part in SessionSynchronization callbacks, so the bean is
      // rejected when its type claims it.
      throw new RemoteException(m_IC.getString(EJBRsrc.ERR_SESS_SYNC_INTERFACE));
    }

    if (!m_info.isStatelessBean()) {
      // beanHelper must be non-null here for stateful beans; the single-argument setBean supplies
      // it through locateBeanHelper.
      beanHelper.m_bean = (SessionBean)bean;

      if (bean instanceof SessionSynchronization)
        beanHelper.setSessionSync();
    }
  }

  //*******************************************************************

  public EnterpriseBean getBean(AgoEJBCompletionAction action)
                    throws RemoteException {

    if (m_info.isStatelessBean()) {
      AgoEJBSessionHome beanHome = (AgoEJBSessionHome)m_home;
      SessionBean bean = (SessionBean)action.getBean();

      if (null == bean) {
        // A stateless bean is taken from the home's pool lazily and remembered on the action, so
        // checkEJBEnd returns the same instance with putStatelessBean.
        bean = beanHome.getStatelessBean();
        action.setBean(bean);
      }

      return bean;
    }

    AgoEJBSessionBean beanHelper = (AgoEJBSessionBean)action.getBeanHelper();
    return beanHelper.m_bean;
  }

  //*******************************************************************

  protected AgoEJBCompletionAction checkEJBBegin(int methodIndex, int txType)
            throws RemoteException {

    AgoEJBCompletionAction action = null;
    AgoEJBSessionBean calledBean = null;

    try {
      AgoEJBSessionBean beanHelper = null;
      // The thread's environment meta is read before anything changes it, so checkEJBEnd can
      // restore the caller's value.
      AgMetaData threadEnv = AmbryThread.getJavaCompEnvMeta();

      if (!m_info.isStatelessBean()) {
        beanHelper = locateBeanHelper();
        beanHelper.checkIfValid();
        beanHelper.checkCallerBegin();
        calledBean = beanHelper;
      }

      AgiSession curSess = AmbryThread.getCurrentSession();

      Principal principal = m_home.checkSecurityBegin(methodIndex);

      Thread th = Thread.currentThread();
      action = new AgoEJBCompletionAction(principal, curSess, th.getContextClassLoader());

      // Save the environment meta of the current thread so that it can be
      // restored when the call ends.
      //
      action.setOldThreadEnvMeta(threadEnv);

      action.setBeanEnvironmentMeta(m_info.getEnvironmentMeta());

      if (!m_info.isStatelessBean()) {
        action.setBeanHelper(beanHelper);
      } else {
        // Each stateless call takes its own pooled bean; checkEJBEnd gives it back.
        action.setBean(((AgoEJBSessionHome)m_home).getStatelessBean());
      }

      // This method may set the transaction for the beanHelper
      //
      checkTransactionBegin (action, txType);


      // Recovery is registered after checkTransactionBegin so that the transaction found is the
      // one this call will run in, including one just begun for Required or RequiresNew.
      if (!m_info.isStatelessBean() && m_info.isRecoverableBean()) {
        // Need to register this beanHelper and objId

        try {
          Transaction currTrans = AgTransactionManager.getTransactionManager().
                                                  getTransaction();

          if (currTrans != null)
            m_container.getServer().getSessBeanRecoveryMgr().registerSessionBeanRecovery(
                                                           currTrans,
                                                           beanHelper,
                                                           ((AgoEJBSessionHome)m_home).getObjId());

        } catch (javax.transaction.SystemException x) {
          throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        } catch (javax.transaction.RollbackException x) {
          throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
        }
      }

      ClassLoader cl = m_home.getClassLoader();
      if (!cl.equals(th.getContextClassLoader()))
        th.setContextClassLoader(cl);

      // The continue flag is set last; checkEJBEnd does nothing unless it is set, so a call
      // rejected part way is never unwound as if it had started.
      action.setContinue();

      incrementStats(AgoEjbHomeStats.EJBOBJ_INVOKE);

      return action;
    } catch (RemoteException e) {
      // A pooled stateless bean taken for a call that did not start goes back to the pool.
      if (null != action && !action.getContinue() && m_info.isStatelessBean() &&
          null != action.getBean())
        ((AgoEJBSessionHome)m_home).putStatelessBean((SessionBean)action.getBean());
      // A stateful bean whose call did not start takes calls again.
      if (null != calledBean && (null == action || !action.getContinue()))
        calledBean.checkCallerEnd();

      // Only RemoteException failures are counted as rejects; other exceptions pass through
      // uncounted.
      incrementStats(AgoEjbHomeStats.EJBOBJ_REJECT);
      throw e;
    }
  }

  //*******************************************************************

  protected void checkEJBEnd(AgoEJBCompletionAction action) throws RemoteException {

    if (null != action && action.getContinue()) {

      AgoEJBSessionBean beanHelper = (AgoEJBSessionBean)action.getBeanHelper();

      if (null != beanHelper)
        beanHelper.checkCallerEnd();

      m_home.checkSecurityEnd(action.getPrincipal());

      checkTransactionEnd(action);

      if (m_info.isStatelessBean())
        ((AgoEJBSessionHome)m_home).putStatelessBean((SessionBean)action.getBean());

      // The order matters: transactions are completed and the pooled bean returned before the
      // bean's environment and the caller's session are restored.
      action.restoreBeanEnvironmentMeta();

      // Kill the session associated with the bean...
      //
      AgiSession delSession = AmbryThread.getCurrentSession();

      // This sets current session to the original session in the
      // action and restores the Thread Environment Meta to the
      // one saved in action...
      //
      AmbryThread.setCurrentSession(action.getRestoreSession(),
                                    action.getOldThreadEnvMeta());

      AmbryThread.setCurrentSession(action.getRestoreSession());
      m_container.getServer().removeEJBSession(delSession);

      ClassLoader cl = m_home.getClassLoader();
      ClassLoader ocl = action.getRestoreClassLoader();
      // The caller's class loader is put back only when it differs from the home's, matching the
      // switch made in checkEJBBegin.
      if (!cl.equals(ocl))
        Thread.currentThread().setContextClassLoader(ocl);
    }
  }

  //*******************************************************************
  // We don't need the completion action for session beans when calling
  // from the bean.

  protected void checkCallerBegin() throws RemoteException {
    AgoEJBSessionBean beanHelper = locateBeanHelper();
    beanHelper.checkCallerBegin();
  }

  //*******************************************************************

  protected void checkCallerEnd() throws RemoteException {
    AgoEJBSessionBean beanHelper = locateBeanHelper();
    beanHelper.checkCallerEnd();
  }

  //*******************************************************************

  private AgoEJBSessionBean locateBeanHelper() throws RemoteException {
    // The home tracks the current stateful instance, so this fails with NoSuchObjectException when
    // none is set, for example after remove.
    AgoEJBSessionBean beanHelper = ((AgoEJBSessionHome)m_home).getStatefulBean();

    if (null == beanHelper) {
      throw new NoSuchObjectException(EJBRsrc.getIC().getString(EJBRsrc.ERR_NO_SESSION_OBJECT_EXISTS));
    }

    return beanHelper;
  }

  //*******************************************************************

  protected void checkTransactionBegin(AgoEJBCompletionAction action, int txType)
            throws javax.transaction.TransactionRequiredException,
                   RemoteException {

    javax.transaction.TransactionManager tm =
              AgTransactionManager.getTransactionManager();

    AgoEJBSessionBean beanHelper = (AgoEJBSessionBean)action.getBeanHelper();

    AgiTransactionContext tctx = null;

    Transaction trans;

    // Transaction manager failures are rethrown wrapped in a RemoteException.
    //
    try {
      Transaction currTrans = tm.getTransaction();

      // txType codes: 1 NotSupported, 2 Supports, 3 Required, 4 RequiresNew, 5 Mandatory, 6 Never,
      // 7 bean managed. The tx actions set here are read by checkTransactionEnd: 1 resume
      // suspended, 3 commit then resume, 4 commit only, 5 bean-managed restore.
      switch (txType) {
        case 1:
          // Not supported: if there is a current transaction, suspend it
          //
          if (currTrans != null) {
             action.setTxAction(AgoEJBCompletionAction.TX_RESUME, currTrans);
             tm.suspend();
          }
          break;
        case 2:
          // Supports: if there is a current transaction, set it as the current
          // transaction and don't do anything else.  Otherwise do nothing.
          //
          if (currTrans != null) {
             action.pushContainerTransactionContext(currTrans, m_container);
          }
          break;
        case 3:
          // Required: if there is a current transaction then make it the current
          // transaction. Otherwise create a new transaction and set the current transaction.
          //
          if (currTrans == null) {
             tm.begin();
             Transaction newTrans = tm.getTransaction();

             m_container.createTransactionContext(newTrans);
             tctx = m_container.getTransactionContext(newTrans);
             tctx.setContainerTransactionContext(true);

             // Tx action 4 makes checkTransactionEnd commit the transaction begun here, because
             // there was no caller transaction to resume.
             action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
          } else {
             action.pushContainerTransactionContext(currTrans, m_container);
          }
          break;
        case 4:
          // Requires new: suspend the current transaction, begin a new transaction
          // and make it the current transaction.
          //
          if (currTrans != null) {
             // Tx action 3 makes checkTransactionEnd commit the new transaction and then resume
             // this suspended one.
             action.setTxAction(AgoEJBCompletionAction.TX_COMMIT_RESUME, currTrans);
             tm.suspend();
          } else {
             action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
          }
          tm.begin();
          Transaction newTrans = tm.getTransaction();

          m_container.createTransactionContext(newTrans);
          tctx = m_container.getTransactionContext(newTrans);
          tctx.setContainerTransactionContext(true);
          break;
        case 5:
          // Mandatory: if there's a current transaction then make it the current
          // transaction. Otherwise throw TransactionRequiredException.
          //
          if (currTrans == null) {
             if (m_container.debugLevel() > 0) {
               System.out.println("AgoEJBSessionObject: transaction is mandatory and we don't have one, show stack trace");
               Thread.dumpStack();
             }
             throw new javax.transaction.TransactionRequiredException();
          }
          action.pushContainerTransactionContext(currTrans, m_container);
          break;
        case 6:
          // Never: if there's a current transaction, throw a RemoteException
          // Otherwise do nothing.
          //
          if (currTrans != null) {
             throw new RemoteException(m_IC.getString(EJBRsrc.ERR_TX_NEVER_NOT_ALLOWED));
          }
          break;
         case 7:
           // Bean managed: remember the caller's transaction and suspend it.
           //
           action.setTxAction(AgoEJBCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED, currTrans);

           if (currTrans != null) {
             tm.suspend();
           }

           // If there is a transaction already set on the bean, resume it.
           //
           if (!m_info.isStatelessBean() &&
               beanHelper.m_beanTrans != null) {
             // A stateful bean-managed bean keeps its own transaction open across calls in
             // m_beanTrans; it is resumed after the caller's has been suspended.
             tm.resume(beanHelper.m_beanTrans);
           }

           break;
         default:
           break;
      }

      // For stateful session beans
      if (!m_info.isStatelessBean() &&
            txType != 7) {

        // If implements SessionSynchronization then add it to current session
        // transaction.
        //
        if (null != beanHelper.getSessionSync()) {
          trans = tm.getTransaction();

          if (null != trans) {
            try {
              // The synchronization is registered on every call made inside a transaction, so a
              // bean called twice in one transaction is registered twice.
              trans.registerSynchronization (beanHelper.getSessionSync());
            } catch (Exception x) {
              throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
            }
          }
        }
      }

    } catch (javax.transaction.SystemException x) {
      throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);

    } catch (javax.transaction.NotSupportedException x) {
      throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
    }
  }

  //*******************************************************************

  protected void checkTransactionEnd (AgoEJBCompletionAction action)
            throws RemoteException, javax.transaction.TransactionRequiredException {

    // Transaction manager failures are rethrown wrapped in a RemoteException.
    //

    AgoEJBSessionBean beanHelper = (AgoEJBSessionBean)action.getBeanHelper();
    javax.transaction.TransactionManager tm = null;
    Transaction currTrans;

    try {

      try {
        tm = AgTransactionManager.getTransactionManager();

        currTrans = tm.getTransaction();

        switch (action.getTxAction()) {
           case AgoEJBCompletionAction.TX_RESUME:
              // If this method had a current transaction then resume it.  It would
              // only have had a current transaction if it was suspended above.
              //
              tm.resume (action.getTransaction());
              break;
           case AgoEJBCompletionAction.TX_SUSPEND_RESUME:
              // Tx action 2 resumes the saved transaction just like action 1.
              tm.resume (action.getTransaction());
              break;
           case AgoEJBCompletionAction.TX_COMMIT_RESUME:
              // Commit the transaction started for this call and then make the
              // transaction that was suspended the current transaction.
              //
              m_home.commitTransaction();
              tm.resume (action.getTransaction());
              break;
           case AgoEJBCompletionAction.TX_COMMIT:
              // Commit the transaction started for this call; there was no
              // transaction before it.
              //
              m_home.commitTransaction();
              break;

           case AgoEJBCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED:
              // A stateless bean must not leave a transaction open; roll it back
              // and fail.
              //
              if (m_info.isStatelessBean() && null != currTrans) {
                AmbryThread.getCurrentSession().getAgiServer().errlog(
                    "Application error: Stateless Bean " + m_info.getBeanName() +
                    " must commit the transaction before the business method returns.");

                tm.rollback();

                throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_SESS_BEAN_UNCOMMITTED,
                                                            m_info.getBeanName(),
                                                            null));
              }

              // For a Stateful session bean, we want to copy the current
              // transaction to the beanHelper and remove it as current...
              //
              if (!m_info.isStatelessBean()) {
                // The bean's transaction is saved, even when null, and suspended, so that the next
                // bean-managed call can resume it in checkTransactionBegin.
                beanHelper.m_beanTrans = currTrans;

                if (currTrans != null)
                  tm.suspend();
              }

              // If the caller had a transaction, resume it.
              //
              Transaction trans = action.getTransaction();

              if (trans != null)
                 tm.resume(action.getTransaction());

              break;
           default:
             // Supports, Required with a caller transaction, and Mandatory only pushed a context,
             // so here the context is popped and the transaction is left running.
             if (currTrans != null)
               action.popContainerTransactionContext(currTrans, m_container);

             break;
        }

        // Last, but not least, if we have a session bean that implements
        // SessionSynchronization, we need to check for an exception on the
        // bean helper...
        //
        if (!m_info.isStatelessBean() && beanHelper.m_sessSyncException != null) {
           // An exception raised during a synchronization callback is reported only after the
           // caller's transaction state has been restored.
           throw (RemoteException)beanHelper.m_sessSyncException;
        }

      } catch (javax.transaction.SystemException x) {
        throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
      }
    } finally {
      if (!m_info.isStatelessBean()) {
        // After finalizing the transaction context above, we now need to reset
        // this value to null for the next session sync method call.
        //
        beanHelper.m_sessSyncException = null;
      }

      try {
        // tm is null here if getTransactionManager itself threw; the call then fails with a
        // NullPointerException wrapped in a RemoteException.
        currTrans = tm.getTransaction();

        AmbryThread.setCurrentTransaction (currTrans);

      } catch (Exception x) {
        throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
      }
    }
  }

  //*******************************************************************

  protected RemoteException handleSystemExceptions(Throwable ex) {
    if (m_container.debugLevel() > 0) {
      ex.printStackTrace();
    }

    // Container-managed beans use the parent's handling; the rollback and discard below apply only
    // to bean-managed transactions.
    if (!m_info.isBeanManagedTransaction()) {
      return super.handleSystemExceptions(ex);
    }

    AgoEJBSessionBean beanHelper = null;

    try {
      if (!m_info.isStatelessBean()) {
        beanHelper = locateBeanHelper();
      }
    } catch (RemoteException x) {
      return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE,
        m_container.debugLevel() == 0? "handleSystemExceptions" : Misc.getStackTrace(ex),
        m_info.getBeanClassName()), x);
    }

    javax.transaction.TransactionManager tm = AgTransactionManager.getTransactionManager();
    Transaction trans = null;
    int status = javax.transaction.Status.STATUS_UNKNOWN;

    try {
      trans = tm.getTransaction();
      // Failures reading the transaction are ignored; status stays STATUS_UNKNOWN, so the rollback
      // branch is skipped.
      status = tm.getStatus();
    } catch (Exception x) {}

    //
    // If the transaction is still active, then mark it rollback-only...
    //
    if (null != trans && status == javax.transaction.Status.STATUS_ACTIVE) {
      AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: " + ex);

      try {
        // Only an ACTIVE transaction is marked rollback-only; it is not rolled back here, so the
        // transaction owner still completes it.
        trans.setRollbackOnly();
      } catch (javax.transaction.SystemException x) {
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
          m_container.debugLevel() == 0? "handleSystemExceptions" : Misc.getStackTrace(ex),
          m_info.getBeanClassName()), ex);
      }

      //
      // ...then throw RemoteException wrapper or the original RemoteException.
      //
      try {
        if (!m_info.isStatelessBean())
          setBean(null);
      } catch (RemoteException xx) {
        return xx;
      }

      if (ex instanceof RemoteException)
        return (RemoteException)ex;

      return new RemoteException(m_container.debugLevel() == 0?
                          ex.getMessage() : Misc.getStackTrace(ex));
    }

    //
    // If we get here, there is no transaction or it is not ACTIVE.
    //
    AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: " + ex);

    try {
      if (!m_info.isStatelessBean())
        setBean(null);
    } catch (RemoteException xx) {
      return xx;
    }

    return m_home.filterExceptions(ex);
  }

  //*******************************************************************

  protected RemoteException handleSystemExceptions(Throwable ex, AgoEJBCompletionAction action) {
    if (m_container.debugLevel() > 0) {
      ex.printStackTrace();
    }

    // Without an action the call never got through checkEJBBegin, so there is no transaction state
    // to repair; the stateful bean is still discarded if one exists.
    if (null == action) {
      AmbryThread.getCurrentSession().getAgiServer().
        errlog("Business Method Exception: " + ex);

      try {
        if (!m_info.isStatelessBean()) {
          locateBeanHelper();
          setBean(null);
        }
      } catch (RemoteException x) {}

      return m_home.filterExceptions(ex);
    }

    try {
      return handleSystemExceptions(ex);
    } finally {
      // The finally block adjusts the action before checkEJBEnd runs, so it does not commit a
      // transaction that has already ended.
      int txAction = action.getTxAction();

      if (txAction == AgoEJBCompletionAction.TX_COMMIT_RESUME ||
          txAction == AgoEJBCompletionAction.TX_COMMIT) {

        javax.transaction.TransactionManager tm = AgTransactionManager.getTransactionManager();
        Transaction trans = null;

        try {
          trans = tm.getTransaction();
        } catch (Exception exx) {}

        //
        // If the transaction that was started does not still exist (in other words,
        // if it committed or rolled back) then reset the txAction mode...
        //
        if (null == trans) {
          // Example: RequiresNew suspended T1 and began T2; if T2 is gone, action 1 keeps T1 to be
          // resumed and nothing is committed.
          if (txAction == AgoEJBCompletionAction.TX_COMMIT_RESUME) {
            // Only the suspended transaction is left to resume.
            //
            action.setTxAction(AgoEJBCompletionAction.TX_RESUME, action.getTransaction());
          } else {
            // Nothing is left to complete.
            action.setTxAction(AgoEJBCompletionAction.TX_NO_ACTION);
          }
        }
      }
    }
  }
}
