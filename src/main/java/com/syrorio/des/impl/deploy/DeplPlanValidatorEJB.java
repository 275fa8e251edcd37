package com.syrorio.des.impl.deploy;

import com.syrorio.des.impl.ejbintrospect.EJBBase;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBDeployerRSrc;
import com.syrorio.des.impl.ejbintrospect.EJBEnvProperty;
import com.syrorio.des.impl.ejbintrospect.EJBEnvironment;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.EJBRef;
import com.syrorio.des.impl.ejbintrospect.EJBRefs;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRef;
import com.syrorio.des.impl.ejbintrospect.EJBResourceRefs;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 This validator validates an EJB deployment plan against an XML deployment descriptor object.
 It traverses the parsed DD Object building a list of resource reference links (name/key pairs)
 from the DD. Then compares all link names to the name/value pairs found in the deployment plan metadata.
 If it finds a link that's not in the deployment plan, it generates an error for that link name.
 This error is put into an editor buffer supplied by the caller.
**/
public class DeplPlanValidatorEJB 
{
	/**
	 * Root of the deployment plan metadata, fixed at construction and read on every validate call.
	 */
	private AgMetaData			m_metadata = null;
	/**
	 * Only set for the length of a validate call; outside it error() and warning() append nothing.
	 */
	private AgoEditBuffer		m_errors = null;
	private boolean				m_valid;

	public DeplPlanValidatorEJB(AgMetaData metadata)
	{
		m_metadata = metadata;
	}

	/**
	 * Returns false if any error was reported during this call; warnings never change the result.
	 * The buffer is detached again before returning.
	 */
	public boolean validate(EJBJarDesc	ejbJarDesc, AgoEditBuffer	errorMessages)
	{
		m_errors = errorMessages;
		// Reset on each call so one instance can validate several descriptors.
		m_valid = true;

		validateDeplPlanBeans(ejbJarDesc);
   
		m_errors = null;
		return m_valid;
	}

	/**
	 * Returns false only when the plan lists no beans at all. Every other problem is reported
	 * through error(), which clears m_valid, while this method still returns true.
	 */
	boolean validateDeplPlanBeans(EJBJarDesc	ejbJarDesc)
	{
		HashMap										dplanBeans = new HashMap();
		AgMetaData									beansMeta = EJBDeplHelper.getMetaData(m_metadata, "beansList");
		// Entity and session beans are collected into one map keyed by bean name, so both kinds
		// are checked the same way.
		EJBDeplHelper.extractList(beansMeta, dplanBeans, "entity", "beanName", "bean", false);
		EJBDeplHelper.extractList(beansMeta, dplanBeans, "session", "beanName", "bean", false);

		// no beans in the beans list to check - this is reported as an error
		if (dplanBeans.size() == 0)
		{
			error(EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERR_NO_DEPLOYPLAN_BEANS, null, (String)null));
			return false;
		}

		EJBBeans									jarBeans = ejbJarDesc.getEJBBeans();
		// A descriptor with no beans gives nothing to compare against, so it passes with no
		// message.
		if (jarBeans == null)
			return true;
	    
		// Now for each bean in the deployment plan, find the corresponding bean in the DD
		// and list its references once to see if they match those in the deployment plan.
		Iterator			iter = dplanBeans.keySet().iterator();       
		while (iter.hasNext())
		{
			String											dplanBeanName = (String)iter.next();
			EJBBean											ddBean = jarBeans.findEJBBean(dplanBeanName);
			// A plan bean missing from the descriptor is an error, but the remaining beans are
			// still checked.
			if (ddBean == null)
			{
				error(EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERR_DEPLOYPLAN_BEAN_NOT_IN_JAR, dplanBeanName, null));
				continue;
			}

			AgMetaData									dplanBeanMeta = (AgMetaData)dplanBeans.get(dplanBeanName);

