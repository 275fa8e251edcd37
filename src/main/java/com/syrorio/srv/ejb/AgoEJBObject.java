package com.syrorio.srv.ejb;

import com.syrorio.jbroker.orb.ClassLoaderProvider;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.trans.AgTransactionManager;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.RemoveException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;

/**
 * Common implementation of EJBObjects.

 * @see javax.ejb.EJBObject
 */
public abstract class AgoEJBObject implements EJBObject, ClassLoaderProvider {	  
  /**
   * Increment statistics counter
   */
  protected void incrementStats(int statType){

    // Each counter is updated on its own; a missing home, container or statistics object skips
    // only that counter and never fails.
    AgiStatistics stats = null;

    if(m_home != null){
      stats = m_home.getHomeStatistics();
      if(stats != null) stats.inc(statType);

      stats = m_home.getOwnerJarStatistics();
      if(stats != null) stats.inc(statType);
    }

    if(m_container != null){
      stats = m_container.getEjbContainerStatistics();
      if(stats != null) stats.inc(statType);
    }

  }
  
    /**
   * The AgiEJBContainer of this object
   */
  protected AgiEJBContainer m_container;

  /**
   * The ImplWrapperInfo with class and method information about
   * this object
   */
  protected AgoEJBBeanInfo m_info;

  /**
   * The AgoEJBHome instance of this object
   */
  protected AgoEJBHome m_home;

  protected static AgoRsrcMgr m_IC = EJBRsrc.getIC();

  /**
   * Constructor
   */
  public AgoEJBObject(AgiEJBContainer container, AgoEJBHome home, AgoEJBBeanInfo info) throws RemoteException {
    super();
    m_container = container;
    m_home = home;
    m_info = info;
  }  
  
