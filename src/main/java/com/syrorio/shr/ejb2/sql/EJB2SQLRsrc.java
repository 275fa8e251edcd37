package com.syrorio.shr.ejb2.sql;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Class to manage resources for EJB2SQL layer.
 * 
 */
public class EJB2SQLRsrc
{

	/**
	 * Used when creating a SQL driver for an unknown driver.<BR>
	 * No parameters.
	 */
	public static final int ERR_UNKNOWN_TYPE = 0;

	/**
	 * Used when an unsupported isolation level is attempted for a database.<BR>
	 * No parameters.
	 */
	public static final int ERR_ISOLATION_LEVEL_NOT_SUPPORT = 1;

	/**
	 * Used when the entitlement could not locate a physical column from the table.<BR>
	 * No parameters.
	 */
	public static final int ERR_INVALID_COLUMN_NAME = 2;

	/**
	 * Invalid row data (nulls)<BR>
	 * No parameters.
	 */
	public static final int ERR_INVALID_ROW_DATA = 3;

	/**
	 * Invalid SQL type.<BR>
	 * No parameters.
	 */
	public static final int ERR_INVALID_SQL_TYPE = 4;

	/**
	 * Invalid sequence name for columns.<BR>
	 * No parameters.
	 */
	public static final int ERR_INVALID_SEQUENCE_NAME = 5;

	/**
	 * SQL statement generated from entitlement is empty.<BR>
	 * No parameters.
	 */
	public static final int ERR_MISSING_SQL = 6;

	/**
	 * Some magic features are not implemented yet!<BR>
	 * No parameters.
	 */
	public static final int ERR_NO_SUPPORT = 7;

	/**
	 * Need to set row information before creating rows<BR>
	 * No parameters.
	 */
	public static final int ERR_ROWINFO_FIRST = 8;

	/**
	 * Row information from the entitlement was missing. We do not know the DB
	 * types if this happens.<BR>
	 * Params:<BR>
	 */
	public static final int ERR_MISSING_COLUMN = 9;
	
	
	
	/**
	 * Auto increment column cannot be used in an UPDATE<BR>
	 * Params:<BR>
	 */
	public static final int ERR_UPDATE_AUTOINCREMENT = 10;

	

	/** Static instance so we get only one */
	private static AgoRsrcMgr m_IC;

	/**
	 * Returns a String from the agora resources.
	 * 
	 * @param id
	 *            has to exist.
	 * @return The resource string.
	 */
	public static String getString(int id)
	{
		// The ids passed here are the ERR_ constants above.
		return EJB2SQLRsrc.getIC().getString(id);
	}
	
	

	/**
	 * Gets the Singleton instance coming from the AgoRsrcMgr.
	 * 
	 * @return AgoRsrcMgr instance.
	 */
	public static AgoRsrcMgr getIC()
	{
		// The manager is created on first use and reused for every later call.
		if (null == m_IC)
		{
			// The base path and resource name are passed to AgoRsrcMgr as they stand.
			m_IC = new AgoRsrcMgr("com/syrorio/shr/ejb2/sql/",
					"EJB2SQLRsrc%1.123");
		}

		return m_IC;
	}
}
