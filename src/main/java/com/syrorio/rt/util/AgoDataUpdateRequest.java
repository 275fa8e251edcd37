package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects the changes to rows of data sources and makes them in one transaction: each change
 * is checked first, then all are made; when one fails the transaction is aborted.
 */
public abstract class AgoDataUpdateRequest implements AgiDataUpdateRequest
{
	protected AgiDataRowFactory m_rowFactory;
	/** The changes (AgoDataUpdateRow) in the order they were asked for. */
	protected Vector m_updateRows = new Vector();

	protected AgoDataUpdateRequest(AgiDataRowFactory rowFactory)
	{
		m_rowFactory = rowFactory;
	}

	/** Makes the change of a row ('I', 'D' or 'P'). */
	protected abstract AgoDataUpdateRow createUpdateRow(char kind, AgiDataSource dataSource, AgiDataRow row)
		throws AgoApiException;

	/** Makes the change of a row from oldRow to newRow ('U'). */
	protected abstract AgoDataUpdateRow createUpdateRow(char kind, AgiDataSource dataSource, AgiDataRow oldRow,
														AgiDataRow newRow) throws AgoApiException;

	protected abstract AgiTransactionHandle beginTransaction() throws AgoApiException;

	protected abstract void commitTransaction(AgiTransactionHandle transactionHandle) throws AgoApiException;

	protected abstract void abortTransaction(AgiTransactionHandle transactionHandle) throws AgoApiException;

	public void insertRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException
	{
		// Only the change is recorded here; nothing reaches the data source until
		// executeAllUpdates. If createUpdateRow throws, the list is left unchanged.
		m_updateRows.addElement(createUpdateRow('I', dataSource, row));
	}

	public void deleteRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException
	{
		m_updateRows.addElement(createUpdateRow('D', dataSource, row));
	}

	public void updateRow(AgiDataSource dataSource, AgiDataRow oldRow, AgiDataRow newRow) throws AgoApiException
	{
		m_updateRows.addElement(createUpdateRow('U', dataSource, oldRow, newRow));
	}

	/** Publishes the row (makes it the primary one of its key). */
	public void makePrimaryRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException
	{
		m_updateRows.addElement(createUpdateRow('P', dataSource, row));
	}

	/**
	 * @return the rows as stored, one a change that gives one back
	 */
	public Enumeration executeAllUpdates() throws AgoApiException
	{
		// Every change is checked before the transaction begins. A failed check throws with
		// nothing begun and nothing to abort.
		for (int i = 0; i < m_updateRows.size(); i++)
			((AgoDataUpdateRow)m_updateRows.elementAt(i)).checkStatement();

		Vector rows = new Vector();
		AgiTransactionHandle handle = beginTransaction();
		// done becomes true only after commit returns. An exception from any update, or from the
		// commit itself, leaves it false, so the finally aborts. If the abort throws too, its
		// exception replaces the first.
		boolean done = false;
		try {
			for (int i = 0; i < m_updateRows.size(); i++)
			{
				AgiDataRow row = ((AgoDataUpdateRow)m_updateRows.elementAt(i)).prepareAndExecuteUpdate(handle);
				// Changes that give back null add nothing, so the result can be shorter than the
				// list: 3 changes with one null give 2 rows.
				if (null != row)
					rows.addElement(row);
			}
			commitTransaction(handle);
			done = true;
		}
		finally {
			if (!done)
				abortTransaction(handle);
		}
		return rows.elements();
	}

	/** Releases the changes. */
	public void close()
	{
		// The list is protected, so this check covers a subclass that set it to null.
		if (null == m_updateRows)
			return;
		for (int i = 0; i < m_updateRows.size(); i++)
			((AgoDataUpdateRow)m_updateRows.elementAt(i)).close();
		// After close the request holds no changes and can collect new ones.
		m_updateRows.removeAllElements();
	}
}
