/*
 * Holds a named table of rows in memory and serves them as query results, a batch of rows at a
 * time, to page data. startNewQuery copies the current rows into a result snapshot, sorted by the
 * order-by column if one is given. getNextRows walks that snapshot with m_next until close
 * discards it. Changes go through prepareUpdateRequest: the request queues inserts, deletes and
 * updates, then applies them to m_rows all at once under the source's lock. An open result keeps
 * showing the rows it was made from until the next query.
 */
package com.syrorio.shr.page.example;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.Misc;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The example host's stand-in for the server's data sources: a named table of rows held in
 * memory. It is metadata (its Name is the name of the page data or control it feeds) and a data
 * source. It takes no where clause; an order-by clause names one column.
 */
public class ExampleDataSource extends AgMetaData implements AgiDataSource, AgiBandDescriptor
{
	private String[] m_columns;
	private char[] m_types;
	private Vector m_rows = new Vector();
	private Object[][] m_result = new Object[0][];
	private int m_next;
	private String m_orderBy;
	/**
	 * True until the first query and again after close; reQueryIfClosed relies on it to run a
	 * query only when no result is open.
	 */
	private boolean m_closed = true;
	private AgiDataRowFactory m_rowFactory;

	/**
	 * @param rows the rows, each an array of column values
	 */
	public ExampleDataSource(String name, String[] columns, char[] types, Object[][] rows)
	{
		super("DataSource");
		setValue("Name", name);
		m_columns = columns;
		m_types = types;
		// Each row array is cloned, so later changes to the caller's arrays do not reach the
		// table.
		for (int i = 0; i < rows.length; i++)
			m_rows.addElement(rows[i].clone());
	}

	// ---- AgiBandDescriptor

	public int getColumnCount()
	{
		return m_columns.length;
	}

	public String getColumnName(int index)
	{
		return m_columns[index];
	}

	public char getColumnType(int index)
	{
		return m_types[index];
	}

	// ---- AgiDataSource

	public AgiBandDescriptor getBandDescriptor()
	{
		return this;
	}

