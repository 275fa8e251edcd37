package com.syrorio.shr.ejb2.sql;

import java.sql.Types;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * m_modified null means "nothing changed". A non-null m_modified has the same length as
 * m_currentData. New rows start with every column modified, and rows built from data start with
 * none.
 */
public abstract class AgoRowBase implements AgiEntityRow {

    // Modification flags for each column.
    protected boolean[] m_modified;

    // This will be the current data of this row
    protected Object[] m_currentData;

    // information about this row. Passed at initialization.
    protected final AgiEntityRowInfo m_rowInfo;

    /**
     * Constructs the base row and creates the current data and modification
     * arrays.
     * 
     * @param rowInfo Row information.
     */
    public AgoRowBase(AgiEntityRowInfo rowInfo) {

    	// m_rowInfo must be assigned first because initializeColumnData reads the column count
    	// from it.
    	m_rowInfo = rowInfo;
    	initializeColumnData();
    }

    /**
     * Constructs the base row with initial rowdata. The modified array is null
     * by default. This is usually the case when the driver is constructing the
     * row and has gotten rows from the database.
     * 
     * @param rowInfo Row information.
     * @param rowData Initial row data.
     */
    public AgoRowBase(AgiEntityRowInfo rowInfo, Object[] rowData) {

    	// The array is stored, not copied, so setData writes into the caller's array. Passing null
    	// leaves setData unable to size its modified array.
    	m_currentData = rowData;
    	m_rowInfo = rowInfo;
    }

    /**
     * Returns true of any of the elements specified as modified.
     * 
     * @return True if an element was specified as modified, false if not.
     */
    public boolean isModified() {

    	// Only the array's presence is checked, not the individual flags.
    	return (m_modified == null) ? false : true;
    }

    /**
     * Returns true if the specific element was modified.
     * 
     * @param pos Position of the element to check against.
     * @return True if the element is non-null an modified, false otherwise.
     */
    public boolean isElementModified(int pos) {

    	if (m_modified == null) {
    	    return false;
    	}

    	// pos must be below the column count once flags exist; otherwise an
    	// ArrayIndexOutOfBoundsException is thrown.
    	return m_modified[pos];
    }

    /**
     * Gets the data at the specific element position in the row.
     * 
     * @param pos Position in element to get data from.
     * @return Data from the element in the row.
     */
    public Object getData(int pos) {

    	return m_currentData[pos];
    }

    /**
     * Sets the data at the specific element in the data piece in the row.
     * 
     * @param pos Position of the data to set.
     * @param data Value for the elemnt.
     */
    public void setData(int pos, Object data) {

    	if (m_modified == null) {
    	    // Sized from the current data, so m_currentData must already be non-null here.
    	    m_modified = new boolean[m_currentData.length];
    	}

    	m_modified[pos] = true;
    	m_currentData[pos] = data;
    }

    /**
     * Gets the original data at the specific element position in the row. Most
     * of the times this will be the same as the getData call, except when the
     * element has actually been changed. In that case this will usually only be
     * required when there is delta type infomration as part of the expression
     * and the original data must be known (for where clauses).
     * 
     * @param pos Position to get the data from.
     * @return Original data.
     */
    public abstract Object getOriginalData(int pos);

    /**
     * @return AgiEntityRowInfo for this Row.
     */
    public AgiEntityRowInfo getRowInfo() {

    	return m_rowInfo;
    }

    /**
     * Clears the modified array. Usually done when the row has commited back to
     * the database server.
     */
    public void clearModified() {

    	// Only the flags are dropped. Current data stays as set.
    	m_modified = null;
    }

    /**
     * Initializes the column data. This is usually called when the row is
     * getting ready to be persisted and the default java values should be used.
     */
    private void initializeColumnData() {

    	// From the number of columns in the dbtableinfo, create the
    	// array of objects.
    	final int length = m_rowInfo.getColumnCount();

    	// Both arrays match the column count, which keeps the m_modified length invariant.
    	m_currentData = new Object[length];
    	m_modified = new boolean[length];

    	// Fill all columns as modified, usually on row inserts.
    	for (int i = 0; i < length; i++) {
             // Marking every column modified makes insert and update generation treat each column
             // as changed.
             m_modified[i] = true;
    	}
    }

    /**
     * Resets all of the elements specified in the positions array back to their
     * default java value. This is used to make sure that unused elements are
     * not trapped when getting information from the database. This is sort of a
     * protection policy for sub classes to speicfy that they have an all values
     * situation, meaning that the user is not using the @property entity
     * teabit. If it is not specified as @property, then the field must be null.
     * Any java object value that was pulled back is invalid and the row must not
     * contain that information. The user can still manually change it if they
     * wish this is just a protection policy to make sure that java default
     * primitives are not gumming up the works!
     * 
     * @param pos Positions of the objects in the rows that need to be
     *         resetted. If this is null then they will all be resetted.
     */
    public void resetColumnToJavaDefault(int[] pos) {

    	// Null means every column from 0 to getColumnCount() - 1.
    	if (null == pos) {
    	    final int length = m_rowInfo.getColumnCount();
    	    for (int i = 0; i < length; i++) {
                    resetColumnToJavaDefault(i);
    	    }

    	    return;
    	}

    	for (int i = 0; i < pos.length; i++) {
    	    // Modification flags are left untouched by a reset.
    	    resetColumnToJavaDefault(pos[i]);
    	}

    }

    /**
     * Sets the element at the position pos to the Java default value. See
     * {@link #resetColumnToJavaDefault(int[])}.
     * 
     * @param pos Position to reset.
     */
    private void resetColumnToJavaDefault(int pos) {

    	// Writes straight into m_currentData, which must exist. The value depends on the SQL type
    	// set through setColumnSQLType, and an unset type (-1) falls to null.
    	final int type = m_rowInfo.getColumnSQLType(pos);
    	switch (type) {

        	case Types.TINYINT:
        	case Types.INTEGER:
        	case Types.SMALLINT:
                // TINYINT and SMALLINT also get an Integer, not a Byte or Short.
                m_currentData[pos] = new Integer(0);
                break;

            // FLOAT is grouped with REAL as a Float, while DOUBLE gets a Double.
            case Types.FLOAT:
        	case Types.REAL:
        	    m_currentData[pos] = new Float(0);
        	    break;

            case Types.DOUBLE:
                m_currentData[pos] = new Double(0);
                break;

            default:
        	    // Every other type, BIGINT and DECIMAL included, becomes null.
        	    m_currentData[pos] = null;
        	}
    }
}
