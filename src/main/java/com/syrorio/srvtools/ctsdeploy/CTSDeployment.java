package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.impl.misc.JarHelper;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.rtsutil.Host;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.sun.cts.porting.CTSDeploymentException;
import com.sun.cts.porting.CTSDeploymentInterface;
import com.sun.cts.porting.DeploymentInfo;
import com.sun.cts.util.CTSPropertyManager;
import com.sun.cts.util.PropertyNotSetException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Implementation of the interface called by the J2EE-TS.
 */
public class CTSDeployment implements CTSDeploymentInterface {
    /** A pointer to the logging writer  */
    private PrintWriter m_log;
    /** A pointer to the host we're deploying to */
    private Host m_host;
    /** A pointer to the Silverstream instance we're deploying to */
    private WebBase m_webbase;
    /** The SS_ROOT directory to use */
    private String m_root;
    /** Used for displaying messages */
    private AgiMessageDisplay m_display;
    /** The location to use for temp files */
    private File m_tempDir;
    

    public void init (PrintWriter out) {
        m_log = out;
        CTSPropertyManager p = CTSPropertyManager.getCTSPropertyManager();
        String root = ".";
        try {
            // If the property is unset, the exception is swallowed and the root stays ".", the
            // current directory.
            root = p.getProperty("com.syrorio.cts.root");
        } catch (PropertyNotSetException ex) { }
        m_root = root;
        // Runtime initialisation needs m_root, so the root must be assigned before this call.
        AgRuntime.initForCTS(getArgs());
        m_display = new PvCommandLineDisplay();
    }

