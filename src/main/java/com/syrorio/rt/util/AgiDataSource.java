package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * A source of rows (e.g. a query of the server's content store): it runs a query, describes the
 * columns of its rows, hands out the rows in batches and takes the updates made to them.
 */
public interface AgiDataSource
{
	/**
	 * Starts a new query; a null query string or order-by clause means all rows in the source's
	 * own order. fetchAheadCount is the number of rows the source may read ahead.
	 */
	public void startNewQuery(String queryString, String orderBy, int fetchAheadCount) throws AgoApiException;

	/**
	 * Returns the next rows (AgiDataRow) of the query, at most count of them.
	 * @exception AgoEndOfRowsException when no row is left
	 */
	public Enumeration getNextRows(int count) throws AgoEndOfRowsException, AgoApiException;

	/**
	 * Describes the columns of the rows.
	 */
	public AgiBandDescriptor getBandDescriptor();

	/**
	 * True when the rows may not be changed.
	 */
	public boolean readOnly() throws AgoApiException;

	/**
	 * Returns a request that collects inserted, deleted and changed rows and runs them together.
	 */
	public AgiDataUpdateRequest prepareUpdateRequest() throws AgoApiException;

	/**
	 * Releases the query and what it holds.
	 */
	public void close();

	/**
	 * Sets the factory that makes the rows the source hands out.
	 */
	public void setDataRowFactory(AgiDataRowFactory rowFactory);

	/**
	 * Runs the last query again from its first row.
	 */
	public void reQuery() throws AgoApiException;

	/**
	 * Runs the last query again if the source was closed since.
	 */
	public void reQueryIfClosed() throws AgoApiException;

	/**
	 * Throws the failure that the source met while no one was reading it (e.g. a timeout), if
	 * any.
	 */
	public void checkException() throws AgoApiException;
}
