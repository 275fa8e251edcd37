/*
 * Defines the integer message IDs for this package and lazily creates one shared AgoRsrcMgr that
 * turns them into text. Callers use getString for fixed text, or getIC().buildMessage to fill in
 * parameters, as AgoCommandProcessorBase does.
 */
package com.syrorio.des.cmd;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 *	Resource IDs for this project.
 */

public class PvrCmdResources
{

	public static final int CMDLINE_USAGE		= 0;
	public static final int CMDGUI_USAGE		= 1;
	public static final int CMD_UNKNOWN		= 2;
	public static final int CMD_NO_BATCH_FILE	= 3;
	public static final int CMD_MORE_INFO		= 4;
	public static final int CMD_ERRORLOG_URL	= 5;
	public static final int CMD_SINGLE_LETTER	= 6;
	public static final int CMD_RETURNED		= 7;
	public static final int CMD_FIND_COMMANDLIST	= 8;
	public static final int CMD_INCORRECT_FORMAT    = 9;
	public static final int CMD_UNKNOWN_TYPE		= 10;
	public static final int CMD_INCORRECT_HOST = 11;
	public static final int CMD_NEED_LOGIN_INFO = 12;
  public static final int CMD_OUT_OF_MEM = 13;


	private static AgoRsrcMgr m_IC;

        public static String getString(int id)
	{
		return getIC().getString(id);
	}

	public static AgoRsrcMgr getIC()
	{
		// The manager is created on the first call and the same instance is reused after that.
		if (null == m_IC)
		{
			m_IC = new AgoRsrcMgr("com/syrorio/des/cmd/", "PvrCmdResources%1.123");
		}
		return m_IC;
	}
}
