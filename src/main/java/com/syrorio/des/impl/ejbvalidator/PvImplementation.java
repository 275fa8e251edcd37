package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBField;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

// Implementation class checks core block
class PvImplementation {

    // Prefix for finder methods on the bean class
    protected final static String EJB_FINDER_METHOD_PATTERN = "ejbFind*";

    // Name of the find-by-primary-key method on the bean class
    protected final static String EJB_FIND_BY_PRIMARY_KEY_METHOD = "ejbFindByPrimaryKey";

    // Name of the create method on the bean class
    protected final static String EJB_CREATE_METHOD_NAME = "ejbCreate";

    // Name of the post create method on the bean class
    protected final static String EJB_POST_CREATE_METHOD_NAME = "ejbPostCreate";

    protected Jar m_jar;
    protected EJBBean m_bean;
    protected EJBImplObject m_implementation;

    // Methods for checking should sort into the following sets of vectors
    protected Vector m_ejbCreateMethods;
    protected Vector m_ejbPostCreateMethods;
    protected Vector m_ejbFindMethods;
    protected Vector m_ejbOtherMethods;

    protected AgoRsrcMgr m_IC;
    protected PvErrorMgr m_errMgr;

    // Validation stage
    protected int m_stage;

    // Offender parameter for Error Manager
    protected String[] m_offender;
    protected String[] m_implOffender;

	// Constructor
	PvImplementation(Jar jar, EJBBean bean, EJBImplObject implementation, AgoRsrcMgr ic, PvErrorMgr errMgr, int stage) {
		m_jar = jar;
		m_bean = bean;
		m_implementation = implementation;
		m_IC = ic;
		m_errMgr = errMgr;
		m_stage = stage;

		// Slot 0 holds the offender kind and slot 1 the signature or field text of each error.
		// Slot 1 is overwritten before every err call that passes m_offender.
		m_offender = new String[3];
        m_implOffender = new String[1];
        m_offender[0] = m_implOffender[0] = m_IC.getString(Resources.VALIDATION_COMPONENT_IMPLEMENTATION); // Bean Implementation;
	}

    // Validate this EJBImplObject aspects
	void validate() {

		// With no implementation object nothing is checked.
		if (m_implementation != null) {

			int modifiers = m_implementation.getModifiers();
			if (!Modifier.isPublic(modifiers)) // Bean class is not public
				m_errMgr.err(2, Resources.ERROR_IMPL_NOT_PUBLIC, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_2, 0, 0), m_implOffender);

			if (Modifier.isAbstract(modifiers)) // Bean class is declared abstract
				m_errMgr.err(2, Resources.ERROR_IMPL_ABSTRACT, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_2, 0, 0), m_implOffender);

