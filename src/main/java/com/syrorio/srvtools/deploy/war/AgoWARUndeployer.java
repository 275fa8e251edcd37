/*
 * Undeploys a WAR. It first checks that the deployer has been initialized, then reads the server's
 * metadata and refuses to go on if the object there is not a WAR. It reports version mismatches,
 * then removes the deployed object and its server jars.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;

public class AgoWARUndeployer extends AgoWARDeployer
{
	public AgoWARUndeployer(AgiMessageDisplay display, AgiDeployer parentDeployer)
	{
		super(display, parentDeployer);
	}

	@Override
	public void undeploy() throws AgoDeploymentException
	{
		checkInit(false);

		if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
			displayMessage("Entering undeploy()");


		try
		{
			AgMetaData meta = retrieveMetaData();
			if (meta != null)
			{
				String type = meta.getType();
				if ( ! "WarFile".equals(type))
				{
					System.out.println("The object on server that you are trying to overwrite is not a WAR!\nStop.");
					// Thrown without a message; the generic catch below wraps it in
					// AgoDeploymentException.
					throw new IllegalStateException();
				}
				String version = DeploymentVersion.getDeploymentVersion(meta);
				// Any version other than 40EAR only prints a note, and undeployment still
				// continues.
				if ( ! "40EAR".equals(version))
				{
					if ("40EAR12".equals(version))
						System.out.println("Trying to undeploy a WAR inside EAR12...");
					else
					 System.out.println("The WAR was deployed to 3.7 or 4.0 beta server. Trying to undeploy from 4.0 server.");
				}
			}


			removeServerDeployedObject();
			// Also runs when no metadata was found, in which case meta is passed on as null.
			removeServerJars(meta);
		}
		catch (AgoDeploymentException ex)
		{
			// Deployment exceptions are rethrown unchanged; other exceptions are wrapped below.
			ex.printStackTrace();
			throw ex;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new AgoDeploymentException(ex);
		}

		if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
			displayMessage("Done in undeploy()");
	}
}
