package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiRecoverableSessBean;
import com.syrorio.srv.dbutil.SessBeanHelper;
import com.syrorio.srv.ejbutil.AgoEJBObjectOutputStream;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.ObjectOutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.sql.Connection;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The AgoEJBSessionBean runtime container object
 * This is a container internal class used to manage the instances
 * of a EJB Session Bean.
 *
 * Note:  No external code should ever have a reference to this object!
 */
public final class AgoEJBSessionBean implements java.io.Serializable, AgiRecoverableSessBean
{
  //the value of m_state can only be one of the four bean states below
  //otherwise there is no way of telling the state 
  //of the bean and hence, things could go wrong.
  //Modify with care :-)
  
  /**
   * Bean lifecycle state
   */
  protected int m_state;

  /**
   * Bean call count - used to control re-entrant invocations
   */
  protected int m_callCount;

  /**
   * The stateful bean handle
   */
  protected javax.ejb.Handle m_handle;

  /**
   * The reference to the actual stateful session bean impl
   */
  protected javax.ejb.SessionBean m_bean;

  /**
   * The tx on which the bean was in.  This should never be used directly
   * to manage the transaction, but instead is used to determine if we need to
   * keep the bean around (usually for a rollback)
   */
  protected transient Transaction m_beanTrans = null;

  /**
   * Session Synchronization instance to this stateful session bean
   * This is only applicable when the bean has implemented SessionSynchronization
   */
  private AgoEJBSessionSynchronization m_sessSync = null;


  /**
   * Exception that could have been thrown by SessionSynchronization
   * callback methods
   */
  protected Exception m_sessSyncException = null;

  
  /**
   * The session ID for this bean instance
   */
  protected String m_sessionID;

  /**
   * The wrapper implementation for destroying the instance
   */
  private transient AgoEJBSessionHome m_home;

  /**
   * Indicates if this instance had been saved to the DB before, so that
   * later passivations update the stored image instead of inserting it.
   */
  private boolean m_wasSaved;

  /**
   * Timestamp which indicates when this SFSB was last used by the client
   */
  private transient long m_lastUsedTime;

  private static AgoRsrcMgr m_IC = EJBRsrc.getIC();

  //bean states
  private static final int ACTIVE       = 1;
  /**
   * States move ACTIVE, PASSIVATING, PASSIVE, ACTIVATING, ACTIVE. Threads waiting on this object
   * for a transitional state to end rely on notifyAll.
   */
  private static final int PASSIVATING  = 2;
  private static final int PASSIVE      = 3;
  private static final int ACTIVATING   = 4;

  /**
   * Construct an AgoEJBSessionBean given a <code>AgoEJBSessionHome</code> object.
   *
   * @param  home the home of this bean
   * @exception RemoteException general exception
   */
  protected AgoEJBSessionBean(AgoEJBHome home)
  throws RemoteException {
    super();

    // The home must be an AgoEJBSessionHome, otherwise the cast throws ClassCastException.
    m_home      = (AgoEJBSessionHome) home;
    m_callCount = 0;
    m_state = ACTIVE;
    m_wasSaved  = false;
    m_lastUsedTime = System.currentTimeMillis();
  }

  /**
   * If the bean has been remove (from a behavior point of view), this will
   * throw an exception.
   */
  protected void checkIfValid()
  throws RemoteException {
    // A null bean means it was removed; this is checked before any activation is attempted.
    if (m_bean == null) {
      throw new NoSuchObjectException(EJBRsrc.getIC().getString(EJBRsrc.ERR_NO_SESSION_OBJECT_EXISTS));
    }

    //check state and activate if needed
    activateIfNecessary();
  }

  /**
   * Register a business method call on this bean instance; re-entrant
   * calls are rejected.
   */
  protected void checkCallerBegin() throws RemoteException{
    // A second call while one is running fails at once rather than blocking. Every successful
    // begin must be paired with checkCallerEnd, because tryToPassivate refuses while the count is
    // above 0.
    synchronized (this) {
      if (m_callCount > 0) {
        //error - cannot do re-entrant bean invocations in a SFSB
        throw new RemoteException(m_IC.getString(EJBRsrc.ERR_BROKEN_NON_REENTRANT));
      }

      m_callCount++;
    }

    // Log the fact this bean was used.
    m_lastUsedTime = System.currentTimeMillis();
  }

  /**
   * Update the current business method call count on this bean instance
   */
  protected void checkCallerEnd() {
    synchronized (this) {
      // Nothing stops the count from going below 0, so the calls must stay paired.
      m_callCount--;
    }
  }

  /**
   * Set up SessionSynchronization on the bean
   */
  protected void setSessionSync()
  throws RemoteException {
    m_sessSync = new AgoEJBSessionSynchronization(this);
  }

  /**
   * Returns the session sync for this bean (if any)
   */
  protected AgoEJBSessionSynchronization getSessionSync() {
    return m_sessSync;
  }

