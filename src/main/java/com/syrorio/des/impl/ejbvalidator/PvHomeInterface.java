package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.util.Vector;

class PvHomeInterface {

    // Prefix for finder methods on a home interface
    protected final static String HI_FINDER_METHOD_PATTERN = "find*";

    // Name of the find-by-primary-key method on a home interface
    protected final static String HI_FIND_BY_PRIMARY_KEY_METHOD = "findByPrimaryKey";

    // Name of the create method on a home interface
    protected final static String HI_CREATE_METHOD_NAME = "create";

    protected Jar m_jar;
    protected EJBBean m_bean;
    protected EJBHomeInterface m_homeInterface;

    //  Home interface methods will be sorted and put into the following sets of vectors
    protected Vector m_hiMethods;
    protected Vector m_hiCreateMethods;
    protected Vector m_hiFinderMethods;

    protected AgoRsrcMgr m_IC;
    protected PvErrorMgr m_errMgr;

    // Offender parameter for Error Manager
    protected String[] m_offender;
    protected String[] m_hiOffender;

    // Lazily loaded javax.ejb.EJBHome class object
    static Class ejbHomeClass = null;

    // Constructor
    PvHomeInterface(Jar jar, EJBBean bean, EJBHomeInterface homeInterface, AgoRsrcMgr ic, PvErrorMgr errMgr) {
        m_jar = jar;
        m_bean = bean;
        m_homeInterface = homeInterface;
        m_IC = ic;
        m_errMgr = errMgr;
        m_offender = new String[2];
        m_hiOffender = new String[1];
        m_offender[0] = m_hiOffender[0] = m_IC.getString(Resources.VALIDATION_COMPONENT_HOME_INTERFACE); //Home Interface;
    }

    // Validate this home interface aspects
    void validate() {

        // With no home interface nothing is checked and no error is reported.
        if(m_homeInterface != null) {

            int i = 0;

            // Check: it must be an interface
            if(!m_homeInterface.isInterface())
                m_errMgr.err(8, Resources.ERROR_HI_NOT_INTERFACE, null, m_hiOffender);

            // Check: must implement javax.ejb.EJBHome or sub-interface of it
            if(!m_homeInterface.instanceOf(ejbHomeClass != null ? ejbHomeClass : (ejbHomeClass = classForName("javax.ejb.EJBHome"))))
                m_errMgr.err(8, Resources.ERROR_HI_NOT_EJBHOME, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_6, Resources.STR_EJB_SPEC_8_3, Resources.STR_EJB_SPEC_9_2_8), m_hiOffender);

            // check for the presence of at least one method declaration in the class.
            // We are not checking the method declarations themselves here.
            m_hiMethods = new Vector();
            // Every declared method counts toward the non-empty check, whatever its name or
            // signature.
            com.syrorio.rt.util.Misc.enumToVector(m_homeInterface.getDeclaredMethods(), m_hiMethods);
            if (m_hiMethods.size() == 0) {
                m_errMgr.err(8, Resources.ERROR_HI_NO_METHODS, null, m_hiOffender);
            }

            // Collect create methods
            m_hiCreateMethods = new Vector();
            com.syrorio.rt.util.Misc.enumToVector(m_homeInterface.getDeclaredMethods(HI_CREATE_METHOD_NAME), m_hiCreateMethods);
            EJBRemoteInterface remote = m_bean.getRemoteInterface();

            // Create methods are only checked when the bean has a remote interface, because the
            // allowed return type is that interface's name.
            if (m_hiCreateMethods.size() != 0 && remote != null) {

                // setup params for a method check
                String[] mustHaveExceptions = new String[2];
                mustHaveExceptions[0] = "java.rmi.RemoteException";
                mustHaveExceptions[1] = "javax.ejb.CreateException";

                String[] allowedRetTypes = new String[1];
                allowedRetTypes[0] = remote.getName();

                for(i=0; i<m_hiCreateMethods.size(); i++) {

                    EJBMethod createMethod = (EJBMethod) m_hiCreateMethods.elementAt(i);
                    try {
                        // Each create method must return the remote interface type and declare
                        // both RemoteException and CreateException. Violations are reported inside
                        // checkMethod, not thrown.
                        PvMethodHelper.checkMethod(m_jar, createMethod, m_IC.getString(Resources.VALIDATION_COMPONENT_HOME_INTERFACE), mustHaveExceptions, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_6, Resources.STR_EJB_SPEC_8_3_1, Resources.STR_EJB_SPEC_9_2_8),
                            allowedRetTypes, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_6, Resources.STR_EJB_SPEC_8_3_1, Resources.STR_EJB_SPEC_9_2_8), m_errMgr);
                    }
                    catch (ClassNotFoundException ex) {
                        // A type that cannot be resolved is reported against the home interface,
                        // and the loop goes on with the next create method.
                        m_errMgr.err(8, Resources.ERROR_HI, (Exception)ex, null, null, m_hiOffender);
                    }
                }
            }
        }
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
