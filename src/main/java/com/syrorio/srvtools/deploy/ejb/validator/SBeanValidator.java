/*
 * Checks a session bean's home, component and bean classes by reflection, and its deployment-plan
 * element by reading child text. validateBean runs the checks in a fixed order: at least one home
 * interface, then each home, then at least one component interface, then each component interface,
 * and last the bean class. validateBeanClass in turn runs validateCreates and then
 * validateBusinessMethods. Every check reads the shared m_* class fields set up by the base class.
 * Each failure is reported through handleErrorMessage or handleWarningMessage with a spec string,
 * and checking goes on after a failure, so one run can report many problems.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;

/**
 * Subclasses can override the protected validate methods; the stateless variant adds its own
 * create checks before calling validateCreates here.
 */
class SBeanValidator extends BeanValidatorBase implements EJBDPConstants {
	
	public SBeanValidator(BeanValidateInfo beanInfo,AgoValidatorResult result) {
		super(beanInfo, result);
	}

	/**
	 * The order matters because validateBeanClass compares the bean against the home and component
	 * interfaces that the earlier steps have already checked.
	 */
	public void validateBean() {
		
		String spec = "7.10.1";

		// If both homes are absent, only this one error is raised, because validateRemoteHome and
		// validateLocalHome return at once on null.
		if ( m_remoteHome==null && m_localHome==null)
			handleErrorMessage(spec, ValidatorRsrc.NEED_ONE_ERR, "home interface", null);

		validateRemoteHome();
		validateLocalHome();
		
		if ( m_remoteInterface==null && m_localInterface==null)
				handleErrorMessage(spec, ValidatorRsrc.NEED_ONE_ERR, "component interface", null);
		
		validateRemoteInterface();
		validateLocalInterface();
		validateBeanClass();
		
	}

	/**
	 * Reports an error when neither JNDI name child is present, then checks the optional timeout,
	 * then hands the element to the base class.
	 */
	public void validateDeploymentPlan(Element sessionBean) {
		boolean foundone = false;
		// JDOM returns null only when the child is absent, so an empty beanJNDIName element still
		// counts as present.
		if( null!=sessionBean.getChildTextTrim("beanJNDIName")) {
			foundone = true;
		}
		if( null!=sessionBean.getChildTextTrim("beanLocalJNDIName") ) {
			foundone = true;
		}
		if (foundone == false) {
			m_result.handleErrorMessage(null, sessionBean, ValidatorRsrc.NEED_ONE_ERR, "beanJNDIName or beanLocalJNDIName",null);
		}
		
		// if a timeout was specified, it must be an integer greater than zero
		String timeout = sessionBean.getChildTextTrim("timeout");
		if ( null != timeout ) {
			try {
				// The text is already trimmed, so " 30 " parses to 30 and passes; "0" or "-5" is
				// reported with BAD_TIMEOUT_WARN.
				int t = Integer.parseInt(timeout);
				if (t <= 0) {
					m_result.handleErrorMessage(null,sessionBean,ValidatorRsrc.BAD_TIMEOUT_WARN, timeout, null);
				}
			}
			catch (NumberFormatException ex) {
				// Non-numeric text such as "abc" lands here and is reported with the parser's
				// message instead of the timeout value.
				m_result.handleErrorMessage(null,sessionBean,ValidatorRsrc.CAUGHT_EX_ERR,ex.getMessage(),null);
			}
		}

		// The base-class checks run whatever the outcome above.
		super.validateDeploymentPlan(sessionBean);
	}
	
	//-----------------------
	// Remote Home Interface
	//-----------------------
	protected void validateRemoteHome() {
		//
		// Bean may not have a remote home! Many enterprise beans are written only for local access.
		// If the remote home is not defined, validation is unnecessary...
		//
		if( null == m_remoteHome) 
			return;
		
		String spec = "7.10.6";
		if (!extendsInterfaces(m_remoteHome,"javax.ejb.EJBHome")) {
			handleErrorMessage(spec, ValidatorRsrc.EXTENDS_ERR, m_remoteHome.getName(), "javax.ejb.EJBHome");
		}
		
		// Each method returned by getMethods that lacks RemoteException in its throws clause
		// raises its own error.
		validateRemoteMethods(spec,m_remoteHome);

	}
	
