package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;

/**
 * A relationship of a database, over its "RELATIONSHIP" schema metadata: the columns _Columns of
 * the table _Table (table 1) refer to the columns _RefCols of the table _RefTable (table 2), so
 * many rows of table 1 may belong to one row of table 2. Going from table 2 to table 1 reaches
 * many rows (an aggregate); going the other way reaches one.
 */
public class Relationship
{
	/** getType: each row of table 1 has its own row of table 2 (its key is the reference). */
	public static final int ONE_TO_ONE = 1;
	/** getType: many rows of table 1 may refer to one row of table 2. */
	public static final int MANY_TO_ONE = 2;

	private Table m_table1;
	private Table m_table2;
	private AgMetaData m_meta;

	/**
	 * @param table1 the table named by _Table
	 * @param table2 the table named by _RefTable
	 */
	Relationship(Table table1, Table table2, AgMetaData meta)
	{
		m_table1 = table1;
		m_table2 = table2;
		m_meta = meta;
	}

	public String getName()
	{
		return m_meta.getNameProperty();
	}

	public AgMetaData getMetaData()
	{
		return m_meta;
	}

	/** @return the referring table (_Table) */
	public Table getTable1()
	{
		return m_table1;
	}

	/** @return the referred table (_RefTable) */
	public Table getTable2()
	{
		return m_table2;
	}

	/** @return the table at the other end from 't' */
	public Table getOtherTable(Table t)
	{
		Table t1 = getTable1();
		// Any table other than table 1 gives table 1, even one outside the relationship. For a
		// self-relationship both ends are the same table.
		return (t == t1) ? getTable2() : t1;
	}

	/** @return the table a path through this relationship to 'dest' comes from */
	public Table getSourceTable(Table dest)
	{
		return getOtherTable(dest);
	}

	/**
	 * @return true when going from 't' through the relationship reaches many rows: from the
	 *         referred table to the referring one
	 */
	public boolean isAggregate(Table t)
	{
		// A relationship from a table to itself is never an aggregate.
		return t == m_table2 && t != m_table1;
	}

	/**
	 * @return ONE_TO_ONE when the referring columns are the primary key of table 1, else
	 *         MANY_TO_ONE
	 */
	public int getType()
	{
		Table t1 = getTable1();
		if (t1 == null)
			return MANY_TO_ONE;
		// With no table 1 or no primary key, the relationship counts as many-to-one.
		AgMetaData pk = t1.getMetaData().findChild("PRIMARYKEY", null, null);
		if (pk == null)
			return MANY_TO_ONE;
		String[] key = columns(pk.getObjectValue("_Columns"));
		String[] cols = columns(m_meta.getObjectValue("_Columns"));
		if (key.length != cols.length)
			return MANY_TO_ONE;
		// Columns are compared in order, ignoring case, so the key columns in another order count
		// as many-to-one.
		for (int i = 0; i < key.length; i++)
			if (!key[i].equalsIgnoreCase(cols[i]))
				return MANY_TO_ONE;
		return ONE_TO_ONE;
	}

	/** @return the join type of the relationship (2 for an outer join), from "JoinType" */
	public int getJoinType()
	{
		// Without a JoinType property the join type is 1.
		return m_meta.getIntValue("JoinType", 1);
	}

	/** @return the relationship's fields in the table 'dest' */
	public Field[] getThisFields(Table dest)
	{
		// For a self-relationship dest is table 1, so this side always uses _Columns.
		return (dest == getTable1()) ? getFields(getTable1(), "_Columns") : getFields(getTable2(), "_RefCols");
	}

	/** @return the relationship's fields in the table at the other end from 'dest' */
	public Field[] getOtherFields(Table dest)
	{
		return (dest == getTable1()) ? getFields(getTable2(), "_RefCols") : getFields(getTable1(), "_Columns");
	}

	private Field[] getFields(Table t, String prop)
	{
		String[] names = columns(m_meta.getObjectValue(prop));
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; i++)
			fields[i] = t.getField(names[i]);
		return fields;
	}

	/** A single column is kept as a String, several as a String[]. */
	private static String[] columns(Object o)
	{
		if (o instanceof String[])
			return (String[]) o;
		if (o instanceof String)
			return new String[] { (String) o };
		// A missing value, or one of another type, counts as no columns.
		return new String[0];
	}
}
