/*
 * Implements the home logic shared by stateless and stateful session beans, exposing bean objects
 * through a CORBA POA that dispatches every object id to one default servant. Stateless homes give
 * every client one cached reference, whose id is the single byte 1, and reuse bean instances
 * through a bounded pool: getStatelessBean takes from it and checkEJBEnd returns to it. Stateful
 * homes give each bean a UUID-based object id and map it, wrapped in a Key, to an
 * AgoEJBSessionBean helper in m_sessionBeans. Each call finds its helper by the current request's
 * object id, reloading it from the database if it was passivated. Helpers leave the table on
 * remove, HTTP session cleanup, passivation with reclaim, or timeout; initHomeSpecific must run
 * first because it builds m_beanPOA, the servant and m_sessionRepId.
 */
package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.UUID;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbHomeStats;
import com.syrorio.srv.api.AgoEjbJarStats;
import com.syrorio.srv.dbutil.SessBeanHelper;
import com.syrorio.srv.ejbutil.AgoEJBObjectInputStream;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.rmi.CORBA.Tie;
import javax.servlet.http.HttpSession;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionRequiredException;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/*
 *  Generic class represents the EJBHome implementation, except where
 *  different behaviour for STATELESS/STATEFUL sessions is needed.
 */
public abstract class AgoEJBSessionHome extends AgoEJBHome
{
  /**
   * Maps Key-wrapped object ids of stateful beans to their helpers; built only for stateful homes
   * and used as the lock by doHomeCleanup and tryPassivateSessionBeans.
   */
  protected Hashtable m_sessionBeans;
  /**
   * Idle stateless instances; the list exists only when the pool maximum is above zero, so every
   * use is guarded by m_poolSizeMax > 0.
   */
  protected List m_statelessBeans;
  /**
   * Single reference shared by all clients of a stateless home, created on first export.
   */
  protected EJBObject m_ejbStatelessObject;
  /**
   * Upper bound on pooled stateless instances; zero or less turns pooling off, so each call gets a
   * freshly created bean.
   */
  protected long m_poolSizeMax;
  /**
   * The one EJB object implementation behind the POA tie; every reference dispatches to it, and
   * export binds it to the current bean through setBean.
   */
  protected AgoEJBSessionObject m_ejbObjectImpl;
  /**
   * Repository id taken from the servant's first interface and used whenever a reference is
   * created from an id.
   */
  protected String m_sessionRepId;
  protected POA m_sessionPOA;

  // beans used within the last 30 seconds are skipped when passivating
  private static final long g_recentUseThreshold = 30 * 1000;

  protected AgoEJBSessionHome() throws RemoteException
  {
  }

  public void initialize(AgiEJBContainer container,
                         Principal[] runAsIdentities,
                         String[] remRoles,
                         AgMetaData deploymentInfo,
                         ClassLoader cl)
    throws RemoteException
  {
    super.initialize(container, runAsIdentities, remRoles, deploymentInfo, cl);
    // The bean kind decides which storage is built: a synchronized pool list for stateless beans
    // (only when pooling is enabled), or the id-to-helper table for stateful ones.
    if (m_info.isStatelessBean()) {
      m_poolSizeMax = m_info.getMaxPoolSize();
      if (m_poolSizeMax > 0)
        m_statelessBeans = Collections.synchronizedList(new ArrayList());
    }
    else
      m_sessionBeans = new Hashtable();
  }

  public void remove(Object primaryKey)
    throws RemoteException, RemoveException
  {
    // Session beans have no primary key, so removal by key always fails.
    throw new RemoveException(m_IC.getString(EJBRsrc.ERR_NOPK_FOR_SB));
  }

  public void remove(Handle handle)
    throws RemoteException, RemoveException
  {
    // After the superclass handles the handle, a stateful bean's helper is also dropped, found
    // through the object id of the current request.
    super.remove(handle);
    if (!m_info.isStatelessBean())
      removeStatefulBean();
  }

  protected EJBObject create(SessionBean sessionBean)
    throws CreateException, RemoteException
  {
    // The bean argument is ignored; the client-visible reference is produced later by export.
    return m_ejbObjectImpl;
  }

