/*
 * Holds one bean's client-view description. The constructor reads the class and JNDI names from
 * deployment metadata and loads, through the bean's class loader, the four classes of each remote
 * or local view that is configured. The container later supplies the home and object
 * implementations through the setters. Handing in a home that is also a pooled-context factory
 * links it to m_ctxtPool, which serves free bean contexts until removePool drops it. Security and
 * cluster policy come from the AgoCsiv2Info built at construction.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.UUID;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.ejb2.csiv2.AgoCsiv2Info;
import com.syrorio.srv.ejb2.util.EJBUtil;

import java.io.PrintStream;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;

/**
 * An instance will hold all pertinent client view information
 * (such as JNDI names, interface and generated classes) and
 * bean information.
 */
 
public class AgoRemoteLocalBeanInfo extends AgoBeanInfo
{
    
    /**
     * The EJBHome that implements the remote
     * home interface of the bean
     */
    private EJBHome   m_ejbHome;

    /**
     * The stub implementation for the home interface
     */
    private EJBHome   m_ejbHomeStub;

    /**
     * The EJBLocalHome that implements the local
     * home interface of the bean
     */
    private EJBLocalHome m_ejbLocalHome;
    
    /**
     * The EJBObject that implements the remote 
     * component interface of the bean
     */
    private EJBObject   m_ejbObjectImpl;
    
    /**
     * Read from the EJBPrimaryKeyClass key and never loaded as a class; dump prints it only for
     * beans that are not session beans.
     */
    private String      m_primaryKeyClassName;

    /**
     * The remote home interface
     */
    private String      m_remoteHomeInterfaceName;
    
    /**
     * This is the generated home
     */
    private String      m_remoteHomeGeneratedName;
    
    /**
     * The remote component interface
     */
    private String      m_remoteComponentInterfaceName;
    
    /**
     * This is the generated component
     */
    private String      m_remoteComponentGeneratedName;
    
    /**
     * The local home interface
     */
    private String      m_localHomeInterfaceName;
    
    /**
     * This is the generated home
     */
    private String      m_localHomeGeneratedName;
    
    /**
     * The local component interface
     */
    private String      m_localComponentInterfaceName;
    
    /**
     * This is the generated component
     */
    private String      m_localComponentGeneratedName;
    
    /**
     * The JNDI name for the local client view
     */
    private String      m_localJNDIName;

    /**
     * The JNDI name for the remote client view
     */
    private String      m_remoteJNDIName;

    /**
     * A single object id to identify the home, since
     * there is just one home for several component objects
     */
    private byte[]      m_remoteHomeOID;
    
    /**
     * Each Class field stays null when its view is not configured, because the constructor loads a
     * view's classes only when that view's home interface name is present.
     */
    private Class       m_beanClass;
    private Class       m_localHomeInterfaceClass;
    private Class       m_localHomeGeneratedClass;
    private Class       m_localComponentInterfaceClass;
    private Class       m_localComponentGeneratedClass;

    private Class       m_remoteHomeInterfaceClass;
    private Class       m_remoteHomeGeneratedClass;
    private Class       m_remoteComponentInterfaceClass;
    private Class       m_remoteComponentGeneratedClass;
    private AgoCsiv2Info 	m_csiInfo;
    
    /**
     * Null unless a subclass assigns it. setEJBHome and setEJBLocalHome dereference it when given
     * a pooled-context factory, so it must be set before either call.
     */
    protected AgoEJBContextPool m_ctxtPool = null;
    
    private HashMap m_beanReferences;
    
