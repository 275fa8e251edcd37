package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * PvDeleteURL processor deletes a file from any url
 */
class PvDeleteURL extends AgoProcessor {

  private AgoRsrcMgr m_ic = Resources.getIC();

  /**
   * Retrieve description of commands
   *
   * @return array of arguments that this command takes
   */
  public AgoArgument[] getArguments ()
  {
  AgoArgument[] args = new AgoArgument[ ] {
    new AgoArgument (0, 1),
    new AgoArgument ("h" ),
    new AgoArgument ( "?" ),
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
  public int go ( AgoArgument[] args )
  throws AgoUsageException, Exception
  {
    // call super to allow it to read the arguments
    super.setArguments (args);  
    
    // get URL name
    String urlString = (String)getArgumentData (0);
    if (urlString == null) {
      throw new AgoUsageException (m_ic, Resources.ERR_DELETE_URL_ARGS);
    }
    
    // Only a malformed URL becomes a usage error; failures from deleteURL propagate unchanged.
    try {
      URL url = new URL (urlString);
      AgoURLHelper.deleteURL (url);
    }
    catch (MalformedURLException ex) {
      throw new AgoUsageException (ex, m_ic, Resources.ERR_DELETE_URL_INVALID_URL, urlString, ex.getMessage());
    }

    // Reached only when the delete did not throw.
    return 0; 
  }

  /**
   * Print usage
   *
   * @param out        where to write the usage
   */
  public void printUsage (PrintStream out)
  {
    out.println (m_ic.buildMessage ( Resources.STR_DELETE_URL_USAGE, "DeleteURL", null ));
  }

  /**
   * getCommandDescription
   */
  public String getCommandDescription ()
  {
    return m_ic.getString (Resources.DELETE_URL_DESCRIPTION);
  }
}
