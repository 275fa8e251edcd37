package com.syrorio.rt.util;

/**
 * One change of an AgoDataUpdateRequest: a row to insert ('I'), delete ('D'), update ('U') or
 * publish ('P') through a data source.
 */
public abstract class AgoDataUpdateRow
{
	/**
	 * One of 'I', 'D', 'U' or 'P', as AgoDataUpdateRequest passes it to createUpdateRow.
	 */
	protected char m_operation;
	protected AgiDataSource m_dataSource;
	protected AgiDataRowFactory m_rowFactory;
	protected AgiDataRow m_clientRow;

	/**
	 * AgoDataUpdateRequest calls checkStatement on every change before its transaction begins. It
	 * calls prepareAndExecuteUpdate only after all checks have passed.
	 */
	protected AgoDataUpdateRow(char operation, AgiDataSource dataSource, AgiDataRowFactory rowFactory,
							   AgiDataRow row)
	{
		m_operation = operation;
		m_dataSource = dataSource;
		m_rowFactory = rowFactory;
		m_clientRow = row;
	}

	/**
	 * Checks, before any change is made, that the change may be made.
	 */
	public abstract void checkStatement() throws AgoApiException;

	/**
	 * Makes the change in the transaction.
	 * @return the row as the source stored it, or null
	 */
	public abstract AgiDataRow prepareAndExecuteUpdate(AgiTransactionHandle transactionHandle)
		throws AgoApiException;

	/** Releases what the change holds. */
	public abstract void close();
}
