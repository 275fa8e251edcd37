package com.syrorio.rt.util;

import java.util.Vector;

/**
 * An object that shows the rows of a TableDataStore (a page, a list, a view): the store is made
 * for it from the data source of its name, and its children that use stores of their own are
 * set up with it.
 */
public interface TableDataStoreUser
{
	/**
	 * True when this object takes rows from a store.
	 */
	public boolean usingTableDataStore();

	/**
	 * Makes this object's store on the given data source. topLevel is the top of the hierarchy;
	 * rowKeyPrefix is the prefix of the row keys when the object sits in a table, or null.
	 */
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException;

	/**
	 * The store made by initTableDataStore, or null. The static hierarchy methods skip a user that
	 * returns null but still visit its children.
	 */
	public TableDataStore getTableDataStore();

	/**
	 * Runs a query (where clause and order-by clause, either may be null) on the store.
	 */
	public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * The name the data source of this object is found under.
	 */
	public String getTableDataStoreName();

	/**
	 * The database of the data source, or null.
	 */
	public String getTableDataStoreDatabase();

	/**
	 * The children (TableDataStoreUser) that use stores of their own, or null.
	 */
	public Vector getTableDataStoreChildren();

	/**
	 * Lets the object adjust an exception its store raised (e.g. name the row it is about).
	 */
	public void fixupTableDataStoreException(Exception e);
}
