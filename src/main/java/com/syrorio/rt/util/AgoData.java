package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;
import com.syrorio.rt.event.AgiRowSetListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.event.AgoRowCursorSupport;

import java.util.Vector;

/**
 * A cursor on the rows of a TableDataStore, with the properties it shows of the current row.
 * The properties are either the store's columns (optionally renamed with setPropertyName) or,
 * once setExpressionCount is called, expressions: each expression is a value id that the owner
 * (e.g. a page and its generated code) computes with ag_getValue at the cursor, and may stand
 * for a column that it then also sets.
 * <p>
 * It runs the store's queries, edits its rows, and tells its row-set and row-cursor listeners
 * of the changes and moves.
 */
public class AgoData implements AgiRowCursor, AgiRowSetManager, AgiRowSetEventProducer, TableDataStoreUser
{
	private String m_dataName;
	private String m_database;
	private AgiGetValue m_owner;
	private TableDataStore m_tds;
	/**
	 * Its position is an Integer row index into m_tds; any other position, null included, means no
	 * current row.
	 */
	private DataCursor m_cursor;
	private String m_dataSourceName;
	private boolean m_automaticQuery;
	/**
	 * Expressions are used only while this is on and setExpressionCount has been called.
	 */
	private boolean m_useExpressions = true;
	private boolean m_invokedQuery;
	private String m_query;
	private String m_orderby;
	/**
	 * Renames store columns by property index; a null or missing slot falls back to the store's
	 * own column name.
	 */
	private Vector m_propertyNames = new Vector();
	private int[] m_expValueIDs;
	private String[] m_expNames;
	/**
	 * The store column of each expression that is a plain column, else -1; only these columns can
	 * be set.
	 */
	private int[] m_expColumns;
	private Vector m_rowSetListeners;
	private AgoRowCursorSupport m_rcsupport;
	private Object m_queryNavigator;

	/**
	 * @param name       the name the data source is found under
	 * @param owner      computes the expression values, or null
	 * @param database   the database of the data source, or null
	 */
	public void init(String name, AgiGetValue owner, String database)
	{
		m_dataName = name;
		m_owner = owner;
		m_database = database;
	}

	public void setUseExpressions(boolean use)
	{
		m_useExpressions = use;
	}

	public void setAutomaticQuery(boolean autoQuery)
	{
		m_automaticQuery = autoQuery;
	}

	/**
	 * The name of the data source object (business object) whose query feeds this data.
	 */
	public String getDataSource()
	{
		return m_dataSourceName;
	}

	public void setDataSource(String dsoName)
	{
		m_dataSourceName = dsoName;
	}

	/**
	 * Marks the rows as coming from an invoked data source query rather than a plain query.
	 */
	public void setInvokedQuery()
	{
		m_invokedQuery = true;
	}

	/**
	 * The object that queries through this data (e.g. a view panel showing its rows).
	 */
	public void setQueryNavigator(Object navigator)
	{
		m_queryNavigator = navigator;
	}

