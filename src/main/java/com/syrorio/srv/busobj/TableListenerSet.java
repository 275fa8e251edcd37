package com.syrorio.srv.busobj;

import com.syrorio.srv.api.AgiDatabase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The tables of a database that one transaction changes, each with the progress of its
 * listeners.
 */
public class TableListenerSet
{
	private AgiDatabase m_database;
	private Vector m_tables = new Vector();
	private Hashtable m_progress = new Hashtable();

	public void setDatabase(AgiDatabase database)
	{
		m_database = database;
	}

	public AgiDatabase getDatabase()
	{
		return m_database;
	}

	/** Adds the table, once. */
	public void addTable(String table)
	{
		// Names are compared with equals; the first insertion order is kept.
		if (!m_tables.contains(table))
			m_tables.addElement(table);
	}

	public Enumeration getTableNames()
	{
		return m_tables.elements();
	}

	public void saveProgess(String table, TableEventProgress progress)
	{
		// Hashtable rejects null values, so null progress removes the entry instead.
		if (null == progress)
			m_progress.remove(table);
		else
			m_progress.put(table, progress);
	}

	/** @return the progress saved for the table, or null */
	public TableEventProgress getProgess(String table)
	{
		// Null both when nothing was saved and after null was saved.
		return (TableEventProgress)m_progress.get(table);
	}
}
