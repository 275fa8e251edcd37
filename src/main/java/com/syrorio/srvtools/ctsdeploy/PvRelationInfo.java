package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.srvtools.deploy.ejb.EJBDDConstants;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Built from one ejb-relation element of the EJB descriptor; it adds the derived foreign-key names
 * to the PvEntityBeanInfo entries keyed by bean name.
 */
class PvRelationInfo implements EJBDDConstants 
{

	public static int FIRST_BEAN = 0;
	public static int SECOND_BEAN = 1;

	private static int ONE_TO_ONE = 0;
	private static int ONE_TO_MANY = 1;
	private static int MANY_TO_ONE = 2;
	private static int MANY_TO_MANY = 3;

	private int m_multiplicity;
	private String m_beanName1;
	private String m_beanName2;
	private String m_cmr1 = null;
	private String m_cmr2 = null;
	private String m_fkName1 = null;
	private String m_fkName2 = null;

	
	/**
	 * Constructor.
	 */
	public PvRelationInfo(Element relation, HashMap beanInfo)
	{
		parseRelationship(relation, beanInfo);
	}


	/** parse the relation xml: bean names, multiplicity and cmr fields
	 */
	private void parseRelationship(Element relation, HashMap beanInfos)
	{
	    // get the list of ejb-relationship-role
		List li = relation.getChildren("ejb-relationship-role");

        // get the actual children elements
        Element eltRole1 = (Element)li.get(0); 
        // Assumes exactly two ejb-relationship-role children; if there are fewer, get throws
        // IndexOutOfBoundsException.
        Element eltRole2 = (Element)li.get(1);

		// Step 1: get the bean names from both roles
		m_beanName1 = eltRole1.getChild("relationship-role-source").getChildTextTrim("ejb-name");
		m_beanName2 = eltRole2.getChild("relationship-role-source").getChildTextTrim("ejb-name");

		// Step 2:Process the multiplicity
		String ddMult1 = eltRole1.getChildTextTrim("multiplicity");
		String ddMult2 = eltRole2.getChildTextTrim("multiplicity");

		// Any value other than "One" (case ignored), including a missing element, counts as many.
		boolean role1isOne = "One".equalsIgnoreCase(ddMult1);
		boolean role2isOne = "One".equalsIgnoreCase(ddMult2);

		if (role1isOne)
		{
	      	  if (role2isOne)
			   {
				   m_multiplicity = ONE_TO_ONE;
			   }
			   else
			   {
				   m_multiplicity = ONE_TO_MANY;
			   }
		}
		else
		{
			if (role2isOne)
			{
				m_multiplicity = MANY_TO_ONE;
			}
			else
			{
				m_multiplicity = MANY_TO_MANY;
			}
		}

		// Step 3: Process the CMR field names
		Element elt;
		elt = eltRole1.getChild("cmr-field");
		if (elt != null)
		{
			m_cmr1 = elt.getChildTextTrim("cmr-field-name");
		}

		elt = eltRole2.getChild("cmr-field");
		if (elt != null)
		{
			m_cmr2 = elt.getChildTextTrim("cmr-field-name");
		}

		// Must run last, because it needs the bean names, the multiplicity and the cmr names set
		// above.
		setupFieldName(beanInfos);
	}


	/**
	 * Returns true if this is a many-to-many relationship.
	 */
	public boolean isManyToMany()
	{
		return m_multiplicity == MANY_TO_MANY;
	}


	/**
	 * Gets the name of the specified bean. FIRST_BEAN means first bean,</br>
	 * anything else means second bean.
	 */
	public String getBeanName(int which)
	{
		if (which == FIRST_BEAN)
		{
			return m_beanName1;
		}
		return m_beanName2;
	}

	
	/**
	 * Returns the cmr field name of the specified bean, or null if none.</br>
	 * FIRST_BEAN means first bean, anything else means second bean.
	 */
	public String getCMRFieldName(int which)
	{
		if (which == FIRST_BEAN)
		{
			return m_cmr1;
		}
		
		return m_cmr2;
	}


	/**
	 * Gets the FK field name. Set to null if no FK defined.
	 */
	public String getDBFieldName(int which)
	{
		if (which == FIRST_BEAN)
		{
			return m_fkName1;
		}
		return m_fkName2;
	}


	/**
	 * Builds the database field names. All fk field names are in
	 * the format: cmrfieldname_pkfieldname. The checks are as follows:<br>
	 * 
	 * <br>Many-to-many:
	 *      fkName1 is built from cmr1's name and pk2 name.
	 *      fkName2 is built from cmr2's name and pk1 name.
	 *
	 * <br>One-to-many:
	 * 		fkName1 is set to null.
	 *      fkName2 is built from cmr2's name and pk1 name.
	 * 
	 * <br>Many-to-one:
	 * 		fkName1 is built from the cmr1's name and pk2 name.
	 *      fkName2 is set to null.
	 * 
	 * <br>One-to-one: 
	 * 		fkName1 and fkName2 are built from cmr1 name and pk2 
	 *      and cmr2 name and pk1.
	 * 
	 *		if no cmr field is defined,
	 *      the cmr name is the bean name.
	 * Then removes the non-required fk fields.
	 * Names are converted to upper case in this method.
	 * 
	 * Adds the FK names to the bean structures.
	 */
	private void setupFieldName(HashMap beanInfos)
	{
		// Setup the name
		PvEntityBeanInfo bean1 = (PvEntityBeanInfo)beanInfos.get(m_beanName1);
		// Both bean names must be keys in beanInfos, or the getPK calls below throw
		// NullPointerException.
		PvEntityBeanInfo bean2 = (PvEntityBeanInfo)beanInfos.get(m_beanName2);
		if (null != m_cmr1)
		{
			// fkName1 pairs role 1's cmr with bean 2's pk: with cmr "customer" and pk "id" it is
			// CUSTOMER_ID after upper-casing.
			m_fkName1 = m_cmr1 + "_" + bean2.getPK();
		}
		else
		{
			m_fkName1 = m_beanName2 + "_" + bean2.getPK();
		}

		if (null != m_cmr2)
		{
			m_fkName2 = m_cmr2 + "_" + bean1.getPK();
		}
		else
		{
			m_fkName2 = m_beanName1 + "_" + bean1.getPK();
		}
		m_fkName1 = m_fkName1.toUpperCase();
		m_fkName2 = m_fkName2.toUpperCase();

		if (m_multiplicity != MANY_TO_MANY)
		{
			if (m_multiplicity == ONE_TO_MANY)
			{
				m_fkName1 = null;
			}
			else
			if (m_multiplicity == MANY_TO_ONE)
			{
				m_fkName2 = null;
			}
			else
			{
				// For one-to-one only one key is kept: fkName2 when role 1 has no cmr field,
				// otherwise fkName1.
				if (m_cmr1 == null)
				{
					m_fkName1 = null;
				}
				else
				{
					m_fkName2  = null;
				}
			}
		}
		if (m_fkName1 != null)
		{	
			// The foreign key is added to the bean on its own side, as if it were a cmr field, so
			// it later counts toward that bean's field-name table lookup.
			bean1.addCMR(m_fkName1);
		}
			
		if (m_fkName2 != null)
		{
			bean2.addCMR(m_fkName2);
		}
	}
}
