/*
 * Adapts a session bean helper to transaction synchronization callbacks so that a transaction can
 * drive the helper. Each callback is forwarded unchanged to the wrapped helper. The integer
 * completion status is reduced to a single committed-or-not flag.
 */
package com.syrorio.srv.ejb;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.transaction.Synchronization;

//*******************************************************************
//*******************************************************************
//*******************************************************************

public final class AgoEJBSessionSynchronization
     implements Synchronization, Serializable {

  /**
   * Helper that receives every forwarded callback; the constructor sets it.
   */
  protected AgoEJBSessionBean m_sessionBean;

  //******************************************************************
  // Standard constructor
  //******************************************************************

  protected AgoEJBSessionSynchronization(AgoEJBSessionBean sessionBean)
    throws RemoteException {

    m_sessionBean = sessionBean;
  }

  //******************************************************************

  public void afterBegin() {
    m_sessionBean.afterBegin();
  }

  //******************************************************************

  public void beforeCompletion() {
    m_sessionBean.beforeCompletion();
  }

  //******************************************************************

  public void afterCompletion(int status) {
    // Any status other than STATUS_COMMITTED, such as rolled back or unknown, is passed on as
    // false.
    m_sessionBean.afterCompletion (status == javax.transaction.Status.STATUS_COMMITTED);
  }

  //******************************************************************
}
