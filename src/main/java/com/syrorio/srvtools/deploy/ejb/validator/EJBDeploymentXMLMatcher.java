package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Class to validate the Deployment Plan bean mapping matches the deployment descriptor mapping.
 */
class EJBDeploymentXMLMatcher implements EJBDDConstants, EJBDPConstants
{
	// member vars.
	private final AgoValidatorResult m_result;
	
	/**
	 * Both roots are read-only inputs. Findings go to m_result, never back into the XML.
	 */
	private final Element m_ddRoot;
	private final Element m_dpRoot;

	/**
	 * Maps each ejb-name to its descriptor element. It is never drained, so validateRefs can look
	 * up any bean after matchBeans has emptied m_beans.
	 */
	private HashMap m_beanMap = new HashMap();
	/**
	 * matchBeans drains this set: a name left after the plan is scanned has no plan entry. The set
	 * is built once, in the constructor, so a second startValidate call would find it already
	 * emptied.
	 */
	private HashSet m_beans = new HashSet();	// bean names from deployment-descriptor	
	/**
	 * matchCMPBeans drains this set in the same way. It holds only entity beans whose
	 * persistence-type is exactly "Container".
	 */
	private HashSet m_cmpBeans = new HashSet();	// cmp bean names in dd.
	/**
	 * validateRoleNames reads this set first and only then removes the roles mapped in the plan.
	 * What remains is the roles with no mapping.
	 */
	private HashSet m_roles = new HashSet(); // role-names per dd.
	
	/**
	 * Simple ctor.
	 */
	EJBDeploymentXMLMatcher(Element ddRoot, Element dpRoot, AgoValidatorResult result)
	{	
		m_ddRoot = ddRoot;
		m_dpRoot = dpRoot;
		m_result = result;
		
		// Every set must be filled before startValidate runs, because each check consumes them
		// rather than copying.
		populateInfo();
	}
	
	// populate member vars. need for later.
	private void populateInfo()
	{
		// grab all the bean names in the xml
		Element beans = m_ddRoot.getChild("enterprise-beans");
		
		if (null != beans)
		{
			List list = beans.getChildren();
			int size = list.size();
			
			for (int i = 0; i < size; i++)
			{
				Element bean = (Element)list.get(i);
				// A bean without ejb-name is stored under a null key. Two beans with the same name
				// keep only the last element in m_beanMap.
				String name = bean.getChildTextTrim("ejb-name");
				m_beans.add(name);
				m_beanMap.put(name, bean);
				
				// checks for CMP beans.
				if ("entity".equals(bean.getName()))
				{
					String persType = bean.getChildTextTrim("persistence-type");
					
					// The comparison is case-sensitive, so "container" does not mark a bean as
					// CMP.
					if ("Container".equals(persType)) // cmp bean
					{
						m_cmpBeans.add(name);
					}
				}
			}
		}
		
		Element assembly = m_ddRoot.getChild("assembly-descriptor");
		if (null != assembly)
		{
			List roles = assembly.getChildren("security-role");
			int size = roles.size();
			
			for(int i = 0; i < size; i++)
			{
				Element role = (Element)roles.get(i);
				m_roles.add(role.getChildTextTrim("role-name"));
			}
		}
	}

	/**
	 *  populate the AgoValidatorResult with the error in the deployment plan 
	 *  against it's deployment descriptor
	 */
	void startValidate()
	{	
		// check the valid for cipher suites
		validateCipherSuites();
		
		// check if all beans in the dd exists in the dp.
		matchBeans();
		
		// now check CMP beans in the dp.
		matchCMPBeans();

		// validate the role names
		validateRoleNames();
		
		// validate the fields in the deployment plan
		validateDeploymentPlanFields();

		// validate the relationships.
		validateRelationships();
		
		// validate references.
		validateRefs();		
	}

