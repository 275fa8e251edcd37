package com.syrorio.srv.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.srv.ambry.AccessRightsViolation;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.jndi.AppEnvMetaDataConverter;
import com.syrorio.srv.security.AgPrincipal;

import java.io.PrintStream;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Objects of this class cache information about an EJB bean to 
 * shorten the access time for this information.  The key information object 
 * contained in the bean information object is an AgMetaData tree defining
 * all the meta data (deployment, and configuration) settings associated
 * with an EJB bean.
 */

public class AgoEJBBeanInfo
{
    /**
     * The meta data object associated with the deployment settings of a
     * bean.
     */
    private AgMetaData m_deploymentInfo;
    private AgiEJBContainer m_container;
    private int m_methodCount;
    
    /**
     * The meta data object representing the java:comp/env context.
     */
    private AgMetaData m_environment;
    
    /**
     * ACLs and run-as identities from the deployment information.
     */
    private AgoEJBPrincipalList   m_defaultAcl;
    private Principal   m_defaultRunAs;
    private AgoEJBPrincipalList[] m_methodAcl;
    private Principal[] m_runAs;
    
    /**
     * Map of beans referenced by this bean, from bean name to JNDI name.
     */
    private HashMap m_beanReferences;
    
    /**
     * The unique list of Principal objects that security is initialized with.
     */
    private Principal[] m_principals;
    
    /**
     * The roles and pid pairs from the security role mapping for this 
     * definition of the bean.
     */
    private String[]    m_roles;
    
    /**
     * True if an ACL was specified in the deployment file.
     */
    private boolean m_aclSpecified;
    
    /**
     * True if methods without an ACL of their own may be called even
     * though ACLs were specified.
     */
    private boolean m_lenientSecurity;
    
    /**
     * Constructor for the bean information object.
     *
     * @param container the EJB container that owns the bean.
     * @param principals the list of Principals for the security context
     * @param roles the list of roles for the security (role mapping)
     * @param deployment the deployment information to be decoded (cached) 
     *                    by this object
     */
    public AgoEJBBeanInfo(AgiEJBContainer container, 
                          Principal[] principals,
                          String[] roles,
                          AgMetaData deployment) 
                                    throws AgoUnrecoverableSystemException
    {
        m_container = container;
        m_principals = principals;
        m_roles = roles;
        
        m_deploymentInfo = deployment;
        m_methodCount = m_deploymentInfo.getIntValue("EJBMethodCount", 0); //$NON-NLS-1$
        
        m_environment = AppEnvMetaDataConverter.processEnvironmentMeta(m_container.getServer(), 
                                               m_deploymentInfo);
        // The environment is built first, so this flag can be stored in it. It is true only for
        // bean-managed transactions, since EJBTransactionType 0 means bean-managed.
        m_environment.setProperty("SupportsUserTransaction",  //$NON-NLS-1$
                                  new Boolean(isBeanManagedTransaction()));
        
        m_lenientSecurity = m_deploymentInfo.getBooleanValue("EJBLenientSecurity", false); //$NON-NLS-1$
        
        AgMetaData acls = m_deploymentInfo.getTypedMetaData(
                                      "EJBAccessControlList",  //$NON-NLS-1$
                                          false);
        // Both arrays have one slot per deployed method, indexed by the method id that
        // checkAccessToMethod and getRunAsPrincipal receive. An entry whose EJBMethodIndex is at
        // least EJBMethodCount makes the constructor throw ArrayIndexOutOfBoundsException.
        m_methodAcl = new AgoEJBPrincipalList[m_methodCount];
        m_runAs = new Principal[m_methodCount];
        boolean[] ownEntry = new boolean[m_methodCount];
        Enumeration nodes = new MetaDataTypeEnumeration(
                                         acls, 
                                         "EJBAccessControlEntry",  //$NON-NLS-1$
                                         false, false, true);
        while (nodes.hasMoreElements()) {
            AgMetaData methodNode = (AgMetaData)nodes.nextElement();
            int methodIndex = methodNode.getIntValue("EJBMethodIndex",  //$NON-NLS-1$
                                                          -1);
            int[] acl = methodNode.getIntArrayValue("EJBIdentities");  //$NON-NLS-1$
            AgoEJBPrincipalList methodAcl = getAcl(acl, principals);
            // -2 is the "no run-as given" default, which getRunAsIdentity maps to null so the
            // caller's principal is used. -1 means the principal of the current session.
            int runAsIdentity = methodNode.getIntValue("EJBIdentity",  //$NON-NLS-1$
                                                          -2);
            Principal runAs = getRunAsIdentity(runAsIdentity, 
                                               principals);
            // An entry with no EJBMethodIndex reads as -1 and becomes the bean-wide default. If
            // several such entries exist, the last one enumerated wins.
            if (methodIndex == -1) {
                m_defaultAcl = methodAcl;
                m_defaultRunAs = runAs;
            }
            else {
                m_methodAcl[methodIndex] = methodAcl;
                m_runAs[methodIndex] = runAs;
                ownEntry[methodIndex] = true;
            }
            // Set by any entry at all, even one whose identity list is empty. That lets
            // checkAccessToMethod tell "no ACLs declared" apart from "this method got no ACL".
            m_aclSpecified = true;
        }
        // Runs only after every entry has been read, so a default entry that comes after method
        // entries still fills the gaps. Methods with their own entry keep their own ACL and
        // run-as, even when those are null.
        for (int i = 0;i < m_methodCount;i++) {
            if (!ownEntry[i]) {
                m_methodAcl[i] = m_defaultAcl;
                m_runAs[i] = m_defaultRunAs;
            }
        }
        
        String[] beanNames = m_deploymentInfo.getStringArrayValue(
                                          "EJBReferencedBeans"); //$NON-NLS-1$
        if (beanNames != null) {
            // The two arrays are parallel, pairing name i with JNDI name i. A shorter or missing
            // JNDI array throws here while the bean info is being built.
            String[] beanJNDI 
                         = m_deploymentInfo.getStringArrayValue(
                                          "EJBReferencedBeanJNDIs"); //$NON-NLS-1$
            m_beanReferences = new HashMap();
            for (int i = 0;i < beanNames.length;i++) {
                m_beanReferences.put(beanNames[i], beanJNDI[i]);
            }
        }
    }
    