    public static void main (String args[]) {
        try {
            if (args.length < 1) {
                System.out.println("SSSW CTS Deployer: Syntax: java CTSDeployment <ear-file> <runtime-file.xml>*");
                System.exit(1);
            }
                        
            CTSDeployment deployment = new CTSDeployment();
            deployment.init (new PrintWriter (System.out, true));
            System.out.println("Client args are " + deployment.getAppClientArgs (System.getProperties ()));            
                    
            int runtimecount;
            String earFile;
            //  deploy all the ear files; each must be followed by at least one runtime.xml
            for (int earidx = 0; earidx < args.length; earidx += (runtimecount+1)) {
                // look for ear file
                earFile = args[earidx];
                runtimecount = 0;
                // Runtime files run until the next argument ending in ".ear" or the end of args,
                // so a runtime file whose name ends in ".ear" would be read as the next ear.
                for (int i=earidx+1; i < args.length; i++) {
                    if (args[i].endsWith(".ear")) {
                        break;
                    } else {
                        runtimecount++;
                    }
                }
                // An ear followed directly by another ear or by nothing is rejected, so
                // DeploymentInfo is never built with an empty runtime array.
                if (runtimecount == 0) {
                    System.out.println("Must have at least one runtime file per ear");
                    System.exit(1);
                }
                
                String[] runtimeFiles = new String[runtimecount];
                System.arraycopy(args, earidx+1, runtimeFiles, 0, runtimecount);
            
                // deploy ear with runtimes now....
                DeploymentInfo info = null;
                try {
                    System.out.println("Make DeploymentInfo for ear '" + earFile + "'");
                    info = new DeploymentInfo(earFile, runtimeFiles);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    System.exit(1);
                }
                catch (DeploymentInfo.ParseException e) {
                    e.printStackTrace();
                    System.exit(1);
                }
                System.out.println("Deploy ear '" + earFile + "'");
                String runtimeInfo = deployment.deploy (info);
                
                // log messages
                String message = "Application: \t" + earFile + "\n" + "\n" + runtimeInfo;
                System.out.println (message);
            } // for each set of ear and runtimes
            // The exit is explicit so the process ends even if runtime initialisation left other
            // threads running.
            System.exit (0);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Returns a string containing the SS_ROOT, the J2EE flag, the host name,
     * web base name, client name and execute args for this J2EE app.
	 */
    public String getAppClientArgs (Properties p) {
        // The result is a single space-separated string. An unset client_name appears as the text
        // "null", and an unset executeArgs leaves a trailing space.
        String j2eeFlag = "-SS_J2EE";
        try {
            CTSPropertyManager ctsprops = CTSPropertyManager.getCTSPropertyManager();
            String hostname = ctsprops.getProperty("deployment_host.1");
            // This sets m_host and m_webbase, which the string built below reads. A missing host
            // property becomes an unchecked exception rather than a deployment failure.
            setupHost (hostname);
        } catch (PropertyNotSetException ex) {
            System.out.println("deployment_host.1 property not set in test props!");
            ex.printStackTrace();
            throw new AgoApplicationException (ex, "No deployment host when getting app client args!");
        }
        String executeArgs = p.getProperty ("executeArgs");
        if (executeArgs == null)
            executeArgs = "";
        
        String res = "-SS_ROOT=" + m_root + " " +
               j2eeFlag + " " + m_host.getName() + " " + m_webbase.getName() +
               " " + p.getProperty ("client_name") +
               " " + executeArgs;
        return res;
    }

    /**
     * Deploy this J2EE app.
     * @param info A container for all deployment information
     */
    public String deploy(DeploymentInfo info) throws CTSDeploymentException {
        // Every public entry point calls setupHost first, because the helpers below read m_host
        // and m_webbase set by the most recent call.
        String hostname = info.getProperty ("deployment_host");
        setupHost (hostname);
        String sApp = info.getEarFile();
        
        // The type is chosen from the last three characters of the name, case-insensitively. A
        // name shorter than three characters throws StringIndexOutOfBoundsException.
        if (sApp.substring(sApp.length() - 3).equalsIgnoreCase ("jar")) {
            try {
                CTSEJBDeployer deployer = new CTSEJBDeployer (m_webbase, m_display);
                deployer.setTempDir (createTempDir());
                deployer.setLogWriter (m_log);
                deployer.init (info);
                deployer.deploy();
            } catch (AgoDeploymentException ex) {
                m_log.println ("Caught exception " + ex.getMessage());
                ex.printStackTrace (m_log);
                ex.printStackTrace (System.out);
                throw new CTSDeploymentException ("Exception " + ex.getMessage() +
                    " occurred while deploying EJB '" + sApp + "'");
            }
        } else if (sApp.substring(sApp.length() - 3).equalsIgnoreCase ("war")) {
            try {
                CTSWARDeployer deployer = new CTSWARDeployer (m_webbase, m_display);
                deployer.setTempDir (createTempDir());
                deployer.setLogWriter (m_log);
                deployer.init (info);
                deployer.deploy();
            } catch (AgoDeploymentException ex) {
                m_log.println ("Caught exception " + ex.getMessage());
                ex.printStackTrace (m_log);
                ex.printStackTrace (System.out);
                throw new CTSDeploymentException ("Exception " + ex.getMessage() +
                    " occurred while deploying WAR '" + sApp + "'");
            }
        } else { // treat everything else as an EAR
            try {
                CTSEARDeployer deployer = new CTSEARDeployer (m_webbase);
                deployer.setTempDir(createTempDir());
                deployer.setLogWriter(m_log);
                deployer.init(info, null);
                deployer.deploy();
            } catch (AgoDeploymentException ex) {
                m_log.println ("Caught exception " + ex.getMessage());
                ex.printStackTrace (m_log);
                ex.printStackTrace (System.out);
                throw new CTSDeploymentException ("Exception " + ex.getMessage() +
                    " occurred while deploying ear file '" + sApp + "'");	
            } catch (Exception ex) {
                m_log.println ("Caught exception " + ex.getMessage());
                ex.printStackTrace (m_log);
                ex.printStackTrace (System.out);
                throw new CTSDeploymentException ("Exception " + ex.getMessage() +
                    " occurred while deploying ear file '" + sApp + "'");	
            }
        }
		
        // Always returns null on success. Failures are reported only by exception.
        return null;
    }

    
    /**
     * Returns true if this file is already deployed, false otherwise.
     * @param p  The same properties that were passed to deploy
     */
    public boolean isDeployed (Properties p) throws CTSDeploymentException {
        String sApp = p.getProperty("ear_file");
        String hostname = p.getProperty ("deployment_host");
        setupHost (hostname);
	
        try {
            File earFile = new File (sApp);
            // Only the file's base name is used, with dots turned into underscores in
            // getDeployedURL; for example "x/app.ear" is checked as "app_ear".
            URL destURL = getDeployedURL (earFile.getName());
            return AgoURLHelper.exists (destURL);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CTSDeploymentException ("Exception occurred on ear file '" + sApp + "' checking deployment");
        }
    }

    /**
     * Undeploy this J2EE app
     */
    public void undeploy(Properties p) throws CTSDeploymentException {
        String sApp = p.getProperty ("ear_file");
        String hostname = p.getProperty ("deployment_host");
        setupHost (hostname);

        try {
            File earFile = new File (sApp);

            // Removal is by base name with dots replaced, matching the name that isDeployed checks
            // for.
            String[] delCommandLine = getUndeployCommandLine (earFile);
            AgoCommandLineProcessor.processCommandStandAlone (delCommandLine);

            System.out.println ("EAR " + sApp + " was deleted");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CTSDeploymentException ("Exception occurred while undeploying "
                + "ear file '" + sApp + "'");
        }
    }

    /**
     * Deploy a connector
     */
    public void deployConnector (Properties props) throws CTSDeploymentException {
        String hostname = props.getProperty ("deployment_host");
        String rarFileName = props.getProperty ("rar_file");
        setupHost (hostname);
        try {
            CTSRARDeployer deployer = new CTSRARDeployer (m_webbase, m_display);
            deployer.setTempDir (createTempDir());
            deployer.setLogWriter (m_log);
            deployer.init (props);
            deployer.deploy();
        } catch (AgoDeploymentException ex) {
            m_log.println ("Caught exception " + ex.getMessage());
            ex.printStackTrace (m_log);
            ex.printStackTrace (System.out);
            throw new CTSDeploymentException ("Exception " + ex.getMessage() +
                    " occurred while deploying rar file '" + rarFileName + "'");	
        }
    }

    /**
     * Undeploy a connector
     */
    public void undeployConnector(Properties p) throws CTSDeploymentException {
        String rarFileName = p.getProperty ("rar_file");
        String hostname = p.getProperty ("deployment_host");
        setupHost (hostname);

        try {
            File rarFile = new File (rarFileName);

            String[] delCommandLine = getUndeployCommandLine (rarFile);
            // DeployRAR deploys a connector under its archive's own name ("ra.rar"), not with the
            // dot replaced as for an EAR ("app_ear").
            delCommandLine[3] = rarFile.getName();
            AgoCommandLineProcessor.processCommandStandAlone (delCommandLine);

            System.out.println ("RAR " + rarFileName + " was deleted");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CTSDeploymentException ("Exception occurred while undeploying "
                + "RAR file '" + rarFileName + "'");
        }	
    }

    /**
     * Returns true if this connector is already deployed, false otherwise.
     * @param p  The same properties that were passed to deploy
     */
    public boolean isConnectorDeployed (Properties p) throws CTSDeploymentException {
        String rarFileName = p.getProperty ("rar_file");
        String hostname = p.getProperty ("deployment_host");
        setupHost (hostname);

        try {
            File rarFile = new File (rarFileName);
            // deployed under the archive's own name, see undeployConnector
            URL destURL = JarHelper.getJarMetaLocation (AgoURLHelper.getServerURL (m_webbase.getURL()),
                m_webbase.getName(), rarFile.getName());
            return AgoURLHelper.exists (destURL);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CTSDeploymentException ("Exception occurred on rar file '" + rarFileName + "' checking deployment");
        }
    }

    /**
     * Returns a Hashtable containing mappings for interop JNDI names.
     * @param infoArray An array of DeploymentInfo objects, one for each application
     * @return A Hashtable containing String interop JNDI name as key and 
     * the converted String name as value.
     */
    public Hashtable getInteropJNDINames(DeploymentInfo[] infoArray) {
        Hashtable jndiNameTable = new Hashtable();
        // A null array yields an empty table rather than an exception. Connector resources never
        // add entries.
        if (infoArray == null) return jndiNameTable;
        int count = infoArray.length;
        for (int i=0; i < count; i++) {
            // Process EJB Resources
            Vector ejbJarResources = infoArray[i].getEjbJars();
            if (ejbJarResources != null) {
                int jCount = ejbJarResources.size();
                for (int j=0; j < jCount; j++) {
                    DeploymentInfo.EJBJar ejbJarResource = 
                        (DeploymentInfo.EJBJar)ejbJarResources.elementAt(j);
                    Vector ejbResources = ejbJarResource.getEjbResources();
                    if (ejbResources != null) {
                        int kCount = ejbResources.size();
                        for (int k=0; k < kCount; k++) {
                            DeploymentInfo.Ejb ejb = 
                                (DeploymentInfo.Ejb)ejbResources.elementAt(k);
                            processEJBVector(ejb.ejbs, jndiNameTable);
                        }
                    }
                }
            }
            // Process Web Resources
            Vector webResources = infoArray[i].getWebResources();
            if (webResources != null) {
                int jCount = webResources.size();
                for (int j=0; j < jCount; j++) {
                    DeploymentInfo.WebResource webResource = 
                        (DeploymentInfo.WebResource)webResources.elementAt(j);
                    processEJBVector(webResource.ejbs, jndiNameTable);
                }
            }
            // Process Application Client Resources
            Vector appClientResources = infoArray[i].getAppClientResources();
            if (appClientResources != null) {
                int jCount = appClientResources.size();
                for (int j=0; j < jCount; j++) {
                    DeploymentInfo.AppClient appClientResource = 
                        (DeploymentInfo.AppClient)appClientResources.elementAt(j);
                    processEJBVector(appClientResource.ejbs, jndiNameTable);
                }
            }
            // No Action for Connector Resources
        }

        return jndiNameTable;
    }

    /*
     * A helper method to Interop method, processes the references that are bound
     * to JNDI names. 
     * 
     * @param ejbReferences Vector of EJBReferences as part of deployment descriptor
     * @param jndiNameTable Hashtable passed by Interop method.  Anything added to this
     * by this function will insert key value pairs... String interop JNDI name as key and 
     * the converted String name as value.
     */ 
    private void processEJBVector(Vector ejbReferences, Hashtable jndiNameTable) {
        if (ejbReferences == null) return;
        int count = ejbReferences.size();
        for (int i=0; i < count; i++) {
            DeploymentInfo.EjbReference ejbReference =
                (DeploymentInfo.EjbReference)ejbReferences.elementAt(i);
            String jndiName = ejbReference.jndi;
            // Duplicate JNDI names overwrite earlier entries. A null name makes Hashtable.put
            // throw NullPointerException.
            jndiNameTable.put(jndiName, convertJNDIName(jndiName));
        }
    }

    /*
     * Maps a JNDI Name as defined in deployment descriptors to its new name.
     */
    private String convertJNDIName(String riJNDIName) {
        /* 
         * For now, simply return same name so that if this function is called,
         * there isn't a run-time error.
         */
        return riJNDIName; 
    }

    /**
     * Look up the Host object based on the given host name.
     * @param hostname The host name 
     */
    private void setupHost (String hostname) {
        try {
            // The Host lookup comes first because the web base is taken from that host. Checked
            // failures become an unchecked AgoApplicationException.
            m_host = Host.fromName (hostname);
            m_webbase = m_host.getSilvermaster();
        } catch (AgoException ex) {
            throw new AgoApplicationException (ex, "Error connecting to host " + hostname);
        }
    }

    /**
     * Get the EAR file name, with the extension removed.
     */
    private String getEarContextName (String earName) {
        File earFile = new File (earName);
        String baseName = earFile.getName();
        int dot = baseName.lastIndexOf (".");
        if (dot != -1)
            return baseName.substring (0, dot);
        else
            return baseName;
    }

    /**
     * Makes the command line for undeploying an archive file.
     */
    private String[] getUndeployCommandLine (File file) {
        // For example "app.ear" becomes "app_ear", the same form getDeployedURL checks for.
        String earName = file.getName().replace ('.', '_');
        String commandLine[] = {
            "Undeploy", m_host.getName(), m_webbase.getName(), earName
        };
        return commandLine;
    }

    private String[] getArgs() {
        String[] args = { "-SS_ROOT=" + m_root };
        return args;
    }

    /**
     * Get the canonical name of the deployed archive URL.
     */
    private URL getDeployedURL (String appName) throws MalformedURLException {
        URL serverURL = AgoURLHelper.getServerURL (m_webbase.getURL());
        return JarHelper.getJarMetaLocation (serverURL, m_webbase.getName(), appName.replace ('.', '_'));
    }

    /** 
     * Create the temporary directory if needed.
     * @return The temp dir
     */
    private File createTempDir() {
        // The directory is created once per instance and reused by every later deploy on it. The
        // millisecond suffix keeps names apart between runs.
        if (m_tempDir == null) {
            //  create temp directory under the TEMP dir, which is required
            String temppath = System.getProperty ("TEMP");
            // Unlike the EAR deployer, this one requires the TEMP system property and has no
            // fallback.
            if (temppath == null) {
                throw new RuntimeException ("The TEMP environment variable must be set.");
            }
            m_tempDir = new File (temppath, "CTSDeploy" + Long.toString (System.currentTimeMillis()));
            // The result of mkdirs is ignored, so failure to create the directory shows up only
            // later, when files are written into it.
            m_tempDir.mkdirs();
        }
        return m_tempDir;
    }
}