	/**
	 *  Validate the confidentialityCipherSuites and integrityCipherSuites.
	 */
	private void validateCipherSuites()
	{
		AgCipherSuitesSingleton singleton = AgCipherSuitesSingleton.getCipherSuitesSingleton();
		
		Element element = m_dpRoot.getChild("confidentialityCipherSuites");
		// A missing element gives a null array, which is skipped below. Each unknown suite name
		// raises warning 45 against the list element.
		String[] list = DeployEJBUtil.getStringArrayFromElement(element, null);
		
		if (null != list)
		{
			int length = list.length;
			
			for (int i = 0; i < length; i++)
			{
				if (!singleton.validCipherSuite(list[i]))
				{
					m_result.handleWarningMessage(null, element, ValidatorRsrc.BAD_CIPHER_SUITE_ERR, list[i], null);
				}
			}
		}
		
		element = m_dpRoot.getChild("integrityCipherSuites");
		list = DeployEJBUtil.getStringArrayFromElement(element, null);
		
		if (null != list)
		{
			int length = list.length;
			
			for (int i = 0; i < length; i++)
			{
				if (!singleton.validCipherSuite(list[i]))
				{
					m_result.handleWarningMessage(null, element, ValidatorRsrc.BAD_CIPHER_SUITE_ERR, list[i], null);
				}
			}
		}
	}

