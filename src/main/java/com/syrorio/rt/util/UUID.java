package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * A universally unique identifier (128 bits). The text form is the usual one of 32 hex digits
 * in groups 8-4-4-4-12; the work is handed to java.util.UUID.
 */
public class UUID implements Serializable
{
	private final java.util.UUID m_uuid;

	private UUID(java.util.UUID uuid)
	{
		m_uuid = uuid;
	}

	/** Returns a new random UUID. */
	public static UUID generate()
	{
		return new UUID(java.util.UUID.randomUUID());
	}

	/**
	 * Returns the UUID whose text form is s (null for null).
	 *
	 * @exception IllegalArgumentException if s is not the text form of a UUID
	 */
	public static UUID generateUUIDFromString(String s)
	{
		if (s == null)
			return null;
		// Surrounding whitespace is accepted. Any other malformed text makes fromString throw
		// IllegalArgumentException.
		return new UUID(java.util.UUID.fromString(s.trim()));
	}

	/** Returns the 16 bytes of the UUID, most significant first. */
	public byte[] toByteArray()
	{
		byte[] b = new byte[16];
		long hi = m_uuid.getMostSignificantBits();
		long lo = m_uuid.getLeastSignificantBits();
		for (int i = 0; i < 8; i++)
		{
			// The unsigned shift moves byte i down to the low eight bits, and the cast keeps only
			// those. For i = 0 that is bits 63..56 of hi; for i = 7 the shift is 0.
			b[i] = (byte)(hi >>> (56 - 8 * i));
			b[8 + i] = (byte)(lo >>> (56 - 8 * i));
		}
		return b;
	}

	public boolean equals(Object o)
	{
		// Equality is by value, so two instances parsed from the same text are equal and hash
		// alike.
		return (o instanceof UUID) && ((UUID)o).m_uuid.equals(m_uuid);
	}

	public int hashCode()
	{
		return m_uuid.hashCode();
	}

	public String toString()
	{
		return m_uuid.toString();
	}
}