	public synchronized void startNewQuery(String queryString, String orderBy, int fetchAheadCount) throws AgoApiException
	{
		if (queryString != null && queryString.trim().length() > 0)
			throw new AgoApiException("the example data source takes no where clause: " + queryString);
		// The snapshot is taken from m_rows, so updates executed later leave this result as it is.
		Object[][] result = new Object[m_rows.size()][];
		m_rows.copyInto(result);
		if (orderBy != null && orderBy.trim().length() > 0)
		{
			final int col = columnIndex(orderBy.trim());
			if (col < 0)
				throw new AgoApiException("no column " + orderBy);
			Arrays.sort(result, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					Comparable x = (Comparable) ((Object[]) a)[col];
					Comparable y = (Comparable) ((Object[]) b)[col];
					// Nulls sort before any value: a column holding "b", null, "a" orders as null,
					// "a", "b".
					if (x == null || y == null)
						return x == null ? (y == null ? 0 : -1) : 1;
					return x.compareTo(y);
				}
			});
		}
		m_result = result;
		m_next = 0;
		m_orderBy = orderBy;
		m_closed = false;
	}

	public void setDataRowFactory(AgiDataRowFactory rowFactory)
	{
		m_rowFactory = rowFactory;
	}

	public void reQuery() throws AgoApiException
	{
		// Runs with no where clause and the order-by of the last query.
		startNewQuery(null, m_orderBy, 0);
	}

	public void reQueryIfClosed() throws AgoApiException
	{
		if (m_closed)
			reQuery();
	}

	public void checkException()
	{
	}

	public synchronized Enumeration getNextRows(int count) throws AgoEndOfRowsException, AgoApiException
	{
		// End of rows is signalled only when nothing is left at the call: with 5 rows and count 2,
		// calls return 2, 2 and 1 rows, and the fourth throws.
		if (m_next >= m_result.length)
			throw new AgoEndOfRowsException();
		Vector v = new Vector();
		// Rows are handed out as clones, so setData on a handed-out row never alters the snapshot
		// or the table.
		for (; m_next < m_result.length && v.size() < count; m_next++)
			v.addElement(m_rowFactory != null ? m_rowFactory.createDataRow(null, m_result[m_next].clone())
					: new Row(m_result[m_next].clone()));
		return v.elements();
	}

	public boolean readOnly()
	{
		return false;
	}

	public void close()
	{
		m_result = new Object[0][];
		m_next = 0;
		m_closed = true;
	}

	/**
	 * Updates are applied to the rows in memory when the request is executed: a changed or
	 * deleted row is found by its old values.
	 */
	public AgiDataUpdateRequest prepareUpdateRequest()
	{
		return new AgiDataUpdateRequest()
		{
			private Vector m_ops = new Vector();

			public void insertRow(AgiDataSource ds, AgiDataRow row)
			{
				m_ops.addElement(new Object[] { null, values(row) });
			}

			public void deleteRow(AgiDataSource ds, AgiDataRow row)
			{
				m_ops.addElement(new Object[] { values(row), null });
			}

			public void updateRow(AgiDataSource ds, AgiDataRow oldRow, AgiDataRow newRow)
			{
				m_ops.addElement(new Object[] { values(oldRow), values(newRow) });
			}

			public void makePrimaryRow(AgiDataSource ds, AgiDataRow row) throws AgoApiException
			{
				throw new AgoApiException("the rows of this source have no versions to publish");
			}

			public Enumeration executeAllUpdates() throws AgoApiException
			{
				synchronized (ExampleDataSource.this)
				{
					Vector saved = (Vector) m_rows.clone();
					for (int i = 0; i < m_ops.size(); i++)
					{
						Object[] op = (Object[]) m_ops.elementAt(i);
						// An insert goes at the end. A delete or update acts on the first row
						// whose values all match the old ones, and an update puts the new values
						// at that same index, keeping the row's place.
						int at = (op[0] == null) ? m_rows.size() : find((Object[]) op[0]);
						if (at < 0)
						{
							// Restoring the clone taken before the loop undoes the ops already
							// applied, since they replaced elements of m_rows rather than changing
							// row arrays.
							m_rows = saved;
							throw new AgoApiException("the row was changed by someone else");
						}
						if (op[0] != null)
							m_rows.removeElementAt(at);
						if (op[1] != null)
							m_rows.insertElementAt(op[1], at);
					}
				}
				m_ops.removeAllElements();
				return new Vector().elements();
			}

			public void close()
			{
				m_ops.removeAllElements();
			}
		};
	}

	private Object[] values(AgiDataRow row)
	{
		// One value per column is read from the row, by column index.
		Object[] v = new Object[m_columns.length];
		for (int i = 0; i < v.length; i++)
			v[i] = row.getData(i);
		return v;
	}

	private int find(Object[] values)
	{
		for (int i = 0; i < m_rows.size(); i++)
		{
			Object[] r = (Object[]) m_rows.elementAt(i);
			boolean same = true;
			// The match runs over the stored row's length and compares each value with the one at
			// the same index.
			for (int j = 0; same && j < r.length; j++)
				same = Misc.equals(r[j], values[j]);
			if (same)
				return i;
		}
		return -1;
	}

	private int columnIndex(String name)
	{
		for (int i = 0; i < m_columns.length; i++)
		{
			// Column names match without regard to case, and the first match wins.
			if (m_columns[i].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/**
	 * A row handed out by the source.
	 */
	static class Row implements AgiDataRow
	{
		private Object[] m_values;

		Row(Object[] values)
		{
			// The array is kept, not copied; getNextRows passes a fresh clone.
			m_values = values;
		}

		public Object getData(int index)
		{
			return m_values[index];
		}

		public void setData(int index, Object value)
		{
			m_values[index] = value;
		}
	}
}
