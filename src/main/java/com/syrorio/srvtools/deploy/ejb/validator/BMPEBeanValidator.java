/*
 * Checks a bean-managed entity bean by overriding each validation hook of the parent validator and
 * passing the section label that applies as the spec argument of an inherited overload, so each
 * reported message carries that label. Most hooks only delegate. The class itself checks several
 * things: that the bean class is not abstract, and that each ejbCreate returns the primary-key
 * class. For each finder on the remote and local homes it checks that the finder throws
 * FinderException, returns an allowed type and has a matching ejbFind in the bean class. It also
 * checks that a home declares findByPrimaryKey. It reads the inherited fields m_beanClass,
 * m_pkClass, m_remoteHome, m_localHome, m_remoteInterface and m_localInterface.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import java.lang.reflect.Method;
import java.util.HashMap;

class BMPEBeanValidator extends EBeanValidator
{
	public BMPEBeanValidator(BeanValidateInfo beanData, 
							 AgoValidatorResult result)
	{
		super(beanData, result);				
	}

	public void validateBean()
	{
		validate("12.2.2");
	}

	protected void validateRemoteHome()
	{
		validateRemoteHome("12.2.9");
	}

	protected void validateLocalHome()
	{
		validateLocalHome("12.2.11");
	}

	protected void validateRemoteInterface()
	{
		validateRemoteInterface("12.2.8");
	}

	protected void validateLocalInterface()
	{
		validateLocalInterface("12.2.10");
	}

	protected void validateBeanClass()
	{
		String spec = "12.2.2";
		validateBeanClass(spec);

		// The abstract check runs after the shared bean-class checks, and an abstract class is
		// reported as an error.
		if (isAbstract(m_beanClass))
		{
			handleErrorMessage(spec, ValidatorRsrc.IS_ABSTRACT_ERR, m_beanClass.getName(), null);
		}
	}

	protected void validateCreates()
	{
		validateCreates("12.2.9", "12.2.11");
	}

	protected void validateEJBCreate(Method[] ejbCreate)
	{
		String spec = "12.2.3";

		if (null == ejbCreate)
		{
			return;
		}

		int size = ejbCreate.length;
		for (int i = 0; i < size; i++)
		{
			Method md = ejbCreate[i];
			publicNonStaticFinalMethod(spec, md);
			// A RemoteException in the throws clause is reported only as a warning, and the
			// return-type check below still runs.
			if (throwsRemoteException(md))
			{
				handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, md.getName(), null);
			}

			Class cl = md.getReturnType();
			// Comparing class names rather than Class objects makes the match hold even if the two
			// classes were loaded by different loaders.
			if (!cl.getName().equals(m_pkClass.getName()))
			{
				handleErrorMessage(spec, ValidatorRsrc.RETURN_PKTYPE_ERR, cl.getName(), m_pkClass.getName());
			}
		}
	}

	protected void validateEJBPostCreate(Method[] ejbPostCreate)
	{
		validateEJBPostCreate("12.2.4", ejbPostCreate);
	}

	protected void validateFinders()
	{
		// The bean's ejbFind methods are collected once and matched against each home in turn. A
		// home for which getMethods returns null is skipped entirely. The ejbFind methods are then
		// checked on their own, whether or not a home had finders.
		Method[] ejbFinder = getMethods(m_beanClass, "ejbFind");
		Method[] finder = getMethods(m_remoteHome, "find");

		if (null != finder)
		{
			String spec = "12.2.9";
			validateFinder(spec, finder, m_remoteInterface);
			matchFinder(spec, ejbFinder, finder);
		}

		finder = getMethods(m_localHome, "find");
		if (null != finder)
		{
			String spec = "12.2.11";
			validateFinder(spec, finder, m_localInterface);
			matchFinder(spec, ejbFinder, finder);
		}

		validateEJBFind(ejbFinder);
	}

	private void validateFinder(String spec,
								Method[] finder,
								Class returnClass)
	{
		// Stays false unless a finder named findByPrimaryKey is seen, so a null finder array also
		// ends in the FIND_BY_PK_ERR error.
		boolean foundit = false;

		if (null != finder)
		{
			int size = finder.length;
			for (int i = 0; i < size; i++)
			{
				Method md = finder[i];
				if (!throwsException(md, "javax.ejb.FinderException"))
				{
					handleErrorMessage(spec, ValidatorRsrc.FINDER_EX_ERR, md.getName(), null);
				}

				Class cl = md.getReturnType();
				String returnType = cl.getName();
				// A null returnClass skips this check. Otherwise the return type must be the
				// component interface or one of Enumeration, Collection or Set. For example, a
				// finder returning java.util.List is reported.
				if (null != returnClass && !returnType.equals(returnClass.getName()) &&
					!returnType.equals("java.util.Enumeration") &&
					!returnType.equals("java.util.Collection") &&
					!returnType.equals("java.util.Set"))
				{
					handleErrorMessage(spec, ValidatorRsrc.BAD_RETURN_ERR, returnType, md.getName());
				}

				if (md.getName().equals("findByPrimaryKey"))
				{
					foundit = true;
					validateFindByPrimaryKey("12.2.11", md, returnClass);
				}
			}
		}

		if (!foundit)
		{
			handleErrorMessage(spec, ValidatorRsrc.FIND_BY_PK_ERR);
		}			
	}

	private void matchFinder(String spec,
							 Method[] ejbFind,
							 Method[] finders)
	{
		if (finders == null)
		{
			return;
		}

		int size = finders.length;
		for (int i = 0; i < size; i++)
		{
			Method finder = finders[i];
			boolean foundit = false;

			// the bean class may declare no ejbFind methods at all
			int l = (null == ejbFind) ? 0 : ejbFind.length;
			for (int j = 0; j < l; j++)
			{
				if (ejbMethodsEqual(finder, ejbFind[j]))
				{
					throwIsSuperSet(spec, finder, ejbFind[j]);
					foundit = true;
					break;
				}
			}

			if (!foundit)
			{
				handleErrorMessage(spec, ValidatorRsrc.MATCH_METHOD_ERR, finder.getName(), "ejbFind");
			}
		}
	}

	private void validateEJBFind(Method[] ejbFind)
	{
		String spec = "12.2.5";

		if (null == ejbFind)
		{
			return;
		}

		int size = ejbFind.length;
		for (int i = 0; i < size; i++)
		{
			Method md = ejbFind[i];
			publicNonStaticFinalMethod(spec, md);
			if (throwsRemoteException(md))
			{
				handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, md.getName(), null);
			}

			String className = md.getReturnType().getName();
			// An ejbFind must return the primary-key class or one of the three collection types.
			// For example, ejbFindByName returning java.util.List produces RETURN_PKTYPE_ERR.
			if (!className.equals("java.util.Enumeration") &&
				!className.equals("java.util.Collection") &&
				!className.equals("java.util.Set") &&
				!className.equals(m_pkClass.getName()))
			{
				handleErrorMessage(spec, ValidatorRsrc.RETURN_PKTYPE_ERR, className, m_pkClass.getName());
			}
		}		
	}

	protected void validateHomeMethods()
	{
		validateHomeMethods("12.2.9", "12.2.11");
	}

	protected void validateEJBHomeMethods(Method[] ejbHomeMethod)
	{
		validateEJBHomeMethods("12.2.6", ejbHomeMethod);
	}

	protected void validateBusinessMethods()
	{
		validateBusinessMethods("12.2.8", "12.2.10");
	}

	protected void implementsMethods(String spec,
									 HashMap map,
									 Class iface)
	{
		// Puts the fixed label "12.2.7" ahead of the caller's spec when calling the four-argument
		// overload.
		implementsMethods("12.2.7", spec, map, iface);
	}

	protected void validatePrimaryKeyClass()
	{
		validatePrimaryKeyClass("12.2.12");
	}
}
