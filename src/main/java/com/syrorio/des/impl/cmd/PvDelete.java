/*
 * Deletes one item named on the command line, or each item listed under "Items" in a metadata file
 * given with -f, from a server database. For each name, delete resolves it to a URL and rejects
 * tables and type codes outside SUPPORTED_TYPES. For OBJECT_TYPES it reads the content type to
 * spot packages. Packages and well-known top-level names have their children removed depth-first
 * by deleteChildren when -r is set; well-known names themselves are kept. deleteItem removes an
 * entry and its associated URLs only when authorized, and clears local compiled files and
 * breakpoints either way.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.debugger.BreakpointManager;
import com.syrorio.des.impl.misc.ElementName;
import com.syrorio.des.impl.misc.ElementNameException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.RecursiveMDStore;
import com.syrorio.rts.rtsutil.SecurityHelper;
import com.syrorio.shr.mime.MimeType;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Deletes items from a server database
 *
 */
class PvDelete extends AgoProcessor {

  /**
   * Get arguments
   */
  public AgoArgument[] getArguments (
    )
  {
    // Positions 0 to 2 are server, database and item; -f supplies the item list, -r allows
    // non-empty packages to be emptied, and -i keeps going after a failed item.
    AgoArgument[] args =
    {
      new AgoArgument( 0, AgoArgument.TYPE_SERVER ),
      new AgoArgument( 1, AgoArgument.TYPE_STRING ),
      new AgoArgument( 2, AgoArgument.TYPE_STRING ),
      new AgoArgument( "f", AgoArgument.TYPE_METADATA ),
      new AgoArgument( "r" ),
      new AgoArgument( "?" ),
      new AgoArgument( "i" )
    };

    return args;
  }

  /**
   * go
   */
  public int go (
    AgoArgument[] args
    )
    throws Exception
  {
    super.setArguments ( args );

    // Get server
    String server = (String)getArgumentData( 0 );
    if ( server == null )
    {
      throw new AgoUsageException ( Resources.getIC() , Resources.ERR_NO_SERVER );
    }

    // Get database
    String database = (String)getArgumentData( 1 );
    if ( database == null )
    {
      throw new AgoUsageException ( Resources.getIC() , Resources.ERR_NO_DATABASE );
    }

    // Both switches are stored in fields because delete and its helpers read them rather than
    // receiving them as parameters.
    m_deletingChildren = hasSwitch( "r" );
    m_continueOnError = hasSwitch( "i" );

    URL m_serverURL = new URL ( server );
    // The runtime connection is opened before any name is resolved or any URL is touched.
    AgRuntime.connect ( m_serverURL );

    // Figure out what to delete
    String item = (String)getArgumentData( 2 );

    int result = 0;

    // Without a positional item the metadata file is required; an item argument takes precedence,
    // and any -f file is then ignored.
    if ( item == null )
    {
      AgMetaData meta = (AgMetaData)getArgumentData( "f" );
      if ( meta == null )
      {
        throw new AgoUsageException ( Resources.getIC() , Resources.ERR_DELETE_NO_ITEMS );
      }

      String[] items = meta.getStringArrayValue( META_ITEMS );
      if ( items == null || items.length == 0 )
      {
        throw new AgoException ( Resources.getIC().buildMessage (Resources.ERR_DELETE_NO_ITEMS_IN_METAFILE, META_ITEMS, null) );
      }

      for ( int i = 0; i < items.length; i++ )
      {
        result = delete ( server , database , items[i] );
        // Without -i the loop stops at the first non-zero code; with -i, result ends up holding
        // only the last item's code.
        if ( result != 0 && m_continueOnError == false )
        {
          break;
        }
      }
    }
    else
    {
      result = delete ( server , database , item );
    }

    // The done message is shown only when the final result is 0.
    if ( result == 0 )
    {
      m_display.displayMessage ( Resources.getString( Resources.STR_DONE ) );
    }

    return result;
  }

  /**
   * Type codes from ElementName.getDesType that this command accepts; any other code makes delete
   * throw rather than return 1.
   */
  private static int[] SUPPORTED_TYPES = {
    1 ,
    2 ,
    3 ,
    4 ,
    6 ,
    7 ,
    8 ,
    10 ,
    14 ,
    };

  /**
   * Subset of the supported codes whose content type is fetched so that packages can be told apart
   * from plain objects.
   */
  private static int[] OBJECT_TYPES = {
    3 ,
    14 ,
    };

