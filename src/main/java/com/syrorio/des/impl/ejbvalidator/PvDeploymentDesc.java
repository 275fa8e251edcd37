/*
 * Checks one enterprise bean's entries in a jar's deployment descriptor and reports each problem
 * through a PvErrorMgr, tagging every message with an offender label. The constructor captures the
 * bean, its interfaces and its implementation. validate then runs, in order: the version check,
 * the implementation-name check, environment properties, EJB references, resource references, role
 * references, and finally method permissions and container transaction attributes. Each section
 * method overwrites the second slot of the shared offender array with its own label before it
 * reports. The jar's stage is read in validate, and the two stage flags stay false until then, so
 * checkContainerManagedTransactions depends on validate having run first.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.DPConstants;
import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBEnvProperty;
import com.syrorio.des.impl.ejbintrospect.EJBEnvironment;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBMethodPermission;
import com.syrorio.des.impl.ejbintrospect.EJBMethodPermissions;
import com.syrorio.des.impl.ejbintrospect.EJBMethodRef;
import com.syrorio.des.impl.ejbintrospect.EJBMethodRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRef;
import com.syrorio.des.impl.ejbintrospect.EJBRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRef;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRoleRef;
import com.syrorio.des.impl.ejbintrospect.EJBRoleRefs;
import com.syrorio.des.impl.ejbintrospect.EJBRoles;
import com.syrorio.des.impl.ejbintrospect.EJBTransaction;
import com.syrorio.des.impl.ejbintrospect.EJBTransactions;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the PvDeploymentDesc class. Performs validations on each EJBs
 * DeploymentDescriptor
 */
class PvDeploymentDesc {

    protected Jar m_jar;
    protected EJBBean m_bean;
    protected EJBAssemblyDesc m_assemblyDesc;
    protected EJBRemoteInterface m_remoteInterface;
    protected EJBHomeInterface m_homeInterface;
    protected boolean m_bAssembling; // current stage = assembly
    protected boolean m_bDeploying; // current stage = deployment
    protected AgoRsrcMgr m_IC; // message resources
    protected PvErrorMgr m_errMgr;
    /**
     * Two-slot label passed with section messages. Slot 0 is the deployment descriptor label set
     * in the constructor. Slot 1 is overwritten by each validate method with its section's label,
     * so it names whichever section ran last.
     */
    protected String[] m_offender;
    /**
     * One-slot label holding only the descriptor label, used for version, implementation-name and
     * transaction-completeness messages that concern the descriptor as a whole.
     */
    protected String[] m_ddOffender;

    // Indices into the state array used when checking transaction attributes
    private static int INCOMPLETENESS_REPORTED = 0;
    /**
     * Each index selects a flag in the seven-element boolean array built by
     * checkTransAttrsForMethods. The ALL_MARKED and NO_MARKED flags start true and are cleared as
     * methods are scanned; INCOMPLETENESS_REPORTED and the NO_METHODS flags start false and are
     * set when a report is made or an interface is absent.
     */
    private static int HI_ALL_METHODS_MARKED = 1;
    private static int HI_NO_METHODS_MARKED = 2;
    private static int RI_ALL_METHODS_MARKED = 3;
    private static int RI_NO_METHODS_MARKED = 4;
    private static int HI_NO_METHODS = 5;
    private static int RI_NO_METHODS = 6;

    // Fields that are used in checking MethodRefs in Method Permissions and
    // in <container-transaction> elements
    private static int CONTEXT_METHOD_PERMISSIONS = 0;
    /**
     * Passed through checkMethodRef to doCheckMethodRef, which applies the session create/remove
     * check only for CONTEXT_TX_ATTRS.
     */
    private static int CONTEXT_TX_ATTRS = 1;

    /**
     * Implementation object captured at construction. validate compares its name with the bean's
     * current implementation, and validateTransactionAttrs tests it against
     * SessionSynchronization.
     */
    private EJBImplObject m_implementation;
    /**
     * Environment properties copied from the bean's environment in validate, then read by index in
     * validateEnvProps.
     */
    private Vector m_envProps;

