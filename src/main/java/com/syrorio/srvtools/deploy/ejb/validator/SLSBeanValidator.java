package com.syrorio.srvtools.deploy.ejb.validator;

import java.lang.reflect.Method;

/**
 * Adds stateless-specific create rules ahead of the common session bean checks.
 */
class SLSBeanValidator extends SBeanValidator {
	
	SLSBeanValidator(BeanValidateInfo beanInfo,AgoValidatorResult result) {
		super(beanInfo, result);
	}

	// This method is only called when not keeping state.
	// Home allows only one create method.

	protected void validateCreates() {

		// These run before the inherited checks, so a bad create count is reported first, followed
		// by the per-method errors.
		validateStatelessCreate("7.10.6", m_remoteHome);
		validateStatelessCreate("7.10.8", m_localHome);
		super.validateCreates();
	}

	// Home allows only one create method with no arguments.

	private void validateStatelessCreate(String spec, Class iface) {

		if (null == iface) {
			return;
		}

		Method methods[] = getMethods(iface, "create");
		// getMethods may match by prefix, so the exact name is checked as well; overloaded creates
		// also fail the single-method rule.
		if (null == methods || methods.length != 1 || !methods[0].getName().equals("create")) {
			handleErrorMessage(spec, ValidatorRsrc.ONLY_ONE_ERR, "create", null);
		} else {
			Class[] args = methods[0].getParameterTypes();
			// A stateless create must take no arguments.
			if (args.length != 0) {
				handleErrorMessage(spec, ValidatorRsrc.BAD_ARG_ERR, methods[0].getName(), null);
			}
		}
	}
}
