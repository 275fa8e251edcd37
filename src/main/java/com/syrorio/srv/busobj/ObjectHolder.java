package com.syrorio.srv.busobj;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the business objects that listen to one table or view of a database. All holders are
 * known until their database goes away.
 */
public class ObjectHolder
{
	private static Vector g_holders = new Vector();

	private String m_description;

	/**
	 * @param description what the objects listen to: "Table t in Database d" or
	 *        "View v in Database d"
	 */
	public ObjectHolder(String description)
	{
		m_description = description;
		// Every holder is registered at construction. Only removeDatabaseFromAllHolders ever takes
		// holders out.
		g_holders.addElement(this);
	}

	/**
	 * Drops the holders of the tables and views of the database.
	 */
	public static void removeDatabaseFromAllHolders(String dbName)
	{
		// Holders match on their description's ending, e.g. "Table t in Database d" ends with " in
		// Database d".
		String suffix = " in Database " + dbName;
		synchronized (g_holders)
		{
			// A new vector is built and swapped in rather than removing while enumerating.
			Vector keep = new Vector();
			for (Enumeration e = g_holders.elements(); e.hasMoreElements();)
			{
				ObjectHolder h = (ObjectHolder)e.nextElement();
				if (!h.m_description.endsWith(suffix))
					keep.addElement(h);
			}
			g_holders = keep;
		}
	}
}
