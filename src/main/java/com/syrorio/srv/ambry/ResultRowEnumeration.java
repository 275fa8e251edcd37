/*
 * Hands out client rows from a data source's result as data rows, always holding one row fetched
 * ahead so hasMoreElements only checks that buffered row.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.srv.api.AgoSessionStats;

import java.util.Date;
import java.util.Enumeration;

class ResultRowEnumeration implements Enumeration {

    private AmbryDataSource m_dataSource;
    /**
     * A positive count caps the rows handed out, zero stops fetching, and a negative count is
     * never decremented, so it never stops. With count 2: the first row is fetched; the first call
     * gives it, count drops to 1 and the second row is fetched; the next call gives it, count
     * drops to 0 and nextRow returns null.
     */
    private int m_count;
    private AgiDataRow m_nextRow;

    ResultRowEnumeration(AmbryDataSource dataSource, int count) throws AgoApiException {
	m_dataSource = dataSource;
	m_count = count;
	m_nextRow = nextRow();
	// An empty result fails at construction instead of producing an empty enumeration.
	if (m_nextRow == null)
	    throw new AgoEndOfRowsException(null);
    }

    private AgiDataRow nextRow() throws AgoApiException {

	try {
	    if (m_count == 0)
		return null;
	    Object[] row = m_dataSource.getAmbryResult().getNextClientRow();
	    if (row == null)
		return null;
	    m_dataSource.m_access.incStat(AgoSessionStats.SQL_ROW_FETCH);
	    return m_dataSource.m_rowFactory.createDataRow(null ,row);
	}
	catch (AmbryTooManyRowsException ex) {
	    AgoTooManyRowsException ex2 = new AgoTooManyRowsException();
	    ex.copyTo(ex2);
	    m_dataSource.getDataSet().getWebbase().logExceptionMsg(new Date(), ex2,
		"The data source returned too many rows", m_dataSource.getSession());
	    throw ex2;
	}
	catch (AmbryException ex) {
	    throw new AmbryWrapperException(ex);
	}
    }

    public boolean hasMoreElements() {

	return m_nextRow != null;
    }

    public Object nextElement() {

	AgiDataRow row = m_nextRow;
	if (m_count > 0)
	    m_count--;
	try {
	    m_nextRow = nextRow();
	}
	catch (AgoApiException ex) {
	    // Enumeration cannot throw checked exceptions, so the failure is stored on the data source
	    // and the enumeration ends.
	    m_dataSource.saveException(ex);
	    m_nextRow = null;
	}
	return row;
    }
}
