// Stand-in for com.sun.cts.porting.CTSDeploymentInterface of the J2EE compatibility test harness
// (not served by any registry): the porting interface through which the harness deploys
// applications and connectors on the server under test.
package com.sun.cts.porting;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;

public interface CTSDeploymentInterface {
	void init(PrintWriter writer);

	String getAppClientArgs(Properties p);

	String deploy(DeploymentInfo info) throws CTSDeploymentException;

	boolean isDeployed(Properties p) throws CTSDeploymentException;

	void undeploy(Properties p) throws CTSDeploymentException;

	void deployConnector(Properties p) throws CTSDeploymentException;

	void undeployConnector(Properties p) throws CTSDeploymentException;

	boolean isConnectorDeployed(Properties p) throws CTSDeploymentException;

	Hashtable getInteropJNDINames(DeploymentInfo[] infoArray);
}
