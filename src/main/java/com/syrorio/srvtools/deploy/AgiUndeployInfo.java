/*
 * Holds the input for undeploying by name: the target, the deployment name, a verbosity level on
 * the same scale as AgiDeployInfo, and a force flag.
 */
package com.syrorio.srvtools.deploy;

public interface AgiUndeployInfo {
    public static final int VERBOSE_OFF = 0;
    public static final int VERBOSE_LOW = 1;
    public static final int VERBOSE_MEDIUM = 2;
    public static final int VERBOSE_HIGH = 3;
    public static final int VERBOSE_DEBUG = 99;

    public AgiDeploymentTarget getDeploymentTarget();
    public String getDeploymentName();
    public int getVerboseLevel();
    public boolean forceUndeploy();
}