  /**
   * Returns 0 on success and 1 on a failure already reported to the display; unsupported types and
   * unexpected server errors are thrown instead.
   */
  private int delete (
    String server ,
    String database ,
    String item
    )
    throws Exception
  {
    ElementName elementName = null;

    try
    {
      // A name that cannot be resolved is reported as not existing in server/database, not thrown.
      elementName = new ElementName ( server , database , item );
    }
    catch ( ElementNameException ene )
    {
      m_display.displayMessage ( Resources.getIC().buildMessage (Resources.ERR_DELETE_DOES_NOT_EXIST_LONG, item, server + '/' + database) );
      return 1;
    }

    // Both spellings are compared case-insensitively, so "tables/" is refused as well.
    if ( item.equalsIgnoreCase( TABLES ) || item.equalsIgnoreCase( TABLES_WITH_SLASH ) )
    {
      // No deleting tables
      m_display.displayMessage ( Resources.getIC().buildMessage (Resources.MSG_TABLE_DELETE_NOT_ALLOWED, item, null) );
      return 1;
    }

    int type = elementName.getDesType();
    if ( Misc.contains( SUPPORTED_TYPES , type ) == false )
    {
      // maybe we should just ignore these?
      throw new AgoException ( Resources.getIC().buildMessage (Resources.ERR_DELETE_NOT_SUPPORTED, item, null) );
    }

    URL url = elementName.getURL ();

    boolean isPackage = false;
    boolean isWellKnown = false;

    String contentType = null;
    // For other types contentType stays null and isPackage stays false, so only well-known names
    // can reach the child-deletion branch.
    if ( Misc.contains( OBJECT_TYPES , type ) )
    {
      // only files on disk can be packages
      // this code detects whether a Design Editor object
      // is a directory by looking at the mime type of the object
      try
      {
        contentType = AgoURLHelper.getContentType( url );
        isPackage = MimeType.isPackage( contentType );
      }
      catch ( AgoSystemException ex )
      {
        // A 404 becomes a warning and code 1; any other status propagates to the caller.
        if ( ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND )
        {
          m_display.displayMessage( Resources.getIC().buildMessage (Resources.WARN_DELETE_DOES_NOT_EXIST, item, null) );
          return 1;
        }
        else
        {
          throw ex;
        }
      }
    }

    // find out if we are dealing with a well-known name like "Pages"
    if ( item.charAt( item.length() - 1 ) == '/' )
    {
      // Dropping one trailing slash lets "Name/" match a TYPE_LIST entry "Name"; the shortened
      // item is also what later messages show.
      item = item.substring( 0 , item.length() - 1 );
    }

    // The match is case-insensitive and stops at the first hit.
    for ( int i = 0; i < AgDownload.TYPE_LIST.length; i++ )
    {
      if ( item.equalsIgnoreCase( AgDownload.TYPE_LIST[i] ) )
      {
        isWellKnown = true;
        break;
      }
    }

    if ( isPackage || isWellKnown )
    {
      RecursiveMDStore ds = new RecursiveMDStore ( url , null , null , Integer.MAX_VALUE );
      DataCursor cursor = ds.getCursor();

      // With no children the node is deleted directly below, whether or not -r was given.
      if ( cursor.hasChildren() )
      {
        if ( m_deletingChildren == false )
        {
          m_display.displayMessage ( Resources.getIC().buildMessage (Resources.ERR_DELETE_PACKAGE_NOT_EMPTY, item, null) );
          return 1;
        }
        else
        {
          // Deleting children happens before the parent itself, and any child failure leaves the
          // parent in place and returns 1.
          boolean ok = deleteChildren ( cursor , Resources.getIC().buildMessage (Resources.ERR_DELETE_CONTENTS_NOT_WRITEABLE, item, null) );
          if ( ok == false )
          {
            // bail out on failure
            return 1;
          }
        }
      }
    }

    // A well-known name is a fixed container, so only its contents are removed and the node itself
    // is never deleted.
    if ( isWellKnown )
    {
      // nothing more to do if it's a well-known name
      return 0;
    }

    try
    {
      // deleteItem returns false when the user lacks write access; that message was already
      // displayed, so only the code is returned here.
      if ( deleteItem ( url , contentType , Resources.getIC().buildMessage(Resources.ERR_DELETE_ITEM_NOT_WRITEABLE, item, null) ) )
      {
        return 0;
      }
      return 1;
  }
    catch ( AgoHTTPStatusException ex )
    {
      // A 404 from the delete itself is reported as a warning; other HTTP statuses are rethrown.
      if ( ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND )
      {
        m_display.displayMessage( Resources.getIC().buildMessage (Resources.WARN_DELETE_DOES_NOT_EXIST, item, null) );
        return 1;
      }
      
      throw ex;
    }
  }

  /**
   * Works post-order: each child's own subtree is cleared first, and the child is deleted only
   * when that succeeded. For children A and B where one of A's entries is not writable, A is kept,
   * B is still deleted, and false is returned.
   */
  private boolean deleteChildren (
    DataCursor parentCursor,
    String noWriteMsg
    )
    throws Exception
  {
    boolean allDeleted = true;
    
    // A copy is walked so the caller's cursor keeps its position.
    DataCursor cursor = parentCursor.copyCursor();
    if ( cursor.gotoChild() == false )
    {
      return allDeleted;
    }

    do
    {
      if ( deleteChildren ( cursor , noWriteMsg ) )
      {
        URL childURL = (URL) cursor.getProperty( "URL" );
        String contentType = (String) cursor.getProperty( "Content-Type" );
        
        // deleteItem is evaluated before the && so every remaining child is still attempted after
        // an earlier failure.
        allDeleted = deleteItem ( childURL , contentType , noWriteMsg ) && allDeleted;
      }
      else
      {
        allDeleted = false;
      }
    }
    while ( cursor.gotoNext() );
    
    return allDeleted;
  }

