package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.ejb2.base.AgiLocalComponent;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Local stateless component: has no key or primary key, and its identity depends on the home
 * class.
 */
public abstract class AgoLocalStatelessSessionComponent extends AgoStatelessSessionComponent
    implements AgiLocalComponent {

  /** Returns the local home interface of the EJB component type. */
  public EJBLocalHome getEJBLocalHome() {
    return (EJBLocalHome)m_home;
  }

  /**
   * Throws an exception for this type of EJB.
   */
  public Object getPrimaryKey() throws EJBException {
    // Session beans have no primary key, so this call always fails.
    throw new EJBException(EJBUtil.getString(EJB2Rsrc.ERR_NOPK_FOR_SB));
  }

  /**
   * Stateless session components are identical if their homes are
   * of the same class.
   */
  public boolean isIdentical(EJBLocalObject obj) {
    // it is null
    if (obj == null) {
      // Identity here depends only on the home's class name, so any two components from homes of
      // the same class count as identical.
      return false;
    }
    // it must be an object of the same type to be identical
    return (m_home.getClass().getName()).equals(obj.getEJBLocalHome().getClass().getName());
  }

  // implementation
  public Object getKey() {
    // Stateless components carry no per-client state, so there is no key.
    return null;
  }

}
