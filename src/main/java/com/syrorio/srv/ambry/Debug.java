package com.syrorio.srv.ambry;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
*  A collection of static methods that all Ambry objects can use for debugging purposes.
*
*  <P>To enable debug print statements, do the following :
*    ---------------------------------------------------------------------------
*    com.syrorio.srv.ambry.Debug.setDebugPrintOn();
*    com.syrorio.srv.ambry.Debug.println("my debug statement");
*  ---------------------------------------------------------------------------
*
*  <p>If you set a Driver Manager log file, using the following code :
*  <pre>---------------------------------------------------------------------------
*   Debug.setDriverManagerLogOn(logFileName);   // *Before* getting any connections
*  ---------------------------------------------------------------------------</pre>
*  then turn it off again before exiting your program :
*    ---------------------------------------------------------------------------
*    com.syrorio.srv.ambry.Debug.setDriverManagerLogOff();
*  ---------------------------------------------------------------------------
*
*  <p> This class is not intended to be used in production code.
*/
public final class Debug
{

static boolean          m_debugPrint = false;
static String           m_driverManagerLog = null;
/**
 * Levels 0 to 9 only. Setters ignore any level outside that range, and the query returns false for
 * it.
 */
static boolean[]        m_debugLevel = new boolean[10];
static boolean          g_printFunctionBorders;
/**
 * The indent grows by three spaces per startFunc and shrinks by three per endFunc, so the calls
 * must be paired.
 */
static StringBuffer     g_stackTabs = new StringBuffer("");
static final String     g_blanks = "                                         ";

    /**
     * Initializes the debug object.
     *
     */
    public static void init()
    {
        // Ensure that all debug levels are initialized as off.
        for (int i = 0; i < 10; i++) {
            m_debugLevel[i] = false;
        }
    }

    /**
     * Turns Debug printing on, so that print and println methods
     * are sent to <code>System.out</code>.
     *
     */
    public static void setDebugPrintOn()
    {
        m_debugPrint = true;
    }

    /**
     * Turns Debug printing off.
     * @see Debug#setDebugPrintOn()
     */
    public static void setDebugPrintOff()
    {
        m_debugPrint = false;
    }

    /**
     * Turns DriverManager log off.
     */
    public static void setDriverManagerLogOff()
    {
        m_driverManagerLog = null;
        // Also clears a DriverManager log stream set elsewhere.
        DriverManager.setLogStream(null);
    }


    /**
     * Turns DriverManager log on.
     *
     * @param logfile Log file name.
     */
    public static void setDriverManagerLogOn(String logfile)
    {
        m_driverManagerLog = logfile;
        try
        {
            // Creating the file truncates any existing one. On failure the log stays off, and the
            // failure is reported only if debug printing is on.
            FileOutputStream out = new FileOutputStream(logfile);
            // Autoflush is on, so entries reach the file without an explicit flush.
            PrintStream logStream = new PrintStream(out, true);
            DriverManager.setLogStream(logStream);
        }
        catch (IOException ioX)
        {
            m_driverManagerLog = null;
            println("** Failed to set DriverManger log : ");
            println("     " + ioX.getMessage());
        }
    }

    /**
     * Is DriverManager log on ?
     * @return true if driver manager logging to file is on.
     */
    public static final boolean isDriverManagerLogOn()
    {
        return (m_driverManagerLog != null);
    }

    /**
     * Turns on debugPrint statements for the specified level.
     *
     * @param level Current level.
     */
    public static void setDebugLevelOn(int level)
    {
        if ( (level >= 0) && (level < 10))
        {
            m_debugLevel[level] = true;
        }
    }

    /**
     * Turns off debugPrint statements for the specified level.
     *
     * @param level Current level.
     */
    public static void setDebugLevelOff(int level)
    {
        if ( (level >= 0) && (level < 10))
        {
            m_debugLevel[level] = false;
        }
    }