			if (Modifier.isFinal(modifiers)) // Bean class is declared final
				m_errMgr.err(2, Resources.ERROR_IMPL_FINAL, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_2, 0, 0), m_implOffender);

			EJBRemoteInterface ri = m_bean.getRemoteInterface();
			if (ri != null) {
				// Check: the bean class must not implement the remote interface
				if (m_implementation.instanceOf(ri.getName()))
					m_errMgr.err(1, Resources.WARNING_BEAN_IMPLEMENTS_REMOTE, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_2, 0, 0), m_implOffender);
			}

			// Check for the presence static non-final and transient fields
			processImplFields();
            // Only declared methods are checked for synchronized. The create, post-create and
            // finder sets come from getMethods, which may include inherited ones.
            Vector methods = new Vector();
            com.syrorio.rt.util.Misc.enumToVector(m_implementation.getDeclaredMethods(), methods);

            // Collect ejbCreate, ejbPostCreate and ejbFind* methods
            m_ejbCreateMethods = new Vector();
            com.syrorio.rt.util.Misc.enumToVector(m_implementation.getMethods(EJB_CREATE_METHOD_NAME), m_ejbCreateMethods);
            m_ejbPostCreateMethods = new Vector();
            com.syrorio.rt.util.Misc.enumToVector(m_implementation.getMethods(EJB_POST_CREATE_METHOD_NAME), m_ejbPostCreateMethods);
            m_ejbFindMethods = new Vector();
            com.syrorio.rt.util.Misc.enumToVector(m_implementation.getMethods(EJB_FINDER_METHOD_PATTERN), m_ejbFindMethods);

            // The remaining ejb-xxx methods
            m_ejbOtherMethods = getOtherMethods();

            // Check for synchronized declared methods
            for (int i = 0; i < methods.size(); i++) {
                EJBMethod method = (EJBMethod)methods.elementAt(i);
                int mods = method.getModifiers();
                if(Modifier.isSynchronized(mods)) {
                    m_offender[1] = method.getSignature(false);
                    m_errMgr.err(2, Resources.ERROR_IMPL_SYNC_METHOD_FOUND, (Exception)null, null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_18_1_2, 0, 0), m_offender);
                }
            }

            // Has to run after m_ejbOtherMethods is assigned above, because it reads its size
            // without a null check.
            processOtherImplMethods();
		}
    }

    // Return other methods.
    protected Vector getOtherMethods() {
        return new Vector();
    }

    // Check for static non-final and transient fields
    private void processImplFields() {

        // Check for the presence static non-final and transient fields
        Enumeration fields = m_implementation.getFields();
        while(fields.hasMoreElements()) {

            EJBField f = (EJBField)fields.nextElement();
            int mods = f.getModifiers();
            // A null field name is treated as empty so that startsWith cannot throw.
            String name = f.getName() != null ? f.getName() : "";
            // Compiler-generated class literal fields are skipped
            if(!(name.startsWith("class$"))) {
                if(Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    m_offender[1] = f.toString();
                    m_errMgr.err(1, Resources.ERROR_IMPL_STATIC_FIELD_NOT_FINAL, (Exception)null, null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_18_1_2, 0, 0), m_offender);
                }
            }
            // The transient check runs for every field, including class$ fields that the static
            // check skips.
            if(Modifier.isTransient(mods)) {
                m_offender[1] = f.toString();
                m_errMgr.err(1, Resources.ERROR_IMPL_TRANSIENT_FIELD, (Exception)null, null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_4_1, 0, 0), m_offender);
            }
        }
    }

    /*
    Reports an error if there are no other methods; otherwise checks that every
    method declared on the remote interface has a matching other method on the
    bean class.
    */
    private void processOtherImplMethods() {

        if(m_ejbOtherMethods.size() == 0)
            m_errMgr.err(4, Resources.ERROR_IMPL_NO_METHODS, null, m_implOffender);
        else {

            // Check the other methods
            EJBRemoteInterface remote = m_bean.getRemoteInterface();
            if(remote != null) {

                Vector riMethods = new Vector();
                com.syrorio.rt.util.Misc.enumToVector(remote.getDeclaredMethods(), riMethods);

                // Match names, arguments and return types. Exceptions are matched with RTL mode,
                // so each bean method's exceptions must be a subset of the interface method's.
                // Without exact matching only interface-side mismatches come back.
                for (Enumeration mismatches = PvMethodHelper.matchMethodSets(
                    riMethods, m_ejbOtherMethods, true, true, true, PvMethodHelper.MATCH_EX_RTL, false);
                    mismatches.hasMoreElements();)
                {
                    Object[] objArr = (Object[])mismatches.nextElement();
                    EJBMethod mismatch = (EJBMethod)objArr[0];
                    m_offender[1] = mismatch.getSignature(false);
                    m_errMgr.err(4, Resources.ERROR_IMPL_RI_METHOD_NOT_FOUND, (Exception)null, null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_5, Resources.STR_EJB_SPEC_9_2_7, 0), m_offender);
                }
            }
        }
    }

    // Checks if the given method is one of the enterprise bean's methods
    boolean isEnterpriseBeansMethod(EJBMethod m) {

        boolean bIsBeansMethod = false;

 		if ((m_ejbCreateMethods != null &&
            PvMethodHelper.lookupMatch(m, m_ejbCreateMethods, true, true, true, PvMethodHelper.MATCH_EX_EXACTLY) != null) ||
            (m_ejbFindMethods != null &&
            PvMethodHelper.lookupMatch(m, m_ejbFindMethods, true, true, true, PvMethodHelper.MATCH_EX_EXACTLY) != null) ||
            (m_ejbOtherMethods != null && (PvMethodHelper.lookupMatch(m, m_ejbOtherMethods, true, true, true, PvMethodHelper.MATCH_EX_EXACTLY) != null)) ||
            (m.getName().equals("ejbRemove")))
                bIsBeansMethod = true;
        return bIsBeansMethod;
    }
}
