/*
 * Reads one row of a JDBC ResultSet into the inherited m_row array. Each value is fetched with a
 * getter suited to its SQL type, and a SQL NULL becomes a Java null. The two shorter constructors
 * pass through to the four-argument one. That constructor asks the query generator whether
 * LONGVARBINARY and LONGVARCHAR columns must be read before the others, and if so it reorders the
 * reads. convertRowDataTypes later runs the superclass conversion and may then pass numeric, date
 * and time values through the generator's output conversion. Failures are rethrown with the column
 * index.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.srv.dbutil.ConvertInfo;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class
AmbrySQLResultRow
extends AmbryResultRow
   {
   // This is an AgiSqlQGenerator instance.
   private AgiSqlQGenerator m_qgen = null;

   public
   AmbrySQLResultRow(AgUser user, AmbryRowInfo rowInfo, ResultSet rs,
                     AgConnection dbConn)
   throws DBXSQLException
      {
      // Looks up the generator for this connection and passes it to the generator-taking
      // constructor.
      this(user,rowInfo,rs,dbConn,PvDatabase.getQueryGenerator(dbConn));
      }

   public
   AmbrySQLResultRow(AgUser user, AmbryRowInfo rowInfo, ResultSet rs,
                     AgConnection dbConn, AgiSqlQGenerator qgen)
   throws DBXSQLException
      {
      this(user, rowInfo, rs, qgen);
      }


   // Long columns go to the front of the order, all others fill it from the back.
   private int[]
   resultSetAccessOrder(AmbryRowInfo rowInfo)
       {
       // Every column takes exactly one slot, so head and tail meet and the array holds a
       // permutation of the column indexes. For example, types [INTEGER, LONGVARCHAR, DATE,
       // LONGVARBINARY] give [1,3,2,0]: long columns keep their order at the front, and the others
       // appear reversed at the back.
       int[] result = new int[m_row.length];
       int resultHead = 0, resultTail = m_row.length-1;

       for (int iCol = 0; iCol < m_row.length; iCol++)
           {
           AmbryColumnInfo ci = rowInfo.elementAt(iCol);
           switch (ci.getColumnType())
               {
               case Types.LONGVARBINARY:   
			   case Types.LONGVARCHAR:
                    result[resultHead++] = iCol;
                    break;
                default:
                    result[resultTail--] = iCol;
               }
           }
       return result;
       }

   public
   AmbrySQLResultRow(AgUser user, AmbryRowInfo rowInfo, ResultSet rs,
                     AgiSqlQGenerator qgen)
   throws DBXSQLException
      {
      super(user,rowInfo.size());

      m_qgen = qgen;

      // Read the long columns first if the query generator asks for it.
      int[] accessOrder = null;
      // Only a Boolean true enables reordering; null or any other answer keeps natural column
      // order.
      Object ReadLongColumnsFirst = m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_READ_LONG_COLUMNS_FIRST,null);

      if ((ReadLongColumnsFirst instanceof Boolean)&&(((Boolean) ReadLongColumnsFirst).booleanValue()))
          accessOrder = resultSetAccessOrder(rowInfo);

      for (int iColLooper = 0; iColLooper < m_row.length; iColLooper++)
          {
          // The read order may change, but each value is still stored at its own column index in
          // m_row.
          int iCol = (accessOrder != null) ? accessOrder[iColLooper] : iColLooper;
          AmbryColumnInfo ci = rowInfo.elementAt(iCol);

          try
             {
             switch (ci.getColumnType())
                {
                case Types.LONGVARBINARY:
                   {
                   // JDBC column indexes are 1-based, hence iCol+1 here and in every getter below.
                   InputStream bis = rs.getBinaryStream(iCol+1);
                   if (bis == null || rs.wasNull())
                      m_row[iCol] = null;
                   else
                      {
                      // The whole stream is drained into a byte array, so the value no longer
                      // depends on the open result set.
                      AgByteBuffer buf = new AgByteBuffer(bis,16384);
                      m_row[iCol] = buf.toByteArray();
                      }
                   // Closed whether or not the column was null.
                   if (bis != null)
                      bis.close();
                   }
                   break;

                case Types.LONGVARCHAR:
                   // Grab the column as a string (not an object) from the
                   // database.
                   m_row[iCol] = rs.getString(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   break;

                case Types.DATE:
                   {
                   Date date = rs.getDate(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   else
                      m_row[iCol] = date;
                   }
                   break;

                case Types.TIME:
                   {
                   Time time = rs.getTime(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   else
                      m_row[iCol] = time;
                   }
                   break;

                case Types.TIMESTAMP:
                   {
                   Timestamp timestamp = rs.getTimestamp(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   else
                      m_row[iCol] = timestamp;
                   }
                   break;

                case Types.TINYINT:
                   {
                   // getByte returns 0 for SQL NULL, so wasNull is what tells a null apart from a
                   // real zero; the same holds for getShort.
                   byte bval = rs.getByte(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   else
                      m_row[iCol] = new Byte(bval);
                   }
                   break;

                case Types.SMALLINT:
                   {
                   short sval = rs.getShort(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   else
                      m_row[iCol] = new Short(sval);
                   }
                   break;

                // BLOB and CLOB columns take the same getObject path as every unlisted type.
                case Types.BLOB:
                case Types.CLOB:
                default:
                   // Grab the column as an object from the database
                   m_row[iCol] = rs.getObject(iCol+1);
                   if (rs.wasNull())
                      m_row[iCol] = null;
                   break;
                }
             }
          catch (NegativeArraySizeException nasX)
             {
             // The column is left null and reading goes on with the next column rather than
             // failing the row.
             m_row[iCol] = null;
             }
          catch (IOException ioX)
             {
             // Only the message of the I/O failure is carried into a new SQLException.
             throw new DBXSQLException('S',"0",iCol,new SQLException(ioX.getMessage()));
             }
          catch (SQLException sqlX)
             {
             throw new DBXSQLException('S',"0",iCol,sqlX);
             }
          }

      return;
      }

   public void
   convertRowDataTypes(AmbryRowInfo rowInfo)
   throws DBXQueryFailed
      {
	  // The superclass conversion always runs first; the generator-specific conversion below is
	  // applied on top of its result.
	  super.convertRowDataTypes(rowInfo);

      // convert data types, perhaps
      if( ((Boolean)m_qgen.queryDatabase(AgiSqlQGenerator.QUERY_CONVERT_OUTPUT_OBJECTS,null)).booleanValue() )
         {
         // Kept outside the try so the catch blocks can report the failing column; columnType
         // stays -1 if no non-null column was reached.
         int i = 0, columnType = -1;
         try
            {
            for ( i=0; i<rowInfo.size(); i++ )
               {
               // Null values are never handed to the converter.
               if( m_row[i] != null )
                  {
                  AmbryColumnInfo ci = rowInfo.elementAt( i );
                  columnType = ci.getColumnType();
                  switch ( columnType )
                     {
                     case Types.BIT:
                     case Types.INTEGER:
                     case Types.FLOAT:
                     case Types.DATE:
                     case Types.REAL:
                     case Types.SMALLINT:
                     case Types.DECIMAL:
                     case Types.NUMERIC:
                     case Types.TIME:
                     case Types.TINYINT:
                        {
                        ConvertInfo cin = new ConvertInfo( columnType, m_row[i], 0 );
                        // The generator's return value replaces the original object in the row.
                        m_row[i] = m_qgen.queryDatabase( AgiSqlQGenerator.QUERY_CONVERT_OUTPUT, cin );
                        }
                        break;

                     default:
                        break;
                     }
                  }
               }
            }
         catch ( java.lang.ClassCastException ex )
            {
            // A type mismatch is reported with code 'C'; bad numbers and all other failures use
            // 'S'.
            throw new DBXQueryFailed( ex, 'C', "0", i,  16777216,
                                      "Object of type '" + columnType + " has unexpected type in database" );
            }
         catch ( java.lang.NumberFormatException ex )
            {
            throw new DBXQueryFailed( ex, 'S', "0", i,  16777216,
                                      "Object of type '" + columnType + " has bad value in database" );
            }
         catch ( Exception ex )
            {
            throw new DBXQueryFailed( ex, 'S', "0", i,  16777216,
                                      "Error converting object of type '" + columnType + " from database to internal format" );
            }
         }
      return;
   }
}
