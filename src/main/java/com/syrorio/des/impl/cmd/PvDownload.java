/*
 * Writes items from a server database to local files under an output directory, -d, defaulting to
 * the current directory. Options come from switches -x, -c and -s, and keys in an -f metadata file
 * override them; that file can also list the items. With no list and no item argument, every name
 * in AgDownload.TYPE_LIST is written. Each name becomes an admin element; directories are walked
 * recursively and each leaf is packed to a file by DesObjectMetaPacker with a flag word built from
 * the options. go sets the option fields before any download reads them.
 */
package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.desutil.DesObjectMetaPacker;
import com.syrorio.des.impl.misc.ElementName;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSystemException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.shr.mime.MimeType;

import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

/**
 * Downloads items from a server database to files
 *
 */
class PvDownload extends AgoProcessor {

  public PvDownload ()
  {
  }

  /**
   * Get arguments
   */
  public AgoArgument[] getArguments (
    )
  {
    // Positions 0 to 2 are server, database and optional item; -c leaves class files out, -s
    // strips design information, and -x selects format flag 4.
    AgoArgument[] args =
    {
      new AgoArgument( 0, AgoArgument.TYPE_SERVER ), 
      new AgoArgument( 1, AgoArgument.TYPE_STRING ),
      new AgoArgument( 2 , AgoArgument.TYPE_STRING ),
      new AgoArgument( "f" , AgoArgument.TYPE_METADATA ),
      new AgoArgument( "d" , AgoArgument.TYPE_FILE ),
      new AgoArgument( "c" ),
      new AgoArgument( "s" ),
      new AgoArgument( "x" ),
      new AgoArgument( "?" ),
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

    m_serverName = (String) getArgumentData( 0 );
    if ( m_serverName == null )
    {
      throw new AgoUsageException( m_ic.getString(Resources.ERR_NO_SERVER) );
    }

    m_databaseName = (String) getArgumentData( 1 );
    if ( m_databaseName == null )
    {
      throw new AgoUsageException( m_ic.getString(Resources.ERR_NO_DATABASE) );
    }

    URL serverURL = new URL( m_serverName );
    AgRuntime.connect ( serverURL );

    // validate options
    m_formatFlag = 0;

    if ( hasSwitch( "x" ) )
    {
      m_formatFlag = 4;
    }

    // Class files are included unless -c is present.
    m_includeClassFile = ! hasSwitch( "c" ) ;
    m_stripDesignMeta = hasSwitch( "s" );

    m_outputDir = (File) getArgumentData( "d" );
    if ( m_outputDir == null )
    {
      m_outputDir = new File ( "." );
    }

    AgMetaData meta = null;
    String[] items = null;
    meta = (AgMetaData)getArgumentData( "f" );
    // The switch was given but yielded no metadata, so the command stops rather than falling back
    // to the other item sources.
    if ( hasSwitch( "f" ) && null == meta )
    {
      throw new AgoUsageException ( m_ic.getString( Resources.ERR_DOWNLOAD_NO_META ) );
    }

    if ( meta != null )
    {
      // Each switch value serves as the default, so a key absent from the file keeps the switch
      // setting.
      m_includeClassFile = meta.getBooleanValue( META_INCLUDE_CLASS_FILE , m_includeClassFile );
      m_stripDesignMeta = meta.getBooleanValue( META_STRIP_DESIGN_INFO , m_stripDesignMeta );
      String format = meta.getStringValue( META_FORMAT , null );
      // TextFormat gives flag 8 and XMLFormat gives 4; any other value, including BinaryFormat or
      // a missing key, keeps the value set from -x.
      if ( META_TEXT.equalsIgnoreCase( format ) )
      {
        m_formatFlag = 8;
      }
      else if ( META_XML.equalsIgnoreCase( format ) )
      {
        m_formatFlag = 4;
      }

      items = meta.getStringArrayValue( META_ITEMS );
    }

    if ( m_stripDesignMeta )
    {
      m_display.displayStatus( m_ic.getString( Resources.STR_DOWNLOAD_STRIPPING ) );
    }
    else
    {
      m_display.displayStatus( m_ic.getString( Resources.STR_DOWNLOAD_NOT_STRIPPING ) );
    }

    if ( m_includeClassFile )
    {
      m_display.displayStatus( m_ic.getString( Resources.STR_DOWNLOAD_CLASSES_INCLUDED ) );
    }
    else
    {
      m_display.displayStatus( m_ic.getString( Resources.STR_DOWNLOAD_CLASSES_NOT_INCLUDED ) );
    }

    // A metadata item list wins over the positional item argument.
    if ( items != null )
    {
      for ( int i = 0; i < items.length; i++ )
      {
        download( items[i] );
      }
    }
    else
    {

      String item = (String) getArgumentData( 2 );
      if ( item != null )
      {
        download( item );
      }
      else
      {
        downloadAll();
  }
    }

    m_display.displayStatus ( m_ic.getString( Resources.STR_DONE ) );
    return 0;
  }

  /**
   * Print usage
   */
  public void printUsage (
    PrintStream out
    )
  {
    out.println ( m_ic.buildMessage( Resources.DOWNLOAD_USAGE , "PublishToFile" , null ) );
  }

  /**
   * getCommandDescription
   */
  public String getCommandDescription (
    )
  {
    return m_ic.getString (Resources.DOWNLOAD_DESCRIPTION);
  }

  /**
   * Walks every name in AgDownload.TYPE_LIST in order and passes each to download.
   */
  public void downloadAll ()
    throws Exception
  {
    int n = AgDownload.TYPE_LIST.length;
    for ( int i = 0 ; i < n ; i++ )
    {
      download ( AgDownload.TYPE_LIST [ i ] );
    }
  }

  private void download ( String item )
    throws Exception
  {
    // need to check if it's a directory or not
    ElementName elementName = new ElementName ( m_serverName , m_databaseName , item );
    AgiAdmElement element = elementName.getAdmElement();

    // Only this element type is checked for being a package; other types go straight to
    // download(element).
    if ( element.getType().equals( "Application Object" ) )
    {
      boolean isPackage = false;
      
      try
      {
        isPackage = MimeType.isPackage( AgoURLHelper.getContentType( element.getURL() ) );

        if ( isPackage )
        {
          // use a trailing slash so the package is treated as a directory
          elementName = new ElementName ( m_serverName, m_databaseName, item+'/' );
          element = elementName.getAdmElement();
        }
      }
      catch ( AgoSystemException ex )
      {
        // handle 404
        if ( ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND )
        {
          m_display.displayMessage( m_ic.buildMessage( Resources.WARN_DOES_NOT_EXIST, item, null ) );
          return;
        }
        
        throw ex;
      }
    }

    // now download the element
    download ( element );
  }

  private void download ( AgiAdmElement element )
    throws Exception
  {
    // Children are visited recursively, so nested directories are flattened into their leaf
    // elements.
    if ( element instanceof AgiAdmDirectory )
    {
      Enumeration children = ((AgiAdmDirectory)element).getChildren( 0 );
      while ( children.hasMoreElements () )
      {
        AgiAdmElement child = (AgiAdmElement)children.nextElement ();

	// The Application Object named AgDBPing and any Page named _template_.html are never written.
	if ( ( child.getType().equals("Application Object") && 
	       child.getName().equals("AgDBPing") ) ||
	     ( child.getType().equals("Page") && 
	       child.getName().equals("_template_.html") ) )
	{
          // skip AgDBPing from Agents package, skip template file certain directories
	}
        else
        {
          download ( child );
        }
      }
    }
    else
    {
      ElementName elementName = new ElementName ( element );
      // The database-relative name becomes the path under the output directory, keeping the
      // server's folder layout.
      String item = elementName.getDatabaseRelativeName();
    
      File dest = new File ( m_outputDir , item );
      URL url = element.getURL();

      m_display.displayStatus ( m_ic.buildMessage (Resources.STR_DOWNLOADING, item, null) );
      downloadOne ( url , dest );
    }
  }

  /**
   * Builds the flag word: 0x40 always, the format flag, 0x10 when class files are excluded, 0x20
   * when stripping. With -x, -c and no -s this gives 0x40 | 4 | 0x10 = 0x54.
   */
  private void downloadOne (
    URL src ,
    File dest
    )
    throws Exception
  {
    // make sure the destination directory exists
    File parent = new File( dest.getParent() );
    // The mkdirs result is not checked, so an existing directory is fine.
    parent.mkdirs();

    int flags = 0x40 ;

    flags |= m_formatFlag ;
    
    if ( m_includeClassFile == false )
    {
      flags |= 0x10 ;
    }
    if ( m_stripDesignMeta )
    {
      flags |= 0x20 ;
    }

    DesObjectMetaPacker.pack ( src , dest , flags );
  }

  // private members
  private String m_serverName;
  private String m_databaseName;

  private File m_outputDir;
  private boolean m_includeClassFile;
  private boolean m_stripDesignMeta;
  private int m_formatFlag;

  /**
   * Message source for status, warning and usage text.
   */
  private AgoRsrcMgr m_ic = Resources.getIC();

  /**
   * Keys and values read from the -f metadata file; the format key accepts the three format names
   * below.
   */
  public static final String META_ITEMS = "Items";
  public static final String META_INCLUDE_CLASS_FILE = "IncludeClassFile";
  public static final String META_STRIP_DESIGN_INFO = "StripDesignInfo";
  public static final String META_FORMAT = "OutputFormat";
  public static final String META_BINARY = "BinaryFormat";
  public static final String META_TEXT = "TextFormat";
  public static final String META_XML = "XMLFormat";
}
