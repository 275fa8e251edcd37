/*
 * Uploads local files, and the files inside folders, into a database on a server, walking
 * subfolders only when asked to. The "o", "r", "i" and "j" switches set overwrite, recursion,
 * continue-on-error and the treat-as-jars flag that is passed to each upload. go resolves the
 * target and reads the switches before importing each source path. DesHelper.uploadMediaObject
 * receives this object as its upload-support callback, so objectExists and errorsDetected report
 * back through the same display and read the overwrite flag set in go.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.misc.DesHelper;
import com.syrorio.des.impl.misc.PviDesObjectUploadSupport;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.ErrorDesc;

import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/** Command that imports media files and folders into a database. */
class PvImportMedia extends AgoProcessor implements PviDesObjectUploadSupport
{
  /** Command line arguments */
  public AgoArgument[] getArguments() 
  {
       AgoArgument[] args = {new AgoArgument(0, AgoArgument.TYPE_SERVER),
                               new AgoArgument(1, AgoArgument.TYPE_STRING),
                               new AgoArgument("o"),
                               new AgoArgument("r"),
                               new AgoArgument("i"),
                               new AgoArgument("j"),
                               new AgoArgument("?") };
       return args;
  }

 
  /** Resource manager for messages */
  private AgoRsrcMgr m_ic = Resources.getIC();


  /**
   * These flags are set in go before any upload starts, and are read throughout the import and by
   * the callbacks.
   */
  private boolean m_overwrite;
  private boolean m_recurse;
  private boolean m_continueOnError;
  private boolean m_treatAsJars;
  private WebBase m_webbase;



  /** Constructor. */
  public PvImportMedia() {}

