package com.syrorio.rt.util;

/**
 * Collects row inserts, deletes and changes of data sources; executeAllUpdates runs them together,
 * and close releases the request.
 */
public interface AgiDataUpdateRequest
{
	public void insertRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException;
	public void deleteRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException;
	public void updateRow(AgiDataSource dataSource, AgiDataRow oldRow, AgiDataRow newRow) throws AgoApiException;
	public void makePrimaryRow(AgiDataSource dataSource, AgiDataRow row) throws AgoApiException;

	/**
	 * Runs the collected updates; returns the rows as the source stored them.
	 */
	public java.util.Enumeration executeAllUpdates() throws AgoApiException;

	public void close();
}
