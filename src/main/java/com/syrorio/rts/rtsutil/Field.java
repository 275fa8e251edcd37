package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;

/**
 * A column of a table of a database, over its "COLUMN" schema metadata (Name, _DbName,
 * _ColType, _AutoInc, ReadOnly, State ...).
 */
public class Field
{
	private Table m_table;
	private AgMetaData m_meta;

	Field(Table table, AgMetaData meta)
	{
		m_table = table;
		m_meta = meta;
	}

	public String getName()
	{
		return m_meta.getNameProperty();
	}

	/** Returns "table.field". */
	public String getFullName()
	{
		return m_table.getName() + "." + getName();
	}

	public Table getTable()
	{
		return m_table;
	}

	public AgMetaData getMetaData()
	{
		return m_meta;
	}

	/** Returns the data type letter of the column's values (see SQLInfo.getJavaTypeForSQLType). */
	public char getJavaType()
	{
		// A missing or unknown _ColType becomes Types.OTHER, which maps to 'S', so such a column
		// reads as a string.
		return SQLInfo.getJavaTypeForSQLType(SQLInfo.getJavaSQLTypeFromSQLString(m_meta.getStringValue("_ColType", null)));
	}

	/** Returns the edit state of the column (AgMetaData.g_New, g_Delete, g_Modified), or -1. */
	public int getState()
	{
		return m_meta.getIntValue("State", -1);
	}

	/** True when the database numbers the column itself (_AutoInc positive or true). */
	public boolean isAutoInc()
	{
		// A missing or zero _AutoInc counts as not numbered by the database.
		return m_meta.getIntValue("_AutoInc", 0) > 0;
	}

	public boolean isReadOnly()
	{
		return m_meta.getBooleanValue("ReadOnly", false);
	}
}
