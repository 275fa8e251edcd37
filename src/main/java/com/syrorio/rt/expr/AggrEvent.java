package com.syrorio.rt.expr;

import com.syrorio.rt.util.DataStore;

/**
 * Keeps the aggregate results cached in one store valid: it listens to the store that holds
 * the aggregated rows and, when a value there changes, drops the cached results that depend
 * on it (all of them when rows are added or removed).
 */
public final class AggrEvent
{
	private DataStore m_cacheStore;

	/**
	 * Registers itself on the row store.
	 *
	 * @param rowStore   the store whose rows are aggregated
	 * @param cacheStore the store that caches the aggregate results
	 */
	public AggrEvent(DataStore rowStore, DataStore cacheStore)
	{
		m_cacheStore = cacheStore;
		// A null row store is allowed; then nothing is registered and this object never clears the
		// cache.
		if (rowStore != null)
			rowStore.addAggrEvent(this);
	}

	/**
	 * Called by the row store when a value changes.
	 *
	 * @param ordinal the ordinal of the changed column, or -1 when rows were added or removed
	 */
	public void dataChanged(int ordinal)
	{
		// The ordinal, including -1, is passed on as is; the cache store decides what to drop.
		m_cacheStore.clearAggrCache(ordinal);
	}
}
