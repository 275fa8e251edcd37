package com.syrorio.des.impl.cmd;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.des.impl.build.AgoBuildException;
import com.syrorio.des.impl.build.Builder;
import com.syrorio.des.impl.build.BuilderListener;
import com.syrorio.des.impl.misc.ElementName;
import com.syrorio.des.impl.misc.ElementNameException;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElement;

import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/**
 * Builds a database, a single item or the items listed in a metadata file.
 */
class PvBuild extends AgoProcessor implements BuilderListener
{
    private AgoRsrcMgr m_ic = Resources.getIC();
    private boolean m_bInitialized;
    private Builder m_builder;
    private BuilderListener m_listener;
    private URL m_serverURL;
    private URL m_webbaseURL;
    private String m_database;
    private URL [] m_dirUrls;
    private URL [] m_itemUrls;
    private boolean m_continueOnError;
    private boolean m_cleanFirst;
    private static final String META_ITEMS = "Items";

    /**
     * Constructor.
     */
    public PvBuild()
    {
    }

    /**
     * Sets the build listener.
     */
    public void setListener(BuilderListener listener)
    {
        m_listener = listener;
        // go() uses this flag to tell whether a caller has already supplied a listener. Without
        // it, go() would overwrite an external listener with this object.
        m_bInitialized = true;   // need to know when listener has been set
    }

    public AgoArgument[] getArguments()
    {
        final AgoArgument[] args = 
        {
            new AgoArgument(0, AgoArgument.TYPE_SERVER),
            new AgoArgument(1, AgoArgument.TYPE_STRING),
            new AgoArgument(2, AgoArgument.TYPE_STRING),
            new AgoArgument("f", AgoArgument.TYPE_METADATA),
            new AgoArgument("i"),
            new AgoArgument("c"),
            new AgoArgument("?")
        };

        return args;
    }

    /**
     * Executes the command, implementation should return an error code indicating any
     * error during execution.
     */
    public int go(AgoArgument[] args) throws Exception
    {
        // The return value is 0 on success and 1 only for AgoBuildException. Other exceptions
        // propagate to the caller instead of producing an exit code.
        int result = 0; // success
        
        super.setArguments(args);

        String server = (String)getArgumentData(0);
        m_database   = (String)getArgumentData(1);
        // Both server and database are required for every build mode, including an item build and
        // a metadata-driven build.
        if (server == null || m_database == null)
        {
            throw new AgoUsageException(m_ic.getString(Resources.ERR_BUILD_ARGS));
        }
        m_serverURL = new URL(server);
        AgRuntime.connect(m_serverURL);
        // The database is resolved as a directory under the server. The trailing slash keeps the
        // relative resolution from replacing the last path segment.
        m_webbaseURL = AgoURLHelper.buildUrlWithRelative(m_serverURL, m_database + "/");
        m_continueOnError = hasSwitch("i");
        m_cleanFirst = hasSwitch("c");
 
        try 
        {
            // This must run before any Builder is constructed, because each Builder receives
            // m_listener.
            if (!m_bInitialized)
            {
                // The calling code has not set the listener, so we set it to ourself.
                setListener(this);
            }

            String item = (String)getArgumentData(2);
            // An explicit item takes precedence over -f. When neither is given, the whole database
            // is built, and -c is honoured in all three cases.
            if (item != null)
                {
                // Build specified item.
                m_builder = new Builder(m_webbaseURL,
                                        server,
                                        m_listener, 
                                        null, 
                                        m_continueOnError);
                buildItem(item);
            }
            else
            {
                AgMetaData meta = (AgMetaData)getArgumentData("f");
                if (meta != null)
                {
                    // Build items specified by the meta-data.
                    m_builder = new Builder(m_webbaseURL,
                                            server,
                                            m_listener, 
                                            null, 
                                            m_continueOnError);
                    buildItems(meta);
                }
                else
                {
                    // Build everything.
                    m_builder = new Builder(m_webbaseURL,
                                            server,
                                            m_listener, 
                                            null, 
                                            m_continueOnError);
                    m_builder.build(m_cleanFirst);
                }
            }
        } 
        catch (AgoBuildException abe) 
        {
            // Only the summary line is printed here. Details are expected to have gone through the
            // listener's display methods.
            System.out.println("\nBuild failed.");
            result = 1; // error
        }
        return result;
    }

