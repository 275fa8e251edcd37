package com.syrorio.srv.ejb2.session;

import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.ejb2.base.AgiLocalHome;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;

import javax.ejb.EJBLocalObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;

//------------------------------------------------------------------------------
//
//   Class to implement methods when the Stateful session bean is accessed as a
//local object only.
//
//------------------------------------------------------------------------------

public abstract class AgoLocalStatefulSessionHome extends AgoStatefulSessionHome
    implements AgiLocalHome {

//------------------------------------------------------------------------------
// createComponent
//------------------------------------------------------------------------------
  /**
   * Create a locally accessible AgoLocalStatefulSessionComponent.
   */
  protected EJBLocalObject createComponent(AgoCompletionAction callTicket) {
    // construct an AgoStatefulSessionKey
    AgoStatefulSessionKey key = new AgoStatefulSessionKey();
    // construct a 'context'
    AgoStatefulSessionContext ctxt = new AgoStatefulSessionContext(key, m_info);
    // construct a component
    AgoLocalStatefulSessionComponent comp =
        (AgoLocalStatefulSessionComponent)createLocalSessionComponent();
    // The key must be set before the component is returned so that getKey() matches the key under
    // which the context is stored.
    comp.setKey(key);
    EJBLocalObject ejbLocal = comp;
    // set the context invocationContext
    ctxt.setInvocationContext(callTicket.getInvocationContext());
    // the invocation context now belongs to the session context
    callTicket.setDestroyInvCtxt(false);
    // hand the session context to the bean
    setSessionContext((SessionBean)callTicket.getBean(), ctxt);
    // this bean will need synchronization
    if (callTicket.getBean() instanceof SessionSynchronization) {
      // Flags the context so that transaction synchronization callbacks are delivered only to
      // beans implementing SessionSynchronization.
      ctxt.setSessionSync();
    }

    // determine my component type
    if (null != m_info.getEJBHome())
      ctxt.setHasEJBObject();
    // set the object in my context!
    ctxt.setEJBLocalObject(ejbLocal);

    // save the context object
    putContext(key, ctxt);

    // Update the stats
    m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
    // The creation counter and the active counter are both raised at home, jar and container
    // level; whatever removes the object must lower the three active counters to keep them
    // balanced.
    m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
    m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);
    m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
    m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
    m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
    return ejbLocal;
  }
}
