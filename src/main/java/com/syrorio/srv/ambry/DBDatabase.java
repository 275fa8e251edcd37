package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;

import java.util.Vector;

public class DBDatabase
{
	public static void dp(String s)
	{
		System.out.println(s);
	}

	public static final String META_DBPRODUCT = "DBProduct";
	public static final String META_DBVERSION = "DBVersion";

	private DBDatabase()
	{
	}

	public static AgMetaData createDatabaseMeta( String dbname )
	{
		AgMetaData meta = new AgMetaData();
		meta.setType("DATABASE");

		if (null != dbname)
			meta.setValue("Name", dbname);

		return meta;
	}

	//AddTable
	public static AgMetaData addTable( AgMetaData metaDB, String table )
	{
		AgMetaData	meta = null;

		if ("DATABASE".equalsIgnoreCase(metaDB.getType()))
		{
			// Only DATABASE nodes get the new table; otherwise null is returned and nothing is
			// added.
			if (null != (meta = DBTable.createTableMeta( table )))
			{
				metaDB.appendTail(meta);
			}
		}

		return meta;
	}

	//AddTable
	public static AgMetaData addTable( AgMetaData metaDB, AgMetaData metaTable, boolean overwrite )
	{
		AgMetaData existingTable;
		String table;
		String type = metaTable.getType();

		// Only TABLE or VIEW nodes with a name are accepted; anything else returns null unchanged.
		if (!"TABLE".equalsIgnoreCase(type) &&
	 		!"VIEW".equalsIgnoreCase(type))
	 		return null;

		if (null == (table = metaTable.getStringValue("Name")))
			return null;

		existingTable = getTable(metaDB, table);

		// an existing table is only replaced when overwriting
		if (false == overwrite && null != existingTable)
			return null;

		// The old node is removed before appending, so the database never holds two tables of that
		// name.
		if (null != existingTable)
			existingTable.remove();

		metaDB.appendTail(metaTable);

		return metaTable;
	}

	//GetTable
	public static AgMetaData getTable(AgMetaData metaDB, String table )
	{
		// Name lookup ignores case, and a TABLE wins over a VIEW with the same name.
		AgMetaData meta = metaDB.findChildIgnoreCase("TABLE", "Name", table);

		if (null == meta)
		{
			meta = metaDB.findChildIgnoreCase("VIEW", "Name", table);
		}
		return meta;
	}

	public static void removeTable(AgMetaData metaDB, String tableName )
	{
		AgMetaData table;

		if (null != (table = getTable(metaDB, tableName)))
			table.remove();
	}

	//GetColumn
	public static AgMetaData getColumn( AgMetaData metaDB, String tableName, String colName )
	{
		AgMetaData column = null;
		AgMetaData table;

		if (null != (table = getTable(metaDB, tableName)))
			column = DBTable.getColumn(table, colName);

		return column;
	}

	//AddTables
	public static AgMetaData addTables(AgMetaData metaDB, AgMetaData tables, boolean overwrite)
	{
		AgMetaData	existingMeta = null;

		for (AgMetaData table = tables.getFirstChild(), next;
			 null != table;
			 table = next)
		{
			next = table.getNextMetaData();
			String type = table.getType();

			if ("TABLE".equalsIgnoreCase(type) ||
				"VIEW".equalsIgnoreCase(type))
			{
				String tableName = table.getStringValue("Name");
				AgMetaData tmp = getTable(metaDB, tableName );

				if (null != tmp)
				{
					if (null == existingMeta)
						existingMeta = new AgMetaData();

					// appendTail moves the node out of the input list; the loop has already read
					// the next one.
					existingMeta.appendTail(table);

					// With overwrite the existing table is removed first, so the database holds
					// only the incoming entry.
					if (overwrite)
					{
						tmp.remove();
						metaDB.appendTail(table);
					}

				} else
					metaDB.appendTail(table);
			}
		}
		// Null when no incoming table clashed with an existing one.
		return existingMeta;
	}

	/**
		This method returns a list of the table and view names of the database
		meta data.
		@param	dbSchema original schema from the database.
		@return Vector, the list of TABLE and VIEW names.
	**/
	public static Vector getTableAndViewList( AgMetaData dbSchema )
	{
		Vector	v = new Vector();
		AgMetaData m;

		for (m = dbSchema.getFirstChild(); null != m; m = m.getNextMetaData())
		{
			String type = m.getType();
			if ("TABLE".equalsIgnoreCase(type) ||
				"VIEW".equalsIgnoreCase(type))
			{
				v.addElement(m.getNameProperty());
			}
		}

		return v;
	}
}
