package com.syrorio.shr.resourceloader;

import java.util.Vector;

/**
 * What was found in a jar: its name, its manifest, and the JavaBeans and enterprise beans its
 * manifest names (class names, dot separated).
 */
public class JarInfo
{
	private String m_name;
	private AgManifest m_manifest;
	/**
	 * The getters return these vectors themselves, so a caller adding to them changes this object;
	 * names keep the order added, duplicates included.
	 */
	private Vector m_beans = new Vector();
	private Vector m_enterpriseBeans = new Vector();

	public JarInfo(String name, AgManifest manifest)
	{
		m_name = name;
		// The manifest may be null when the jar has none.
		m_manifest = manifest;
	}

	public String getName()
	{
		return m_name;
	}

	/** @return the manifest, or null when the jar has none */
	public AgManifest getManifest()
	{
		return m_manifest;
	}

	public void addBean(String className)
	{
		m_beans.addElement(className);
	}

	public void addEnterpriseBean(String className)
	{
		m_enterpriseBeans.addElement(className);
	}

	/** @return the class names of the JavaBeans */
	public Vector getBeans()
	{
		return m_beans;
	}

	/** @return the class names of the enterprise beans */
	public Vector getEnterpriseBeans()
	{
		return m_enterpriseBeans;
	}
}