	/**
	 *  Match all the beans and update the AgVAlidatorResult if something doesn't match
	 */
	private void matchBeans()
	{
		// beansList.
		Element beansList = m_dpRoot.getChild("beansList");
		// The plan must contain beansList. Without it this line throws, and validateRefs depends
		// on the same element.
		List list = beansList.getChildren();
		int size = list.size();
		
		// match
		for (int i = 0; i < size; i++)
		{
			Element element = (Element)list.get(i);
			Element bean = element.getChild("bean");
			String name = bean.getChildTextTrim("beanName");
		
			// remove also catches a bean listed twice in the plan. The second entry finds the name
			// already gone and is reported as unknown.
			if (!m_beans.remove(name))
			{
				m_result.handleWarningMessage(null, bean, ValidatorRsrc.UNKNOWN_BEAN_ERR, name, "deployment plan");
			}
		}
		
		// remaining items in the list.
		if (0 != m_beans.size())
		{
			Iterator iter = m_beans.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleWarningMessage(null, null, ValidatorRsrc.MISSING_ERR, "deployment plan", (String)iter.next());
			}
		}		
	}

	/**
	 *  Match all the CMP beans and update the AgVAlidatorResult if something doesn't match
	 */	
	private void matchCMPBeans()
	{
		Element element = m_dpRoot.getChild("persistenceInfo");
		
		if (null == element)
		{
			return;
		}

		// match
		Element beansList = element.getChild("beanPersistenceInfoList");
		
		// A list-level dataSourceName or sqlHandler applies to every bean. When it is absent, the
		// first bean that supplies one is kept and stops checks for later beans. Example: with
		// beans A (no dataSource), B (has one) and C (none), only A is reported.
		Element dataSource = beansList.getChild("dataSourceName");
		Element sqlHandler = beansList.getChild("sqlHandler");
		
		List list = beansList.getChildren("beanPersistenceInfo");
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			// grab the beanName
			Element bean = (Element)list.get(i);
			String name = bean.getChildTextTrim("beanName");
			
			// update the member for CMP beans. remove the beanName
			if (!m_cmpBeans.remove(name))
			{
				m_result.handleWarningMessage(null, null, ValidatorRsrc.UNKNOWN_BEAN_ERR, name, "deployment plan");
			}
			
			// missing dataSourceName
			if (dataSource == null)
			{
				dataSource = bean.getChild("dataSourceName");
				
				if (null == dataSource)
				{
					m_result.handleWarningMessage(null, bean, ValidatorRsrc.MISSING_ERR, "dataSourceName", name);
				}
			}
			
			// missing sqlHandler
			if (null == sqlHandler)
			{
				sqlHandler = bean.getChild("sqlHandler");
				
				if (null == sqlHandler)
				{
					// A missing sqlHandler is an error, while a missing dataSourceName is only a
					// warning.
					m_result.handleErrorMessage(null, bean, ValidatorRsrc.MISSING_ERR, "sqlHandler", name);
				}
			}				
		}
					
		// remaining items in the list.
		if (0 != m_cmpBeans.size())
		{
			Iterator iter = m_cmpBeans.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleWarningMessage(null, null, ValidatorRsrc.MISSING_ERR, "CMP Entity Bean mapping", (String)iter.next());
			}
		}		
	}

	/**
	 *  validate the role names.
	 */	
	private void validateRoleNames()
	{
		// This spec section reference is attached to the descriptor-side role warnings only.
		String spec = "22.5";
		
		// check for a valid role-name in method permission.
		
		Element assembly = m_ddRoot.getChild("assembly-descriptor");

		if (null != assembly)
		{
			List permissions = assembly.getChildren("method-permission");
			
			int size = permissions.size();
			for (int i = 0; i < size; i++)
			{
				Element permission = (Element)permissions.get(i);
				List roles = permission.getChildren("role-name");
				
				int length = roles.size();
				for (int j = 0; j < length; j++)
				{
					Element role = (Element)roles.get(j);
					
					// This check runs before any removal from m_roles, so a role that is also
					// mapped in the plan is still counted as declared.
					if (!m_roles.contains(role.getTextTrim()))
					{
						m_result.handleWarningMessage(spec, permission, ValidatorRsrc.BAD_ROLE_NAME_ERR, role.getTextTrim(), null);
					}
				}
			}
		}

		// check the security-role-ref on the ejb bean.
		
		Element beans = m_ddRoot.getChild("enterprise-beans");
		// The descriptor must have enterprise-beans here. populateInfo tolerated its absence, but
		// this line does not.
		List list = beans.getChildren();
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			Element bean = (Element)list.get(i);			
			List ll = bean.getChildren("security-role-ref");
			
			int length = ll.size();
			for (int j = 0; j < length; j++)
			{
				Element role = (Element)ll.get(j);
				String link = role.getChildTextTrim("role-link");
				
				// A role-ref without role-link is not checked here. validateRoleRefs requires a
				// plan mapping for it instead.
				if (null != link && !m_roles.contains(link))
				{
					m_result.handleWarningMessage(spec, role, ValidatorRsrc.BAD_ROLE_NAME_ERR, link, null);
				}
			}
		}

		Element roleMap = m_dpRoot.getChild("roleMap");
		
		if (null != roleMap)
		{
			List mapping = roleMap.getChildren("roleMapping");
			int size1 = mapping.size();
			
			for (int i = 0; i < size1; i++)
			{
				Element bean = (Element)mapping.get(i);
				String name = bean.getChildTextTrim("name");
				
				// This step consumes m_roles, so a role mapped twice warns on its second mapping.
				if (!m_roles.remove(name))
				{
					m_result.handleWarningMessage(null, bean, ValidatorRsrc.BAD_ROLE_NAME_ERR, name, null);
				}
			}
		}
		
		// Declared security roles that the plan never maps.
		if (0 != m_roles.size())
		{
			Iterator iter = m_roles.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleWarningMessage(null, null, ValidatorRsrc.NO_ROLEMAPPING_ERR, (String)iter.next(), null);
			}
		}
	}

	/**
	 * Check the relationships info.
	 */
	private void validateRelationships()
	{
		// get the relationships.
		Element relationships = m_ddRoot.getChild("relationships");
		List ddRelations = null;
		
		if (null != relationships)
		{
			ddRelations = relationships.getChildren("ejb-relation");
		}
		
		// get the relations from the deployment plan.
		Element element = m_dpRoot.getChild("persistenceInfo");
		List dpRelations = null;
		
		if (null != element)
		{
			Element relationsList = element.getChild("relationsList");
			
			if (null != relationsList)
			{
				dpRelations = relationsList.getChildren("relation");
			}
		}
		
		// verify with the relation list.
		if (null == ddRelations || 0 == ddRelations.size())
		{
			if (null != dpRelations && 0 != dpRelations.size())
			{
				m_result.handleWarningMessage(null, element, ValidatorRsrc.NO_RELATION_WARN);
			}
			
			return;
		}
		
		// populate the relations from the deployment descriptor.
		ArrayList relations = new ArrayList();
		int size = ddRelations.size();
		for (int i = 0; i < size; i++)
		{
			Element relation = (Element)ddRelations.get(i);
			// The helper is built from the descriptor relation and may report into m_result while
			// parsing.
			PvRelationHelper info = new PvRelationHelper(relation, m_result);
			
			relations.add(info);
		}
		
		// validate all the relations of the deployment plan.
		if (null != dpRelations)
		{
			size = dpRelations.size();
			for (int i = 0; i < size; i++)
			{
				Element relation = (Element)dpRelations.get(i);
				// A matched descriptor relation is removed, so two plan relations cannot both
				// match it. The second one is reported as unknown.
				PvRelationHelper info = removeMyRelation(relation, relations);
				
				// this relation doesn't exists in the deployment descriptor.
				if (null == info) 
				{
					m_result.handleWarningMessage(null, relation, ValidatorRsrc.NO_RELATION_WARN);
				}
				else
				{
					// is it a link table ?
					if (info.isManyToMany())
					{
						Element linkTable = relation.getChild("linkTable");
						
						if (null == linkTable)
						{
							m_result.handleErrorMessage(null, relation, ValidatorRsrc.NEED_LINK_TABLE_ERR, info.getBeanNameOne(), info.getBeanNameTwo());
						}
					}
					else
					{
						Element linkTable = relation.getChild("linkTable");
						
						if (null != linkTable)
						{
							m_result.handleWarningMessage(null, relation, ValidatorRsrc.NO_LINK_TABLE_WARN, info.getBeanNameOne(), info.getBeanNameTwo());
						}						
					}
				}
			}
		}
		
		// if there are relations remaining they are not in the deployment plan.
		if (0 != relations.size())
		{
			size = relations.size();
			for (int i = 0; i < size; i++)
			{
				PvRelationHelper info = (PvRelationHelper)relations.get(i);
				m_result.handleErrorMessage(null, null, ValidatorRsrc.NO_RELATION_ERR, info.getBeanNameOne(), info.getBeanNameTwo());
			}
		}		
	}

	/**
	 * Search for and remove a matching relation from the relations arraylist.
	 */
	private PvRelationHelper removeMyRelation(Element dpRelation, ArrayList relations)
	{
		int size = relations.size();
		
		for (int i = 0; i < size; i++)
		{
			PvRelationHelper info = (PvRelationHelper)relations.get(i);
			
			// Returning right after remove keeps the index from going stale, even though size was
			// captured before the loop.
			if (info.matchAndValidateElement(dpRelation))
			{
				return (PvRelationHelper)relations.remove(i);
			}
		}
		
		return null; // not found.
	}
	
	/**
	 * Validate the field in every relationRole in the deployment plan.
	 */
	private void validateDeploymentPlanFields()
	{
		Element element = m_dpRoot.getChild("persistenceInfo");
		
		if (null == element)
		{
			// return silently.
			return;
		}
		
		HashMap beans = new HashMap();
		
		// The plan needs beanPersistenceInfoList, and every beanPersistenceInfo needs a table.
		// Otherwise getChildren is called on null.
		Element elInfo = element.getChild("beanPersistenceInfoList");
		List infoList = elInfo.getChildren("beanPersistenceInfo");
		
		// collect all the fields in each of the bean's table
		int size = infoList.size();
		for (int i = 0; i < size; i++)
		{
			Element info = (Element)infoList.get(i);
			String beanName = info.getChildTextTrim("beanName");
			
			HashSet set = new HashSet();
			Element table = info.getChild("table");
			List fields = table.getChildren("field");
			
			// find all the fields.
			for (int j = 0, sz = fields.size(); j < sz; j++)
			{
				Element field = (Element)fields.get(j);
				String columnName = field.getChildTextTrim("columnName");
				
				// A field without columnName is reported with a null name. A repeated column is
				// reported as an error.
				if (null == columnName || !set.add(columnName))
				{
					m_result.handleErrorMessage(null, field, ValidatorRsrc.DUPLICATE_COLUMN_ERR, columnName, beanName);
				}
			}
			
			// A later entry with the same beanName replaces the earlier column set.
			beans.put(beanName, set);
		}

		Element relationsList = element.getChild("relationsList");
		
		if (null == relationsList)
		{
			return;
		}
		
		List dpRelations = relationsList.getChildren("relation");
		size = dpRelations.size();
		
		for (int i = 0; i < size; i++)
		{
			Element dpRelation = (Element)dpRelations.get(i);
			Element linkTable = dpRelation.getChild("linkTable");
			
			// without a link table the columns are listed in the relation roles
			if (null == linkTable)
			{
				List roles = dpRelation.getChildren("relationRole");
				
				// check the fields in the relation-role and update the bean's map.
				for (int j = 0, sz = roles.size(); j < sz; j++)
				{
					Element role = (Element)roles.get(j);
					String ejbName = role.getChildTextTrim("beanName");
					
					// retrieve the fields for this bean.
					HashSet set = (HashSet)beans.get(ejbName);

					if (null == set)
					{
						// An unknown bean is reported, but processing continues. Its column names
						// are skipped, because there is no set to add them to.
						m_result.handleErrorMessage(null, role, ValidatorRsrc.UNKNOWN_BEAN_ERR, ejbName, "relation-role");
					}
					
					Element elcn = role.getChild("columnNames");
					
					if (null != elcn && null != set)
					{
						String[] columnNames = DeployEJBUtil.getStringArrayFromElement(elcn, null);
					
						// update the field with the column names and report if a field occurs twice.
						for (int k = 0, length = columnNames.length; k < length; k++)
						{
							// A relation column that repeats a table field or another relation's
							// column is only a warning, unlike the duplicate error for table
							// fields.
							if (!set.add(columnNames[k]))
							{
								m_result.handleWarningMessage(null, role, ValidatorRsrc.DUPLICATE_COLUMN_ERR, columnNames[k], ejbName);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Validate that required refs for each bean exist.
	 */
	private void validateRefs()
	{
		Element beansList = m_dpRoot.getChild("beansList");
		List list = beansList.getChildren();
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			Element dpBean = (Element)list.get(i);
			Element bean = dpBean.getChild("bean");
			String name = bean.getChildTextTrim("beanName");
			Element ddBean = (Element)m_beanMap.get(name);
			
			// Plan beans unknown to the descriptor were already reported by matchBeans, so their
			// refs are not checked.
			if (null != ddBean)
			{
				validateBeanRefs(name, ddBean, bean);
				validateEnvRefs(name, ddBean, bean);
				validateResourceRefs(name, ddBean, bean);
				validateResourceEnvRefs(name, ddBean, bean);
				validateRoleRefs(name, ddBean, bean);
			}
		}
	}
	
	// validate bean-refs per bean.
	private void validateBeanRefs(String ejbName, Element ddBean, Element dpBean)
	{
		List refs = ddBean.getChildren("ejb-ref");
		Element dpBeanRefs = dpBean.getChild("beanReferenceList");
		
		validateBeanRefs(ejbName, refs, dpBeanRefs);
		
		refs = ddBean.getChildren("ejb-local-ref");
		dpBeanRefs = dpBean.getChild("beanLocalReferenceList");
		
		validateBeanRefs(ejbName, refs, dpBeanRefs);
	}

	/**
	 * Validate both ejb-refs and ejb-local refs.
	 */
	private void validateBeanRefs(String ejbName, List refs, Element dpBeanRefs)
	{
		HashSet unresolved = new HashSet();
		HashSet knownRefs = new HashSet();
		
		// this is the deployment descriptor.
		int size = refs.size();
		
		for (int i = 0; i < size; i++)
		{
			Element ref = (Element)refs.get(i);
			String name = ref.getChildTextTrim("ejb-ref-name");
			// The text is read untrimmed. Only a null ejb-link counts as unresolved, so an empty
			// link counts as present.
			String link = ref.getChildText("ejb-link");
			
			knownRefs.add(name);
			
			// check for resolution.
			if (null == link)
			{
				unresolved.add(name);
			}
			else if (-1 != link.indexOf("#")) // check for other xml-links.
			{
				// must be within the ear. So try to get the link. If not present then complain.
				if (null == m_beanMap.get(link))
				{
					m_result.handleWarningMessage(null, ref, ValidatorRsrc.NO_EJB_REF_ERR, name, ejbName);
				}
			}
		}
		
		// now the deployment plan
		if (null != dpBeanRefs)
		{
			List dpRefs = dpBeanRefs.getChildren("beanReference");
			size = dpRefs.size();
			
			for (int i = 0; i < size; i++)
			{
				Element dpRef = (Element)dpRefs.get(i);
				String name = dpRef.getChildTextTrim("name");
				
				// remove the ref
				unresolved.remove(name);

				// check to see if a ref by that name exists.
				if (!knownRefs.remove(name))
				{
					m_result.handleWarningMessage(null, dpRef, ValidatorRsrc.EJB_REF_WARN, name, ejbName);
				}
			}
		}
		
		// all remaining refs are unresolved.
		size = unresolved.size();
		
		if (0 != size)
		{
			Iterator iter = unresolved.iterator();
			
			while (iter.hasNext())
			{
				// dpBeanRefs may be null here when the plan has no list, so the error is then
				// attached to no element.
				m_result.handleErrorMessage(null, dpBeanRefs, ValidatorRsrc.NO_EJB_REF_ERR, (String)iter.next(), ejbName);
			}
		}
	}
	
	private void validateEnvRefs(String ejbName, Element ddBean, Element dpBean)
	{
		HashSet unresolved = new HashSet();
		HashSet knownRefs = new HashSet();

		// this is the deployment descriptor.
		List envs = ddBean.getChildren("env-entry");
		int size = envs.size();
		
		for (int i = 0; i < size; i++)
		{
			Element env = (Element)envs.get(i);
			String name = env.getChildTextTrim("env-entry-name");
			// Only a missing env-entry-value needs a plan entry. Entries with a value are complete
			// in the descriptor.
			String value = env.getChildText("env-entry-value");
			
			knownRefs.add(name);
			
			// check for resolution.
			if (null == value)
			{
				unresolved.add(name);
			}
		}
		
		Element dpEnvRefs = dpBean.getChild("environmentList");
	
		if (null != dpEnvRefs)
		{
			envs = dpEnvRefs.getChildren("environmentEntry");
			size = envs.size();
			
			for (int i = 0; i < size; i++)
			{
				Element env = (Element)envs.get(i);
				String name = env.getChildText("name");
			
				// remove the ref
				unresolved.remove(name);

				// check to see if a ref by that name exists.
				if (!knownRefs.remove(name))
				{
					m_result.handleWarningMessage(null, env, ValidatorRsrc.ENV_REF_WARN, name, ejbName);
				}
			}
		}
		
		size = unresolved.size();
		
		if (0 != size)
		{
			Iterator iter = unresolved.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleErrorMessage(null, dpBean, ValidatorRsrc.NO_ENV_REF_ERR, (String)iter.next(), ejbName);
			}
		}
	}

	private void validateResourceRefs(String ejbName, Element ddBean, Element dpBean)
	{
		// Maps each resource name to its res-type. A resource without res-type stores null and is
		// later treated the same as an unknown plan entry.
		HashMap unresolved = new HashMap();
		
		// this is the deployment descriptor.
		List resources = ddBean.getChildren("resource-ref");
		int size = resources.size();
		
		for (int i = 0; i < size; i++)
		{
			Element resource = (Element)resources.get(i);
			String name = resource.getChildText("res-ref-name");
			String type = resource.getChildText("res-type");
			unresolved.put(name, type);
		}
		
		Element dpResRefs = dpBean.getChild("resourceReferenceList");
	
		if (null != dpResRefs)
		{
			resources = dpResRefs.getChildren("resourceReference");
			size = resources.size();
			
			for (int i = 0; i < size; i++)
			{
				Element resource = (Element)resources.get(i);
				String name = resource.getChildText("name");
			
				// remove the ref.
				String type = (String)unresolved.remove(name);

				// check to see if the right fields exists.				
				if (null == type)
				{
					m_result.handleWarningMessage(null, resource, ValidatorRsrc.RES_REF_WARN, name, ejbName);
				}
				else if (type.equals("javax.sql.DataSource") && null == resource.getChildTextTrim("dataSource") ||
						 type.equals("java.net.URL") && null == resource.getChildTextTrim("resourceURL") ||
						 type.equals("javax.jms.QueueConnectionFactory") && null == resource.getChildTextTrim("resourceJNDIName") ||
						 type.equals("javax.jms.TopicConnectionFactory") && null == resource.getChildTextTrim("resourceJNDIName") ||
						 type.equals("javax.mail.Session") && null == resource.getChildTextTrim("mailRefProperties"))
				{
					m_result.handleWarningMessage(null, resource, ValidatorRsrc.RES_REF_WARN, name, ejbName);
				}
			}
		}
		
		// Only unmatched descriptor names remain, because plan entries removed their own keys.
		size = unresolved.size();
		
		if (0 != size)
		{
			Iterator iter = unresolved.keySet().iterator();
			
			while (iter.hasNext())
			{
				m_result.handleErrorMessage(null, dpBean, ValidatorRsrc.NO_RES_REF_ERR, (String)iter.next(), ejbName);
			}
		}
	}

	private void validateResourceEnvRefs(String ejbName, Element ddBean, Element dpBean)
	{
		HashSet unresolved = new HashSet();
		
		// this is the deployment descriptor.
		List envs = ddBean.getChildren("resource-env-ref");
		int size = envs.size();
		
		for (int i = 0; i < size; i++)
		{
			Element env = (Element)envs.get(i);
			String name = env.getChildText("resource-env-ref-name");
			unresolved.add(name);
		}
		
		Element dpEnvRefs = dpBean.getChild("resourceEnvReferenceList");
	
		if (null != dpEnvRefs)
		{
			envs = dpEnvRefs.getChildren("resourceEnvReference");
			size = envs.size();
			
			for (int i = 0; i < size; i++)
			{
				Element env = (Element)envs.get(i);
				String name = env.getChildText("name");
			
				// remove the ref
				if (!unresolved.remove(name))
				{
					m_result.handleWarningMessage(null, env, ValidatorRsrc.RES_ENV_REF_WARN, name, ejbName);
				}
			}
		}
		
		size = unresolved.size();
		
		if (0 != size)
		{
			Iterator iter = unresolved.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleErrorMessage(null, dpBean, ValidatorRsrc.NO_RES_ENV_REF_ERR, (String)iter.next(), ejbName);
			}
		}
	}

	private void validateRoleRefs(String ejbName, Element ddBean, Element dpBean)
	{
		HashSet unresolved = new HashSet();
		HashSet knownRefs = new HashSet();

		// this is the deployment descriptor.
		List roles = ddBean.getChildren("security-role-ref");
		int size = roles.size();
		
		for (int i = 0; i < size; i++)
		{
			Element role = (Element)roles.get(i);
			// Unlike the role check in validateRoleNames, these names are untrimmed, so
			// surrounding whitespace must match the plan exactly.
			String name = role.getChildText("role-name");
			knownRefs.add(name);
			
			// check for resolution.
			if (null == role.getChildText("role-link"))
			{
				unresolved.add(name);
			}
		}
		
		Element dpRoleRefs = dpBean.getChild("securityRoleReferenceList");
	
		if (null != dpRoleRefs)
		{
			roles = dpRoleRefs.getChildren("securityRoleReference");
			size = roles.size();
			
			for (int i = 0; i < size; i++)
			{
				Element role = (Element)roles.get(i);
				// The plan entry is keyed by roleLink, and it is matched against the descriptor's
				// role-name, not its role-link.
				String name = role.getChildText("roleLink");
			
				// remove the ref
				unresolved.remove(name);

				// check to see if a ref by that name exists.
				if (!knownRefs.remove(name))
				{
					m_result.handleWarningMessage(null, role, ValidatorRsrc.ROLE_REF_WARN, name, ejbName);
				}
			}
		}
		
		size = unresolved.size();
		
		if (0 != size)
		{
			Iterator iter = unresolved.iterator();
			
			while (iter.hasNext())
			{
				m_result.handleErrorMessage(null, dpBean, ValidatorRsrc.NO_ROLE_REF_ERR, (String)iter.next(), ejbName);
			}
		}
	}
}
