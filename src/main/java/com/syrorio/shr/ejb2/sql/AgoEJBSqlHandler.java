package com.syrorio.shr.ejb2.sql;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

public class AgoEJBSqlHandler
    implements AgiEJBSqlHandler
{
  protected static final String S_EMPTY_STRING = "";
  protected static final String S_DOT = ".";
  protected static final String S_STAR = "*";
  protected static final String S_PLUS = " + ";
  protected static final String S_LEFTPAREN = "(";
  protected static final String S_RIGHTPAREN = ")";
  protected static final String S_EQ = "=";
  protected static final String S_QUESTION = "?";
  protected static final String S_EQUALSANDQUESTION = "=?";
  protected static final String S_QUOTE = "\"";
  protected static final String S_COMMA = ", ";
  protected static final String S_IS_NULL = " IS NULL";
  protected static final String S_AND = " AND ";
  protected static final String S_SET = " SET ";
  protected static final String S_FROM = " FROM ";
  protected static final String S_WHERE = " WHERE ";
  protected static final String S_VALUES = " VALUES (";
  protected static final String S_SELECT = "SELECT ";
  protected static final String S_SELECT_COUNT = "SELECT COUNT(*) ";
  protected static final String S_UPDATE = "UPDATE ";
  protected static final String S_INSERT_INTO = "INSERT INTO ";
  protected static final String S_DELETE = "DELETE FROM ";

  // to be overriden during initialize()
  //
  protected int m_level = java.sql.Connection.TRANSACTION_READ_COMMITTED;
  /**
   * This defaults to quoting, and initialize turns it off when the driver reports no quote string.
   */
  protected boolean m_identifierQuote = true;
  private String m_quoteString = S_QUOTE;
  protected DataSource m_datasource;
  /**
   * This is static, so setDebugSQL switches tracing for every handler instance at once.
   */
  protected static boolean m_debugSQL = AgoEJB2Debug.isDebug(AgoEJB2Debug.EJB_PM_SQL);

  // kinds of debug messages
  protected static final int C_SQL_STATEMENT = 0;
  protected static final int C_BIND_VARIABLE = 1;
  protected static final int C_NOT_MODIFIED = 2;
  protected static final int C_RETURN_STATUS = 3;
  protected static final int C_RETURN_VALUE = 4;

  protected void dp(String s)
  {
      System.out.println( s );
  }

  protected void dp(int what, int status)
  {
    dp(what, String.valueOf(status));
  }

  protected void dp(int what, int pIdx, Object obj)
  {
    dp(what, new StringBuffer().append(pIdx).append(" to ").append((obj != null)? obj.toString(): null).toString());
  }

  /**
   * To turn on/off the SQL debug output.
   */
  public static void setDebugSQL(boolean debug)
  {
    m_debugSQL = debug;
  }

  /**
   * Each known kind adds a tag and the current thread. Any other kind throws.
   */
  protected void dp(int what, String message)
  {
    switch (what)
    {
    case C_SQL_STATEMENT:  // tracking SQL
      dp(new StringBuffer().append("[%SQL%").append(Thread.currentThread()).append("]--- Execute: ").append(message).toString());
      break;
    case C_BIND_VARIABLE:  // Tracking binds
      dp(new StringBuffer().append("[%SQL%").append(Thread.currentThread()).append("]--- Bind ").append(message).toString());
      break;
    case C_NOT_MODIFIED:  // Not modified, no change
      // A null message leaves out the row description.
      message = (message != null)? new StringBuffer().append("to the row of '").append(message).append("'").toString(): S_EMPTY_STRING;
      dp(new StringBuffer().append("Not updated, no data modified ").append(message).toString());
      break;
    case C_RETURN_STATUS:  // Return status from update
      dp(new StringBuffer().append("[%SQL%").append(Thread.currentThread()).append("]--- Return status: ").append(message).toString());
      break;
    case C_RETURN_VALUE:  // Return value from identity col
      dp(new StringBuffer().append("[%SQL%").append(Thread.currentThread()).append("]--- Return AutoIncCol value: ").append(message).toString());
      break;
    default:
      Util.throwRuntimeException(0, String.valueOf(what), null);
    }
  }

  /**
   * Determines if the data for a particular column is comparable or not
   *
   * @param row The AgEntityRow.
   * @param pos Position of the data element
   */
  protected boolean isComparable(AgiEntityRow row, int pos)
  {
    // LOB and long column types cannot be compared with "=" in many databases, so they are kept
    // out of the bound WHERE values.
    AgiEntityRowInfo info = row.getRowInfo();
    switch (info.getColumnSQLType(pos))
    {
    case Types.LONGVARCHAR:
    case Types.CLOB:
    case Types.LONGVARBINARY:
    case Types.BLOB:
      return false;
    default:
     return true;
    }
  }

  /**
   * Creates a generic WHERE clause for the given columns, the final clause will
   * be of the form: WHERE col1 = ? AND col2 = ?...
   *
   * @param rowInfo The row information
   * @param pos The column positions
   * @return The created WHERE clause
   */
  protected String getWhereClause(AgiEntityRowInfo rowInfo, int[] pos)
  {
    StringBuffer where = new StringBuffer(S_WHERE);
    String appendix = S_EMPTY_STRING;

    // An empty pos array leaves a bare " WHERE " in the result, which the database will reject.
    for (int i = 0, size = pos.length; i < size; i++)
    {
      where.append(appendix);
      appendix = S_AND;
      where.append(quoteName(rowInfo.getColumnName(pos[i])));
      where.append(S_EQUALSANDQUESTION);
    }
    return where.toString();
  }

  /**
   * Creates the WHERE clause using the primary key columns
   *
   * @param rowInfo The table information
   * @return The created WHERE clause
   */
  protected String generateWhereClauseWithPK(AgiEntityRowInfo rowInfo)
  {
    int[] pks = rowInfo.primaryKeyColumns();
    return getWhereClause(rowInfo, pks);
  }

  /**
   * Creates the WHERE clause using all columns and their original values
   *
   * @param row The entity row
   * @return The created WHERE clause
   */
  protected String generateWhereClause(AgiEntityRow row)
  {
    StringBuffer where = new StringBuffer(S_WHERE);
    AgiEntityRowInfo info = row.getRowInfo();
    String appendix = S_EMPTY_STRING;

    for (int i = 0, size = info.getColumnCount(); i < size; i++)
    {
      // Delta columns are left out of the WHERE clause, since their values are applied as
      // increments rather than compared.
      if (info.columnIsDeltaType(i) || !isComparable(row, i)) // ignored numeric columns
        continue;
      where.append(appendix);
      appendix = S_AND;
      where.append(quoteName(info.getColumnName(i)));
      // A null original value becomes "IS NULL" with no placeholder, because "= ?" never matches
      // NULL. bindWhereClauseValues skips those columns to keep positions aligned.
      if (null == row.getOriginalData(i))
        where.append(S_IS_NULL);
      else
        where.append(S_EQUALSANDQUESTION);
    }
    return where.toString();
  }

  /**
   * Binds values using primary key columns from the current values
   *
   * @param stmt PreparedStatement to bind values on
   * @param startPos starting position for ode binds
   * @param row AgEntityRow that provides bind values
   */
  protected void bindWhereClauseValuesWithPK(PreparedStatement stmt, int startPos, AgiEntityRow row) throws SQLException
  {
    AgiEntityRowInfo info = row.getRowInfo();
    int[] pks = info.primaryKeyColumns();
    for (int i = 0, size = pks.length; i < size; i++)
    {
      int location = pks[i];
      // The pre-increment makes the first bind land at startPos + 1, so startPos is the count of
      // parameters already bound.
      bindValue(stmt, ++startPos, row.getData(location), info.getColumnSQLType(location));
    }
  }

  /**
   * Binds values using all the columns from the original values
   *
   * @param stmt PreparedStatement to bind values on
   * @param startPos starting position for ode binds
   * @param row AgEntityRow that provides bind values
   */
  protected void bindWhereClauseValues(PreparedStatement stmt, int startPos, AgiEntityRow row) throws SQLException
  {
    AgiEntityRowInfo info = row.getRowInfo();
    for (int i = 0, size = info.getColumnCount(); i < size; i++)
    {
      // skip for the following conditions:
      //    1) lobs, and
      //    2) delta columns, and
      //    3) null values
      if (!isComparable(row, i) || info.columnIsDeltaType(i) || null == row.getOriginalData(i))
        continue;
      bindValue(stmt, ++startPos, row.getOriginalData(i), info.getColumnSQLType(i));
    }
  }

  /**
   * Binds value on the Prepared Statement for the the given position
   */
  protected void bindValue(PreparedStatement stmt, int pos, Object value, int sqlType) throws SQLException
  {
    if (m_debugSQL)
      dp(C_BIND_VARIABLE, pos, value);
    if (null == value)
    {
      // A null is bound with the column's SQL type, because setObject cannot infer a type from
      // null.
      stmt.setNull(pos, sqlType);
      return;
    }
    bindValueNoDebug(stmt, pos, value, sqlType);
  }

  /**
   * Binds value on the Prepared Statement for the the given position
   * if debug is on value binds are not logged
   */
  protected void bindValueNoDebug(PreparedStatement stmt, int pos, Object value, int sqlType) throws SQLException
  {
    switch (sqlType)
    {
    case Types.LONGVARBINARY:
      // An empty byte array is bound directly as bytes rather than as a stream.
      if ( ((byte[]) value).length != 0 )
      {
        ByteArrayInputStream blobStream = new ByteArrayInputStream((byte[]) value);
        // available() on a ByteArrayInputStream equals the full array length, and that length is
        // passed as the stream length.
        stmt.setBinaryStream(pos, blobStream, blobStream.available());
      }
      else
        stmt.setBytes(pos, (byte[]) value);
      break;
    case Types.DATE:
      // A plain java.util.Date is converted to the java.sql type expected for the column, keeping
      // the same millisecond value. Values that are already the right type, or not Dates at all,
      // pass through unchanged.
      if (!(value instanceof Date) && (value instanceof java.util.Date))
      {
        java.util.Date myDate = (java.util.Date)value;
        value = new Date(myDate.getTime());
      }
      stmt.setObject(pos, value);
      break;
    case Types.TIME:
      if (!(value instanceof Time) && (value instanceof java.util.Date))
      {
        java.util.Date myDate = (java.util.Date)value;
        value = new Time(myDate.getTime());
      }
      stmt.setObject(pos, value);
      break;
    case Types.TIMESTAMP:
      if (!(value instanceof Timestamp) && (value instanceof java.util.Date))
      {
        java.util.Date myDate = (java.util.Date)value;
        value = new Timestamp(myDate.getTime());
      }
      stmt.setObject(pos, value);
      break;
    default:
      stmt.setObject(pos, value);
      break;
    }
  }

  /**
   * A hook for Subclass to insert code before the Insert statement is performed
   */
  protected void preInsert(Connection conn, AgiEntityRow row) throws SQLException
  {
    //do nothing
  }

  /**
   * A hook for Subclass to insert code after the Insert statement is performed
   * Currently, this method is used to retrieve the value of AutoIncColumn
   */
  protected void postInsert(Connection conn, AgiEntityRow row) throws SQLException
  {
    AgiEntityRowInfo rowInfo = row.getRowInfo();
    int size = rowInfo.getColumnCount();

    // If several columns are auto-increment, the last one found wins.
    int autoIncColumn = -1;
    for (int i = 0; i < size; i++)
    {
      if (rowInfo.columnIsAutoIncrement(i))
      {
        autoIncColumn = i;
      }
    }

    if (autoIncColumn < 0)
    {
      // no autoIncCol found
      return;
    }

    // The base selectAutoIncrementStmt always throws. A table with an auto-increment column needs
    // a subclass that overrides it.
    String sql = selectAutoIncrementStmt(rowInfo, autoIncColumn);
    if (m_debugSQL) dp(C_SQL_STATEMENT, sql);

    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      rs = stmt.executeQuery();

      // the ResultSet is expected to contain one row, one column only
      if (rs.next())
      {
        Object obj = rs.getObject(1);
        if (m_debugSQL)
        {
          if (null == obj)
          {
            dp(C_RETURN_VALUE, "null");
          }
          else
          {
            dp(C_RETURN_VALUE, obj.toString());
          }
        }
        // The fetched key is stored into the row, and then the modified flags are cleared. Without
        // the clear, the key set here would look like a pending change to the next update.
        row.setData(autoIncColumn, obj);

        //clear all the previous modified flags, because this value has been modified
        // after Insert statement is executed
        row.clearModified();
      }
      else
      {
        // An empty result means the generated key could not be read, and this is treated as an
        // error.
        throw new IllegalStateException ();
      }
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
      }

      if (stmt != null)
      {
        stmt.close();
      }
    }

  }

  /**
   * Generates a SELECT statement for retrieving Auto Increment
   * Column value from a table.
   * Used by <code>AgoEJBSqlHandler.postInsert(Connection, AgiEntityRow)</code>
   */
  protected String selectAutoIncrementStmt(AgiEntityRowInfo rowInfo, int autoIncColumn)
  {
    Util.throwRuntimeException(7);

    //this line will never be reached
    return null;
  }

  public String generateInsertStmt(AgiEntityRowInfo info)
  {
    StringBuffer sql = new StringBuffer(S_INSERT_INTO);
    StringBuffer val = new StringBuffer(S_VALUES);

    sql.append(quoteName(info.getTableName()));
    sql.append(S_LEFTPAREN);

    String appendix = S_EMPTY_STRING;

    for (int i = 0, size = info.getColumnCount(); i < size; i++)
    {
      // Columns that are auto-generated do not need to be inserted
      if (info.columnIsAutoIncrement(i))
        continue;
      sql.append(appendix);
      val.append(appendix);
      appendix = S_COMMA;
      sql.append(quoteName(info.getColumnName(i)));
      val.append(S_QUESTION);
    }

    sql.append(S_RIGHTPAREN);
    val.append(S_RIGHTPAREN);

    sql.append(val.toString());

    return sql.toString();
  }

  public int executeInsertStmt(String sql, AgiEntityRow row) throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      conn = getConnection();

      //if sql is null, then construct it
      if (null == sql)
      {
        sql = generateInsertStmt(row.getRowInfo());
      }

      if (m_debugSQL) dp(C_SQL_STATEMENT, sql);

      preInsert(conn, row);

      stmt = conn.prepareStatement(sql);
      bindInsertValues(stmt, row);

      int status = stmt.executeUpdate();

      if (m_debugSQL) dp(C_RETURN_STATUS, status);

      // The generated key is fetched only when exactly one row was inserted. It is read on the
      // same connection, before that connection is closed.
      if (status == 1)
      {
        postInsert(conn, row);
      }

      return status;
    }
    finally
    {
      if (stmt  != null)
      {
        stmt.close();
        stmt = null;
      }
      if (conn  != null)
      {
        conn.close();
        conn = null;
      }
    }
  }

  /**
   * Sets the data, to be inserted, on the Prepared Statement
   *
   * @param stmt PreparedStatement to bind data on
   * @param row AgEntityRow that provide the data
   */
  protected void bindInsertValues(PreparedStatement stmt, AgiEntityRow row) throws SQLException
  {
    AgiEntityRowInfo info = row.getRowInfo();
    int size = info.getColumnCount();
    int pos = 1;
    for (int i = 0; i < size; i++)
    {
      // Auto-increment columns are skipped here just as in generateInsertStmt, so the "?"
      // positions stay aligned.
      if (info.columnIsAutoIncrement(i))
        continue;

      bindValue(stmt, pos ++, row.getData(i), info.getColumnSQLType(i));
    }
  }

  /**
   * Creates a generic SELECT statement based on the given columns, just like this
   * SELECT col1, col2 FROM table_name WHERE col1=? AND ...
   *
   * @param rowInfo The row information
   * @param pos The where condition columns
   * @param pkOnly If this is true, then only the PK columns are selected
   * @return The create SELECT statement
   */
  public String generateSelectStmt(AgiEntityRowInfo rowInfo, int[] pos, boolean pkOnly)
  {
    String whereClause = getWhereClause(rowInfo, pos);
    return generateSelectStmt(rowInfo, whereClause, pkOnly);
  }

  /**
   * Creates a generic SELECT statement based on the given WHERE clause
   *
   * @param rowInfo The row information
   * @param whereClause The where condition
   * @param pkOnly If this is true, then only the PK columns are selected
   * @return The create SELECT statement
   */
  public String generateSelectStmt(AgiEntityRowInfo rowInfo, String whereClause, boolean pkOnly)
  {
    StringBuffer select = new StringBuffer(S_SELECT);
    String appendix = S_EMPTY_STRING;

    if (pkOnly)
    {
      int[] pks = rowInfo.primaryKeyColumns();
      int size = pks.length;
      for (int i = 0; i < size; i++)
      {
        select.append(appendix);
        appendix = S_COMMA;
        select.append(quoteName(rowInfo.getColumnName(pks[i])));
      }
    }
    else
    {
      int size = rowInfo.getColumnCount();
      for (int i = 0; i < size; i++)
      {
        select.append(appendix);
        appendix = S_COMMA;
        select.append(quoteName(rowInfo.getColumnName(i)));
      }
    }

    select.append(S_FROM);
    select.append(quoteName(rowInfo.getTableName()));
    select.append(" ");
    // whereClause is appended as given. The callers' WHERE clauses begin with " WHERE ", so a
    // double space results, which SQL accepts.
    select.append(whereClause); // should already have a leading space

    return select.toString();
  }

  /**
   * Creates a generic SELECT statement based on the given join table/column
   *
   * @param selectRowInfo The row information for select
   * @param selectPosFromJoinTable The column positions in the join table
   * @param linkRowInfo The row information of link
   * @param joinPosFromLinkTable The join column positions in the link table
   * @param joinPosFromSelectTable the join column positions in the selected table
   * @return The created SELECT statement
   */
  public String generateSelectLinkStmt(AgiEntityRowInfo selectRowInfo, int[] selectPosFromJoinTable,
                                       AgiEntityRowInfo linkRowInfo, int[] joinPosFromLinkTable,
                                       int[] joinPosFromSelectTable)
  {
    // "s" and "j" alias the selected table and the link table, so every column is qualified with
    // its table.
    String selectTableId = "s";
    String joinTableId = "j";

    StringBuffer select = new StringBuffer(S_SELECT);
    String appendix = S_EMPTY_STRING;

    // select all the columns in the select-table
    for (int i = 0, size = selectRowInfo.getColumnCount(); i < size; i++)
    {
      select.append(appendix);
      appendix = S_COMMA;
      select.append(selectTableId);
      select.append(S_DOT);
      select.append(quoteName(selectRowInfo.getColumnName(i)));
    }

    select.append(S_FROM);
    // select from the select-table
    select.append(quoteName(selectRowInfo.getTableName()));
    select.append(" ");
    select.append(selectTableId);
    // also from the join-table
    select.append(S_COMMA);
    select.append(quoteName(linkRowInfo.getTableName()));
    select.append(" ");
    select.append(joinTableId);

    // add the where clause
    appendix = S_WHERE;
    for (int i = 0, size = selectPosFromJoinTable.length; i < size; i++)
    {
      select.append(appendix);
      appendix = S_AND;
      int pos = selectPosFromJoinTable[i];
      select.append(joinTableId);
      select.append(S_DOT);
      select.append(quoteName(linkRowInfo.getColumnName(pos)));
      select.append(S_EQUALSANDQUESTION);
    }

    // join link-table and select-table
    for (int i = 0, size = joinPosFromLinkTable.length; i < size; i++)
    {
      select.append(appendix);
      appendix = S_AND;

      int posJ = joinPosFromLinkTable[i];
      select.append(joinTableId);
      select.append(S_DOT);
      select.append(quoteName(linkRowInfo.getColumnName(posJ)));

      select.append(S_EQ);

      int posS = joinPosFromSelectTable[i];
      select.append(selectTableId);
      select.append(S_DOT);
      select.append(quoteName(selectRowInfo.getColumnName(posS)));
    }

    return select.toString();
  }

  /**
   * Performs the select statment, with the given SQL, for the given where condition columns
   *
   * @param sql The sql to be performed
   * @param row The EntityRow
   * @param pos The where conditon columns
   * @return The result of the SQL, as an array of Object[]
   */
  public ArrayList executeSelectStmt(String sql, AgiEntityRow row, int[] pos) throws SQLException
  {
    // A null SQL is rejected here, before any connection is opened.
    if (null == sql)
    {
      throw new IllegalStateException();
    }

    int size = pos.length;
    int[] types = new int[size];
    Object[] cols = new Object[size];
    AgiEntityRowInfo info = row.getRowInfo();
    for (int i = 0; i < size; i++)
    {
      cols[i] = row.getData(pos[i]);
      types[i] = info.getColumnSQLType(pos[i]);
    }
    return executeSelectStmt(sql, cols, types);
  }

  /**
   * Performs the select statment, with the given SQL, for the given where condition columns
   *
   * @param sql The sql to be performed
   * @param params The parameters to be set to where conditon
   * @param types The corresponding Types,which will be used in preparing the statement
   *              If types is null, then the <code>setObject</code> will be called
   *              If types is not null, then the <code>AgoEJBSqlHandler.bindValue</code>
   *              will be called.
   * @return The result of the SQL, as an ArrayList of Object[]
   */
  public ArrayList executeSelectStmt(String sql, Object[] params, int[] types) throws SQLException
  {
    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try
    {
      conn = getConnection();
      if (m_debugSQL) dp(C_SQL_STATEMENT, sql);
      stmt = conn.prepareStatement(sql);
      // A null or empty params array runs the statement with no binds.
      if ( null != params && params.length > 0)
      {
        for (int i = 0; i < params.length; i++)
        {
          if (types == null)
          {
            // if types is null and param is null
            // then throw SQL Exception
            if ( params[i] == null)
              Util.throwSQLException(4);

            // still call the setObject () when types is null
            stmt.setObject(i + 1, params[i]);
          }
          else
          {
            // set object with data, type, and position
            bindValue(stmt,i + 1,params[i],types[i]);
          }
        }
      }
      rs = stmt.executeQuery();

      ResultSetMetaData rsmd = rs.getMetaData();
      int colCount = rsmd.getColumnCount();

      java.util.ArrayList result = new java.util.ArrayList();
      while (rs.next())
      {
        // Each result row is copied into an Object[] sized to the result set's column count, so
        // rows are independent of the ResultSet after it closes.
        Object[] aRow = new Object[colCount];
        for (int i = 0; i < aRow.length; i++)
          aRow[i] = rs.getObject(i + 1);

        result.add(aRow);
      }
      if (m_debugSQL) dp(C_RETURN_STATUS, result.size());
      return result;
    }
    finally
    {
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
      if (stmt  != null)
      {
        stmt.close();
        stmt = null;
      }
      if (conn  != null)
      {
        conn.close();
        conn = null;
      }
    }
  }

  /**
   * Generates a generic UPDATE statement for the given row,
   * without delta handling of columns
   *
   * @param row The entity row
   * @return The UPDATE statement
   */
  protected String generateUpdateStmtWithPK(AgiEntityRow row)
  {
    return generateUpdateStmt(row, true);
  }

  /**
   * Generates a generic UPDATE statement for the given row
   *
   * @param row The entity row
   * @return The UPDATE statement
   */
  protected String generateUpdateStmt(AgiEntityRow row)
  {
    return generateUpdateStmt(row, false);
  }

  /**
   * Generates a generic UPDATE statement for the given row
   *
   * @param row The entity row
   * @param pkOnly If this parameter is TRUE delta columns are set
   *            like static columns
   * @return The UPDATE statement
   */
  private String generateUpdateStmt(AgiEntityRow row, boolean pkOnly)
  {
    AgiEntityRowInfo rowInfo = row.getRowInfo();
    StringBuffer update = new StringBuffer(S_UPDATE);
    update.append(quoteName(rowInfo.getTableName()));
    update.append(S_SET);

    String appendix = S_EMPTY_STRING;

    for (int i = 0, size = rowInfo.getColumnCount(); i < size; i++)
    {
      if (!row.isElementModified(i))
        continue;

      update.append(appendix);
      appendix = S_COMMA;
      String columnName = quoteName(rowInfo.getColumnName(i));

      // check for delta column type,(numeric)
      if (!pkOnly && rowInfo.columnIsDeltaType(i))
      {
        update.append(columnName);
        update.append(S_EQ);
        update.append(columnName);
        update.append(S_PLUS);
        update.append(S_QUESTION);
      }
      else // static column update
      {
        update.append(columnName);
        update.append(S_EQUALSANDQUESTION);
      }
    }
    // The WHERE clause compares original values, so the update matches nothing if another writer
    // changed the row. The returned count is then 0.
    update.append(generateWhereClause(row));

    return update.toString();
  }

  /**
   * Performs an UPDATE statement, with the given SQL, for the given row
   *
   * @param sql The sql to be performed
   * @param row The EntityRow with update data
   * @return The result of the SQL, as a update count or 0 if not modified
   */
  public int executeUpdateStmt(String sql, AgiEntityRow row) throws SQLException
  {
    // An unmodified row returns 0 without obtaining a connection or running any SQL.
    if (!row.isModified())
    {
      if (m_debugSQL) dp(C_NOT_MODIFIED, null);
      return 0;
    }

    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      conn = getConnection();

      //if SQL is null then create it
      if (null == sql)
      {
        sql = generateUpdateStmt(row);
      }

      if (m_debugSQL) dp(C_SQL_STATEMENT, sql);

      stmt = conn.prepareStatement(sql);
      // Parameter order must match generateUpdateStmt: SET values come first, in column order,
      // then WHERE values continue from the returned count.
      int startPos = bindUpdateValues(stmt, row);

      //if sql is not null, let's assume that user had used the where clauses
      // and binds
      bindWhereClauseValues(stmt, startPos, row);

      int status = stmt.executeUpdate();

      if (m_debugSQL) dp(C_RETURN_STATUS, status);

      return status;
    }
    finally
    {
      if (stmt  != null)
      {
        stmt.close();
        stmt = null;
      }
      if (conn  != null)
      {
        conn.close();
        conn = null;
      }
    }
  }

  /**
   * Executes the list of UPDATE statements on the given list of entity rows
   *
   * @param sqls List of SQLs to be excuted
   * @param rows List of AgEntityRows corresponding the SQLs
   * @return The result of the SQLs, as a list of update counts
   */
  public int[] executeUpdateStmts(List sqls, List rows) throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    int size = sqls.size();
    int[] results = new int[size];

    try
    {
      conn = getConnection();

      String oldsql = null;

      for (int i = 0; i < size; i++)
      {
        String sql = (String) sqls.get(i);
        AgiEntityRow row = (AgiEntityRow) rows.get(i);

        // Unmodified rows report 0 and never touch the statement, so results stays index-aligned
        // with sqls and rows.
        if (!row.isModified())
        {
          if (m_debugSQL) dp(C_NOT_MODIFIED, null);
          results[i] = 0;
        }
        else
        {
          if (m_debugSQL) dp(C_SQL_STATEMENT, sql);
          // A null SQL only fails for a modified row. Null entries paired with unmodified rows
          // pass silently.
          if (null == sql)
            throw new SQLException("empty SQL...");

          // The prepared statement is reused while consecutive SQL strings are equal, and is
          // replaced only when the text changes. Grouping rows that share the same SQL avoids
          // re-preparing.
          if (stmt == null || !sql.equals(oldsql))
          {
            if (stmt != null)
              stmt.close();
            stmt = conn.prepareStatement(sql);
            oldsql = sql;
          }
          int startPos = bindUpdateValues(stmt, row);
          bindWhereClauseValues(stmt, startPos, row);

          results[i] = stmt.executeUpdate();

          if (m_debugSQL) dp(C_RETURN_STATUS, results[i]);
        }
      }
    }
    finally
    {
      if (stmt  != null)
      {
        stmt.close();
        stmt = null;
      }
      if (conn  != null)
      {
        conn.close();
        conn = null;
      }
    }
    return results;
  }

  /**
   * Determines if we need to perform this UPDATE statement
   */
  public String generateUpdateStmt(String sql, AgiEntityRow row)
  {
    // this particular implementation does NOT create an UPDATE statement
    // when the row is not modified
    if (!row.isModified())
      return null;

    // if SQL is not null then treat it as a direct mapped UPDATE SQL
    if (null != sql)
      return sql;

    // otherwise create an UPDATE statement
    return generateUpdateStmt(row);
  }

  /**
   * Binds the current values of the modified columns, without delta handling
   *
   * @param stmt PreparedStatement to bind values on
   * @param row AgEntityRow that provides bind values
   * @return The number of binds we did
   */
  protected int bindUpdateValuesWithPK(PreparedStatement stmt, AgiEntityRow row) throws SQLException
  {
    return bindUpdateValues(stmt,row,true);
  }

  /**
   * Binds values using current values
   *
   * @param stmt PreparedStatement to bind values on
   * @param row AgEntityRow that provides bind values
   * @return The number of binds we did
   */
  protected int bindUpdateValues(PreparedStatement stmt, AgiEntityRow row) throws SQLException
  {
    return bindUpdateValues(stmt,row,false);
  }

  /**
   * Binds the values of the modified columns
   *
   * @param stmt PreparedStatement to bind values on
   * @param row AgEntityRow that provides bind values
   * @return The number of binds we did
   */
  private int bindUpdateValues(PreparedStatement stmt, AgiEntityRow row, boolean pkOnly) throws SQLException
  {
    AgiEntityRowInfo info = row.getRowInfo();
    int startPos = 0;
    for (int i = 0, size = info.getColumnCount(); i < size; i++)
    {
      if (!row.isElementModified(i))
        continue;
      startPos ++;

      // check for delta column type,(numeric)
      if (!pkOnly && info.columnIsDeltaType(i)) // bind difference of new and old value
      {
        Object data = getDifference(row.getOriginalData(i), row.getData(i));
        bindValue(stmt, startPos, data, info.getColumnSQLType(i));
      }
      else // bind changed value
        bindValue(stmt, startPos, row.getData(i), info.getColumnSQLType(i));
    }
    return startPos;
  }

   /**
    * Determines the difference between 2 values for UPDATE statement
    * of delta type. Assumes that it is called with non null numeric data.
    * In all other situations throws error.
    *
    * @param oldValue old value
    * @param newValue new value
    * @throws IllegalArgumentException if data types not matching
    * @return difference value
    */
  protected Object getDifference(Object oldValue, Object newValue)
  {
    // Both values must be non-null Numbers. The branch is chosen by the type of oldValue, and
    // newValue is converted to that type before subtracting.
    if (!(oldValue instanceof Number) || !(newValue instanceof Number))
      throw new IllegalArgumentException();

    if (oldValue instanceof Integer)
    {
      // A Long newValue is cut down to int by intValue(), so a value beyond the int range loses
      // its high bits before subtracting.
      int v = ((Number)newValue).intValue();
      return new Integer(v - ((Integer)oldValue).intValue());
    }
    if (oldValue instanceof Long)
    {
      long v = ((Number)newValue).longValue();
      return new Long(v - ((Long)oldValue).longValue());
    }
    if (oldValue instanceof BigInteger)
    {
      // newValue is parsed from its string form. A Double such as 1.5 therefore fails with
      // NumberFormatException rather than being truncated.
      BigInteger v = new BigInteger(newValue.toString());

      return v.subtract(((BigInteger)oldValue));
    }

    if (oldValue instanceof BigDecimal)
    {
      BigDecimal v = AgConvert.toBigDecimal(newValue);

      return v.subtract(((BigDecimal)oldValue));
    }
    if (oldValue instanceof Short)
    {
      // Short and Byte are subtracted in int and then narrowed, so the result wraps. For Byte, new
      // 100 and old -100 gives 200, which narrows to -56.
      int v = ((Number)newValue).intValue();
      v -= ((Short)oldValue).shortValue();
      return new Short((short)v);
    }
    if (oldValue instanceof Byte)
    {
      int v = ((Number)newValue).intValue();
      v -= ((Byte)oldValue).byteValue();
      return new Byte((byte)v);
    }
    if (oldValue instanceof Double)
    {
      double v = ((Number)newValue).doubleValue();
      return new Double(v - ((Double)oldValue).doubleValue());
    }
    if (oldValue instanceof Float)
    {
      float v = ((Number)newValue).floatValue();
      return new Float(v - ((Float)oldValue).floatValue());
    }
    throw new IllegalArgumentException();
  }

  /**
   * Generates DELETE statement for the given rowInfo
   *
   * @param rowInfo The table information
   * @return The create DELETE statement
   */
  public String generateDeleteStmt(AgiEntityRowInfo rowInfo)
  {
    StringBuffer delete = new StringBuffer(S_DELETE);
    delete.append(quoteName(rowInfo.getTableName()));
    // The generated DELETE uses primary-key placeholders. executeDeleteStmt binds through
    // bindWhereClauseValues instead, so this form needs its own PK binding.
    delete.append(generateWhereClauseWithPK(rowInfo));
    return delete.toString();
  }

  /**
   * Creates a generic DELETE statement based on the given columns, just like this
   * DELETE FROM table_name WHERE col1=? AND ...
   *
   * @param rowInfo The row information
   * @param pos The delete condition columns
   * @return The create DELETE statement
   */
  public String generateDeleteStmt(AgiEntityRowInfo rowInfo, int[] pos)
  {
    StringBuffer delete = new StringBuffer(S_DELETE);
    delete.append(quoteName(rowInfo.getTableName()));
    delete.append(S_WHERE);

    String appendix = S_EMPTY_STRING;

    for (int i = 0, size = pos.length; i < size; i++)
    {
      delete.append(appendix);
      appendix = S_AND;
      delete.append(quoteName(rowInfo.getColumnName(pos[i])));
      delete.append(S_EQUALSANDQUESTION);
    }
    return delete.toString();
  }

  /**
   * Performs the delete statment, with the given SQL, for the given row
   *
   * @param sql The sql to be performed
   * @param row The row to be deleted
   * @return The result of the SQL, count of deleted rows
   */
  public int executeDeleteStmt(String sql, AgiEntityRow row) throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    try
    {
      conn = getConnection();

      // An empty SQL string is treated like null, and the DELETE is generated from all comparable
      // original values.
      if (null == sql || sql.length() <1)
      {

        String whereClause = generateWhereClause(row);
        sql = generateDeleteStmt(row, whereClause);
      }

      if (m_debugSQL) dp(C_SQL_STATEMENT, sql);

      stmt = conn.prepareStatement(sql);


      // Binding starts at 0 because DELETE has no SET parameters before the WHERE clause.
      bindWhereClauseValues(stmt, 0, row);

      int nRows = stmt.executeUpdate();

      if (m_debugSQL) dp(C_RETURN_STATUS, nRows);

      return nRows;
    }
    finally
    {
      if (stmt  != null)
      {
        stmt.close();
        stmt = null;
      }
      if (conn  != null)
      {
        conn.close();
        conn = null;
      }
    }
  }

  protected String generateDeleteStmt(AgiEntityRow row, String whereClause)
  {
    AgiEntityRowInfo rowInfo = row.getRowInfo();
    StringBuffer delete = new StringBuffer(S_DELETE);
    delete.append(quoteName(rowInfo.getTableName()));

    // we will assume the where clause
    delete.append(whereClause);
    return delete.toString();
  }

  /**
   * This method should be called before an AgoEJBSqlHandler is used.
   * It stores the datasource and isolation level and checks whether the
   * database uses an identifier quote string.
   *
   * @param datasource
   * @param isolationLevel
   */
  public void initialize(DataSource datasource,
                         int isolationLevel)
  {
    m_datasource      = datasource;
    m_level           = isolationLevel;

    Connection connection = null;

    try
    {
      connection = getConnection();
        DatabaseMetaData dbmd = connection.getMetaData();
        // trim() is called before the null check. A driver that returns null therefore throws
        // here, outside the SQLException catch.
        String quote = dbmd.getIdentifierQuoteString().trim();
        if (m_debugSQL)
            dp(new StringBuffer().append("identifier quote string:(").append(
                quote).
             append(")").toString());

        // if quote string is empty set to false
        if( quote == null || quote.length() == 0)
            m_identifierQuote = false;
        else
            m_quoteString = quote;
    }
    catch (SQLException ex)
    {
      if (m_debugSQL)
      {
        ex.printStackTrace();
      }
      // The SQLException is rethrown unchecked with only its message, so initialize has no checked
      // exceptions.
      throw new RuntimeException(ex.getMessage());
    }
    finally
    {
      if (null != connection)
        try
        {
          connection.close();
          connection = null;
        }
        catch (SQLException ex)
        {
          if (m_debugSQL)
            ex.printStackTrace();
        }
    }
  }

  /**
   * Generates a function for ABS in SQL statement
   *
   * @param arg The argument (String)
   * @return The generated ABS function in SQL
   */
  public String generateAbsFunction (String arg)
  {
    // These use the JDBC escape syntax "{fn ...}", which the driver translates into the database's
    // own function.
    return new StringBuffer().append("{fn ABS( ").append(arg).append(")} ").toString();
  }

  /**
   * Generates a function for CONCAT in SQL statement
   *
   * @param arg1 The first argument (String)
   * @param arg2 The second argument (String)
   * @return The generated CONCAT function in SQL
   */
  public String generateConcatFunction (String arg1, String arg2)
  {
    return new StringBuffer().append("{fn CONCAT( ").append(arg1).append(", ").append(arg2).append(")} ").toString();
  }

  /**
   * Generates a function for LENGTH in SQL statement
   *
   * @param arg The argument (String)
   * @return The generated LENGTH function in SQL
   */
  public String generateLengthFunction (String arg)
  {
    return new StringBuffer().append("{fn LENGTH( ").append(arg).append(")} ").toString();
  }

  /**
   * Generates a function for LOCATE in SQL statement
   *
   * @param arg1 The first argument (String) : substring to be located
   * @param arg2 The second argument (String) : string to be searched
   * @param arg3 The third argument (String) : position to start search
   *
   * @return The generated LOCATE function in SQL
   */
  public String generateLocateFunction (String arg1, String arg2, String arg3)
  {
  // If no arg3 supplied then do not include in string
  if( arg3 == null )
      return new StringBuffer().append("{fn LOCATE( ").append(arg1).append(", ").append(arg2).append(")} ").toString();
  else
      return new StringBuffer().append("{fn LOCATE( ").append(arg1)
          .append(", ").append(arg2).append(", ").append(arg3).append(")} ").toString();
  }

  /**
   * Generates a function for SQRT in SQL statement
   *
   * @param arg The argument (String)
   * @return The generated SQRT function in SQL
   */
  public String generateSqrtFunction (String arg)
  {
    return new StringBuffer().append("{fn SQRT( ").append(arg).append(")} ").toString();
  }

  /**
   * Generates a function for MOD in SQL statement
   *
   * @param arg1 The first argument (String)
   * @param arg2 The second argument (String)
   * @return The generated MOD function in SQL
   */
  public String generateModFunction (String arg1, String arg2)
  {
    return new StringBuffer().append("{fn MOD( ").append(arg1).append(", ").append(arg2).append(")} ").toString();
  }

  /**
   * Generates a function for SUBSTRING in SQL statement
   *
   * @param arg1 The first argument -- string (String)
   * @param arg2 The second argument -- starting position (String)
   * @param arg3 The third argument -- length (String)
   * @return The generated SUBSTRING function in SQL
   */
  public String generateSubstringFunction (String arg1, String arg2, String arg3)
  {
    return new StringBuffer().append("{fn SUBSTRING( ").append(arg1).append(", ").append(arg2).append(", ").append(arg3).append(")} ").toString();
  }

  /**
   * Generates string to reference an identifier for SQL here identifier is either a table
   * name or a column name.
   *
   * @param arg
   * @return identifier reference
   */
  public String generateIdentifierReference( String arg )
  {
    // When quoting is off the name is returned as given, so names that are reserved words or
    // contain spaces are not protected.
    if( !m_identifierQuote )
      return arg;
      
    // The name is wrapped in the driver's reported quote string. Quoted names
    // are usually matched case-sensitively.
    StringBuffer sb = new StringBuffer(m_quoteString);
    sb.append( arg );
    sb.append( m_quoteString );
    return sb.toString();
  }

  /**
   * Generates string to for literal boolean constants.
   *
   *  Boolean literals are keywords TRUE or FALSE.
   *
   * @param value
   * @return String reference of boolean constant
   */
  public String generateBooleanLiteral( boolean value )
  {
    if( value )
      return "TRUE";
    else
      return "FALSE";
  }

  /**
   * Generates string to for floating point literal constants.
   *
   *  Floating literals are a string representation of a float.
   *
   * @param arg
   * @return String reference of floating point constant
   */
  public String generateFloatingNumericLiteral( String arg )
  {
    // The argument is parsed and printed again, so "1" becomes "1.0". Text that is not a number
    // throws NumberFormatException.
    Double d = new Double( arg );

    return d.toString();
  }

  /**
   * Determines weather the database implemenation requires transactional
   * context in order to use appropriate metadata calls.
   *
   * Default behaviour is returns true requires transactional context.
   *
   * @return boolean whether metadata calls require transactional context
   *
   */
  public boolean databaseMetaDataRequiresTx()
  {
    /*
     * Default impl. assumes all DBMS's need to have a transactional context
     * in order to get intelligent results.
     */
    return true;
  }

  /**
   * Every caller must close the returned connection, and the execute methods do so in finally.
   */
  public Connection getConnection() throws SQLException
  {
    Connection connection = m_datasource.getConnection();

    // Make sure we check this and get a chance to handle the error
    // the first time a connection is obtained.
    //
    if( !m_isolationLevelChecked )
    {
      DatabaseMetaData metadata = connection.getMetaData();
      if (!metadata.supportsTransactionIsolationLevel(m_level))
        Util.throwSQLException( 1 );

      m_isolationLevelChecked = true;
    }

    // The isolation level is set only when it differs, which avoids a driver call on every
    // connection.
    if (m_level != connection.getTransactionIsolation())
      connection.setTransactionIsolation(m_level);

    return connection;
  }

  protected String quoteName(String name)
  {
    return generateIdentifierReference(name);
  }

  /**
   * Set once by the first getConnection call. It is not synchronized, so concurrent first calls
   * may both run the check.
   */
  private boolean m_isolationLevelChecked = false;

}
