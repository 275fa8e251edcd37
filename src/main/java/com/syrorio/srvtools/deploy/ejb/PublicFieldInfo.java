package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Field;

/**
 * In order to use the fields for CMP through variable name, those fields should be public.
 */

class PublicFieldInfo {

	private final int	m_locationId;
	private final String	m_fieldName;
	private final String	m_fieldType;

	/**
	 * The id is stored as given; getLocationId returns it unchanged.
	 */
	PublicFieldInfo(Field field, int id)
	{
		m_fieldName = field.getName();
        m_fieldType = field.getType().getName();
		m_locationId = id;
	}
    // the location Id of this field in the Bean class.
	int getLocationId() { return m_locationId; }

	// @return	the field name
	String getFieldName() {return m_fieldName;}
	// @return	the field type
	String getFieldType(){return m_fieldType;}
}