	/**
	 * Tells the query navigator, when it is a row cursor (a view panel showing these rows), that
	 * the rows were queried: it moves this data to the first row and learns whether there is one.
	 */
	private void tellQueryNavigator() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_queryNavigator instanceof AgiRowCursor)
			((AgiRowCursor) m_queryNavigator).gotoFirst();
	}

	/**
	 * Joins two where clauses with "and"; either may be null or empty.
	 */
	public static String combineQuery(String q1, String q2)
	{
		boolean e1 = (q1 == null || q1.trim().length() == 0);
		boolean e2 = (q2 == null || q2.trim().length() == 0);
		if (e1)
			return e2 ? null : q2;
		// Blank means null or whitespace only; two blank clauses give null, not an empty string.
		if (e2)
			return q1;
		// Each side is put in parentheses so an "or" in one side does not bind across the "and":
		// "a=1 or b=2" with "c=3" gives "(a=1 or b=2) and (c=3)".
		return "(" + q1 + ") and (" + q2 + ")";
	}

	// ---- properties and expressions

	public void setExpressionCount(int count)
	{
		// Replaces any earlier expressions; each index is then filled with setExpression. A count
		// of 0 leaves no properties at all.
		m_expValueIDs = new int[count];
		m_expNames = new String[count];
		m_expColumns = new int[count];
	}

	/**
	 * @param index   the property the expression gives
	 * @param valueID the owner's value id of the expression
	 * @param name    the property name
	 * @param colnum  -1, or for an expression that is a column alone -1 minus the column index
	 */
	public void setExpression(int index, int valueID, String name, int colnum)
	{
		m_expValueIDs[index] = valueID;
		m_expNames[index] = name;
		// The column is coded as -1 minus the index, so -3 gives column 2; -1 or any value of 0
		// and up gives no column.
		m_expColumns[index] = (colnum < -1) ? (-1 - colnum) : -1;
	}

	private boolean usingExpressions()
	{
		return m_useExpressions && m_expValueIDs != null;
	}

	public void setPropertyName(int index, String name)
	{
		// The vector grows as needed; the new slots are null and fall back to the store's names.
		if (m_propertyNames.size() <= index)
			m_propertyNames.setSize(index + 1);
		m_propertyNames.setElementAt(name, index);
	}

	public String getPropertyName(int colnum)
	{
		// In expression mode only expression names count; renames and store names are ignored.
		if (usingExpressions())
			return (colnum >= 0 && colnum < m_expNames.length) ? m_expNames[colnum] : null;
		if (colnum >= 0 && colnum < m_propertyNames.size() && m_propertyNames.elementAt(colnum) != null)
			return (String) m_propertyNames.elementAt(colnum);
		return m_tds == null ? null : m_tds.getColumnName(colnum);
	}

	public int getPropertyIndex(String name)
	{
		if (name == null)
			return -1;
		int n = getPropertyCount();
		for (int i = 0; i < n; i++)
		{
			// Names match without regard to case, and the lowest matching index wins.
			if (name.equalsIgnoreCase(getPropertyName(i)))
				return i;
		}
		return -1;
	}

	public int getPropertyCount()
	{
		if (usingExpressions())
			return m_expValueIDs.length;
		int n = (m_tds == null) ? 0 : m_tds.getColumnCount();
		// Renames can reach past the store's columns, so the count is the larger of the two.
		return Math.max(n, m_propertyNames.size());
	}

	/**
	 * The store column of a property, or -1.
	 */
	private int columnOf(int colnum)
	{
		if (usingExpressions())
			return (colnum >= 0 && colnum < m_expColumns.length) ? m_expColumns[colnum] : -1;
		if (m_tds == null)
			return -1;
		if (colnum >= 0 && colnum < m_propertyNames.size() && m_propertyNames.elementAt(colnum) != null)
		{
			// A rename that is the name of a store column maps the property to that column: a
			// property renamed "price", where price is column 3, reads column 3.
			int c = m_tds.getColumnIndex((String) m_propertyNames.elementAt(colnum));
			if (c != -1)
				return c;
		}
		// With no usable rename the property index is used as the column index, unchecked against
		// the column count.
		return colnum;
	}

	private int currentRow()
	{
		Object pos = (m_cursor == null) ? null : m_cursor.getPosition();
		return (pos instanceof Integer) ? ((Integer) pos).intValue() : -1;
	}

	public Object getProperty(int colnum)
	{
		// With no store or no current row the result is null.
		if (m_tds == null || currentRow() == -1)
			return null;
		if (usingExpressions())
		{
			if (colnum < 0 || colnum >= m_expValueIDs.length)
				return null;
			// With an owner the value is computed; without one, the expression's store column is
			// read.
			if (m_owner != null)
				return m_owner.ag_getValue(m_cursor, m_expValueIDs[colnum], m_expNames[colnum], null);
			return m_tds.getValue(currentRow(), m_expColumns[colnum]);
		}
		return m_tds.getValue(currentRow(), columnOf(colnum));
	}

	public boolean setProperty(int colnum, Object value)
	{
		if (m_tds == null || currentRow() == -1)
			return false;
		int column = columnOf(colnum);
		// Expressions that are not a plain column, and unknown names (index -1), cannot be set, so
		// the result is false.
		if (column == -1)
			return false;
		return m_tds.setValue(currentRow(), column, value);
	}

	public Object getProperty(String name)
	{
		return getProperty(getPropertyIndex(name));
	}

	public boolean setProperty(String name, Object value)
	{
		return setProperty(getPropertyIndex(name), value);
	}

	// ---- moving

	private boolean moveTo(int row)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_tds == null)
			return false;
		// The remembered query runs on the first move, so moving works without calling query
		// first.
		if (!m_tds.isQueried())
			m_tds.runQuery(m_query, m_orderby);
		// For a row the store does not have, the cursor stays where it was and the result is
		// false.
		if (!m_tds.hasRow(row))
			return false;
		if (m_cursor == null)
			m_cursor = new DataCursor(m_tds, null);
		m_cursor.setPosition(m_tds, Integer.valueOf(row));
		fireCursorChanged();
		return true;
	}

	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return moveTo(0);
	}

	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_tds == null)
			return false;
		// Runs the query first so getRowCount counts the queried rows.
		if (!m_tds.isQueried())
			m_tds.runQuery(m_query, m_orderby);
		return moveTo(m_tds.getRowCount() - 1);
	}

	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// With no current row there is no next row; call gotoFirst first.
		if (currentRow() == -1)
			return false;
		return moveTo(currentRow() + 1);
	}

	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Also false on the first row.
		if (currentRow() <= 0)
			return false;
		return moveTo(currentRow() - 1);
	}

	/**
	 * The rows of a table store are flat: none has children.
	 */
	public boolean allowsChildren()
	{
		return false;
	}

	public boolean hasChildren()
	{
		return false;
	}

	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return false;
	}

	public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return false;
	}

	/**
	 * The root of flat rows is the first row.
	 */
	public boolean gotoRoot() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		return gotoFirst();
	}

	// ---- editing

	public void delete()
	{
		int row = currentRow();
		// With no current row nothing is deleted and no event fires.
		if (row == -1)
			return;
		// Pre-delete fires while the row still exists; deleted fires once the cursor is placed
		// again.
		fireRowSetEvent(0, this);
		m_tds.deleteRow(row);
		// Deleting the last row moves to the new last row: with 3 rows, deleting row 2 moves to
		// row 1. Deleting the only row gives -1, so no row is current.
		if (row >= m_tds.getRowCountRead())
			row--;
		m_cursor.setPosition(m_tds, row >= 0 ? Integer.valueOf(row) : null);
		fireRowSetEvent(1, this);
		fireCursorChanged();
	}

	public void insertBefore()
	{
		// With no current row the new row goes first.
		insertAt(Math.max(currentRow(), 0));
	}

	public void insertAfter()
	{
		// With no current row, -1 + 1 also puts the new row first.
		insertAt(currentRow() + 1);
	}

	/**
	 * Flat rows have no children: the new row is added after the last row read.
	 */
	public void appendChild()
	{
		if (m_tds != null)
			insertAt(m_tds.getRowCountRead());
	}

	private void insertAt(int row)
	{
		if (m_tds == null)
			return;
		if (!m_tds.isQueried())
		{
			try
			{
				m_tds.runQuery(m_query, m_orderby);
			}
			catch (AgoException ex)
			{
				// When the query fails, the failure is dropped: nothing is inserted and no event
				// fires.
				return;
			}
		}
		// Pre-insert fires before the store changes; inserted and the cursor change follow the
		// move to the new row.
		fireRowSetEvent(2, this);
		m_tds.insertRow(row);
		if (m_cursor == null)
			m_cursor = new DataCursor(m_tds, null);
		m_cursor.setPosition(m_tds, Integer.valueOf(row));
		fireRowSetEvent(3, this);
		fireCursorChanged();
	}

	/**
	 * The rows of a table store have one version each, which is the primary one.
	 */
	public void makePrimaryVersion()
	{
	}

	public AgiRowCursor copy()
	{
		// The copy shares the store, the rename vector and the expression arrays, so a rename made
		// on one shows on both. Only the cursor is copied, so each moves on its own. Listeners,
		// the data source name, the navigator and the automatic query setting are not copied.
		AgoData c = new AgoData();
		c.m_dataName = m_dataName;
		c.m_database = m_database;
		c.m_owner = m_owner;
		c.m_tds = m_tds;
		c.m_useExpressions = m_useExpressions;
		c.m_query = m_query;
		c.m_orderby = m_orderby;
		c.m_propertyNames = m_propertyNames;
		c.m_expValueIDs = m_expValueIDs;
		c.m_expNames = m_expNames;
		c.m_expColumns = m_expColumns;
		if (m_cursor != null)
			c.m_cursor = m_cursor.copyCursor();
		return c;
	}

	/**
	 * Two data objects are equal when they are on the same row of the same store.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof AgoData))
			return false;
		AgoData d = (AgoData) o;
		// Both must have a current row; two objects with no current row are unequal unless they
		// are the same object.
		return m_tds != null && m_tds == d.m_tds && currentRow() != -1 && currentRow() == d.currentRow();
	}

	public int hashCode()
	{
		// Agrees with equals, and changes whenever the cursor moves.
		return System.identityHashCode(m_tds) ^ currentRow();
	}

	// ---- events

	public AgiRowSetEventProducer getRowSetEventProducer()
	{
		return this;
	}

	public synchronized void addAgiRowSetListener(AgiRowSetListener listener)
	{
		if (m_rowSetListeners == null)
			m_rowSetListeners = new Vector();
		// A listener is added only once.
		if (!m_rowSetListeners.contains(listener))
			m_rowSetListeners.addElement(listener);
	}

	public synchronized void removeAgiRowSetListener(AgiRowSetListener listener)
	{
		if (m_rowSetListeners != null)
			m_rowSetListeners.removeElement(listener);
	}

	public void addAgiRowCursorListener(AgiRowCursorListener rcl)
	{
		if (m_rcsupport == null)
			m_rcsupport = new AgoRowCursorSupport(this);
		m_rcsupport.addRowCursorListener(rcl);
	}

	public void removeAgiRowCursorListener(AgiRowCursorListener rcl)
	{
		if (m_rcsupport != null)
			m_rcsupport.removeRowCursorListener(rcl);
	}

	protected void fireCursorChanged()
	{
		if (m_rcsupport != null)
			m_rcsupport.fireCursorChanged();
	}

	/**
	 * kind: 0 pre-delete, 1 deleted, 2 pre-insert, 3 inserted, 4 reloaded.
	 */
	private void fireRowSetEvent(int kind, Object argument)
	{
		Vector v;
		synchronized (this)
		{
			if (m_rowSetListeners == null)
				return;
			// Listeners are called on a copy taken under the lock, so they may add or remove
			// listeners while being told.
			v = (Vector) m_rowSetListeners.clone();
		}
		AgoEvent evt = new AgoEvent(this, argument);
		for (int i = 0; i < v.size(); i++)
		{
			AgiRowSetListener l = (AgiRowSetListener) v.elementAt(i);
			switch (kind)
			{
			case 0: l.rowPreDelete(evt); break;
			case 1: l.rowDeleted(evt); break;
			case 2: l.rowPreInsert(evt); break;
			case 3: l.rowInserted(evt); break;
			// Kind 4, and any other value, gives dataReloaded.
			default: l.dataReloaded(evt); break;
			}
		}
	}

	// ---- AgiRowSetManager

	public void query(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		query(query, null);
	}

	/**
	 * Runs the query and moves to its first row.
	 */
	public void query(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		tableDataStoreQuery(query, orderby);
		// Unlike tableDataStoreQuery, this also moves to the first row and fires a cursor change.
		gotoFirst();
	}

	/**
	 * Runs the query (where clause) with the current order and moves to its first row.
	 */
	protected void internalQuery(String query) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// Keeps the current order-by; only the where clause changes.
		query(query, m_orderby);
	}

	public boolean haveRowsChanged()
	{
		return m_tds != null && m_tds.isDirty();
	}

	public void updateRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException,
		AgoInvalidDataException, AgoMissingDataException, AgoDataConcurrencyException
	{
		if (m_tds != null)
			m_tds.update();
	}

	/**
	 * Runs the last query again (dropping unwritten changes) and moves to its first row.
	 */
	public void refreshRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_tds == null)
			return;
		m_tds.requery();
		// The position is cleared before the reload event, so listeners see no current row; the
		// first row is taken after that.
		if (m_cursor != null)
			m_cursor.setPosition(m_tds, null);
		fireRowSetEvent(4, this);
		gotoFirst();
		tellQueryNavigator();
	}

	/**
	 * Drops all rows; the data shows no row until the next query.
	 */
	public void clearRows() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		if (m_tds == null)
			return;
		m_tds.close();
		// Requeries with insertOnly on, then turns it off again; no move follows, so no row is
		// current.
		m_tds.insertOnly(true);
		m_tds.requery();
		m_tds.insertOnly(false);
		if (m_cursor != null)
			m_cursor.setPosition(m_tds, null);
		fireRowSetEvent(4, this);
		fireCursorChanged();
	}

	/**
	 * Ends the store's query and drops its rows.
	 */
	public void close() throws AgoException
	{
		if (m_tds != null)
			m_tds.close();
		// The position is cleared even when there is no store.
		if (m_cursor != null)
			m_cursor.setPosition(m_tds, null);
	}

	// ---- TableDataStoreUser

	public boolean usingTableDataStore()
	{
		return true;
	}

	/**
	 * Makes the store on the data source; with automatic query on, runs the query at once and
	 * tells the query navigator.
	 */
	public void initTableDataStore(TableDataStoreUser topLevel, AgiDataSource dataSource, String rowKeyPrefix) throws AgoException
	{
		// Each call makes a new store and cursor and drops any earlier position; the remembered
		// query and order are kept.
		m_tds = new TableDataStore(this, dataSource, rowKeyPrefix);
		m_cursor = new DataCursor(m_tds, null);
		if (m_automaticQuery)
		{
			// Runs the remembered query directly, so no reload event fires here.
			m_tds.runQuery(m_query, m_orderby);
			tellQueryNavigator();
		}
	}

	public TableDataStore getTableDataStore()
	{
		return m_tds;
	}

	/**
	 * Runs a query on the store; the data then stands before its first row, or on it when a
	 * query navigator is told.
	 */
	public void tableDataStoreQuery(String query, String orderby) throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// The query and order are remembered even with no store yet, for the first move and for
		// initTableDataStore.
		m_query = query;
		m_orderby = orderby;
		if (m_tds == null)
			return;
		m_tds.runQuery(query, orderby);
		if (m_cursor != null)
			m_cursor.setPosition(m_tds, null);
		fireRowSetEvent(4, this);
		tellQueryNavigator();
	}

	public String getTableDataStoreName()
	{
		return m_dataName;
	}

	public String getTableDataStoreDatabase()
	{
		return m_database;
	}

	public Vector getTableDataStoreChildren()
	{
		// The rows are flat, so there are no child stores.
		return null;
	}

	/**
	 * Data objects add nothing to the exceptions of their store.
	 */
	public void fixupTableDataStoreException(Exception e)
	{
	}
}
