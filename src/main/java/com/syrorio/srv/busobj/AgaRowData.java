package com.syrorio.srv.busobj;

import com.syrorio.srv.agents.AgentRowDataStore;

/**
 * The row of a table event, as a business object gets it.
 */
public class AgaRowData
{
	/**
	 * The store the row's values live in; this class only holds it.
	 */
	private AgentRowDataStore m_store;

	public AgaRowData(AgentRowDataStore store)
	{
		m_store = store;
	}
}
