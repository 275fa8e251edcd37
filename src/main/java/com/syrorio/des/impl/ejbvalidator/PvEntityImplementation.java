/*
 * Validates an entity bean's implementation class against the EJB rules it cites, reporting each
 * violation through the shared PvErrorMgr, whose err call throws AgoEjbInvalidException once a
 * level's count passes its maximum and so can end validation early. validate runs the inherited
 * checks, then the EntityBean interface check, then create methods, finders and the primary key
 * class, in that order. The finder pass must precede the key pass because it records
 * ejbFindByPrimaryKey in m_findByPrimaryKey, which handleUnknownPrimaryKeyClass reads. The key
 * class name and persistence type are read once in the constructor, and a persistence type of 1 is
 * treated as container managed. Checks that name a method or class write it into slot 1 of the
 * inherited m_offender array just before reporting, so that slot holds whatever the last such
 * check wrote.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBField;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRef;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRefs;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

class PvEntityImplementation extends PvImplementation {

    private String m_primaryKeyClassName;
    private int m_persistenceType;
    /**
     * Set by validateEjbFindMethod when a bean method named ejbFindByPrimaryKey matches a home
     * finder; stays null otherwise, in which case handleUnknownPrimaryKeyClass skips its parameter
     * check.
     */
    private EJBMethod m_findByPrimaryKey;

    // lazily loaded classes used for the instanceOf checks
    static Class entityBeanClass;
    /**
     * Filled by the conditional assignment at its first instanceOf check and reused afterwards;
     * loadClass turns a missing class into NoClassDefFoundError.
     */
    static Class serializableClass;
    static Class objectClass;

    PvEntityImplementation(Jar jar, EJBBean bean, EJBImplObject implementation, AgoRsrcMgr ic,
                                  PvErrorMgr errMgr, int stage) {
        super(jar, bean, implementation, ic, errMgr, stage);

        // Both casts throw ClassCastException if the bean is not an EJBEntityBean; the values are
        // cached because the later passes compare against them repeatedly.
        m_primaryKeyClassName = ((EJBEntityBean)m_bean).getPrimaryKeyClassName();
        m_persistenceType = ((EJBEntityBean)m_bean).getPersistenceType();
    }

    /**
     * Each step reports its own problems and carries on; only a level maximum being exceeded in
     * PvErrorMgr, or a NoClassDefFoundError from loadClass, stops the sequence early.
     */
    void validate() {

        // 1. call super.validate()
        super.validate();

        // 2. check if the class implements javax.ejb.EntityBean.
        if (!(m_implementation == null || m_implementation.instanceOf(
              (entityBeanClass == null)
              ? entityBeanClass = loadClass("javax.ejb.EntityBean")
              : entityBeanClass))) {

            // Level 4 is counted as fatal by PvErrorMgr; with the default fatal maximum of 5, the
            // sixth such report throws. A null implementation skips this check instead of being
            // reported.
            m_errMgr.err(4, Resources.ERROR_IMPL_ENTITY_BEAN,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_2, 0, 0),
                         m_implOffender);
        }

        // 3. ejbCreate, ejbPostCreate
        validateCreateMethods();

        // 4. finder methods
        validateFinderMethods();

        // 5. PK class
        validatePrimaryKeyClass();
    }

    /**
     * Four passes: ejbCreate return types for those with a home create, void return of each
     * ejbPostCreate, pairing of the create-related method sets in both directions, then the throws
     * clauses of each home create against its ejbCreate and ejbPostCreate.
     */
    private void validateCreateMethods() {

        int i = 0, j = 0;
        Object[] tmp = null;
        Enumeration mismatches = null;

        EJBHomeInterface homeInterface = m_bean.getHomeInterface();
        Vector hiCreateMethods = new Vector();

        if (homeInterface != null) {
            Misc.enumToVector(homeInterface.getDeclaredMethods("create"), hiCreateMethods);
        }

        // The return-type check needs a class name to allow, so with an empty primary key class
        // name it is skipped; ejbCreate methods without a home create counterpart are left to the
        // mismatch reports further down.
        if (!StringMisc.isEmpty(m_primaryKeyClassName)) {
            // ejbCreate methods must be public and return the primary key class

            String[] allowedRetTypes = new String[] { m_primaryKeyClassName };
            for (i = 0; i < m_ejbCreateMethods.size(); i++) {
                try {
                    // check if exists a create in hi matching the ejbCreate
                    EJBMethod hiCreate = PvMethodHelper.lookupMatch(
                        (EJBMethod)m_ejbCreateMethods.elementAt(i), hiCreateMethods, true, false, false, 4);

                    if (hiCreate != null) {
                        PvMethodHelper.checkMethod(m_jar, (EJBMethod)m_ejbCreateMethods.elementAt(i),
                                                   m_IC.getString(Resources.VALIDATION_COMPONENT_IMPLEMENTATION),
                                                   null, null, allowedRetTypes,
                                                   PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_3, Resources.STR_EJB_SPEC_9_4_2, 0),
                                                   m_errMgr);
                    }
                } catch (ClassNotFoundException ex) {
                    // Level 8 is catastrophic with a default maximum of 1, so a second
                    // class-loading failure in the same run throws; otherwise the loop moves on to
                    // the next ejbCreate.
                    m_errMgr.err(8, Resources.ERROR_IMPL,
                                 ex, null, null, m_implOffender);
                }
            }
        }

        for (i = 0; i < m_ejbPostCreateMethods.size(); i++) {
            EJBMethod postCreateMethod = (EJBMethod)m_ejbPostCreateMethods.elementAt(i);
            EJBClass retType = postCreateMethod.getReturnType();

            // Every ejbPostCreate, matched or not, must return void; the expected type name is
            // passed as the message argument.
            if (!retType.getName().equals(void.class.getName())) {
                m_offender[1] = postCreateMethod.getSignature(false);
                m_errMgr.err(2, Resources.ERROR_METHOD_ILLEGAL_RET_TYPE, void.class.getName(),
                             null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_4, 0, 0),
                             m_offender);

            }
        }

        // for each ejbCreate there *must* be a matching ejbPostCreate
        mismatches = PvMethodHelper.matchMethodSets(
            m_ejbCreateMethods, m_ejbPostCreateMethods, true, false, false, 4, false);

        // Each element is an Object[] whose first entry is taken as an ejbCreate without a
        // matching ejbPostCreate; every such method gets its own level 2 report.
        while (mismatches.hasMoreElements()) {
            tmp = (Object[])mismatches.nextElement();
            EJBMethod m = (EJBMethod)tmp[0];

            m_offender[1] = m.getSignature(false);
            m_errMgr.err(2, Resources.ERROR_IMPL_NO_MATCHING_EJBPOSTCREATE,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_4, 0, 0), m_offender);
        }

        // for each create there *must* be a matching ejbCreate
        if (homeInterface != null) {
            // Here the home create methods are the first set, so the reported entries are home
            // creates lacking an ejbCreate; without a home interface this pass is skipped.
            mismatches = PvMethodHelper.matchMethodSets(hiCreateMethods, m_ejbCreateMethods, true, false, false, 4, false);
            while (mismatches.hasMoreElements()) {
                tmp = (Object[])mismatches.nextElement();
                EJBMethod m = (EJBMethod)tmp[0];

                m_offender[1] = m.getSignature(false);
                m_errMgr.err(2, Resources.ERROR_ENTITY_IMPL_CREATE_HI_MISMATCH,
                             PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_6_10_6, Resources.STR_EJB_SPEC_8_3_1, Resources.STR_EJB_SPEC_9_2_8),
                             m_offender);
            }
        }

        // exceptions matching
        for (i = 0; i < m_ejbCreateMethods.size(); i++) {

            EJBMethod ejbCreateMethod = (EJBMethod)m_ejbCreateMethods.elementAt(i);
            // The post-create lookup may return null; it is used only when the home create is also
            // found, since both exception checks compare against that create's throws clause.
            EJBMethod ejbPostCreateMethod = PvMethodHelper.lookupMatch(ejbCreateMethod, m_ejbPostCreateMethods,
                                                                       true, false, false, 4);
            EJBMethod createMethod = PvMethodHelper.lookupMatch(ejbCreateMethod, hiCreateMethods, true, false, false, 4);

            if (createMethod != null) {

                // 1. 'create' must throw all exceptions thrown by 'ejbCreate'
                if (!PvMethodHelper.exceptionsMatch(ejbCreateMethod, createMethod, 2)) {
                    // For example, if ejbCreate declares an exception that create does not, this
                    // reports with ejbCreate's signature as offender and create's signature as the
                    // message argument.
                    m_offender[1] = ejbCreateMethod.getMinSignature(false);
                    m_errMgr.err(2, Resources.ERROR_ENTITY_IMPL_CREATE_EX,
                                 createMethod.getSignature(false), null,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_8, 0, 0),
                                 m_offender);
                }

                // 2. 'create' must throw all exceptions thrown by 'ejbPostCreate'
                if (ejbPostCreateMethod != null) {
                    if (!PvMethodHelper.exceptionsMatch(ejbPostCreateMethod, createMethod, 2)) {
                        m_offender[1] = ejbPostCreateMethod.getSignature(false);
                        m_errMgr.err(2, Resources.ERROR_ENTITY_IMPL_CREATE_EX,
                                     createMethod.getSignature(false), null,
                                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_8, 0, 0),
                                     m_offender);
                    }
                }
            }
        }
    }

    private void validateFinderMethods() {

        // Any persistence type other than 1 counts as not container managed and gets the strict
        // finder rules below.
        boolean bContainerManaged = m_persistenceType == 1;
        boolean bHasEjbFindByPrimaryKey = false;
        EJBHomeInterface homeInterface = m_bean.getHomeInterface();

        if (homeInterface != null) {
            // for each finder method in the home interface we must conduct certain checks
            Vector hiFinderMethods = new Vector();
            // The "find*" pattern selects home finders by name; each is paired with an ejbFind by
            // lookupMatch, and the pair, including a null bean method, goes to
            // matchFindAndEjbFind.
            Misc.enumToVector(homeInterface.getDeclaredMethods("find*"), hiFinderMethods);

            for (int i = 0; i < hiFinderMethods.size(); i++) {
                EJBMethod hiFinderMethod = (EJBMethod)hiFinderMethods.elementAt(i);

                // lookup a finder method in the bean class that matches the one
                // specified in the home interface
                EJBMethod ejbFindMethod = PvMethodHelper.lookupMatch(hiFinderMethod, m_ejbFindMethods, true, false, false, 2);

                if (ejbFindMethod != null) {    // we have a match
                    // validate the findXXX method
                    if (validateEjbFindMethod(ejbFindMethod, bContainerManaged)) {
                        // Only an ejbFindByPrimaryKey that matches some home finder sets this
                        // flag, so a bean method of that name with no home counterpart still
                        // triggers the missing-method error below.
                        bHasEjbFindByPrimaryKey = true;
                    }
                }

                // the two methods may or may not match
                matchFindAndEjbFind(hiFinderMethod, ejbFindMethod, bContainerManaged);
            }
        }

        // an entity bean that is not container managed must have ejbFindByPrimaryKey(...)
        if (!bHasEjbFindByPrimaryKey && !bContainerManaged) {
            // Reported once per bean, also when there is no home interface at all, as long as
            // persistence is not container managed.
            m_errMgr.err(2, Resources.ERROR_IMPL_NO_EJBFINDBYPRIMARYKEY,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_5, 0, 0),
                         m_implOffender);
        }
    }

    /**
     * Returns true only when the method is named ejbFindByPrimaryKey and checkMethod finished
     * without a ClassNotFoundException; the problems found are reported, not returned.
     */
    private boolean validateEjbFindMethod(EJBMethod ejbFindMethod, boolean bContainerManaged) {

        boolean isEjbFindByPrimaryKey = false;

        try {
	    // 1. must be public
            PvMethodHelper.checkMethod(m_jar, ejbFindMethod,
                                       m_IC.getString(Resources.VALIDATION_COMPONENT_IMPLEMENTATION),
                                       null, null, null, null, m_errMgr);

            // 2. return type must be the primary key class or a collection
            EJBClass retType = null;
            // When the key class name is empty, retType stays null and the return-type checks here
            // and for ejbFindByPrimaryKey are both skipped.
            if (!StringMisc.isEmpty(m_primaryKeyClassName)) {
                // finder methods specified in home i/f must return a pk or a pk collection;
                retType = ejbFindMethod.getReturnType();

                // A finder passes if it returns exactly the key class name or a type
                // PvHelper.isCollection accepts; for key class a.Key, returning a.Key or a
                // collection passes, returning java.lang.String is reported.
                if (!retType.getName().equals(m_primaryKeyClassName) &&
                    (!PvHelper.isCollection(retType))) {

                    m_offender[1] = ejbFindMethod.getSignature(false);
                    m_errMgr.err(2, Resources.ERROR_IMPL_FINDER_RETTYPE,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_1_5_1, Resources.STR_EJB_SPEC_9_1_5_2, Resources.STR_EJB_SPEC_9_2_5),
                                 m_offender);
                }
            }

            if (ejbFindMethod.getName().equals("ejbFindByPrimaryKey")) {

                // 3. if a findByPrimaryKey finder method exists, the return type must match that of the
                // primary key class for no-container-managed persistence
                isEjbFindByPrimaryKey = true;
                // Recorded even when the return type check fails, so handleUnknownPrimaryKeyClass
                // later inspects this method's parameters.
                m_findByPrimaryKey = ejbFindMethod;

                // retType was assigned whenever the key class name is non-empty, and that test
                // comes first, so retType is never read while null. For container managed beans a
                // collection return is not reported here.
                if (!bContainerManaged &&
                    !StringMisc.isEmpty(m_primaryKeyClassName) && !retType.getName().equals(m_primaryKeyClassName)) {
                    m_offender[1] = ejbFindMethod.getSignature(false);
                    m_errMgr.err(2, Resources.ERROR_IMPL_FINDBYPRIMARYKEY_RETTYPE,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_5, 0, 0),
                                 m_offender);
                }
            }

        } catch (ClassNotFoundException ex) {
            // A class-loading failure skips the remaining checks for this method and returns
            // false, even for ejbFindByPrimaryKey, because checkMethod runs before the name test.
            m_errMgr.err(8, Resources.ERROR_IMPL,
                         ex, null, null, m_implOffender);
        }

        return isEjbFindByPrimaryKey;
    }

    private void matchFindAndEjbFind(EJBMethod hiFinderMethod, EJBMethod ejbFindMethod,
                                     boolean bContainerManaged) {

        // without container managed persistence every finder needs a matching ejbFind;
        // with it, the check depends on the finder method type
        if (!bContainerManaged) {
            // Without container managed persistence, only a missing ejbFind is reported.
            if (ejbFindMethod == null) {
                registerEjbFinderAbsence(hiFinderMethod, bContainerManaged);
            }
        } else if (m_stage == 2) {
            // With container managed persistence, checks run only when m_stage is 2; the finder
            // type then decides: type 0 needs a bean ejbFind, type 1 warns when one exists, and
            // other values report nothing.
            int type = ((EJBEntityBean)m_bean).getFinderMethodType(hiFinderMethod);

            if (type == 0) {
                if (ejbFindMethod == null) {
                    registerEjbFinderAbsence(hiFinderMethod, bContainerManaged);
                }
            } else if (type == 1) {
                if (ejbFindMethod != null) {
                    registerEjbFinderPresence(hiFinderMethod, ejbFindMethod);
                }
            }
        }
    }

    private void registerEjbFinderAbsence(EJBMethod finderMethod, boolean bContainerManaged) {

        // The message differs by persistence kind but both cite the same spec section; the finder
        // signature is both the offender and the message argument.
        int msgID = (bContainerManaged)?Resources.ERROR_HI_FINDER_NO_EJBFIND_CMP:Resources.ERROR_HI_FINDER_NO_EJBFIND_BMP;
        m_offender[1] = finderMethod.getSignature(false);
        m_errMgr.err(2, msgID, finderMethod.getSignature(false), null,
                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_8, 0, 0),
                     m_offender);
    }

    private void registerEjbFinderPresence(EJBMethod hiFinderMethod, EJBMethod ejbFinderMethod) {

        m_offender[1] = ejbFinderMethod.getSignature(false);
        // Level 1 is counted as a warning, default maximum 15; both signatures go into the message
        // and the implementation offender is passed.
        m_errMgr.err(1, Resources.WARNING_CONT_MGD_ENTITY_HAS_FINDER_DEPLOY,
                     hiFinderMethod.getSignature(false), ejbFinderMethod.getSignature(false),
                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_6, 0, 0),
                     m_implOffender);
    }

    private void validatePrimaryKeyClass() {

        EJBClass pkClass = ((EJBEntityBean)m_bean).getPrimaryKeyClass();

        if (pkClass == null) {
            // A missing key class is an error only for persistence type 0; for any other type
            // nothing is reported and the remaining key checks are skipped.
            if (m_persistenceType == 0) {
                m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_NOT_SPECIFIED,
                             PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_16_2, 0, 0),
                             m_implOffender);
            }
        } else {
            // Slot 1 now names the key class; validatePrimaryKeyForContainerManaged sets the same
            // name again before its own reports.
            m_offender[1] = pkClass.getName(); // used in the errors below
            EJBMethod hashCodeMethod = findPublicDeclaredMethod(pkClass, "hashCode()");
            EJBMethod equalsMethod = findPublicDeclaredMethod(pkClass, "equals(Object)");

            // warn if hashCode() and/or equals(Object) are not publicly declared
            int msgID = -1;
            // msgID -1 marks that both methods were found. A key class with a public hashCode()
            // but a non-public equals(Object) gets NO_EQ, since only a public method found by
            // findDeclaredMethod counts.
            if (hashCodeMethod == null && equalsMethod == null) {
                msgID = Resources.ERROR_PRIMARY_KEY_NO_HASH_EQ;
            } else if (hashCodeMethod == null) {
                msgID = Resources.ERROR_PRIMARY_KEY_NO_HASH;
            } else if (equalsMethod == null) {
                msgID = Resources.ERROR_PRIMARY_KEY_NO_EQ;
            }
            if (msgID != -1) {
                m_errMgr.err(1,
                             msgID, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_9, 0, 0),
                             m_offender);
            }

            // the primary key class must be an RMI compliant value type
            if (!RmiComplianceChecker.isRmiCompliantValueType(m_jar, pkClass)) {
                // RMI compliance failure is level 4 and reported for any persistence type, before
                // the container managed checks.
                m_errMgr.err(4,
                             Resources.ERROR_PRIMARY_KEY_NOT_RMI_COMPL,
                             PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_2_9, 0, 0),
                             m_offender);
            }

            // With a named primary key field, that field must exist on the implementation and have
            // the key class's actual class; without one, the key class is checked as a compound
            // key.
            if (m_persistenceType == 1) {

                boolean pkClassOk = true;
                String pkFieldName = ((EJBEntityBean)m_bean).getPrimaryKeyField();

                // When the implementation is null the field cannot be looked up, so the key class
                // gets the compound-key checks instead.
                if (!StringMisc.isEmpty(pkFieldName) && (m_implementation != null)) {

                    EJBField pkField = m_implementation.findField(pkFieldName);
                    if (pkField == null) {
                        m_errMgr.err(4, Resources.ERROR_PKF_NOT_FOUND, pkFieldName, null,
                                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7_1, 0, 0),
                                     m_offender);
                        pkClassOk = false;
                    } else if (!pkClass.getActualClass().equals(pkField.getTypeClass().getActualClass())) {
                        m_errMgr.err(4, Resources.ERROR_PKF_TYPE_NEQ_PKC_TYPE, pkField.toString(),
                                     pkClass.getActualClass().getName(),
                                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, Resources.STR_EJB_SPEC_16_6, 0),
                                     m_offender);
                    } else {
                        pkClassOk = doValidatePrimaryKeyClass(pkClass, true);
                    }
                } else {
                    pkClassOk = doValidatePrimaryKeyClass(pkClass, false);
                }

                // Warns once after a missing field or a failed key class check, on top of the
                // individual errors already reported.
                if (!pkClassOk) {
                    m_errMgr.err(1, Resources.WARNING_PRIMARY_KEY_FIELD_OR_CLASS,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7_1, Resources.STR_EJB_SPEC_9_4_7_2, Resources.STR_EJB_SPEC_16_6),
                                 m_offender);
                }
            }
        }
    }

    private boolean doValidatePrimaryKeyClass(EJBClass pkClass, boolean pkMapsToSingleField) {

        boolean pkClassOk = true;

        // java.lang.Object goes to handleUnknownPrimaryKeyClass and leaves pkClassOk true; another
        // java.lang class such as java.lang.Integer is accepted only for a single-field key;
        // anything else gets the full structural checks.
        if ("java.lang.Object".equals(pkClass.getName())) {
            handleUnknownPrimaryKeyClass(pkClass);
        } else if ("java.lang".equals(pkClass.getPackageName())) {
            if (!pkMapsToSingleField) {
                pkClassOk = false;
            }
        } else {
            pkClassOk = validatePrimaryKeyForContainerManaged(pkClass, pkMapsToSingleField);
        }

        return pkClassOk;
    }

    /**
     * Returns false if any check fails, but keeps going so every problem in the key class is
     * reported in one run.
     */
    private boolean validatePrimaryKeyForContainerManaged(EJBClass pkClass, boolean pkMapsToSingleField) {

        String[] info = new String[1];
        boolean ret = true;
        m_offender[1] = pkClass.getName(); // used below
        int mods = pkClass.getModifiers();

        if (!Modifier.isPublic(mods)) { // class
            m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_NOT_PUBLIC,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, 0, 0),
                         m_offender);
            ret = false;
        }

        // Collects the EJBField of each container-managed field reference into cmf, so each key
        // field can be looked up with Misc.contains.
        EJBFieldRefs fr = ((EJBEntityBean)m_bean).getFieldRefList();
        Enumeration fieldRefs = fr.getFieldRefs();
        Vector v = new Vector();
        Misc.enumToVector(fieldRefs, v);
        EJBField[] cmf = new EJBField[v.size()];

        for (int i = 0; i < v.size(); i++) {
            cmf[i] = ((EJBFieldRef)v.elementAt(i)).getField();
        }

        Enumeration fields = pkClass.getDeclaredFields();
        while (fields.hasMoreElements()) {

            EJBField f = (EJBField)fields.nextElement();

            // validate each field
            mods = f.getModifiers();
            // Every declared field of the key class is checked and all failures are reported
            // rather than stopping at the first; ret only records that at least one failed.
            if (!Modifier.isPublic(mods)) {
                m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_FIELD_NOT_PUBLIC,
                             f.toString(), null, PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, 0, 0),
                             m_offender);
                ret = false;
            }

            // all fields must be entity bean cmp fields
            if (!pkMapsToSingleField) {
                // For a single-field key this membership test is skipped, since the key class then
                // stands for one field rather than a set of bean fields.
                if (!Misc.contains(cmf, f)) {
                    m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_FIELD_NOT_CM,
                                 f.toString(), null,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, 0, 0),
                                 m_offender);
                    ret = false;
                }
            }
        } // while fields

        if (!PvHelper.hasPublicDefaultConstructor(pkClass)) {
            m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_NO_DFLT_CONSTR,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, 0, 0),
                         m_offender);
            ret = false;
        }

        // must be Serializable
		if (!pkClass.instanceOf((serializableClass == null)
             ? serializableClass = loadClass("java.io.Serializable")
             : serializableClass)) {

            // All failures in this method are level 2, so with the default non-fatal maximum of 10
            // the eleventh across the run throws.
            m_errMgr.err(2, Resources.ERROR_PRIMARY_KEY_NOT_SERIALIZABLE,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7, 0, 0),
                         m_offender);
			ret = false;
		}

        return ret;
    } // validatePrimaryKeyForContainerManaged

    private void handleUnknownPrimaryKeyClass(EJBClass pkClass) {

    	// At stage 2 the unknown key is reported at level 4 and nothing else is checked; at other
    	// stages the finder and create methods are examined instead.
    	if (m_stage == 2) {
            m_errMgr.err(4, Resources.ERROR_PRIMARY_KEY_UNKNOWN,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7_3, 0, 0),
                         m_offender);
        } else {

            // m_findByPrimaryKey is set during validateFinderMethods, which validate runs first;
            // when it is null the parameter check is skipped, and only a one-parameter finder is
            // examined.
            if (m_findByPrimaryKey != null) {
                EJBClass[] params = m_findByPrimaryKey.getParameters();
                if ((params != null) && (params.length == 1)) {
                    if (!params[0].instanceOf((objectClass == null)
                                               ? objectClass = loadClass("java.lang.Object")
                                               : objectClass)) {
                        m_errMgr.err(2, Resources.ERROR_UNKNOWN_PRIMARY_KEY_FBPK,
                                     m_findByPrimaryKey.getSignature(false), null,
                                     PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7_3, 0, 0),
                                     m_offender);
                    }
                }
            }

            // ejbCreate method's must have an Object return type
            EJBClass retType;
            // Each ejbCreate's return type is tested separately and reported with its own
            // signature.
            for (int i = 0; i < m_ejbCreateMethods.size(); i++) {
                EJBMethod createMethod = (EJBMethod)m_ejbCreateMethods.elementAt(i);
                retType = createMethod.getReturnType();

                if (!retType.instanceOf((objectClass == null)
                                         ? objectClass = loadClass("java.lang.Object")
                                         : objectClass)) {
                    m_errMgr.err(2, Resources.ERROR_UNKNOWN_PRIMARY_KEY_CREATE,
                                 createMethod.getSignature(false), null,
                                 PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_7_3, 0, 0),
                                 m_offender);
                }
            }
        }
    }

    protected Vector getOtherMethods() {

        Vector v = new Vector();
        // The pattern and the two class names are handed to getMethodsExcluding, which decides
        // what is left out; the create, post-create and finder methods are validated by the passes
        // above.
        String pattern = "!ejbCreate|ejbPostCreate|ejbFind*";
        String[] classNames = new String[] { "javax.ejb.EntityBean", "java.lang.Object" };

        try {
            // Both an absent implementation and a ClassNotFoundException yield an empty vector;
            // the exception is also reported at level 8.
            if (m_implementation != null) { // could be missing
                Enumeration e = m_implementation.getMethodsExcluding(classNames, pattern);
                Misc.enumToVector(e, v);
            }

        } catch (ClassNotFoundException ex) {
            m_errMgr.err(8, Resources.ERROR_IMPL, ex, null, null, m_implOffender);
        }

        return v;
    }

    // returns the declared method matching the pattern, or null if it is missing or not public
    private EJBMethod findPublicDeclaredMethod(EJBClass cl, String methodPattern) {

        EJBMethod retMethod = null;

        // Returns null both when no declared method matches and when the match is not public, so
        // callers cannot tell the two cases apart.
        EJBMethod method = cl.findDeclaredMethod(methodPattern);
        if ((method != null) && Modifier.isPublic(method.getModifiers())) {
            retMethod = method;
        }

        return retMethod;
    }

    static Class loadClass(String className) {
        try {
            // Wraps ClassNotFoundException in NoClassDefFoundError so the caching expressions can
            // call this without a checked exception; the error propagates out of validate.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
