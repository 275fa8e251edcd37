package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * The language specific strings for code generation.
 */
public class CgStrings
{
	public static final int ERR_CODEGEN_MISC_ERROR          = 0;
	public static final int UNKNOWN_COMPILER_ERROR          = 1;
	public static final int UNBOUND_COMPILER_ERROR          = 2;
	public static final int CANT_SEND_CLASS                 = 3;
	public static final int COMPILER_ERROR                  = 4;
	public static final int ERR_LAUNCHING_COMPILER          = 5;
	public static final int ERROR_LOAD_REFFILE              = 6;
	public static final int ERROR_IN_OTHER_FILE             = 7;
	public static final int COMPILER_ERROR_NONZERO_RETURN   = 8;
	public static final int COMPILER_ERROR_CANT_LAUNCH      = 9;
	public static final int COMPILER_ERROR_NO_LINE_NUMBER   = 10;
	public static final int COMPILE_SUCCESSFUL              = 11;
	public static final int CANT_HANDLE_SPACES              = 12;
	public static final int BAD_COMPILER_OPTIONS_FILE       = 13;

	/**
	 * Created lazily on first use; the check is not synchronized.
	 */
	private static AgoRsrcMgr m_IC = null;

	/**
	 * Get a plain-old translated String from a source file
	 * of Strings keyed by an int.
	 * @param id      The int key corresponding to a chunk of translated text
	 * @return A String keyed by id
	 */
	public static String getString( int id )
	{
		return( getIC().getString( id ) );
	}

	/**
	 * 
	 * For convenience and flexibility, return the AgoRsrcMgr itself.
	 * @return An AgoRsrcMgr for obtaining translated stuff (strings, images, etc...)
	 */
	public static AgoRsrcMgr getIC()
	{
		if( null == m_IC )
		{
			// The resource manager is rooted at this package path.
			m_IC = new AgoRsrcMgr( "com/syrorio/des/impl/codegen/", "CgStrings%1.123" );
		}
		return( m_IC );
	}
}
