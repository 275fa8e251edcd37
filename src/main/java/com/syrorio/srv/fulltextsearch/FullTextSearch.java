package com.syrorio.srv.fulltextsearch;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The full-text index of a table: the words of its text columns (the table's "!TxtSrchCols"),
 * each with the primary key of its row, kept in the table's index table (AgFT_ and the table's
 * name). A word is a run of letters and digits, kept in lower case.
 */
public class FullTextSearch
{
	/**
	 * The index table's name is this prefix followed by the table's name, e.g. "AgFT_Orders" for
	 * table Orders.
	 */
	static final String s_PREFIX = "AgFT_";
	/**
	 * This is the width of the Word column. words() cuts longer runs to this length so that each
	 * one fits, e.g. a 70-letter run is stored and queried as its first 64 letters.
	 */
	static final int s_WORD_WIDTH = 64;

	private String m_dbName;
	private String m_table;
	private String[] m_textCols;
	private FullTextSearchColumn[] m_keyCols;

	private FullTextSearch(String dbName, String table, String[] textCols, FullTextSearchColumn[] keyCols)
	{
		m_dbName = dbName;
		m_table = table;
		m_textCols = textCols;
		m_keyCols = keyCols;
	}

	/**
	 * @throws FullTextSearchException when the table has no text columns or no primary key
	 */
	public static FullTextSearch createFromMeta(AgMetaData table, String dbName) throws FullTextSearchException
	{
		// The table's "_DbName" is used, or its own name when it has none.
		String name = table.getStringValue("_DbName", table.getNameProperty());
		String[] textCols = table.getStringArrayValue("!TxtSrchCols");
		if (null == textCols || 0 == textCols.length)
			throw new FullTextSearchException("table " + name + " has no text search columns");
		AgMetaData pkey = table.findChild("PRIMARYKEY", null, null);
		String[] keys = null == pkey ? null : pkey.getStringArrayValue("_Columns");
		if (null == keys || 0 == keys.length)
			throw new FullTextSearchException("table " + name + " has no primary key");
		FullTextSearchColumn[] keyCols = new FullTextSearchColumn[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			AgMetaData col = table.findChildIgnoreCase("COLUMN", "Name", keys[i]);
			// A key column missing from the metadata becomes a VARCHAR without width, so the index
			// table still gets a column of that name.
			int type = null == col ? java.sql.Types.VARCHAR : SQLInfo.getJavaSQLTypeFromSQLString(col.getStringValue("_ColType"));
			int width = null == col ? 0 : col.getIntValue("_Width", 0);
			keyCols[i] = new FullTextSearchColumn(null == col ? keys[i] : col.getStringValue("_DbName", keys[i]), type,
												  width > 0 ? Integer.valueOf(width) : null);
		}
		return new FullTextSearch(dbName, name, textCols, keyCols);
	}

	/** @return true if both tables index the same columns by the same keys */
	public static boolean compare(AgMetaData a, AgMetaData b)
	{
		try {
			// With a null database name no webbase is looked up; only the columns are compared.
			FullTextSearch x = createFromMeta(a, null);
			FullTextSearch y = createFromMeta(b, null);
			// Order counts: the same columns in another order compare unequal. Names are compared
			// ignoring case.
			if (x.m_textCols.length != y.m_textCols.length || x.m_keyCols.length != y.m_keyCols.length)
				return false;
			for (int i = 0; i < x.m_textCols.length; i++)
				if (!x.m_textCols[i].equalsIgnoreCase(y.m_textCols[i]))
					return false;
			for (int i = 0; i < x.m_keyCols.length; i++)
				if (!x.m_keyCols[i].getName().equalsIgnoreCase(y.m_keyCols[i].getName()))
					return false;
			return true;
		}
		catch (FullTextSearchException e) {
			return false;
		}
	}

	/** @return the name of the table */
	public String getName()
	{
		return m_table;
	}

	public FullTextSearchColumn[] getKeyCols()
	{
		return m_keyCols;
	}

	String[] getTextCols()
	{
		return m_textCols;
	}

	String getIndexTable()
	{
		return s_PREFIX + m_table;
	}

	AmbryWebbase getWebbase() throws FullTextSearchException
	{
		try {
			return AgWebbaseMgr.lookup(m_dbName);
		}
		catch (Exception x) {
			throw new FullTextSearchException(m_dbName + ": " + x);
		}
	}

	/**
	 * Runs one update statement on a data connection of the webbase and always hands the
	 * connection back.
	 */
	private void execute(String sql) throws FullTextSearchException
	{
		AmbryWebbase wb = getWebbase();
		AgConnection dbConn = null;
		try {
			dbConn = wb.getDataConn();
			dbConn.executeUpdate(sql);
		}
		catch (SQLException x) {
			throw new FullTextSearchException(sql + ": " + x.getMessage());
		}
		finally {
			if (null != dbConn)
				wb.releaseDataConn(dbConn);
		}
	}

	public void createIndexTable() throws FullTextSearchException
	{
		StringBuffer buf = new StringBuffer("CREATE TABLE ").append(getIndexTable()).append(" (");
		for (int i = 0; i < m_keyCols.length; i++)
		{
			FullTextSearchColumn c = m_keyCols[i];
			buf.append(c.getName()).append(' ').append(SQLInfo.getSQLTypeString(c.getType()));
			// Only CHAR and VARCHAR get a width; any other type is written bare.
			if (null != c.getWidth() && (java.sql.Types.CHAR == c.getType() || java.sql.Types.VARCHAR == c.getType()))
				buf.append('(').append(c.getWidth()).append(')');
			buf.append(", ");
		}
		// Each key column ends with ", ", so the Word column closes the list, e.g. "CREATE TABLE
		// AgFT_T (Id <type>, Word VARCHAR(64) NOT NULL)".
		buf.append("Word VARCHAR(").append(s_WORD_WIDTH).append(") NOT NULL)");
		execute(buf.toString());
	}

