package com.syrorio.shr.ejb2.api;

/**
 * Every int pos argument is a 0-based column index below getColumnCount(), and primaryKeyColumns()
 * returns the same kind of index. NO_ALTERNATE_COLUMN (-1) marks a column with no alternate, so
 * callers test for an alternate with ">= 0". The two setters change column type data in place, so
 * every row and handler holding this info sees the new values.
 */
public interface AgiEntityRowInfo
{
	/**
	 * Constant value used for other positions.  This means there
	 * are no other columns assigned for this one.
	 */
	public final static int NO_ALTERNATE_COLUMN = -1;

	
	/**
	 * Returns an array of integers containing the primary key elements for the 
	 * table.
	 * @return []of ints with the positions of all primary keys.
	 */
	public int[] primaryKeyColumns();
	
	/**
	 * Returns the physical table name of the table.
	 * @return Physical table name.
	 */
	public String getTableName();
	
	
	/**
	 * Returns the number of columns in the table.
	 * @return Number of columns in the table.
	 */
	public int getColumnCount();
	
	/**
	 * Returns whether the column is part of the primary key.
	 * @param pos Column position.
	 * @return True if the column is part of the primary key.
	 */
	public boolean columnIsPrimaryKey(int pos);
	
	
	/**
	 * Returns the sql type of the column.  This will be the se java.sql
	 * data types.
	 * 
	 * @param pos Position to query the sql type of.
	 * @return sqlType
	 */
	public int getColumnSQLType(int pos);
	
	
	/**
	 * Returns the physical column name.
	 * @param pos Position to get name of.
	 * @return Corrisponding physical column name.
	 */
	public String getColumnName(int pos);
	
	
	/**
	 * @param pos Column position.
	 * @return True if the column pos is auto increment
	 */
	public boolean columnIsAutoIncrement(int pos);
	
	
	
	/**
	 * Returns whether or not the position represents a special column that 
	 * counts transactional updates and inserts that are then applied as 
	 * deltas.
	 * @param pos Column position.
	 * @return True if the column is a deltatype, false if not.
	 */
	public boolean columnIsDeltaType(int pos);
	
	
	/**
	 * Sets the sql type of a position. Note that consistency should be
	 * verifed by the caller.
	 * 
	 * @param pos
	 *            Column position
	 * @param sqlType
	 *            new SQL Type
	 */
	public void setColumnSQLType(int pos, int sqlType);
	
	
	/**
	 * Sets the type name of a position. Note that consistency should be
	 * verifed by the caller.
	 * 
	 * @param pos
	 *            Column position
	 * @param typeName
	 *            Name of the type.
	 */
	public void setColumnTypeName(int pos, String typeName);
}
