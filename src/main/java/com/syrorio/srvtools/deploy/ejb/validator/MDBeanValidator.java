/*
 * Checks a message-driven bean class by reflection against a set of structural rules. The class
 * itself is checked first, then ejbCreate, onMessage and ejbRemove. Each failed rule is reported
 * through handleErrorMessage, tagged with a spec section, and checking then continues, so one run
 * gathers every problem. The class also fills in three base-class hooks: it accepts a transaction
 * attribute on any method, registers the onMessage(javax.jms.Message) method, and allows only
 * Required or NotSupported as the transaction attribute.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class MDBeanValidator extends BeanValidatorBase {
	private static final String STR_ON_MESSAGE = "onMessage";
	private static final String STR_MESSAGE = "javax.jms.Message";
	private static final String STR_MESSAGE_LISTENER = "javax.jms.MessageListener";

	public MDBeanValidator(BeanValidateInfo info, AgoValidatorResult result) {
		super(info, result);
	}

	/**
	 * None of these checks stops the ones after it; a class that is both abstract and final gets
	 * both errors, and the method checks still run.
	 */
	public void validateBean() {
		String spec = "15.7.2";
		String name = m_beanClass.getName();

		// implement MessageDrivenBean
		if (!implementsInterface(m_beanClass, "javax.ejb.MessageDrivenBean"))
			handleErrorMessage(spec, ValidatorRsrc.IMPLEMENTS_ERR, name, "javax.ejb.MessageDrivenBean");

		// implement javax.jms.MessageListener
		if (!implementsInterface(m_beanClass, STR_MESSAGE_LISTENER))
			handleErrorMessage(spec, ValidatorRsrc.IMPLEMENTS_ERR, name, STR_MESSAGE_LISTENER);

		// has access public
		if (!isPublic(m_beanClass))
			handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, name, null);

		// is abstract
		if (isAbstract(m_beanClass))
			handleErrorMessage(spec, ValidatorRsrc.IS_ABSTRACT_ERR, name, null);

		// is final
		if (isFinal(m_beanClass))
			handleErrorMessage(spec, ValidatorRsrc.IS_FINAL_ERR, name, null);

		// has a public constructor that takes no arguments
		if (!hasPublicNoArgConstructor(m_beanClass))
			handleErrorMessage(spec, ValidatorRsrc.NO_ARG_CONSTRUCTOR_ERR, name, null);

		// doesn't contain a finalize metod
		if (hasFinalizeMethod(m_beanClass)) {
			handleErrorMessage(spec, ValidatorRsrc.FINALIZE_ERR, name, null);
		}

		// validate methods
		validateMethods();

	}

	/**
	 * ejbCreate and ejbRemove are expected exactly once each, while onMessage only needs one
	 * overload that takes a single javax.jms.Message.
	 */
	private void validateMethods() {
		validateEJBCreate(getMethods(m_beanClass, "ejbCreate"));
		validateOnMessage(getMethods(m_beanClass, STR_ON_MESSAGE));
		validateEJBRemove(getMethods(m_beanClass, "ejbRemove"));
	}

	// create method

	private void validateEJBCreate(Method[] ejbCreate) {
		String spec = "15.7.3";
		// Any count other than one is reported, but only a null or empty array ends the check.
		// With two overloads, the error is logged and the first method is still checked.
		if (null == ejbCreate || ejbCreate.length != 1)
			handleErrorMessage(spec, ValidatorRsrc.ONLY_ONE_ERR, "ejbCreate", null);
		if (null == ejbCreate || ejbCreate.length == 0)
			return;
		Method method = ejbCreate[0];
		validateMethodModifiers(spec, method);
		Class[] paramTypes = method.getParameterTypes();
		// ejbCreate must take no arguments, so any parameter is reported.
		if (paramTypes.length > 0)
			handleErrorMessage(spec, ValidatorRsrc.BAD_ARG_ERR, method.getName(), null);
		if (throwsApplicationException(method))
			handleErrorMessage(spec, ValidatorRsrc.NO_APP_EX_ERR, method.getName(), null);
	}

	private void validateOnMessage(Method[] onMessage) {
		String spec = "15.7.4";
		int size;
		// Overloads are scanned in order. The first one taking a single javax.jms.Message is
		// checked, and the return skips the error below; any other overloads are ignored.
		if (null != onMessage) {
			size = onMessage.length;
			for (int i = 0; i < size; i++) {
				Method method = onMessage[i];
				if (isOnMessage(method)) {
					validateMethodModifiers(spec, method);
					// has throws clause
					if (throwsApplicationException(method)) {
						handleErrorMessage(spec, ValidatorRsrc.NO_APP_EX_ERR, method.getName(), null);
					}
					return;
				}
			}
		}
		// Reached when there are no onMessage methods at all or none has the right signature, for
		// example only onMessage(String).
		handleErrorMessage(spec, ValidatorRsrc.ONLY_ONE_ERR, STR_ON_MESSAGE, null);
	}

	private void validateEJBRemove(Method[] ejbRemove) {
		String spec = "15.7.5";
		if (null == ejbRemove || ejbRemove.length != 1)
			handleErrorMessage(spec, ValidatorRsrc.ONLY_ONE_ERR, "ejbRemove", null);
		if (null == ejbRemove || ejbRemove.length == 0)
			return;
		Method method = ejbRemove[0];
		validateMethodModifiers(spec, method);
		// should not have any param
		Class[] paramTypes = method.getParameterTypes();
		// Any parameter on ejbRemove is reported under the method name ejbRemove.
		if (paramTypes.length > 0)
			handleErrorMessage(spec, ValidatorRsrc.BAD_ARG_ERR, "ejbRemove", null);
		// has throws clause
		if (throwsApplicationException(method))
			handleErrorMessage(spec, ValidatorRsrc.NO_APP_EX_ERR, method.getName(), null);
	}

	private void validateMethodModifiers(String spec, Method method) {
		// Each modifier rule is reported on its own, so a public static final method that returns
		// a value gets three errors.
		int m = method.getModifiers();
		// must be public
		if (!Modifier.isPublic(m))
			handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, method.getName(), null);
		// must not be final
		if (Modifier.isFinal(m))
			handleErrorMessage(spec, ValidatorRsrc.IS_FINAL_ERR, method.getName(), null);
		// must not be static
		if (Modifier.isStatic(m))
			handleErrorMessage(spec, ValidatorRsrc.IS_STATIC_ERR, method.getName(), null);
		// return void
		if (void.class != method.getReturnType())
			handleErrorMessage(spec, ValidatorRsrc.NOT_RETURN_NULL_ERR, method.getName(), null);
	}

	// implements
	protected boolean txnAttributeSettable(Method method) {
		// Every method of this bean may carry a transaction attribute.
		return true;
	}

	// registers the onMessage(javax.jms.Message) method, if present
	protected void populateBeanInfos() {
		// Only the first overload with the right signature is registered, the same one that
		// validateOnMessage checks.
		Method[] onMessage = getMethods(m_beanClass, STR_ON_MESSAGE);
		if (null != onMessage) {
			int size = onMessage.length;
			for (int i = 0; i < size; i++) {
				if (isOnMessage(onMessage[i])) {
					addMethod(onMessage[i]);
					return;
				}
			}
		}
	}

	// util

	private boolean isOnMessage(Method method) {
		// must be named "onMessage"
		if (!method.getName().equals(STR_ON_MESSAGE))
			return false;
		Class[] params = method.getParameterTypes();
		// The parameter is matched by its exact class name, so a parameter whose type is a subtype
		// of javax.jms.Message does not count.
		if (params.length == 1 && params[0].getName().equals(STR_MESSAGE)) {
			return true;
		}
		return false;
	}

	// 17.4.1
	// For message-driven beans the transaction attribute
	// should be either Required or NotSupported.
	protected void validateTransactionAttr(AgoValidatorResult result, String name, String[] args, String iface,
			String txnType) {
		// it should be either
		// MessageDrivenBean:onMessage(javax.jms.Message)
		// MessageDrivenBean:*
		// MessageDrivenBean:*(*)
		if ((name.equals("*") || (name.equals(MDBeanValidator.STR_ON_MESSAGE) && (null == args || 1 == args.length)))) {
			// A wildcard name, or onMessage with no argument list or with one argument, is
			// accepted here; the argument's type is not compared. For such a method, any
			// transaction attribute other than Required or NotSupported, such as Mandatory, is an
			// error.
			if (!"Required".equals(txnType) && !"NotSupported".equals(txnType))
				result.handleErrorMessage("17.4.1", null, ValidatorRsrc.BAD_TRANS_ATTRIBUTE, txnType, makeMethodString(name, args));
			return;
		}
		// Any other method name gives a warning, not an error, and its transaction attribute is
		// not checked.
		result.handleWarningMessage(null, null, ValidatorRsrc.METHOD_NOT_FOUND_WARN, makeMethodString(name, args), null);
	}

}
