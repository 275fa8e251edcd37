package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.ThreadTeamManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * AgoSilverServerDeploymentTarget indicates a Silver Server in an
 * Application Server domain or Silver Factory server deployment target.
 */
public class AgoSilverServerDeploymentTarget implements AgiDeploymentTarget
{
    /**
     * The target URL string; dispatchIfNecessary rewrites it to the server-reported URL, so it may
     * change after the first remote call.
     */
    private String m_target = null;

    /**
     * Runs the queued deployment tasks; deploy calls return once the task is queued, and errors
     * surface only through getDeploymentException.
     */
    private ThreadTeamManager m_threadTeamManager = null;

    /**
     * False until dispatchIfNecessary has exchanged version information with the target's server;
     * setTarget resets it so a new target is checked again.
     */
    private boolean m_dispatched = false;

    /**
     * Constructor.
     *
     * @param target The deployment target, a URL string, such as an
     * HTTP URL pointing to the server instance.
     */
    public AgoSilverServerDeploymentTarget(String target)
    {
        m_target = target;

        int num = getPrefsThreadNumber();

        // The pool size comes from preferences and is at least 1; see getPrefsThreadNumber.
        m_threadTeamManager = new ThreadTeamManager(0,  num);
    }

    /**
     * Encodes a location path made of zero or more directories, such as
     * /REPO/PRData/leyland.png.
     * We use this instead of URLEncoder.encode(String) because the latter
     * ends up encoding all the slashes, thus "/REPO/PRData" is encoded as
     * "%2FREPO%2FPRData".
     *
     * This isn't intended to be a generic encoder, just useful for
     * encoding deployment URLs.
     *
     * @param input The input string.
     * @return The encoded string.
     */
    static String encode(String input)
    {
        int    index;

        // Each call splits at the first slash, encodes the segment before it and recurses on the
        // rest, so slashes stay literal. For example, "/REPO/a b" becomes "/" + "REPO" + "/" +
        // "a+b".
        index = input.indexOf("/");

        if (index == -1)
        {
            // No slash is left, so the whole segment is encoded; an empty string gives an empty
            // result.
            return URLEncoder.encode(input);
        }
        else if (index == 0)
        {
            // A lone "/" ends the recursion; the leading slash is kept as it is.
            if (1 == input.length())
            {
                return "/";
            }
            else
            {
                return("/" + encode(input.substring(1)));
            }
        }
        else if (index + 1 == input.length()) // .../
        {
            // A trailing slash is kept, so "dir/" encodes as the encoded "dir" followed by "/".
            return (encode(input.substring(0, index)) + "/");
        }
        else
        {
            // A leading "//" is not collapsed: each empty segment between slashes is kept, so the
            // path keeps its slash count.
            return (URLEncoder
                        .encode(input.substring(0, index)) + "/"
                                + encode(input.substring(index + 1)));
        }
    }

    /**
     * Get the deployment target.
     *
     * @return A deployment target, such as an HTTP URL pointing to the
     * server instance.
     */
    public String getTarget()
    {
        return m_target;
    }

    /**
     * Set the deployment target.
     *
     * @param target The deployment target, a URL string, such as an
     * HTTP URL pointing to the server instance.
     */
    public void setTarget(String target)
    {
        m_target = target;

        // A changed target must be checked again and its URL normalised before the next remote
        // call.
        m_dispatched = false;
    }

    /**
     * Is a component deployed at a specific location in the Silver Server?
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location using the "/" separator.
     */
    @Override
    public boolean isDeployed(String location) throws AgoDeploymentException
    {
        dispatchIfNecessary();

        URL locationURL = null;

        try
        {
            // m_target has no trailing slash after dispatch, and locations usually start with "/",
            // so the URL can hold a double slash; the server must accept it.
            locationURL = new URL(m_target + '/' + encode(location));
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException (ex);
        }

        try
        {
            return(AgoURLHelper.exists(locationURL));
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(ex);
        }
    }

