package com.syrorio.srvtools.deploy.rar;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

/**
 * Class used to undeploy an RAR deployed to Silverstream.
 * 
 */
public class AgoRARUndeployer extends AgoRARDeployer 
{
	public AgoRARUndeployer(AgiMessageDisplay display, AgiDeployer parent)
	{
		super(display, parent);
	}

	/**
	 * Method to remove the deployed RAR from the target.
	 * 
	 * @exception com.syrorio.srvtools.deploy.AgoDeploymentException is thrown if an error is encountered and the
	 * 															 undeploy isn't using the "forceUndeploy" option.
	 */
	public void undeploy() throws AgoDeploymentException
	{
		if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
			displayMessage("Beginning deployment removal for RAR " + getDisplayName());

		String deployedObjectLocation = getDeploymentObjectLocation();

		if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
			displayMessage("Undeploying RAR " + getDisplayName() + " at " + deployedObjectLocation);

		// The metadata is fetched before the target undeploy runs, because the JAR list below is
		// read from it and may not be retrievable afterwards.
		AgMetaData deployMeta = (AgMetaData)m_deploymentTarget.getDeployedObject(deployedObjectLocation);

		// With no metadata the RAR is treated as not deployed: nothing is undeployed and no
		// exception is thrown, even without forceUndeploy.
		if (null == deployMeta)
		{
			if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
				displayError("RAR " + getDisplayName() + " deployment AgMetaData returned from the target is null.");
			return;
		}
		else
		{
			if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
			{
				displayMessage("Deployment AgMetaData for RAR " + getDisplayName() + " is ");
				deployMeta.DEBUGDump();
			}
		}

		try
		{
			m_deploymentTarget.undeploy(deployedObjectLocation);
		}
		catch (Exception e)
		{
			// When forceUndeploy is set, execution continues here so the JARs are still removed
			// even if the RAR itself failed to undeploy.
			processUndeploymentException(e, m_undeployInfo.forceUndeploy());
		}

		// Undeploy the Resource Adapter JARs
		String jars[] = (String [])deployMeta.getProperty("ResourceAdapterJARs");
		
		// Level 2 takes this branch at any verbosity of 2 or more, so the level 3 branch is never
		// reached once level 2 is enabled.
		if (deployDebug(AgiDeployInfo.VERBOSE_MEDIUM))
			displayMessage("Undeploying JARs for RAR " + getDisplayName());
		else if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
			displayMessage("Undeploying JARs for RAR " + getDisplayName() + ":");
			
		undeployJars(jars, m_undeployInfo.forceUndeploy());

		if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
			displayMessage("Finished deployment removal for RAR " + getDisplayName());
	}

	/**
	 * Method to undeploy JARs that were deployed as part of an RARs deployment.
	 * 
	 * @param	jars		The JARs to be undeployed
	 * @param	ignoreErrors	if false, an exception will be thrown if there is a problem.  If true,
	 * 			errors will be ignored.
	 *
	 * @exception com.syrorio.srvtools.deploy.AgoDeploymentException is thrown if an error is encountered and the
	 * 															 undeploy isn't using the "forceUndeploy" option.
	 */ 
	void undeployJars(String jars[], boolean ignoreErrors) throws AgoDeploymentException
	{
		// A RAR whose metadata has no ResourceAdapterJARs property yields null here and is
		// accepted as an empty list.
		if (null == jars)
			return;	// Nothing to undeploy
			
		for (int i = 0; i < jars.length; i++)
		{
			try
			{
				// Each entry is a name relative to the JAR path, not a full location.
				String jarLocation = getJarsPath() + jars[i];
				
				if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
					displayMessage("Undeploying JAR at " + jarLocation + " for RAR " + getDisplayName());

				m_deploymentTarget.undeploy(jarLocation);
			}
			catch (Exception e)
			{
				// Each JAR is tried on its own, so with ignoreErrors set one failure does not stop
				// the remaining JARs from being undeployed.
				processUndeploymentException(e, ignoreErrors);
			}
		}	
	}
}
