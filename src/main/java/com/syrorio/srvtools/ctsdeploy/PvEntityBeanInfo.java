package com.syrorio.srvtools.ctsdeploy;

import java.util.ArrayList;

/** A helper class to keep track of the EJB's info from the DD
 * 
 */

class PvEntityBeanInfo 
{

	/**
	 * Constructor.
	 */
	public PvEntityBeanInfo(String name, String pk)
	{
		m_beanName = name;
		m_pk = pk;
	}


	/**
	 * Returns true if this bean has at least one cmr field.
	 */
	public boolean hasCMR()
	{
		// The lists hold both cmr fields and the foreign-key names that PvRelationInfo adds
		// through addCMR.
		return m_cmrs.size() != 0;
	}
		        

	/**
	 * Adds a cmp field.
	 */
	public void addCMP(String cmp)
	{
		m_cmps.add(cmp);
	}


	/**
	 * Gets a list of cmp fields.
	 */
	public String[] getCMPs()
	{
		String[] cmps = new String[m_cmps.size()];
		return (String[])m_cmps.toArray(cmps);
	}


	/**
	 * Gets the name of the pk field.
	 */
	public String getPK()
	{
		return m_pk;
	}


	/**
	 * Adds a cmr.
	 */
	public void addCMR(String cmr)
	{	
		m_cmrs.add(cmr);
	}


	/**
	 * Gets the list of cmr's. Returns an empty array if none.
	 */
	public String[] getCMRs()
	{
		String[] cmrs = new String[m_cmrs.size()];
		return (String[])m_cmrs.toArray(cmrs);
	}


	/**
	 * Gets the bean name
	 */
	public String getName()
	{
		return m_beanName;
	}


	/**
	 * Gets an array of all field names.
	 */
	public String[] getAllFieldNames()
	{
		// CMP fields come first, then CMRs. With 2 CMPs and 1 CMR the array is [cmp0, cmp1, cmr0].
		int size = m_cmps.size() + m_cmrs.size();
		String[] results = new String[size];
		int pos = 0;
		for (int i = 0, len = m_cmps.size(); i < len; i++, pos++)
		{
			results[pos] = (String)m_cmps.get(i);
		}

		for (int i = 0, len = m_cmrs.size(); i < len; i++, pos++)
		{
			results[pos] = (String)m_cmrs.get(i);
		}
		return results;
	}


	private String m_beanName;
	private String m_pk;
	private ArrayList m_cmps = new ArrayList();
	private ArrayList m_cmrs = new ArrayList();
}