    /**
     * Prints usage for the command
     */
    public void printUsage(PrintStream out)
    {
        out.println(m_ic.buildMessage(Resources.BUILD_USAGE,
                                      "Build", 
                                      null));
    }

    /**
     * The description of the command, used by help.
     */
    public String getCommandDescription()
    {
        return m_ic.getString(Resources.BUILD_DESCRIPTION);
    }
    
    /**
     * Signal build done.
     */
    public synchronized void buildDone()
    {
        // This is routed through m_listener, so an external listener receives the completion
        // message instead of this class printing it.
        m_listener.displayMessage(m_ic.getString(Resources.STR_BUILD_DONE));
    }

    /**
     * Display message.
     */
    public void displayMessage(String message)
    {
        System.out.println(message);
    }

    /**
     * Display errors.
     */
    public void displayError(Throwable e, String message)
    {
        AGC.printStackTrace(e);
    }

    public void displayError(Throwable e)
    {
        AGC.printStackTrace(e);
    }

    public void displayError(String message)
    {
        String text = m_ic.buildMessage(Resources.STR_ERROR_SHORT, message, null);
        // output this message to stderr
        System.err.println(text);
    }

    /**
     * Displays any warnings.
     */
    public void displayWarning(Throwable e, String message)
    {
        AGC.printStackTrace(e);
        String msg = AgoException.getExceptionMessage(e);
        String text = m_ic.buildMessage(Resources.STR_WARNING_EX, msg, message);
        // output this message to stderr
        System.err.print(text);
    }

    public void displayWarning(Throwable e)
    {
        AGC.printStackTrace(e);
        String msg = AgoException.getExceptionMessage(e);
        String text = m_ic.buildMessage(Resources.STR_WARNING, msg, null);
        // output this message to stderr
        System.err.print(text);
    }

    /**
     * Displays a string as warning.
     */
    public void displayWarning(String message)
    {
        // Unlike the other warning overloads, this one goes to standard output and has a newline
        // appended to the message.
        String text = m_ic.buildMessage(Resources.STR_WARNING_SHORT, message + "\n", null);
        // output this message to stdout
        System.out.println(text);
    }

    /**
     * Displays status, this is used to inform the user what is happening.
     */
    public void displayStatus(String message)
    {
        // just display message
        displayMessage(message);
    }

    /**
     * Builds the items listed in the metadata file.
     */
    private void buildItems(AgMetaData meta) throws Exception
    {
        // Process the metadata file getting the list of items to build.
        String [] items = meta.getStringArrayValue(META_ITEMS);
        // An empty or missing Items list is a usage error, raised before any item is resolved.
        if (items == null || items.length == 0)
        {
            throw new AgoUsageException(m_ic.getString(Resources.STR_NOTHING_TO_BUILD));
        }

        Vector dirsVector = new Vector();
        Vector itemsVector = new Vector();
        // This holds the type of the last item that resolved successfully, and that single type is
        // passed to build() for all the collected URLs.
        int desType = 0;

        for (int i = 0; i < items.length; i++)
        {
            // With -i, a bad item is reported as a warning and skipped, and the remaining items
            // are still collected. Without -i, the first bad item aborts the build before anything
            // is built.
            try
            {
                ElementName en = null;
                try 
                {
                    // An unresolvable name is rethrown with a message naming the item, so
                    // handleError reports which entry failed.
                    en = new ElementName(m_serverURL.toString(), m_database, items[i]);                    
                }
                catch (ElementNameException ex)
                {
                    String msg = m_ic.buildMessage(Resources.ERR_BUILD_INVALID_ITEM_NAME, items[i], null);
                    throw new AgoException(msg);             
                }

                AgiAdmElement element = en.getAdmElement();
                desType = en.getDesType(); 
                
                // Make sure the type is buildable.
                if (!Builder.isBuildableType(desType))
                {
                    String msg = m_ic.buildMessage(Resources.ERR_BUILD_ITEM_NOT_BUILDABLE, items[i], null);
                    throw new AgoException(msg);
                }

                // Adds it to the vector.            
                if (element instanceof AgiAdmDirectory)
                {
                    dirsVector.addElement(element.getURL());
                }
                else
                {
                    itemsVector.addElement(element.getURL());
                }
            }
            catch (Exception ex)
            {
                handleError(ex);
            }
        }

        // Now build the items in the vector.
        m_dirUrls = new URL[dirsVector.size()];
        dirsVector.copyInto(m_dirUrls);
        m_itemUrls = new URL[itemsVector.size()];
        itemsVector.copyInto(m_itemUrls);
 
        // If every item was skipped under -i, this still runs, with empty arrays and a desType of
        // 0.
        m_builder.build(m_dirUrls, m_itemUrls, desType, m_cleanFirst);  
    }

