/*
 * Represents the server that a deployer talks to. It holds a target string, answers whether a
 * named deployment exists, returns the deployed objects and their type, and deploys or undeploys
 * by name. The archive and the plan are passed as Object, so their concrete form is left to each
 * implementation.
 */
package com.syrorio.srvtools.deploy;

public interface AgiDeploymentTarget {
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CAR = 1; 
	public static final int TYPE_EJB = 2;
	public static final int TYPE_WAR = 3;
	public static final int TYPE_RAR = 4;
	public static final int TYPE_EAR = 5;
	public static final int TYPE_JAR = 6;
	public String getTarget();
	public void setTarget(String target);
	public boolean isDeployed(String name) throws AgoDeploymentException;
	public Object getDeployedObject(String name) throws AgoDeploymentException;
	public Object getDeployedObjects(String name) throws AgoDeploymentException;
	public int getDeployedObjectType(String name) throws AgoDeploymentException;
	public void deploy(String name, Object archive, Object plan) throws AgoDeploymentException;
	public Exception getDeploymentException();
	public void undeploy(String name) throws AgoDeploymentException;
}
