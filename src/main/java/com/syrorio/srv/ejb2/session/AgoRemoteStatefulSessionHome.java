/*
 * Serves a stateful session bean's remote home over CORBA: each new session gets a key whose bytes
 * become the object id of a reference made by the bean POA. initPOA must run first, because it
 * creates the bean POA, installs one default servant wrapping the generated remote component, and
 * records the repository id that every reference uses. createComponent builds a session context,
 * registers it under the key and counts the new object. Later, getKey turns the object id of the
 * current request back into that key so the matching context can be found.
 */
package com.syrorio.srv.ejb2.session;

import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.ejb2.base.AgiRemoteHome;
import com.syrorio.srv.ejb2.base.AgoCompletionAction;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.sun.ejb.portable.HomeHandleImpl;

import java.rmi.RemoteException;
import java.security.Principal;

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionSynchronization;
import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;

public abstract class AgoRemoteStatefulSessionHome extends AgoStatefulSessionHome implements AgiRemoteHome {
    protected POA m_homePOA;
    protected POA m_beanPOA;
    protected AgoRemoteStatefulSessionComponent m_ejbObjectImpl;
    protected String m_sessionRepId;
    protected EJBMetaData m_ejbMeta;
    protected HomeHandle m_handle;

    /**
     * Creates a new session identity for the bean held by the action and returns a remote
     * reference to it; no servant is activated per session, because the default servant set in
     * initPOA handles every object id.
     */
    protected EJBObject createComponent(AgoCompletionAction action) {
        SessionBean bean = (SessionBean)action.getBean();
        byte[] oid = null;
        EJBObject ejbObject = null;
        AgoStatefulSessionKey key = new AgoStatefulSessionKey();
        AgoStatefulSessionContext ctxt = new AgoStatefulSessionContext(key, m_info);
        ctxt.setInvocationContext(action.getInvocationContext());
        // The action's invocation context now belongs to the session context, so the action is
        // told not to destroy it when it completes.
        action.setDestroyInvCtxt(false);
        setSessionContext(bean, ctxt);
        if (bean instanceof SessionSynchronization) {
            ctxt.setSessionSync();
        }

        try {
            // The key's bytes are the object id, so getKey can rebuild the same key from a later
            // request on this reference.
            oid = key.toByteArray();
            ejbObject = (EJBObject)m_beanPOA.create_reference_with_id(oid, m_sessionRepId);

            putContext(key, ctxt);
            // When the bean also has a local home, a local component sharing the same key is
            // attached, so local and remote views reach one session context.
            AgoLocalStatefulSessionHome lHome = (AgoLocalStatefulSessionHome)m_info.getEJBLocalHome();
            if (null != lHome) {
                AgoLocalStatefulSessionComponent comp = (AgoLocalStatefulSessionComponent)lHome.createLocalSessionComponent();
                comp.setKey(key);
                ctxt.setEJBLocalObject(comp);
            }


            ctxt.setHasEJBObject();
        }
        catch (Exception ex) {
            EJBUtil.throwEJBException(ex);
        }

        // Each successful creation raises both the created and the active counters at home, jar
        // and container level.
        m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
        m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
        m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);
        m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
        m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
        m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);
        return ejbObject;        
    }

    /**
     * Rebuilds a remote reference for an object id that already exists, with the same repository
     * id that createComponent uses.
     */
    protected EJBObject getExportedEJBObject(byte[] oid) {
        try {
            return (EJBObject)m_beanPOA.create_reference_with_id(oid, m_sessionRepId);
        }
        catch(Exception ex) {
            EJBUtil.throwEJBException(ex);

            return null;
        }
    }

    public POA getHomePOA()
       throws RemoteException {
        return m_homePOA;
    }

    public POA getBeanPOA()
      throws RemoteException {
        return m_beanPOA;
    }

    public void initPOA(POA homePOA, String beanPOAName, Class objectPOATieClass)
      throws RemoteException {
        m_homePOA = homePOA;

        try {
            Policy idAssignPolicy = homePOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
            SecurityPolicy secpolicy = m_info.getCSISecurityPolicy();
            ClusterPolicy clusterpolicy = m_info.getCSIClusterPolicy();
            // The six fixed policies are user ids, a default servant, multiple ids per servant, no
            // retention, and the container's transaction and invocation policies; the security and
            // cluster policies are added only when present, giving an array of six to eight.
            int policyCount = 6;
            if (secpolicy != null) {
                ++policyCount;
            }
            if (clusterpolicy != null) {
                ++policyCount;
            }
            Policy[] policies = new Policy[policyCount];
            // The count is reset so that it can serve as the fill index for the array it sized.
            policyCount = 0;
            policies[policyCount++] = idAssignPolicy;
            policies[policyCount++] = homePOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_DEFAULT_SERVANT);
            policies[policyCount++] = homePOA.create_id_uniqueness_policy(IdUniquenessPolicyValue.MULTIPLE_ID);
            policies[policyCount++] = homePOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN);
            policies[policyCount++] = m_container.getOTSPolicy();
            policies[policyCount++] = m_container.getInvPolicy();
            if (secpolicy != null) {
                policies[policyCount++] = secpolicy;
            }
            if (clusterpolicy != null) {
                policies[policyCount++] = clusterpolicy;
            }
            // The bean POA is a child of the home POA and shares its POA manager.
            m_beanPOA = homePOA.create_POA(beanPOAName, homePOA.the_POAManager(), policies);
            Tie tie = (Tie)objectPOATieClass.newInstance();

            m_ejbObjectImpl = (AgoRemoteStatefulSessionComponent) m_info.getRemoteComponentGeneratedClass().newInstance();
            m_ejbObjectImpl.initialize(this, m_container, m_info);
            m_info.setEJBObjectImpl(m_ejbObjectImpl);
            tie.setTarget(m_ejbObjectImpl);

            Servant sessionServant = (Servant)tie;
            // A single servant serves every session; the session is told apart by the object id of
            // the request, not by the servant.
            m_beanPOA.set_servant(sessionServant);
            // The first repository id of the tie becomes the type id of every reference this home
            // creates, so references can only be made after this line has run.
            m_sessionRepId = sessionServant._all_interfaces(null, null)[0];
        }
        catch (Exception e) {
            AgoEJB2Debug.traceException(e);

            // Only the message of the cause is passed on, not the cause itself.
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Valid only while a request on the bean POA is being served, because it reads the object id
     * of the current request.
     */
    protected AgoStatefulSessionKey getKey() {
        try {
            return new AgoStatefulSessionKey(m_container.getCurrent().get_object_id());
        }
        catch(Exception ex) {
            EJBUtil.throwEJBException(ex);

            return null;
        }
    }

    public void setEJBMetaData(EJBMetaData ejbMeta)
      throws RemoteException {
        m_ejbMeta = ejbMeta;
    }

    public EJBMetaData getEJBMetaData()
      throws RemoteException {
        return m_ejbMeta;
    }

    public HomeHandle getHomeHandle()
      throws RemoteException {
        // The home handle is built on first use and then reused.
        if (null == m_handle) {
            m_handle = new HomeHandleImpl(m_info.getEJBHomeStub());
        }
        return m_handle;
    }

    /**
     * The handle is resolved to its remote object and remove is called on that object.
     */
    public void remove(Handle handle)
      throws RemoteException, RemoveException {
        EJBObject ejbObject = handle.getEJBObject();
        ejbObject.remove();
    }

    protected Principal getCallersPrincipal(AgoCompletionAction action) {
        return getRemoteCallersPrincipal(action);
    }
}
