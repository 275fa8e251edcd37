package com.syrorio.shr.ejb2.sql;

import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

/**
 * This is the row class used when the user is using property rows instead using
 * all values. This means that things like modified elements are actually
 * changes from the original data piece.
 * 
 */
public class AgoPKOnlyRow extends AgoRowBase {

    /**
     * Creates using rowinfo and everything is assumed to be modified (inserts
     * or complete updates).
     * 
     * @param rowInfo
     *            Some additional information about the database and table. 
     */
    AgoPKOnlyRow(AgiEntityRowInfo rowInfo) {
	// All columns start modified, and current data is allocated by the base class.
	super(rowInfo);
    }

    /**
     * Creates a row with data and everything is assumed to be unmodifed.
     * 
     * @param rowData The data to create the row with.
     */
    AgoPKOnlyRow(AgiEntityRowInfo rowInfo, Object[] rowData) {
	// rowData is used directly as the current data, with no column marked modified.
	super(rowInfo, rowData);
    }

    /**
     * Access to the original data of the piece is NOT applicable in this schema
     * type. This method will result in a runtime error.
     * 
     * @see com.syrorio.shr.ejb2.sql.AgoRowBase#getOriginalData(int)
     */
    public Object getOriginalData(int pos) {

	// These rows keep no original values, so WHERE clauses for them must be bound from current
	// data, as bindWhereClauseUsingPKs does.
	Util.throwRuntimeException(EJB2SQLRsrc.ERR_NO_SUPPORT);

	// Returned only if the call above returns normally.
	return null;
    }
}
