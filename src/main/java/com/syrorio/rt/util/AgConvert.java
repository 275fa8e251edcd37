package com.syrorio.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Converts values between the types the runtime handles (strings, numbers, booleans).
 * <p>
 * The toXxx methods return null when the value is null or can't be converted; the
 * toPrimitiveXxx methods return 0 then.
 */
public class AgConvert
{
	/**
	 * Returns the string form of a value, or null for null.
	 */
	public static String toString(Object o)
	{
		return o == null ? null : o.toString();
	}

	/**
	 * Returns a Boolean: a Boolean as it is, a string "true" or "false" (any case, spaces
	 * trimmed), a number as true when it is not zero; otherwise null.
	 */
	public static Boolean toBoolean(Object o)
	{
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return Boolean.valueOf(((Number) o).doubleValue() != 0);
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (s.equalsIgnoreCase("false"))
				return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * Returns a BigDecimal for a number or a string holding one, or null.
	 */
	public static BigDecimal toBigDecimal(Object o)
	{
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		if (o instanceof Number)
		{
			try
			{
				// Through the text form so that Double 0.1 gives exactly 0.1, not its binary
				// value; NaN and infinities throw and give null.
				return new BigDecimal(o.toString());
			}
			catch (NumberFormatException ex)
			{
				return null;
			}
		}
		if (o instanceof String)
		{
			try
			{
				return new BigDecimal(((String) o).trim());
			}
			catch (NumberFormatException ex)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns the value as a whole number, or null if it is none or does not fit a long. A string
	 * may hold a decimal point ("3.0") as long as nothing follows it but zeros.
	 */
	private static Long toWholeNumber(Object o)
	{
		// Whole number classes skip the BigDecimal round trip.
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte)
			return Long.valueOf(((Number) o).longValue());
		// A Character is never read as its character code.
		if (o instanceof Character)
			return null;
		BigDecimal bd = toBigDecimal(o);
		if (bd == null)
			return null;
		try
		{
			// longValueExact fails on a fraction or a value out of long range: "3.0" gives 3,
			// while "3.5" and "1e19" give null.
			return Long.valueOf(bd.longValueExact());
		}
		catch (ArithmeticException ex)
		{
			return null;
		}
	}

	/**
	 * Returns a Long for a whole number (or a string holding one), or null.
	 */
	public static Long toLong(Object o)
	{
		return toWholeNumber(o);
	}

	/**
	 * Returns an Integer for a whole number in int range (or a string holding one), or null.
	 */
	public static Integer toInteger(Object o)
	{
		if (o instanceof Integer)
			return (Integer) o;
		Long l = toWholeNumber(o);
		// Range is checked on the long, so "3000000000" gives null rather than a wrapped int.
		if (l == null || l.longValue() < Integer.MIN_VALUE || l.longValue() > Integer.MAX_VALUE)
			return null;
		return Integer.valueOf(l.intValue());
	}

	/**
	 * Returns a Short for a whole number in short range (or a string holding one), or null.
	 */
	public static Short toShort(Object o)
	{
		Long l = toWholeNumber(o);
		if (l == null || l.longValue() < Short.MIN_VALUE || l.longValue() > Short.MAX_VALUE)
			return null;
		return Short.valueOf(l.shortValue());
	}

	/**
	 * Returns a Byte for a whole number in byte range (or a string holding one), or null.
	 */
	public static Byte toByte(Object o)
	{
		Long l = toWholeNumber(o);
		if (l == null || l.longValue() < Byte.MIN_VALUE || l.longValue() > Byte.MAX_VALUE)
			return null;
		return Byte.valueOf(l.byteValue());
	}

	/**
	 * Returns a Double for a number or a string holding one, or null.
	 */
	public static Double toDouble(Object o)
	{
		if (o instanceof Double)
			return (Double) o;
		// Other Number classes go through doubleValue; a long above 2^53 loses its low digits.
		if (o instanceof Number)
			return Double.valueOf(((Number) o).doubleValue());
		BigDecimal bd = toBigDecimal(o);
		return bd == null ? null : Double.valueOf(bd.doubleValue());
	}

	/**
	 * Returns a Float for a number or a string holding one, or null.
	 */
	public static Float toFloat(Object o)
	{
		if (o instanceof Float)
			return (Float) o;
		if (o instanceof Number)
			return Float.valueOf(((Number) o).floatValue());
		BigDecimal bd = toBigDecimal(o);
		return bd == null ? null : Float.valueOf(bd.floatValue());
	}

	/**
	 * Returns a Character for a Character or a one-character string, or null.
	 */
	public static Character toChar(Object o)
	{
		if (o instanceof Character)
			return (Character) o;
		if (o instanceof String && ((String) o).length() == 1)
			return Character.valueOf(((String) o).charAt(0));
		return null;
	}

	/**
	 * Returns the value as an int, 0 when it has none.
	 */
	public static int toPrimitiveInteger(Object o)
	{
		Integer i = toInteger(o);
		// 0 also stands for a fractional, out-of-range or unreadable value, so it can't tell a
		// real zero from a failure.
		return i == null ? 0 : i.intValue();
	}

	/**
	 * Returns the value as a long, 0 when it has none.
	 */
	public static long toPrimitiveLong(Object o)
	{
		Long l = toLong(o);
		return l == null ? 0 : l.longValue();
	}

	/**
	 * Converts a value to an instance of the given class (String, Boolean, Character, a number
	 * class or BigDecimal). A value that is an instance already is returned as it is; null gives
	 * null.
	 *
	 * @throws IllegalArgumentException when the value can't be converted to the class.
	 */
	public static Object toClassInstance(Object o, Class cls)
	{
		// isInstance is false for primitive classes such as Integer.TYPE, so those take the
		// matching branch below and give the wrapper.
		if (o == null || cls.isInstance(o))
			return o;
		Object result = null;
		if (cls == String.class)
			result = toString(o);
		else if (cls == Boolean.class || cls == Boolean.TYPE)
			result = toBoolean(o);
		else if (cls == Character.class || cls == Character.TYPE)
			result = toChar(o);
		else if (cls == Integer.class || cls == Integer.TYPE)
			result = toInteger(o);
		else if (cls == Long.class || cls == Long.TYPE)
			result = toLong(o);
		else if (cls == Short.class || cls == Short.TYPE)
			result = toShort(o);
		else if (cls == Byte.class || cls == Byte.TYPE)
			result = toByte(o);
		else if (cls == Double.class || cls == Double.TYPE)
			result = toDouble(o);
		else if (cls == Float.class || cls == Float.TYPE)
			result = toFloat(o);
		else if (cls == BigDecimal.class)
			result = toBigDecimal(o);
		// Also thrown for a class not listed above, since result stays null then.
		if (result == null)
			throw new IllegalArgumentException(o.getClass().getName() + " -> " + cls.getName() + ": " + o);
		return result;
	}

	/**
	 * Compares two values: both null, equal, or the second converted to the class of the first
	 * and then equal (e.g. Integer 1 and "1"). Numbers are compared by value.
	 */
	public static boolean equals(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b;
		if (a.equals(b))
			return true;
		// Integer 1 and Long 1 differ by equals; as BigDecimal they match, and so do 1 and 1.0,
		// since compareTo ignores scale.
		if (a instanceof Number && b instanceof Number)
		{
			BigDecimal da = toBigDecimal(a);
			BigDecimal db = toBigDecimal(b);
			return da != null && db != null && da.compareTo(db) == 0;
		}
		try
		{
			// Only b is converted, so the order counts: equals(Boolean.TRUE, "TRUE") is true, but
			// equals("TRUE", Boolean.TRUE) is false, as "TRUE" is not "true". A class with no
			// conversion gives false.
			return a.equals(toClassInstance(b, a.getClass()));
		}
		catch (IllegalArgumentException ex)
		{
			return false;
		}
	}

	/**
	 * Serializes an object to bytes with Java serialization; null gives null.
	 */
	public static byte[] serializableToByteArray(Serializable o) throws IOException
	{
		if (o == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(o);
		// Closing flushes the object stream before the bytes are taken.
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * Returns the string form of a value in a locale: numbers, dates and times in their own
	 * (locale-independent with no pattern) form as AgFormat gives it; null for null.
	 */
	public static String toString(Object o, java.util.Locale locale)
	{
		// With no pattern and both styles -1 AgFormat gives value.toString(), so the locale does
		// not change the text here.
		if (o instanceof Number || o instanceof java.util.Date)
			return AgFormat.format(o, null, -1, -1, locale, null);
		return toString(o);
	}

	/**
	 * Converts a value to the class of a datatype code: 'S' String, 'l' Long, 'd' Double,
	 * 'N' BigDecimal, 'D' java.sql.Date, 't' java.sql.Time, 'T' java.sql.Timestamp. Text is
	 * read with AgParse in the locale and time zone (null for the defaults); a date or time is
	 * moved to the class of the code. Other codes leave the value as it is; null gives null.
	 *
	 * @throws IllegalArgumentException when the value can't be converted.
	 */
	public static Object toType(Object o, char type, java.util.Locale locale, String timeZoneID)
	{
		if (o == null)
			return null;
		switch (type)
		{
			case 'S':
				return toString(o, locale);
			case 'N':
				// Not read through AgParse, so the locale and time zone play no part for 'N'.
				return toClassInstance(o, BigDecimal.class);
			case 'l':
			case 'd':
				if (o instanceof String)
					return AgParse.parse(type, (String) o, null, -1, -1, locale, timeZoneID);
				// A non-string goes through toClassInstance, so Double 2.5 to 'l' throws
				// IllegalArgumentException.
				return toClassInstance(o, type == 'l' ? Long.class : Double.class);
			case 'D':
			case 't':
			case 'T':
			{
				if (o instanceof String)
					return AgParse.parse(type, (String) o, null, -1, -1, locale, timeZoneID);
				// A number is not taken as milliseconds; only a Date or text converts.
				if (!(o instanceof java.util.Date))
					throw new IllegalArgumentException(o.getClass().getName() + " -> " + type + ": " + o);
				long t = ((java.util.Date) o).getTime();
				// An object of the right class is kept; otherwise a new one with the same
				// milliseconds is made, so a java.sql.Date here keeps its time of day.
				if (type == 'D')
					return (o instanceof java.sql.Date) ? o : new java.sql.Date(t);
				if (type == 't')
					return (o instanceof java.sql.Time) ? o : new java.sql.Time(t);
				return (o instanceof java.sql.Timestamp) ? o : new java.sql.Timestamp(t);
			}
			default:
				return o;
		}
	}

	/**
	 * Converts a value to the class of a datatype code, reading text in the default locale and
	 * time zone.
	 */
	public static Object toType(Object o, char type)
	{
		return toType(o, type, null, null);
	}
}
