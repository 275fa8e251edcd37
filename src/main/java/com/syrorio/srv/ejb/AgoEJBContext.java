package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiEJBContext;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.trans.AgTransactionManager;

import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * Abstract base class for EJB context objects.
 */
public abstract class AgoEJBContext implements AgiEJBContext
{
  private AgiEJBContainer     m_container;
  private EJBHome             m_home;
  protected static AgoRsrcMgr m_IC = EJBRsrc.getIC();

  public
  AgoEJBContext(AgiEJBContainer container, EJBHome ejbHome)
  {
    m_container = container;
    m_home = ejbHome;
  }

  /**
   * Obtain the java.security.Identity of the caller.
   *
   * This method is deprecated.
   */
  public Identity
  getCallerIdentity()
  {
    // The deprecated Identity-based methods always throw and never return a value.
    throw new RuntimeException("DEPRECATED");
  }

  /**
   * Local home interfaces are not supported; always throws IllegalStateException.
   */
  public javax.ejb.EJBLocalHome
  getEJBLocalHome()
  {
      throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalHome", null));

  }

  /**
   * Local object interfaces are not supported; always throws IllegalStateException.
   */
  public javax.ejb.EJBLocalObject
  getEJBLocalObject()
  {
      throw new IllegalStateException(m_IC.buildMessage(EJBRsrc.ERR_ILLEGAL_OP_IN_CONTEXT, "getEJBLocalObject", null));
  }



  /**
   * Obtain a reference to the remote home.
   */
  public EJBHome
  getEJBHome()
  {
    return m_home;
  }

  /**
   * Obtain the bean's environment properties.
   *
   * This method is deprecated.
   */
  public Properties
  getEnvironment()
  {
    throw new RuntimeException("DEPRECATED");
  }

  /**
   * Test if the transaction has been marked for rollback only.
   */
  public boolean
  getRollbackOnly()
  {
    TransactionManager  tm = AgTransactionManager.getTransactionManager();
    Transaction         trans = null;

    try
    {
      trans = tm.getTransaction();
      // A null transaction has no context, so calling this outside a transaction throws
      // IllegalStateException.
      if (null == m_container.getTransactionContext(trans))
      {
        throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_USER_TRANS_NOT_DEFINED));
      }
      // Marked, rolling back and rolled back all count as rollback-only; every other status
      // returns false.
      switch (trans.getStatus())
      {
        case Status.STATUS_MARKED_ROLLBACK:
        case Status.STATUS_ROLLEDBACK:
        case Status.STATUS_ROLLING_BACK:
          return true;
      }
      return false;
    }
    catch (Exception e)
    {
      // Every failure, including the state exception above, ends up wrapped as a new
      // IllegalStateException carrying only the message text.
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * The user transaction is not available here; always throws IllegalStateException.
   */
  public synchronized UserTransaction
  getUserTransaction() throws IllegalStateException
  {
    throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_USER_TRANS_NOT_ALLOWED));
  }

  /**
   * Test if the caller is in an associated role.
   *
   * This method is deprecated.
   */
  public boolean
  isCallerInRole(Identity role)
  {
    throw new RuntimeException("DEPRECATED");
  }

  /**
   * Test if the caller is in an associated role.
   */
  public boolean
  isCallerInRole(String role)
  {
    // Role checks use the principal of the current thread's session, not a principal stored in
    // this context.
    return ((AgoEJBHome)m_home).getInfo().isCallerInRole(AmbryThread.getCurrentSession().getPrincipal(), role);
  }

  /**
   * Mark the transaction as rollback only.
   */
  public void
  setRollbackOnly()
  {
    TransactionManager  tm = AgTransactionManager.getTransactionManager();
    Transaction         trans = null;

    try
    {
      trans = tm.getTransaction();
      // Only transactions the container has a context for can be marked; any other, including
      // none, throws IllegalStateException.
      if (null == m_container.getTransactionContext(trans))
      {
        throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_USER_TRANS_NOT_ALLOWED));
      }
      trans.setRollbackOnly();
    }
    catch (SystemException x)
    {
      throw new IllegalStateException(m_IC.getString(EJBRsrc.ERR_USER_TRANS_NOT_ALLOWED));
    }
  }

  /**
   * Obtains the agi session of the current thread.
   */
  public AgiSession
  getSession()
  {
    return AmbryThread.getCurrentSession();
  }

  /**
   * Gets the server.
   */
  public AgiServer
  getServer()
  {
    return AmbryThread.getCurrentSession().getAgiServer();
  }

  /**
   * Gets the database.
   */
  public AgiDatabase
  getDatabase()
  {
    return m_container.getDatabase();
  }

  /**
   * Gets the caller's principal.
   */
  public Principal 
  getCallerPrincipal()   
  {    
    return AmbryThread.getCurrentSession().getPrincipal();    
  }

}