    /**
     * Get a component deployed at a specific location in the Silver Server.
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location using the "/" separator.
     *
     * @return The item as a string, byte array, or AgMetaData.
     */
    @Override
    public Object getDeployedObject(String location)
        throws AgoDeploymentException
    {
        dispatchIfNecessary();

        try
        {
            // MetaDataParser returns the parsed item, which may be a string, a byte array or
            // AgMetaData.
            return(MetaDataParser.fromURL(new URL(m_target + '/' +
                                                  encode(location))));
        }
        catch (AgoUnrecoverableSystemException ex)
        {
            // First check for a missing object.  This indicates that the
            // object is not in the data mart.

            if (ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // A 404 means the object is absent, so null is returned rather than an exception.
                return(null);
            }
            else
            {
                throw new AgoDeploymentException(ex);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new AgoDeploymentException(ex);
        }
    }

    /**
     * Like getDeployedObject but get multiple objects specified by
     * a URL wild card string.
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location using the "/" separator.
     * The component portion of the location can interpret wildcard
     * characters "*" and "?".
     * 
     * @return A list of the items found to match the URL, or null if
     * nothing is found.
     *
     * @see AgiDeploymentTarget#getDeployedObjects(String)
     */
    @Override
    public Object getDeployedObjects(String location)
        throws AgoDeploymentException
    {
        dispatchIfNecessary();

        try
        {
             AgMetaData list = new AgMetaData();

             // Every match of the wildcard location is parsed into the same list.
             MetaDataParser.fromURL(new URL(m_target + '/' +
                                                  encode(location)), list);

             // When nothing matches but the server does not return 404, this list may be empty
             // rather than null.
             return(list);
        }
        catch (AgoUnrecoverableSystemException ex)
        {
            // First check for a missing object.  This indicates that the
            // object is not in the data mart.

            if (ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // No need to return a list.  Just return null.

                return(null);
            }
            else
            {
                throw new AgoDeploymentException(ex);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new AgoDeploymentException(ex);
        }
    }

    /**
     * Get the type for the item deployed at the location in the Silver
     * Server.
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location using the "/" separator.
     *
     * @return The type.
     */
    @Override
    public int getDeployedObjectType(String location)
        throws AgoDeploymentException
    {
        dispatchIfNecessary();

        URL locationURL = null;

        String contentType = null;

        try
        {
            locationURL = new URL(m_target + '/' + encode(location));
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }

        try
        {
            contentType = AgoURLHelper.getContentType(locationURL);
        }
        catch (AgoUnrecoverableSystemException ex)
        {
            if (ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND)
            {
                // Couldn't find database or object.

                throw new AgoDeploymentException(ex,
                    "Either the database or the object doesn't exist on" +
                    "" + " server.");
            }
            else
            {
                throw new AgoDeploymentException(ex);
            }
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(ex);
        }

        // A response with no content type cannot be classified, so it is treated as an error
        // rather than type 0.
        if (contentType == null)
        {
            throw new AgoDeploymentException(DeployResources
                                                .getString(DeployResources.CONTENT_TYPE_UNKNOWN));
        }

        // 0 stays for any content type not matched below; 6 is a plain jar file, and 1 to 5 come
        // from the silver subtype.
        int type = 0;

        // The jar-file check does not end the chain, but a later branch changes the type only for
        // the silver jar and deployed-object content types.
        if (ContentType.getBasicType(contentType).equals(
                                                         "application/x-jar-file"))
        {
            type = 6;
        }

        if (ContentType.getBasicType(contentType).equals(
                                                    "application/x-silver-jar"))
        {
            String subType = ContentType.getSubtype(contentType);

            if ("WAR".equals(subType))
            {
                type = 3;
            }
            else if ("EAR".equals(subType))
            {
                type = 5;
            }
            else if ("RAR".equals(subType))
            {
                type = 4;
            }
            else if ("CAR".equals(subType))
            {
                type = 1;
            }
            else if ("EJBDeployedObject".equals(subType))
            {
                type = 2;
            }
        }
        else if (ContentType.getBasicType(contentType).equals(
                                          "text/x-silver-deployed-obj"))
        {
            // Deployed-object descriptors use the same subtype-to-type mapping as silver jars.
            String subType = ContentType.getSubtype(contentType);

            if ("WAR".equals(subType))
            {
                type = 3;
            }
            else if ("EAR".equals(subType))
            {
                type = 5;
            }
            else if ("RAR".equals(subType))
            {
                type = 4;
            }
            else if ("CAR".equals(subType))
            {
                type = 1;
            }
            else if ("EJBDeployedObject".equals(subType))
            {
                type = 2;
            }
        }

        return(type);
    }

    /**
     * Place a component at a specific location in the Silver Server
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location should end in a leaf,
     * not a directory.
     * @param deployee The components to deploy in the form of
     * an InputStream or AgMetaData.
     * @param info The mime type of the deployee, as a String.
     */
    @Override
    public void deploy(String location, Object deployee, Object info)
        throws AgoDeploymentException
    {
        // Only these two deployee kinds are supported; info is cast to String without a check, so
        // a non-String mime type throws ClassCastException.
        if (deployee instanceof AgMetaData)
        {
            deploy(location, (AgMetaData)deployee, (String)info);
        }
        else if (deployee instanceof InputStream)
        {
            deploy(location, (InputStream)deployee, (String)info);
        }
        else
        {
            // A null deployee reaches this branch and fails with NullPointerException at getClass.
            throw new AgoDeploymentException(DeployResources.getIC().
                buildMessage(DeployResources.UNKNOWN_DEPLOYMENT_OBJECT_TYPE,
                             deployee.getClass().getName(), null));
        }
    }

    /**
     * Place a MetaData component at a specific location in the Silver Server
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location should end in a leaf,
     * not a directory.
     * @param meta The MetaData of the component to deploy.
     * @param mimeType The mime type of the component to deploy.
     */
    public void deploy(String location, AgMetaData meta, String mimeType)
        throws AgoDeploymentException
    {
        dispatchIfNecessary();

        URL locationURL = null;

        try
        {
            locationURL = new URL(m_target + '/' + encode(location));
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }

        try
        {
            // Create the directory just one level up from the leaf if
            // it doesn't exist yet.

            createServerDirectory(locationURL);
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(ex);
        }

        MetaDataDeploymentTask metaDataDeploymentTask =
            new MetaDataDeploymentTask();

        MetaDataDeploymentInfo metaDataDeploymentInfo =
            new MetaDataDeploymentInfo(locationURL, meta, mimeType);

        // The upload runs on a pool thread; a failure there surfaces only through
        // getDeploymentException.
        m_threadTeamManager.
            addTask(metaDataDeploymentTask, metaDataDeploymentInfo);
    }

    /**
     * Place a Jar file component at a specific location in the Silver Server
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location should end in a leaf,
     * not a directory.
     * @param inputStream The components to deploy in the form of
     * an InputStream.
     * @param mimeType The mime type of the component to deploy.
     */
    public void deploy(String location, InputStream inputStream,
                       String mimeType)
        throws AgoDeploymentException
    {
        dispatchIfNecessary();

        URL locationURL = null;

        try
        {
            locationURL = new URL(m_target + '/' + encode(location));
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }

        try
        {
            // Create the directory just one level up from the leaf if
            // it doesn't exist yet.

            createServerDirectory(locationURL);
        }
        catch (Exception ex)
        {
            throw new AgoDeploymentException(ex);
        }

        // Handle a jar file deployment.

        JarDeploymentTask jarDeploymentTask = new JarDeploymentTask();

        JarDeploymentInfo jarDeploymentInfo = new JarDeploymentInfo(
                                                      locationURL,
                                                      inputStream, mimeType);

        // The stream is read later on a pool thread, so the caller must keep it open until
        // getDeploymentException returns.
        m_threadTeamManager.addTask(jarDeploymentTask, jarDeploymentInfo);
    }

    /**
     * Get the first exception encountered by a deployment task.
     *
     * @return the first exception encountered by a deployment task.
     */
    @Override
    public Exception getDeploymentException()
    {
        // Blocks until every queued task has finished, so the result covers all deploys queued so
        // far.
        m_threadTeamManager.waitForCompletion();

        Exception ex = m_threadTeamManager.getFirstException();

        if (ex instanceof AgoHTTPStatusException)
        {
            // Keeps any server-supplied link to an error page, wrapped in a more descriptive
            // exception.
            AgoDeploymentException newEx = processStatusException(
                                                    (AgoHTTPStatusException)ex);

            if (newEx != null)
            {
                // The manager is reset here too, so the next batch starts fresh.
                m_threadTeamManager.reset();

                return(newEx);
            }
        }

        // Clears the recorded exception and tasks so the next batch starts fresh.
        m_threadTeamManager.reset();

        return(ex);
    }

    /**
     *   Parse out link to HTML server-generated error message, if available.
     *
     * @param ex An HTTP status exception to parse.
     *
     * @return An exception carrying the link, or null if none is found.
     */
    private AgoDeploymentException
                        processStatusException(AgoHTTPStatusException ex)
    {
        // The HTML body may be null when the server sent none, and then no link can be extracted.
        String strMessage = ex.getHTML();
        final String AHREF = "A HREF=\"";

        if (strMessage != null)
        {
            // locate beginning of message
            int i = strMessage.indexOf(AHREF);

            if (i != -1)
            {
                // The index is moved past the opening quote, so the substring holds only the link
                // text.
                i += AHREF.length();

                // locate closing quote mark
                int j = strMessage.indexOf("\">", i);

                // j > i rules out an empty link, as in A HREF="">.
                if (j != -1 && j > i)
                {
                    String strLink = strMessage.substring(i, j);

                    return new AgoDeploymentException(ex,
                        "Additional technical details about this error are " +
                            "available at " + strLink);
                }
            }
        }

        return null;
    }

    /**
     * Static method to create a Silver Server directory that is not the
     * top-most URL level, but is an intermediate component in an hierarchical
     * component name.  We allow this since EAR file can have directories
     * that are not at the top-most level.
     *
     * @param url The URL for the component whose parent directory must exist.
     *
     * @exception Exception if the directory cannot be checked or created.
     */
    static void createServerDirectory(URL url) throws Exception
    {
        String  urlString = url.toString();

        // The last element is the leaf object itself, so it is removed
        // first; the remaining URL is the directory to create.

        int     endSlash = urlString.lastIndexOf('/');

        // Only the immediate parent is created; grandparents must already exist, or the write
        // fails.
        if (endSlash == -1)
        {
            return;
        }

        String  dirURLString = urlString.substring(0, endSlash);

        URL     dirURL = new URL(dirURLString);

        // An existing directory is left untouched, so repeat deployments to one folder write it
        // only once.
        if (AgoURLHelper.exists(dirURL))
        {
            return;
        }

        endSlash = dirURLString.lastIndexOf('/');

        // The directory's own name is the last path segment and is stored in its "Name" property.
        String name = dirURLString.substring(endSlash + 1);

        String mimeType = "text/x-silver-dir";

        // The directory is tagged as an EAR directory through the mime subtype.
        mimeType = ContentType.setSubtype(mimeType, "EARDirectory");

        AgMetaData meta = new AgMetaData();

        meta.setProperty("Name", name);

        MetaDataStreamer.toURL(meta, dirURL, null, 0,
                "com.syrorio.srv.ambry.ResourceClass.Directory", mimeType,
                null, false);
    }

    /**
     * Undeploy (remove) a component from the Silver Server.
     *
     * @param location The location of the component in the Silver Server
     * such as /REPO/java.lang. Location using the "/" separator.
     */
    @Override
    public void undeploy(String location) throws AgoDeploymentException
    {
        dispatchIfNecessary();

        URL locationURL = null;

        try
        {
            locationURL = new URL(m_target + '/' + encode(location));
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }

        try
        {
            // A failed delete is ignored, so undeploying a missing component does not raise an
            // error.
            AgoURLHelper.deleteURL(locationURL, true);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Get a string representation of the deployment target.
     *
     * @return a string representation of the deployment target.
     */
    public String toString()
    {
        return "AgoSilverServerDeploymentTarget: " + m_target;
    }

    /**
     * Dispatch to the given deployment target to verify that it is a valid
     * target, exchanging version information with its server.
     *
     * @exception AgoDeploymentException if the target is invalid or
     * cannot be reached.
     */
    private void dispatchIfNecessary() throws AgoDeploymentException
    {
        try
        {
            if (!m_dispatched)
            {
                URL                targetURL = new URL(m_target);
                URL                serverURL = AgoURLHelper.getServerURL(targetURL);
                Object[]           verInfo = AgoURLHelper.
                                                exchangeVersionInfo(serverURL);
                // The path of the configured target is kept, because the server-reported URL from
                // the version exchange supplies only the protocol, host and port.
                String             file = targetURL.getFile();

                // The second element of the version info is the server's URL, which may differ
                // from the one the user gave.
                targetURL = (URL)verInfo[1];

                if (!StringMisc.isEmpty(file))
                {
                    // The rebuilt URL has the server's protocol, host and port combined with the
                    // original path.
                    targetURL = new URL(targetURL.getProtocol(),
                                        targetURL.getHost(),
                                        targetURL.getPort(), file);
                }

                m_target = targetURL.toString();

                // Set only after every step has succeeded, so a failed attempt is retried on the
                // next call.
                m_dispatched = true;
            }
        }
        catch (MalformedURLException ex)
        {
            throw new AgoDeploymentException(ex);
        }
        catch (AgoVersionUnsupportedException ex)
        {
            throw new AgoDeploymentException(ex);
        }
        catch (AgoApiException ex)
        {
            throw new AgoDeploymentException(ex);
        }
        catch (com.syrorio.rt.util.AgoException | java.io.IOException ex)
        {
            throw new AgoDeploymentException(ex);
        }
    }

    /**
     * Get the number of threads to use for deployment.
     *
     * @return The number of threads to use for deployment.
     */
    private static int getPrefsThreadNumber()
    {
       // The DEPLOYER preferences must be loaded before they can be read.
       Preferences.needsInitialization("DEPLOYER");

       AgMetaData comp = Preferences.getPreferences("DEPLOYER");

       int num = 0;

       if (comp != null)
       {
           num = comp.getIntValue("ThreadNumber", 0);
       }

       // A missing or non-positive setting falls back to 4 threads.
       if (num < 1)
       {
           num = 4;
       }

       return(num);
    }
}
