/*
 * Carries the settings for one CAR deployment. Both constructors pass every argument unchanged to
 * AgoDeployInfo: one takes a deployment-plan file, the other a parsed plan Document with its
 * relative path. The only addition is the alternate jar location, null until setAltLocation is
 * called; PvCARDeployer sets it from its -d option.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployInfo;

import java.io.File;

import org.jdom.Document;

// class used to initialize deployer
public class AgoCARDeployInfo extends AgoDeployInfo {
    private String                m_altlocation          = null;  // jar location override as a path string - "/foo/bar"
    
    public AgoCARDeployInfo(AgiDeploymentTarget deploymentTarget, File deploymentArchive, File dpFile, File altDDFile, 
        String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation) {
        super(deploymentTarget, deploymentArchive, dpFile, altDDFile, userClasspath, 
                verboseLevel, overwriteDeployment, skipXMLValidation);
    }

    public AgoCARDeployInfo(AgiDeploymentTarget deploymentTarget, File deploymentArchive, String relativePath, Document dpDocument, 
            File altDDFile, String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation) {
        super(deploymentTarget, deploymentArchive, relativePath, dpDocument, altDDFile, userClasspath, 
                verboseLevel, overwriteDeployment, skipXMLValidation);
    }
	  
    public String getAltLocation() {
        return m_altlocation; 
    }

    public void setAltLocation(String altLoc) {
        m_altlocation = altLoc;
    }

    public String toString() {
        // Identifies the info only by its deployment target, as seen in PvCARDeployer's debug
        // output.
        return new StringBuffer("AgoCARDeployInfo: ").append(getDeploymentTarget().getTarget()).toString();
    }
}
