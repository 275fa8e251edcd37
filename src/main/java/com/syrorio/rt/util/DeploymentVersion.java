package com.syrorio.rt.util;

/**
 * Keeps in a deployed object's meta data which deployment layout wrote it ("40EJB", "40EJB11",
 * "40EAR", "40EAR12"), so undeployers know how to take it apart.
 */
public class DeploymentVersion
{
	public static final String META_DEPLOYMENT_VERSION = "DeploymentVersion";

	public static void setDeploymentVersion(AgMetaData meta, String version)
	{
		meta.setValue(META_DEPLOYMENT_VERSION, version);
	}

	/** The version stored in the meta data, or null when none is. */
	public static String getDeploymentVersion(AgMetaData meta)
	{
		// null is the default returned when no version is stored.
		return meta.getStringValue(META_DEPLOYMENT_VERSION, null);
	}
}
