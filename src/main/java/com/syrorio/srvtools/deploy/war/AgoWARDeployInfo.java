/*
 * Holds the settings for one WAR deployment. The constructors pass the shared target, archive,
 * plan and option values to AgoDeployInfo, and setters add the WAR-only flags and the context root
 * afterwards. PvWARDeployer builds it with the first constructor, then sets the charset and
 * ignore-errors flags from the t and i switches.
 */
package com.syrorio.srvtools.deploy.war;

import com.syrorio.srvtools.deploy.AgiDeploymentTarget;
import com.syrorio.srvtools.deploy.AgoDeployInfo;

import java.io.File;

import org.jdom.Document;

public class AgoWARDeployInfo extends AgoDeployInfo
{
	private boolean				m_saveTempLocalCharset		= false;
	private boolean				m_ignoreErrors				= false;
	/**
	 * Stays null until setContextRoot is called, because neither constructor sets it.
	 */
	private String				m_contextRoot;

	public AgoWARDeployInfo(AgiDeploymentTarget target, File deploymentArchive, File dpFile, File altDDFile, String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation)
	{
		super(target, deploymentArchive, dpFile, altDDFile, userClasspath, verboseLevel, overwriteDeployment, skipXMLValidation);
	}

	/**
	 * Takes an already parsed plan document and its relative path in place of a plan file.
	 */
	public AgoWARDeployInfo(AgiDeploymentTarget target, File deploymentArchive, String relativePath, Document dpDocument, File altDDFile, String userClasspath, int verboseLevel, boolean overwriteDeployment, boolean skipXMLValidation)
	{
		super(target, deploymentArchive, relativePath, dpDocument, altDDFile, userClasspath, verboseLevel, overwriteDeployment, skipXMLValidation);
	}

	public boolean getSaveTempLocalCharset()
	{
		return m_saveTempLocalCharset;
	}

	public void setSaveTempLocalCharset(boolean saveTempLocalCharset)
	{
		m_saveTempLocalCharset = saveTempLocalCharset;
	}

	public boolean getIgnoreErrors()
	{
		return m_ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors)
	{
		m_ignoreErrors = ignoreErrors;
	}

	public String getContextRoot()
	{
		return m_contextRoot;
	}

	public void setContextRoot(String contextRoot)
	{
		m_contextRoot = contextRoot;
	}

	@Override
	public String toString()
	{
		// The text shows only the target string, so two infos for the same target print the same.
		return new StringBuffer("AgoWARDeployInfo: ").append(getDeploymentTarget().getTarget()).toString();
	}

}