  private boolean deleteItem ( URL url, String contentType, String noWriteMsg ) throws Exception
  {
    String name = AgoURLHelper.getUrlName( url );
    m_display.displayMessage( Resources.getIC().buildMessage (Resources.STR_DELETING, name, null) );

    // Associated URLs are looked up before the main URL is deleted and removed right after it.
    if ( SecurityHelper.isAuthorized( url , null , 2 ) )
    {
      URL[] assoc = DesObjectInfoHelper.getAssociatedURLs( url , contentType );
      AgoURLHelper.deleteURL( url );
      deleteAssociatedURLs( assoc );
    deleteLocalFileInfo( url );
        
      return true;
    }
    
    // The message is displayed for this item only; the null assignment does not reach the caller's
    // copy.
    if ( noWriteMsg != null )
    {
      m_display.displayMessage( noWriteMsg );
      noWriteMsg = null;
  }

    // Local compiled files are cleared even when the server entry could not be deleted.
    deleteLocalFileInfo( url );

    return false;
  }

  /**
   * A null array is a no-op; a 404 or 409 on an associated URL is ignored, and any other failure
   * stops the loop.
   */
  private void deleteAssociatedURLs ( URL[] assoc )
    throws Exception
  {
    if ( assoc != null )
    {
      for ( int i = 0; i < assoc.length; i++ )
      {
        try
        {
          AgoURLHelper.deleteURL ( assoc[i] );
        }
        catch ( Exception ex )
        {
          int status = AgoSystemException.getStatus( ex );
          if ( status != HttpURLConnection.HTTP_NOT_FOUND &&
               status != HttpURLConnection.HTTP_CONFLICT )
          {
            throw ex;
          }
        }
      }
    }
  }

  protected void deleteLocalFileInfo (
    URL mainURL
    )
    throws Exception
  {
    String[] parts = AgoURLHelper.splitWebbaseURL ( mainURL );
    String path = parts[2];
    // Entries under this objectstore path are matched case-insensitively and have no local
    // compiled files to clear.
    if ( StringMisc.startsWithIgnoreCase( path , "SilverStream/Objectstore/" ) )
    {
      // don't remove objectstore documents
    return;
  }

    CompileCache cc = new CompileCache ( mainURL , Host.nameFromURL( mainURL ) );

    // remove a suffix if the filename has one (e.g. filename.jsp --> filename)
    String fileName = AgoURLHelper.getUrlName( mainURL );
    // Only the last suffix is dropped: "a.b.jsp" becomes "a.b", and a name without a dot is kept
    // whole.
    int fileDot = fileName.lastIndexOf ( '.' );
    if ( fileDot != -1 )
    {
      fileName = fileName.substring ( 0 , fileDot );
    }

    // Get package from URL
    URL packageURL = new URL ( mainURL.toString().substring( 0 , mainURL.toString().lastIndexOf( '/' ) + 1 ) );
    // The package comes from the URL up to and including its last slash, for example "a.b", which
    // becomes "a/b/" below on a system whose separator is '/'.
    AgoEditBuffer filePackage = new AgoEditBuffer (
      CompileCache.getPackageNameFromURL ( packageURL )
    
      );

    filePackage.replace ( ".",  File.separator );
    if ( filePackage.length() > 0 )
    {
      filePackage.append( File.separatorChar );
    }

    // Deletes sourceDir + "a/b/page.java" and classesDir + "a/b/page.class"; a missing file is not
    // reported since the delete result is not checked.
    File file = new File (  cc.getSourceDir() + filePackage + fileName + ".java" );
    file.delete();

    file = new File ( cc.getClassesDir() + filePackage + fileName + ".class" );
    file.delete();

    // Turning separators back into dots gives "a.b." so the breakpoint key becomes "a.b.page"; an
    // empty package gives just "page".
    filePackage.replace ( File.separator, "." );
    BreakpointManager.clearBreakpoints ( mainURL.getHost () , filePackage.toString() + fileName );
  }

  /**
   * Print usage
   */
  public void printUsage (
    PrintStream out
    )
  {
    out.println ( Resources.getIC().buildMessage (Resources.DELETE_USAGE, "Delete", null) );
  }

  /**
   * getCommandDescription
   */
  public String getCommandDescription (
    )
  {
    return Resources.getIC().getString (Resources.DELETE_DESCRIPTION);
  }

  // private members
  private boolean m_deletingChildren = false;
  private boolean m_continueOnError = false;

  /**
   * Metadata key whose string array lists the names to delete when -f is used.
   */
  private static final String META_ITEMS = "Items";
  private static final String TABLES = "Tables";
  private static final String TABLES_WITH_SLASH = "Tables/";
}