  /**
   * Called by our <code>AgoEJBSessionSynchronization</code> instance
   * to invoke the <code>SessionSynchronization..afterBegin()</code>.
   */
  protected void afterBegin()
  {
   	Thread th = Thread.currentThread();
    ClassLoader oldContextClassLoader = th.getContextClassLoader();
    ClassLoader newContextClassLoader = m_home.getClassLoader();

    AgMetaData oldBeanMeta = null;
    AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
    AgMetaData newBeanMeta = m_home.m_info.getEnvironmentMeta();

    try {
      //change the classloader if need be.
      if (!newContextClassLoader.equals(oldContextClassLoader)) {
        th.setContextClassLoader(newContextClassLoader);
      }

      //set the bean meta data
      if(null != envMeta){
        // The current metadata is cloned before being replaced. If none was set, null is restored
        // afterwards.
        oldBeanMeta = (AgMetaData) envMeta.clone();
      }
      AmbryThread.setJavaCompEnvMeta(newBeanMeta);
      ((javax.ejb.SessionSynchronization) m_bean).afterBegin();
    }
    catch (Exception x)
    {
      //Problem invoking the methods on the bean implementations
      m_sessSyncException = m_home.m_ejbObjectImpl.handleCallbackExceptions(x);

      // The handled exception is kept in m_sessSyncException instead of being thrown, though
      // handleCallbackExceptions can itself still throw unchecked exceptions.
      return;
    }    
    finally
    {
      //Restore from the main thread's context
      if (!newContextClassLoader.equals(oldContextClassLoader)) {
        th.setContextClassLoader(oldContextClassLoader);
      }

      //restore the bean meta data
      AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
    }
  }

  /**
   * Called by our <code>AgoEJBSessionSynchronization</code> instance
   * to invoke the <code>SessionSynchronization..beforeCompletion()</code>.
   */
  protected void beforeCompletion()
  {
    TransactionManager tm = AgTransactionManager.getTransactionManager();

    Thread th = Thread.currentThread();
    ClassLoader oldContextClassLoader = th.getContextClassLoader();
    ClassLoader newContextClassLoader = m_home.getClassLoader();

    AgMetaData oldBeanMeta = null;
    AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
    AgMetaData newBeanMeta = m_home.m_info.getEnvironmentMeta();
    
    try {
      //change the classloader if need be.
      if (!newContextClassLoader.equals(oldContextClassLoader)) {
        th.setContextClassLoader(newContextClassLoader);
      }

      //set the bean meta data
      if(null != envMeta){
        oldBeanMeta = (AgMetaData) envMeta.clone();
      }
      AmbryThread.setJavaCompEnvMeta(newBeanMeta);
      
      //skip beforeCompletion if the tx this bean participated in
      //has been marked for rollback.
      Transaction currTrans = tm.getTransaction();

      // A rollback-only transaction skips the bean's beforeCompletion; the finally block still
      // restores the context.
      if ((currTrans != null) && 
         (currTrans.getStatus() == Status.STATUS_MARKED_ROLLBACK)) {
        return;
      }

      ((javax.ejb.SessionSynchronization) m_bean).beforeCompletion();
   }
   catch (Exception x)
   {
      //Problem invoking the methods on the bean implementations
      m_sessSyncException = m_home.m_ejbObjectImpl.handleCallbackExceptions(x);

      return;
    }
    finally
    {
      //Restore from the main thread's context
      if (!newContextClassLoader.equals(oldContextClassLoader)) {
        th.setContextClassLoader(oldContextClassLoader);
      }

      //restore the bean meta data
      AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
    }
  }

  /**
   * Called by our <code>AgoEJBSessionSynchronization</code> instance
   * to invoke the <code>SessionSynchronization..afterCompletion()</code>.
   */
  protected void afterCompletion(boolean committed)
  {
    // Unlike afterBegin and beforeCompletion, this leaves the context class loader unchanged.
    AgMetaData oldBeanMeta = null;
    AgMetaData envMeta = AmbryThread.getJavaCompEnvMeta();
    AgMetaData newBeanMeta = m_home.m_info.getEnvironmentMeta();

    try
    {
      //set the bean meta data
      if(null != envMeta){
        oldBeanMeta = (AgMetaData) envMeta.clone();
      }
      AmbryThread.setJavaCompEnvMeta(newBeanMeta);

      ((javax.ejb.SessionSynchronization) m_bean).afterCompletion(committed);
    }
    catch (Exception x)
    {
      //Problem invoking the methods on the bean implementations
      m_sessSyncException = m_home.m_ejbObjectImpl.handleCallbackExceptions(x);
    }

    finally
    {
      //restore the bean meta data
      AmbryThread.setJavaCompEnvMeta(oldBeanMeta);
    }

  }

  protected boolean isRecentlyUsed(long now, long thresh) {
    // Example: now 10000 and last used 7000 give a gap of 3000. With thresh 3000 this is true;
    // with 2999 it is false.
    return (now - m_lastUsedTime) <= thresh;
  }

  //Passivation & Activation Code

