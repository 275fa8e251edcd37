package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * CMPMethodInfo is an extension of MethodInfo that stores additional information
 * specific to handling CMP fields:  location id and field name, and for use in auto-deployment:
 * an optional list of auto-generated public fields associated with the CMP field.
 * @see MethodInfo
 */
class CMPMethodInfo extends MethodInfo
{
	protected int m_locationId;
	protected final String m_fieldName, m_UFieldName;
	
	/*
	 * List of auto-generated public fields (PublicFieldInfo objects)
	 * associated with CMP field (for use in auto-deployment).
	 */
	protected List m_fields;
	
	/**
	 * Create a CMPMethodInfo object, setting the field name based on the 
	 * name of the method.
	 * @param method the Method that reads the value of a cmp field
	 */
	CMPMethodInfo(Method method)
	{
		super(method);
		// Assumes a name of at least four characters with a three-letter prefix. For example,
		// "getAmount" gives "amount", and shorter names throw StringIndexOutOfBoundsException.
		m_fieldName = new StringBuffer().append(
			Character.toLowerCase(m_methodName.charAt(3))).append(
			m_methodName.substring(4)).toString();
		// This keeps the original case after the prefix, so "getAmount" gives "Amount".
		m_UFieldName = m_methodName.substring(3);
	}
	
	/**
	 * Create a CMPMethodInfo object for a public field
	 * @param field the public field
	 */
	CMPMethodInfo(Field field)
	{
		// The superclass gets the field's type name rather than a Method.
		super(field.getType().getName());
		m_fieldName = field.getName();
		// Field-based entries have no unmangled name, so getUFieldName returns null for them.
		m_UFieldName = null;
	}
	
	/**
	 * Get location id of the CMP field.
	 * @return the location id
	 */
	int getLocationId()
	{
		// This is 0 until it is set.
		return m_locationId;
	}
	
	/**
	 * Set the location id of the CMP field.
	 * @param locationId the location id
	 */
	void setLocationId(int locationId)
	{
		m_locationId = locationId;
	}
	
	/**
	 * Get the name of the CMP field corresponding to the
	 * getter method represented by this object.
	 * @return the expected name of the CMP field corresponding to the
	 * getter method represented by this object
	 */
	String getFieldName()
	{
		return m_fieldName;
	}
	
	/**
	 * Get the unmangled field name of the CMP field.
	 * @return the unmangling of the name of the CMP field represented
	 * by this object or null if this CMPMethodInfo object does not
	 * represent a getter or setter method (for example, a field name)
	 */
	String getUFieldName()
	{
		return m_UFieldName;
	}

	/**
	 * Add a PublicFieldInfo object to CMPMethodInfo (for use in auto-deployment).
 	 * @param info the PublicFieldInfo object to associate with this CMPMethodInfo
	 */
	void addPublicFields(PublicFieldInfo info)
	{
		// The list is created lazily on the first add.
		if (null == m_fields)
		{
			m_fields = new ArrayList();
		}
		// Duplicates are not checked, so the same info can be added twice.
		m_fields.add(info);
	}
	
	/**
	 * Get the List object of PublicFieldInfo objects to associate with this CMPMethodInfo.
	 * @return the List object of PublicFieldInfo objects to associate with this CMPMethodInfo
	 */
	List getPublicFields()
	{
		// Returns null if nothing was ever added, and callers receive the live internal list.
		return m_fields;
	}
}