    /**
     * Get the name of the jar file associated with the bean.
     * @return String jar file name.
     */
    public String getJarFileName()
    {
        return m_deploymentInfo.getStringValue("EJBBeanLocation"); //$NON-NLS-1$
    }
    
    /**
     * Get the name of the bean
     * @return String bean name
     */
    public String getBeanName()
    {
        String beanName = "sssw://" +                                           //$NON-NLS-1$
             m_container.getServer().getHost() + 
             "/RMI/" +                                                          //$NON-NLS-1$
             m_deploymentInfo.getStringValue("EJBJndiName");                    //$NON-NLS-1$
        return beanName;
    }
    
    public String getJNDIName()
    {
        return m_deploymentInfo.getStringValue("EJBJndiName"); //$NON-NLS-1$
    }
    
    public String getBeanClassName()
    {
        return m_deploymentInfo.getStringValue(
                                  "EJBImplementationClass"); //$NON-NLS-1$
    }
    
    public String getObjectClassName()
    {
        return m_deploymentInfo.getStringValue("EJBObjectClass"); //$NON-NLS-1$
    }
    
    public String getHomeObjectClassName()
    {
        return m_deploymentInfo.getStringValue(
                                  "EJBHomeObjectClass"); //$NON-NLS-1$
    }

    public String getRemoteInterfaceName()
    {
        return m_deploymentInfo.getStringValue(
                                  "EJBRemoteInterfaceClass"); //$NON-NLS-1$
    }

    public String getHomeInterfaceName()
    {
        return m_deploymentInfo.getStringValue(
                                  "EJBHomeInterfaceClass"); //$NON-NLS-1$
    }

    public String getPrimaryKeyClassName()
    {
        return m_deploymentInfo.getStringValue(
                                  "EJBPrimaryKeyClass"); //$NON-NLS-1$
    }
    
    public boolean isSessionBean()
    {
        int type = m_deploymentInfo.getIntValue("EJBBeanType", -1); //$NON-NLS-1$
        return (type == 0); 
    }
    
    public boolean isStatelessBean()
    {
        int state = getStateType();
        // Only session type 1 counts as stateful, and 1 is also the default when EJBSessionType is
        // absent. Any other value, including 0, reports stateless.
        return (state != 1); 
    }
    
    public boolean isBeanManagedTransaction()
    {
        int type = m_deploymentInfo.getIntValue("EJBTransactionType", 1); //$NON-NLS-1$
        return (type == 0); 
    }
         