  /** Main entry point 
   
    @param args AgoArgument[] a list of AgoArgument objects which contain the command line arguments 
   */
  public int go(AgoArgument args[]) throws Exception 
  {
    super.setArguments(args); 
         
    String server = (String)getArgumentData(0);
    if (server == null)
       throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_SERVER));

    String database = (String)getArgumentData(1);
    if (database == null)
       throw new AgoUsageException(m_ic.getString(Resources.ERR_NO_DATABASE)); 

    URL serverURL = new URL(server);   
    // The database argument is resolved relative to the server URL, and the result is the single
    // upload target for every source path.
    m_webbase = WebBase.fromURL(AgoURLHelper.buildUrlWithRelative(serverURL, database));

    // At least one argument is required beyond the server and database positions, which are
    // indexes 0 and 1.
    if (m_args.length < 3)
        throw new AgoUsageException(m_ic.getString(Resources.IMPORT_FILE_REQ));

    AgRuntime.connect(serverURL);

    m_overwrite = hasSwitch("o");
    m_recurse = hasSwitch("r");
    m_continueOnError = hasSwitch("i");
    m_treatAsJars = hasSwitch("j");

    // Each source path is imported on its own. With "i", a failure is displayed and the loop moves
    // to the next path; without it, the first failure ends the command.
    for (int ndx=2; ndx < m_args.length; ndx++)     // iterate over the command line arguments
    {
      String arg = (String)getArgumentData(ndx);
      if (arg == null)
          continue;
      try
      {
          importMedia(arg);
      }
      catch (Exception ex)
      {
          if (!m_continueOnError)
              throw ex;
          m_display.displayError(ex);
      }
    }
    return 0;
  }

  private void importMedia(String fileSpec) throws Exception
  {
      // Any "*" in a path is rejected, because no wildcard expansion is done.
      if (fileSpec.indexOf("*") != -1)
          throw new AgoException(m_ic.getString(Resources.ERR_WILDCARDS_NOT_SUPPORTED));

      File file = new File(fileSpec);
      if (!file.exists())
          throw new AgoException(m_ic.buildMessage(Resources.ERR_IMPORT_SOURCE_NONEXISTENT, file.toString(), null));

      // A single file is uploaded with false as the last flag; files found during a directory walk
      // pass true instead. Anything that is neither a directory nor a normal file is an error.
      if (file.isDirectory())
          processDirectory(file);
      else if (file.isFile())
          DesHelper.uploadMediaObject(file.getParent(), file.getName(), m_webbase, m_display, this, m_treatAsJars, false);
      else
          throw new AgoException(Resources.getIC().buildMessage(Resources.ERR_UPLOAD_ITEM_NOT_NORMAL_FILE, file.toString(), null));
  }
  
  /**
   * Walks the tree depth first: the files in this directory are uploaded in sorted order, then
   * each sorted subfolder is processed. Because the whole walk sits inside one try, a failure with
   * "i" skips the rest of this directory but lets the caller's walk go on.
   */
  private void processDirectory(File dir) throws Exception
  {
      int i = 0;
      m_display.displayStatus(m_ic.buildMessage(Resources.STR_ANALYZING_DIRECTORY, dir.getCanonicalPath(), null));
      try
      {
          String[] filesAndDirs = dir.list();
          // dir.list() returns null when the path cannot be listed; that case is handled the same
          // as an empty directory.
          if ((filesAndDirs == null) || (filesAndDirs.length == 0))
          {
              m_display.displayStatus(m_ic.getString(Resources.STR_IMPORT_SOURCE_DIR_NO_FILES));
              return;
          }
          
          Vector vFiles = new Vector();
          Vector vDirectories = new Vector();
          // subfolders are collected only when recursing
          for (i= 0; i < filesAndDirs.length; i++)
          {
              File f = new File(dir, filesAndDirs[i]);
              // Without "r", a subdirectory fails the isFile test and is skipped, as is any entry
              // that is neither a file nor a directory.
              if (f.isDirectory() && m_recurse)
                  vDirectories.addElement(f);
              else if (f.isFile())
                  vFiles.addElement(f);
          }
          
          if (!vFiles.isEmpty())
          {
              File[] fFiles = new File[vFiles.size()];
              vFiles.toArray(fFiles);
              // Files are uploaded in the order Qsort gives, and all of them go before any
              // subfolder is visited.
              Qsort.sort(fFiles, false);
              for (i= 0; i < fFiles.length; i++)
                  DesHelper.uploadMediaObject(fFiles[i].getParent(), fFiles[i].getName(), m_webbase, m_display, this, m_treatAsJars, true);
          }
          
          if (!vDirectories.isEmpty())
          {
              File[] fDirectories = new File[vDirectories.size()];
              vDirectories.toArray(fDirectories);
              Qsort.sort(fDirectories, false);
              for (i= 0; i < fDirectories.length; i++)
                  processDirectory(fDirectories[i]);
          }
      }
      catch (Exception ex)
      {
          if (!m_continueOnError)
              throw ex;
          m_display.displayError(ex);
      }
      
  }

  public void printUsage(PrintStream out)
   {
      out.println(Resources.getIC().buildMessage(Resources.IMPORT_MEDIA_USAGE, "ImportMedia", null));
   }
   
  /** Description of the command. */
  public String getCommandDescription() 
  {
    return Resources.getIC().getString(Resources.IMPORT_MEDIA_DESCRIPTION);
  }

    /** Reports an already existing object; returns whether it is overwritten. */
    public boolean objectExists(String objName, String objType)
    {
        // The message wording depends on the "o" switch, and the same flag decides whether the
        // existing object is replaced.
        int msgID = m_overwrite ? Resources.STR_IMPORT_MEDIA_OVERWRITING : Resources.STR_IMPORT_MEDIA_OVERWRITE;
        m_display.displayMessage(m_ic.buildMessage(msgID, objType, objName));
        return m_overwrite;
    }

    /** Displays the errors reported for an uploaded object. */
    public void errorsDetected(Vector errors, String objName, String objType)
    {
        // A null or empty error list produces no output at all.
        if ((errors == null) || errors.isEmpty())
            return;

        m_display.displayMessage(m_ic.buildMessage(Resources.STR_IMPORT_ERRORS_DETECTED, objType, objName));
        
        for (int i = 0; i < errors.size(); i++)
        {
            Object obj = errors.elementAt(i);
            // Each entry is either a String, shown as a message, or an Enumeration of ErrorDesc
            // items, each shown as an error using its summary; entries of any other type are
            // ignored.
            if (obj instanceof String)
                m_display.displayMessage((String)obj);
            else if (obj instanceof Enumeration)
            {
                Enumeration enumeration = (Enumeration)obj;
                while (enumeration.hasMoreElements())
                {
                    ErrorDesc desc = (ErrorDesc)enumeration.nextElement();
                    m_display.displayError(desc.getSummaryString());
                }
            }
        }
    }
}
