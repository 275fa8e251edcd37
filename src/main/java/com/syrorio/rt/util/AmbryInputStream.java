/*
 * Reads the values an AmbryOutputStream writes: strings as an int length followed by UTF-8 bytes,
 * and column values as a tag byte marking null or a value, followed by bytes whose form readObject
 * picks by the datatype code.
 */
package com.syrorio.rt.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * Reads what an AmbryOutputStream writes.
 */
public class AmbryInputStream extends DataInputStream
{
	public AmbryInputStream(InputStream in)
	{
		super(in);
	}

	/** @return the string, or null */
	public String readString() throws IOException
	{
		int len = readInt();
		// A negative length stands for null; a length of zero gives an empty string.
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		readFully(b);
		return new String(b, "UTF-8");
	}

	/**
	 * Reads a column value of the datatype.
	 * @throws IOException when the end of the rows or an error comes in its place
	 */
	public Object readObject(char type) throws IOException
	{
		// Any tag other than NULL or VALUE throws here, before the datatype is looked at.
		int tag = readByte();
		if (AmbryOutputStream.NULL == tag)
			return null;
		if (AmbryOutputStream.VALUE != tag)
			throw new IOException("no value: tag " + tag);
		switch (type)
		{
		case 'S':
			return readString();
		case 'U':
			return UUID.generateUUIDFromString(readString());
		case 'c':
			return Character.valueOf(readChar());
		case 'b':
			return Boolean.valueOf(readBoolean());
		case 'B':
			return Byte.valueOf(readByte());
		case 's':
			return Short.valueOf(readShort());
		case 'i':
			return Integer.valueOf(readInt());
		case 'l':
			return Long.valueOf(readLong());
		case 'f':
			return Float.valueOf(readFloat());
		case 'd':
			return Double.valueOf(readDouble());
		case 'N':
			// Decimals come as their text, which keeps their scale.
			return new BigDecimal(readString());
		case 'D':
			return new java.sql.Date(readLong());
		case 't':
			return new java.sql.Time(readLong());
		case 'T':
			java.sql.Timestamp ts = new java.sql.Timestamp(readLong());
			// The nanos replace the fraction of a second that the millisecond time gave.
			ts.setNanos(readInt());
			return ts;
		case 'y':
			byte[] b = new byte[readInt()];
			readFully(b);
			return b;
		default:
			throw new IOException("datatype " + type + " cannot be read");
		}
	}
}
