package com.syrorio.rt.util;

/**
 * A user name and password for a server login, as an <code>AgiUserLogin</code> gives them.
 */
public class AgoUserLoginInfo
{
	private String m_username;
	private String m_password;

	public AgoUserLoginInfo(String username, String password)
	{
		m_username = username;
		m_password = password;
	}

	public String getUsername()
	{
		return m_username;
	}

	/**
	 * Returns the password; null counts as an empty password.
	 */
	public String getPassword()
	{
		// Callers always get a non-null string and need no null check.
		return m_password == null ? "" : m_password;
	}
}
