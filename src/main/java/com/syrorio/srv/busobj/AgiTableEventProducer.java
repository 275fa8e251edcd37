package com.syrorio.srv.busobj;

import com.syrorio.srv.sql.AgConnection;

/**
 * A table, as a source of table events for the business objects that listen to it. An update
 * first announces itself (fireBeforeTableListeners), then reports each row it changes and at
 * last whether the transaction was committed or rolled back, against the progress object
 * that the announcement returned.
 */
public interface AgiTableEventProducer extends AgiBusinessObjectEventProducer
{
	/**
	 * Announces an update of the table in the transaction tid.
	 * @return the progress of the listeners, handed to the later calls
	 */
	public TableEventProgress fireBeforeTableListeners(int tid, AgConnection dbConn);

	/**
	 * Reports an event of the given kind (a row inserted or deleted, the transaction committed
	 * or rolled back) with the row it concerns, or null.
	 */
	public void fireTableListeners(TableEventProgress progress, int event, AgaRowData row)
		throws TransactionAbortedException;

	/**
	 * Reports a row changed from oldRow to newRow.
	 */
	public void fireModifyTableListeners(TableEventProgress progress, AgaRowData oldRow, AgaRowData newRow)
		throws TransactionAbortedException;
}
