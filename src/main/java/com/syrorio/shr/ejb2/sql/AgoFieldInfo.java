package com.syrorio.shr.ejb2.sql;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * This is a class that is used to get field information for a particular
 * column.
 * 
 */
public class AgoFieldInfo {
    /**
     * Physical column name.
     */
    private final String m_columnName;

    /**
     * The java.sql type of the element.
     */
    private int m_sqlType = -1;

    /**
     * This is the alternate column position. This is used to specify a certain
     * alternate field that has information about this field in the table.
     */
    private final int m_alternateCol;

    /**
     * Flag denoting this column is an alternate location.
     */
    private final boolean m_isAlternate;

    /**
     * Full Physical Type Name
     */
    private String m_typeName;

    /**
     * This position is part of the primary key.
     */
    private final boolean m_pk;

    /**
     * Column is auto increment.
     */
    private final boolean m_autoIncrement;

    /**
     * Sequence name.
     */
    private String m_autoIncSeqName;

    /**
     * Sequence table name.
     */
    private String m_sequenceTableName;

    /**
     * Delta type.
     */
    private final boolean m_deltaType;

    /**
     * Constructs the class with metadata extracted from the cores resources.
     * 
     * @param fieldMeta
     *            Field level Metadata.
     */
    public AgoFieldInfo(AgMetaData fieldMeta) {
	// Everything read here is fixed for the object's life except the SQL type and type name, which
	// are set later through the package-private setters.
	m_columnName = fieldMeta.getStringValue("columnName", null);
	// A missing key yields NO_ALTERNATE_COLUMN (-1), which callers treat as "no alternate" by
	// testing ">= 0".
	m_alternateCol = fieldMeta.getIntValue("AlternateColumn", AgiEntityRowInfo.NO_ALTERNATE_COLUMN);
	m_isAlternate = fieldMeta.getBooleanValue("IsAlternateColumn", false);
	m_pk = fieldMeta.getBooleanValue("EJBPartOfPrimaryKey", false);
	m_deltaType = fieldMeta.getBooleanValue("EJBDeltaType", false);
	// AutoIncrement decides whether the sequence names below are read at all.
	m_autoIncrement = fieldMeta.getBooleanValue("AutoIncrement", false);

	// For non-auto-increment columns both sequence names stay null, so getSequenceName and
	// getSequenceTableName return null.
	if (m_autoIncrement) {
	    // The sequence table is taken from the "_Table" key of this field's metadata.
	    m_sequenceTableName = fieldMeta.getStringValue("_Table", null); // uses the parent table
	    m_autoIncSeqName = fieldMeta.getStringValue("AutoIncrSeqName", null);
	}

    }

    /**
     * Returns the column name.
     * 
     * @return Physical column name.
     */
    public final String getColumnName() {
	return m_columnName;
    }

    /**
     * Sets the SQL type of the column.
     * 
     * @param sqlType
     *            java.sql type of the column.
     */
    final void setColumnSQLType(int sqlType) {
	// Until this is called the type is -1. resetColumnToJavaDefault treats that as an unknown type
	// and sets the value to null.
	m_sqlType = sqlType;
    }

    /**
     * Returns the SQL type of the column.
     * 
     * @return java.sql type of the column.
     */
    public final int getColumnSQLType() {
	return m_sqlType;
    }

    /**
     * Sets the type name of the column.
     * 
     * @param typeName
     *            Physical type name.
     */
    final void setColumnTypeName(String typeName) {
	m_typeName = typeName;
    }

    /**
     * Returns the type name of the column.
     * 
     * @return Physical type name.
     */
    public final String getColumnTypeName() {
	return m_typeName;
    }

    /**
     * Returns true if the column is part of the PK - false if it is not.
     * 
     * @return True if part of PK, false if not.
     */
    public final boolean isPrimaryKey() {
	return m_pk;
    }

    /**
     * Returns true if column is an alternate column.
     * 
     * @return True if the column is an alternate field.
     */
    public final boolean isAlternate() {
	return m_isAlternate;
    }

    /**
     * Alternate position value.
     * 
     * @return Alternate position.
     */
    public final int alternateColumn() {
	return m_alternateCol;
    }

    /**
     * Returns true if column is autoincrement.
     * 
     * @return True if the column is autoincrement.
     */
    public final boolean isAutoIncrement() {
	return m_autoIncrement;
    }

    /**
     * Returns true if column is a deltatype.
     * 
     * @return True if the column is a deltaType.
     */
    public final boolean isDeltaType() {
	return m_deltaType;
    }

    /**
     * Gets sequence name that is used when the column is auto or custom
     * incremented.
     * 
     * @return The name of the sequence.
     */
    final String getSequenceName() {
	return m_autoIncSeqName;
    }

    /**
     * Gets the name of the table that has the sequence in it.
     * 
     * @return String of the table name the sequence table is located in.
     */
    final String getSequenceTableName() {
	return m_sequenceTableName;
    }

    /**
     * Used for debugging and will show the fields elements of the class.
     */
    public void dump() {

	// Prints to standard output. The type name, delta flag and sequence table name are not
	// included.
	System.out.println("Field dump: ");
	System.out.println("  Column name:      " + m_columnName);
	System.out.println("  SQL type:         " + m_sqlType);
	System.out.println("  part of PK:       " + m_pk);
	System.out.println("  alternate:        " + m_alternateCol);
	System.out.println("  alternate?        " + m_isAlternate);
	System.out.println("  auto-increment?   " + m_autoIncrement);
	System.out.println("  sequence name:    " + m_autoIncSeqName);

    }
}
