package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.AgrServerSessionHTTP;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmCluster;
import com.syrorio.rts.adminapi.AgiAdmClusterServer;
import com.syrorio.rts.adminapi.AgiAdmExpressionMgr;
import com.syrorio.rts.adminapi.AgiAdmPublishMgr;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmStatContainer;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgiAdmStatSet;
import com.syrorio.rts.rtsutil.StatHelper;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Entry point for creating administration utility objects.  This root class
 * provides static methods which create objects needed by client Java
 * applications to administer a system.  The administration services
 * provided are primarily for Web Server administration, such as starting, stopping,
 * and configuring servers.
 * <p>
 * The methods of this class
 * execute in the address space of the client Java application and can throw a
 * <code>AgoSecurityException</code> if the application is run in an unauthorized
 * manner.  They refuse to run once the class has been marked as running inside
 * the server.
 * <p>
 * The methods of this class can also throw <code>AgoUnrecoverableSystemException</code>
 * if the system in which the client application is running is corrupted.
 */
public class AgAdmin {

    /**
     * Process-wide flag with no way back to false; once set, every factory method in this class
     * fails through checkClient().
     */
    private static boolean g_runningInServer = false;

    /**
     * Gets access to a remote server object. The object returned is an "administrative server"
     * object.<p>
     * The method uses the default protocol ("http") to get the server object.
     *
     * @param serverName a <code>String</code> that gives
     *                   the server name as an IP address or DNS name.
     * @param port       an <code>int</code> for the port number of the remote server
     * @return A <code>AgiAdmServer</code> object on success.
     * @throws AgoUnrecoverableSystemException
     */
    public static AgiAdmServer getServer(String serverName, int port)
            throws AgoUnrecoverableSystemException {
        // Every public entry point calls checkClient() first, so no object is built and no
        // argument is checked once the class is marked as running in the server.
        checkClient();

        AgiAdmServer server = null;

        // An empty host is rejected before any server object is built, so a blank name fails here
        // rather than inside the constructor.
        if (StringMisc.isEmpty(serverName))
            throw (new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG));

        try {
            server = new PvAdmServer("http", serverName, port);
        } catch (Exception ex) {
            // Only MalformedURLException is turned into an error; any other exception from the
            // constructor is swallowed and the method returns null.
            if (ex instanceof MalformedURLException) {
                throw (new AgoApplicationException(ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_ELEMENT));
            }
        }

