/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.security;

/**
 * An SSL cipher suite, by its number and its JSSE name.
 */
public class CipherSuite implements java.io.Serializable
{
	private final int m_id;
	private final String m_name;

	public CipherSuite(int id, String name)
	{
		m_id = id;
		m_name = name;
	}

	public boolean equals(Object o)
	{
		return o instanceof CipherSuite && ((CipherSuite)o).m_id == m_id;
	}

	public int hashCode()
	{
		return m_id;
	}

	public String toString()
	{
		return m_name;
	}
}
