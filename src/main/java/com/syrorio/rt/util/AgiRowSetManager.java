package com.syrorio.rt.util;

/**
 * Runs the queries of a row set and writes its changed rows back to the data source.
 */
public interface AgiRowSetManager
{
	/**
	 * The query is a where clause; the one-argument form orders by nothing.
	 */
	public void query(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	public void query(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	/**
	 * True while there are changed rows that updateRows has not yet written.
	 */
	public boolean haveRowsChanged();
	public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException;
	/**
	 * Runs the last query again.
	 */
	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
	/**
	 * Drops the rows until the next query.
	 */
	public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
