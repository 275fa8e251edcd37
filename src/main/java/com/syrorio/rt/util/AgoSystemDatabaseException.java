package com.syrorio.rt.util;

/**
 * A failure of the system database.
 */
public class AgoSystemDatabaseException extends AgoSystemException
{
	/**
	 * No constructor fills the row key, field, command or error code; each stays unset until its
	 * setter is called.
	 */
	public AgoSystemDatabaseException()
	{
		super();
	}

	public AgoSystemDatabaseException(String message)
	{
		super(message);
	}

	public AgoSystemDatabaseException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoSystemDatabaseException(AgoRsrcMgr mgr, int msgID)
	{
		super(mgr, msgID);
	}

	public AgoSystemDatabaseException(Throwable parent, AgoRsrcMgr mgr, int msgID)
	{
		super(parent, mgr, msgID);
	}

	public AgoSystemDatabaseException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
	{
		super(parent, mgr, msgID, arg1, arg2);
	}

	/** The row key, column (field) and command of the row update that failed. */
	private String m_rowKey;
	private String m_fieldName;
	private char m_commandCode;

	public String getRowKey()
	{
		return m_rowKey;
	}

	public void setRowKey(String rowKey)
	{
		m_rowKey = rowKey;
	}

	public String getFieldName()
	{
		return m_fieldName;
	}

	public void setFieldName(String fieldName)
	{
		m_fieldName = fieldName;
	}

	public char getCommandCode()
	{
		return m_commandCode;
	}

	public void setCommandCode(char commandCode)
	{
		m_commandCode = commandCode;
	}

	/** The error code of the database. */
	private int m_errorCode;

	/**
	 * 0 until setErrorCode is called; it is separate from the HTTP status given by getStatus.
	 */
	public int getErrorCode()
	{
		return m_errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		m_errorCode = errorCode;
	}
}
