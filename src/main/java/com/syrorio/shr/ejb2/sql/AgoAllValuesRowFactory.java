package com.syrorio.shr.ejb2.sql;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * Factory for the creation of rows when using the all values entitlement
 * property.
 * 
 */
public class AgoAllValuesRowFactory implements AgiEntityRowFactory {

    /**
     * Stores the information about the row.
     */
    private AgiEntityRowInfo m_rowInfo;

    /**
     * Used to create the row factory.
     * 
     * @param rowInfo
     *            Row information for a table.
     */
    public AgoAllValuesRowFactory(AgiEntityRowInfo rowInfo) {
	// A null rowInfo is accepted here. The failure only shows when a row is requested.
	m_rowInfo = rowInfo;
    }

    /**
     * Creates a new row with no data. This will be used throughout empty
     * rowsets.
     * 
     * @return New empty row.
     */
    public AgiEntityRow newRow() {

	// Both newRow variants fail the same way without row info. rowSize() dereferences m_rowInfo
	// directly.
	if (null == m_rowInfo) {
	    throw new IllegalStateException(Util.getString(EJB2SQLRsrc.ERR_ROWINFO_FIRST));
	}

	return new AgoAllValuesRow(m_rowInfo);
    }

    /**
     * Generate a new row with a piece of data. This updates the original
     * values.
     * 
     * @param rowData
     *            Piece of data that goes with the row.
     */
    public AgiEntityRow newRow(Object[] rowData) {

	if (null == m_rowInfo) {
	    throw new IllegalStateException(Util.getString(EJB2SQLRsrc.ERR_ROWINFO_FIRST));
	}

	// rowData becomes the row's original data, and no column starts modified.
	return new AgoAllValuesRow(m_rowInfo, rowData);
    }

    /**
     * Gets the information about the row.
     * 
     * @return Row information.
     */
    public AgiEntityRowInfo getEntityRowInfo() {

	return m_rowInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrorio.shr.ejb2.api.AgiEntityRowFactory#rowSize()
     */
    public int rowSize() {

	return m_rowInfo.getColumnCount();
    }

}
