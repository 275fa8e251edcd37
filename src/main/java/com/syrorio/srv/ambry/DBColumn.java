/*
 * Static helpers that build and read COLUMN metadata nodes: createColumnMeta makes a node typed
 * COLUMN with an optional Name, and getTableName returns the Name of a column node's parent. The
 * class keeps no state and has only a private constructor.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;

/**
 * Helpers for column metadata definitions.
 * <P>
 * This class does <I>NOT</I> inherit AgObject; it needs no UUID's,
 * property tables, etc...
 */
public class DBColumn
{
	/**
	 * Change-kind codes 1 to 4; the Integer constants below box the same values.
	 */
	public static final int NewColumn = 1;
	public static final int DeleteColumn = 2;
	public static final int ModifyColumn = 3;
	public static final int ModifyProps = 4;

	public static final Integer iNewColumn = new Integer(NewColumn);
	public static final Integer iDeleteColumn = new Integer(DeleteColumn);
	public static final Integer iModifyColumn = new Integer(ModifyColumn);
	public static final Integer iModifyProps = new Integer(ModifyProps);

	private DBColumn()
	{
	}

	public static AgMetaData createColumnMeta( String colname )
	{
		AgMetaData meta = new AgMetaData();
		meta.setType("COLUMN");

		if (null != colname)
			meta.setValue("Name", colname);

		return meta;
	}

	public static String getTableName( AgMetaData metaCol )
	{
		String tableName = null;

		// A node of any other type, or a column without a parent, yields null.
		if ("COLUMN".equalsIgnoreCase(metaCol.getType()))
		{
			AgMetaData metaTable = metaCol.getParentMetaData();

			if (null != metaTable)
				tableName = metaTable.getStringValue("Name");
		}

		return tableName;
	}
}