	//-----------------------------------------
	// Local Home Interface
	//-----------------------------------------

	protected void validateLocalHome() {
		
		if( null == m_localHome)
			return;
		
		String spec = "7.10.8";

		if (!extendsInterfaces(m_localHome,"javax.ejb.EJBLocalHome")) {
			handleErrorMessage(spec, ValidatorRsrc.EXTENDS_ERR, m_localHome.getName(), "javax.ejb.EJBLocalHome");
		}
		
		// Local methods follow the opposite rule: declaring RemoteException is the error.
		validateLocalMethods(spec,m_localHome);
		
	}


	protected void validateRemoteInterface() {
		
		if (null == m_remoteInterface ) 
			return;
		
		String spec = "7.10.5";

		if (!extendsInterfaces(m_remoteInterface,"javax.ejb.EJBObject")) {
			handleErrorMessage(spec, ValidatorRsrc.EXTENDS_ERR, m_remoteInterface.getName(), "javax.ejb.EJBObject");
		}

		validateRemoteMethods(spec, m_remoteInterface);
	}

	//-----------------------------------------
	// Local Interface
	//-----------------------------------------

	protected void validateLocalInterface() {
		
		if (null == m_localInterface )
			return;
		
		String spec = "7.10.7";

		if (!extendsInterfaces(m_localInterface,"javax.ejb.EJBLocalObject")) {
			handleErrorMessage(spec, ValidatorRsrc.EXTENDS_ERR, m_localInterface.getName(), "javax.ejb.EJBLocalObject");
		}

		validateLocalMethods(spec, m_localInterface);
		
	}

	/**
	 * Emits one REMOTE_EX_ERR per offending method, so an interface with three such methods gives
	 * three messages.
	 */
	private void validateRemoteMethods(String spec, Class cl) {
		
		Method[] methods = getMethods(cl, null);
		
		int size = methods.length;
		for (int i = 0; i < size; i++) {
			Method method = methods[i];
			if (!throwsRemoteException(method)) {
				handleErrorMessage(spec, ValidatorRsrc.REMOTE_EX_ERR, method.getName(), null);
			}
		}
	}

	/**
	 * Mirror of validateRemoteMethods: a method fails here when it does declare RemoteException.
	 */
	private void validateLocalMethods(String spec, Class cl) {
		
		Method[] methods = getMethods(cl, null);
		
		int size = methods.length;
		for (int i = 0; i < size; i++) {
			Method method = methods[i];
			if (throwsRemoteException(method)) {
				handleErrorMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
			}
		}
	}
	
	//-----------------------------------------
	// Bean Class
	//-----------------------------------------
	protected void validateBeanClass() {
		
		String spec = "7.10.2";
		
		// m_beanClass must be non-null, since its name is read before any check.
		String name = m_beanClass.getName();
		
		// must implement javax.ejb.SessionBean
		if (!implementsInterface(m_beanClass, "javax.ejb.SessionBean")) {
			handleErrorMessage(spec, ValidatorRsrc.IMPLEMENTS_ERR, name, "javax.ejb.SessionBean");
		}
		
		// must be public
		if (!isPublic(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, name, null);
		}

		// must not be abstract
		if (isAbstract(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.IS_ABSTRACT_ERR, name, null);
		}

		// must not be final
		if (isFinal(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.IS_FINAL_ERR, name, null);
		}

		// must have a public no-arg constructor
		if (!hasPublicNoArgConstructor(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.NO_ARG_CONSTRUCTOR_ERR, name, null);
		}

		// may not define the finalize method
		if (hasFinalizeMethod(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.FINALIZE_ERR, name, null);
		}

		// should not implement the home interfaces
		if (null != m_remoteHome) {
			String interfaceName = m_remoteHome.getName();
			if (implementsInterface(m_beanClass, interfaceName)) {
				handleWarningMessage(spec, ValidatorRsrc.NO_BEAN_INTERFACE_WARN);
			}
		}

		if (null != m_localHome) {
			String interfaceName = m_localHome.getName();
			if (implementsInterface(m_beanClass, interfaceName)) {
				handleWarningMessage(spec, ValidatorRsrc.NO_BEAN_INTERFACE_WARN);
			}
		}
		// Create methods are checked before business methods.
		validateCreates();

		validateBusinessMethods();
	}

