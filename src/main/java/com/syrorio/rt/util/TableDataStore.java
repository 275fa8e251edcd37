package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * The rows of one data source as the page runtime shows them: a flat list of rows read from the
 * source in batches as a cursor moves on, whose values can be changed, inserted and deleted in
 * the store and then written back to the source in one update request. A cursor position in the
 * store is the Integer index of a row.
 * <p>
 * The static methods set up and run the stores of a hierarchy of TableDataStoreUsers (a page,
 * its data, its lists and views, its subpages): each user whose name matches a data source gets
 * a store on that source.
 */
public class TableDataStore extends DataStore
{
	/** Number of rows read from the source at a time. */
	static final int FETCH_COUNT = 50;

	private TableDataStoreUser m_user;
	private AgiDataSource m_dataSource;
	private String m_rowKeyPrefix;
	private Vector m_rows = new Vector();
	private Vector m_deleted = new Vector();
	private boolean m_queried;
	/**
	 * True before any query, so hasRow and getRowCount never call fetch on a source with no query
	 * started.
	 */
	private boolean m_allFetched = true;
	private boolean m_insertOnly;
	private Locale m_locale;
	private String m_timeZoneID;

	/**
	 * One row of the store: its values, and the values it had when read from the source (null
	 * for a row inserted in the store).
	 */
	static class Row implements AgiDataRow
	{
		Object[] m_values;
		Object[] m_original;
		boolean m_modified;

		Row(Object[] values, boolean fromSource)
		{
			m_values = values;
			if (fromSource)
				m_original = (Object[]) values.clone();
		}

		public Object getData(int index)
		{
			return (index >= 0 && index < m_values.length) ? m_values[index] : null;
		}

		public void setData(int index, Object value)
		{
			// Unlike getData, there is no range check here; callers check the column first.
			m_values[index] = value;
		}

		Row originalRow()
		{
			// Not cloned again: the request gets the stored original values.
			return new Row(m_original, false);
		}
	}

	public TableDataStore(TableDataStoreUser user, AgiDataSource dataSource, String rowKeyPrefix)
	{
		m_user = user;
		m_dataSource = dataSource;
		m_rowKeyPrefix = rowKeyPrefix;
	}

	public AgiDataSource getDataSource()
	{
		return m_dataSource;
	}

	/**
	 * Takes a new data source (given as the metadata that is the source) and drops the rows of
	 * the old one.
	 */
	public void reInit(AgMetaData dataSource)
	{
		// Must come before the source is replaced, so the old source's query is the one ended.
		closeSource();
		m_dataSource = (AgiDataSource) dataSource;
		clear();
	}

	/**
	 * In insert-only mode the store reads no rows from its source; it holds only the rows
	 * inserted into it.
	 */
	public void insertOnly(boolean insertOnly)
	{
		m_insertOnly = insertOnly;
	}

	public void setConversionLocale(Locale locale)
	{
		m_locale = locale;
	}

	public void setConversionTimeZoneID(String zoneID)
	{
		m_timeZoneID = zoneID;
	}

	// ---- columns

	public int getColumnCount()
	{
		AgiBandDescriptor band = getBand();
		return band == null ? 0 : band.getColumnCount();
	}

	public String getColumnName(int index)
	{
		AgiBandDescriptor band = getBand();
		if (band == null || index < 0 || index >= band.getColumnCount())
			return null;
		return band.getColumnName(index);
	}