    /**
     * Cached SessionSynchronization class, null until validateTransactionAttrs first loads it
     * through loadClass; later checks reuse it.
     */
    static Class sessionSynchronizationClass;

    /**
     * Stores the collaborators and fetches the remote, home and implementation objects from the
     * bean once. bean and ic must be non-null because both are dereferenced here. Both offender
     * arrays get the same descriptor label in slot 0.
     */
    PvDeploymentDesc(Jar jar, EJBBean bean, EJBAssemblyDesc assemblyDesc,
        AgoRsrcMgr ic, PvErrorMgr errMgr) {
        m_envProps = new Vector();
        m_jar = jar;
        m_bean = bean;
        m_assemblyDesc = assemblyDesc;
        m_IC = ic;
        m_errMgr = errMgr;
        m_offender = new String[2];
        m_ddOffender = new String[1];
        m_offender[0] = m_ddOffender[0] = m_IC.getString(Resources.VALIDATION_COMPONENT_DEPL_DESCR);
        m_remoteInterface = bean.getRemoteInterface();
        m_homeInterface = bean.getHomeInterface();
        m_implementation = bean.getImplObject();
    }

    /**
     * Runs all checks in a fixed order. The stage flags are set after the version and
     * implementation-name checks but before any check that reads them; moving these assignments
     * later would make every stage-dependent test see false.
     */
    void validate() {
        validateVersion();

        EJBClass beanClass = m_bean.getImplObject();
        if (beanClass != null) {
            String beanClassName = beanClass.getName();
            // The implementation captured at construction is compared with the one the bean
            // returns now. A differing name is reported with the current name first.
            if (m_implementation != null && !m_implementation.getName().equals(beanClassName)) {
              m_errMgr.err(4, Resources.ERROR_DD_EJB_CLASS_NAME, beanClassName,
                m_implementation.getName(), null, m_ddOffender);
            }
        }
        // Stage 2 counts as deployment and every other stage as assembly, so exactly one flag is
        // true after these two lines.
        m_bAssembling = (m_jar.getStage() != 2);
        m_bDeploying = (m_jar.getStage() == 2);

        EJBEnvironment env = m_bean.getEnvironment();
        if (env != null) {
            Enumeration props = env.getEJBProperties();
            Misc.enumToVector(props, m_envProps);
            validateEnvProps();
        }

        validateEjbRefs();
        validateResourceRefs();
        validateRoleRefs();

        // Because the flags are complements, this condition holds once the lines above have run,
        // so method permissions and transaction attributes are checked in every stage.
        if (m_bAssembling || m_bDeploying) {
            validateMethodPermissions();
            validateTransactionAttrs();
        }
    }

    /**
     * Reports descriptors newer than 1.1. For example, 1.2 (major 1, minor 2) and 2.0 (major 2)
     * are reported, while 1.0 and 1.1 pass. The descriptor is dereferenced without a null check.
     */
    private void validateVersion() {
        EJBDeploymentDesc desc = m_jar.getDeploymentDesc();
        int major = desc.getMajorVersion();
        int minor = desc.getMinorVersion();
        if (major > 1 || (major == 1 && minor > 1)) {
            m_errMgr.err(1, Resources.ERROR_DD_NEWER_VERSION, desc.getVersionStr(), "1.1", null,
                m_ddOffender);
        }
    }