	//-----------------------------------------
	// Create and ejbCreate methods
	//-----------------------------------------

	protected void validateCreates() {

		// The single ejbCreate list is matched against the remote creates and then against the
		// local creates.
		Method[] ejbcreates = getMethods(m_beanClass, "ejbCreate");
		Method[] homecreates = getMethods(m_remoteHome, "create");

		// Remote create checks run only when getMethods gave back an array for the remote home.
		if (null != homecreates) {
			validateCreate("7.10.6", homecreates, m_remoteInterface);
			matchCreate("7.10.6", ejbcreates, homecreates);
		}

		homecreates = getMethods(m_localHome, "create");

		if (null != homecreates) {
			validateCreate("7.10.8", homecreates, m_localInterface);
			matchCreate("7.10.8", ejbcreates, homecreates);
		}

		validateEJBCreate(ejbcreates);
	}

	// 7.10.6 and 7.10.8
	protected void matchCreate(String spec, Method[] ejbcreates, Method[] homecreates) {

		// For each home create, the first ejbCreate with an equal signature is taken, and its
		// throws clause is checked against the home method. Example: home create(String) pairs
		// with ejbCreate(String), while create(int) with no counterpart raises MATCH_METHOD_ERR.
		if (homecreates == null) {
			return;
		}

		int size = homecreates.length;
		for (int i = 0; i < size; i++) {

			Method homecreate = homecreates[i];
			boolean foundit = false;

			int l = ejbcreates.length;
			for (int j = 0; j < l; j++) {

				if (ejbMethodsEqual(homecreate, ejbcreates[j])) {
					throwIsSuperSet(spec, homecreate, ejbcreates[j]);
					foundit = true;
					break;
				}
			}
			if (!foundit) {
				handleErrorMessage(spec, ValidatorRsrc.MATCH_METHOD_ERR, homecreate.getName(), "ejbCreate");
			}
		}
	}

	/**
	 * Each home create must throw CreateException and return exactly returnClass.
	 */
	protected void validateCreate(String spec, Method[] homecreates, Class returnClass) {
		
		if (null == homecreates) {
			return;
		}

		int size = homecreates.length;
		for (int i = 0; i < size; i++) {
			Method method = homecreates[i];
			
			if (!throwsException(method, "javax.ejb.CreateException")) {
				handleErrorMessage(spec, ValidatorRsrc.CREATE_EX_ERR, method.getName(), method.getName());
			}
			
			Class cl = method.getReturnType();
			// The test is equality, not assignability. A create that returns a subtype of the
			// component interface is still reported, and when returnClass is null every create is
			// reported.
			if (!cl.equals(returnClass)) {
				handleErrorMessage(spec, ValidatorRsrc.BAD_RETURN_ERR, cl.getName(), null);
			}
		}
	}

	// 7.10.3
	
	protected void validateEJBCreate(Method[] methods) {
		String spec = "7.10.3";
		
		// No ejbCreate list means one missing-method error and nothing further checked.
		if (null == methods) {
			handleErrorMessage(spec, ValidatorRsrc.MISSING_METHOD_ERR, "ejbCreate", null);
			return;
		}

		int size = methods.length;
		for (int i = 0; i < size; i++) {
			Method method = methods[i];

			publicNonStaticFinalMethod(spec, method);

			if (throwsRemoteException(method)) {
				handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
			}
			
			// Each ejbCreate must return void.
			if (void.class != method.getReturnType()) {
				handleErrorMessage(spec, ValidatorRsrc.NOT_RETURN_NULL_ERR, method.getName(), null);
			}
		}
	}
	
