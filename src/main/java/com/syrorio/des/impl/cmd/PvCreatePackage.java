package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLConnectionEx;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

/**
 * AgoProcessor for Creating Packages
 */
class PvCreatePackage extends AgoProcessor {

  private AgoRsrcMgr m_ic = Resources.getIC();

  /**
   * Constructor
   */
  public PvCreatePackage ()
  {
  }

  /**
   * Retrieve description of commands
   *
   * @return array of arguments that this command takes
   */
  public AgoArgument[] getArguments ()
  {
  AgoArgument[] args = new AgoArgument[ ] {
    new AgoArgument (0, 7 ),
    new AgoArgument (1, 1 ),
    new AgoArgument (2, 1 ),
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
  throws Exception
  {
    // call super to allow it to read the arguments
    super.setArguments (args);  
    
    // get server name
    String server = (String)getArgumentData (0);
    if (server == null) {
      throw new AgoUsageException (m_ic.getString(Resources.ERR_NO_SERVER));
    }
    
    // get database name
    String database = (String)getArgumentData (1);
    if (database == null) {
      throw new AgoUsageException (m_ic.getString(Resources.ERR_NO_DATABASE));
    }
 
    // get new package name
    String pkg = (String)getArgumentData (2);
    if (pkg == null) {
      throw new AgoUsageException (m_ic.getString(Resources.ERR_NO_PACKAGE));
    }
    // Slashes are rejected before connecting, so a path-style name fails without a server round
    // trip; package levels are separated by dots.
    if (pkg.indexOf('/') >= 0 || pkg.indexOf('\\') >= 0) {
      throw new AgoUsageException (m_ic.getString(Resources.ERR_MALFORMED_PACKAGE));
    }
    
    // connect to runtime
    URL serverURL = new URL (server);
    AgRuntime.connect (serverURL);
        
    // verify package name is ok, throws AgoUsageException
    verifyPackageName (pkg);

    return createPackage (server, database, pkg);
  }
  
  // invalid characters for package names
  private static String s_invalidPkgNameChars = "`~!@#%^&*()+={}[]|\\:;\"'<>,?/ \t";


  /**
   * verifyPackageName checks the package name against a set of characters that are illegal in package names
   */
  private void verifyPackageName (String pkgName) throws AgoUsageException
  {
    // Characters are checked in list order, so the one reported is the first listed character
    // found, not the first in the name.
    int invalCnt = s_invalidPkgNameChars.length();

    for (int i=0; i < invalCnt; i++) {
      char invalChar = s_invalidPkgNameChars.charAt(i);

      if (pkgName.indexOf(invalChar) >= 0) {
        // invalid character found, throw exception
        throw new AgoUsageException (m_ic.buildMessage (
          Resources.ERR_INVALID_PACKAGE_CHARACTERS, 
          new String[] {
            pkgName, 
            "" + invalChar,
            s_invalidPkgNameChars
            })
          );
      }
    }
  }

  /**
   * createPackage creates the given package and all parent packages
   */
  private int createPackage (String server, String database, String pkg)
  throws Exception
  {
    // Creates each level from the outermost in: "nuts.and.bolts" creates "nuts", then "nuts.and",
    // then "nuts.and.bolts".
    int i=-1;
    do {
      // each time we come back thru the loop, we look for the next dot
      i = pkg.indexOf ('.', i+1);
      
      String thispkg = pkg;
      if (i >= 0) {
        // we found a dot -- drop everything after the dot (the packages must be created in order)
        thispkg = pkg.substring (0, i);
      }
      
      // A non-2xx status at a parent level, such as a level that already exists, is passed over;
      // only a non-2xx status at the final level stops the command.
      if (createOnePackage (server, database, thispkg) == false && i < 0) {
        // created package failed -- this means an error or the package already exists
        throw new AgoUsageException (m_ic.buildMessage (Resources.ERR_PACKAGE_CREATE_FAILED, thispkg, null));
      }
    } while (i >= 0);

    return 0;
  }

  /**
   * createOnePackage creates one package ("nuts.and.bolts") and returns true if successful or a failure (package already exists)
   */
  private boolean createOnePackage (String server, String database, String pkg)
  throws Exception
  {
    // Dots become URL path segments: "nuts.and.bolts" becomes "nuts/and/bolts".
    String path = pkg.replace ('.', '/');
    URL url = new URL (server + "/" + database + "/" + AGC.getInvokedAgentsPath() + path + "/");    
    int rez1 = create (url, "text/x-silver-package;resource-class=com.syrorio.srv.resources.AgDirectoryResource");    
    if (resultIsOK (rez1) == false) {
      // one of the creates failed, return false
      return false;
    }
        
    // The class-path directory is attempted only after the agents-path create succeeded; if it
    // fails, the first resource stays in place.
    url = new URL (server + "/" + database + "/" + AGC.getClassPath() + "/" + path + "/");    
    int rez2 = create (url, "text/x-silver-dir;resource-class=com.syrorio.srv.resources.AgDirectoryResource");    
    if (resultIsOK (rez2) == false) {
      // one of the creates failed, return false
      return false;
    }
    
    return true;
  }

  /**
   * resultIsOK takes an HTTP return value and returns true if the status is in the 200's
   */
  private boolean resultIsOK (
    int rez)
  {
    // Integer division maps 200..299 to 2: 201 / 100 = 2 is OK, 304 / 100 = 3 is not.
    if (rez / 100 == 2) {
      return true;
    }
    return false;
  }

  /**
   * create creates the given url if necessary and returns the HTTP status code.  note that an exception is NOT thrown
   * in the event of an error code.
   */
  private int create (URL url, String contentType)
  throws Exception
  {
    // The cast fails with ClassCastException if the URL's handler returns another connection type.
    AgoURLConnectionEx uc = (AgoURLConnectionEx)url.openConnection();
    uc.setOutputMethod ("PUT");
    uc.setContentType (contentType);

    OutputStream out = null;
    try {
      // we're going to have to create an output stream in order to make the connection via HTTP
      out = uc.getOutputStream();
      // A one-byte body is written so the PUT has content to send; the status is returned rather
      // than thrown.
      out.write ('*');

      // connect here to ensure the operation is performed
      uc.connect();
      
      return uc.getStatus();
    }
    finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Print usage
   *
   * @param out        where to write the usage
   */
  public void printUsage (PrintStream out)
  {
    out.println (Resources.getIC().buildMessage (Resources.CREATE_PACKAGE_USAGE, "CreatePackage", null));
  }

  /**
   * Retrieve command description
   *
   * @return command description
   */
  public String getCommandDescription ()
  {
    return Resources.getIC().getString (Resources.CREATE_PACKAGE_DESCRIPTION);
  }
}