    /**
     * Checks each property's type and value. One property can yield both the invalid-type and the
     * mismatch message. The missing-value message is suppressed when getValue threw, so one bad
     * value is not reported twice.
     */
    private void validateEnvProps() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_ENV_PROPS);
        for (int i = 0; i < m_envProps.size(); i++) {
            EJBEnvProperty prop = (EJBEnvProperty)m_envProps.elementAt(i);
            int type = prop.getType();
            // A type of -1 from getType triggers the invalid-type message, and checking continues
            // to the value of the same property.
            if (type == -1) {
                m_errMgr.err(1, Resources.ERROR_DD_ENV_PROP_TYPE_INVALID, prop.getName(),
                    prop.getTypeStr(), PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_2_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
            }
            Object value = null;
            boolean bValueTypeMismatch = false;
            // getValue throwing IllegalArgumentException is taken to mean the value does not fit
            // the declared type; value then stays null.
            try {
                value = prop.getValue();
            } catch (IllegalArgumentException ex) {
                bValueTypeMismatch = true;
                m_errMgr.err(1, Resources.ERROR_DD_ENV_PROP_TYPE_VAL_MISMATCH, prop.getName(), prop.getTypeStr(),
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_2_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
            }
            // A missing value is reported only at deployment; during assembly a property may still
            // lack its value.
            if (m_bDeploying && value == null && !bValueTypeMismatch) {
                m_errMgr.err(1, Resources.ERROR_DD_ENV_PROP_NO_VALUE, prop.getName(), null,
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_2_1_2, Resources.STR_EJB_SPEC_14_2_3, Resources.STR_EJB_SPEC_16_6), m_offender);
            }
        }
    }

    /**
     * Checks each EJB reference's name, bean type, and home and remote names, and compares it with
     * the bean its ejb-link names in the same jar. Returns silently when the descriptor, its jar
     * description or the bean's reference list is missing.
     */
    private void validateEjbRefs() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_EJB_REFS);
        EJBDeploymentDesc dd = m_jar.getDeploymentDesc();
        EJBJarDesc jarDesc = null;
        if (dd != null && (jarDesc = dd.getJarDesc()) != null) {
            EJBBeans beans = jarDesc.getEJBBeans();
            EJBRefs refs = m_bean.getEJBRefs();
            if (refs == null) {
                return;
            }
            Enumeration ejbRefs = refs.getEJBRefs();
            while (ejbRefs.hasMoreElements()) {
                EJBRef ref = (EJBRef)ejbRefs.nextElement();
                EJBBean referencedBean = null;
                String refName = ref.getName();
                // A null name is reported but the loop goes on, so later messages for this
                // reference receive a null name.
                if (refName == null) {
                    m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_NO_NAME, 
                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                }
                int refBeanType = ref.getReferencedBeanType();
                if (refBeanType == -1) {
                    m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_BEAN_TYPE_INVALID, refName, null, 
                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                }
                String homeClassName = ref.getReferencedBeanHomeClassName();
                EJBHomeInterface refHome = null;
                if (homeClassName == null) {
                    m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_NO_HOME, refName, null, 
                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                } else if (m_bDeploying) { // the home-interface must exist
                    // The home class is resolved only at deployment. During assembly refHome stays
                    // null, which also disables the home mismatch check below.
                    refHome = ref.getReferencedBeanHomeClass();
                    if (refHome == null) {
                        m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_NO_HOME_CLASS_FOUND, refName, null, 
                            PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                    }
                }
                String remoteClassName = ref.getReferencedBeanRemoteClassName();
                EJBRemoteInterface refRemote = null;
                if (remoteClassName == null) {
                    m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_NO_REMOTE, refName, null, 
                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                } else if (m_bDeploying) { // the remote-interface must exist
                    // As for the home, refRemote stays null during assembly, so the remote
                    // mismatch check is skipped then.
                    refRemote = ref.getReferencedBeanRemoteClass();
                    if (refRemote == null) {
                        m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_NO_REMOTE_CLASS_FOUND, refName, null, 
                            PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                    }
                }
                if (m_bAssembling || m_bDeploying) {
                    String link = ref.getReferencedBeanLink();
                    if (link != null) {
                        // The link is looked up by name among the jar's beans. An unknown link is
                        // not reported here; it simply skips the three comparisons.
                        referencedBean = beans.findEJBBean(link);
                        if (referencedBean != null) {
                            int beanType = referencedBean.getType();
                            // Types are compared only when both are valid, so a -1 already
                            // reported above does not also produce a mismatch.
                            if (refBeanType != -1 && beanType != -1 && refBeanType != beanType) {
                                m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_BEAN_TYPE_MISMATCH, refName, null,
                                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_2, Resources.STR_EJB_SPEC_14_3_3, Resources.STR_EJB_SPEC_16_6), m_offender);
                            }

                            EJBHomeInterface home = referencedBean.getHomeInterface();
                            if (refHome != null && home != null && !refHome.getName().equals(home.getName())) {
                                m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_HOMES_MISMATCH, refName, null,
                                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_2, Resources.STR_EJB_SPEC_14_3_3, Resources.STR_EJB_SPEC_16_6), m_offender);
                            }

                            EJBRemoteInterface remote = referencedBean.getRemoteInterface();
                            if (refRemote != null && remote != null && !refRemote.getName().equals(remote.getName())) {
                                m_errMgr.err(1, Resources.ERROR_DD_EJB_REFS_REMOTES_MISMATCH, refName, null,
                                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_3_2, Resources.STR_EJB_SPEC_14_3_3, Resources.STR_EJB_SPEC_16_6), m_offender);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks each resource reference independently for an empty factory name, an empty type and an
     * auth type of -1. One reference can produce all three messages, and the later two quote the
     * factory name even when it was empty.
     */
    private void validateResourceRefs() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_RESOURCE_REFS);
        EJBResourceRefs refs = m_bean.getResourceRefs();
        if (refs == null) {
            return;
        }
        Enumeration resRefs = refs.getEJBResourceRefs();
        while (resRefs.hasMoreElements()) {
            EJBResourceRef ref = (EJBResourceRef)resRefs.nextElement();
            String factoryName = ref.getFactoryReferenceName();
            if (StringMisc.isEmpty(factoryName)) {
                m_errMgr.err(4, Resources.ERROR_DD_EMPTY_RES_REF_FACTORY_NAME, 
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_4_1_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
            }

            String factoryType = ref.getFactoryTypeName();
            if (StringMisc.isEmpty(factoryType)) {
                m_errMgr.err(4, Resources.ERROR_DD_EMPTY_RES_REF_FACTORY_TYPE, factoryName, null,
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_4_1_2, Resources.STR_EJB_SPEC_14_4_2, Resources.STR_EJB_SPEC_16_6), m_offender);
            }

            if (ref.getResourceAuthType() == -1) {
                m_errMgr.err(4, Resources.ERROR_DD_INVALID_RES_REF_AUTH_TYPE, factoryName, null, 
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_14_4_1_2, Resources.STR_EJB_SPEC_14_4_2, Resources.STR_EJB_SPEC_16_6), m_offender);
            }
        }
    }

    /**
     * Checks each role reference's name and, in either stage, whether its role-link names a
     * security role of the assembly descriptor. The role names are fetched once, before the loop.
     */
    private void validateRoleRefs() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_ROLE_REFS);
        EJBRoleRefs refs = m_bean.getRoleRefs();
        if (refs == null) {
            return;
        }
        Enumeration roleRefs = refs.getEJBRoleRefs();
        EJBRoles roles = (m_assemblyDesc != null) ? m_assemblyDesc.getRoleList()
            : null;
        String[] roleNames = (roles != null) ? roles.getRoleNames() : null;
        while (roleRefs.hasMoreElements()) {
            EJBRoleRef ref = (EJBRoleRef)roleRefs.nextElement();
            String refName = ref.getRoleName();
            if (StringMisc.isEmpty(refName)) {
                m_errMgr.err(4, Resources.ERROR_DD_EMPTY_ROLE_REF_NAME, 
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_2_5_3, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
            }
            if (m_bAssembling || m_bDeploying) {
                String roleLink = ref.getRoleLink();
                boolean bFound = false;
                // A null link, a missing assembly descriptor or a missing role list all leave
                // bFound false, so each of them reports the no-such-role message. The search stops
                // at the first equal name.
                if (roleLink != null && roleNames != null) {
                    for (int i = 0; i < roleNames.length && !bFound; i++) {
                        if (roleLink.equals(roleNames[i])) {
                            bFound = true;
                        }
                    }
                }
                if (!bFound) { // no such security role link
                    m_errMgr.err(4, Resources.ERROR_DD_ROLE_LINK_NO_SUCH_ROLE, refName, roleLink,
                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_2_5_3, Resources.STR_EJB_SPEC_15_3_3, Resources.STR_EJB_SPEC_16_6), m_offender);
                }
            }
        }
    }

    /**
     * For each method permission that concerns this bean, checks its method references against the
     * bean's interfaces and its role names against the assembly descriptor's security roles.
     * Nothing is checked when the assembly descriptor or the permission list is missing.
     */
    private void validateMethodPermissions() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_METHOD_PERMISSIONS);
        if (m_assemblyDesc != null) {
            EJBMethodPermissions perms = m_assemblyDesc.getMethodPermissionList();
            if (perms != null) {
                boolean bIsPresent = false;
                Enumeration methodPerms = perms.getMethodPermissions(m_bean.getName());
                while (methodPerms.hasMoreElements()) {
                    EJBMethodPermission perm = (EJBMethodPermission)methodPerms.nextElement();
                    perm.getName();
                    EJBMethodRefs refs = perm.getMethodRefList();
                    Enumeration methodRefs = refs.getMethodRefs(m_bean.getName());
                    while (methodRefs.hasMoreElements()) {
                        bIsPresent = true;
                        EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
                        int[] specParMsgIDs = {
                            Resources.STR_EJB_SPEC_15_3_2, Resources.STR_EJB_SPEC_16_6, 0
                        };
                        // The same message ID is passed for both the empty-resolution case and the
                        // unknown-method case, so both report the no-such-method message in this
                        // context.
                        checkMethodRef(CONTEXT_METHOD_PERMISSIONS, ref,
                            Resources.ERROR_DD_METHOD_PERM_NO_SUCH_METHOD, Resources.ERROR_DD_METHOD_PERM_NO_SUCH_METHOD, specParMsgIDs);
                    }
                    if (!bIsPresent) { // Method-Permission has no Method elements
                        m_errMgr.err(4, Resources.ERROR_DD_METHOD_PERM_NO_REFS, 
                            PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_3_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                    }
                    // A permission without role names is reported. Otherwise each name is looked
                    // up, and every unknown name yields its own message.
                    String[] roleNames = perm.getRoleNames();
                    if (roleNames == null || roleNames.length == 0) { // no Role-Name elements
                        m_errMgr.err(4, Resources.ERROR_DD_METHOD_PERM_NO_ROLES, 
                            PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_3_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                    } else {
                        EJBRoles roles = m_assemblyDesc.getRoleList();
                        if (roles == null) { // no security roles defined
                            m_errMgr.err(4, Resources.ERROR_DD_METHOD_PERM_ROLES_INVALID,
                                PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_3_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                        } else {
                            String[] roleNameList = roles.getRoleNames();
                            for (int i = 0; i < roleNames.length; i++) {
                                if (!Misc.contains(roleNameList, roleNames[i])) { // no such security role
                                    m_errMgr.err(4, Resources.ERROR_DD_METHOD_PERM_ROLE_INVALID, roleNames[i], null,
                                        PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_15_3_2, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each container transaction concerning this bean, checks the attribute value and every
     * method reference. The attribute rule depends on whether the implementation is a
     * javax.ejb.SessionSynchronization: such beans must use attribute 3, 4 or 5, while other beans
     * must only avoid 0. The class lookup runs once and is cached in the static field; a missing
     * class surfaces as NoClassDefFoundError from loadClass.
     */
    private void validateTransactionAttrs() {
        m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_TRANSACTION_ATTRS);
        if (m_assemblyDesc != null) {
            EJBTransactions trList = m_assemblyDesc.getTransactionList();
            if (trList != null) {
                Enumeration transactions = trList.getTransactions(m_bean.getName());
                while (transactions.hasMoreElements()) {
                    EJBTransaction tr = (EJBTransaction)transactions.nextElement();
                    int transAttr = tr.getTransactionAttribute();
                    // a bean implementing SessionSynchronization may only use a restricted set of transaction attributes
                    if (m_implementation != null &&
                        m_implementation.instanceOf((sessionSynchronizationClass != null) ?
                            sessionSynchronizationClass : (sessionSynchronizationClass = loadClass("javax.ejb.SessionSynchronization")))) {
                        if (transAttr != 3 &&
                            transAttr != 4 &&
                            transAttr != 5) {
                            m_errMgr.err(2, Resources.ERROR_DD_TX_ATTR_SESS_SYNC, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, Resources.STR_EJB_SPEC_16_6, 0), m_offender);
                        }
                    } else {
                        // otherwise the transaction attribute must be defined
                        if (transAttr == 0) {
                            m_errMgr.err(2, Resources.ERROR_DD_TX_ATTR_INVALID, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, 0, 0), m_offender);
                        }
                    }
                    EJBMethodRefs refs = tr.getMethodRefList();
                    // Unlike validateMethodPermissions, this checks every method reference of the
                    // transaction, not only those filtered by this bean's name.
                    Enumeration methodRefs = refs.getMethodRefs();
                    while (methodRefs.hasMoreElements()) {
                        EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
                        int[] specParMsgIDs = {
                            Resources.STR_EJB_SPEC_11_4_1, Resources.STR_EJB_SPEC_16_6, 0
                        };
                        checkMethodRef(CONTEXT_TX_ATTRS, ref, Resources.ERROR_DD_TX_ATTR_NO_METHODS, Resources.ERROR_DD_TX_ATTR_NO_SUCH_METHOD, specParMsgIDs);
                    }
                }
            }
        }
    }

    /**
     * Needs the stage flags set by validate. If the descriptor has any transaction at all, this
     * bean's methods are checked; the presence test uses the unfiltered list, while
     * checkTransAttrsForMethods filters by bean name. With no transactions, only the deployment
     * stage reports, using the entity-specific message for entity beans.
     */
    protected void checkContainerManagedTransactions() {
        if (m_assemblyDesc != null) {
            EJBTransactions trList = m_assemblyDesc.getTransactionList();
            if (trList != null && trList.getTransactions().hasMoreElements()) {
                checkTransAttrsForMethods(trList);
            } else if (m_bDeploying) {
                // no <transaction> elements - descriptor invalid
                int msgID = (m_bean.getType() == DPConstants.BEAN_TYPE_ENTITY) ? Resources.ERROR_DD_NO_TRANSACTION_LIST_ENTITY : Resources.ERROR_DD_NO_TRANSACTION_LIST;
                m_errMgr.err(4, msgID, 
                    PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, Resources.STR_EJB_SPEC_11_5, Resources.STR_EJB_SPEC_16_3), m_ddOffender);
            }
        }
    }

    // Checks that the home and remote interface methods have transaction
    // attributes associated with them through <transaction> elements
    private void checkTransAttrsForMethods(EJBTransactions trList) {
        // Copies this bean's transactions into a vector because the list is scanned again for
        // every interface method.
        Vector vTransactions = new Vector(); // <transaction> elements
        Enumeration transactions = trList.getTransactions(m_bean.getName());
        Misc.enumToVector(transactions, vTransactions);

        // Seven flags, indexed by the constants above. The four ALL_MARKED and NO_MARKED flags
        // start true and are cleared only while assembling; the others start false.
        boolean[] states = new boolean[7];
        states[HI_ALL_METHODS_MARKED] = true;
        states[HI_NO_METHODS_MARKED] = true;
        states[RI_ALL_METHODS_MARKED] = true;
        states[RI_NO_METHODS_MARKED] = true;

        Enumeration methods = getHomeIfaceMethodsForTxCheck();
        // The home pass runs first and the remote pass second. They share states, so once
        // incompleteness has been reported in one pass, no second report follows.
        checkTransAttrs(true, states, methods, vTransactions);

        methods = (m_remoteInterface != null) ?
            m_remoteInterface.getDeclaredMethods() : null;
        checkTransAttrs(false, states, methods, vTransactions);

        // After both passes, while assembling and with both interfaces present, reports once if
        // the interfaces disagree as wholes. Example: home create() has an attribute (home all
        // marked, not none marked) and both remote methods lack one (remote none marked). The
        // second alternative fires even though each interface alone is consistent.
        if (m_bAssembling && !states[INCOMPLETENESS_REPORTED] &&
            !states[HI_NO_METHODS] && !states[RI_NO_METHODS] &&
            (!states[RI_ALL_METHODS_MARKED] && !states[RI_NO_METHODS_MARKED]
            || states[HI_ALL_METHODS_MARKED] && states[RI_NO_METHODS_MARKED]
            || states[HI_NO_METHODS_MARKED] && states[RI_ALL_METHODS_MARKED])) {
            // incomplete descriptor
            int msgID = (m_bean.getType() == DPConstants.BEAN_TYPE_ENTITY) ? Resources.ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR_ENTITY : Resources.ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR;
            m_errMgr.err(2, msgID, m_bean.getName(), null,
                PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, 0, 0), m_ddOffender);
        }
    }

    /**
     * Scans one interface's methods. While assembling, it only records whether every method and
     * whether no method had an attribute, then reports once if this interface is mixed. At other
     * stages, each unmarked method is reported at once with its signature. A null enumeration
     * marks the interface as absent.
     */
    private void checkTransAttrs(boolean home, boolean[] states, 
        Enumeration methods, Vector vTransactions) {
        int index = 0;
        if (methods == null) {
            // no interface
            index = home ? HI_NO_METHODS : RI_NO_METHODS;
            states[index] = true;
        } else {
            while (methods.hasMoreElements()) {
                EJBMethod method = (EJBMethod)methods.nextElement();
                // A linear search through all collected transactions for each method, so the cost
                // grows with the number of methods times the number of method references.
                if (!methodHasTransactionAttribute(method, vTransactions)) {
                    if (m_bAssembling) {
                        index = home ? HI_ALL_METHODS_MARKED : RI_ALL_METHODS_MARKED;
                        states[index] = false;
                    } else {
                        int msgID = -1;
                        if (m_bean.getType() == DPConstants.BEAN_TYPE_ENTITY) {
                            msgID = home ? Resources.ERROR_DD_HI_METHOD_NO_TX_ATTR_ENTITY : Resources.ERROR_DD_RI_METHOD_NO_TX_ATTR_ENTITY;
                        } else {
                            msgID = home ? Resources.ERROR_DD_HI_METHOD_NO_TX_ATTR : Resources.ERROR_DD_RI_METHOD_NO_TX_ATTR;
                        }

                        m_errMgr.err(2, msgID,
                            m_bean.getName(), method.getSignature(false), 
                            PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, Resources.STR_EJB_SPEC_11_5, Resources.STR_EJB_SPEC_16_3),
                            m_ddOffender);
                    }
                } else if (m_bAssembling) {
                    index = home ? HI_NO_METHODS_MARKED : RI_NO_METHODS_MARKED;
                    states[index] = false;
                }
            }
        }

        boolean bAllMethodsMarked = home ? states[HI_ALL_METHODS_MARKED] : states[RI_ALL_METHODS_MARKED];
        boolean bNoMethodsMarked = home ? states[HI_NO_METHODS_MARKED] : states[RI_NO_METHODS_MARKED];
        boolean bNoMethodsToValidate = home ? states[HI_NO_METHODS] : states[RI_NO_METHODS]; // are there any methods to validate?
        // Mixed means at least one marked and one unmarked method, which clears both flags. For
        // example, remote foo() marked and bar() unmarked gives all=false and none=false, and one
        // report.
        if (m_bAssembling && !bNoMethodsToValidate && 
            !states[INCOMPLETENESS_REPORTED]) {
            if (!bAllMethodsMarked && !bNoMethodsMarked) {
                int msgID = (m_bean.getType() == DPConstants.BEAN_TYPE_ENTITY) ? Resources.ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR_ENTITY : Resources.ERROR_DD_METHODS_NOT_ALL_HAVE_TX_ATTR;
                m_errMgr.err(2, msgID, m_bean.getName(), null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, 0, 0), m_ddOffender);
                states[INCOMPLETENESS_REPORTED] = true;
            }
        }
    }

    /**
     * Returns true as soon as any method resolved from any method reference of the given
     * transactions compares equal to method (compare returns 0). Returns false for an empty
     * vector.
     */
    private boolean methodHasTransactionAttribute(EJBMethod method, 
        Vector vTransactions) {
        boolean bHasTransAttr = false;
        for (int i = 0; i < vTransactions.size() && !bHasTransAttr; i++) {
            EJBTransaction trans = (EJBTransaction)vTransactions.elementAt(i);
            EJBMethodRefs refs = trans.getMethodRefList();
            Enumeration methodRefs = refs.getMethodRefs();
            while (methodRefs.hasMoreElements() && !bHasTransAttr) {
                EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
                EJBMethod[] mArr = ref.getMethods();
                for (int j = 0; j < mArr.length && !bHasTransAttr; j++) {
                    if (mArr[j].compare(method) == 0) { // method has transaction attribute associated
                        bHasTransAttr = true;
                    }
                }
            }
        }
        return bHasTransAttr;
    }

    /**
     * Protected, so a subclass may override it to supply a different set of home methods for the
     * transaction check. Returns null when the bean has no home interface, which checkTransAttrs
     * treats as an absent interface.
     */
    protected Enumeration getHomeIfaceMethodsForTxCheck() {
        return (m_homeInterface != null) ? 
            m_homeInterface.getDeclaredMethods() : null;
    }

    /**
     * Skips a reference whose method name is *, since that covers every method. Otherwise reports
     * noMethodsErrMsgID when the reference resolves to no methods, and checks each resolved
     * method. specParMsgIDs must hold at least three entries.
     */
    private void checkMethodRef(int context, EJBMethodRef ref, 
        int noMethodsErrMsgID, int noSuchMethodsErrMsgID, int[] specParMsgIDs) {
        String methodName = ref.getMethodName();
        if (!"*".equals(methodName)) { // an asterisk instead of a method name stands for all methods
            EJBMethod[] methods = ref.getMethods();
            if (methods == null || methods.length == 0) {
                m_errMgr.err(4, noMethodsErrMsgID, 
                    PvHelper.parIDtoArray(m_IC, specParMsgIDs[0],
                    specParMsgIDs[1], specParMsgIDs[2]), m_offender);
            } else {
                for (int i = 0; i < methods.length; i++) {
                    doCheckMethodRef(ref, methods[i], context,
                        noMethodsErrMsgID, noSuchMethodsErrMsgID, specParMsgIDs);
                }
            }
        }
    }

    /**
     * A method is looked for on the reference's home first, then on its remote, so one found on
     * both counts as a home method. When it is on neither, the unknown-method message quotes its
     * signature and the reference's bean name. In the transaction context, create or remove on a
     * session bean is reported instead. noMethodsErrMsgID is not read here.
     */
    private void doCheckMethodRef(EJBMethodRef ref, EJBMethod method, 
        int context, int noMethodsErrMsgID, int noSuchMethodsErrMsgID,
        int[] specParMsgIDs) {
        EJBHomeInterface home = ref.getHomeInterface();
        EJBRemoteInterface remote = ref.getRemoteInterface();
        EJBBean bean = ref.getBean();
        boolean methodIsOnHome = (home != null && method.isMemberOfClass(home));
        boolean methodIsOnRemote = (methodIsOnHome) ? false : (remote != null &&
            method.isMemberOfClass(remote));
        if (!methodIsOnHome && !methodIsOnRemote) {
            m_errMgr.err(4, noSuchMethodsErrMsgID, 
                method.getSignature(false), ref.getMethodBeanName(), 
                PvHelper.parIDtoArray(m_IC, specParMsgIDs[0],
                specParMsgIDs[1], specParMsgIDs[2]), m_offender);
        } else if (context == CONTEXT_TX_ATTRS && bean != null && 
            bean.getType() == DPConstants.BEAN_TYPE_SESSION && ("create".equals(method.getName()) ||
            "remove".equals(method.getName()))) {
            m_errMgr.err(2, Resources.ERROR_DD_TX_ATTR_SESSION_CREATE_OR_REMOTE_DETECTED, 
                m_bean.getName(), method.getSignature(false),
                PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_11_4_1, 0, 0), m_offender);
        }
    }

    /**
     * Loads a class by name with Class.forName and turns ClassNotFoundException into a
     * NoClassDefFoundError carrying the same message, so callers need no checked-exception
     * handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