    public AgoRemoteLocalBeanInfo(AgoEJB2Container container, HashMap roleMap,
                               String[] rolesArray, AgMetaData deploymentInfo, 
                               ClassLoader cl) throws AgoUnrecoverableSystemException
    {
        super(container, roleMap, rolesArray, deploymentInfo, cl);
        
        // Each key falls back to null when absent, and a null home interface name later decides
        // that the matching view's classes are not loaded.
        m_primaryKeyClassName               = deploymentInfo.getStringValue("EJBPrimaryKeyClass", null);
        m_beanClassName                     = deploymentInfo.getStringValue("EJBBeanClass", null);
        m_remoteHomeInterfaceName           = deploymentInfo.getStringValue("EJBRemoteHomeInterfaceClass", null);
        m_remoteHomeGeneratedName           = deploymentInfo.getStringValue("EJBRemoteHomeGeneratedClass", null);
        m_remoteComponentInterfaceName      = deploymentInfo.getStringValue("EJBRemoteComponentInterfaceClass", null);
        m_remoteComponentGeneratedName      = deploymentInfo.getStringValue("EJBRemoteComponentGeneratedClass", null);
        m_localHomeInterfaceName            = deploymentInfo.getStringValue("EJBLocalHomeInterfaceClass", null);
        m_localHomeGeneratedName            = deploymentInfo.getStringValue("EJBLocalHomeGeneratedClass", null);
        m_localComponentInterfaceName       = deploymentInfo.getStringValue("EJBLocalComponentInterfaceClass", null);
        m_localComponentGeneratedName       = deploymentInfo.getStringValue("EJBLocalComponentGeneratedClass", null);
        m_localJNDIName                     = deploymentInfo.getStringValue("EJBLocalJndiName", null);
        m_remoteJNDIName                    = deploymentInfo.getStringValue("EJBRemoteJndiName", null);
        // When no home UUID is configured the OID stays null here, and getRemoteHomeOID generates
        // one on first request.
        UUID homeUUID = (UUID)deploymentInfo.getProperty("EJBHomeUUID");
        if (homeUUID != null)
            m_remoteHomeOID = homeUUID.toByteArray();
        deploymentInfo.getIntValue("EJBBeanSecVersion", 2);
        AgiHttpd server = container.getServer();
        // The server's local-to-CSIv2 realm map goes into the CSIv2 info, which
        // getCSISecurityPolicy later passes to the server and getCSIClusterPolicy reads.
        m_csiInfo = new AgoCsiv2Info(server,  container.getSecurityCurrent(), 
        		deploymentInfo, server.getSecurityPolicyMgr().getLocalToCsiv2RealmMap() );

        try
        {
        	// The bean class is loaded even when neither view is configured, so EJBBeanClass must
        	// name a class the loader can find.
        	m_beanClass = cl.loadClass(m_beanClassName);
        	// A present remote home interface name makes the other three remote names required
        	// too, since all four are loaded together.
        	if (m_remoteHomeInterfaceName != null)
        	{
                m_remoteHomeInterfaceClass          = cl.loadClass(m_remoteHomeInterfaceName);
                m_remoteHomeGeneratedClass          = cl.loadClass(m_remoteHomeGeneratedName);
                m_remoteComponentInterfaceClass     = cl.loadClass(m_remoteComponentInterfaceName);
                m_remoteComponentGeneratedClass     = cl.loadClass(m_remoteComponentGeneratedName);
        	}
        	if (m_localHomeInterfaceName != null)
        	{
                m_localHomeInterfaceClass           = cl.loadClass(m_localHomeInterfaceName);
                m_localHomeGeneratedClass           = cl.loadClass(m_localHomeGeneratedName);
                m_localComponentInterfaceClass      = cl.loadClass(m_localComponentInterfaceName);
                m_localComponentGeneratedClass      = cl.loadClass(m_localComponentGeneratedName);
        	}
        }
        catch(ClassNotFoundException cnfe)
        {
            // A missing class goes through EJBUtil.throwEJBException with ERR_LOADING_CLASS. Class
            // fields assigned before the failing load keep their values.
            EJBUtil.throwEJBException(EJB2Rsrc.ERR_LOADING_CLASS, cnfe);
        }

    }
    
    //
    // Comp-View information
    //

     public String getBeanClassName()
    {
        return m_beanClassName;
    }

    public Class getBeanClass()
    {
        return m_beanClass;
    }
    
   public String getRemoteHomeInterfaceName()
    {
        return m_remoteHomeInterfaceName;
    }

    public Class getRemoteHomeInterfaceClass()
    {
        return m_remoteHomeInterfaceClass;
    }

    public String getRemoteHomeGeneratedName()
    {
        return m_remoteHomeGeneratedName;
    }

