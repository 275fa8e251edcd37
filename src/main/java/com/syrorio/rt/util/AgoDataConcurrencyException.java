package com.syrorio.rt.util;

/**
 * A row could not be written because it was changed by someone else since it was read.
 */
public class AgoDataConcurrencyException extends AgoApiException
{
	/**
	 * The row key, field name and command code are not constructor arguments. A thrower sets them
	 * through the setters after construction.
	 */
	public AgoDataConcurrencyException()
	{
		super();
	}

	public AgoDataConcurrencyException(String message)
	{
		super(message);
	}

	public AgoDataConcurrencyException(Throwable parent, String message)
	{
		super(parent, message);
	}

	public AgoDataConcurrencyException(Throwable parent, AgoRsrcMgr mgr, int msgID, String arg1, String arg2)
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
}