  protected EJBObject export(EJBObject ejbObj,
                             SessionBean sessionBean,
                             AgoEJBSessionContext ctxt)
    throws RemoteException
  {
    // Stateless beans share one reference, so no helper is registered and the context gets no
    // object id.
    if (m_info.isStatelessBean())
      return exportStateless(sessionBean);

    // The new bean and its helper are bound to the shared object implementation before the
    // reference is made.
    AgoEJBSessionBean beanHelper = new AgoEJBSessionBean(this);
    m_ejbObjectImpl.setBean(sessionBean, beanHelper);

    // Creation and active counts are kept at three levels: this home, its jar and the whole
    // container.
    m_stats.inc(AgoEjbHomeStats.EJBOBJ_CREATE);
    m_jarStats.inc(AgoEjbJarStats.EJBOBJ_CREATE);
    m_containerStats.inc(AgoEjbJarStats.EJBOBJ_CREATE);
    m_stats.inc(AgoEjbHomeStats.EJBOBJ_ACTIVE);
    m_jarStats.inc(AgoEjbJarStats.EJBOBJ_ACTIVE);
    m_containerStats.inc(AgoEjbJarStats.EJBOBJ_ACTIVE);

    EJBObject ejbObject = exportSessionObject();
    // Registration comes after export because the table key is the id extracted from the new
    // reference.
    putStatefulBean(beanHelper, ejbObject);

    try {
      // The id stored on the context is the same one used as the key in m_sessionBeans.
      byte[] id = m_beanPOA.reference_to_id((org.omg.CORBA.Object)ejbObject);
      ctxt.setEJBObjectID(id);
      return ejbObject;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RemoteException(ex.getMessage());
    }
  }

  /**
   * Rebuilds a reference from a stored id; a stateless home ignores oid and returns its shared
   * reference.
   */
  protected EJBObject getExportedEJBObject(byte[] oid) throws RemoteException
  {
    try {
      if (m_info.isStatelessBean())
        return exportStateless(null);
      else
        return (EJBObject)m_beanPOA.create_reference_with_id(oid, m_sessionRepId);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RemoteException(ex.getMessage());
    }
  }

  private EJBObject exportStateless(SessionBean sessionBean)
    throws RemoteException
  {
    // The first call creates and counts the shared reference; later calls return the cached one
    // without counting again.
    if (m_ejbStatelessObject == null)
    {
      m_ejbStatelessObject = exportSessionObject();
      m_stats.inc(AgoEjbHomeStats.EJBOBJ_CREATE);
      m_jarStats.inc(AgoEjbJarStats.EJBOBJ_CREATE);
      m_containerStats.inc(AgoEjbJarStats.EJBOBJ_CREATE);
      m_stats.inc(AgoEjbHomeStats.EJBOBJ_ACTIVE);
      m_jarStats.inc(AgoEjbJarStats.EJBOBJ_ACTIVE);
      m_containerStats.inc(AgoEjbJarStats.EJBOBJ_ACTIVE);
    }
    return m_ejbStatelessObject;
  }

  private EJBObject exportSessionObject()
    throws RemoteException
  {
    EJBObject ejbObject = null;
    try {
      byte[] oid = null;
      // A stateless id is the fixed one-byte array {1}, so all its references are equal; a
      // stateful id holds the bytes of a fresh UUID, so each bean gets a distinct reference.
      if (m_info.isStatelessBean()) {
        oid = new byte[1];
        oid[0] = 1;
      }
      else {
        UUID uuid = UUID.generate();
        oid = uuid.toByteArray();
      }
      // The POA assigns user ids and does not retain servants, so creating a reference activates
      // nothing; calls on it reach the default servant.
      ejbObject =
        (EJBObject)m_beanPOA.create_reference_with_id(oid, m_sessionRepId);
      return ejbObject;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RemoteException(ex.getMessage());
    }
  }

  protected void putStatelessBean(SessionBean bean)
    throws RemoteException
  {
    // Null beans and a disabled pool are ignored; when the pool is full the bean is destroyed
    // instead. With a maximum of 2 and 2 already pooled, a third returned bean gets ejbRemove.
    if (null != bean && m_poolSizeMax > 0)
    {
      if (m_statelessBeans.size() < m_poolSizeMax)
        m_statelessBeans.add(bean);
      else
        try {
          // A failing ejbRemove goes through handleSystemExceptions, which may mark a bean-managed
          // transaction rollback-only.
          bean.ejbRemove();
        }
        catch (Exception x) {
          throw handleSystemExceptions(x);
        }
    }
  }