    public Class getRemoteHomeGeneratedClass()
    {
        return m_remoteHomeGeneratedClass;
    }    

    public String getRemoteComponentInterfaceName()
    {
        return m_remoteComponentInterfaceName;
    }

    public Class getRemoteComponentInterfaceClass()
    {
        return m_remoteComponentInterfaceClass;
    }

    public String getRemoteComponentGeneratedName()
    {
        return m_remoteComponentGeneratedName;
    }

    public Class getRemoteComponentGeneratedClass()
    {
        return m_remoteComponentGeneratedClass;
    }    

    
    //
	// Local
	//
	public String getLocalHomeInterfaceName()
	{
		return m_localHomeInterfaceName;
	}
	
	public Class getLocalHomeInterfaceClass()
	{
		return m_localHomeInterfaceClass;
	}

	public String getLocalHomeGeneratedName()
	{
		return m_localHomeGeneratedName;
	}
	
	public Class getLocalHomeGeneratedClass()
	{
		return m_localHomeGeneratedClass;
	}

	public String getLocalComponentInterfaceName()
	{
		return m_localComponentInterfaceName;
	}
	
	public Class getLocalComponentInterfaceClass()
	{
		return m_localComponentInterfaceClass;
	}

	public String getLocalComponentGeneratedName()
	{
		return m_localComponentGeneratedName;
	}
	
	public Class getLocalComponentGeneratedClass()
	{
		return m_localComponentGeneratedClass;
	}
	
    public String getLocalJNDIName()
    {
        return m_localJNDIName;
    }

    public String getRemoteJNDIName()
    {
        return m_remoteJNDIName;
    }

    /**
     * Lazy generation means the first call fixes the OID and every later call returns that same
     * stored array, not a copy. A caller that writes into the array changes the stored OID.
     */
    public byte[] getRemoteHomeOID()
    {
        if( m_remoteHomeOID == null )
        {
            UUID homeUUID = UUID.generate();
            m_remoteHomeOID =  homeUUID.toByteArray();
        }
        
        return m_remoteHomeOID;
    }
        
    /**
     * Always false at this level. AgoHome.handleSystemExceptions reads it, so with false it
     * destroys any present, non-reentrant bean context on failure.
     */
    public boolean isStatelessBean()
    {
        return false;
    }

    /**
     * Also false here. dump uses it to choose between printing the stateless flag and the primary
     * key class.
     */
    public boolean isSessionBean()
    {
        return false;
    }
    
    public String getPrimaryKeyClassName()
    {
        return m_primaryKeyClassName;
    }
            
    //
    // Implementation objects for the comp-view
    //
    
    public void setEJBHome(EJBHome ejbHome)
    {
        m_ejbHome = ejbHome;
        // Only a home that implements AgiPooledContextFactory is linked to the pool. Any other
        // EJBHome is just stored.
        if (ejbHome instanceof AgiPooledContextFactory)
            m_ctxtPool.setContextFactory((AgiPooledContextFactory)ejbHome);
    }

    public void setEJBHomeStub(EJBHome ejbHome)
    {
        m_ejbHomeStub = ejbHome;
    }

    public void setEJBObjectImpl(EJBObject ejbObject)
    {
        m_ejbObjectImpl = ejbObject;
    }

    public void setEJBLocalHome(EJBLocalHome ejbLocalHome)
    {
        m_ejbLocalHome = ejbLocalHome;
        // The local home gets the same pool link as the remote home, so a bean exposing both views
        // passes m_ctxtPool two factories, one per setter call.
        if (ejbLocalHome instanceof AgiPooledContextFactory)
            m_ctxtPool.setContextFactory((AgiPooledContextFactory)ejbLocalHome);
    }


    public EJBObject getEJBObjectImpl()    
    {
        return m_ejbObjectImpl;
    }

    public EJBHome getEJBHome()    
    {
        return m_ejbHome;
    }

    public EJBHome getEJBHomeStub()    
    {
        return m_ejbHomeStub;
    }

    public EJBLocalHome getEJBLocalHome()
    {
    	return m_ejbLocalHome;
    }
    
