package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataRowFactory;
import com.syrorio.rt.util.AmbryInputStream;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.security.AgUser;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

/**
 * One row of column values for a modification. m_columnPresent null means every column is present.
 * m_columnModified null means no column has been changed through setData.
 */
public class AmbryUpdateRow extends AmbryResultRow implements AgiDataRow {

	/* Instance variables */

	private boolean[] m_columnPresent;	// Columns present on a partial update
	private boolean[] m_columnModified; // Columns affected by an update
	private String m_rowKey;	// Row key, set in constructor
	private AgiBandDescriptor m_rowInfo;

	public AmbryUpdateRow(AgUser user, AgiBandDescriptor rowInfo, AmbryInputStream in, String rowKey)
			throws IOException {
		this(user, rowInfo, in, rowKey, false);
	}

	/**
	 * Reads a row from the stream. A full row reads each column in descriptor order. A partial row
	 * reads a short count, then that many (column index, value) pairs. A count of zero or less
	 * leaves every column absent.
	 */
	public AmbryUpdateRow(AgUser user, AgiBandDescriptor rowInfo, AmbryInputStream in, String rowKey, boolean partial)
			throws IOException {
		super(user, rowInfo.getColumnCount());
		m_columnPresent = null;
		m_columnModified = null;
		m_rowKey = rowKey;
		m_rowInfo = rowInfo;

		if (partial) {
			m_columnPresent = new boolean[m_row.length];
			// PARTIAL INPUT.

			// Mark all columns as not present
			for (int i = 0; i < m_columnPresent.length; i++)
				m_columnPresent[i] = false;

			// Read the columns that are present.
			int count = in.readShort();
			if (count > 0) {
				// With 4 columns, a count of 5 is rejected before anything else is read.
				if (count > m_row.length) {
					// Too many columns present
					throw new IOException(AmbryRsrc.getIC().buildMessage(AmbryRsrc.UpdateRowCountErr,
							Integer.toString(count), Integer.toString(m_row.length)));
				}
				for (int i = 0; i < count; i++) {
					short colIdx = in.readShort();
					char javaType;
					try {
						// A bad index is reported as an IOException using the same message as a
						// bad count. A negative index still fails because it goes out of range in
						// the descriptor. An index that is in range for the descriptor but past
						// the end of m_row would throw an array error on the lines below.
						javaType = m_rowInfo.getColumnType(colIdx);
					} catch (ArrayIndexOutOfBoundsException ex) {
						throw new IOException(AmbryRsrc.getIC().buildMessage(124,
								Integer.toString(colIdx), Integer.toString(m_row.length)));
					}
					// A duplicate index simply overwrites the earlier value for that column.
					m_row[colIdx] = in.readObject(javaType);
					m_columnPresent[colIdx] = true;
				}
			}
		} else {

			// FULL INPUT.
			// Read the input directly, using the rowInfo format
			// to operate on the data items in sync with the sender.

			for (int i = 0; i < m_rowInfo.getColumnCount(); i++) {
				char javaType = m_rowInfo.getColumnType(i);
				m_row[i] = in.readObject(javaType);
			}
		}
	}

	/**
	 * Construct an empty AmbryUpdateRow.
	 * 
	 * @param user user to which row belongs.
	 * @param rowInfo band descriptor of the row, also used to size the row
	 * @param rowKey row key, if known.
	 */
	public AmbryUpdateRow(AgUser user, AgiBandDescriptor rowInfo, String rowKey) {
		super(user, rowInfo.getColumnCount());
		m_columnPresent = null;
		m_columnModified = null;
		m_rowKey = rowKey;
		m_rowInfo = rowInfo;
	}

	/**
	 * Construct a new AmbryUpdateRow object with the given content values.
	 * 
	 * @param user user to which row belongs.
	 * @param rowInfo band descriptor of the row.
	 * @param rowKey row key, if known.
	 * @param values array of column values.
	 */
	public AmbryUpdateRow(AgUser user, AgiBandDescriptor rowInfo, String rowKey, Object[] values) {
		super(user, values);
		m_columnPresent = null;
		m_columnModified = null;
		m_rowKey = rowKey;
		m_rowInfo = rowInfo;
	}

	public AmbryUpdateRow(AgUser user, AgiDataRow row) {
		super(user, row.getBandDescriptor().getColumnCount());
		m_columnPresent = null;
		m_columnModified = null;
		m_rowKey = row.getRowKey();
		m_rowInfo = row.getBandDescriptor();

		// If every column is present, the row is stored as full, with no presence array; otherwise
		// it copies only the present columns and records which ones they are.
		if (row.getPresentColumnCount() == m_row.length) {
			m_columnPresent = null;
			for (int i = 0; i < m_row.length; i++)
				m_row[i] = row.getData(i);
		} else {
			m_columnPresent = new boolean[m_row.length];
			for (int i = 0; i < m_row.length; i++) {
				if (row.isColumnPresent(i)) {
					m_row[i] = row.getData(i);
					m_columnPresent[i] = true;
				} else {
					m_columnPresent[i] = false;
				}
			}
		}
	}

