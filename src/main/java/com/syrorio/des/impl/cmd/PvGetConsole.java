package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmServerConsole;
import com.syrorio.rts.adminclient.AgAdmin;

import java.io.PrintStream;
import java.net.URL;

/**
 * AgoProcessor for the GetConsole command
 */
class PvGetConsole extends AgoProcessor {

  public PvGetConsole ()
  {
  }
  
  /**
   * name of server
   */
  public static final int ARG_SERVER = 0;

  /**
   * cmdline flag for port number used by GetConsole command
   */
  public static final String FLAG_PORT = "p";

  /**
   * command line switch to display usage
   */
  public static final String FLAG_USAGE = "?";

  /**
   * Print usage
   *
   * @param out        where to write the usage
   */
  public void printUsage (PrintStream out)
  {
    out.println (Resources.getIC().buildMessage ( Resources.USAGE_GET_CONSOLE, "GetConsole", null ));
  }

  /**
   * Retrieve command description
   *
   * @return command description
   */
  public String getCommandDescription ()
  {
    return Resources.getIC().getString (Resources.HINT_GET_CONSOLE);
  }
  
  /**
   * Retrieve description of commands
   *
   * @return array of arguments that this command takes
   */
  public AgoArgument[] getArguments ()
  {
  AgoArgument[] args = new AgoArgument[ ] {
    new AgoArgument (FLAG_USAGE),
    new AgoArgument (FLAG_PORT, 2),
    new AgoArgument (ARG_SERVER, 7 ),
    };

  return args;
  }

  /**
   * execute command
   *
   * @param args       the arguments specified for this command 
   *
   * @return return code
   */
  public int go (AgoArgument[] args)
  throws Exception
  {
    // call super to allow it to read the arguments
    super.setArguments (args);  
    
    // get server
    String server = (String) getArgumentData( ARG_SERVER );    
    if (server == null) {
      throw new AgoUsageException (Resources.getIC(), Resources.ERROR_NO_SERVER);
    }
    
    // Override Console server port from command line if given.
    if (hasSwitch (FLAG_PORT))
    {
      Integer port = (Integer) getArgumentData( FLAG_PORT );
      // The property must be set before getServerConsole is called; it stays set for the rest of
      // the JVM.
      System.setProperty( "com.syrorio.rts.adminapi.AgiAdmServerConsole.LocalPort", port.toString() );
    }

    // The server is looked up before connecting; null ends the command with an unrecoverable
    // error.
    AgiAdmServer admServer = AgAdmin.getServer( server );
    if ( admServer == null )
    {
      throw new AgoUnrecoverableSystemException(null, Resources.getIC(), Resources.ERROR_NULL_SERVER_ADMIN_OBJECT);
    }
    
    URL serverURL = new URL (server + "/");
    AgRuntime.connect (serverURL);
    
    AgiAdmServerConsole cons = admServer.getServerConsole( System.out );
    
    // wait for console to exit
    Thread workerThread = cons.getThread();
    // Blocks until the console thread ends. An interrupt only stops the wait, so the command
    // returns 0 either way.
    try {
      workerThread.join();
    }
    catch ( InterruptedException ex )
    {
      // Ignore
    }
       
    return 0;
  }
}
