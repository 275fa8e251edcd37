/*
 * Reads a descriptor ejb-relation and keeps, for each of its two roles, the source bean name and
 * the optional cmr field name. It also records whether both roles have multiplicity Many, and
 * reports an error when neither role declares a cmr-field. matchAndValidateElement tells whether a
 * plan relation element describes the same pair, with its roles in either order.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.rt.util.Misc;
import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;
import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.util.List;

import org.jdom.Element;

class PvRelationHelper implements EJBDDConstants, EJBDPConstants {
	private final String m_source1, m_source2;
	/**
	 * Null when the matching role has no cmr-field child.
	 */
	private String m_cmr1, m_cmr2;
	private final AgoValidatorResult m_result;
	private boolean m_manyToMany = false;

	PvRelationHelper(Element ejbRelation, AgoValidatorResult result) {
		// these are the "standard" elements.
		List roles = ejbRelation.getChildren("ejb-relationship-role");
		int size = roles.size();
		// Exactly two roles are required; any other count throws.
		if (size != 2)
			throw new RuntimeException("%%% need 2 ejb-relationship-role");
		Element role1 = (Element) roles.get(0);
		Element role2 = (Element) roles.get(1);

		// Each role must have a relationship-role-source child, or this line throws a
		// NullPointerException.
		m_source1 = role1.getChild("relationship-role-source").getChildTextTrim("ejb-name");
		m_source2 = role2.getChild("relationship-role-source").getChildTextTrim("ejb-name");

		Element cmr = role1.getChild("cmr-field");
		if (null != cmr)
			m_cmr1 = cmr.getChildTextTrim("cmr-field-name");
		cmr = role2.getChild("cmr-field");
		if (null != cmr)
			m_cmr2 = cmr.getChildTextTrim("cmr-field-name");

		// Assigned before the check below, which reports through it.
		m_result = result;

		m_manyToMany = isManyToMany(role1, role2);

		if (null == m_cmr1 && null == m_cmr2)
			m_result.handleErrorMessage(null, ejbRelation, ValidatorRsrc.NEED_ONE_ERR, "cmr-field", null);
	}

	String getBeanNameOne() {
		return m_source1;
	}

	String getBeanNameTwo() {
		return m_source2;
	}

	/**
	 * The roles may appear in either order, but the bean and cmr names must pair up the same way.
	 * For example, descriptor roles A with cmr "items" and B with none match plan roles listed as
	 * B with none and then A with "items", through the second test.
	 */
	boolean matchAndValidateElement(Element dpRelation) {
		List relations = dpRelation.getChildren("relationRole");
		int size = relations.size();
		if (size != 2)
			throw new RuntimeException("%%% need 2 relationRole");
		Element role1 = (Element) relations.get(0);
		Element role2 = (Element) relations.get(1);
		// A role without a beanName gives a null name1 or name2, and the equals calls below then
		// throw.
		String name1 = role1.getChildTextTrim("beanName");
		String name2 = role2.getChildTextTrim("beanName");
		String cmr1 = role1.getChildTextTrim("cmrFieldName");
		String cmr2 = role2.getChildTextTrim("cmrFieldName");

		if (name1.equals(m_source1) && name2.equals(m_source2) && Misc.equals(cmr1, m_cmr1)
				&& Misc.equals(cmr2, m_cmr2))
			return true;
		if (name1.equals(m_source2) && name2.equals(m_source1) && Misc.equals(cmr1, m_cmr2)
				&& Misc.equals(cmr2, m_cmr1))
			return true;
		return false;
	}

	private void validateCascadeDelete(Element role1, Element role2) {
		String spec = "22.5";
		Element element = role1.getChild("cascade-delete");
		if (null != element) {
			String multiplicity = role2.getChildTextTrim("multiplicity");
			if ("One".equals(multiplicity)) {
				m_result.handleWarningMessage(spec, role2, ValidatorRsrc.CASCADE_DELETE_ERR);
			}
		}
	}

	boolean isManyToMany() {
		return m_manyToMany;
	}

	/**
	 * True only when both multiplicity texts equal "Many" exactly; a missing or lowercase value
	 * gives false.
	 */
	private boolean isManyToMany(Element role1, Element role2) {
		String multiplicity = role1.getChildTextTrim("multiplicity");
		if (!"Many".equals(multiplicity))
			return false;
		multiplicity = role2.getChildTextTrim("multiplicity");
		if (!"Many".equals(multiplicity))
			return false;
		return true;
	}

}
