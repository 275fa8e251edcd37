package com.syrorio.rts.rtsutil;

import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;

import java.util.Enumeration;

/**
 * Offers the fields of a table as the variables of an expression: "field" or "table.field"
 * (any case); a variable's column id is the field's position in the table.
 */
public class TableVar implements GetNamedVar
{
	private Table m_table;

	public TableVar(Table table)
	{
		m_table = table;
	}

	public NamedVariable getNamedVar(String requestedName, Object obj)
	{
		String fieldName = requestedName;
		// Split at the last dot, and only the last part of the qualifier is compared. E.g.
		// "db.Orders.Total" asks for field "Total" of table "Orders".
		int dot = requestedName.lastIndexOf('.');
		if (dot >= 0)
		{
			String tableName = requestedName.substring(0, dot);
			int d2 = tableName.lastIndexOf('.');
			if (d2 >= 0)
				tableName = tableName.substring(d2 + 1);
			if (!tableName.equalsIgnoreCase(m_table.getName()))
				return null;
			// A qualifier naming another table gives null above. Unqualified names are always
			// looked up here.
			fieldName = requestedName.substring(dot + 1);
		}
		// i counts every field, so the id matches getOrdinal's position for the same field.
		int i = 0;
		for (Enumeration e = m_table.getFields(); e.hasMoreElements(); i++)
		{
			Field f = (Field)e.nextElement();
			if (f.getName() != null && f.getName().equalsIgnoreCase(fieldName))
				return NamedVariable.fromData(f.getFullName(), f.getJavaType(), i, null, obj, 0,
					f.getMetaData().getStringValue("_DbName", f.getName()));
		}
		return null;
	}

	public int getOrdinal(NamedVariable var)
	{
		int i = 0;
		for (Enumeration e = m_table.getFields(); e.hasMoreElements(); i++)
		{
			Field f = (Field)e.nextElement();
			// Matches on the full name, as given to NamedVariable above. Returns -1 when no field
			// matches.
			if (f.getFullName().equalsIgnoreCase(var.getName()))
				return i;
		}
		return -1;
	}

	/** True when the table is tableDBName and has full-text search columns ("!TxtSrchCols"). */
	public boolean isFullTextSearchTable(String tableDBName)
	{
		// The table's name stands for its database name when "_DbName" is absent.
		String dbName = m_table.getMetaData().getStringValue("_DbName", m_table.getName());
		return dbName != null && dbName.equalsIgnoreCase(tableDBName)
			&& m_table.getMetaData().getIndex("!TxtSrchCols") >= 0;
	}
}
