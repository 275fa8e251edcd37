package com.syrorio.shr.ejb2.sql;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowFactory;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * Factory for the creation of rows when using the property rows entitlement
 * property.
 */
public class AgoPKOnlyRowFactory implements AgiEntityRowFactory {

  /**
   * Stores the information about the row.
   */
  private AgiEntityRowInfo m_rowInfo;

  /**
   * Used to create the row factory.
   * 
   * @param rowInfo Row information for a table.
   */
  public AgoPKOnlyRowFactory(AgiEntityRowInfo rowInfo) {

    // A null rowInfo is accepted here. The failure surfaces in newRow.
    m_rowInfo = rowInfo;
  }

  /**
   * Creates a new row with no data. This will be used throughout empty rowsets.
   * 
   * @return New empty row.
   */
  public AgiEntityRow newRow() {

    // Both newRow variants reject a missing row info with the same message. rowSize() has no such
    // check.
    if (null == m_rowInfo) {
      throw new IllegalStateException(Util.getString(EJB2SQLRsrc.ERR_ROWINFO_FIRST));
    }

    return new AgoPKOnlyRow(m_rowInfo);
  }

  /**
   * Generate a new row with a piece of data. The row starts with no
   * elements marked as modified.
   * 
   * @param rowData Piece of data that goes with the row.
   */
  public AgiEntityRow newRow(Object[] rowData) {

    if (null == m_rowInfo) {
      throw new IllegalStateException(Util.getString(EJB2SQLRsrc.ERR_ROWINFO_FIRST));
    }

    // rowData becomes the current data directly, with nothing marked modified.
    return new AgoPKOnlyRow(m_rowInfo, rowData);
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
