package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.DeployUtil;
import com.sun.cts.porting.DeploymentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * EAR deployer
 */
public class CTSEARDeployer extends CTSDeployer {

    /** The deployment information for this EAR */
    private DeploymentInfo m_deploymentInfo;

    /** The deployment plan for this EAR */
    private Document m_deploymentPlan;

    /** The file corresponding this EAR */
    private File m_earFile;

    /** A temp directory to use as needed */
    private File m_tempDir;

    /**
     * Construct a deployer for the supplied web base.	
     * @param webbase The web base to deploy to.
     * 
     */
    public CTSEARDeployer (WebBase webbase) throws AgoDeploymentException {
        // The display is always a new PvCommandLineDisplay, since this constructor takes none.
        super (webbase, new PvCommandLineDisplay());
    }

    /**
     * Initialize the deployer.  
     * @param info The deployment information from the J2EE-TS
     * @param unused Unused
     */
    public void init (DeploymentInfo info, Element unused) throws AgoDeploymentException {
        AgiMessageDisplay display = new PvCommandLineDisplay();
        m_deploymentInfo = info;
        m_earFile = new File (info.getEarFile());
        if (!m_earFile.exists())
            throw new AgoDeploymentException ("XXX - EAR does not exist at specified location");
        // The plan tree is earJarOptions > earJar > moduleList. The role map is appended to earJar
        // after moduleList.
        Element moduleListElement = new Element ("moduleList");
        Element jarElement = new Element ("earJar");
        jarElement.addContent (moduleListElement);
        Element rootElement = new Element ("earJarOptions");
        rootElement.addContent (jarElement);
        m_deploymentPlan = new Document (rootElement);
        Element roleMap = makeRoleMap (info);
        if (roleMap != null) jarElement.addContent (roleMap);
        // This fails unless the archive holds META-INF/application.xml.
        Document ddDoc = getDeploymentDescriptor (m_earFile, "META-INF/application.xml");
        if (ddDoc == null)
            throw new AgoDeploymentException ("Couldn't find deployment descriptor");
        List moduleElements = DeployUtil.getElementChildrenAsList (ddDoc.getRootElement(), "module");
        Element module = null;
        for (Iterator iter = moduleElements.iterator(); iter.hasNext();) {
            Element moduleElement = (Element) iter.next();
            Element deplPlanElement= null;

            // Each module element is tried in order as web, ejb, connector, then java. A module
            // with none of these is skipped and adds nothing to the plan.
            if ((module = moduleElement.getChild ("web")) != null) {
                CTSWARDeployer deployer = new CTSWARDeployer (m_webbase, display);
                deployer.init (m_deploymentInfo, module);
                deplPlanElement = deployer.getDeploymentPlan();
            } else if ((module = moduleElement.getChild ("ejb")) != null) {
                CTSEJBDeployer deployer = new CTSEJBDeployer (m_webbase, display);
                deployer.init (m_deploymentInfo, module);
                deplPlanElement = deployer.getDeploymentPlan();
            } else if ((module = moduleElement.getChild ("connector")) != null) {
                CTSRARDeployer deployer = new CTSRARDeployer (m_webbase, display);
                deployer.init (m_deploymentInfo, module);
                deplPlanElement = deployer.getDeploymentPlan();
            } else if ((module = moduleElement.getChild ("java")) != null) {
                CTSCARDeployer deployer = new CTSCARDeployer (m_webbase, display);
                deployer.init (m_deploymentInfo, module);
                deplPlanElement = deployer.getDeploymentPlan();
            }
            if (null != deplPlanElement) {
                Element deplPlanModuleElement = new Element ("module");
                deplPlanModuleElement.addContent (deplPlanElement);

                Element el;
                // An alt-dd entry is copied as text into the plan module, next to that module's
                // own plan.
                if ((el = moduleElement.getChild("alt-dd")) != null) {
                    Element altDD = new Element ("alternateDeplDesc");
                    altDD.setText (el.getText());
                    deplPlanModuleElement.addContent (altDD);
                }
                moduleListElement.addContent (deplPlanModuleElement);
            }
        }
    }

