package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.util.PathHelper;
import com.syrorio.shr.xml.JDOMUtil;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.war.WARDPConstants;
import com.sun.cts.porting.DeploymentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A <code>CTSDeployer</code> for WARS.
 *
 * Performs a standalone deploy.
 */
public class CTSWARDeployer extends CTSDeployer implements WARDPConstants
{

    // the DeploymentInfo object for us to use
    private DeploymentInfo m_info;

    // the EAR element that contains the warJar
    private Element m_earDDElement;
    File m_warFile;
    File m_tempDir;

    public CTSWARDeployer(WebBase svr, AgiMessageDisplay messageDisplay)
    {
        super(svr, messageDisplay);

        m_info = null;
        m_earDDElement = null;
        m_warFile = null;
        m_tempDir = null;
    }
    /**
     * Set the temp directory so that we can write out the
     * deployment plans.
     */

    public void setTempDir(File tempDir)
    {
        m_tempDir = tempDir;
    }

    /**
     * Inits the deploy process.
     */
    public void init(DeploymentInfo info)
            throws AgoDeploymentException
    {
        m_info = info;
        // Init the war location
        m_warFile = new File(info.getEarFile());
        if (!m_warFile.exists())
        {
            throw new AgoDeploymentException("XXX - " +
                                             "WAR does not exist at specified location" + m_warFile);
        }

    }


    public void deploy()
            throws AgoDeploymentException
    {
        // get the deployment plan
        Element warJarOptions = new Element("warJarOptions");
        // The plan element from getDeploymentPlan becomes the only child of the warJarOptions
        // root, which is the document written to the plan file.
        warJarOptions.addContent(getDeploymentPlan());
        Document dpDoc = new Document(warJarOptions);

        // write the deployment plan to the temp dir
        String planFileName = PathHelper.getBaseFileName(m_warFile.getName(), true) + ".plan.xml";
        // The plan file is named after the WAR's base name, so deploying two WARs with the same
        // file name into one temp dir makes the second overwrite the first plan.
        File deplPlanFile = new File(m_tempDir, planFileName);

        FileOutputStream fos = null;
        try
        {
            // write the deployment plan out to the temp dir, then call the command line
            // Deploy
            fos = new FileOutputStream(deplPlanFile);
            XMLOutputter outputter = new XMLOutputter();
            outputter.output(dpDoc, fos);

        }
        catch (Exception e)
        {
            // A failed write is printed and thrown, so the command line below does not run with a
            // missing or partial plan file.
            e.printStackTrace();
            throw new AgoDeploymentException("XXX - problem writing deployment plan " + deplPlanFile, e);
        }
        finally
        {
            if (null != fos)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {}
            }
        }

        // The plan file must be fully written and closed before this point, because the deploy
        // command reads it by path.
        String[] commandLine = getDeployCommandLine(deplPlanFile);
        // Stays -1 only if the call throws, and that case is rethrown, so any status tested below
        // came from the command.
        int status = -1;
        try
        {
            status = AgoCommandLineProcessor.processCommandStandAloneWithStatus(commandLine);
        }
        catch (Exception e)
        {
            throw new AgoDeploymentException("XXX - problem deploying Standalone WAR", e);
        }

