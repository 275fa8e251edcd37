package com.syrorio.srvtools.deploy;

/**
 * This class represents options to undeploy Silver Server Deployments:
 * - the target; the source will always be a deployed catalog
 * - the deployment name: a path a deployed Silver components in a Silver
 *   Server such as /REPO/java.lang.
 * - the logging level: 0 for normal; or 1 for more verbose
 * - forceUndeploy: whether to force undeploying a component even if
 *   there are other components that depend on it.
 */
public class AgoUndeployInfo implements AgiUndeployInfo
{
    private AgiDeploymentTarget m_target = null;

    private String              m_deploymentName = null;

    private int                 m_verboseLevel = 0;

    private boolean             m_forceUndeploy = false;

    /**
     * AgoUndeployInfo constructor.
     *
     * @param target The undeploy target.
     * @param deploymentName A deployed Silver components in a Silver
     * Server such as /REPO/java.lang.
     * @param verboseLevel The logging level: 0 for normal; or
     * 1 for more verbose
     * @param forceUndeploy true to force undeploying a component even if
     *  there are other components that depend on it.
     *
     * @exception AgoDeploymentException on error.
     */
    public AgoUndeployInfo(AgiDeploymentTarget target, String deploymentName,
                           int verboseLevel, boolean forceUndeploy)
                           throws AgoDeploymentException
    {
        // Both required arguments are checked here, so the getters never return a null target or
        // name.
        if (null == target)
        {
            throw new AgoDeploymentException(DeployResources
                                          .getString(DeployResources.ERROR_NULL_UNDEPLOYMENT_TARGET));
        }

        if (null == deploymentName)
        {
            throw new AgoDeploymentException(DeployResources
                                            .getString(DeployResources.UNDEPLOYMENT_NAME_UNSPECIFIED));
        }

        m_target = target;
        // The verbose level is stored unchecked; the documented values are 0 and 1.
        m_verboseLevel = verboseLevel;
        m_forceUndeploy = forceUndeploy;

        m_deploymentName = deploymentName;
    }

    /**
     * Get the deployment target.
     *
     * @return the deployment target.
     */
    public AgiDeploymentTarget getDeploymentTarget()
    {
        return(m_target);
    }

    /**
     * Get the component name.
     *
     * @return the component name.
     */
    @Override
    public String getDeploymentName()
    {
        return m_deploymentName;
    }

    /**
     * Get the verbose level: 0 for normal; or 1 for more verbose
     *
     * @return the verbose level: 0 for normal; or 1 for more verbose
     */
    public int getVerboseLevel()
    {
        return m_verboseLevel;
    }

    /**
     * Get the boolean specifying whether to force undeploying regardless
     * of whether there are dependent components.
     *
     * @return the boolean specifying whether to force undeploying regardless.
     */
    @Override
    public boolean forceUndeploy()
    {
        return m_forceUndeploy;
    }
}
