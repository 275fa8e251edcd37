package com.syrorio.rts.acl;

import java.util.Enumeration;

//=======================================================================
// NAME:		AgoPermissionsEnumeration
// DESCRIPTION:	an Enumeration of all possible permission values.
// SEE ALSO:	AgoPermission
//=======================================================================
class AgoPermissionsEnumeration implements Enumeration
{
	private int m_next;

	AgoPermissionsEnumeration()
	{
		m_next = 1;
	}

	/**
	 * Covers values 1 through MAX-1 (Read to Execute). The first value is 1 because 0 is not a
	 * permission.
	 */
	public boolean hasMoreElements()
	{
		return (m_next < AgoPermission.MAX);
	}

	public Object nextElement()
	{
		if( m_next < AgoPermission.MAX )
			return AgoPermission.valueOf(m_next++);

		// Returns null once exhausted, where the Enumeration contract calls for
		// NoSuchElementException.
		return null;
	}
}
