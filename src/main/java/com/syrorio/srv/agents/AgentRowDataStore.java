package com.syrorio.srv.agents;

import com.syrorio.rt.util.AgiDataRow;

/**
 * The values of a row that an update changes, by the names of its columns, as the table's
 * listeners see them.
 */
public class AgentRowDataStore
{
	private AgiDataRow m_row;
	private String[] m_columnNames;

	/**
	 * The array is kept as given. Later changes to it by the caller show here.
	 */
	public AgentRowDataStore(AgiDataRow row, String[] columnNames)
	{
		m_row = row;
		m_columnNames = columnNames;
	}
}
