package com.syrorio.rt.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Writes the data of the content store's download protocol: numbers as DataOutputStream does,
 * strings as their UTF-8 byte count (an int, -1 for null) and bytes, and column values by the
 * datatype letter of their column (AgConvert), each after a tag byte: VALUE, or NULL for a
 * null value. After the last row of a batch comes the END_OF_ROWS tag, or the SERVER_EXCEPTION
 * tag with the error.
 */
public class AmbryOutputStream extends DataOutputStream
{
	/**
	 * Tag bytes go out with writeByte, so only the low 8 bits of these values are written.
	 */
	public static final int NULL = 0;
	public static final int VALUE = 1;
	public static final int END_OF_ROWS = 'E';
	public static final int SERVER_EXCEPTION = 'X';

	public AmbryOutputStream(OutputStream out)
	{
		super(out);
	}

	public void write(String s) throws IOException
	{
		// -1 marks null, so a null string and an empty one (count 0) can be told apart.
		if (null == s)
		{
			writeInt(-1);
			return;
		}
		byte[] b = s.getBytes("UTF-8");
		writeInt(b.length);
		write(b);
	}

	/**
	 * Same format as write(String): an int byte count, then the bytes, with no separate limit on
	 * length.
	 */
	public void writeLongString(String s) throws IOException
	{
		write(s);
	}

	/** Writes the datatype letters of the columns. */
	public void writeDatatypes(String types) throws IOException
	{
		write(types);
	}

	/**
	 * Writes a column value of the datatype.
	 * @throws IOException for a datatype the protocol does not carry
	 */
	public void write(char type, Object value) throws IOException
	{
		// A null value is just the NULL tag, with no bytes after it, whatever the datatype.
		if (null == value)
		{
			writeByte(NULL);
			return;
		}
		// The VALUE tag is written before the datatype is checked, so after the default case's
		// IOException the stream holds a tag with no value.
		writeByte(VALUE);
		switch (type)
		{
		case 'S':
		case 'U':
			write(value.toString());
			break;
		case 'c':
			// A value of the wrong class for its letter fails here with a ClassCastException,
			// after the tag.
			writeChar(((Character)value).charValue());
			break;
		case 'b':
			writeBoolean(((Boolean)value).booleanValue());
			break;
		case 'B':
			writeByte(((Number)value).byteValue());
			break;
		case 's':
			writeShort(((Number)value).shortValue());
			break;
		case 'i':
			writeInt(((Number)value).intValue());
			break;
		case 'l':
			writeLong(((Number)value).longValue());
			break;
		case 'f':
			writeFloat(((Number)value).floatValue());
			break;
		case 'd':
			writeDouble(((Number)value).doubleValue());
			break;
		case 'N':
			// Any other value goes through its text, e.g. a Double 1.5 is sent as "1.5"; text that
			// is not a number throws NumberFormatException.
			write((value instanceof BigDecimal) ? ((BigDecimal)value).toString() : new BigDecimal(value.toString()).toString());
			break;
		case 'D':
		case 't':
			writeLong(((java.util.Date)value).getTime());
			break;
		case 'T':
			writeLong(((java.util.Date)value).getTime());
			// Milliseconds first, then the nanoseconds of a Timestamp; any other Date sends 0
			// nanoseconds.
			writeInt((value instanceof java.sql.Timestamp) ? ((java.sql.Timestamp)value).getNanos() : 0);
			break;
		case 'y':
			byte[] b = (byte[])value;
			// Byte count first, then the bytes, as for strings but with no null case.
			writeInt(b.length);
			write(b);
			break;
		default:
			throw new IOException("datatype " + type + " cannot be written");
		}
	}

	public void writeEndOfRows() throws IOException
	{
		writeByte(END_OF_ROWS);
	}

	/**
	 * Writes an error of an update: the command, the row key, the column, the error code and
	 * the message.
	 */
	public void writeError(char command, String rowKey, int column, int errorCode, String message) throws IOException
	{
		// The command goes out as a two-byte char.
		writeChar(command);
		write(rowKey);
		writeInt(column);
		writeInt(errorCode);
		write(message);
	}

	/** Writes the SERVER_EXCEPTION tag and the error, in place of the next row. */
	public void writeServerException(char command, String rowKey, int column, int errorCode, String message)
		throws IOException
	{
		writeByte(SERVER_EXCEPTION);
		writeError(command, rowKey, column, errorCode, message);
	}
}
