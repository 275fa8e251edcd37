/*
 * Holds the settings for deploying or undeploying one EJB jar to a deployment target. Each
 * constructor passes its arguments unchanged to AgoDeployInfo, and the class adds only a remote
 * jar name and a text form. The two constructors differ in how the generated deployment descriptor
 * arrives: as a File, or as an already parsed JDOM Document with its path.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployInfo;

import java.io.File;

import org.jdom.Document;

/**
 * Wrapper class for all the information needed to deploy/undeploy a single EJB
 * onto a target application server
 */
public class AgoEJBDeployInfo extends AgoDeployInfo
{

	/**
	 * Stays null until setRemoteJarName is called; the getter returns whatever was set last,
	 * including null.
	 */
	private String m_remoteJarName = null;


	public AgoEJBDeployInfo( AgiDeploymentTarget newTarget, File deploymentArchive,
			  					File autogenedDeploy, File userSuppliedDeploy,
								String userClasspath, int verbose, boolean overwriteDeployment,
               					boolean skipXMLVal, boolean skipEJBVal )
	{
		super( newTarget, deploymentArchive, autogenedDeploy, userSuppliedDeploy,
			   userClasspath, verbose, overwriteDeployment, skipXMLVal, skipEJBVal );
	}


	public AgoEJBDeployInfo( AgiDeploymentTarget newTarget, File deploymentArchive,
			  					String autogenedPath, Document autogenedDeploy, File userSuppliedDeploy,
								String userClasspath, int verbose, boolean overwriteDeployment,
               					boolean skipXMLVal, boolean skipEJBVal )
	{
		super( newTarget, deploymentArchive, autogenedPath, autogenedDeploy, userSuppliedDeploy,
			   userClasspath, verbose, overwriteDeployment, skipXMLVal, skipEJBVal );
	}

	public String getRemoteJarName()
	{
		return m_remoteJarName;
	}
	public void setRemoteJarName( String jarName )
	{
		m_remoteJarName = jarName;
	}


	/**
	 * The text comes from the target's getTarget(); if getDeploymentTarget() returns null, this
	 * throws NullPointerException.
	 */
	public String toString()
	{
		return "AgoEJBDeployInfo: " + getDeploymentTarget().getTarget();
	}

}