	/**
	 * Returns the index of the named column (any case), or -1.
	 */
	public int getColumnIndex(String name)
	{
		int n = getColumnCount();
		for (int i = 0; i < n; i++)
		{
			// A null name matches nothing and gives -1.
			if (getColumnName(i).equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/**
	 * Returns the datatype code of a column.
	 */
	public char getColumnType(int index) throws AgoException
	{
		AgiBandDescriptor band = getBand();
		if (band == null || index < 0 || index >= band.getColumnCount())
			throw new AgoUnrecoverableSystemException(null, "column " + index);
		return band.getColumnType(index);
	}

	private AgiBandDescriptor getBand()
	{
		return m_dataSource == null ? null : m_dataSource.getBandDescriptor();
	}

	// ---- rows

	public boolean isQueried()
	{
		return m_queried;
	}

	/**
	 * Starts a new query of the source (clauses may be null) and drops the rows read before.
	 */
	private void query(String query, String orderby)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// clear resets m_queried, so runQuery ends the old source query before calling this.
		clear();
		m_queried = true;
		// m_queried is still set, so the store counts as queried even though nothing is read.
		if (m_insertOnly || m_dataSource == null)
		{
			m_allFetched = true;
			return;
		}
		try
		{
			m_dataSource.startNewQuery(query, orderby, FETCH_COUNT);
			m_allFetched = false;
		}
		catch (AgoApiException ex)
		{
			throw fixup(ex);
		}
	}

	/**
	 * Drops every row and change; the store holds no rows until the next query.
	 */
	public void clear()
	{
		// Resets m_queried, so a later closeSource does nothing; close ends the source query first
		// for that reason.
		m_rows.removeAllElements();
		m_deleted.removeAllElements();
		m_allFetched = true;
		m_queried = false;
		clearAggrCache(-1);
	}

	/**
	 * Ends the query of the source and drops the rows.
	 */
	public void close()
	{
		closeSource();
		clear();
	}

	private void closeSource()
	{
		if (m_dataSource != null && m_queried)
			m_dataSource.close();
	}

	/**
	 * True when the row at the index exists, reading rows from the source as needed.
	 */
	public boolean hasRow(int index)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (index < 0)
			return false;
		// Each fetch either adds a full batch or sets m_allFetched, so the loop ends.
		while (index >= m_rows.size() && !m_allFetched)
			fetch();
		return index < m_rows.size();
	}

	/**
	 * Returns the number of rows read so far.
	 */
	public int getRowCountRead()
	{
		return m_rows.size();
	}

	/**
	 * Returns the number of rows, reading all rows of the query.
	 */
	public int getRowCount()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		while (!m_allFetched)
			fetch();
		return m_rows.size();
	}