    public SecurityPolicy getCSISecurityPolicy() throws com.syrorio.jbroker.api.security.SecurityException
    {
    	
    	// The server builds the policy from m_csiInfo, and its result is cast to SecurityPolicy.
    	SecurityPolicy res = (SecurityPolicy) m_container.getServer().getSecurityPolicy(m_csiInfo);
    	
 		// Debug level 8 for this bean prints the bean name and, when present, the CSIv2 details,
 		// after the policy has already been obtained.
 		if (AgoEJB2Debug.isDebug(m_beanName, 8))
 		{
 			System.out.println("AgoCsiv2Info.getSecurityPolicy for "+m_beanName);
 			if (m_csiInfo != null)
 				m_csiInfo.dump(System.out);
 		}
		return res;
    }
    
    public void initializePool()
    {
        // The null guard makes this a no-op once removePool has run or when no pool was assigned.
        if (null != m_ctxtPool)
            m_ctxtPool.initializePool();
    }
    
    public void removePool()
    {
        if (null != m_ctxtPool)
        {
            m_ctxtPool.removePool();
            // Clearing the reference makes later initializePool and removePool calls do nothing.
            // getFreeContext and putFreeContext have no guard, so they need the pool still
            // present.
            m_ctxtPool = null;
        }
    }
    
    public AgoEJBContext getFreeContext()
        throws CreateException 
    {
        // Delegates straight to the pool, so any CreateException comes from the pool's context
        // creation.
        return m_ctxtPool.getFreeContext();
    }
    
    public void putFreeContext(AgoEJBContext ctxt, EnterpriseBean bean)
    {
        m_ctxtPool.putFreeContext(ctxt, bean);
    }
 
    
    public ClusterPolicy getCSIClusterPolicy()
	{
		// m_csiInfo is assigned in the constructor before class loading, so it is set on any
		// instance the constructor returns.
		return m_csiInfo.getClusterPolicy();
	}

    //
    // Debugging
    //
    
    public void dump(PrintStream out)
    {
        out.println("Bean deployment info");
        out.println("  local JNDI name:  " + getLocalJNDIName());
        out.println("  remote JNDI name: " + getRemoteJNDIName());

        out.println("  bean name:        " + getBeanName());
        out.println("  deployed object name:  " + getJarFileName());
        out.println("  bean class:       " + getBeanClassName());
        out.println("  local component");
        out.println("    interface: " + getLocalComponentInterfaceName());
        out.println("    class: " + getLocalComponentGeneratedName());
        out.println("  local home");
        out.println("    interface: " + getLocalHomeInterfaceName());
        out.println("    class: " + getLocalHomeGeneratedName());
        out.println("  remote component");
        out.println("    interface: " + getRemoteComponentInterfaceName());
        out.println("    class: " + getRemoteComponentGeneratedName());
        out.println("  remote home");
        out.println("    interface: " + getRemoteHomeInterfaceName());
        out.println("    class: " + getRemoteHomeGeneratedName());
        // Calling getRemoteHomeOID here generates and stores an OID when none was configured, so
        // dumping can create the OID.
        byte[] oid = getRemoteHomeOID();
        if (oid != null)
        {
            out.println("    OID: ");
            // Each byte prints as unpadded hex with no separator and no line break after the loop.
            // For example 0x0A prints as "a", and a negative byte such as -1 widens to int and
            // prints as "ffffffff".
            for(int i=0;i<oid.length;i++)
                out.print(Integer.toHexString(oid[i]));
        }
        out.println("  bean managed txn: " + isBeanManagedTransaction());
        out.println("  is session:       " + isSessionBean());
        // The stateless flag is shown only for session beans and the primary key class only for
        // other beans, so at this level the primary key line is always the one printed.
        if (isSessionBean())
            out.println("  stateless:        " + isStatelessBean());
        else
            out.println("  primary key cls:  " + getPrimaryKeyClassName());
        out.println("  lenient security: " + m_lenientSecurity); 
        out.println("  acl specified:    " + m_aclSpecified);
        out.println("  method count:     " + m_methodCount);
        if (null != m_environment)
            m_environment.DEBUGDump(out);
        if (null != m_csiInfo)
        	m_csiInfo.dump(out);
        
    }
    
   
}