			// for each kind of resource reference, resource environment, and bean reference...
			// build a list of the ones in the deployment plan and compare
			ValidationTemplate[]				templates = getValidationTemplates();
			// Every template runs for each bean, so one bean can report problems of all three
			// kinds.
			for (int i = 0; i < templates.length; i++)
				validateBeanDescriptorRefs(ddBean, dplanBeanMeta, templates[i]);
		}

		return true;
	}

	/**
	 * Builds the three reference kinds checked per bean: resource references, environment entries
	 * and bean references. The array order sets the order of the messages.
	 */
	private ValidationTemplate[] getValidationTemplates()
	{
		ValidationTemplate						templateResourceRefs = new ValidationTemplate() {
			public String getResourceSetKey() { return "resourceReferenceList"; }
			public String getResourceEntryKey() { return "resourceReference"; }
			public EJBBase getDDResourceRefs(EJBBean ddBean) { return ddBean.getResourceRefs(); }
			public Enumeration getDDResourceRefsEnum(EJBBase resRefs) { return ((EJBResourceRefs)resRefs).getEJBResourceRefs(); }
			public String buildMessage_NoResourceRefsInJAR(String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.WARN_NO_DEPLOYPLAN_RESOURCE_REFS_IN_JAR, ddBeanName, null); }
			public String buildMessage_UnresolvedRefInDeplPlan(String rrName, String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERR_RESOURCE_REF_NOT_FOUND_IN_DEPLOYPLAN, ddBeanName, rrName); }
			// A resource reference always needs a plan entry. An environment entry needs one only
			// when the descriptor gives no value, and a bean reference only when it has no bean
			// link.
			public boolean requiresValue(EJBBase ddEntry) { return true; }
			public String getName(EJBBase ddEntry) { return ((EJBResourceRef)ddEntry).getFactoryReferenceName(); }
		};

		ValidationTemplate						templateEnvEntries = new ValidationTemplate() {
			public String getResourceSetKey() { return "environmentList"; }
			public String getResourceEntryKey() { return "environmentEntry"; }
			public EJBBase getDDResourceRefs(EJBBean ddBean) { return ddBean.getEnvironment(); }
			public Enumeration getDDResourceRefsEnum(EJBBase resRefs) { return ((EJBEnvironment)resRefs).getEJBProperties(); }
			public String buildMessage_NoResourceRefsInJAR(String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.WARN_NO_DEPLOYPLAN_ENVIRON_ENTRIES_IN_JAR, ddBeanName, null); }
			public String buildMessage_UnresolvedRefInDeplPlan(String rrName, String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERR_ENVIRON_ENTRY_NOT_FOUND_IN_DEPLOYPLAN, ddBeanName, rrName); }
			public boolean requiresValue(EJBBase ddEntry) { return ((EJBEnvProperty)ddEntry).getValue() == null; }
			public String getName(EJBBase ddEntry) { return ((EJBEnvProperty)ddEntry).getName(); }
		};

		ValidationTemplate						templateBeanRefs = new ValidationTemplate() {
			public String getResourceSetKey() { return "beanReferenceList"; }
			public String getResourceEntryKey() { return "beanReference"; }
			public EJBBase getDDResourceRefs(EJBBean ddBean) { return ddBean.getEJBRefs(); }
			public Enumeration getDDResourceRefsEnum(EJBBase resRefs) { return ((EJBRefs)resRefs).getEJBRefs(); }
			public String buildMessage_NoResourceRefsInJAR(String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.WARN_NO_DEPLOYPLAN_EJB_REFS_IN_JAR, ddBeanName, null); }
			public String buildMessage_UnresolvedRefInDeplPlan(String rrName, String ddBeanName) { return EJBDeployerRSrc.getIC().buildMessage(EJBDeployerRSrc.ERR_EJB_REF_NOT_FOUND_IN_DEPLOYPLAN, ddBeanName, rrName); }
			public boolean requiresValue(EJBBase ddEntry) { return ((EJBRef)ddEntry).getReferencedBeanLink() == null; }
			public String getName(EJBBase ddEntry) { return ((EJBRef)ddEntry).getName(); }
		};

		ValidationTemplate[]				templates = { templateResourceRefs, templateEnvEntries, templateBeanRefs };
		return templates;
	}

	/**
	 Checks that every reference of the given kind in the DD bean that needs a value
	 has a matching named entry in the deployment plan bean.
	**/
	private boolean validateBeanDescriptorRefs(EJBBean ddBean, AgMetaData dplanBeanMeta, ValidationTemplate template)
	{
		boolean												bSuccess = true;
		// If the plan bean has no list of this kind, resMetaAr stays null and every entry that
		// needs a value is reported as unresolved.
		AgMetaData											resMeta = dplanBeanMeta.findChild(template.getResourceSetKey(), null, null, true);
		ArrayList											resMetaAr = null;

		if (resMeta != null)
		{
			Enumeration									resMetaEnum = new MetaDataTypeEnumeration(resMeta, template.getResourceEntryKey(), false, false, true);
			resMetaAr = Misc.enumToArrayList(resMetaEnum);
		}

		EJBBase													resRefs = template.getDDResourceRefs(ddBean);
		ArrayList											resAr = null;

		if (resRefs != null)
		{
			Enumeration									ddResourceRefsEnum = template.getDDResourceRefsEnum(resRefs);
			// An empty enumeration is treated the same as having no references of this kind.
			if (ddResourceRefsEnum.hasMoreElements())
				resAr = Misc.enumToArrayList(ddResourceRefsEnum);
		}

		if (resAr == null)
		{
			// The plan lists entries of a kind the descriptor bean lacks. This is only a warning,
			// so m_valid is unchanged.
			if (resMeta != null)
				warning(template.buildMessage_NoResourceRefsInJAR(ddBean.getName()));

			return true;
		}

		Iterator											iter = resAr.iterator();
		while (iter.hasNext())
		{
			EJBBase											ddEntry = (EJBBase)iter.next();
			// Entries the descriptor already satisfies are not looked up in the plan.
			if (!template.requiresValue(ddEntry))
				continue;

			boolean												found = false;

			if (resMetaAr != null)
			{
				for (Iterator iterDP = resMetaAr.iterator(); iterDP.hasNext();)
				{
					AgMetaData									resMetaEntry = (AgMetaData)iterDP.next();
					// Matching is by exact, case-sensitive name, and the first match ends the
					// search.
					String											dplanEntryName = resMetaEntry.getStringValue("name");
					if (dplanEntryName.equals(template.getName(ddEntry)))
					{
						found = true;
						break;
					}
				}
			}

			if (!found)
			{
				error(template.buildMessage_UnresolvedRefInDeplPlan(template.getName(ddEntry), ddBean.getName()));
				bSuccess = false;
			}
		}

		return bSuccess;
	}

	/**
	 * Marks the whole validation as failed and adds the message, each on its own new line.
	 */
	private	void error(String	message)
	{
		m_valid = false;
		if (m_errors != null)
		{
			m_errors.append("\n");
			m_errors.append(message);
		}
	}

	/**
	 * Same output as error() but leaves m_valid unchanged.
	 */
	private	void warning(String	message)
	{
		if (m_errors != null)
		{
			m_errors.append("\n");
			m_errors.append(message);
		}
	}

	/**
	 * One implementation per reference kind. It supplies the plan keys, how to reach the
	 * descriptor entries, the messages, and the rule for which entries need a plan value.
	 */
	interface ValidationTemplate
	{
		public String getResourceSetKey();
		public String getResourceEntryKey();
		public EJBBase getDDResourceRefs(EJBBean ddBean);
		public Enumeration getDDResourceRefsEnum(EJBBase resRefs);
		public String buildMessage_NoResourceRefsInJAR(String ddBeanName);
		public String buildMessage_UnresolvedRefInDeplPlan(String rrName, String ddBeanName);
		public boolean requiresValue(EJBBase ddEntry);
		public String getName(EJBBase ddEntry);
	}
};
