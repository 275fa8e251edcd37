package com.syrorio.rt.util;

/**
 * Makes the update requests of a data source that has none of its own (e.g. one that reads an
 * SQL result set).
 */
public interface AgiDataUpdateRequestFactory
{
	/**
	 * Used for a source that has no update request of its own.
	 */
	public AgiDataUpdateRequest prepareUpdateRequest(AgiDataSource dataSource, AgiDataRowFactory rowFactory)
		throws AgoApiException;
}