	public void removeIndexTable() throws FullTextSearchException
	{
		execute("DROP TABLE " + getIndexTable());
	}

	/**
	 * @return the keys of the rows that hold every word of the query
	 */
	public FullTextSearchResult query(String query) throws FullTextSearchException, SQLException
	{
		FullTextIndexer.indexIfPending(m_dbName, m_table);
		String[] words = words(query);
		// Each word gets its own alias t0..tN-1, and each alias is joined to t0 on every key
		// column, so a key comes back only if it has all the words. Two words give "... FROM
		// AgFT_T t0 JOIN AgFT_T t1 ON t0.Id = t1.Id WHERE t0.Word = ? AND t1.Word = ?".
		StringBuffer sql = new StringBuffer("SELECT DISTINCT ").append(qualified("t0")).append(" FROM ").append(getIndexTable()).append(" t0");
		for (int i = 1; i < words.length; i++)
		{
			sql.append(" JOIN ").append(getIndexTable()).append(" t").append(i).append(" ON ");
			for (int k = 0; k < m_keyCols.length; k++)
				sql.append(k > 0 ? " AND " : "").append("t0.").append(m_keyCols[k].getName()).append(" = t").append(i).append('.').append(m_keyCols[k].getName());
		}
		sql.append(" WHERE ");
		for (int i = 0; i < words.length; i++)
			sql.append(i > 0 ? " AND " : "").append('t').append(i).append(".Word = ?");
		// With no words the WHERE clause would be empty. "1 = 0" keeps the SQL valid and yields no
		// rows.
		if (0 == words.length)
			sql.append("1 = 0");
		AmbryWebbase wb = getWebbase();
		// The connection passes to the result, which releases it on close. Here it is released
		// only when preparing or binding fails.
		AgConnection dbConn = wb.getDataConn();
		PreparedStatement stmt;
		try {
			stmt = dbConn.prepareStatement(sql.toString());
		}
		catch (SQLException x) {
			wb.releaseDataConn(dbConn);
			throw x;
		}
		try {
			for (int i = 0; i < words.length; i++)
				stmt.setString(i + 1, words[i]);
			// Builds the result, which executes the statement and from then on owns both statement
			// and connection.
			return new FullTextSearchResult(m_keyCols, wb, dbConn, stmt);
		}
		catch (SQLException x) {
			stmt.close();
			wb.releaseDataConn(dbConn);
			throw x;
		}
	}

	private String qualified(String alias)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_keyCols.length; i++)
			buf.append(i > 0 ? ", " : "").append(alias).append('.').append(m_keyCols[i].getName());
		return buf.toString();
	}

	/**
	 * @param keys the key of a row, as strings
	 * @return true if the row holds every word of the query
	 */
	public boolean match(String query, String[] keys) throws FullTextSearchException
	{
		FullTextIndexer.indexIfPending(m_dbName, m_table);
		String[] words = words(query);
		AmbryWebbase wb = getWebbase();
		AgConnection dbConn = null;
		try {
			dbConn = wb.getDataConn();
			for (int w = 0; w < words.length; w++)
			{
				StringBuffer sql = new StringBuffer("SELECT Word FROM ").append(getIndexTable()).append(" WHERE Word = ?");
				for (int k = 0; k < m_keyCols.length; k++)
					sql.append(" AND ").append(m_keyCols[k].getName()).append(" = ?");
				PreparedStatement stmt = dbConn.prepareStatement(sql.toString());
				try {
					stmt.setString(1, words[w]);
					for (int k = 0; k < m_keyCols.length; k++)
						stmt.setString(k + 2, keys[k]);
					ResultSet rs = stmt.executeQuery();
					try {
						// One missing word is enough to return false. The finally blocks still
						// close everything and release the connection.
						if (!rs.next())
							return false;
					}
					finally {
						rs.close();
					}
				}
				finally {
					stmt.close();
				}
			}
			// A query with no words matches no row.
			return words.length > 0;
		}
		catch (SQLException x) {
			throw new FullTextSearchException(m_table + ": " + x.getMessage());
		}
		finally {
			if (null != dbConn)
				wb.releaseDataConn(dbConn);
		}
	}

	/**
	 * Takes the keys of the rows that changed (column name and value pairs).
	 * @return true: the table is to be indexed again, since the changes are not committed yet
	 *         and so cannot be read on another connection
	 */
	public boolean updateValues(Vector keys)
	{
		// Nothing is indexed here. A non-empty list only asks for the table to be indexed again.
		return !keys.isEmpty();
	}

	/** @return the words of a text: its runs of letters and digits, in lower case */
	static String[] words(String text)
	{
		Vector v = new Vector();
		if (null != text)
		{
			// Splits at every run of characters that are not letters or decimal digits. "Hello,
			// World 42!" gives hello, world, 42; the empty part produced by a leading separator is
			// dropped below.
			String[] parts = text.toLowerCase().split("[^\\p{L}\\p{Nd}]+");
			for (int i = 0; i < parts.length; i++)
			{
				String w = parts[i].length() > s_WORD_WIDTH ? parts[i].substring(0, s_WORD_WIDTH) : parts[i];
				// Repeats are dropped and first-seen order is kept, so a query joins each word
				// only once.
				if (w.length() > 0 && !v.contains(w))
					v.addElement(w);
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}
}
