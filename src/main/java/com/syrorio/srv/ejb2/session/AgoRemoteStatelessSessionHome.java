/*
 * Serves a stateless session bean's remote home over CORBA, with one default servant behind a bean
 * POA made by initPOA. All clients share a single remote reference built lazily by getComponent
 * with a fixed one-byte object id, so no per-client state exists in this class. initPOA must run
 * before getComponent, because it sets the POA and the repository id the reference uses. Session
 * contexts made elsewhere are linked by initializeContext to the shared local component when a
 * local home exists.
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
import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;

public abstract class AgoRemoteStatelessSessionHome extends AgoStatelessSessionHome implements AgiRemoteHome {
    protected AgoRemoteStatelessSessionComponent m_ejbObjectImpl;
    protected EJBObject m_ejbStatelessObject;
    protected String m_sessionRepId;
    protected EJBMetaData m_ejbMeta;
    protected HomeHandle m_handle;
    protected POA m_beanPOA;
    protected POA m_homePOA;


    public POA getBeanPOA() {
        return m_beanPOA;
    }

    public POA getHomePOA() {
        return m_homePOA;
    }

    /**
     * Returns the shared remote reference, creating it on the first call; later calls return the
     * cached object.
     */
    protected EJBObject getComponent() {
        if (m_ejbStatelessObject == null) {
            // one fixed object id serves every reference to the stateless bean
            byte[] oid = new byte[1];
            oid[0] = (byte)1;
            try {
                m_ejbStatelessObject = (EJBObject)m_beanPOA.create_reference_with_id(oid, m_sessionRepId);
            }
            catch(Exception ex) {
                EJBUtil.throwEJBException(ex);
            }
            
            // The created and active counters rise only once, when the shared reference is first
            // made, not on every call.
            m_stats.inc(AgoEjb2HomeStats.EJBOBJ_CREATE);
            m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_CREATE);
            m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_CREATE);
            m_stats.inc(AgoEjb2HomeStats.EJBOBJ_ACTIVE);
            m_info.incJarStats(AgoEjb2JarStats.EJBOBJ_ACTIVE);
            m_info.incContainerStats(AgoEjb2ContainerStats.EJBOBJ_ACTIVE);            
            return m_ejbStatelessObject;
        }
        else {
            return m_ejbStatelessObject;
        }
    }

    /**
     * Marks the context as having a remote object and, when a local home exists, gives it that
     * home's shared local component.
     */
    protected void initializeContext(AgoSessionContext ctxt) {
        ctxt.setHasEJBObject();
        AgoLocalStatelessSessionHome lhome = (AgoLocalStatelessSessionHome)m_info.getEJBLocalHome();
        if (null != lhome) {
            ctxt.setEJBLocalObject(lhome.getComponent());
        }        
    }

    public void initPOA(POA homePOA, String beanPOAName, Class objectPOATieClass)
      throws RemoteException {
        m_homePOA = homePOA;

        try {
            Policy idAssignPolicy = homePOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
            SecurityPolicy secpolicy = m_info.getCSISecurityPolicy();
            ClusterPolicy clusterpolicy = m_info.getCSIClusterPolicy();
            // Same policy layout as the stateful home: six fixed policies, plus the security and
            // cluster policies when present, for six to eight in all.
            int policyCount = 6;
            if (secpolicy != null) {
                ++policyCount;
            }
            if (clusterpolicy != null) {
                ++policyCount;
            }
            Policy[] policies = new Policy[policyCount];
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
            // The bean POA is a child of the home POA and shares its POA manager, so both are
            // activated together.
            m_beanPOA = homePOA.create_POA(beanPOAName, homePOA.the_POAManager(), policies);
            Tie tie = (Tie)objectPOATieClass.newInstance();

            m_ejbObjectImpl = (AgoRemoteStatelessSessionComponent) m_info.getRemoteComponentGeneratedClass().newInstance();
            m_ejbObjectImpl.initialize(this, m_container, m_info);
            m_info.setEJBObjectImpl(m_ejbObjectImpl);
            tie.setTarget(m_ejbObjectImpl);

            Servant sessionServant = (Servant)tie;
            m_beanPOA.set_servant(sessionServant);
            // The first repository id of the tie is the type id given to the shared reference in
            // getComponent.
            m_sessionRepId = sessionServant._all_interfaces(null, null)[0];
        }
        catch (Exception e) {
            AgoEJB2Debug.traceException(e);

            // Unlike the stateful home, the cause is kept in the RemoteException along with its
            // message.
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /**
     * Returns the object id of the request being served; outside a request on the bean POA the
     * lookup fails and is passed to EJBUtil.throwEJBException.
     */
    protected byte[] getObjId() {
        try {
            return m_container.getCurrent().get_object_id();
        }
        catch(Exception ex) {
            EJBUtil.throwEJBException(ex);
        }
        return null;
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
