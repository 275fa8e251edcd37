package com.syrorio.srvtools.deploy.ear;

import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

import java.io.File;

/**
 * EAR deployment information
 *
 */

public class AgoEARDeployInfo extends AgoDeployInfo
{
	/**
	 * Passed to each WAR module's deploy info in EARModuleDeployer.init; no other module type
	 * reads it.
	 */
	private boolean m_ignoreErrors;
	/**
	 * Like m_ignoreErrors, this is forwarded only to WAR module deploy info.
	 */
	private boolean m_saveTempLocalCharset;
	private String m_deployedObjectName;
	/**
	 * Forwarded only to EJB modules as their remote jar name; unset means null is passed on.
	 */
	private String m_remoteJarLocation;
        /**
         * Stays null unless the constructor is given a module list; the getter returns null in
         * that case.
         */
        private String m_moduleList=null;

	/**
	 * Constructor.
	 * 
	 * @param deployMethod
	 * @param deploymentArchive
	 * @param deploymentPlanFile Java File reference to the Deployment Plan file
	 * @param moduleList
	 * @param alternateDeplDescriptor File of the alternate deployment descriptor
	 * @param userClasspath String specifying the user classpath
	 * @param verboseLevel Verbosity level for the deployer
	 * @param overwriteDeployment specifies whether its ok to overwrite existing deployed objects with the same name
	 * @param skipXMLValidation Skip XML validation
	 * @param skipEJBValidation Skip EJB validation
	 * @throws AgoDeploymentException
	 */
	public AgoEARDeployInfo(AgiDeploymentTarget deployMethod, File deploymentArchive, File deploymentPlanFile, 
                                String moduleList, File alternateDeplDescriptor, String userClasspath, int verboseLevel,
				boolean overwriteDeployment, boolean skipXMLValidation, boolean skipEJBValidation)
			throws AgoDeploymentException
	{
		super(deployMethod, deploymentArchive, deploymentPlanFile, alternateDeplDescriptor, 
		        userClasspath, verboseLevel, overwriteDeployment, skipXMLValidation, skipEJBValidation);
                // The module list is kept here rather than passed to the superclass, which takes
                // no such argument.
                m_moduleList=moduleList;
	}

	/**
	 * Specify whether to ignore certain errors, i.e. "project has no servlets"
	 * 
	 * @param ignore
	 */
	public void setIgnoreErrors( boolean ignore )
	{
		m_ignoreErrors = ignore;
	}

	/**
	 * Get the value of the ignore errors flag
	 * 
	 * @return boolean
	 */
	public boolean getIgnoreErrors()
	{
		return m_ignoreErrors;
	}

	/**
	 * Set the value of the save temp local charset flag
	 * 
	 * @param save
	 */
	public void setSaveTempLocalCharset( boolean save )
	{
		m_saveTempLocalCharset = save;
	}

	/**
	 * Get the value to for the save temp local charset flag
	 *  
	 * @return boolean
	 */
	public boolean getSaveTempLocalCharset()
	{
		return m_saveTempLocalCharset;
	}

	/**
	 * Specify the remote jar location
	 * 
	 * @param jarLocation String denoting the remote jar name/dde name
	 */
	public void setRemoteJarLocation( String jarLocation )
	{
		m_remoteJarLocation = jarLocation;
	}
	
	/**
	 * Get the remote JAR location - to be used for EJB jars alone
	 *
	 * @return jarName String denoting the remote jar name/dd name
	 */
	public String getRemoteJarLocation()
	{
		return m_remoteJarLocation;
	}
	
       public String getModuleList(){
          return m_moduleList;
       }
}
