package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * EJBIntrospectRSrc
 *
 * Message ids and resource access for the EJB introspection package.
 */
public class EJBIntrospectRSrc
{
	/**
	* Exception while establishing JAR's ClassLoader.
	*/
	public static final int ERR_EXCEPTION_PROCESSING_JAR       = 0;
	/**
	 * Exception while loading class from ClassLoader.
	 */
	public static final int ERR_EXCEPTION_LOADING_CLASS_JAR    = 1;
	/**
	 * Exception while loading SystemClasses...
	 */
	public static final int ERR_EXCEPTION_LOADING_SYSTEM_CLASSES    		     = 2;
	/**
	 * These ids index messages in the resource bundle, so renumbering them changes which message
	 * is shown.
	 */
	public static final int ERR_EXCEPTION_DOCTYPE_XML_STMT = 3;
	public static final int ERR_ARG_CONVERT_EXCEPTION      = 4;
	/**
	* Environment variable definition missing value
	*/
	public static final int ERR_ENV_NULL_VALUE             = 5;
	/**
	* bean-ref missing attribute bean-name
	*/
	public static final int ERR_BEAN_REF_NULL_VALUE        = 6;
	/**
	* Message to show in title of jar files.
	*/
	public static final int STR_NEW_EJB_JAR                = 7;
	/**
	* Message to show in title of new jar files.
	*/
	public static final int STR_NEW_JAR                    = 8;
	//------- Parser Messages --------------------------
	public static final int STR_PARSER_WARNING             = 9;
	public static final int STR_PARSER_ERROR               = 10;
	// String to display in File Type title in File Chooser dialog
	public static final int 	STR_XML_DESC                 = 11;

	public static final int CONVERT_EJB_USAGE            = 12;
	public static final int CONVERT_EJB_DESCRIPTION      = 13;
	/**
	* The specified file is not of the needed format.
	*/
	public static final int WRONG_JAR_TYPE			   = 14;




	public static final String EJB_JAR_DTD_FILE = "ejb-jar.dtd";

	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	public static java.io.InputStream getDataStream(String filename)
	{
		return getIC().getRsrcDataStream(filename);
	}

	public static AgoRsrcMgr getIC()
	{
		if (null == m_IC)
		{
			// Created lazily on first use and unsynchronized, so concurrent first calls may build
			// separate managers.
			m_IC = new AgoRsrcMgr("com/syrorio/des/impl/ejbintrospect/", "EJBIntrospectRSrc%1.123");
		}
		return m_IC;
	}

	private static AgoRsrcMgr m_IC;
}