        // Only a zero status counts as success; every other value is logged and raised as a
        // deployment failure.
        if (status == 0)
        {
            log("WAR " + m_warFile.getName() + " was deployed");
        }
        else
        {
            String res = "Deploy of WAR " + m_warFile.getName() + " failed with status " + status;
            log(res);
            throw new AgoDeploymentException(res);
        }

    }

    public String[] getDeployCommandLine(File planFile)
    {
        // Argument order is positional: command, host name, server name, WAR path, then options;
        // "-d" takes the WAR's file name and "-f" the plan path.
        String[] commandLine = {"DeployWAR",
                                m_webbase.getHost().getName(),
                                m_webbase.getName(),
                                m_warFile.toString(),
                                "-d", m_warFile.getName(),
                                "-f", planFile.toString(),
                                "-o", "-i", "-v", "99", "-x"};

        return commandLine;
    }

    /**
     * Used when the WAR sits inside an EAR; a non-null earDDElement makes getDeploymentPlan read
     * the descriptor from the EAR instead of the WAR file.
     */
    public void init(DeploymentInfo info, Element earDDElement)
            throws AgoDeploymentException
    {
        // Sanity check
        if ((info == null) || (earDDElement == null))
        {
            throw new IllegalArgumentException();
        }

        // check the element name
        if (!earDDElement.getName().equalsIgnoreCase("web"))
        {
            throw new AgoDeploymentException("XXX The Element passed in as the " +
                                             "DD for this WAR file is not 'web'.");
        }

        m_info = info;
        m_earDDElement = earDDElement;

    }


    /**
     * This method supports two use cases:
     * 1. the WAR is deployed stand alone, in which case the DD and the
     *    web resource info are read from the WAR file itself
     * 2. the WAR is deployed in the context of an EAR, in which case the DD
     *    is read from the WAR inside the EAR
     *
     * We must find & parse four things:
     * a. the DeploymentDescriptor of the warJar,
     * b. the context root
     * c. the RuntimeDescriptors
     * d. the warJar name
     *
     * @return the Element that defines the deployment plan for this warJar
     */
    public Element getDeploymentPlan()
            throws AgoDeploymentException
    {
        String webURI = null;
        Document ddDocument = null;

        DeploymentInfo.WebResource webInfo = null;
        Vector webResources;

        // We'll have one WAR element in this list for this WAR/EAR
        webResources = null;
        // A null EAR element means init(DeploymentInfo) was used, and m_warFile must already be
        // set.
        if (null == m_earDDElement) // STAND-ALONE WAR DEPLOY
        {
            try
            {
                webURI = m_warFile.getPath();
                ddDocument = getDeploymentDescriptor( m_warFile, "WEB-INF/web.xml" );

                String[] runtimes = m_info.getRuntimeFiles();
                // Replaces m_info with one built from the WAR path and the old runtime files, so
                // later calls see only this WAR's info.
                m_info = new DeploymentInfo(webURI,runtimes);

                webResources = m_info.getWebResources();
                // Only the first web resource is used; an empty list throws here and is wrapped
                // below.
                webInfo = (DeploymentInfo.WebResource) webResources.get(0);
                System.out.println("WWWW STEP1: webInfo is " + webInfo);
                // The plan records the bare file name, not the full path that was used to read the
                // descriptor.
                webURI = m_warFile.getName();

            }
            catch( Exception e )
            {
                e.printStackTrace();
                throw new AgoDeploymentException( e );
            }
        }
        else // FETCH FROM EAR
        {
            // webResources is read from m_info as given to init; unlike the stand-alone branch, no
            // new DeploymentInfo is built.
            webResources = m_info.getWebResources();
            // Get the web URI
            webURI = m_earDDElement.getChildText("web-uri");
            if (webURI == null)
            {
                throw new AgoDeploymentException("XXX - could not get " +
                                                 "web-uri from EAR DD.");
            }

            // Now get the DD from the file.
            ddDocument = getDeploymentDescriptor(new File(m_info.getEarFile()),
                                                 webURI, "WEB-INF/web.xml");
            if (ddDocument == null)
            {
                throw new AgoDeploymentException("XXX - Could not get " +
                                                 "DD from WAR file.");
            }

            // use the first web resource in the DeploymentInfo object
            webInfo = (DeploymentInfo.WebResource) webResources.get(0);

        }

        Element dp = new Element("warJar");
        JDOMUtil.addChildText(dp, "isEnabled", "true");

        // Add the context root as the single entry of the "urls"
        // element in the deployment plan
        String contextRoot = webInfo.contextRoot;
        // A null or empty context root leaves out the "urls" element entirely, not as an empty
        // list.
        if (contextRoot != null && contextRoot.length() > 0)
        {
            Element urlsElement = new Element("urls");
            Element urlElement = new Element("el");
            urlElement.setText(contextRoot);
            urlsElement.addContent(urlElement);
            dp.addContent(urlsElement);
        }

        // add the WAR jar name to the deployment plan
        JDOMUtil.addChildText(dp, "warJarName", webURI);

        // Get the list of EJB refs & add them to the deployment plan
        Vector ejbRefs = webInfo.ejbs;
        Element ejbRefList = getEJBReferenceListElement(ejbRefs);
        // Each reference list is added only when its builder returns non-null, so no empty list
        // elements appear in the plan.
        if (null != ejbRefList)
        {
            dp.addContent(ejbRefList);
        }

        // Get the list of Resource Refs
        Vector infoResRefs = webInfo.resources;
        Element ddRootElement = ddDocument.getRootElement();
        // The descriptor's resource-ref entries are matched against the web resource's own list to
        // build the plan entries.
        List ddResRefs = ddRootElement.getChildren("resource-ref");
        Element resRefList = getResourceReferenceListElement(infoResRefs, ddResRefs);
        if (resRefList != null)
        {
            dp.addContent(resRefList);
        }

        // Get the list of Resource Env Refs
        Vector infoResEnvRefs = webInfo.envReferences;
        List ddResEnvRefs = ddRootElement.getChildren("resource-env-ref");
        Element resEnvRefList = getResourceEnvReferenceListElement(infoResEnvRefs, ddResEnvRefs);
        if (resEnvRefList != null)
        {
            dp.addContent(resEnvRefList);
        }
        return dp;
    }
}