    public boolean isBeanManagedPersistence()
    {
        int type = m_deploymentInfo.getIntValue("ContainerManaged", 1); //$NON-NLS-1$
        return (type == 0); 
    }
         
    public boolean isBeanLazy()
    {  
        return m_deploymentInfo.getBooleanValue("EJBLazyBeanLoad", false); //$NON-NLS-1$
    }

    public boolean isBeanReentrant()
    {
        return m_deploymentInfo.getBooleanValue("EJBReentrant", false); //$NON-NLS-1$
    }
    
    public int getStateType()
    {
        return m_deploymentInfo.getIntValue("EJBSessionType", 1); //$NON-NLS-1$
    }
    
    public int getMaxPoolSize()
    {
        return m_deploymentInfo.getIntValue("EJBMaxPoolSize", 500); //$NON-NLS-1$
    }
    
    public int getSessionBeanTimeout()
    {
        return m_deploymentInfo.getIntValue("EJBSessionTimeout", -1); //$NON-NLS-1$
    }
    
    public AgMetaData getDataset(String datasetName)
    {
        return m_deploymentInfo.findChildIgnoreCase("DataSet", "Name", datasetName); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public boolean isRecoverableBean()
    {
        return m_deploymentInfo.getBooleanValue("RecoverableBean", false); //$NON-NLS-1$
    }
    
    public Principal getRunAsPrincipal(int methodID, Principal clientPrincipal)
    {
        // A bean deployed with no methods has zero-length arrays, so this guard stops the index
        // below from throwing. It returns the caller unchanged.
        if (m_methodCount == 0) {
            return clientPrincipal;
        }
        
        // methodID must be in 0..EJBMethodCount-1. A null slot means no run-as identity, so the
        // call runs as the client.
        Principal prin = m_runAs[methodID];
        if (prin == null) {
            prin = clientPrincipal;
        }
        return prin;
    }
    
    public void checkAccessToMethod(int methodID, Principal prin) 
                                                   throws AccessRightsViolation
    {
        if (m_methodCount == 0) {
            return;
        }
        
        // A null list is allowed only when no ACL was declared anywhere, or when lenient security
        // is on. Otherwise the call is denied rather than let through.
        AgoEJBPrincipalList list = m_methodAcl[methodID];
        if (list != null) {
            list.checkAccess(prin);
        } else if (m_aclSpecified && (!m_lenientSecurity)) {
            throw new AccessRightsViolation(EJBRsrc.getIC().getString(EJBRsrc.ERR_ACCESS_DENIED));
        }
    }
    
    /**
     * Return the container that is used to serve the EJB beans.
     */
    public AgiEJBContainer getContainer()
    {
        return m_container;
    }
    
    /**
     * Not supported; always returns null.
     */
    public Properties getEnvironment()
    {
        return null;
    }
    
    public AgMetaData getEnvironmentMeta()
    {
        return m_environment;
    }
    
    /**
      * Returns the JNDI name for a foreign bean that is associated 
      * with this bean by a <ejb-ref> or <ejb-local-ref> tag in the
      * deployment ejb-jar.xml.
      *
      * Returns null if the bean name is not found.
      */
    public String getForeignBeanJNDIName(String beanName)
    {
        if (m_beanReferences == null) {
            return null;
        }
        return (String)m_beanReferences.get(beanName);
    }
    
    /**
      * Returns the list of cipher suites that will be used for ssl 
      * connections for this bean.  May be null.
      *
      */
    public int[] getCipherSuites()
    {
        return m_deploymentInfo.getIntArrayValue("EJBCipherSuites"); //$NON-NLS-1$
    }
    
    /**
     * This method will determine if the current user (principal)
     * is part of the role that is defined in the deployment of the
     * bean.
     */
    boolean isCallerInRole(Principal principal, String role)
    {
        if (m_principals == null || m_roles == null ||
            principal == null || role == null) {
            return false;
        }
        int count = m_roles.length;
        // m_roles holds flat pairs: the role name at even i and the principal index as text at
        // i+1. For example, {"admin","3"} maps role admin to m_principals[3]. An odd length makes
        // m_roles[i + 1] throw when the last name matches.
        for (int i = 0;i < count;i += 2) {
            if (role.equals(m_roles[i])) {

              // Found role, get principal to execute

                int pid = -1;
                try {
                    pid = Integer.parseInt(m_roles[i + 1]);
                } catch (NumberFormatException nfex) {
                    // A non-numeric index skips only this pair, so a later pair with the same role
                    // name is still tried.
                    continue;
                }

                // -1 marks a role with no principal mapped.
                if (pid != -1) {
                    // Get principal associated with role
                    Principal prin = m_principals[pid];
                      
                    if (prin != null && 
                        AgPrincipal.checkPrincipal(principal, prin)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Dump the contents of the object to the output stream with level
     * of detail set by the debugging level.
     *
     * @param out the output stream
     */
    public void dump(PrintStream out)
    {
        dump(out, m_container.debugLevel());
    }
    
    /**
     * Dump the contents of the object to the output stream.
     *
     * @param out the output stream
     * @param level the level of detail in the output
     */
    public void dump(PrintStream out, int level)
    {
        if (level == 0) {
            return;
        }
        out.println("Bean deployment info"); //$NON-NLS-1$
        out.println("  JNDI name:        " + getJNDIName()); //$NON-NLS-1$
        out.println("  bean name:        " + getBeanName()); //$NON-NLS-1$
        out.println("  JAR file name:    " + getJarFileName()); //$NON-NLS-1$
        out.println("  bean class:       " + getBeanClassName()); //$NON-NLS-1$
        out.println("  remote interface: " + getRemoteInterfaceName()); //$NON-NLS-1$
        out.println("  home interface:   " + getHomeInterfaceName()); //$NON-NLS-1$
        out.println("  bean managed txn: " + isBeanManagedTransaction()); //$NON-NLS-1$
        out.println("  reentrant:        " + isBeanReentrant()); //$NON-NLS-1$
        out.println("  is session:       " + isSessionBean()); //$NON-NLS-1$
        if (isSessionBean()) {
            out.println("  stateless:        " + isStatelessBean()); //$NON-NLS-1$
        } else {
            out.println("  primary key cls:  " + getPrimaryKeyClassName()); //$NON-NLS-1$
        }
        out.println("  lenient security: " + m_lenientSecurity); //$NON-NLS-1$
        out.println("  acl specified:    " + m_aclSpecified); //$NON-NLS-1$
        
        if (level > 1) {
            out.println("  is bean lazy:     " + isBeanLazy()); //$NON-NLS-1$
            out.println("  method count:     " + m_methodCount); //$NON-NLS-1$
            // Level 2 and above also dumps the java:comp/env tree built in the constructor.
            m_environment.DEBUGDump(out);
        }
    }

    private AgoEJBPrincipalList getAcl(int[] identities, 
                                       Principal[] principals)
                                      throws AgoUnrecoverableSystemException
    {
        // A null or empty identity list gives a null ACL, which the constructor's fill loop and
        // checkAccessToMethod treat as "no ACL for this method".
        if (identities == null || identities.length == 0  ||
            principals == null) {
            return null;
        }
        
        Principal[] prins = new Principal[identities.length];
        for (int i = 0;i < prins.length;i++) {
            int identity = identities[i];
            // Identities are indexes into the principal array. A null slot is a deployment error
            // and is reported with the index number.
            prins[i] = principals[identity];
            if (prins[i] == null) {
                throw new AgoUnrecoverableSystemException(
                     EJBRsrc.getIC().buildMessage(EJBRsrc.ERR_NO_PRINCIPAL, 
                                                  String.valueOf(identity),
                                                  null));
            }
        }
        return new AgoEJBPrincipalList(prins);
    }
    
    private Principal getRunAsIdentity(int runAs,
                                       Principal[] principals)
                                    throws AgoUnrecoverableSystemException                            
    {
        Principal prin;
        if (runAs == -2) {
            prin = null;
        } 
        else if (runAs == -1) {
            // This is resolved once, at construction, from whatever session is current on the
            // constructing thread. It is not resolved per call.
            prin = AgWebbaseMgr.getSession().getPrincipal();
        }
        else {
            // A run-as identity must be a single principal, not a group
            prin = principals[runAs];
            if (prin == null) {
                throw new AgoUnrecoverableSystemException(
                 EJBRsrc.getIC().buildMessage(EJBRsrc.ERR_NO_PRINCIPAL, 
                                              String.valueOf(runAs),
                                              null));
            }
            else if (prin instanceof Group) {
                throw new AgoUnrecoverableSystemException(
                     EJBRsrc.getIC().buildMessage(EJBRsrc.ERR_NO_PRINCIPAL, 
                                                  prin.getName(),
                                                  null));
            }
        }
        return prin;
    }
}
