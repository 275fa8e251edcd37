package com.syrorio.shr.ejb2.sql;

import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * This is the row class used when the user is using all values instead of
 * property rows. This means that things like modified elements are actually
 * based off of changes from the original data rather then keeping track of
 * changes.
 * 
 */
public class AgoAllValuesRow extends AgoRowBase {

    // Data that came back from the database
    private Object[] m_originalData;

    /**
     * Creates using rowinfo and everything is assumed to be modified (inserts
     * or complete updates).
     * 
     * @param rowInfo
     *            Some additional information about the database and table.
     */
    AgoAllValuesRow(AgiEntityRowInfo rowInfo) {
	// The base constructor marks every column modified, so a new row's getData reads the current
	// array. The original array starts all null.
	super(rowInfo);
	final int length = m_rowInfo.getColumnCount();
	m_originalData = new Object[length];
    }

    /**
     * Creates a row with data and everything is assumed to be unmodifed.
     * 
     * @param rowData The data to create the row with.
     */
    AgoAllValuesRow(AgiEntityRowInfo rowInfo, Object[] rowData) {
	// Null current data leaves both the current and modified arrays unset until the first setData.
	// The rowData array is stored as given, not copied, and becomes the original data.
	super(rowInfo, null);
	m_originalData = rowData;
    }

    /**
     * Get data from the pos. If the element is modified then this will return
     * the data that was changed for the row.
     * 
     * @return Data in the element.
     */
    public Object getData(int pos) {
	// Unmodified positions fall back to the original data, so the current array can be null or
	// only partly filled.
	if (isElementModified(pos)) {
	    return m_currentData[pos];
	}

	return m_originalData[pos];

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrorio.shr.ejb2.sql.AgoRowBase#getOriginalData(int)
     */
    public Object getOriginalData(int pos) {
	return m_originalData[pos];
    }

    /**
     * Sets data at the specified pos. Note that the user is not checking some
     * sanity checks in this method, it just sets into the data.
     * 
     * @param pos
     *            Pos to store new data into.
     * @param data
     *            New data to store.
     */
    public void setData(int pos, Object data) {

	// The base setData sizes its modified array from m_currentData.length and writes into it, so
	// the array must exist before delegating. Rows built from data start without one.
	if (m_currentData == null) {
	    m_currentData = new Object[m_originalData.length];
	}

	super.setData(pos, data);
    }

    /**
     * This method clears the modified elements and saves the modified piece to
     * the original data piece. This should usually be used after a successful
     * update of the row.
     */
    public void clearModified() {

	if (!isModified()) {
	    return;
	}

	// Modified values are moved into the original data first. After the current array is dropped,
	// getData still returns the committed values.
	for (int i = 0; i < m_originalData.length; i++) {
	    if (isElementModified(i)) {

		m_originalData[i] = m_currentData[i];
	    }
	}

	// The next setData allocates a fresh, empty current array.
	m_currentData = null;
	super.clearModified();
    }
}
