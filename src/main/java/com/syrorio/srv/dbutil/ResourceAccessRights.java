package com.syrorio.srv.dbutil;

import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The access rights of a resource: for each kind of access (index 0 to 4, whose permission
 * bit is 1 shifted left by the index) an expression that must hold for a user to be given
 * it, in its text form and compiled (TreeExpression.toByteArray), and the row (AccessID) of
 * the AgAccessRights table that keeps it.
 */
public class ResourceAccessRights
{
	/**
	 * Five accesses, so their bits are 1, 2, 4, 8 and 16, and mask 31 covers all.
	 */
	public static final int COUNT = 5;

	private String[] m_expressions = new String[COUNT];
	private byte[][] m_data = new byte[COUNT][];
	/**
	 * 0 means the access has no stored AgAccessRights row.
	 */
	private int[] m_accessIDs = new int[COUNT];

	public ResourceAccessRights()
	{
	}

	public String getExpression(int index)
	{
		return m_expressions[index];
	}

	public byte[] getExpressionByteArray(int index)
	{
		return m_data[index];
	}

	/** @return the AgAccessRights row of the access, 0 if it is not stored */
	public int getAccessID(int index)
	{
		return m_accessIDs[index];
	}

	/**
	 * Package-private: set from stored rows and generated keys by ResourceHelper.
	 */
	void setAccessID(int index, int accessID)
	{
		m_accessIDs[index] = accessID;
	}

	void set(int index, String expression, byte[] data)
	{
		m_expressions[index] = expression;
		m_data[index] = data;
	}

	/**
	 * @param mask permission bits
	 * @return true if no access of the mask has an expression
	 */
	public boolean noAccessID(int mask)
	{
		for (int i = 0; i < COUNT; i++)
			if (0 != (mask & (1 << i)) && null != m_data[i])
				return false;
		return true;
	}

	/**
	 * Sets the expression of the access. With no compiled form given, the text is compiled,
	 * the names of users and groups in it turned into their UUIDs by getData; a null
	 * expression removes the access's expression.
	 */
	public void setExpression(String expression, byte[] data, GetData getData, int index) throws IOException
	{
		if (null == expression)
		{
			set(index, null, null);
			return;
		}
		if (null == data)
		{
			try {
				TreeExpression tree = ExpressionParser.fromString(expression, null, 64, null);
				data = tree.translateExpressionToUUIDs(getData).toByteArray();
			}
			catch (IOException x) {
				// An IOException passes through unchanged; any other failure is wrapped with the
				// expression text in front.
				throw x;
			}
			catch (Exception x) {
				throw new IOException(expression + ": " + x.getMessage());
			}
		}
		set(index, expression, data);
	}

	/** Copies these rights into rar. */
	public void copy(ResourceAccessRights rar)
	{
		// The byte arrays are shared with rar, not cloned.
		for (int i = 0; i < COUNT; i++)
		{
			rar.m_expressions[i] = m_expressions[i];
			rar.m_data[i] = m_data[i];
			rar.m_accessIDs[i] = m_accessIDs[i];
		}
	}

	/** Deletes the AgAccessRights row. */
	public static boolean deleteResourceSecurity(AgConnection dbConn, int accessID) throws SQLException
	{
		PreparedStatement stmt = dbConn.prepareStatement("DELETE FROM AgAccessRights WHERE AccessID=?");
		try {
			stmt.setInt(1, accessID);
			return dbConn.checkDeleteRowCount(stmt.executeUpdate());
		}
		finally {
			stmt.close();
		}
	}
}
