package com.syrorio.srv.sqlgen;

/**
 * What the SQL generator keeps with the named variable of a column: whether the column is a
 * final one (a column of the result) or an intermediate result.
 */
public class SqlVar
{
	private boolean m_final;

	/**
	 * The flag is fixed once the object is made; init is the only way to create one.
	 */
	private SqlVar(boolean isFinal)
	{
		m_final = isFinal;
	}

	public static SqlVar init(boolean isFinal)
	{
		return new SqlVar(isFinal);
	}

	public boolean isFinal()
	{
		return m_final;
	}
}
