package com.syrorio.shr.ejb2.util;

import com.syrorio.rt.util.Misc;
import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoEJBSqlHandler;

import java.sql.SQLException;

import javax.ejb.EJBException;

/**
 * <p/>
 * Class to enable debugging of live EJB objects.
 * The class uses system property "EJBDebug" that is
 * an integer bit map.
 * If this property is not defined, or has value 0, then
 * no debugging is performed
 * <p/>
 * sample value that enables debugging of SQL and exception traces
 * set EJBDebug=5
 * <p/>
 * Callers can check isDebug first cheaply, before
 * calling the expensive methods.
 */
public final class AgoEJB2Debug
{
	/**
	 * system property for enabling debug
	 */
	public static final String EJB_DEBUG = "EJBDebug";

	/**
	 * system property for providing name for an object to debug
	 */
	public static final String EJB_DEBUG_NAME = "EJBDebugName";

	/**
	 * bit map value to provide sql debug output
	 */
	public static final int EJB_PM_SQL = 1;

	/**
	 * bit map value to provide transaction debug output
	 */
	public static final int EJB_TRANSACTION = 2;

	/**
	 * bit map value to enable exception debug output
	 */
	public static final int EJB_EXCEPTION = 4;

	/**
	 * bit map value to enable security debug output
	 */
	public static final int EJB_SECURITY = 8;

	/**
	 * bit map value to enable persistence manager meta-data debug output
	 */
	public static final int EJB_PM_METADATA = 16;

	/**
	 * bit map value to enable context pooling debug output
	 */
	public static final int EJB_CONTEXT_POOL = 32;

	/**
	 * Zero means every isDebug check returns false, whatever debug name is set.
	 */
	private static int m_debug = 0;           // bitmap of debug flags

	// sample objects to debug are identified by name containing string given here
	private static String m_debugName;        // debug object specific


	//
	// static block - get property to turn on debugging, if present
	//
	static
	{
		String debug = System.getProperty(EJB_DEBUG);
		if (null != debug)
		{
			// A value that is not an integer throws NumberFormatException and fails class
			// initialization.
			m_debug = Integer.parseInt(debug);
		}
		if (m_debug != 0)
		{
			// The debug name is read only when some flag is set at startup; setDebug or
			// setDebugName can still change it later.
			m_debugName = System.getProperty(EJB_DEBUG_NAME);
		}
	} // static block

	/**
	 * Prints given string
	 */
	public static void dp(String s)
	{
		System.out.println(s);
	} // dp


	/**
	 * Sets given property.
	 * @param debug the integer mask with debugging bits
	 */
	public static void setDebug(int debug)
	{
		// Clearing the SQL bit here never turns SQL debugging off again in AgoEJBSqlHandler; it is
		// only ever switched on.
		m_debug = debug;
		if (isDebug(EJB_PM_SQL))
		{
			// enable SQL debugging
			AgoEJBSqlHandler.setDebugSQL(true);
		}
	} // setDebug

	/**
	 * Sets given bits on
	 * @param debug the integer mask with debugging bits
	 */
	public static void addToDebug(int debug)
	{
		// Bits are only added, so for example 1 then 4 leaves the mask at 5.
		m_debug |= debug;
		if (isDebug(EJB_PM_SQL))
		{
			// enable SQL debugging
			AgoEJBSqlHandler.setDebugSQL(true);
		}
	} // addToDebug

	/**
	 * Sets given property.
	 * @param debug the name of the instance to enable debugging
	 */
	public static void setDebugName(String debug)
	{
		m_debugName = debug;
	} // setDebugName

	/**
	 * Determines if debugging should be performed.
	 *
	 * @return true if any debug enabled
	 */
	public static boolean isDebug()
	{
		if (m_debug == 0)
		{
			return false;
		}

		return true;
	}

	/**
	 * Determines if debugging should be performed.
	 *
	 * @param which debug ID
	 * @return true if debug ID enabled
	 */
	public static boolean isDebug(int which)
	{
		if (m_debug == 0)
		{
			return false;
		}

		// With several bits in which, any one of them being set is enough to return true.
		if ((m_debug & which) == 0)
		{
			return false;
		}

		return true;
	} // isDebug

	/**
	 * Determines if debugging should be performed.
	 * Debugging is enabled for instance whose name contains debug name
	 *
	 * @param name the instance name
	 * @return true if debugging enabled for this instance
	 */
	public static boolean isDebug(String name)
	{
		if (m_debug == 0)
		{
			return false;
		}

		if (!nameMatch(name))
		{
			return false;
		}

		return true;
	} // isDebug

	/**
	 * Determines if debugging should be performed.
	 * Debugging is enabled for instance whose name contains debug name
	 *
	 * @param name the instance name
	 * @param which debug ID
	 * @return true if debug ID enabled for named instance
	 */
	public static boolean isDebug(String name, int which)
	{
		if (m_debug == 0)
		{
			return false;
		}

		if (!nameMatch(name))
		{
			return false;
		}

		if ((m_debug & which) == 0)
		{
			return false;
		}

		return true;
	} // isDebug

	/**
	 * Prints the exception and its nested exceptions with stack traces
	 *
	 * @param ex - the exception to find the stack trace for
	 */
	public static void dumpException(Throwable ex)
	{
		System.out.println("Caught exception: " + ex + ", stack trace:");

		// Nested causes are printed before the outer exception itself, so the deepest cause
		// appears first in the output.
		if (ex instanceof EJBException)
		{
			// Recursion follows the chain until a cause is null; a cyclic chain would not
			// terminate.
			Exception x = ((EJBException) ex).getCausedByException();
			if (x != null)
			{
				dumpException(x);
			}
		}
		else if (ex instanceof SQLException)
		{
			Exception x = ((SQLException) ex).getNextException();
			if (x != null)
			{
				dumpException(x);
			}
		}

		System.out.println("[%EX%" + Thread.currentThread() + "]--- ex: " + ex);
		ex.printStackTrace();
	}

	/**
	 * Dumps the exception if debugging exceptions is enabled
	 *
	 * @param ex - the exception to find the stack trace for
	 */
	public static void traceException(Throwable ex)
	{
		if (isDebug(AgoEJB2Debug.EJB_EXCEPTION))
		{
			dumpException(ex);
		}
	} // traceException

	/**
	 * Method to return the stack trace info
	 *
	 * @param ex - the exception to find the stack trace for
	 */
	public static String getStackTrace(Throwable ex)
	{
		return Misc.getStackTrace(ex);
	} // getStackTrace


	/**
	 * check if name matches as substring
	 */
	private static boolean nameMatch(String name)
	{
		if (null == m_debugName)
		{
			// With no debug name configured, every instance matches, including one with a null
			// name.
			return true;
		}
		if (null == name)
		{
			return false;
		}

		// A plain substring test: debug name "Order" matches both "OrderBean" and "PurchaseOrder".
		if (name.indexOf(m_debugName) == -1)
		{
			return false;
		}

		return true;
	} // nameMatch

	/**
	 * Dumps a row to the standard output.
	 */
	public final static void dumpRow(AgiEntityRow row)
	{
		AgiEntityRowInfo rowInfo = row.getRowInfo();

		dp("Dump row: " + row);

		// Prints one line per column in index order, using the row info's column count rather than
		// the row's own.
		for (int i = 0; i < rowInfo.getColumnCount(); ++i)
		{
			dp("   " + row.getData(i));
		}

	} // dumpRow


} // class AgoEJB2Debug
