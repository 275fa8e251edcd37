package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

//------------------------------------------------------------------------------
//
//   Locally accessible stateful session component, created by its local home.
//
//------------------------------------------------------------------------------

public abstract class AgoLocalStatefulSessionComponent extends AgoStatefulSessionComponent
    implements AgiLocalComponent {

  /** my key */
  protected AgoStatefulSessionKey m_key;

//------------------
//
// Implementation of AgiLocalComponent
//
//------------------

  /** Returns the local home interface of the EJB component type. */
  public EJBLocalHome getEJBLocalHome() {
    // The cast assumes the home assigned to a local component implements EJBLocalHome; otherwise
    // it fails with ClassCastException.
    return (EJBLocalHome)m_home;
  }

  /**
   * Throws an exception for this type of EJB.
   */
  public Object getPrimaryKey() throws EJBException {
    // Session beans have no primary key, so the EJB contract requires this call to fail.
    throw new EJBException(EJBUtil.getString(EJB2Rsrc.ERR_NOPK_FOR_SB));
  }

  /**
   * Set the key of this session component.
   */
  public void setKey(AgoStatefulSessionKey key) {
    // Set by the local home right after creation; the same key object is used to store the session
    // context.
    m_key = key;
  }

  public Object getKey() {
    return m_key;
  }

  /**
   * Every local stateful component has its own session state, so identity is reference equality,
   * and null is never identical.
   */
  public boolean isIdentical(EJBLocalObject obj) {
    // identical only to this very component
    return (this == obj);
  }
}
