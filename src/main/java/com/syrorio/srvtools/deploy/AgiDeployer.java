/*
 * Describes a component that deploys or undeploys a single archive. It is set up through one of
 * two init overloads, taking either an AgiDeployInfo or an AgiUndeployInfo. It then offers steps
 * named validate, resolve, codegen, compile, createDeploymentObjects and deploy, plus undeploy and
 * cleanup. Every step that can fail reports the failure as an AgoDeploymentException.
 */
package com.syrorio.srvtools.deploy;

import java.util.List;
import java.util.Map;

public interface AgiDeployer {
	public void init(AgiDeployInfo deployInfo) throws AgoDeploymentException;
	public void init(AgiUndeployInfo undeployInfo) throws AgoDeploymentException;
	public String getClasspath() throws AgoDeploymentException;
	public String getClientJarName();
	public void setClasspath(String v);
	public void setClassLoader(ClassLoader v);
	public void validate() throws AgoDeploymentException;
	public void resolve(List defaultDBS, Map defaultProperties) throws AgoDeploymentException;
	public void codegen() throws AgoDeploymentException;
	public void compile() throws AgoDeploymentException;
	public void createDeploymentObjects() throws AgoDeploymentException;
	public void deploy() throws AgoDeploymentException;
	public AgiDeployInfo getDeployInfo();
	public List getEJBReferences() throws AgoDeploymentException;
	public void cleanup();
	public String getName();
	public String getDeployedName();
	public void undeploy() throws AgoDeploymentException;
	public int getDeployerType();
}
