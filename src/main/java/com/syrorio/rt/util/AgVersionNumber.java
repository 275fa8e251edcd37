package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * A version number of the protocol between the clients and the server: a major and a minor
 * number, written "major.minor". Client and server work together when their major numbers
 * are the same.
 */
public class AgVersionNumber implements Serializable
{
	/** The protocol version of this code. */
	public static final AgVersionNumber CUR_VALUE = new AgVersionNumber(1, 0);

	/**
	 * Both numbers are final, so a version never changes once made.
	 */
	private final int m_major;
	private final int m_minor;

	public AgVersionNumber(int major, int minor)
	{
		m_major = major;
		m_minor = minor;
	}

	public int getMajor()
	{
		return m_major;
	}

	public int getMinor()
	{
		return m_minor;
	}

	public boolean equals(Object o)
	{
		// Both numbers must match, so two versions that work together (same major) can still be
		// unequal.
		return (o instanceof AgVersionNumber) && ((AgVersionNumber)o).m_major == m_major
			&& ((AgVersionNumber)o).m_minor == m_minor;
	}

	public int hashCode()
	{
		// Equal versions hash alike, as equals requires; for example 1.0 gives 1000 and 2.3 gives
		// 2003.
		return m_major * 1000 + m_minor;
	}

	public String toString()
	{
		// Gives the "major.minor" text, for example "1.0" for CUR_VALUE.
		return m_major + "." + m_minor;
	}
}