	//------------------------
	// Business methods
	//------------------------
	protected void validateBusinessMethods() {

		// The map holds one entry per method name, each an ArrayList of the bean's methods with
		// that name, so overloads share an entry.
		HashMap beanmethods = new HashMap();
		fillMethodsMap(m_beanClass, beanmethods);

		// The same bean map serves both the remote and the local interface.
		implementsMethods("7.10.5", beanmethods, m_remoteInterface);
		implementsMethods("7.10.7", beanmethods, m_localInterface);
	}

	private void implementsMethods(String spec, HashMap beanmethods,Class iface) {

		if ( null == iface) {
			return;
		}
		
		String sSection = "7.10.4";

		Method[] ifacemethods = getMethods(iface, null);

		int size = ifacemethods.length;
		for (int i = 0; i < size; i++) {
			Method method = ifacemethods[i];
			
			Class declaingClass = method.getDeclaringClass();
			// Methods declared by EJBObject, EJBLocalObject and other javax.ejb.EJB* types are
			// skipped; the bean does not implement them itself.
			if (declaingClass.getName().startsWith("javax.ejb.EJB")) {
				continue;
			}
			
			String name = method.getName();

			// The lookup is by name first, and then each overload is compared with methodsEqual
			// until one matches.
			ArrayList array = (ArrayList) beanmethods.get(name);
			if (array != null) {
				boolean foundit = false;

				int l = array.size();
				for (int j = 0; j < l; j++) {
					Method beanmethod = (Method) array.get(j);
					if (methodsEqual(method, beanmethod)) {
						validateBusinessMethod(sSection, beanmethod);
						throwIsSuperSet(spec, method, beanmethod);
						foundit = true;
						break;
					}
				}
				if (foundit) {
					continue;
				}
			}
			// Reached when the name is absent from the map or no overload matched.
			handleErrorMessage(spec, ValidatorRsrc.NEED_METHOD_ERR, name, null);
		}
	}

	private void validateBusinessMethod(String spec, Method method) {
		
		publicNonStaticFinalMethod(spec, method);
		
		if (throwsRemoteException(method)) {
			handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
		}

		// A business method named, say, ejbLoad is an error because the ejb prefix is rejected.
		if (method.getName().startsWith("ejb")) {
			handleErrorMessage(spec, ValidatorRsrc.EJB_BUSINESS_METHODNAME_ERR, method.getName(), null);
		}
	}

	/**
	 * The three modifier checks are independent, so one method can raise up to three messages.
	 */
	private void publicNonStaticFinalMethod(String spec, Method method) {

		int mod = method.getModifiers();
		String name = method.getName();
		
		if (!Modifier.isPublic(mod)) {
			handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, name, null);
		}
		if (Modifier.isFinal(mod)) {
			handleErrorMessage(spec, ValidatorRsrc.IS_FINAL_ERR, name, null);
		}
		if (Modifier.isStatic(mod)) {
			handleErrorMessage(spec, ValidatorRsrc.IS_STATIC_ERR, name, null);
		}
	}
	
	// Transaction attributes can't be set on the EJBObject/EJBLocalObject
	// methods or on methods of the home interfaces.

	protected boolean txnAttributeSettable(Method method) {

		// Returns false for EJBObject and EJBLocalObject methods and for methods declared by
		// either home or any of its supertypes.
		Class cl = method.getDeclaringClass();
		String name = cl.getName();
		
		if ( name.equals("javax.ejb.EJBObject") ||
			 name.equals("javax.ejb.EJBLocalObject") )
			return false;
		
		if (null != m_remoteHome) {
			// isAssignableFrom is true when cl is the home itself or any interface it extends,
			// such as EJBHome.
			if (cl.isAssignableFrom(m_remoteHome)) {
				return false;
			}
		}
		
		if (null != m_localHome) {
			if (cl.isAssignableFrom(m_localHome)) {
				return false;
			}
		}

		return true;
	}
	
	
}
