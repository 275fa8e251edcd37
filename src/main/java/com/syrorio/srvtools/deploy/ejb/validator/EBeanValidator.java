package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.jdom.Element;

/**
 * Validates entity beans against the bean-specific rules of the EJB specs.
 *
 * <p>Subclasses supply the section names used to group the reported
 * errors and warnings.
 */
abstract class EBeanValidator extends BeanValidatorBase implements EJBDPConstants
{

/**
 * Constructor.
 *
 * @param info BeanValidateInfo the ejb object being validated.
 * @param result AgoValidatorResult used to report errors.
 */
public EBeanValidator(BeanValidateInfo info, AgoValidatorResult result)
{
    super(info, result);
}

/**
 * Get the home method in the specified interface.
 *
 * <p>The returned methods are filtered to remove framework
 * methods as well as create, find and remove methods.
 *
 * @param ejbHomeCls Class the class used to look for methods.
 * @return Method[] the array of home methods found, or null if there are none.
 */
protected Method []
getHomeMethods(Class ejbHomeCls)
{
    if (null == ejbHomeCls) {
        return (null);
    }

    Method [] array = getMethods(ejbHomeCls, null);

    ArrayList list = new ArrayList();
    int size = array.length;
    for (int ii = 0; ii < size; ii++) {
        Method method = array[ii];
        Class cls = method.getDeclaringClass();
        String clsname = cls.getName();
        // Skips methods inherited from javax.ejb.EJBHome and javax.ejb.EJBLocalHome, so only
        // methods the bean declares are treated as home methods.
        if (clsname.startsWith("javax.ejb.EJB")) {
            continue;
        }
        String name = method.getName();
        // This is a prefix test, so a home method such as "finder" or "removeAll" is also left
        // out.
        if (name.startsWith("create") || name.startsWith("find") || name.startsWith("remove")) {
            continue;
        }
        list.add(method);
    }

    int size1 = list.size();
    // Returns null instead of an empty array; callers test for null before matching.
    if (size1 == 0) {
        return (null);
    }
    Method [] array1 = new Method[size1];
    return ((Method []) list.toArray(array1));
}

/**
 * Validates whether the specified method is public and non-static.
 *
 * @param common String is the common section name string for
 * grouping error messages.
 * @param method Method is the method to validate.
 */
protected void
publicNonStaticMethod(String common, Method method)
{
    int mod = method.getModifiers();

    if (!Modifier.isPublic(mod)) {
        handleErrorMessage(common, ValidatorRsrc.NOT_PUBLIC_ERR,
            method.getName(), null);
    }
    if (Modifier.isStatic(mod)) {
        handleErrorMessage(common,
            ValidatorRsrc.IS_STATIC_ERR,
            method.getName(), null);
    }
}

/**
 * Validates whether the specified method is public, non-static and non-final.
 *
 * @param common String is the common section name string for
 * grouping error messages.
 * @param method Method is the method to validate.
 */
protected void
publicNonStaticFinalMethod(String common, Method method)
{
    int mod = method.getModifiers();

    if (Modifier.isFinal(mod)) {
        handleErrorMessage(common,
            ValidatorRsrc.IS_FINAL_ERR,
            method.getName(), null);
    }
    publicNonStaticMethod(common, method);
}

/**
 * Validates the bean element of the deployment plan.
 *
 * At least one of beanJNDIName or beanLocalJNDIName must be given.
 *
 * @param element the bean element taken as input
 *
 */
public void
validateDeploymentPlan(Element element)
{
    boolean foundone = false;
    // getChildTextTrim returns null only when the child is absent; an empty element still counts
    // as present.
    if (null != element.getChildTextTrim("beanJNDIName")) {
        foundone = true;
    }
    if (null != element.getChildTextTrim("beanLocalJNDIName")) {
        foundone = true;
    }
    if (!foundone) {
        m_result.handleErrorMessage(null, element, ValidatorRsrc.NEED_ONE_ERR,
            "beanJNDIName or beanLocalJNDIName", null);
    }

    super.validateDeploymentPlan(element);
}

/**
 * Validates the logical of a bean.
 *
 * @param common String the common name for grouping errors.
 */
public void
validate(String common)
{
    // Validate the bean.

    if (m_remoteHome == null && m_localHome == null) {
        // Missing home and component interfaces are reported here; each validate step below
        // returns early when its own interface is null, so nothing is reported twice.
        handleErrorMessage(common, ValidatorRsrc.NEED_ONE_ERR, "home interface", null);
    }            

    validateRemoteHome();
    validateLocalHome();

    if (m_remoteInterface == null && m_localInterface == null
        || m_remoteHome != null && m_remoteInterface == null
        || m_localHome != null && m_localInterface == null) {
        handleErrorMessage(common, ValidatorRsrc.NEED_ONE_ERR, "component interface", null);
    }            

    validateRemoteInterface();
    validateLocalInterface();

    // Runs after the interface checks; assumes m_beanClass is non-null, since validateBeanClass
    // dereferences it with no null test.
    validateBeanClass();

    // Subclasses decide how to check the key; the BLOB round trip and the multi-field rules are
    // separate helpers in this class.
    validatePrimaryKeyClass();
}

/**
 * Validates the remote home interface of the bean.
 */
protected abstract void
validateRemoteHome();

/**
 * Validates the remote home interface of the bean.
 *
 * RULES :
 *   - EJB home interface has the correct super interface of javax.ejb.EJBHome
 *   - Home methods throw java.rmi.RemoteException.
 *
 * @param common String the common string for grouping errors.
 *
 */
protected void
validateRemoteHome(String common)
{
    if (null == m_remoteHome) {
        return;
    }

    // Home interface.

    if (!extendsInterfaces(m_remoteHome, "javax.ejb.EJBHome")) {
        handleErrorMessage(common, ValidatorRsrc.EXTENDS_ERR,
            m_remoteHome.getName(), "javax.ejb.EJBHome");
    }

    validateRemoteMethods(common, m_remoteHome);
}

/**
 * Validates the local home interface of the bean.
 */
protected abstract void
validateLocalHome();

/**
 * Validates the local home interface of the bean.
 *
 * RULES :
 *   - EJB home interface has the correct super interface of javax.ejb.EJBLocalHome
 *   - Home methods do not throw java.rmi.RemoteException
 *
 * @param common String the common string for grouping errors.
 */
protected void
validateLocalHome(String common)
{
    if (null == m_localHome) {
        return;
    }

    if (!extendsInterfaces(m_localHome, "javax.ejb.EJBLocalHome")) {
        handleErrorMessage(common, ValidatorRsrc.EXTENDS_ERR,
            m_localHome.getName(), "javax.ejb.EJBLocalHome");
    }

    validateLocalMethods(common, m_localHome);
}

/**
 * Validates remote component object interface the bean.
 */
protected abstract void
validateRemoteInterface();

/**
 * Validates the remote component object interface of the bean.
 *
 * RULES :
 *   - EJB remote object interface has the correct super interface of javax.ejb.EJBObject
 *   - EJB methods throw java.rmi.RemoteException
 *
 * @param common String the common string for grouping errors.
 */
protected void
validateRemoteInterface(String common)
{
    if (null == m_remoteInterface) {
        return;
    }

    if (!extendsInterfaces(m_remoteInterface, "javax.ejb.EJBObject")) {
        handleErrorMessage(common, ValidatorRsrc.EXTENDS_ERR,
            m_remoteInterface.getName(), "javax.ejb.EJBObject");
    }

    validateRemoteMethods(common, m_remoteInterface);
}

/**
 * Validates the methods on a remote interface.
 *
 * @param common String the common string for grouping errors.
 * @param cls Class the interface whose methods being validated.
 */
private void
validateRemoteMethods(String common, Class cls)
{
    if (null == cls) {
        return;
    }
 
    Method [] methods = getMethods(cls, null);
    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {

        // Methods throw remote exception.

        if (!throwsRemoteException(methods[ii])) {
            handleErrorMessage(common, ValidatorRsrc.REMOTE_EX_ERR,
                methods[ii].getName(), null);
        }
    }
}

/**
 * Validates the local component object interface.
 */
protected abstract void
validateLocalInterface();

/**
 * Validates the local component object interface of the bean.
 *
 * RULES :
 *   - EJB local object interface has the correct super interface of javax.ejb.EJBLocalObject
 *   - EJB methods do not throw java.rmi.RemoteException
 * @param common String the common string for grouping errors.
 */
protected void
validateLocalInterface(String common)
{
    if (null == m_localInterface) {
        return;
    }

    if (!extendsInterfaces(m_localInterface, "javax.ejb.EJBLocalObject")) {
        handleErrorMessage(common, ValidatorRsrc.EXTENDS_ERR,
            m_localInterface.getName(), "javax.ejb.EJBLocalObject");
    }

    validateLocalMethods(common, m_localInterface);
}

/**
 * Validates the local interface methods.
 *
 * @param common String the common string for grouping errors.
 * @param cls Class the local interface.
 */
private void
validateLocalMethods(String common, Class cls)
{
    if (null == cls) {
        return;
    }
 
    Method [] methods = getMethods(cls, null);
    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {

        // Local methods must not throw remote exception.

        if (throwsRemoteException(methods[ii])) {
            handleErrorMessage(common, ValidatorRsrc.NO_REMOTE_EX_ERR,
                methods[ii].getName(), null);
        }
    }
}

/**
 * Validates the bean class.
 */
protected abstract void
validateBeanClass();

/**
 * Validate the bean class.
 *
 * RULES :
 *  - beans extend javax.ejb.EntityBean.
 *  - beans must be public, not final, has a public no-arg constructor
 *  - beans have no finalize method.
 *  - beans should not implement the home interfaces.
 *  - create, finder, home and business methods are validated.
 *
 * @param common String the common string for grouping errors.
 *
 */
protected void
validateBeanClass(String common)
{
    String className = m_beanClass.getName();

    // Checks if the bean class implements the javax.ejb.EntityBean interface.

    if (!implementsInterface(m_beanClass, "javax.ejb.EntityBean")) {
        handleErrorMessage(common,
            ValidatorRsrc.IMPLEMENTS_ERR,
            className, "javax.ejb.EntityBean");
    }

    // Checks if the bean class is public.

    if (!isPublic(m_beanClass)) {
        handleErrorMessage(common, ValidatorRsrc.NOT_PUBLIC_ERR);
    }

    // Checks if the bean class is not final.

    if (isFinal(m_beanClass)) {
        handleErrorMessage(common, ValidatorRsrc.IS_FINAL_ERR);
    }

    // Checks if the bean has a public no arg constructor.

    if (!hasPublicNoArgConstructor(m_beanClass)) {
        handleErrorMessage(common,
            ValidatorRsrc.NO_ARG_CONSTRUCTOR_ERR,
            className, null);
    }

    // Checks if the bean has no (instance) finalize method

    if (hasFinalizeMethod(m_beanClass)) {
        handleErrorMessage(common, ValidatorRsrc.FINALIZE_ERR, className, null);
    }

    // Checks if the bean class implements the home interfaces.

    if (null != m_remoteHome) {
        String homeName = m_remoteHome.getName();
        if (implementsInterface(m_beanClass, homeName)) {
            handleWarningMessage(common, ValidatorRsrc.NO_BEAN_INTERFACE_WARN);
        }
    }
    if (null != m_localHome) {
        String homeName = m_localHome.getName();
        if (implementsInterface(m_beanClass, homeName)) {
            handleWarningMessage(common, ValidatorRsrc.NO_BEAN_INTERFACE_WARN);
        }
    }

    validateCreates();
    validateFinders();
    validateHomeMethods();

    validateBusinessMethods();
}

/*-------------------------------------------------------------------------
 * Create methods...
 *-----------------------------------------------------------------------*/

/**
 * Validates create methods to configuration of the bean.
 *
 * RULES -
 *
 * All methods called `create' declared in the home interface have
 * the corresponding `ejbCreate' and `ejbPostCreate' methods
 * defined in the entity bean class.
 *
 */
protected abstract void
validateCreates();

/**
 * Validates create methods to configuration of the bean.
 *
 * RULES -
 *
 * All methods called `create' declared in the home interface have
 * the corresponding `ejbCreate' and `ejbPostCreate' methods
 * defined in the entity bean class.
 *
 * @param remoteSection String the section name to group errors from the
 *   remote create methods.
 * @param localSection String the section name to group errors from the
 *   local create methods.
 */
protected void
validateCreates(String remoteSection, String localSection)
{
    // Step 1: Checks that the `create' methods exist.

    Method [] ejbCreateMethods = getMethods(m_beanClass, "ejbCreate");
    Method [] ejbPostCreateMethods = getMethods(m_beanClass, "ejbPostCreate");
    // A missing remote or local home gives no create methods and skips that side; the ejbCreate
    // and ejbPostCreate checks below still always run.
    Method [] createMethods = getMethods(m_remoteHome, "create");
    if (null != createMethods) {
        validateCreate(remoteSection, createMethods, m_remoteInterface);
        matchCreate(remoteSection,
            ejbCreateMethods, ejbPostCreateMethods, createMethods);
    }
    createMethods = getMethods(m_localHome, "create");
    if (null != createMethods) {
        validateCreate(localSection, createMethods, m_localInterface);
        matchCreate(localSection,
            ejbCreateMethods, ejbPostCreateMethods, createMethods);
    }

    // Step 2: Validate the ejbCreate and ejbPostCreate.

    validateEJBCreate(ejbCreateMethods);
    validateEJBPostCreate(ejbPostCreateMethods);
}

/**
 * Matches up create method with their corresponding ejbCreate and
 * ejbPostCreate methods.
 * 
 */
private void
matchCreate(
    String common,
    Method [] ejbCreateMethods,
    Method [] ejbPostCreateMethods,
    Method [] createMethods)
{
    if (createMethods == null) {
        return;
    }
    
    // Create method has corresponding ejbCreate
    // and ejbPostCreate methods.

    int size = createMethods.length;
    for (int ii = 0; ii < size; ii++) {
        Method createMethod = createMethods[ii];

        // Step 1: look for same ejbCreateMethods

        Method ejbCreateMethod = null;
        int jj = 0;
        // Assumes the ejbCreate array is non-null whenever a create method exists; ejbPostCreate
        // uses the same assumption below.
        for (int ll = ejbCreateMethods.length; jj < ll; jj++) {
            if (ejbMethodsEqual(createMethod, ejbCreateMethods[jj])) {
                ejbCreateMethod = ejbCreateMethods[jj];
                break;
            }
        }
        if (null == ejbCreateMethod) {
            handleErrorMessage(common,
                ValidatorRsrc.MATCH_METHOD_ERR,
                createMethod.getName(), "ejbCreate");
        }

        // Step 2: look for same ejbPostCreateMethods

        Method ejbPostCreateMethod = null;
        jj = 0;
        for (int ll = ejbPostCreateMethods.length; jj < ll; jj++) {
            if (ejbPostMethodsEqual(createMethod, ejbPostCreateMethods[jj])) {
                ejbPostCreateMethod = ejbPostCreateMethods[jj];
                break;
            }
        }
        if (null == ejbPostCreateMethod) {
            handleErrorMessage(common,
                ValidatorRsrc.MATCH_METHOD_ERR,
                createMethod.getName(), "ejbPostCreate");
        }

        // Checks the exceptions thrown by the create method against
        // the matching ejbCreate and ejbPostCreate methods.

        throwIsSuperSet(common, createMethod,
            ejbCreateMethod, ejbPostCreateMethod);
    }
}

/**
 * Validates that home method's signature matches a ejbPostCreateMethod.
 *
 */
private boolean
ejbPostMethodsEqual(Method homeMethod, Method postMethod)
{
    if (homeMethod == null || postMethod == null) {
        return (false);
    }

    String ejbPostMethodName = postMethod.getName();
    // Drops the eight-character "ejbPostC" prefix and compares the rest with the create name minus
    // its first letter; for example "ejbPostCreateFoo" gives "reateFoo", and "createFoo" gives
    // "reateFoo". The case of the first letter is not compared here.
    String ejbPostToCreate = ejbPostMethodName.substring(8);
    
    String create =  homeMethod.getName().substring(1);
    if (!create.equals(ejbPostToCreate)) {
        return (false);
    }

    return (matchParatemerTypes(homeMethod, postMethod));
}

/**
 * Validates that homeMethod method's signature matches a ejbHome method.
 *
 */
private boolean
ejbHomeMethodsEqual(Method homeMethod, Method ejbHomeMethod)
{
    if (homeMethod == null || ejbHomeMethod == null) {
        return (false);
    }

    // Drops the eight-character "ejbHomeX" prefix, so "ejbHomeCount" gives "ount", which is
    // matched against "count" minus its first letter. The first letter itself is checked
    // separately in matchHomeMethods.
    String ejbHomeMethodName = ejbHomeMethod.getName().substring(8);

    String homeName =  homeMethod.getName().substring(1);
    if (!homeName.equals(ejbHomeMethodName)) {
        return (false);
    }

    return (matchParatemerTypes(homeMethod, ejbHomeMethod));
}

/**
 * Validates create methods.
 *
 * <p> Rule:
 *
 * The `create' method throws javax.ejb.CreateException and returns
 * the component interface.
 *
 * @param common String the common section name.
 * @param methods Method [] the create methods being validated.
 * @param retType Class the return interface of create methods.
 */
private void
validateCreate(String common, Method [] methods, Class retType)
{
    if (null == methods) {
        return;
    }

    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {

        // Validates that create method throws CreateException.

        Method method = methods[ii];
        if (!throwsException(method, "javax.ejb.CreateException")) {
            handleErrorMessage(common, ValidatorRsrc.CREATE_EX_ERR, method.getName(), null);
        }

        // Validates return type.

        Class cls = method.getReturnType();
        // retType is the component interface, which may be null when the home exists without its
        // matching interface; validate reports that case.
        if (null != retType && !retType.equals(cls)) {
            handleErrorMessage(common,
                ValidatorRsrc.RETURN_PKTYPE_ERR,
                cls.getName(), retType.getName());
        }
    }
}

/**
 * Validates all ejbCreate methods.
 */
protected abstract void
validateEJBCreate(Method [] methods);

/**
 * Validates all ejbCreate methods.
 *
 * RULES -
 *
 *  ejbCreate methods are public, not static, not final and
 *  return the primary key class.
 *
 * @param common String the common section name.
 * @param methods Method [] the ejbCreate methods being validated.
 */
protected void
validateEJBCreate(String common, Method [] methods)
{
    if (null == methods) {
        return;
    }

    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {
        Method method = methods[ii];

        // Validates method access.

        publicNonStaticFinalMethod(common, method);

        // Warns if the create method throws remote exception

        if (throwsRemoteException(method)) {
            handleWarningMessage(common, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
        }

        // Validates the return type of the ejbCreate() method.

        Class retType = method.getReturnType();
        // Compares class names rather than Class objects, so the same name loaded by different
        // class loaders still matches.
        if (!retType.getName().equals(m_pkClass.getName())) {
            handleErrorMessage(common, ValidatorRsrc.RETURN_PKTYPE_ERR,
                retType.getName(), m_pkClass.getName());
        }
    }
}

/**
 * Validates all ejbPostCreate methods.
 */
protected abstract void
validateEJBPostCreate(Method [] methods);

/**
 * Validates all ejbPostCreate methods.
 *
 * RULES -
 *
 *  Post create method must return void.
 *
 * @param common String the common section name.
 * @param methods Method [] the ejbPostCreate methods being validated.
 */
protected void
validateEJBPostCreate(String common, Method [] methods)
{
    if (null == methods) {
        return;
    }

    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {
        Method method = methods[ii];

        // Validates method access.

        publicNonStaticFinalMethod(common, method);

        // Warns if the create method throws remote exception

        if (throwsRemoteException(method)) {
            handleWarningMessage(common, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
        }

        // Validates the return type of the ejbPostCreate() method.

        if (void.class != method.getReturnType()) {
            handleErrorMessage(common, ValidatorRsrc.NOT_RETURN_NULL_ERR, method.getName(), null);
        }
    }
}

/*-------------------------------------------------------------------------
 * Finder methods...
 *-----------------------------------------------------------------------*/

/**
 * Validates finder methods.
 *
 * RULES -
 *
 * All `find' methods declared in the home interface have
 * the corresponding ejbFind method defined in the entity bean class.
 *
 *
 */
protected abstract void
validateFinders();

/**
 * Validates finderByPrimaryKey methods.
 *
 * RULES -
 *
 * `findByPrimaryKey' must have one argument, the PK class.
 * `findByPrimaryKey' must return the given return type.
 *
 * @param common String the common section name.
 * @param finder Method is the `findByPrimaryKey' method
 *  being validated.
 * @param retType Class the return type of the finder method.
 */
protected void
validateFindByPrimaryKey(String common, Method finder, Class retType)
{
    // validate parameter type is primary key

    Class [] oPkClasses = finder.getParameterTypes();
    // Exactly one parameter is accepted, and it must be the primary key class itself; a subclass
    // or supertype is reported as error 33.
    if (oPkClasses.length != 1 || !oPkClasses[0].equals(m_pkClass)) {
        handleErrorMessage(common,
            ValidatorRsrc.BAD_ARG_ERR, finder.getName(), null);
    }

    // validate return type of the finder method

    if (null != retType && !retType.equals(finder.getReturnType())) {
        handleErrorMessage(common,
            ValidatorRsrc.RETURN_PKTYPE_ERR,
            finder.getReturnType().getName(), retType.getName());
    }
}

/*-------------------------------------------------------------------------
 * Home methods...
 *-----------------------------------------------------------------------*/

/**
 * Validates home methods.
 *
 * RULES -
 *
 * All home methods have a matching ejbHome<METHOD> in the bean class.
 *
 */
protected abstract void
validateHomeMethods();

/**
 * Validates home methods.
 *
 * RULES -
 *
 * All home methods have a matching ejbHome<METHOD> in the bean class.
 *
 * @param remoteSection String the section name to group errors from the
 *   remote home methods.
 * @param localSection String the section name to group errors from the
 *   local home methods.
 */
protected void
validateHomeMethods(String remoteSection, String localSection)
{
    // Gets the home methods from the bean class and its home interfaces.

    Method [] oEJBHomeMethods = getMethods(m_beanClass, "ejbHome");

    Method [] exhomeMethods = getHomeMethods(m_remoteHome);
    if (null != exhomeMethods) {
        matchHomeMethods(remoteSection, oEJBHomeMethods, exhomeMethods);
    }
    exhomeMethods = getHomeMethods(m_localHome);
    if (null != exhomeMethods) {
        matchHomeMethods(localSection, oEJBHomeMethods, exhomeMethods);
    }

    // Validates the ejbHome methods of the bean class.

    validateEJBHomeMethods(oEJBHomeMethods);
}

/**
 * Matches up home methods with ejbHome methods.
 *
 * @param common String the common section name.
 * @param ejbHomeMethods Method [] the methods being validated.
 * @param homeMethods Method [] the home methods being validated.
 *
 */
private void
matchHomeMethods(String common, Method [] ejbHomeMethods, Method [] homeMethods)
{
    if (homeMethods == null) {
        return;
    }

    int size = homeMethods.length;
    for (int ii = 0; ii < size; ii++) {
        Method exhomeMethod = homeMethods[ii];

        boolean foundit = false;
        int jj = 0;
        // Assumes getMethods never returns null here; a null array would throw
        // NullPointerException as soon as any home method exists.
        for (int ll = ejbHomeMethods.length; jj < ll; jj++) {

            // Rule: each non-framework home method in the home interface
            // has a corresponding ejbHome<METHOD> method.

            Method oEJBHomeMethod = ejbHomeMethods[jj];
            if (ejbHomeMethodsEqual(exhomeMethod, oEJBHomeMethod)) {

                // Checks that the capitalized first character of the home
                // method name follows the ejbHome prefix.

                char ch = exhomeMethod.getName().charAt(0);
                // Index 7 is the first letter after the "ejbHome" prefix; a wrong case skips this
                // candidate without marking a match.
                char chHM = oEJBHomeMethod.getName().charAt(7);
                if (Character.toUpperCase(ch) != chHM) {
                    continue;
                }

                // Checks if the home method has the same return type as the
                // return type of the matching ejbHome<METHOD> method.

                Class retType = exhomeMethod.getReturnType();
                if (!retType.equals(oEJBHomeMethod.getReturnType())) {
                    handleErrorMessage(common, ValidatorRsrc.BAD_RETURN_ERR,
                        retType.getName(), exhomeMethod.getName());
                }

                // The loop has no break, so every matching ejbHome method is checked for its
                // return type, and each mismatch reports its own error.
                foundit = true;
            }
        }
        if (!foundit) {
                handleErrorMessage(common, ValidatorRsrc.MATCH_METHOD_ERR,
                    exhomeMethod.getName(), "ejbHome");
        }
    }
}

/**
 * Validates ejbHome methods.
 *
 * RULES -
 *
 * The ejbHome methods must be public and can be declared
 * to throw only application exceptions.
 *
 *
 */
protected abstract void
validateEJBHomeMethods(Method [] methods);

/**
 * Validates ejbHome methods.
 *
 * RULES -
 *
 * The ejbHome methods must be public, not static and must not throw
 * java.rmi.RemoteException.
 *
 *
 * @param common String the common section name.
 * @param methods Method [] the ejbHome methods being validated.
 *
 */
protected void
validateEJBHomeMethods(String common, Method [] methods)
{
    if (null == methods) {
        return;
    }

    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {
        Method method = methods[ii];

        // Validates method access.

        publicNonStaticMethod(common, method);

        // Validates that ejbHome<METHOD> methods do not throw remote
        // exceptions.

        if (throwsRemoteException(method)) {
            handleErrorMessage(common, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
        }
    }
}

/*-------------------------------------------------------------------------
 * Business methods...
 *-----------------------------------------------------------------------*/

/**
 * Validates business methods.
 *
 * RULES -
 *
 * All business methods have a matching business method in the bean class
 * or its bases, that are public, not static and not final.
 *
 */
protected abstract void
validateBusinessMethods();

/**
 * Validates interface methods.
 *
 * RULES -
 *
 * All business methods have a matching business method in the bean class
 * or its bases, that are public, not static and not final.
 *
 * @param remoteSection String is the group display section for remote methods.
 * @param localSection String is the group display section for local methods.
 *
 */
protected void
validateBusinessMethods(String remoteSection, String localSection)
{
    // Step 1: Creates method signature to method object map.
    // Map key = methodName, Value = ArrayList of Methods.

    HashMap methods = new HashMap();
    fillMethodsMap(m_beanClass, methods);

    // Step 2: Validates each method.

    implementsMethods(remoteSection, methods, m_remoteInterface);
    implementsMethods(localSection, methods, m_localInterface);
}

/**
 * Validates the interface is implemented by a corresponding business
 * method on the bean class.
 *
 * @param common String the section for returning error.
 * @param methodToMethodObjectMap HashMap the mapping between the
 *   method name and method objects.
 * @param cls Class interface being validated.
 */
protected abstract void
implementsMethods(
    String common,
    HashMap methodToMethodObjectMap,
    Class cls);

/**
 * Validates the interface is implemented by a corresponding business
 * method on the bean class.
 *
 * @param beanSection String the section name for display bean errors.
 * @param intfSection String the section name for display interface errors.
 * @param methodToMethodObjectMap HashMap the mapping between the
 *   method name and method objects.
 * @param cls Class interface being validated.
 */
protected void
implementsMethods(
    String beanSection,
    String intfSection,
    HashMap methodToMethodObjectMap,
    Class cls)
{
    if (cls == null) {
        return;
    }

    Method [] methods = getMethods(cls, null);
    int size = methods.length;
    for (int ii = 0; ii < size; ii++) {
        Method method = methods[ii];

        Class methodClass = method.getDeclaringClass();
        String methodClsName = methodClass.getName();
        // Skips the framework methods of EJBObject and EJBLocalObject, which the bean class never
        // implements.
        if (methodClsName.startsWith("javax.ejb.EJB")) {
            continue;
        }

        String methodName = method.getName();
        boolean foundit = false;

        // Only methods with the same name are compared; methodsEqual then picks the first overload
        // whose signature matches, and the break stops the search there.
        ArrayList methodObjects = (ArrayList) methodToMethodObjectMap.get(methodName);
        if (methodObjects != null) {
            int jj = 0;
            for (int ll = methodObjects.size(); jj < ll; jj++) {
                Method oMethodi = (Method) (methodObjects.get(jj));
                if (methodsEqual(method, oMethodi)) {

                    // Validates the ejb<METHOD> method.

                    validateBusinessMethod(beanSection, oMethodi);

                    // Validates the ejb<METHOD> method is a superset
                    // of the client-view <METHOD> method.

                    throwIsSuperSet(intfSection, method, oMethodi);

                    foundit = true;

                    break;
                }
            }
        }
        if (foundit) {
            continue;
        }

        // The error is reported under the bean section, not the interface section, because the
        // missing part is the bean implementation.
        handleErrorMessage(beanSection,
            ValidatorRsrc.NEED_METHOD_ERR,
            methodName, null);
    }
}

/**
 * Validates the business method of a bean.
 *
 * RULE
 *
 * The business methods are public, not static, not finalized,
 * and their names do not begin with ejb.
 *
 *
 * @param common String the common name used to group the errors.
 * @param method Method the method being validated.
 */
private void
validateBusinessMethod(String common, Method method)
{
    // Validates if the ejb<METHOD> method is public

     publicNonStaticFinalMethod(common, method);

    // Warns if the EJB method throws remote.

    if (throwsRemoteException(method)) {
        handleWarningMessage(common, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
    }

    // Business method names must not begin with ejb

    if (method.getName().startsWith("ejb")) {
            handleErrorMessage(common, ValidatorRsrc.EJB_BUSINESS_METHODNAME_ERR, method.getName(), null);
    }

}

/*-------------------------------------------------------------------------
 * Primary key...
 *-----------------------------------------------------------------------*/

/**
 * Validates the primary key class of the bean.
 */
protected abstract void
validatePrimaryKeyClass();

/**
 * Validates the primary key class of the bean as per the EJB spec.
 * It creates a new Object of the primary key class Type
 * and clones the object then
 * compares the hash codes and the equals method for these two
 * objects and then issues warning if it fails .
 *
 * @param common String is the section name string used to group
 * the error message.
 */
protected void validatePrimaryKeyClass(String common)
{
    String pkClassName = m_pkClass.getName();

    // Only key classes stored as a BLOB get the equals and hashCode round trip; any other key type
    // returns with no check.
    if (!DeployEJBUtil.storeAsBLOB(pkClassName)) {
        return;
    }

    try {
        Object oOne = getNewInstance(m_pkClass);
        Object oClone = cloneObject(oOne);

        // An equals failure warns and returns, so warning 22 is issued at most once even when
        // hashCode also differs.
        if (!(oOne.equals(oClone))) {
            handleWarningMessage(common, ValidatorRsrc.PKCLASS_WARN);
            return;
        }
        if((oOne.hashCode() != oClone.hashCode())) {
            handleWarningMessage(common, ValidatorRsrc.PKCLASS_WARN);
        }
    } catch (Exception e) {
        handleWarningMessage(common,
            ValidatorRsrc.CAUGHT_EX_ERR,
            e.getMessage(), null);
    }
}

/**
 * Creates a new instance of the Object. Sets the value of
 * all the public fields of the object to random values.
 * Returns the Object created.
 */
private Object getNewInstance(Class pkClass)
    throws InstantiationException, ClassNotFoundException,
    IllegalAccessException, NoSuchMethodException,
    InvocationTargetException
{
    // Requires an accessible no-arg constructor; otherwise InstantiationException or
    // IllegalAccessException reaches validatePrimaryKeyClass and becomes warning 74.
    Object oNew = pkClass.newInstance();
    // Seeded from the clock, so field values differ between runs; the equals and hashCode check
    // must not depend on particular values.
    Random random = new Random(System.currentTimeMillis());

    // The Date class is used as the assignability target for date-like fields; the String lookup
    // only confirms that the class loads.
    Class cls = Class.forName("java.util.Date");
    Class.forName("java.lang.String");

    // getFields returns only public fields, including inherited ones, so private key state is left
    // at its constructor defaults.
    Field[] oFs = pkClass.getFields();
    for(int ii = 0; ii < oFs.length; ii++) {
          Field f = oFs[ii];
          Class ft = f.getType();

          // Each type test is tried in order; String is checked first, then any type that
          // java.util.Date is assignable to, then primitives, then the boxed and big-number types.
          // A public field of any other type raises a RuntimeException, which
          // validatePrimaryKeyClass reports as a warning rather than an error.
          if(ft.equals(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))) {
              String randomVal = new String("random");
              f.set(oNew, randomVal);
          } else if (ft.isAssignableFrom(cls)) {
              Class[] formalParams = { long.class };
              Constructor cstr = ft.getConstructor(formalParams);
              Object[] param={new Long(random.nextLong())};
              Object s1 = cstr.newInstance(param);
              f.set(oNew, s1);
          } else if(ft.isPrimitive()) {
            if (ft == Boolean.TYPE) {
                f.setBoolean(oNew, random.nextBoolean());
            }
            else if(ft == Byte.TYPE) {
                // nextInt(127) yields 0 to 126, so the byte never wraps negative; the same bound
                // holds for the boxed Byte below.
                f.setByte(oNew, (byte) random.nextInt(127));
            }
            else if(ft == Character.TYPE) {
                f.setChar(oNew, 'c');
            }
            else if(ft == Double.TYPE) {
                f.setDouble(oNew, random.nextDouble());
            }
            else if(ft == Float.TYPE) {
                f.setFloat(oNew, random.nextFloat());
            }
            else if(ft == Integer.TYPE) {
                f.setInt(oNew, random.nextInt());
            }
            else if(ft == Long.TYPE) {
                f.setLong(oNew, random.nextLong());
            }
            else if(ft == Short.TYPE) {
                // nextInt(32767) yields 0 to 32766, which always fits in a short without a sign
                // change.
                f.setShort(oNew, (short) random.nextInt(32767));
            }
            else
                throw new RuntimeException("Unknown type: " + ft);
          } else if(ft.equals(booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")))) {
              f.set(oNew, Boolean.valueOf(random.nextBoolean()));
          } else if(ft == (byteClass != null ? byteClass : (byteClass = classForName("java.lang.Byte")))) {
              f.set(oNew, Byte.valueOf((byte) random.nextInt(127)));
          } else if(ft.equals(characterClass != null ? characterClass : (characterClass = classForName("java.lang.Character")))) {
              f.set(oNew, Character.valueOf('c'));
          } else if(ft.equals(doubleClass != null ? doubleClass : (doubleClass = classForName("java.lang.Double")))) {
              f.set(oNew, Double.valueOf(random.nextDouble()));
          } else if(ft.equals(floatClass != null ? floatClass : (floatClass = classForName("java.lang.Float")))) {
              f.set(oNew, Float.valueOf(random.nextFloat()));
          } else if(ft.equals(integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")))) {
              f.set(oNew, Integer.valueOf(random.nextInt()));
          } else if(ft.equals(longClass != null ? longClass : (longClass = classForName("java.lang.Long")))) {
              f.set(oNew, Long.valueOf(random.nextLong()));
          } else if(ft.equals(shortClass != null ? shortClass : (shortClass = classForName("java.lang.Short")))) {
              f.set(oNew, Short.valueOf((short) random.nextInt(32767)));
          } else if(ft.equals(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = classForName("java.math.BigDecimal")))) {
              f.set(oNew, new BigDecimal(random.nextDouble()));
          } else if(ft.equals(bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = classForName("java.math.BigInteger")))) {
              // A random non-negative BigInteger of at most 10 bits, so a value from 0 to 1023.
              f.set(oNew, new BigInteger(10, random));
          } else {
              throw new RuntimeException("Unknown type: " + ft);
          }
    }

    return(oNew);
}

/**
 * Creates a new instance of the object's class and copies
 * all public fields of the object into it.
 */
private Object cloneObject(Object oOld)
    throws InstantiationException, ClassNotFoundException,
    IllegalAccessException, NoSuchMethodException,
    InvocationTargetException
{
    Class oc = oOld.getClass();
    // The copy is built through the no-arg constructor and then given only the public field
    // values, so equals and hashCode can only agree if they depend on public fields or on state
    // the constructor sets the same way each time.
    Object oNew = oc.newInstance();
    Field[] oFs = oc.getFields();
    for(int ii = 0; ii < oFs.length; ii++) {
          Field f = oFs[ii];
          // Copies references, not deep values, so a mutable field object is shared between the
          // original and the copy.
          f.set(oNew, f.get(oOld));
    }
    return(oNew);
}

/**
 * Validates a primary key class made of several fields.
 *
 * RULES
 *  a complex PK class must follow these rules:
 *  - The PK class is public and has a public no-arg constructor.
 *  - All of the PK fields, including inherited ones, must be Public
 *  - All of the PK fields must be contained in the
 *    CMP fields of the bean.
 */
protected void
validateMultiFieldsPrimaryKeyClass(String common)
{
    // validates public PK class.

    if (!isPublic(m_pkClass)) {
        handleErrorMessage(common,
            ValidatorRsrc.NO_ARG_CONSTRUCTOR_ERR, m_pkClass.getName(), null);
    }

    // validates public no-argument constructor.

    if (!hasPublicNoArgConstructor(m_pkClass)) {
        handleErrorMessage(common,
            ValidatorRsrc.NO_ARG_CONSTRUCTOR_ERR, m_pkClass.getName(), null);
    }

    ArrayList pkFields = new ArrayList();

    Class pkcls = m_pkClass;
    while (pkcls != null) {
        // Walks the hierarchy up to and including Object; static fields are skipped, so every
        // instance field in the hierarchy must be public and be named as a CMP field.
        Field [] fields = pkcls.getDeclaredFields();
        int fieldsSize = fields.length;
        for (int ii = 0; ii < fieldsSize; ii++) {
            if (!Modifier.isStatic(fields[ii].getModifiers())) {
                pkFields.add(fields[ii]);
            }
        }
        pkcls = pkcls.getSuperclass();
    }

    String [] cmpNames = m_info.getCMPFields();

    int size = pkFields.size();
    for (int ii = 0; ii < size; ii++) {
        Field f = (Field)pkFields.get(ii);
        String fieldName = f.getName();
        int m = f.getModifiers();
        if (!Modifier.isPublic(m)) {
            handleErrorMessage(common, ValidatorRsrc.NOT_PUBLIC_ERR, fieldName, null); 
        }

        // Validates that of the user defined PK fields must be contained
        // in the CMP fields.

        boolean foundit = false;
        // With no CMP fields configured, every primary key field is reported as error 27.
        if (cmpNames != null) {
            int ii1 = 0;
            for (int ll = cmpNames.length; ii1 < ll; ii1++) {
                String cmpFieldName = cmpNames[ii1];
                // Field names are matched exactly, so case must match.
                if (cmpFieldName.equals(fieldName)) {
                    foundit = true;
                    break;
                }
            }
        }
        if (!foundit) {
            handleErrorMessage(common, ValidatorRsrc.MULTI_PK_ERR, fieldName, null); 
        }
    }
}


/**
 * Returns whether a transaction attribute may be set for the given
 * method. Framework methods of the EJB object and home interfaces
 * return false.
 *
 */
protected boolean
txnAttributeSettable(Method method)
{
    Class cls = method.getDeclaringClass();
    String clsName = cls.getName();

    // Component interfaces.

    if (clsName.equals("javax.ejb.EJBObject") || clsName.equals("javax.ejb.EJBLocalObject")) {

        // Gets the method name.

        String methodName = method.getName();

        if (methodName.equals("getEJBHome")) {
            return (false);
        }
        if (methodName.equals("getEJBLocalHome")) {
            return (false);
        }
        if (methodName.equals("getHandle")) {
            return (false);
        }
        if (methodName.equals("getPrimaryKey")) {
            return (false);
        }
        if (methodName.equals("isIdentical")) {
            return (false);
        }
    }
    
    // Home interfaces.

    if (clsName.equals("javax.ejb.EJBHome") || clsName.equals("javax.ejb.EJBLocalHome")) {

        // Gets the method name.

        String methodName = method.getName();

        if (methodName.equals("getEJBMetaData")) {
            return (false);
        }
        if (methodName.equals("getHomeHandle")) {
            return (false);
        }
    }

    return (true);
}

/**
 * Returns true if the specified class typed is can be used as a CMP
 * field type: either a type that is not stored as a BLOB, or a class
 * that implements java.io.Serializable or java.io.Externalizable.
 */
protected boolean
isLegalCMPType(Class cls)
{
    if (null == cls) {
        return (false);
    }
    // Types that are not stored as a BLOB are accepted without any serialization check.
    if (!DeployEJBUtil.storeAsBLOB(cls.getName())) {
        return (true);
    }
    if (implementsInterface(cls, "java.io.Serializable")) {
        return (true);
    }
    if (implementsInterface(cls, "java.io.Externalizable")) {
        return (true);
    }
    return (false);
}

// static class object cache:

static Class stringClass;
static Class booleanClass;
static Class byteClass;
static Class characterClass;
static Class doubleClass;
static Class floatClass;
static Class integerClass;
static Class longClass;
static Class shortClass;
static Class bigDecimalClass;
static Class bigIntegerClass;

// Loads a class by name, turning a missing class into an error.

static Class classForName(String name) {
	try {
		// Converts ClassNotFoundException into NoClassDefFoundError so that callers need not
		// declare it; the results are cached in the static fields above.
		return Class.forName(name);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
