package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A table (or view) of a database, over its "TABLE" ("VIEW") schema metadata; its fields are
 * the "COLUMN" children.
 */
public class Table
{
	private WebBase m_webbase;
	private AgMetaData m_meta;
	private Vector m_fields;

	Table(WebBase webbase, AgMetaData meta)
	{
		m_webbase = webbase;
		m_meta = meta;
	}

	public String getName()
	{
		return m_meta.getNameProperty();
	}

	public WebBase getWebBase()
	{
		return m_webbase;
	}

	public AgMetaData getMetaData()
	{
		return m_meta;
	}

	/** Enumerates the Fields of the table in their order. */
	public Enumeration getFields()
	{
		// Built on the first call and kept, so columns added to the metadata later are not seen.
		if (m_fields == null)
		{
			m_fields = new Vector();
			for (AgMetaData m = m_meta.getFirstChild(); m != null; m = m.getNextMetaData())
				if (DBMDUtil.isColumnType(m.getType()))
					m_fields.addElement(new Field(this, m));
		}
		return m_fields.elements();
	}

	/** Returns the named field (any case), or null. */
	public Field getField(String name)
	{
		for (Enumeration e = getFields(); e.hasMoreElements(); )
		{
			Field f = (Field)e.nextElement();
			// The first match wins. A null name matches nothing.
			if (f.getName() != null && f.getName().equalsIgnoreCase(name))
				return f;
		}
		return null;
	}

	/** Enumerates the Relationships of the database that join this table. */
	public Enumeration getRelationships() throws AgoException
	{
		Vector v = new Vector();
		for (Enumeration e = m_webbase.getRelationships(); e.hasMoreElements(); )
		{
			Relationship r = (Relationship)e.nextElement();
			// Compared by identity. This works because WebBase builds each Relationship from its
			// own Table objects. A table joined to itself is listed once.
			if (r.getTable1() == this || r.getTable2() == this)
				v.addElement(r);
		}
		return v.elements();
	}
}