  /**
   * Activate the bean if it is not active else perform no operation.
   * If we are in an ACTIVATE state or PASSIVATING call wait.
   */
  private void activateIfNecessary() throws RemoteException {
    synchronized (this) {
      // Waits until a passivation or activation in progress ends. Interrupts are swallowed and the
      // loop keeps waiting.
      while (m_state == ACTIVATING || m_state == PASSIVATING) {
        try {
          wait();
        }
        catch (InterruptedException ex) {}
      }

      if (m_state == ACTIVE) {
        return;
      }

      // The activation is claimed under the lock, but ejbActivate runs outside it.
      m_state = ACTIVATING;
    }

    // On failure activateSessionBean resets the state to PASSIVE, so the next call tries to
    // activate again.
    activateSessionBean();

    synchronized (this) {
      m_state = ACTIVE;
      notifyAll();
    }

    //Finished activating the bean
  }

  /**
   * Attempt to passivate the bean.  If a call or a transaction is in
   * progress the method returns false indicating we cannot passivate
   * this bean.
   */
  public boolean tryToPassivate(Connection dbConn, byte key[]) throws RemoteException {
    AgConnection conn = (AgConnection) dbConn;

    synchronized (this) {
      // Do not passivate while a call is in progress or the bean is
      // associated with a transaction.
      if (m_callCount > 0) {
        // Returning false leaves the bean untouched so the caller can try again later.
        return false;
      }

      if (m_beanTrans != null) {
        return false;
      }

      while (m_state == PASSIVATING || m_state == ACTIVATING) {
        if (m_state == ACTIVATING) {
          // A bean being activated is about to be used, so passivation gives up instead of
          // waiting.
          return false;
        }

        try {
          wait();
        }
        catch (InterruptedException ex) {}
      }

      if (m_state == PASSIVE) {
        // Already stored, so this reports success without writing again.
        return true;
      }

      // Claim the bean for passivation.
      m_state = PASSIVATING;
    }
    
    // Now we need to store the image of the bean in the database
    // NOTE NOTE NOTE:  If we can't save the entire bean state, we should throw and
    //                  exception in order to stop the passivation from occuring.
    Thread th = Thread.currentThread();
    ClassLoader ocl = th.getContextClassLoader();
    boolean needActivate = false;

    try {
      //change the classloader if need be.
      ClassLoader cl = m_home.getClassLoader();
      if (!cl.equals(ocl)) {
        th.setContextClassLoader(cl);
      }

      m_bean.ejbPassivate();

      // From here on a failure must undo ejbPassivate by calling ejbActivate.
      needActivate = true;

      ByteBufferOutputStream bout = new ByteBufferOutputStream();
      ObjectOutputStream p = new AgoEJBObjectOutputStream(bout);
      // Serializes this whole wrapper. The transient transaction, home and last-used time are not
      // written; finishRestore sets them again.
      p.writeObject(this);
      p.flush();

      ByteBufferInputStream bin = new ByteBufferInputStream(bout.getBuffer());
      // The first store inserts and later ones update. new String(key) decodes the key bytes with
      // the platform default charset.
      if (m_wasSaved) {
        SessBeanHelper.updateObject(conn, new String(key), bin);
      }
      else{
        SessBeanHelper.insertObject(conn, new String(key), bin);
      }
    }
    catch (Exception ex) {
      if (needActivate) {
        try{
          m_bean.ejbActivate();
        }
        catch (Exception x) {} // ignored, the original exception is rethrown below
      }
      // We need to let other potential store requestors know we're fine.
      synchronized (this) {
        // A failed store returns the bean to ACTIVE and wakes the threads waiting on it.
        m_state = ACTIVE;
        notifyAll();
      }
      // Rethrow
      throw m_home.handleCallbackExceptions(ex);
    }
    finally {
      // The class loader is restored on every path, even when no switch was made.
      th.setContextClassLoader(ocl);
    }

    // The bean state has been stored.
    synchronized (this) {
      // m_wasSaved becomes true only after a successful store.
      m_state = PASSIVE;
      m_wasSaved = true;
      notifyAll();
    }

    return true;
  }

  /**
   * Called by restore code to finish restoration of a bean instance.
   */
  protected void finishRestore(AgoEJBSessionHome home, boolean needRemove) {
    m_beanTrans = null;
    m_home      = home;
    // A restored bean starts PASSIVE, so its first call runs ejbActivate through
    // activateIfNecessary.
    m_state     = PASSIVE;
    m_lastUsedTime = System.currentTimeMillis();
    // With needRemove true, the next passivation inserts instead of updating.
    m_wasSaved  = !needRemove;
  }

  private void activateSessionBean() throws RemoteException {
    //call the bean's ejbActivate method
    Thread th = Thread.currentThread();
    ClassLoader ocl = th.getContextClassLoader();
    try {
      //change the classloader if need be.
      ClassLoader cl = m_home.getClassLoader();
      if (!cl.equals(ocl)) {
        th.setContextClassLoader(cl);
      }

      m_bean.ejbActivate();
    }
    catch (Exception ex) {
      // The state is reset under the lock and the threads waiting on it are woken.
      synchronized (this) {
        m_state = PASSIVE;
        notifyAll();
      }
      throw m_home.handleCallbackExceptions(ex);
    }
    finally {
      th.setContextClassLoader(ocl);
    }
  }
}
