package com.syrorio.srvtools.deploy.ejb;

import java.lang.reflect.Method;

/**
 * CMRMethodInfo is an extension of CMPMethodInfo that stores additional
 * information specific to handling CMR fields:  relationship type.
 * @see CMPMethodInfo
 */

class CMRMethodInfo extends CMPMethodInfo
{
	/**
	 * Holds the relationship type code that isOneToMany and isManyToMany compare against.
	 */
	private final int m_relType;
	
	/**
	 * Create a CMRMethodInfo object.
	 * @param method the Method that reads the value of a cmr field
	 * @param locationId the location id
	 * @param relType the relationship type
	 */
	CMRMethodInfo(Method method, int locationId, int relType)
	{
		// This sets m_locationId directly, after the superclass has derived the field names from
		// the method.
		super(method);
		m_locationId = locationId;
		m_relType = relType;
	}

	/**
	 * Determine if this CMRMethodInfo represents a one-to-many relationship.
 	 @return true if one-to-many, false otherwise
	 */
	boolean isOneToMany()
	{
		// 4 is the one-to-many relationship type
		return 4 == m_relType;
	}
	
	/**
	 * Determine if this CMRMethodInfo represents a many-to-many relationship.
 	 @return true if many-to-many, false otherwise
	 */
	boolean isManyToMany()
	{
		// 6 is the many-to-many relationship type
		return 6 == m_relType;
	}
}
