package com.syrorio.shr.ejb2.sql;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * This is a class that stores all of the information about the rows and table
 * affected by an entitlement. This class should be constructed using the
 * metadata from the cores entitlement resources.
 * 
 */
public class AgoRowInfo implements AgiEntityRowInfo {

    /**
     * Indexed by each child's "Index" value. A position with no matching child stays null, and the
     * per-column accessors throw NullPointerException for it.
     */
    private final AgoFieldInfo[] m_fieldInfo;
    private final String m_tableName;
    private final int[] m_primaryKeys;
    private final int m_nFields;

    /**
     * Constructs the class from the entitlement metadata taken from the cores.
     * It will grab certain information in the metadata and populate the class.
     * 
     * @param tableMeta
     *            Metadata from the cores resources that is specific to
     *            entitlement tables.
     */
    public AgoRowInfo(AgMetaData tableMeta) {

	// Initialize the objects.
	m_primaryKeys = tableMeta.getIntArrayValue("EJBPKeyColumns");
	m_tableName = tableMeta.getStringValue("Name");
	// A missing "Size" gives -1 and is rejected. A size of 0 is allowed and yields no columns.
	m_nFields = tableMeta.getIntValue("Size", -1);
	if (m_nFields < 0)
	    throw new IllegalStateException();

	m_fieldInfo = new AgoFieldInfo[m_nFields];

	// Process fields, loop and creating the child class for each.
	for (AgMetaData fieldMeta = tableMeta.getFirstChild(); null != fieldMeta; fieldMeta = fieldMeta.getNextMetaData()) {

	    // A missing "Index" (-1) or one at or above Size throws ArrayIndexOutOfBoundsException. A
	    // duplicate Index replaces the earlier field.
	    final int pos = fieldMeta.getIntValue("Index", -1);
	    m_fieldInfo[pos] = new AgoFieldInfo(fieldMeta);
	}

    }

    /**
     * Gets the table name of the table
     * 
     * @return Value of the table name, this will be the physical table name.
     */
    public String getTableName() {

	return m_tableName;
    }

    /**
     * Gets list of keys in the table.
     * 
     * @return Array of integers indicating the keys in the table.
     */
    public int[] primaryKeyColumns() {

	// The internal array is returned as is, so changes made by a caller alter the key list for
	// every user.
	return m_primaryKeys;
    }

    public int getColumnCount() {
	return m_nFields;
    }

    public boolean columnIsPrimaryKey(int pos) {
	return m_fieldInfo[pos].isPrimaryKey();
    }

    public String getColumnName(int pos) {
	return m_fieldInfo[pos].getColumnName();
    }

    public int getColumnSQLType(int pos) {
	return m_fieldInfo[pos].getColumnSQLType();
    }

    public String getColumnTypeName(int pos) {
	return m_fieldInfo[pos].getColumnTypeName();
    }

    public int alternateColumn(int pos) {
	return m_fieldInfo[pos].alternateColumn();
    }

    public boolean columnIsAlternate(int pos) {
	return m_fieldInfo[pos].isAlternate();
    }

    public boolean columnIsAutoIncrement(int pos) {
	return m_fieldInfo[pos].isAutoIncrement();
    }

    public boolean columnIsDeltaType(int pos) {
	return m_fieldInfo[pos].isDeltaType();
    }

    /**
     * Returns the SequenceName for the column if one exists, or null otherwise.
     * This will be a custom set name in the column information.
     * 
     * @param pos
     *            Position of the column.
     * @return Sequence generator name.
     */
    public String getSequenceName(int pos) {
	return m_fieldInfo[pos].getSequenceName();
    }

    /**
     * Changes the field info shared by every row and handler that uses this row info.
     */
    public void setColumnSQLType(int pos, int sqlType) {
	m_fieldInfo[pos].setColumnSQLType(sqlType);
    }

    public void setColumnTypeName(int pos, String typeName) {
	m_fieldInfo[pos].setColumnTypeName(typeName);
    }
}