  protected SessionBean getStatelessBean() throws RemoteException
  {
    if (m_poolSizeMax > 0)
      try {
        // Takes the oldest pooled bean; an empty list throws IndexOutOfBoundsException, and
        // execution falls through to create a new instance.
        return (SessionBean)m_statelessBeans.remove(0);
        }
      catch (IndexOutOfBoundsException x) { }

    // We have to create a new session bean.
    // NB: we must make the context visible to the bean, so it can store
    // it if the bean wants so.
    AgoEJBSessionContext ctxt =
      new AgoEJBSessionContext(m_container, this, true);
    SessionBean bean = createBeanInternal(ctxt);

    try {
      // The no-argument ejbCreate is found reflectively; if it is missing or inaccessible, a
      // RemoteException is thrown.
      Method ejbCreateMethod =
        m_beanClass.getMethod("ejbCreate", null);
      ejbCreateMethod.invoke(bean, null);
    }
    catch (IllegalAccessException ex) {
      throw new RemoteException(ex.getMessage());
    }
    catch (NoSuchMethodException ex) {
      throw new RemoteException(ex.getMessage());
    }
    catch (InvocationTargetException ex) {
      // Exceptions thrown by ejbCreate are unwrapped: a RemoteException is rethrown as is,
      // anything else is wrapped with its own message.
      java.lang.Throwable target = ex.getTargetException();
      if (target instanceof RemoteException)
        throw (RemoteException)target;
      else if (target != null)
        throw new RemoteException(target.getMessage());
      else
        throw new RemoteException(ex.getMessage());
    }
    // The context is marked created only after ejbCreate returned normally.
    ctxt.setEjbCreated();
    return bean;
  }

  private void putStatefulBean(AgoEJBSessionBean beanHelper,
                               EJBObject ejbObject)
    throws RemoteException
  {
    byte[] oid = null;
    try {
      // The id comes back out of the reference that exportSessionObject just created, so it equals
      // the generated UUID bytes.
      oid = m_beanPOA.reference_to_id((org.omg.CORBA.Object)ejbObject);
    }
    catch (Exception x) {
      x.printStackTrace();
      throw new RemoteException(x.getMessage());
    }

    m_sessionBeans.put(new Key(oid), beanHelper);

    // Remember the owning session so the bean can be cleaned up with it:
    beanHelper.m_sessionID = AmbryThread.getCurrentSession().getID();
  }

  //-------------------------------------------------------
  protected AgoEJBSessionBean getStatefulBean()
    throws RemoteException
  {
    // we should have an object key in CORBA current, get it and check
    // if the corresponding session bean exists (is actively attached to
    // the POA):
    Key key = getKey();
    // The key is built from the object id of the request being served, so this works only during a
    // call dispatch.
    AgoEJBSessionBean bean = (AgoEJBSessionBean)m_sessionBeans.get(key);

    // If not found, it was probably passivated, try to restore the bean from DB:
    if (bean == null)
      bean = tryToLoadStatefulBean(key);

    // Null when the bean is neither in memory nor stored in the database.
    return bean;
  }

  //--------------------------------------------------------
  private AgoEJBSessionBean tryToLoadStatefulBean(Key key)
    throws RemoteException
  {
    AgConnection conn = null;
    AgoEJBSessionBean beanHelper = null;
    try {
      conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
      // The database row is keyed by the object id bytes turned into a String with the default
      // charset, the same conversion removeStatefulBean uses.
      String id = new String(key.m_objKey);
      // Try to find state in DB:
      SessBeanHelper sbh = SessBeanHelper.getSessBeanHelper(conn, id);
      // No stored state means no such bean, reported as null.
      if (sbh == null)
        return null;

      // Deserialises with the bean's class loader and this home, so the bean's own classes can be
      // resolved.
      AgoEJBObjectInputStream objStream =
        new AgoEJBObjectInputStream(sbh.getValue(), m_beanClassLoader, this);
      beanHelper = (AgoEJBSessionBean)objStream.readObject();
      objStream.close();

      if (beanHelper != null) {
        // For a non-recoverable bean the stored state is deleted after the restore, so it loads
        // from the database only once; a recoverable bean keeps its row.
        boolean doDelete = !m_info.isRecoverableBean();
        beanHelper.finishRestore(this, doDelete);
        // Putting the helper back in the table makes later calls find it in memory.
        m_sessionBeans.put(key, beanHelper);
        if (doDelete)
          SessBeanHelper.deleteObject(conn, id);
      }
    }
    catch (Exception ex) {
      // Any failure, including deserialisation, is converted to a RemoteException; the finally
      // block releases the connection in every case.
      throw handleCallbackExceptions(ex);
    }
    finally {
      if (conn != null)
        AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
    }
    return beanHelper;
  }

