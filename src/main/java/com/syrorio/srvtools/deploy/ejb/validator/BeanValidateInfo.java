/*
 * Holds what the validator needs about one bean element of a deployment descriptor: the bean's
 * name and kind, and the class names of its homes, component interfaces, bean class and
 * primary-key class. For container-managed entities it also holds the persistent and relationship
 * field names and the query entries. The constructor parses the element and only then registers
 * the object with the result, so the result sees filled fields. Classes are loaded on demand by
 * index through the supplied loader. Query entries are grouped by method name and matched to a
 * reflected Method by parameter list when hasEJBQL or validateEJBQL is called.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;

class BeanValidateInfo implements EJBDDConstants
{
	//Bean types
	private static final int SLS_BEAN 		= 0;
	private static final int SFS_BEAN 		= 1;
	private static final int BMPE_BEAN 		= 2;
	private static final int CMPE_BEAN 		= 3;
	private static final int MD_BEAN 		= 4;

	//Interface types
	public static final int R_HOME_IFACE 	= 0;
	public static final int L_HOME_IFACE 	= 1;
	public static final int R_IFACE 		= 2;
	public static final int L_IFACE 		= 3;
	public static final int BEAN_CLASS 		= 4;
	public static final int PK_CLASS 		= 5;
	/**
	 * One more than the highest interface index above. It sizes m_classNames so that each public
	 * index names one slot.
	 */
	private static final int MAX_CLASS 		= 6;

	//Bean data
	private final AgoEJBValidator m_validator;
	private final ClassLoader m_loader;
	private final AgoValidatorResult m_result;
	private String m_beanName;
	private int m_beanType;

	//Interface classes
	private String[] m_classNames;

	//Bean data
	private String m_cmpFields[];
	private String m_cmrFields[];

	//EJBQL
	private HashMap m_ejbQL;

	BeanValidateInfo(AgoEJBValidator validator,
					 Element bean,
					 ClassLoader loader,
					 AgoValidatorResult result)
	{
		// The array and map are created before parsing because the populate methods write straight
		// into them.
		m_classNames = new String[MAX_CLASS];
		m_ejbQL = new HashMap();
		m_validator = validator;
		m_loader = loader;
		m_result = result;
		parseDeploymentDescriptor(bean);
		// Registration comes last, after all fields are set from the descriptor.
		m_result.setBeanValidateInfo(this);
	}

	AgoEJBValidator getEJBValidator()
	{
		return m_validator;
	}

	String getArchiveName()
	{
		return m_validator.getArchiveName();
	}

	boolean isLocal(String iface)
	{
		return m_validator.isLocal(iface);
	}

	boolean isRemote(String iface)
	{
		return m_validator.isRemote(iface);
	}

	boolean isSLSBean()
	{
		return (SLS_BEAN == m_beanType);
	}

	boolean isSFSBean()
	{
		return (SFS_BEAN == m_beanType);
	}

	boolean isBMPEBean()
	{
		return (BMPE_BEAN == m_beanType);
	}

	boolean isCMPEBean()
	{
		return (CMPE_BEAN == m_beanType);
	}

	boolean isMDBean()
	{
		return (MD_BEAN == m_beanType);
	}

	String[] getRemoteInterfaces()
	{
		// Returns {home, remote} only when a remote home is named, so the remote component slot in
		// the returned pair may still be null.
		if (null == m_classNames[R_HOME_IFACE])
		{
			return null;
		}

		String[] ss = { m_classNames[R_HOME_IFACE], m_classNames[R_IFACE] };
		return ss;
	}

	String[] getLocalInterfaces()
	{
		if (null == m_classNames[L_HOME_IFACE])
		{
			return null;
		}

		String[] ss = { m_classNames[L_HOME_IFACE], m_classNames[L_IFACE] };
		return ss;
	}

	public ClassLoader getClassLoader()
	{
		return m_loader;
	}

	/*
		Parses out deployment descriptor information for specific bean
	*/
	private void parseDeploymentDescriptor(Element bean)
	{
		// The element's tag name alone picks the kind of bean. Message-driven beans get their type
		// set here because populateMDBean does not set it.
		String beanType = bean.getName();

		if (beanType.equals("session"))
		{
			populateSessionBean(bean);
		}
		else if (beanType.equals("entity"))
		{
			populateEntityBean(bean);
		}
		else if (beanType.equals("message-driven"))
		{
			m_beanType = MD_BEAN;
			populateMDBean(bean);
		}
		else
		{
			DeployEJBUtil.dumpElement(bean);
			// For any other tag, the element is dumped and an unchecked exception is thrown, so
			// construction fails.
			throw new RuntimeException("unsupported bean type: " + beanType);
		}
	}

	private void populateSessionBean(Element bean)
	{
		m_beanName = getChildText(bean, "ejb-name");
		// The default is stateless. Only the exact text "Stateful" switches the type, so a missing
		// or differently cased session-type leaves the bean stateless.
		m_beanType = SLS_BEAN;
		String s = getChildText(bean, "session-type");
		if ("Stateful".equals(s))
		{
			m_beanType = SFS_BEAN;
		}

		m_classNames[R_HOME_IFACE] = getChildText(bean, "home");
		m_classNames[L_HOME_IFACE] = getChildText(bean, "local-home");
		m_classNames[R_IFACE] = getChildText(bean, "remote");
		m_classNames[L_IFACE] = getChildText(bean, "local");
		m_classNames[BEAN_CLASS] = getChildText(bean, "ejb-class");
	}

	private void populateEntityBean(Element bean)
	{
		m_beanName = getChildText(bean, "ejb-name");
		// The default is bean-managed. Only the exact text "Container" makes the bean
		// container-managed and reads its fields and queries. Slots whose elements are absent stay
		// null.
		m_beanType = BMPE_BEAN;
		String s = getChildText(bean, "persistence-type");
		if ("Container".equals(s))
		{
			m_beanType = CMPE_BEAN;
			populateCMPEBeanInfo(bean);
		}

		m_classNames[R_HOME_IFACE] = getChildText(bean, "home");
		m_classNames[L_HOME_IFACE] = getChildText(bean, "local-home");
		m_classNames[R_IFACE] = getChildText(bean, "remote");
		m_classNames[L_IFACE] = getChildText(bean, "local");
		m_classNames[BEAN_CLASS] = getChildText(bean, "ejb-class");
		m_classNames[PK_CLASS] = getChildText(bean, "prim-key-class");
	}

	private void populateMDBean(Element bean)
	{
		m_beanName = getChildText(bean, "ejb-name");
		// Only the bean class is recorded, so the home, interface and key slots stay null.
		m_classNames[BEAN_CLASS] = getChildText(bean, "ejb-class");
	}

	private String getChildText(Element element, String text)
	{
		// Returns null when the child is missing, otherwise its text with surrounding whitespace
		// trimmed.
		Element child = element.getChild(text);
		if (child == null)
		{
			return null;
		}

		return child.getTextTrim();
	}

	private void populateCMPEBeanInfo(Element bean)
	{
		List cmpFields = bean.getChildren("cmp-field");
		int size = cmpFields.size();
		// The arrays stay null when no such children exist. Duplicates are still stored, with a
		// warning. For example, two cmp-field entries both named id fill both array slots and warn
		// on the second.
		if (0 != size)
		{
			HashSet cmpSet = new HashSet();
			m_cmpFields = new String[size];
            for (int i = 0; i < size; i++)
            {
				Element cmpField = (Element) cmpFields.get(i);
                String name = cmpField.getChildTextTrim("field-name");
				m_cmpFields[i] = name;
				if (!cmpSet.add(name))
				{
					m_result.handleWarningMessage(null, bean, ValidatorRsrc.DUPLICATE_FIELDS_ERR, name, null);
				}
			}
		}

		List cmrFields = bean.getChildren("cmr-field");
		size = cmrFields.size();
		if (0 != size)
		{
			HashSet cmrSet = new HashSet();
			m_cmrFields = new String[size];
            for (int i = 0; i < size; i++)
            {
				Element cmrField = (Element) cmrFields.get(i);
                String name = cmrField.getChildTextTrim("cmr-field-name");
				m_cmrFields[i] = name;
				if (!cmrSet.add(name))
				{
					m_result.handleWarningMessage(null, bean, ValidatorRsrc.DUPLICATE_FIELDS_ERR, name, null);
				}
			}
		}

		List queries = bean.getChildren("query");
		// Queries are recorded only on this container-managed path, so other beans have an empty
		// query map.
		for (int i = 0; i < queries.size(); i++)
		{
			Element query = (Element) queries.get(i);
			addQueryMethod(query);
		}
	}

	String getBeanName()
	{
        return m_beanName;
    }

	/**
	 * Returns null for an unset slot. A ClassNotFoundException is rethrown as a RuntimeException
	 * carrying only its message, and the stack trace is printed only when verbose.
	 */
	public Class getClass(int which)
	{
		try
		{
			String className = getClassName(which);
			if (null == className)
			{
				return null;
			}

			return m_loader.loadClass(className);
		}
		catch (ClassNotFoundException ex)
		{
			if (m_validator.verboseOn())
			{
				ex.printStackTrace();
			}

			throw new RuntimeException(ex.getMessage());
		}
	}

	private String getClassName(int which)
	{
		return m_classNames[which];
	}

	private void addQueryMethod(Element query)
	{
		Element method = query.getChild("query-method");
		String methodName = getChildText(method, "method-name");
		PvQueryMethod queryMethod = new PvQueryMethod(query);
		// Entries are kept in a list per method name, so overloaded methods with the same name
		// keep separate entries, which are told apart later by parameters.
		ArrayList list = (ArrayList)m_ejbQL.get(methodName);
		if (list == null)
		{
			list = new ArrayList();
			m_ejbQL.put(methodName, list);
		}

		list.add(queryMethod);
	}

	boolean hasEJBQL(Method method)
	{
		if (null == getMethodData(method))
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns false when no query entry matches. When the entry names an interface, a return type
	 * other than Collection or Set must satisfy isLocal for "Local" and isRemote for any other
	 * value. The method still returns true after reporting an error.
	 */
	boolean validateEJBQL(Method method)
	{
		PvQueryMethod query = getMethodData(method);
		if (null == query)
		{
			return false;
		}

		String iface = query.m_interface;
		if (null != iface)
		{
			String returnType = method.getReturnType().getName();
			boolean local = "Local".equals(iface);
			if (!returnType.equals("java.util.Collection") &&
				!returnType.equals("java.util.Set"))
			{
				if (local)
				{
					if (!isLocal(returnType))
					{
						m_result.handleErrorMessage(null, null, ValidatorRsrc.NOT_RETURN_LOCAL_ERR, returnType, method.getName());
					}
				}
				else
				{
					if (!isRemote(returnType))
					{
						m_result.handleErrorMessage(null, null, ValidatorRsrc.NOT_RETURN_LOCAL_ERR, returnType, method.getName());
					}
				}
			}
		}

		return true;
	}

	/**
	 * Finds the first entry under the method's name whose parameters
	 * DeployEJBUtil.compareParameters accepts, or null if none does.
	 */
	private PvQueryMethod getMethodData(Method method)
	{
		String name = method.getName();
		ArrayList list = (ArrayList)m_ejbQL.get(name);
		if (list == null)
		{
			return null;
		}

		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			PvQueryMethod query = (PvQueryMethod)list.get(i);
			if (DeployEJBUtil.compareParameters(method, query.m_params))
			{
				return query;
			}
		}	

		return null;
	}

	/**
	 * Null for beans without such fields. The stored array itself is returned, so changes made by
	 * callers show here.
	 */
	String[] getCMPFields()
	{
		return m_cmpFields;
	}

	String[] getCMRFields()
	{
		return m_cmrFields;
	}
}
