/*
 * Walks a table node's primary key, yielding for each name in its PRIMARYKEY child's _Columns
 * array, in array order, the COLUMN child with that name, matched ignoring case.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;

class PrimaryKeyEnumeration implements Enumeration
{
	private AgMetaData m_table;
	private String[] m_columnNames = null;
	/**
	 * Stays -1 when there is no key node or no _Columns array; hasMoreElements then reports
	 * nothing.
	 */
	private int m_nextCol = -1;

	PrimaryKeyEnumeration( AgMetaData table )
	{
		m_table = table;
		AgMetaData primaryKeyNode = m_table.findChild( 
			"PRIMARYKEY", null, null );

		if ( primaryKeyNode != null )
		{
			m_columnNames = primaryKeyNode.getStringArrayValue( 
						"_Columns");

			if ( m_columnNames != null )
				m_nextCol = 0;
		}
	}


	public boolean hasMoreElements ()
	{
		if ( m_columnNames != null &&
		     m_nextCol < m_columnNames.length )
			return true;

		return false;
	}


	public Object nextElement()
	{
		if ( ! hasMoreElements() )
			return null;

		// A key name with no matching COLUMN child yields null.
		return m_table.findChildIgnoreCase( "COLUMN", "Name", m_columnNames[m_nextCol++] );
	}
}