        return server;
    }

    /**
     * Gets access to a remote server object. The object returned is an "administrative server"
     * object.<p>
     *
     * @param protocol   a <code>String</code> that gives the protocol.
     * @param serverName a <code>String</code> that gives the server name as an IP address or DNS name.
     * @param port       an <code>int</code> for the port number of the remote server
     * @return A <code>AgiAdmServer</code> object on success.
     * @throws AgoUnrecoverableSystemException
     */
    public static AgiAdmServer getServer(String protocol, String serverName, int port)
            throws AgoUnrecoverableSystemException {
        checkClient();

        AgiAdmServer server = null;

        // Both the protocol and the host must be non-empty; either one empty fails with the same
        // message as the two-argument form.
        if (StringMisc.isEmpty(serverName) || StringMisc.isEmpty(protocol))
            throw (new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_EMPTY_ARG));

        try {
            server = new PvAdmServer(protocol, serverName, port);
        } catch (Exception ex) {
            // Only MalformedURLException is turned into an error; any other exception from the
            // constructor is swallowed and the method returns null.
            if (ex instanceof MalformedURLException) {
                throw (new AgoApplicationException(ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_ELEMENT));
            }
        }

        return server;
    }

    /**
     * Gets an administrative access to a remote server.  The Web server named by the
     * given URL spec is returned as an AgiAdmServer object.  The administrative server object can be
     * used to make administrative updates.
     *
     * @param server The URL spec of the Web server to access.
     * @return A <code>AgiAdmServer</code> object on success, or null if the spec is empty or invalid.
     * @throws AgoUnrecoverableSystemException
     */
    public static AgiAdmServer getServer(String server) throws AgoUnrecoverableSystemException {
        checkClient();

        AgiAdmServer admSrv = null;
        URL serverURL = null;

        // An empty spec, or one the helper cannot turn into a URL, gives null instead of an
        // exception.
        if (!StringMisc.isEmpty(server)) {
            serverURL = AgoURLHelper.getUrlFromSpec(server);
            if (serverURL != null) {
                // A spec with no port yields getPort() of -1, which is passed on unchanged to the
                // three-argument form.
                admSrv = getServer(serverURL.getProtocol(), serverURL.getHost(), serverURL.getPort());
            }
        }

        return admSrv;
    }

    /**
     * Gets an Administrative Server object for a given server session object.
     *
     * @param session The server session object to be associated with the administrative
     *                server object.
     * @return An admin. server object on success.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     */
    public static AgiAdmServer getServer(AgrServerSession session)
            throws AgoUnrecoverableSystemException {
        checkClient();
        // Only HTTP sessions carry a server URL. Any other session type is a system error, and a
        // null session fails with a NullPointerException on getClass().
        if (!(session instanceof AgrServerSessionHTTP)) {
            throw (new AgoUnrecoverableSystemException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG,
                    session.getClass().getName(), null));
        }

        AgrServerSessionHTTP hsession = (AgrServerSessionHTTP) session;
        URL serverURL = hsession.getServerURL();

        return new PvAdmServer(serverURL);
    }

    /**
     * Enterprise Publish Manager object factory. Create the Enterprise Publish Manager
     * object and return it to the caller.
     *
     * @return Enterprise Publish Manager object on success.
     */
    public static AgiAdmPublishMgr getPublishMgrObject() {
        checkClient();

        AgiAdmPublishMgr publishMgr = null;

        publishMgr = new PvAdmPublishMgr();

        return publishMgr;
    }

    /**
     * Expression Manager object factory for administrative clients. Create the Expression Manager
     * object and return it to the caller.
     *
     * @return Expression Manager object on success.
     */
    public static AgiAdmExpressionMgr getExpressionMgrObject() {
        checkClient();

        AgiAdmExpressionMgr expressionMgr = null;

        expressionMgr = new PvAdmExpressionMgr();

        return expressionMgr;
    }

    /**
     * Get the statistics cluster object from the given cluster.
     *
     * @param protocol The protocol of the cluster.
     * @param host     The DNS host name of the cluster.
     * @param port     The port number of the cluster.
     * @return The administrative statistics cluster object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws MalformedURLException           Malformed URL.
     * @throws AgoSecurityException            doesn't have access rights
     */
    public static AgiAdmStatContainer getStatCluster(String protocol, String host, int port)
            throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException {
        checkClient();

        // Every negative port is folded to -1, which java.net.URL takes as "no port given", so the
        // URL falls back to the protocol's default port.
        if (port < 0)
            port = -1;
        // The stream handler comes from the shared factory, so protocols the JVM does not know by
        // itself can still be parsed.
        URL url = new URL(protocol, host, port, "/",
                AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
        String elementPath = new StringBuffer().append("/").append(url.toString()).toString();
        return new PvAdmStatContainer(url.toString(), "Cluster", elementPath);
    }

    /**
     * Get the statistics cluster object from the given cluster.
     *
     * @param cluster The administrative cluster object.
     * @return The administrative statistics cluster object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws MalformedURLException           Malformed URL.
     * @throws AgoSecurityException            doesn't have access rights
     */
    public static AgiAdmStatContainer getStatCluster(AgiAdmCluster cluster)
            throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException {
        checkClient();

        AgiAdmStatContainer statCluster = null;

        if (cluster != null) {
            // Only the first child server is used to locate the cluster. A cluster with no
            // children, or whose first child is not a PvAdmClusterServer, gives null.
            Enumeration clusterServers = cluster.getChildren(0);
            if (clusterServers.hasMoreElements()) {
                AgiAdmClusterServer clusterServer =
                        (AgiAdmClusterServer) clusterServers.nextElement();
                if (clusterServer instanceof PvAdmClusterServer) {
                    AgiAdmServer admServer = ((PvAdmClusterServer) clusterServer).getAdmServer();
                    URL url = admServer.getURL();
                    statCluster = getStatCluster(url.getProtocol(), url.getHost(), url.getPort());
                }
            }
        }
        return statCluster;
    }

    /**
     * Get the statistics server object from the given server.
     *
     * @param protocol   The protocol of the server.
     * @param serverName The DNS host name of the server.
     * @param port       The port number of the server.
     * @return An administrative statistics server object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws MalformedURLException           Malformed URL.
     * @throws AgoSecurityException            doesn't have access rights
     */
    public static AgiAdmStatContainer getStatServer(String protocol, String serverName, int port)
            throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException {
        checkClient();

        if (port < 0)
            port = -1;
        URL serverURL = new URL(protocol, serverName, port, "/",
                AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
        String elementPath = new StringBuffer().append("//").append(serverURL.toString()).toString();
        return new PvAdmStatContainer(serverURL.toString(), "Server", elementPath);
    }

    /**
     * Get the statistics server object from the given server.
     *
     * @param server The administrative server object.
     * @return An administrative statistics server object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws MalformedURLException           Malformed URL.
     * @throws AgoSecurityException            doesn't have access rights
     */
    public static AgiAdmStatContainer getStatServer(AgiAdmServer server)
            throws AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException {
        checkClient();

        AgiAdmStatContainer statServer = null;

        // A null server gives a null result rather than an exception.
        if (server != null) {
            URL url = server.getURL();
            statServer = getStatServer(url.getProtocol(), url.getHost(), url.getPort());
        }
        return statServer;
    }

    /**
     * Get the statistics element object from the given path.
     *
     * @param elementPath The element path.
     * @return An administrative statistics element/container object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     */
    public static AgiAdmStatElement getStatElement(String elementPath)
            throws AgoUnrecoverableSystemException {
        checkClient();

        AgiAdmStatElement element = null;
        try {
            // The helper returns {name, type, isContainer} in that order. A null result and a
            // malformed URL both fail with the same message, which carries the path.
            Object[] objArr = StatHelper.getElementFromPath(elementPath);
            if (objArr != null) {
                String name = (String) objArr[0];
                String type = (String) objArr[1];
                Boolean bIsContainer = (Boolean) objArr[2];
                // The third entry decides whether a container or a leaf element is built, and both
                // keep the caller's path.
                element = bIsContainer.booleanValue() ?
                        new PvAdmStatContainer(name, type, elementPath) :
                        new PvAdmStatElement(name, type, elementPath);
            } else {
                throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_STAT_PATH, elementPath,
                        null);
            }
        } catch (MalformedURLException ex) {
            throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_STAT_PATH, elementPath, null);
        }
        return element;
    }

    /**
     * Get the statistics reports.
     *
     * @param reportID The report ID as a string.
     * @return An administrative statistics set object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws AgoSecurityException            doesn't have access rights
     */
    public static AgiAdmStatSet getStatSet(String reportID)
            throws AgoUnrecoverableSystemException, AgoSecurityException {
        checkClient();
        return new PvAdmStatSet(reportID);
    }

    /**
     * Get the statistics reports from an input stream.
     *
     * @param inputStream The report stream.
     * @return An administrative statistics set object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws AgoSecurityException            doesn't have access rights
     * @throws IOException
     */
    public static AgiAdmStatSet getStatSetFromStream(InputStream inputStream)
            throws AgoUnrecoverableSystemException, AgoSecurityException, IOException {
        checkClient();
        return new PvAdmStatSet(inputStream);
    }

    /**
     * Get the statistics reports from a file.
     *
     * @param file The report file.
     * @return An administrative statistics set object.
     * @throws AgoUnrecoverableSystemException A system level exception occurred.
     * @throws AgoSecurityException            doesn't have access rights
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static AgiAdmStatSet getStatSetFromFile(File file)
            throws AgoUnrecoverableSystemException, AgoSecurityException, FileNotFoundException,
            IOException {
        checkClient();
        // The stream opened here is handed to the stat set and is not closed in this method.
        return new PvAdmStatSet(new FileInputStream(file));
    }

    /**
     * Thrown as an application error, so the caller sees the refusal as a normal message rather
     * than a system failure.
     */
    private static void checkClient() {
        if (g_runningInServer == true) {
            throw new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.RUNNING_IN_SERVER, null, null);
        }
    }

    /**
     * One-way switch; after this call, every factory in this class throws for the rest of the
     * process.
     */
    public static void setRunningInServer() {
        g_runningInServer = true;
    }
}
