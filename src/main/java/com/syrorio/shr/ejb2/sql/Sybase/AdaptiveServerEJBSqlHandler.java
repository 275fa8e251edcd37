package com.syrorio.shr.ejb2.sql.Sybase;

import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.UnicodeStringBufferInputStream;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.SqlHandlerBase;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL handler for Sybase Adaptive Server.
 */
public class AdaptiveServerEJBSqlHandler extends SqlHandlerBase
{
	//
	// Constants
	//
	protected static final String SELECT_AT_AT_IDENTITY =
		"SELECT @@identity";

	/*
	 * Constructor
	 */
	public AdaptiveServerEJBSqlHandler()
	{
	}

	//    
    // Methods from SqlHandlerBase
    //

	/**
	 * Binds a given value to a prepared statement at the given position
	 * based on the SQL data type.
	 * special Sybase setting for Long character data and decimal types:
	 * long character data is bound as an ASCII or Unicode stream
	 * depending on its encoding.
	 */
	protected void bindValue(PreparedStatement stmt,
		int pos,
		Object value,
		int sqlType)
		throws SQLException
	{
		if(m_debugSQL) { dp(1, pos, value); }
		if (null == value)
		{
			stmt.setNull(pos, sqlType);
		}
		else
		{
			switch(sqlType)
			{
				case java.sql.Types.LONGVARCHAR :
					{
						if(m_debugSQL) { dp(1, pos, value); }
						// Text whose encoding is iso-8859-1 fits in single bytes and goes as an
						// ASCII stream; any other text is sent as a Unicode stream.
						if (StringMisc.getEncoding((String)value).equals("iso-8859-1"))
						{
							// getBytes uses iso-8859-1, so each character becomes one byte and the
							// byte count passed below matches the bytes actually written.
							ByteArrayInputStream blobStream = new ByteArrayInputStream(((String)value).getBytes(Charset.forName("ISO-8859-1")));
							stmt.setAsciiStream(pos, blobStream, blobStream.available());
						}
						else
						{
							UnicodeStringBufferInputStream blobStream = new UnicodeStringBufferInputStream((String)value);
							stmt.setUnicodeStream(pos, blobStream, blobStream.available());
						}
						break;
					}
				
				// Decimal values go through their string form, so any object whose toString is a
				// valid number binds; for example an Integer 42 becomes BigDecimal 42.
				case java.sql.Types.DECIMAL :
				case java.sql.Types.NUMERIC :
					// A value whose toString is not a number throws NumberFormatException here,
					// not SQLException.
					stmt.setBigDecimal(pos, new BigDecimal(value.toString()));
					break;
				default :
					super.bindValue(stmt, pos, value, sqlType);
			}
		} // else
	} // bindValue

	/*
	 * Method for generating the SQL to select 
	 * the auto-incrementing column for the given entity bean.
	 * For Adaptive Server, the SELECT @@identity is used to get the last
	 * auto-generated value
	 * @param	rowInfo	row Info object
	 * @param	autoColIndex	index to the auto-increment column
	 * @return	SQL query for selecting the auto-generated column
	 */
	  protected String selectAutoIncrementStmt(
									 AgiEntityRowInfo rowInfo,
									 int autoColIndex)
	{
		// The row info and column index are ignored; the query returns the last identity value
		// generated on the connection, so it has to run on the same connection right after the
		// insert.
		return SELECT_AT_AT_IDENTITY;
	} // selectAutoIncrementStmt

	 /**
	 * method to generate a string concatenation operation using this DBMS
	 * @param	left clause
	 * @param	right clause
	 * @return	SQL concatenation function 
	 * Adaptive Server uses the + operation: left and right
	 * become ( left+ right) 
	 */
    public String generateConcatFunction(String left, String right)
    {
		// For left "a" and right "b" this yields "( a+ b) "; the parentheses keep the
		// concatenation together inside a larger expression.
		return new StringBuffer().append("( ").append(left).append("+ ").append(right).append(") ").toString();
    }

	/*
	 * method to generate the correct value to represent a boolean
     * this is database specific
	 * Adaptive Server booleans are defined as bit; false= 0, true=1
	 * @param	boolean value
	 * @return	0 for false, 1 for true
	 */
	public String generateBooleanLiteral(boolean value)
	{
		if (value)
		{
			return "1";
		}
		else
		{
			return "0";
		}
	}

    /**
	 * This method indicates if database metadata access
	 * is transaction dependent.
	 * this is database specific; no transaction is required here
	 * @return	true if a transaction is required
	 */
	public boolean databaseMetaDataRequiresTx()
	{
		return false;
	}

} // class AdaptiveServerEJBSqlHandler
