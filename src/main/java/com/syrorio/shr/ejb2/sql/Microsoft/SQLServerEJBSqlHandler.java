package com.syrorio.shr.ejb2.sql.Microsoft;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

/** SQLServer DB handler.
 *
 */
public class SQLServerEJBSqlHandler extends SqlHandlerBase
{
 /**
  * Identifiers are left unquoted for this database.
  */
 public SQLServerEJBSqlHandler()
 { m_identifierQuote = false; }


 /**
  * Only records the data source and isolation level for later use.
  */
 public void initialize(DataSource datasource, int isolationLevel)
 {
  m_datasource = datasource;
  m_level = isolationLevel;
 }

 protected void bindValue(PreparedStatement stmt,
        int pos,
        Object value,
        int sqlType)
        throws SQLException
 {
  if (m_debugSQL)
   dp(1, pos, value);
  if (null == value)
  {
   stmt.setNull(pos, sqlType);
   return;
  }
  switch (sqlType)
  {
   // A String bound to VARBINARY is sent as its bytes in the platform default charset.
   case Types.VARBINARY:
    if (value instanceof String)
     stmt.setObject(pos, ((String) value).getBytes());
    else
     super.bindValueNoDebug(stmt, pos, value, sqlType);
    break;
   // Any non-null value must have a toString form that BigDecimal can parse, or a
   // NumberFormatException is thrown.
   case Types.NUMERIC:
   case Types.DECIMAL:
    // Build the BigDecimal from the value's string form.
    stmt.setBigDecimal(pos, new BigDecimal(value.toString()));
    break;
   default:
    super.bindValueNoDebug(stmt, pos, value, sqlType);
  }
 }

 /** Check for uniqueidentifier columns.
  * @param info AgoRowInfo for the row in question.
  * @param pos position (zero based) of the column to check.
  * @return true if the column is a unique identifer column,
  * false if it is not.
  */
 private boolean isUniqueIdentifier(AgoRowInfo info, int pos)
 {
  // Only CHAR columns whose type name is uniqueidentifier qualify.
  if (Types.CHAR != info.getColumnSQLType(pos))
   return false;
  return UNIQUEIDENTIFIER_NAME.equalsIgnoreCase(info.getColumnTypeName(pos));
 }

 /** Special handling before insert to retrieve unique key columns.
  * Queries the server for a new key for each uniqueidentifier column
  * and stores it in the row.
  * @param conn Connection to be used to execute any statements.
  * @param row AgiEntityRow instance to have any uniqueidentifiers
  * set.
  * @throws SQLException
  */
 protected void preInsert(Connection conn, AgiEntityRow row) throws
         SQLException
 {
  // Casts to AgoRowInfo, so rows must carry that implementation or a ClassCastException follows.
  AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
  int size = info.getColumnCount();
  for (int i = 0; i < size; i++)
  {
   // Every uniqueidentifier column receives a fresh server-generated key here, overwriting any
   // value already set.
   if (isUniqueIdentifier(info, i))
   {
    ResultSet rs = null;
    PreparedStatement stmt = null;
    try
    {
     if (m_debugSQL)
      dp(0, S_SELECT_GUID);
     stmt = conn.prepareStatement(S_SELECT_GUID);
     rs = stmt.executeQuery();
     // The result of next() is not checked; the query is expected to return exactly one row.
     rs.next();
     row.setData(i, rs.getObject(1));
    }
    finally
    {
     if (rs != null)
     {
      rs.close();
      rs = null;
     }
     if (stmt != null)
     {
      stmt.close();
      stmt = null;
     }
    }
   }
  }
 }

 public int executeInsertStmt(String sql,
         AgiEntityRow row) throws SQLException
 {
  AgiEntityRowInfo rowInfo = row.getRowInfo();
  int size = rowInfo.getColumnCount();
  int autoIncColumn = -1;
  // If several columns are auto-increment, only the last one found is filled in.
  for (int i = 0; i < size; i++)
  {
   if (rowInfo.columnIsAutoIncrement(i))
    autoIncColumn = i;
  }
  Connection conn = null;
  CallableStatement stmt = null;
  ResultSet rs = null;
  try
  {
   conn = getConnection();
   // A null sql argument falls back to the generated insert for this row.
   if (null == sql)
   {
    sql = generateInsertStmt(row.getRowInfo());
   }
   // Search for and fetch the unique key values if any.
   preInsert(conn, row);
   if (autoIncColumn != -1)
   {
    // Batches the identity query after the insert, so the new key arrives as a later result of the
    // same call.
    sql = new StringBuffer().append(sql).append("; select @@identity").
            toString();
   }
   if (m_debugSQL)
   {
    dp(0, sql);
   }
   // prepareCall is used so the batched statement can return multiple results.
   stmt = conn.prepareCall(sql);
   bindInsertValues(stmt, row);
   stmt.execute();
   int status = stmt.getUpdateCount();
   if (m_debugSQL)
   {
    dp(3, status);
   }
   if (autoIncColumn != -1)
   {
    boolean hasMore = true;
    // Walks every result, since the identity result set may follow the update count.
    while (hasMore)
    {
     rs = stmt.getResultSet();
     if (rs != null)
     {
      rs.next();
      Object obj = rs.getObject(1);
      if (m_debugSQL)
      {
       if (null != obj)
       {
        dp(4, obj.toString());
       }
      }
      row.setData(autoIncColumn, obj);
      // Clears modification flags only once an identity value has been stored.
      row.clearModified();
     }
     hasMore = stmt.getMoreResults();
    }
   }
   return status;
  }
  finally
  {
   if (rs != null)
   {
    rs.close();
    rs = null;
   }
   if (stmt != null)
   {
    stmt.close();
    stmt = null;
   }
   if (conn != null)
   {
    conn.close();
    conn = null;
   }
  }
 }

 /** Function to concatonate two strings, wrapping them in the database specific code.
  * Generate a database specific concatenation function
  * <code>generateConcatFunction</code>
  * @param arg1 String containing the left side of the function.
  * @param arg2 String containing the right side of the function.
  * @return String as an infix for the function which needs wrapping
  * in a function of it's own.
  */
 public String generateConcatFunction(String arg1, String arg2)
 {
  // Uses the + operator: arguments a and b give (a + b) followed by a space.
  return new StringBuffer().append("(").append(arg1).append(" + ").append(arg2).append(") ").
          toString();
 }

 /** Generate a digit literal for the True/False.
  * <code>generateBooleanLiteral</code> converts a boolean into the proper literal notation
  * for the JDBC driver.
  * @param value Boolean True or False
  * @return String in database dependant usable form.
  */
 public String generateBooleanLiteral(boolean value)
 {
  // Booleans are written as the unquoted digit literals 1 and 0.
  if (value)
   return "1";
  else
   return "0";
 }

 protected static final String UNIQUEIDENTIFIER_NAME = "uniqueidentifier";
 protected static final String S_SELECT_GUID = "select " + "NEWID()";
 protected static final String SELECT_AT_AT_IDENTITY = "SELECT " + "@@identity";

}
