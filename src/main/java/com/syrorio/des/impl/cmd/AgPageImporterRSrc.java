/*
 * Integer message ids for the page importer, plus one AgoRsrcMgr that is created on first use and
 * then shared; getString is shorthand for getIC().getString.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.rt.util.AgoRsrcMgr;

public class AgPageImporterRSrc
{
	/**
	 * Ids passed to getString or buildMessage to select a resource text.
	 */
	public final static int STR_USAGE = 0;
	public final static int IMPORT_PAGE_DESCRIPTION = 1;
	public final static int ERR_WRONG_NUMBER_OF_ARGS = 2;
	public final static int ERR_BAD_HTML_FILE_NAME = 3;
	public final static int ERR_HTML_FILE_EXISTS = 4;
	public final static int ERR_EXCEPTION_IMPORTING = 5;
	public final static int ERR_EXCEPTION_CMD_ARGS = 6;
	public final static int ERR_ARG_DOES_NOT_EXIST = 7;
	public final static int STR_UPGRADING = 8;
	public final static int STR_ASSOC_URLS = 9;
	public final static int STR_DONE = 10;

	public static String getString(int id)
	{
		return getIC().getString(id);
	}
	public static AgoRsrcMgr getIC()
	{
		// Created on the first call and reused after that.
		if (null == m_IC) {
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/cmd/", "AgPageImporterRSrc%1.123");
		}
		return m_IC;
	}

	private static AgoRsrcMgr m_IC = null;
}