  protected void removeStatefulBean() throws RemoteException
  {
    // we should have an object key in CORBA current, get it and check
    // if the corresponding session bean exists (is actively attached to
    // the POA):
    Key key = getKey();
    // A bean held in memory is removed from the table; otherwise its passivated state is deleted
    // from the database.
    AgoEJBSessionBean helper = (AgoEJBSessionBean)m_sessionBeans.get(key);

    if (helper != null)  // The bean was not passivated, remove it:
      m_sessionBeans.remove(key);
    else {
      // It was probably passivated, try the DB:
      AgConnection conn = null;
      try {
        conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
        SessBeanHelper.deleteObject(conn, new String(key.m_objKey));
      }
      catch (Exception ex) {
        throw handleCallbackExceptions(ex);
      }
      finally {
        if (conn != null)
          AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
      }
    }
  }

  //-------------------------------------------------------------------
  public AgoEJBSessionContext newContext()
  {
    // A stateful bean gets a new context each time a bean is created for it.
    if (m_info.isStatelessBean()) {
      // stateless beans get their context when a bean instance is created
      return null;
    }
    else
      return new AgoEJBSessionContext(m_container, this, false);
  }

  protected SessionBean createBean(AgoEJBCompletionAction action,
                                   AgoEJBSessionContext ctxt)
    throws RemoteException
  {
    SessionBean bean = null;
    // A stateless bean is pooled or new and is recorded on the action so checkEJBEnd can return it
    // to the pool.
    if (m_info.isStatelessBean()) {
      bean = getStatelessBean();
      action.setBean(bean);
    }
    else
      bean = createBeanInternal(ctxt);

    return bean;
  }

