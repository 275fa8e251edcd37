/*
 * Looks up and displays the default URL that a server reports for a named database, or for the
 * server itself when no database name is given. The server argument is required, and the database
 * name is optional. The runtime is connected to the server before the admin object for that server
 * is fetched and queried. If no default URL exists, a status message says so instead.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;

/** Command that displays the default URL of a database on a server. */
class PvGetDefaultUrl extends AgoProcessor
{
  /** Command line arguments */
  public AgoArgument[] getArguments() 
  {
       AgoArgument[] args = {new AgoArgument(0, AgoArgument.TYPE_SERVER),
                               new AgoArgument(1, AgoArgument.TYPE_STRING),
                               new AgoArgument("?")};
       return args;
  }

  /** Resource manager for messages */
  private AgoRsrcMgr m_ic = Resources.getIC();


  /** Constructor. */
  public PvGetDefaultUrl() {}

  /** Main entry point 
   
    @param args AgoArgument[] a list of AgoArgument objects which contain the command line arguments 
   */
  public int go(AgoArgument args[]) throws Exception 
  {

    AgiAdmServer admServer = null;

    super.setArguments(args); 
         
    // A missing server argument is a usage error, raised before any connection is attempted.
    String server = (String)getArgumentData(0);
    if (server == null)
       throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_SERVER);
    // The database name may be null; it is then passed through to getDefaultUrl as null, and the
    // server-level message below is chosen.
    String dbName = (String)getArgumentData(1);

    URL serverURL = new URL(server + "/");
    
    AgRuntime.connect(serverURL);
    admServer = AgAdmin.getServer(server);

    if (admServer == null)
        throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
  
    String defaultUrl = admServer.getDefaultUrl(dbName);
    
    if (defaultUrl == null)
    {
        // With no URL to show, the message depends on whether a database name was supplied; the
        // database form embeds that name.
        if (dbName == null)
            m_display.displayStatus(Resources.getString(Resources.INFO_NO_DEFAULT_URL_SERVER));
        else
            m_display.displayStatus(Resources.getIC().buildMessage(Resources.INFO_NO_DEFAULT_URL_DATABASE, dbName, null));
    }
    else
    {
   		m_display.displayStatus(defaultUrl);
    }

    // Success always returns 0; every failure leaves as an exception.
    return 0;

  }
   
  public void printUsage(PrintStream out)
  {
      out.println(Resources.getIC().buildMessage(Resources.USAGE_GET_DEFAULT_URL, "GetDefaultURL", null));
  }
   
    /** Description of the command. */
    public String getCommandDescription() 
    {
        return Resources.getIC().getString(Resources.HINT_GET_DEFAULT_URL);
    }
}