    /**
     * Builds one item.
     */
    private void buildItem(String item) throws Exception
    {
        // Get the item to build
        ElementName en = null;
        try 
        {
            en = new ElementName(m_serverURL.toString(), m_database, item);
        }
        catch (ElementNameException ex)
        {
            String msg = m_ic.buildMessage(Resources.ERR_BUILD_INVALID_ITEM_NAME, item, null);
            throw new AgoException(msg);             
        }
     
        AgiAdmElement element = en.getAdmElement();
        int desType = en.getDesType(); 
        
        // Make sure the type is buildable.
        if (!Builder.isBuildableType(desType))
        {
            String msg = m_ic.buildMessage(Resources.ERR_BUILD_ITEM_NOT_BUILDABLE, item, null);
            throw new AgoException(msg);
        }

        // Now build the item.
        URL [] urls = new URL[1];
        urls[0] = element.getURL();

        // Exactly one of the two arrays holds the URL and the other is empty, matching the layout
        // buildItems produces.
        m_dirUrls = element instanceof AgiAdmDirectory ? urls : new URL[0];
        m_itemUrls = element instanceof AgiAdmDirectory ? new URL[0] : urls;
        m_builder.build(m_dirUrls, m_itemUrls, desType, m_cleanFirst);  
    }

    /**
     * Handles errors, based on continue on error flag.
     */
    private void handleError(String warning, String error, boolean bUserError) throws AgoException
    {
        // Check whether continue on error is turned on.
        if (m_continueOnError)
        {
            // Just output a warning to say there was an error.
            m_display.displayWarning(warning);
            return;
        }

        // If a user error then throw as usage exception else throw as error exception.
        if (bUserError)
        {
            throw new AgoUsageException(error);
        }
        else
        {
            throw new AgoException(error);
        }       
    }

    private void handleError(String errMsg, boolean bUserError) throws AgoException
    {
        handleError(errMsg, errMsg, bUserError);       
    }

    private void handleError(Exception ex) throws Exception
    {
        // Check whether continue on error is turned on.
        if (m_continueOnError)
        {
            // Get the message and any parent message.
            String message = ex.getMessage();  
            // The parent message is appended directly after the exception's own message, with no
            // separator, for example "Bad item" and "not found" become "Bad itemnot found".
            if (ex instanceof AgoException)
            {
                Throwable parent = ((AgoException)ex).getExceptionParent();
                if (parent != null)
                {
                    String parentMessage = parent.getMessage();
                    if (!StringMisc.isEmpty(parentMessage))
                    {
                        message = message + parentMessage;
                    }
                }                
            }
            // This is reported as a system error, not a usage error. With continue-on-error on,
            // the call only displays a warning and returns.
            handleError(message, false);
            return;
        }

        // Not continue on error so just re-throw.       
        throw ex;
    }
}
