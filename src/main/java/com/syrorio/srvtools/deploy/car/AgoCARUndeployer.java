/*
 * Removes a deployed CAR in two steps. It looks up the CAR's metadata object under the jars area
 * of the objectstore by deployment name and undeploys it. It then reads ClientJarName from that
 * metadata and undeploys the matching class jar. When no metadata is found it returns quietly
 * without removing anything. init hands the undeploy info to the AgoCARDeployer superclass and
 * should be called before undeploy.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoUndeployInfo;

public class AgoCARUndeployer extends AgoCARDeployer {

    public AgoCARUndeployer(AgiMessageDisplay display, AgiDeployer parent) {
        super(display, parent);
    }

    public void init (AgoUndeployInfo undeployInfo) throws AgoDeploymentException {
        super.init(undeployInfo);
    }

    public void undeploy() throws AgoDeploymentException { 
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("undeploy(): Entering");

        String strLoc = new StringBuffer("SilverStream/Objectstore/Jars/").append(m_undeployInfo.getDeploymentName()).toString();
        // The metadata is fetched before it is undeployed because the client jar name is read from
        // it afterwards.
        AgMetaData deployMeta = (AgMetaData)m_deploymentTarget.getDeployedObject(strLoc);
        if (null == deployMeta) {
            if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("undeploy(): CAR AgMetaData returned from server is null.");
            return;
        }
        
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) deployMeta.DEBUGDump();
        
        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("undeploy(): Undeploying CAR AgMetaData");
        try {
            m_deploymentTarget.undeploy(strLoc);
        } catch (Exception e) {
            // A failure here is passed on with the caller's force flag, while the jar step below
            // always passes true.
            processUndeploymentException(e, m_undeployInfo.forceUndeploy());
        }

        if(deployDebug(AgiDeployInfo.VERBOSE_DEBUG)) displayMessage("undeploy(): Undeploying CAR JAR");
        String strJar = deployMeta.getStringValue("ClientJarName", null);
        if (strJar != null) {
            strLoc = new StringBuffer("SilverStream/Classes/Jars/").append(strJar).toString();
            try {
                m_deploymentTarget.undeploy(strLoc);
            } catch (Exception e) {
                processUndeploymentException(e, true);
            }
        } else {
            // Printed whatever the verbosity level, unlike the debug messages above.
            displayMessage("undeploy(): cannot undeploy CAR JAR");
        }
    } 
}
