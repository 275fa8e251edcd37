package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgiDeployer;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.ear.AgoEARDeployer;

/**
 * Undeploys an EJB jar from the server.
 */
public class AgoEJBUndeployer extends AgoEJBDeployer
{
	public AgoEJBUndeployer( AgiMessageDisplay mesgReceiver, AgiDeployer parentDeployer )
	{
		super( mesgReceiver, parentDeployer);
	}

	// -- AgiDeployer interface
	/**
	 * Undeploying the objects from server.
	 *
	 * @exception AgoDeploymentException if an error occurs undeploying an object
	 */
	public void undeploy() throws AgoDeploymentException
	{
		// -- Validty of tests
		checkInit( false );

		// -- If we are going to be noisy at all...
		if( deployDebug(AgiDeployInfo.VERBOSE_LOW) )
		{
			displayMessage( "Entering undeploy()" );
		}

		try
		{
			// A null result skips the type and version checks and goes straight to removal.
			AgMetaData meta = retrieveMetaData();
			if ( meta != null )
			{
				String type = meta.getType();
				// Only objects whose metadata type is "EJBJar" may be undeployed here; any other
				// type stops the undeploy.
				if ( !"EJBJar".equals(type) )
				{
					System.out.println("The object on server that you are trying to overwrite is not a EJB!\nStop.");
					// Like any other non-deployment exception, this is rethrown wrapped in an
					// AgoDeploymentException.
					throw new IllegalStateException();
				}
				String version = DeploymentVersion.getDeploymentVersion( meta );

				// m_ifEJB11 is set from the recorded deployment version; an unrecognised version
				// falls back to the checks below.
				if ( "40EJB".equals( version ) )
				{
					m_ifEJB11 = false;
				}
				else if ( "40EJB11".equals( version ) )
				{
					m_ifEJB11 = true;
					System.out.println("Trying to undeploy an EJB11...");
				}
				else
				{
					System.out.println("The EJB was deployed to 3.7 or 4.0 beta server. Trying to undeploy it from 4.0 server.");
					// A standalone jar defaults to EJB 1.1 and only changes when the runtime info
					// records a container version other than 1.
					if ( standalone() )
					{
						m_ifEJB11 = true;
						AgMetaData ejbInfo =
							meta.findChild( "EJBInfo", null, null );
						if ( ejbInfo != null )
						{
							AgMetaData runtimeInfo =
								ejbInfo.findChild( "EJBRuntimeInfo",
												   null, null );
							if ( runtimeInfo != null )
							{
								int containerVersion =
									runtimeInfo.getIntValue(
										"EJBContainerVersion", 1 );

								if ( 1 != containerVersion )
								{
									m_ifEJB11 = false;
								}
							}
						}
					}
					else
					{
						// When not standalone, the parent deployer must be an AgoEARDeployer, or
						// the cast throws ClassCastException.
						AgoEARDeployer parent =
							(AgoEARDeployer)getParentDeployer();
						if ( parent.ifParentEAR12() )
						{
							m_ifEJB11 = true;
						}
						else
						{
							m_ifEJB11 = false;
						}
					}
				}
			}

			// Removal runs even when the metadata is null, and meta is then passed on as null.
			removeServerDeployedObject();
			// -- Remove the Server jars
			removeServerJars( meta );

		}
		// -- This really shouldn't happen...
		catch( AgoDeploymentException ex )
		{
			// The stack trace is printed, then the same exception is rethrown unchanged.
			ex.printStackTrace();
			throw ex;
		}
		// -- Undexpected error condition...
		catch( Exception ex )
		{
			ex.printStackTrace();
			throw new AgoDeploymentException( ex );
		}

		// -- If we are going to be noisy at all...
		if( deployDebug(AgiDeployInfo.VERBOSE_LOW) )
		{
			displayMessage( "Done in undeploy()" );
		}
	}

}
