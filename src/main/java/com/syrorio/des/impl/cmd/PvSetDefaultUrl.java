/*
 * Sets a server's default URL, either for the whole server or for one database. getArguments
 * declares the inputs: a server at position 0, an optional database name at position 1, an "e"
 * option whose value is the new URL, and a "?" switch. go reads these back after setArguments,
 * connects to the server, gets its admin object and calls setDefaultUrl, then shows a status
 * message that names the database when one was given. printUsage and getCommandDescription supply
 * help text from the resource manager.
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

/*****************************************************************************
 *   CLASS DECLARATION
 *****************************************************************************/

class PvSetDefaultUrl extends AgoProcessor
{
   //--------------------------------------------------------------------------
   //  D a t a 
   //--------------------------------------------------------------------------

   private AgoRsrcMgr    m_ic = Resources.getIC();
   public  String        m_relativepath;
   public  URL           m_defaultURL;
   public  URL           m_baseURL;
  
   //--------------------------------------------------------------------------
   //  M e t h o d s   I m p l e m e n t i n g   A b s t r a c t s 
   //--------------------------------------------------------------------------

   @Override 
   public AgoArgument[] getArguments()
   {
     // go reads these back by position 0, position 1 and the key "e", so any change in order or
     // key here must also be made there.
     AgoArgument[] args = 
     {
       new AgoArgument(0, AgoArgument.TYPE_SERVER),
       new AgoArgument(1, AgoArgument.TYPE_STRING),
       new AgoArgument ("e", 1),
       new AgoArgument("?")
     };

     return args;
   }

   /***************************************************************************
    *
    * PvSetDefaultUrl::PvSetDefaultUrl
    *
    **************************************************************************/

   public PvSetDefaultUrl()
   {
   }

   /***************************************************************************
    *
    * PvSetDefaultUrl::go
    *
    * NOTE: This method NEVER closes System.in or closes/resets System.out !!
    *
    **************************************************************************/

   @Override 
   public int go(AgoArgument []args)
                 throws Exception
   {
      //  Declarations.
      //
      int           retval = 0;
      String        serverName;
      String        dbName;
      String        newDefaultUrl;
      URL           serverURL;
      AgiAdmServer  admServer = null;

      // Get the command line args and verify that
      // the required arguments are present.
      // 
      super.setArguments(args);
      // A missing server ends the command with a usage error before any connection is tried.
      serverName = (String)getArgumentData(0);
      if (serverName == null)
      {
        throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_SERVER);
      }
      // The database name may be null; it is passed to setDefaultUrl unchanged, and null also
      // selects the server-wide success message below.
      dbName = (String)getArgumentData(1);

      newDefaultUrl = (String)getArgumentData ("e");
      if (newDefaultUrl == null)
      {
        throw new AgoUsageException(Resources.getIC(), Resources.ERROR_NO_DEFAULT_URL);
      }

      // Connect to the server
      //
      serverURL = new URL (serverName + "/");
      AgRuntime.connect(serverURL);
      admServer = AgAdmin.getServer(serverName);
      // Without an admin object there is nothing to call setDefaultUrl on, so the command fails
      // here as an unrecoverable system error rather than a usage error.
      if (admServer == null)
      {
         throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
      }

      admServer.setDefaultUrl (dbName, newDefaultUrl);

      // A null database means the URL was set for the server as a whole, so the message without a
      // database name is used.
      if (dbName == null)
      {
         m_display.displayStatus(m_ic.getString(Resources.INFO_SET_DEFAULT_URL_OK));
      }
      else
      {
        m_display.displayStatus(m_ic.buildMessage(Resources.INFO_SET_DEFAULT_URL_OK_DATABASE, dbName, null));
      }
      // retval stays 0; failures leave go only by exception.
      return (retval);
   }

   @Override 
   public void printUsage(PrintStream out)
   {
      out.println(Resources.getIC().buildMessage(Resources.SET_DEFAULT_URL_USAGE, "SetDefaultURL", null));
   }

   @Override 
   public String getCommandDescription()
   {
      return (Resources.getIC().getString(Resources.SETDEFAULTURL_DESCRIPTION));
   }

}