	private void fetch()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		int columns = getColumnCount();
		try
		{
			Enumeration e = m_dataSource.getNextRows(FETCH_COUNT);
			int n = 0;
			while (e != null && e.hasMoreElements())
			{
				AgiDataRow src = (AgiDataRow) e.nextElement();
				// Each row is copied into an array of the current column count; the store never
				// keeps the source's row objects.
				Object[] values = new Object[columns];
				for (int i = 0; i < columns; i++)
					values[i] = src.getData(i);
				m_rows.addElement(new Row(values, true));
				n++;
			}
			// A short batch ends the query. For example, 50 rows means read on and 37 means done.
			// A last batch of exactly 50 needs one more, empty read.
			if (n < FETCH_COUNT)
				m_allFetched = true;
		}
		catch (AgoEndOfRowsException ex)
		{
			// Rows added before the end-of-rows exception in this batch are kept.
			m_allFetched = true;
		}
		catch (AgoApiException ex)
		{
			// Set before throwing so that hasRow and getRowCount do not retry the failing read for
			// ever.
			m_allFetched = true;
			throw fixup(ex);
		}
	}

	public Object getValue(int row, int column)
	{
		if (row < 0 || row >= m_rows.size())
			return null;
		return ((Row) m_rows.elementAt(row)).getData(column);
	}

	/**
	 * Sets a value of a row, converted to the column's datatype in the store's locale and time
	 * zone; returns false when there is no such row or column.
	 */
	public boolean setValue(int row, int column, Object value)
	{
		if (row < 0 || row >= m_rows.size() || column < 0 || column >= getColumnCount())
			return false;
		Row r = (Row) m_rows.elementAt(row);
		if (value != null)
		{
			try
			{
				value = AgConvert.toType(value, getColumnType(column), m_locale, m_timeZoneID);
			}
			catch (Exception ex)
			{
				// A value that cannot be converted leaves the row unchanged.
				return false;
			}
		}
		// Setting an equal value does not mark the row, so isDirty is unaffected.
		if (Misc.equals(r.m_values[column], value))
			return true;
		r.setData(column, value);
		r.m_modified = true;
		clearAggrCache(column);
		return true;
	}

	/**
	 * Inserts an empty row at the index (0 to the row count).
	 */
	public void insertRow(int index)
	{
		Row r = new Row(new Object[getColumnCount()], false);
		r.m_modified = true;
		// The index is clamped. With 10 rows, -3 inserts at 0 and 15 appends at 10.
		m_rows.insertElementAt(r, Math.max(0, Math.min(index, m_rows.size())));
		clearAggrCache(-1);
	}

	public void deleteRow(int index)
	{
		if (index < 0 || index >= m_rows.size())
			return;
		Row r = (Row) m_rows.elementAt(index);
		m_rows.removeElementAt(index);
		// A row that was never read from the source just disappears; a source row is kept for the
		// delete request.
		if (r.m_original != null)
			m_deleted.addElement(r);
		clearAggrCache(-1);
	}

	/**
	 * True when rows were inserted, changed or deleted since they were read or last written.
	 */
	public boolean isDirty()
	{
		if (m_deleted.size() > 0)
			return true;
		for (int i = 0; i < m_rows.size(); i++)
		{
			if (((Row) m_rows.elementAt(i)).m_modified)
				return true;
		}
		return false;
	}

	/**
	 * Writes the inserted, changed and deleted rows back to the source in one update request.
	 */
	public void update()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (!isDirty())
			return;
		try
		{
			AgiDataUpdateRequest request = m_dataSource.prepareUpdateRequest();
			try
			{
				// Deletes go into the request before inserts and updates.
				for (int i = 0; i < m_deleted.size(); i++)
					request.deleteRow(m_dataSource, ((Row) m_deleted.elementAt(i)).originalRow());
				for (int i = 0; i < m_rows.size(); i++)
				{
					Row r = (Row) m_rows.elementAt(i);
					if (!r.m_modified)
						continue;
					if (r.m_original == null)
						request.insertRow(m_dataSource, r);
					else
						request.updateRow(m_dataSource, r.originalRow(), r);
				}
				request.executeAllUpdates();
			}
			finally
			{
				// The request is closed whether or not executing it throws.
				request.close();
			}
		}
		catch (AgoApiException ex)
		{
			// If the update fails, the state below is not reset, so every change stays pending and
			// can be sent again.
			throw fixup(ex);
		}
		m_deleted.removeAllElements();
		for (int i = 0; i < m_rows.size(); i++)
		{
			Row r = (Row) m_rows.elementAt(i);
			// Inserted and changed rows now count as source rows, so the next update sends only
			// newer changes.
			r.m_original = (Object[]) r.m_values.clone();
			r.m_modified = false;
		}
	}

	private AgoUnrecoverableSystemException fixup(AgoException ex)
	{
		// Every API exception becomes unrecoverable here, and the user may adjust it before it is
		// thrown.
		AgoUnrecoverableSystemException e = new AgoUnrecoverableSystemException(ex, null);
		if (m_user != null)
			m_user.fixupTableDataStoreException(e);
		return e;
	}

	// ---- DataStore (positions are Integer row indexes; the rows are flat)

	public boolean gotoChild(DataCursor cursor)
	{
		return false;
	}

	public boolean gotoNext(DataCursor cursor)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		Object pos = cursor.getPosition();
		// A cursor whose position is not a row index, such as a new one, moves to row 0. Moving
		// may read more rows from the source.
		int next = (pos instanceof Integer) ? ((Integer) pos).intValue() + 1 : 0;
		if (!hasRow(next))
			return false;
		cursor.setPosition(this, Integer.valueOf(next));
		return true;
	}

	public boolean gotoParent(DataCursor cursor)
	{
		return false;
	}

	public Object getObject(DataCursor cursor)
	{
		int row = rowOf(cursor);
		// The cursor's object is the Row itself.
		return (row < 0 || row >= m_rows.size()) ? null : m_rows.elementAt(row);
	}

	public Object getProperty(DataCursor cursor, String name)
	{
		// An unknown column name gives -1, which getData answers with null.
		return getValue(rowOf(cursor), getColumnIndex(name));
	}

	public Object getProperty(DataCursor cursor, int ordinal)
	{
		return getValue(rowOf(cursor), ordinal);
	}

	private static int rowOf(DataCursor cursor)
	{
		Object pos = cursor.getPosition();
		return (pos instanceof Integer) ? ((Integer) pos).intValue() : -1;
	}

	// ---- hierarchies of users

	/**
	 * Sets up the stores of a hierarchy: each user in it that uses a store and whose name is the
	 * Name of a child of datasources (a data source given as metadata) gets its store on it.
	 */
	public static void initHierarchy(TableDataStoreUser topLevel, AgMetaData datasources) throws AgoException
	{
		initUser(topLevel, topLevel, datasources);
	}

	private static void initUser(TableDataStoreUser topLevel, TableDataStoreUser user, AgMetaData datasources) throws AgoException
	{
		if (user.usingTableDataStore() && user.getTableDataStoreName() != null && datasources != null)
		{
			AgMetaData ds = datasources.findChild(null, "Name", user.getTableDataStoreName());
			// A child that is not an AgiDataSource is skipped. The children are still set up
			// either way.
			if (ds instanceof AgiDataSource)
				user.initTableDataStore(topLevel, (AgiDataSource) ds, null);
		}
		// Children are walked even when this user has no store of its own.
		Vector children = user.getTableDataStoreChildren();
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
				initUser(topLevel, (TableDataStoreUser) children.elementAt(i), datasources);
		}
	}

	/**
	 * Sets up the store of one user of a hierarchy on the given data source.
	 */
	public static void initChildHierarchy(TableDataStoreUser topLevel, TableDataStoreUser user, String name, AgiDataSource dataSource) throws AgoException
	{
		user.initTableDataStore(topLevel, dataSource, null);
	}

	/**
	 * True when a store of the hierarchy has changes not yet written.
	 */
	public static boolean isDataStoreDirty(TableDataStoreUser user)
	{
		TableDataStore tds = user.getTableDataStore();
		if (tds != null && tds.isDirty())
			return true;
		Vector children = user.getTableDataStoreChildren();
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				if (isDataStoreDirty((TableDataStoreUser) children.elementAt(i)))
					return true;
			}
		}
		return false;
	}

	/**
	 * Writes the changes of every store of the hierarchy back to their sources.
	 */
	public static void update(TableDataStoreUser user)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		       AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		TableDataStore tds = user.getTableDataStore();
		// Parents are written before their children. An exception stops the walk, and the stores
		// written before it stay written.
		if (tds != null)
			tds.update();
		Vector children = user.getTableDataStoreChildren();
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
				update((TableDataStoreUser) children.elementAt(i));
		}
	}

	/**
	 * Writes the changes of the stores of the given data objects, in their order.
	 */
	public static void updateTransactionally(AgoData[] dataObjects)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		       AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		for (int i = 0; i < dataObjects.length; i++)
		{
			// Each store sends its own update request. A failure stops the loop and leaves the
			// earlier stores written.
			TableDataStore tds = dataObjects[i].getTableDataStore();
			if (tds != null)
				tds.update();
		}
	}

	/**
	 * Runs the last query of every store of the hierarchy again, dropping unwritten changes.
	 */
	public static void refresh(TableDataStoreUser user)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		TableDataStore tds = user.getTableDataStore();
		// requery drops every unwritten change in the store.
		if (tds != null)
			tds.requery();
		Vector children = user.getTableDataStoreChildren();
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++)
				refresh((TableDataStoreUser) children.elementAt(i));
		}
	}

	private String m_lastQuery;
	private String m_lastOrderBy;

	/**
	 * Runs a query and remembers it for requery.
	 */
	public void runQuery(String query, String orderby)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		m_lastQuery = query;
		m_lastOrderBy = orderby;
		// Must run before query, which clears m_queried, the flag closeSource checks.
		closeSource();
		query(query, orderby);
	}

	public void requery()
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Before any runQuery this queries with both clauses null.
		runQuery(m_lastQuery, m_lastOrderBy);
	}
}
