package com.syrorio.srv.sql;

import com.syrorio.db.api.AgiSqlQGenerator;
import com.syrorio.srv.dbutil.ConvertInfo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The query generator of a platform whose JDBC driver binds and returns the standard Java
 * types itself: values need no conversion, inserts may be prepared once and used again, and
 * an empty string stays an empty string.
 */
public class AgSqlQGenerator implements AgiSqlQGenerator
{
	/**
	 * Answers the generator's questions by code: the flag queries get fixed answers, the two
	 * convert queries get the converted value, and any other code gets null.
	 */
	public Object queryDatabase(int query, ConvertInfo info)
	{
		switch (query)
		{
		case QUERY_CONVERT_INPUT_OBJECTS:
		case QUERY_CONVERT_OUTPUT_OBJECTS:
		case QUERY_NIL_IS_NULL:
		case QUERY_READ_LONG_COLUMNS_FIRST:
			return Boolean.FALSE;
		case QUERY_CACHE_INSERTS:
			return Boolean.TRUE;
		case QUERY_CONVERT_INPUT:
		case QUERY_CONVERT_OUTPUT:
			return convert(info.getColumnType(), info.getValue());
		default:
			return null;
		}
	}

	/**
	 * Converts a number to the Java type that JDBC gives the SQL type; other values are kept.
	 */
	protected Object convert(int columnType, Object value)
	{
		// Non-numbers, null among them, pass through unchanged, so strings and dates reach the
		// driver as given.
		if (!(value instanceof Number))
			return value;
		Number n = (Number)value;
		switch (columnType)
		{
		case Types.BIT:
			return Boolean.valueOf(n.intValue() != 0);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.valueOf(n.intValue());
		case Types.BIGINT:
			return Long.valueOf(n.longValue());
		case Types.REAL:
			return Float.valueOf(n.floatValue());
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(n.doubleValue());
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Going through toString keeps the printed digits: a Double 0.1 gives 0.1, not its
			// binary expansion.
			return (n instanceof BigDecimal) ? n : new BigDecimal(n.toString());
		default:
			return value;
		}
	}
}