  /**
   * createAgoEJBObject
   * Convenience method for creating a new implementation of an AgoEJBObject
   * @param remoteObjectClass The class to instantiate
   * @param container The container instnace to assign to the object
   * @param home The ejbHome instance
   * @param info The bean info
   * @return The created object
   */
  public static AgoEJBObject createAgoEJBObject(Class remoteObjectClass, AgiEJBContainer container, AgoEJBHome home, AgoEJBBeanInfo info) throws RemoteException {    
	AgoEJBObject ejbObj = null;
    try{
      // Needs a public no-argument constructor. The fields are set directly here, so the
      // three-argument constructor is never run on this path.
      ejbObj = (AgoEJBObject)remoteObjectClass.newInstance();
      ejbObj.m_container = container;
      ejbObj.m_home = home;
      ejbObj.m_info = info;
      return(ejbObj);
    }
    catch (InstantiationException ex){
      // Both reflection failures produce the same message, built from the bean class name, and
      // keep the original exception as the cause.
      throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, info.getBeanClassName(), null), ex);
    }
    catch (IllegalAccessException ex){
      throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS, info.getBeanClassName(), null), ex);
    }
  }

  /** Return a reference to the home interface of the bean. */
  public EJBHome getEJBHome()
  throws RemoteException {
    return m_home.m_ejbHome;
  }

  /**
   * Remove this ejb object
   */
  public abstract void remove()
  throws RemoteException, RemoveException;

  /**
   * Indicates whether or not this bean is in a transaction.
   *
   * @return boolean Indicating if there is an active transaction
   */
  protected boolean isInTransaction() throws RemoteException {
    TransactionManager tm = AgTransactionManager.getTransactionManager();

    try{
      // A null transaction means no transaction. Any failure while querying the manager, including
      // unchecked ones, becomes a RemoteException.
      return (null != tm.getTransaction());
    }
    catch (Exception x){
      throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
    }
  }

  public abstract void setBean(EnterpriseBean bean) throws RemoteException;

  public abstract EnterpriseBean getBean(AgoEJBCompletionAction completion) throws RemoteException;

  protected abstract AgoEJBCompletionAction checkEJBBegin(int status, int txAttr) throws RemoteException;

  protected abstract void checkEJBEnd(AgoEJBCompletionAction completion) throws RemoteException;


  /**
   * Handles a system exception from a business method. The return value is meant to be thrown by
   * the caller, but rollback paths throw TRANSACTION_ROLLEDBACK directly. The bean instance is
   * discarded in every branch.
   */
  protected RemoteException handleSystemExceptions(Throwable ex){
    TransactionManager tm = AgTransactionManager.getTransactionManager();

    if (m_container.debugLevel() > 0){
      ex.printStackTrace(); //keep this call for now for debugging...
    }

    // If the query below fails, status stays UNKNOWN and the transaction counts as not container
    // started, so control reaches the last branch, which only filters the exception.
    Transaction trans = null;
    int status = Status.STATUS_UNKNOWN;
    boolean containerTransactionContext =  false; //assume no internal transaction
    try{
      trans = tm.getTransaction();
      status = tm.getStatus();
      if(null != trans){
        AgiTransactionContext tctx = m_container.getTransactionContext(trans);
        if(null != tctx){
          containerTransactionContext = tctx.getContainerTransactionContext();
        }
      }
    }
    catch (Exception x){
      //exception getting status of transaction
    }

    /*
     * The container did not start the transaction on method invocation and
     * the transaction is active: mark it for rollback.
     */
    if((false == containerTransactionContext) && (null != trans) && (Status.STATUS_ACTIVE == status)){
      //log business method exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Business Method Exception: "+ ex);
      try{
        // A transaction the container did not start is only marked rollback-only here; whoever
        // started it still has to end it.
        trans.setRollbackOnly();
      }
      catch (SystemException x){
        //error setting rollback only
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK, m_container.debugLevel() == 0 ? "handleSystemExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }
      
      try{
        // If discarding the bean fails, a RemoteException is returned in place of the rollback
        // exception.
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal

		return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleSystemExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }
      // With debug level above 0 the client gets the full stack trace instead of the message.
      throw new TRANSACTION_ROLLEDBACK(m_container.debugLevel() == 0 ? ex.getMessage() : Misc.getStackTrace(ex), 9998, CompletionStatus.COMPLETED_MAYBE);
    }
    else if(containerTransactionContext && ((Status.STATUS_ACTIVE == status) || (Status.STATUS_MARKED_ROLLBACK == status))){
      //log business method exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Business Method Exception: "+ ex);
      try{
        // A transaction started by the container is rolled back outright, including one already
        // marked rollback-only.
        tm.rollback();
      }
      catch (SystemException x){
        //error rolling back transaction
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_ROLLBACK, "handleSystemExceptions", m_info.getBeanClassName()), x);
      }
      try{
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleSystemExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }

      // no-such-object exceptions are passed on as they are, anything else rolls back
      if((ex instanceof javax.ejb.NoSuchEntityException) || (ex instanceof java.rmi.NoSuchObjectException)){
        // No-such-object exceptions go through filterExceptions even though the transaction has
        // already been rolled back.
        return m_home.filterExceptions(ex);
      }
      else{
        throw new TRANSACTION_ROLLEDBACK(m_container.debugLevel() == 0 ? ex.getMessage() : Misc.getStackTrace(ex), 9998, CompletionStatus.COMPLETED_MAYBE);
      }
    }
    else{
      //log system exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Business Method Exception: "+ ex);
      try{
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleSystemExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }

      //check exception type
      return m_home.filterExceptions(ex);
    }
  }

  /**
   * With a null completion the bean is kept and the transaction is left alone; the exception is
   * only logged and filtered.
   */
  protected RemoteException handleSystemExceptions(Throwable ex, AgoEJBCompletionAction completion){

    if (m_container.debugLevel() > 0){
      ex.printStackTrace(); //keep this call for now for debugging...
    }

    if(null == completion){
      //log system exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Business Method Exception: "+ ex);
      return m_home.filterExceptions(ex);
    }

    try{
      // The finally block also runs when the inner handler throws TRANSACTION_ROLLEDBACK, so the
      // completion is adjusted in both cases.
      return handleSystemExceptions(ex);
    }
    finally{
      int txAction = completion.getTxAction();
      // Only actions 3 and 4 are adjusted. When no transaction is associated any more, 3 becomes 1
      // and keeps the completion's transaction, and 4 becomes 0.
      if((AgoEJBCompletionAction.TX_COMMIT_RESUME == txAction) || (AgoEJBCompletionAction.TX_COMMIT == txAction)){
        TransactionManager tm = AgTransactionManager.getTransactionManager();
        Transaction trans = null;
        try{
          trans = tm.getTransaction();
        }
        catch (Exception x){
          //exception getting status of transaction
        }
        // the transaction is gone, so adjust the pending completion action
        if(null == trans){
          if(AgoEJBCompletionAction.TX_COMMIT_RESUME == txAction){
            completion.setTxAction(AgoEJBCompletionAction.TX_RESUME, completion.getTransaction());
          }
          else{
            completion.setTxAction(AgoEJBCompletionAction.TX_NO_ACTION);
          }
        }
      }
    }
  }



  /**
   * Callback variant. A container-started transaction is only marked rollback-only, and only when
   * ACTIVE. A MARKED_ROLLBACK status falls through to the last branch.
   */
  protected RemoteException handleCallbackExceptions(Throwable ex){
    TransactionManager tm = AgTransactionManager.getTransactionManager();
    Transaction trans = null;
    int status = Status.STATUS_UNKNOWN;
    boolean containerTransactionContext =  false; //assume no container initiated transaction

    try{
      trans = tm.getTransaction();
      status = tm.getStatus();
      if(null != trans){
        AgiTransactionContext tctx = m_container.getTransactionContext(trans);
        if(null != tctx){
          containerTransactionContext = tctx.getContainerTransactionContext();
        }
      }
    }
    catch (Exception x){
      //exception getting status of transaction
    }

    /*
     * The container did not start the transaction on method invocation and
     * the transaction is active: mark it for rollback.
     */
    if((!containerTransactionContext) && (null != trans) && (Status.STATUS_ACTIVE == status)){
      //log sync method exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Callback Method Exception: "+ ex);
      try{
        trans.setRollbackOnly();
      }
      catch (SystemException x){
        //error setting rollback only
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK, m_container.debugLevel() == 0 ? "handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }
      try{
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal
		return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }
      // Unlike the business-method path, this always carries the stack trace, whatever the debug
      // level.
      throw new TRANSACTION_ROLLEDBACK(Misc.getStackTrace(ex), 9998, CompletionStatus.COMPLETED_MAYBE);
    }
    else if(containerTransactionContext && (Status.STATUS_ACTIVE == status)){
      //log sync method exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Callback Method Exception: "+ ex);
      try{
        trans.setRollbackOnly();
      }
      catch (SystemException x){
        //error setting rollback only
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK, m_container.debugLevel() == 0 ? "handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }
      try{
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal
		return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }

      // rethrow EJBExceptions, return RemoteExceptions, wrap anything else
      if(ex instanceof EJBException){
        // EJBException is unchecked, so it is rethrown unchanged.
        throw (EJBException)ex;
      }
      else if(ex instanceof RemoteException){
        return (RemoteException) ex;
      }
      else{
        return new RemoteException((m_container.debugLevel() == 0 ? ex.getMessage() : Misc.getStackTrace(ex)), ex);
      }
    }
    else{
      //log system exception
      AmbryThread.getCurrentSession().getAgiServer().errlog("Callback Method Exception: "+ ex);
      try{
        setBean(null);
      }
      catch (RemoteException x){
        //error setting bean removal
        return new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_FAILED_DISCARD_BEAN_INSTANCE, m_container.debugLevel() == 0 ? "handleCallbackExceptions" : Misc.getStackTrace(ex), m_info.getBeanClassName()), x);
      }

      //check exception type
      return m_home.filterExceptions(ex);
    }
  }
  
  /**
   * The home's class loader serves as the context loader for this object.
   */
  public ClassLoader _getContextClassLoader() {	
		return m_home.getClassLoader();
  }

	
}
