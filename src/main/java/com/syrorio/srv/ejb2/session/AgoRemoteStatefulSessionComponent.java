package com.syrorio.srv.ejb2.session;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ejb2.base.AgiRemoteComponent;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.base.EJB2Rsrc;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.sun.ejb.portable.HandleImpl;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

//------------------------------------------------------------------------------
//
//   Remotely accessible stateful session component. Also provides access to
//the object reference created for it by an AgoRemoteStatefulSessionHome.
//
//------------------------------------------------------------------------------

public abstract class AgoRemoteStatefulSessionComponent extends AgoStatefulSessionComponent
    implements AgiRemoteComponent {

//------------------
//
// Implementation of AgiRemoteComponent
//
//------------------

  /** Returns the remote home interface of the EJB component type. */
  public EJBHome getEJBHome() throws RemoteException {
    // Returns the stub from the bean info rather than m_home, because remote clients need a
    // marshallable reference.
    return m_info.getEJBHomeStub();
  }

  /** Get a handle that can be serialized */
  public Handle getHandle() throws RemoteException {
    // The handle is cached in the session context, so each session creates its reference at most
    // once.
    AgoStatefulSessionContext ctxt = locateSessionContext();
    // make sure the context is still valid
    ctxt.checkIfValid();
    // get (create) the handle
    if (null == ctxt.m_handle) {
      try {
        // The key bytes become the CORBA object id, so a reference built later from the same key
        // points to the same session.
        byte[] oid = ((AgoStatefulSessionKey)getKey()).toByteArray();

        // These casts assume a stateful remote home and a key of type AgoStatefulSessionKey; a
        // ClassCastException is caught below and turned into a RemoteException.
        AgoRemoteStatefulSessionHome rsshome = (AgoRemoteStatefulSessionHome)m_home;
        EJBObject ejbObject =
            (EJBObject)rsshome.m_beanPOA.create_reference_with_id(oid, rsshome.m_sessionRepId);
        // construct the handle
        ctxt.m_handle = new HandleImpl(ejbObject);
      } catch (Exception ex) {
        // Any failure, including the POA refusing the reference, is reported as a RemoteException
        // carrying only the message; the original stack trace is only traced.
        AgoEJB2Debug.traceException(ex);
        throw new RemoteException(ex.getMessage());
      }
    }
    // The cast depends on m_handle having been filled with a HandleImpl, which the block above
    // makes sure of.
    return ctxt.m_handle;
  }

  /**
   * Two remote stateful session components are identical if their
   * stringified object references are equal.
   */
  public boolean isIdentical(EJBObject obj) throws RemoteException {
    // it is null
    if (null == obj) {
      return false;
    }
    // compare the stringified ior-elems that know the component uniquely
    try {
      // AgoStatefulSession Key
      byte[] oid = ((AgoStatefulSessionKey)getKey()).toByteArray();
      // The reference is rebuilt from the key on every call instead of using the cached handle, so
      // this works even before getHandle() has run.
      AgoRemoteStatefulSessionHome rsshome = (AgoRemoteStatefulSessionHome)m_home;
      EJBObject myEjbObject =
          (EJBObject)rsshome.m_beanPOA.create_reference_with_id(oid, rsshome.m_sessionRepId);

      // Comparison is by stringified IOR, so both objects must come from the same ORB and POA
      // settings to produce equal strings.
      String myIor = AgoOrbSingleton.getOrbSingleton().getOrb()
          .object_to_string((org.omg.CORBA.Object)myEjbObject);
      // The cast requires obj to be a CORBA object; a non-CORBA EJBObject raises
      // ClassCastException, which is reported as a RemoteException.
      String otherIor = AgoOrbSingleton.getOrbSingleton().getOrb()
          .object_to_string((org.omg.CORBA.Object)obj);
      return (myIor.equals(otherIor));
    } catch (Exception ex) {
      AgoEJB2Debug.traceException(ex);
      throw new RemoteException(ex.getMessage());
    }
  }

  // implementation
  /** Returns the key for this session object. */
  public Object getKey() {
    // return the key of the home
    return ((AgoRemoteStatefulSessionHome)m_home).getKey();
  }

  /** Stateful session beans do not have a primary key. */
  public Object getPrimaryKey() throws RemoteException {
    // Session beans have no primary key, so the EJB contract requires this call to fail.
    throw new RemoteException(EJBUtil.getString(EJB2Rsrc.ERR_NOPK_FOR_SB));
  }

  /** Get the remote caller's principal. */
  protected Principal getCallersPrincipal(AgoCompletionAction action) {
    // The principal is resolved by the home from the call's completion action, not from any state
    // held by the component.
    return m_home.getRemoteCallersPrincipal(action);
  }
}
