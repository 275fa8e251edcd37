/*
 * Provides the remote object view of a stateless session bean, delegating to the home and the bean
 * info set by initialize. Every stateless reference shares one object, so the handle wraps that
 * shared object, and there is no primary key to return.
 */
package com.syrorio.srv.ejb2.session;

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

public abstract class AgoRemoteStatelessSessionComponent extends AgoStatelessSessionComponent implements AgiRemoteComponent {
    private Handle m_handle;

    public EJBHome getEJBHome() throws RemoteException {
        return m_info.getEJBHomeStub();
    }

    /**
     * The handle is built on first call from the home's shared stateless reference and then cached
     * in this component.
     */
    public Handle getHandle() throws RemoteException {
        AgoRemoteStatelessSessionHome beanHome = (AgoRemoteStatelessSessionHome)m_home;
        if (null == m_handle) {
            beanHome.getObjId();
            try {
                m_handle = new HandleImpl(beanHome.m_ejbStatelessObject);
            }
            catch (Exception ex) {
                AgoEJB2Debug.traceException(ex);

                // Any failure while building the handle is traced and rethrown as a
                // RemoteException that carries only the message.
                throw new RemoteException(ex.getMessage());
            }
        }        
        return m_handle;
    }

    public boolean isIdentical(EJBObject obj) throws RemoteException {
        // Two objects count as identical when the class names of their home stubs match, so any
        // two references from homes with the same stub class compare equal; null is never
        // identical.
        return (obj == null) ? false : m_info.getEJBHomeStub().getClass().getName().equals(obj.getEJBHome().getClass().getName());
    }

    /**
     * Stateless session beans have no primary key, so this always throws
     * java.rmi.RemoteException.
     */
    public Object getPrimaryKey() throws RemoteException {
        throw new RemoteException(EJBUtil.getString(EJB2Rsrc.ERR_NOPK_FOR_SB));
    }

    /**
     * The caller's principal is resolved by the home, not by this component.
     */
    protected Principal getCallersPrincipal(AgoCompletionAction action) {
        return m_home.getRemoteCallersPrincipal(action);
    }
}
