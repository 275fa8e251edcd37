/*
 * The contract for CTS deployers: init with the deployment info and a descriptor element, then
 * call getDeploymentPlan; a log writer can be set and read at any time.
 */
package com.syrorio.srvtools.ctsdeploy;

import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.sun.cts.porting.DeploymentInfo;

import java.io.PrintWriter;

import org.jdom.Element;

public interface AgiCTSDeployer {
  
  public void init(DeploymentInfo info, Element element) 
  	throws AgoDeploymentException;
  
  public Element getDeploymentPlan()
    throws AgoDeploymentException;
  
  public void setLogWriter(PrintWriter writer);
  
  public PrintWriter getLogWriter();

}