    public Element getDeploymentPlan () throws AgoDeploymentException {
        // Always throws, because an EAR plan is built as a whole document in init rather than as
        // an element.
        throw new AgoDeploymentException ("XXX - method not applicable to CTS EAR deployer");
    }

    /**
     * Set the base temp location for files.
     */
    public void setTempDir (File tempDir) {
        m_tempDir = tempDir;
    }	

    /**
     * Deploy the ear file.
     */
    public String deploy() throws AgoDeploymentException {
        // write the deployment plan to disk
        File tempDir = createTempDir();
        File planFile = saveDeploymentPlanToFile (tempDir);

        // form the command line
        String[] commandLine = getDeployCommandLine (planFile);

        // execute the command
        int status = -1;
        try {
            status = AgoCommandLineProcessor.processCommandStandAloneWithStatus (commandLine);
        } catch (Exception e) {
            // Any exception from the command processor is wrapped, so callers see only
            // AgoDeploymentException.
            throw new AgoDeploymentException ("XXX -", e);
        }
        // Only status 0 counts as success. Any other status, including the initial -1, throws.
        if (status == 0) {
            log ("EAR " + m_earFile + " was deployed");
            return null;
        } else {
            final String res = "Deploy of EAR " + m_earFile + " failed with status " + status;
            log (res);
			throw new AgoDeploymentException (res);
        }
    }

    public String[] getDeployCommandLine (File planFile) {
        // CTS_CLASSPATH takes precedence. Otherwise this JVM's own class path is passed after
        // "-c".
        String comp_clpath = System.getProperty ("CTS_CLASSPATH");
        if (comp_clpath == null)
            comp_clpath = System.getProperty ("java.class.path");
        String commandLine[] = {
            "DeployEAR", 
            m_webbase.getHost().getName(), m_webbase.getName(), 
            m_earFile.toString(),
            "-f",
            planFile.toString(),
            "-c",
            comp_clpath,
            "-o",
            "-i",
            "-v",
            "3",
            "-x"
        };
        return commandLine;
    }

    /**
     * Writes the deployment plan to the supplied temporary directory
     * @param dir The directory to write the deployment plan to
     * @return A File object pointing to the deployment plan
     */	
    private File saveDeploymentPlanToFile (File dir) throws AgoDeploymentException {
        File planFile = makePlanFile (dir);		
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream (planFile);
            XMLOutputter outputter = new XMLOutputter();
            outputter.output (m_deploymentPlan, fos);
        } catch (Exception e) {
            // A write failure is printed and then thrown, so the deploy command does not run with
            // a partial or empty plan.
            e.printStackTrace();
            throw new AgoDeploymentException ("Couldn't write deployment plan", e);
        } finally {
            if (fos != null) try {fos.close();} catch (IOException e) {}
        }
        return planFile;
    }

    /**
     * Return a temp directory to the caller.	
     */
    private File createTempDir() {
        if (m_tempDir == null) {
            //  create temp directory, use TEMP dir if available
            String temppath = System.getProperty ("TEMP");
            // Unlike CTSDeployment, this falls back to a fixed directory instead of failing. mkdir
            // creates only the last path level, so the parent must already exist.
            if (temppath == null) {	//  use default directory for TEMP
                temppath = "D:\\temp";
            }
            m_tempDir = new File (temppath, "CTSDeploy" + Long.toString (System.currentTimeMillis()));
            m_tempDir.mkdir();	
        }
        return m_tempDir;
    }

    /**
     * Builds the plan file name from the EAR file name, with the
     * ".ear" extension replaced by ".plan.xml".
     * @param tempDir Temporary directory to use
     * @return A file reference in the temporary directory
     */
    private File makePlanFile (File tempDir) {
        String planFileName = m_earFile.getName();
        final String earExt = ".ear";
        // The last ".ear" found is cut even if it is not at the end. For example "app.ear" becomes
        // "app.plan.xml", and "app.zip" becomes "app.zip.plan.xml".
        int idx = planFileName.lastIndexOf (earExt);
        if (idx >= 0)
            planFileName = planFileName.substring (0, idx);
        planFileName = planFileName + ".plan.xml";
        return new File (tempDir, planFileName);
    }
}