	/**
	 * Construct a new AmbryUpdateRow object with the given content values.
	 * 
	 * @param user user to which row belongs.
	 * @param rowInfo band descriptor of the row.
	 * @param rowKey row key, if known.
	 * @param columnPresent array of flags describing which columns are present.
	 * @param values array of column values.
	 */
	public AmbryUpdateRow(AgUser user, AgiBandDescriptor rowInfo, String rowKey, boolean[] columnPresent,
			Object[] values) {
		super(user, values);
		m_columnPresent = null;
		m_columnModified = null;
		m_rowKey = rowKey;
		m_rowInfo = rowInfo;
		// Keeps the caller's array itself, so later presence changes here also show up in the
		// caller's array.
		m_columnPresent = columnPresent;
	}

	/**
	 * Construct a new AmbryUpdateRow object from an existing AmbryResultRow.
	 * 
	 * @param fromResultRow source AmbryResultRow object.
	 * @param rowInfo band descriptor of the row.
	 * @param rowKey row key if known.
	 */
	public AmbryUpdateRow(AmbryResultRow fromResultRow, AgiBandDescriptor rowInfo, String rowKey) {
		// Shares the source row's value array, so setData on this row also changes the source row.
		super(fromResultRow.m_user, fromResultRow.m_row);
		m_rowKey = rowKey;
		m_columnPresent = null;
		m_columnModified = null;
		m_rowInfo = rowInfo;
	}

	/**
	 * Get the rowkey from the row.
	 * 
	 * @return rowkey of update row.
	 */
	public final String getRowKey() {
		return m_rowKey;
	}

	/**
	 * Get the user from the row.
	 * 
	 * @return user of update row.
	 */
	public final AgUser getRowUser() {
		return m_user;
	}

