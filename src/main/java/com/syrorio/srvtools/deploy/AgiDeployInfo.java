/*
 * Carries everything one deployment needs: the target to deploy to, the archive, a deployment plan
 * given either as a file or as a parsed JDOM document, an alternate descriptor, a user classpath,
 * a verbosity level, and flags for overwriting and for skipping validation.
 */
package com.syrorio.srvtools.deploy;

import java.io.File;

import org.jdom.Document;

public interface AgiDeployInfo {
	/**
	 * The higher this value, the more verbose to be.
	 * 0 means turn verbose output off.
	 */
	public static final int VERBOSE_OFF = 0;
	public static final int VERBOSE_LOW = 1;
	public static final int VERBOSE_MEDIUM = 2;
	public static final int VERBOSE_HIGH = 3;
	public static final int VERBOSE_DEBUG = 99;
	
	public AgiDeploymentTarget getDeploymentTarget();
	public File getDeploymentArchive();
	public String getRelativePath();
	public File getDeploymentPlanFile();
	public Document getDeploymentPlanDocument();
	public File getAltDeploymentDescriptor();
	public String getUserClasspath();
	public int getVerboseLevel();
	public boolean overwriteDeployment();
	public boolean skipEJBValidation();
	public boolean skipXMLValidation();
}
