package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.ejb2.base.AgiLocalHome;

import javax.ejb.EJBLocalObject;

//------------------------------------------------------------------------------
//
// Handles creation and access of local stateless session components.
//
//------------------------------------------------------------------------------

public abstract class AgoLocalStatelessSessionHome extends AgoStatelessSessionHome
    implements AgiLocalHome {

//------------------------------------------------------------------------------
// The instance of the local session object - created once and reused for all
// local calls.
//------------------------------------------------------------------------------
  protected EJBLocalObject m_ejbLocalObjectImpl;

//------------------------------------------------------------------------------
// Implementation of AgoSessionHome methods that are called by subclasses of
// this class.
//------------------------------------------------------------------------------

  protected EJBLocalObject getComponent() {
    // not synchronized: one component per home instance
    if (m_ejbLocalObjectImpl == null) {
      // a first call for this AgoStatelessSessionHome instance
      m_ejbLocalObjectImpl = (EJBLocalObject)createLocalSessionComponent();
      // update the stats
      m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
      // Counted only once per home, because the component is created on the first call and then
      // reused.
      m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
      m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);
      m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
      m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
      m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
    }
    // The same instance goes to every context of this home. Without synchronization, two first
    // calls that overlap could each create one and count the statistics twice.
    return m_ejbLocalObjectImpl;
  }

  protected void initializeContext(AgoSessionContext ctxt) {
    // The cast fails with ClassCastException if the registered remote home is not an
    // AgoRemoteStatelessSessionHome; a null home passes and just leaves the remote flag unset.
    ctxt.setEJBLocalObject(getComponent());
    // stateless ejbs may offer both variants
    AgoRemoteStatelessSessionHome rhome =
        (AgoRemoteStatelessSessionHome)m_info.getEJBHome();
    if (null != rhome) {
      ctxt.setHasEJBObject();
    }
  }
}
