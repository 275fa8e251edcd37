package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Table;

import java.util.Vector;

/**
 * A field of a table reached from a root table through a path of relationships; written
 * "Rel1.Rel2.field" relative to the root.
 */
public class FieldReference
{
	private TableReference m_tableRef;
	private Field m_field;

	/**
	 * @param rels  the relationships from the root to the field's table, root first (null or
	 *              empty: the field is on the root table)
	 * @param field the field
	 */
	public FieldReference(Vector rels, Field field)
	{
		m_field = field;
		// With no relationships, m_tableRef stays null, which means the root table.
		if (rels != null && rels.size() > 0)
			m_tableRef = new TableReference(rels, field.getTable());
	}

	/**
	 * @param root the root table
	 * @param ref  "Rel1.Rel2.field", or "field" for a field of the root table
	 */
	public FieldReference(Table root, String ref) throws AgoException
	{
		// The last dot splits the path from the field name: "Rel1.Rel2.field" gives "Rel1.Rel2"
		// and "field". With no dot, dot + 1 is 0 and the whole string is the field name.
		int dot = ref.lastIndexOf('.');
		Table t = root;
		if (dot >= 0)
		{
			m_tableRef = new TableReference(root, ref.substring(0, dot));
			t = m_tableRef.getDestTable();
		}
		m_field = t.getField(ref.substring(dot + 1));
		if (m_field == null)
			throw new AgoException("No field " + ref);
	}

	/** @return the reference to the field's table, or null when it is on the root table */
	public TableReference getTableReference()
	{
		return m_tableRef;
	}

	public Field getField()
	{
		return m_field;
	}
}