    /**
     * Returns the state of a particular debugging level.
     * @param level Level to check if on.
     * @return true if level is on.
     */
    public static boolean debugLevelOn(int level)
    {
        if ( (level >= 0) && (level < 10))
        {
            return m_debugLevel[level];
        }
        else
        {
            return false;
        }
    }

    /**
     * Prints a string to standard out <code>System.out.print()</code>
     * if debug printing is on.
     *
     * @param str String to print.
     */
    public static void print(String str)
    {
        if (m_debugPrint) System.out.print(str);
    }

    /**
     * Prints a string to standard out <code>System.out.println()</code>
     * if debug printing is on.
     *
     * @param str String to print.
     */
    public static void println(String str)
    {
        if (m_debugPrint) System.out.println(str);
    }

    /**
     * Turns on printing of function borders using <code>startFunc</code>
     * and <code>endFunc</code>.
     * @see Debug#startFunc(String)
     * @see Debug#endFunc(String)
     */
    public static void setPrintFunctionBordersOn()
    {
        g_printFunctionBorders = true;
    }

    /**
     * Turns off printing of function borders using <code>startFunc</code>
     * and <code>endFunc</code>.
     * @see Debug#startFunc(String)
     * @see Debug#endFunc(String)
     */
    public static void setPrintFunctionBordersOff()
    {
        g_printFunctionBorders = false;
    }

    /**
     * To be called at the beginning of a function one wishes to trace.
     * Affects printing only if function borders are on.
     * */
    public static void startFunc(String str)
    {
        if (g_printFunctionBorders)
        {
            System.out.println(g_stackTabs.toString()  + "s->> " + str);
            g_stackTabs.append("   "); // called on the way in, increase tabs.
        }
    }

    /**
     * To be called at the end of a function one wishes to trace.
     * Affects printing only if function borders are on.
     * */
    public static void endFunc(String str)
    {
        if (g_printFunctionBorders)
        {
            int newLen = g_stackTabs.length()-3;
            // The length is clamped so an unmatched endFunc never goes negative.
            if (newLen < 0)
                newLen = 0;
            g_stackTabs.setLength(newLen);    // called on the way out, decrease tabs.

            System.out.println( g_stackTabs.toString() + "<<-r " + str);
        }
    }
    /**
    * Display printable elements of the passed in Hashtable.
    * */
    public static void dump(Hashtable ht)
    {
        dump(ht, 1);
    }

    public static void dump(Hashtable ht, int indentLevel)
    {
        if (ht == null)
        {
            System.out.println("++ DumpHashTable : passed in null hashtable reference");
            return;
        }

        System.out.println("++ DumpHashTable :");

        // g_blanks holds 41 spaces, so an indentLevel above 13 throws
        // StringIndexOutOfBoundsException. For example, level 2 gives 6 spaces.
        String padding = new String(g_blanks.substring(0, 3*indentLevel));
        int i = 1;

        for (Enumeration e = ht.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            Object elem = ht.get(key);
            System.out.print(padding + i + ".\t" + key.toString() + "\t");
            // Keys shorter than 8 characters get an extra tab to keep the values lined up.
            if (key.toString().length() < 8)    System.out.print("\t");
            // A null element in a Hashtable is impossible, but this line would throw on one.
            System.out.println(elem.toString());
            i++;
        }
    }

    public static void dump(Vector v)
    {
        dump(v, 1);
    }

    public static void dump(Vector v, int indentLevel)
    {
        if (v == null)
        {
            System.out.println("++ Dump(Vector) : passed in null vector reference");
            return;
        }

        System.out.println("++ Dump(Vector) :");

        String padding = new String(g_blanks.substring(0, 3*indentLevel));
        int i = 1;

        for (Enumeration e = v.elements(); e.hasMoreElements(); )
        {
            String elem = e.nextElement().toString();
            System.out.println(padding + i + ".\t" + elem);
            i++;
        }
    }

}//end class