  private SessionBean createBeanInternal(AgoEJBSessionContext ctxt)
    throws RemoteException
  {
    try {
      // The bean class needs an accessible no-argument constructor; both instantiation failures
      // give the same ERR_INSTANTIATING_BEAN_CLASS message.
      SessionBean bean = (SessionBean)m_beanClass.newInstance();

      try {
        bean.setSessionContext(ctxt);
      }
      catch (Exception x) {
        ////////////////////////////////////////////////////////////////////////////
        // Bean class methods can not throw any Exception other than Runtime
        // Therefore if exception was thrown wrap it to one recognized by interface
        // ///////////////////////////////////////////////////////////////////////
        throw handleCallbackExceptions(x);
      }

      // Every context points to the shared object implementation, not to a per-bean reference.
      ctxt.setEJBObject(m_ejbObjectImpl);

      return bean;
    }
    catch (InstantiationException ex) {
      throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS,
                                                  m_info.getBeanClassName(),
                                                  null), ex);
    }
    catch (IllegalAccessException ex) {
      throw new RemoteException(m_IC.buildMessage(EJBRsrc.ERR_INSTANTIATING_BEAN_CLASS,
                                                  m_info.getBeanClassName(),
                                                  null), ex);
    }
  }

  /**
   * Applies the transaction attribute coded in txType for one call; the action records what
   * checkTransactionEnd must undo or commit, and values outside 1 to 7 do nothing.
   */
  protected void checkTransactionBegin(
                                       AgoEJBCompletionAction action,
                                       int txType)
    throws TransactionRequiredException, RemoteException
  {
    TransactionManager tm =
      AgTransactionManager.getTransactionManager();
    AgiTransactionContext tctx = null;
    try {
      Transaction currTrans = tm.getTransaction();
      switch (txType) {
          case 1:
            // bean managed, no response. any transactions associated with this
            // thread should be suspended.
            if (currTrans != null) {
              action.setTxAction(AgoEJBCompletionAction.TX_RESUME, currTrans);
              // The transaction is recorded on the action before it is suspended, so it can be
              // resumed when the call completes.
              tm.suspend();
            }
            break;

          case 2:
            // use the caller's transaction if there is one
            if (currTrans != null) {
              action.pushContainerTransactionContext(currTrans, m_container);
            }
            break;

          case 5:
            // if no current transaction exists then throw
            // an exception.
            if (currTrans == null) {
              if (m_container.debugLevel() > 0) {
                System.out.println("AgoEJBSessionObject: transaction is mandatory and we don't have one, show stack trace");
                java.lang.Thread.dumpStack();
              }
              throw new TransactionRequiredException();
            }
            action.pushContainerTransactionContext(currTrans, m_container);
            break;

          case 3:
            // if a transaction exists then use it else start
            // one. Transaction started by the container should
            // be committed by the container when the request
            // completes.
            if (currTrans == null) {
              // A transaction begun here is registered with the container and flagged as
              // container-owned, so it is committed at completion; an existing one is only joined.
              tm.begin();
              Transaction newTrans = tm.getTransaction();
              m_container.createTransactionContext(newTrans);
              action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
              tctx = m_container.getTransactionContext(newTrans);
              tctx.setContainerTransactionContext(true);
            } else {
              action.pushContainerTransactionContext(currTrans, m_container);
            }
            break;

          case 4:
            // suspend any transaction associated with the
            // thread and start one, Transaction started by the container
            // should be committed by the container when the request
            // completes.
            if (currTrans != null) {
              action.setTxAction(AgoEJBCompletionAction.TX_COMMIT_RESUME, currTrans);
              tm.suspend();
            } else {
              action.setTxAction(AgoEJBCompletionAction.TX_COMMIT);
            }
            // Both branches begin a new transaction; if one already existed, TX_COMMIT_RESUME
            // commits the new one and then resumes the old one.
            tm.begin();
            Transaction newTrans = tm.getTransaction();
            m_container.createTransactionContext(newTrans);
            tctx = m_container.getTransactionContext(newTrans);
            tctx.setContainerTransactionContext(true);
            break;


          case 7:
            // if a transaction is associated with the thread
            // then suspend it before the request is processed and
            // resume it when the request is complete.
            if (currTrans != null) {
              action.setTxAction(AgoEJBCompletionAction.TX_SUSPEND_RESUME, currTrans);
              tm.suspend();
            }
            break;

          case 6:
            // fail if called within a transaction
            if (currTrans != null) {
              // Unlike case 5, which throws TransactionRequiredException, this case fails with a
              // plain RemoteException.
              String msg = m_IC.getString(EJBRsrc.ERR_TX_NEVER_NOT_ALLOWED);
              throw new RemoteException(msg);
            }
            break;
      }
    }
    catch (SystemException x) {
      // Both transaction manager failures are reported with the same message, keeping the cause.
      throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
    }
    catch (NotSupportedException x) {
      throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
    }
  }

  protected RemoteException handleSystemExceptions(Throwable ex)
  {
    if (m_container.debugLevel() > 0)
      ex.printStackTrace();

    // Container-managed transactions are left to the superclass.
    if (!m_info.isBeanManagedTransaction())
      return super.handleSystemExceptions(ex);

    // The bean managed the transactions. We must
    // mark the transaction so that it rolls back on commit
    TransactionManager tm =
        AgTransactionManager.getTransactionManager();
    Transaction trans = null;
    // Status starts as unknown; if reading the transaction fails, it stays unknown and the else
    // branch is taken.
    int status = javax.transaction.Status.STATUS_UNKNOWN;
    try {
      trans = tm.getTransaction();
      status = tm.getStatus();
    }
    catch (Exception x) {
    }

    // Only an active transaction is marked rollback-only.
    if (null != trans && status == javax.transaction.Status.STATUS_ACTIVE) {
      // mark the transaction rollback only.
      AmbryThread.getCurrentSession().getAgiServer().errlog("System Exception: " + ex);
      try {
        trans.setRollbackOnly();
      }
      catch (SystemException xx) {
        // If marking fails, the message includes the full stack trace only when the debug level is
        // nonzero.
        return new RemoteException(
          m_IC. buildMessage(EJBRsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK,
                             (m_container.debugLevel() == 0) ?
                                    "handleSystemExceptions" :
                                    Misc.getStackTrace(ex),
                             m_info.getBeanClassName()),
          xx);
      }
      if (ex instanceof RemoteException)
        return (RemoteException)ex;
      // The caller gets just the message at debug level zero, otherwise the whole stack trace.
      return new RemoteException(m_container.debugLevel() == 0 ?
                                   ex.getMessage() :
                                   Misc.getStackTrace(ex));
    } else {
      AmbryThread.getCurrentSession().getAgiServer().
        errlog( "System Exception: " + ex);
      return filterExceptions(ex);
    }
  }

  /**
   * Runs when an HTTP session expires: every stateful helper whose m_sessionID equals that
   * session's id is dropped and the counters adjusted, without calling ejbRemove.
   */
  protected void doHomeCleanup(HttpSession sess)
  {
    if (!m_info.isStatelessBean()) { // When session times out,
                                     // destroy the session beans
      String sessionID = sess.getId();

      // Holding the table's lock keeps other synchronized Hashtable operations out while it is
      // walked and pruned.
      synchronized (m_sessionBeans) {
        Enumeration keys = m_sessionBeans.keys();

        while (keys.hasMoreElements()) {
          Key sessKey = (Key)keys.nextElement();
          AgoEJBSessionBean sessBean =
            (AgoEJBSessionBean)m_sessionBeans.get(sessKey);

          // m_sessionID is the owning session id recorded when the bean was registered.
          if (sessionID.equals(sessBean.m_sessionID)) {
            m_sessionBeans.remove(sessKey);
            m_stats.inc(AgoEjbHomeStats.EJBOBJ_REMOVE);
            m_jarStats.inc(AgoEjbJarStats.EJBOBJ_REMOVE);
            m_containerStats.inc(AgoEjbJarStats.EJBOBJ_REMOVE);

            m_stats.dec(AgoEjbHomeStats.EJBOBJ_ACTIVE);
            m_jarStats.dec(AgoEjbJarStats.EJBOBJ_ACTIVE);
            m_containerStats.dec(AgoEjbJarStats.EJBOBJ_ACTIVE);
          }
        }
      }
    }
  }

  /**
   * The bean POA uses user ids, a default servant, multiple ids per servant and no retention, so
   * every object id dispatches to one tie; the OTS policy is always added, the security policy
   * only when the container returns one.
   */
  protected void initHomeSpecific() throws RemoteException
  {
    try {
      org.omg.CORBA.Policy secPolicy =
        (org.omg.CORBA.Policy)m_container.getSecurityPolicy(m_info);

      org.omg.CORBA.Policy otsPolicy = ((AgoEJBContainer)m_container).getOTSPolicy();

      Policy idAssignPolicy = m_homePOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);

      if (null == secPolicy)
        m_beanPOA = m_homePOA.create_POA(
            m_beanPOAName,
            m_homePOA.the_POAManager(),
            new org.omg.CORBA.Policy[] {
            idAssignPolicy,
            m_homePOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT),
            m_homePOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID),
            m_homePOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
            otsPolicy});
      else
        m_beanPOA = m_homePOA.create_POA(
            m_beanPOAName,
            m_homePOA.the_POAManager(),
            new org.omg.CORBA.Policy[] {
            idAssignPolicy,
            m_homePOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT),
            m_homePOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID),
            m_homePOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
            otsPolicy, secPolicy});

      // The tie wraps the shared object implementation and becomes the POA's default servant.
      Tie tie = (Tie)m_objectPOATieClass.newInstance();
      m_ejbObjectImpl = (AgoEJBSessionObject)AgoEJBObject.createAgoEJBObject(m_objectClass, m_container, this, m_info);
      tie.setTarget(m_ejbObjectImpl);
      Servant sessionServant = (Servant)tie;

      m_beanPOA.set_servant(sessionServant);
      m_sessionRepId = sessionServant._all_interfaces(null, null)[0] ;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RemoteException(e.getMessage());
    }
  }


  protected Key getKey() throws RemoteException
  {
    try
    {
      // The id comes from the call currently being dispatched, so this fails outside a request.
      return new Key(m_current.get_object_id());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new RemoteException(ex.getMessage());
    }
  }

  protected byte[] getObjId() throws RemoteException
  {
    try
    {
      return m_current.get_object_id();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new RemoteException(ex.getMessage());
    }
  }

  protected void checkEJBEnd(AgoEJBCompletionAction action)
    throws RemoteException
  {
    // A null action, or one whose continue flag is false, skips all cleanup.
    if (null != action && action.getContinue())
    {
      // Security and transaction end run first, so a stateless bean returns to the pool only after
      // its transaction is settled.
      checkSecurityEnd(action.getPrincipal());

      checkTransactionEnd(action);

      if (m_info.isStatelessBean())
        putStatelessBean((SessionBean)action.getBean());

      action.restoreBeanEnvironmentMeta();

      // The thread's previous session is restored before the per-call session is removed from the
      // server.
      AgiSession delSession = AmbryThread.getCurrentSession();
      AmbryThread.setCurrentSession(action.getRestoreSession(), action.getOldThreadEnvMeta());
      m_container.getServer().removeEJBSession(delSession);

      ClassLoader cl = getClassLoader();
      ClassLoader ocl = action.getRestoreClassLoader();
      // The context class loader is reset only when the one saved for the call differs from this
      // home's loader.
      if (!cl.equals(ocl))
        Thread.currentThread().setContextClassLoader(ocl);
    }
  }

  //-------------------------------------------------------------------
  protected void tryPassivateSessionBeans(boolean allBeans,
                                          boolean reclaim)
    throws RemoteException
  {
    // Passivates beans unused for the 30-second threshold, or all beans when allBeans is set; with
    // reclaim, passivated beans leave the table and getStatefulBean later reloads them. One
    // connection is opened only when needed, shared, and released at the end.
    AgConnection conn = null;
    long now = System.currentTimeMillis();

    synchronized (m_sessionBeans) {
      Set keys = m_sessionBeans.keySet();
      Iterator iter = keys.iterator();
      try {
        while (iter.hasNext()) {
          Key key = (Key)iter.next();
          AgoEJBSessionBean sessBean = (AgoEJBSessionBean)m_sessionBeans.get(key);

          if (allBeans || !sessBean.isRecentlyUsed(now, g_recentUseThreshold)) {
            if (conn == null)
              conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();

            // The success flag matters only when reclaiming; a failed passivation keeps the bean
            // in memory.
            boolean res = sessBean.tryToPassivate(conn, key.m_objKey);
            if (res && reclaim)
              // Remove it from the table so that it can be GCed:
              iter.remove();
          }
        }
      }
      catch (SQLException ex) {
        // An SQL failure ends the loop; beans already passivated stay that way.
        throw handleCallbackExceptions(ex);
      }
      finally {
        if (conn != null)
          AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
      }
    }
  }

  public void timeoutStatefulSessionBeans(long sinceTime) throws Exception
  {
    // A negative timeout disables expiry; the value is in seconds, so 600 removes beans idle for
    // more than 600000 ms.
    int tmo = m_info.getSessionBeanTimeout();
    if (tmo < 0)
      return;

    long now = System.currentTimeMillis();
    // need to get bean class classloader into TCCL
    // and restore it afterwords
    Thread th = Thread.currentThread();
    ClassLoader ocl = th.getContextClassLoader();
    ClassLoader cl = getClassLoader();

    // using keySet().toArray() instead of enumeration/iterator due to
    // the possible concurrent modification of the beans table
    Object[] keys = m_sessionBeans.keySet().toArray();
    // The keys are a snapshot, so other threads may add or remove beans meanwhile.
    int size = keys.length;
    for (int i = 0; i < size; i++) {
      Key key = (Key)keys[i];
      AgoEJBSessionBean sessBean =
        (AgoEJBSessionBean)m_sessionBeans.get(key);

      // The null check covers keys whose bean was removed after the snapshot was taken.
      if (null != sessBean
          && !sessBean.isRecentlyUsed(now, tmo * 1000)) {
        sessBean.checkIfValid();
        SessionBean bean = sessBean.m_bean;

        try {
          // set TCCL
          th.setContextClassLoader(cl);
          // ejbRemove runs with the bean's class loader as the context loader; its failures are
          // only logged, and the entry is removed anyway.
          bean.ejbRemove();
        }
        catch (Exception ex) {
          m_container.getServer().log(ex);
        }
        finally {
          // The previous context loader is restored after every bean, whether or not ejbRemove
          // failed.
          th.setContextClassLoader(ocl);
        }

        m_sessionBeans.remove(key);
      }
    }
  }
  public AgoEJBSessionObject getEjbObjectImpl()
  {
    return m_ejbObjectImpl;
  }
}