	/**
	 * Examine the columns in the update row and determine if any of the values in the columns is null.
	 * 
	 * @return true if any value is null.
	 */
	public boolean hasNullValues() {
		for (int i = 0; i < m_row.length; i++) {
			// Absent columns are skipped, so a missing value does not count as null.
			if ((m_columnPresent == null || m_columnPresent[i]) && m_row[i] == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Examine the columns in the update row and determine if any of the values in the columns is null.
	 * 
	 * @param columnFilter array of flags indicating which columns are to be checked.
	 * @return true if any value is null.
	 */
	public boolean hasNullValues(boolean[] columnFilter) {
		for (int i = 0; i < m_row.length; i++) {
			// columnFilter must be at least as long as the row.
			if ((m_columnPresent == null || m_columnPresent[i]) && columnFilter[i] && m_row[i] == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Test if this row represents a modification to a base row.
	 */
	public boolean isModified() {
		return m_columnModified != null;
	}

	/**
	 * Confirm if the element at the given column pos has been modified in this update row.
	 * 
	 * @param pos the column position to check.
	 * @return true if the column has been changed in this update row.
	 */
	public boolean isElementModified(int pos) {
		if (m_columnModified == null)
			return false;
		return m_columnModified[pos];
	}

	/**
	 * Confirm if the update row contains the column at the given position.
	 * 
	 * @param pos the column position to check.
	 * @return true if the column has been specified in this update row.
	 */
	public boolean hasElementAt(int pos) {
		if (m_columnPresent == null)
			return true;
		return m_columnPresent[pos];
	}

	/**
	 * Store the given value at the designated position in the column array of the AmbryUpdateRow.
	 * <P>
	 * Store the given value at the designated position in the column array of the AmbryUpdateRow. Keep track of what column have been modified in the array and update the columnPresent array if necessary.
	 */
	public void setData(int pos, Object value) {
		// Any write through setData marks the row as modified (isModified becomes true) and marks
		// the column as present.
		if (m_columnModified == null)
			m_columnModified = new boolean[m_row.length];
		m_columnModified[pos] = true;
		if (m_columnPresent != null)
			m_columnPresent[pos] = true;
		m_row[pos] = value;
	}

	/**
	 * Store the given value at the designated position in the column array of the AmbryUpdateRow.
	 * <P>
	 * Updates the columnPresent array if necessary, but does not mark the column as modified.
	 */
	public void setDataInternal(int pos, Object value) {
		// Used to fill in values without reporting a change to the client.
		if (m_columnPresent != null)
			m_columnPresent[pos] = true;
		m_row[pos] = value;
	}

	/**
	 * Merge another AmbryUpdateRow's updated values into this AmbryUpdateRow.
	 * <P>
	 * Given an AmbryUpdateRow representing a partial set of updates, update this row's members with all of the values in the partial set.
	 * <P>
	 * The partial set row being merged from is not itself modified.
	 * <P>
	 * 
	 * @param fromRow AmbryUpdateRow that contains modifications that need to be merged.
	 * @exception IllegalArgumentException exception raised if the row being merged is not a column present or partial update row.
	 */
	public void merge(AmbryUpdateRow fromRow) {
		// Only a partial row can be merged, because its presence flags decide which columns are
		// copied; each copied column is marked modified in this row.
		if (fromRow.m_columnPresent == null)
			throw new IllegalArgumentException("AmbryUpdateRow: Attempt to merge wrong kind of row!");
		for (int i = 0; i < fromRow.m_row.length; i++) {
			if (fromRow.m_columnPresent[i])
				setData(i, fromRow.m_row[i]);
		}
	}

	/**
	 * Convert data in update row to properly typed objects.
	 * <P>
	 * 
	 * @param rowInfo Row as described by AmbryRowInfo.
	 * @exception DBXQueryFailed raised if a value cannot be converted for its column.
	 */
	public void convertRowDataTypes(AmbryRowInfo rowInfo) throws DBXQueryFailed
	{
		// Convert UUID values to their string form.
		int i = 0;
		int columnType = -1;
		Enumeration allColumnInfo = rowInfo.allColumns();
		try {
			// Assumes the columns of rowInfo line up one-to-one with m_row by position. The index
			// i is put in the error so the failing column can be found.
			for (i = 0; i < rowInfo.size(); i++) {
				AmbryColumnInfo ci = (AmbryColumnInfo) allColumnInfo.nextElement();
				if (m_row[i] != null) {
					columnType = ci.getColumnType();
					switch (columnType) {
					case SQLInfo.UUID: {
						UUID uuid = (UUID) m_row[i];
						m_row[i] = uuid.toString();
						break;
					}
					}
				}
			}
		} catch (ClassCastException ex) {
			throw new DBXQueryFailed(ex, 'S', m_rowKey, 16777216, i, AmbryRsrc.getIC(),
					AmbryRsrc.UpdateRowBadType, SQLInfo.getSQLTypeString(columnType), null);
		} catch (NumberFormatException ex) {
			throw new DBXQueryFailed(ex, 'S', m_rowKey, 16777216, i, AmbryRsrc.getIC(),
					AmbryRsrc.UpdateRowBadValue, SQLInfo.getSQLTypeString(columnType), null);
		} catch (Exception ex) {
			// This is for other types of runtime errors.
			// Exception is a more or less meaningless type, but whatever
			// is found here should be caught to keep the engine from
			// exiting on a runtime exception.
			throw new DBXQueryFailed(ex, 'S', m_rowKey, 16777216, i, AmbryRsrc.getIC(),
					AmbryRsrc.UpdateRowCvtErr, SQLInfo.getSQLTypeString(columnType), null);
		}
	}

	/**
	 * Counts only final columns that were modified, using modifyRow positions as the row's
	 * positions.
	 */
	private short getModifiedClientColumnsCount(AmbryRowInfo modifyRow) {
		if (m_columnModified == null)
			return 0;
		short count = 0;
		for (int i = 0; i < modifyRow.size(); i++) {
			AmbryColumnInfo ci = (AmbryColumnInfo) modifyRow.elementAt(i);
			if (ci.isFinal())
				if (m_columnModified[i])
					count++;
		}
		return count;
	}

	/**
	 * Builds a client row holding only the modified final columns, placed at client positions
	 * through the map. Unlike the count helper, this fails if nothing was ever modified, because
	 * m_columnModified is null.
	 */
	public AgiDataRow createModifiedClientRow(AgiDataRowFactory rowFactory, AmbryRowInfo modifyRow,
			int[] modifytoClientColumnMap) {

		AgiDataRow newRow = rowFactory.createDataRow(m_rowKey);
		for (int mpos = 0; mpos < modifyRow.size(); mpos++) {
			AmbryColumnInfo ci = (AmbryColumnInfo) modifyRow.elementAt(mpos);
			if (ci.isFinal()) { // Ignore non-results
				if (m_columnModified[mpos]) {
					newRow.setData(modifytoClientColumnMap[mpos], m_row[mpos]);
				}
			}
		}
		return newRow;
	}

	public void dump(PrintStream out) {
		out.println("Dump of update row " + this.m_rowKey);
		for (int i = 0; i < m_row.length; i++) {
			if (m_columnPresent == null || m_columnPresent[i]) {
				if (m_row[i] == null)
					out.print("Col " + i + " is null");
				else
					out.print("Col " + i + "(" + m_row[i].getClass().getName() + "):" + m_row[i]);
				if (m_columnModified == null || m_columnModified[i] == false)
					out.println(" ");
				else
					out.println(" MOD");
			}
		}
	}

	@Override
	public AgiBandDescriptor getBandDescriptor() {
		return m_rowInfo;
	}

	public int getPresentColumnCount() {
		int count = 0;
		if (m_columnPresent == null)
			count = m_row.length;
		else {
			for (int i = 0; i < m_row.length; i++) {
				if (m_columnPresent[i])
					count++;
			}
		}
		return count;
	}

	@Override
	public boolean isColumnPresent(int colid) {
		return (m_columnPresent == null || m_columnPresent[colid]);
	}

	public boolean rowKeyMatch(String rowKey) {
		// Throws if the key passed in is null; a null m_rowKey simply gives false.
		return rowKey.equals(m_rowKey);
	}
}
