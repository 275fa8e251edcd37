package com.syrorio.srvtools.deploy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Collects EJB home and remote interfaces by loading every class file found in the added
 * directories and jar files and testing it against EJBHome and EJBObject.
 */
public class AgoEJBInterfaceFinder {
	private ClassLoader m_loader = null;
	private List m_directoryList = null;
	private List m_jarList = null;
	private List m_interfacesList = null;
	private Class m_ejbHome = null;
	private Class m_ejbObject = null;
	private final boolean m_verbose;
	
	/**
	 * Creates an EJB interface finder. To use this class, 
	 * you must first addDirectory() or addJarFile() one or more 
	 * directories or jar files to search. Note that directories 
	 * are searched recursively. Jar files can also contain nested
	 * directories.
	 *
	 * @param loader The Java classloader to use to load the classes.
	 */
	public AgoEJBInterfaceFinder(ClassLoader loader, boolean verbose) {
		// The loader must reach both the javax.ejb types and the searched classes, or nothing will
		// be found.
		if (loader == null)
			throw new IllegalArgumentException();
		m_loader = loader;
		m_verbose = verbose;
	}
	
	/**
	 * Adds a directory to be searched. 
	 * 
	 * @param directory This is a directory to add to the search path.
	 */
	public void addDirectory(File directory) {
		// Rejected at add time so the search never meets a missing path.
		if ((directory == null) || (!directory.exists()) || (!directory.isDirectory()))
			throw new IllegalArgumentException(); 
		if (m_directoryList == null)
			m_directoryList = new ArrayList();
		m_directoryList.add(directory);
	}
	
	/**
	 * Adds a jar file to be searched. 
	 * 
	 * @param jarFile This is a jar file to add to the search path.
	 */	
	public void addJarFile(File jarFile) {
		if ((jarFile == null) || (!jarFile.exists()))
			throw new IllegalArgumentException(); 
		if (m_jarList == null)
			m_jarList = new ArrayList();
		m_jarList.add(jarFile);
	}
	
	/**
	 * This returns a list of EJB home and remote interfaces
	 * found during the search. Each of the elements in this
	 * list are an instance of java.lang.Class.
	 */
	public List getInterfaces() throws Exception {
		// Every call runs a fresh search and returns a new list, so repeated calls reload all
		// classes.
		this.search();
		return m_interfacesList;
	}
	
	/**
	 * Initiate the search.
	 */
	private void search() throws Exception {
		// The list is created before the early return, so callers get an empty list rather than
		// null when nothing was added.
		m_interfacesList = new ArrayList();
		if ((m_directoryList == null) && (m_jarList == null))
			return;
			
		// The EJB base types come from the same loader as the candidates; loaded through another
		// loader, isAssignableFrom would fail to match them.
		m_ejbHome = m_loader.loadClass("javax.ejb.EJBHome");
		m_ejbObject = m_loader.loadClass("javax.ejb.EJBObject");
		
		if (m_directoryList != null) { // start search
			int count = m_directoryList.size();
			for (int i = 0; i != count; i++) {
				searchDirectory((File)m_directoryList.get(i), null, m_interfacesList);
			}
		}
		if (m_jarList != null) {
			int count = m_jarList.size();
			for (int i = 0; i != count; i++) {
				searchJar((File)m_jarList.get(i), m_interfacesList);
			}
		}
	}
	
	/**
	 * Recursively checks the class files below a directory,
	 * using the subdirectory names as the package name.
	 */
	private void searchDirectory(File directory, String packageName, List interfacesList) {
		// listFiles returns null when the directory cannot be read; that case is treated as empty.
		File[] files = directory.listFiles();
		if ((files == null) || (files.length == 0))
			return;
		int count = files.length;
		for (int i = 0; i != count; i++) {
			File currFile = files[i];
			
			if (currFile.isDirectory()) { // recursive
				String newPackage = currFile.getName();
				if (packageName != null) 
					newPackage = packageName + "." + newPackage;
				// No else follows, so a directory whose name ends in .class is also checked as a
				// class.
				this.searchDirectory(currFile, newPackage, interfacesList);
			}
			String name = currFile.getName();
			if (name.endsWith(".class")) {
				// Drops the 6 characters of ".class": "Foo.class" in directory a/b gives
				// "a.b.Foo".
				String newPackage = name.substring(0, name.length() - 6);
				if (packageName != null) 
					newPackage = packageName + "." + newPackage;
				checkEJBInterface(newPackage, interfacesList);
			}
		}
	}
	
	/**
	 * Checks the class entries of a jar file.
	 */
	private void searchJar(File jar, List interfacesList) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(jar);
			Enumeration entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				String name = entry.getName();
				if (name.endsWith(".class")) {
					// Entry names use '/' separators, so "a/b/Foo.class" becomes "a.b.Foo";
					// the name is converted to dotted form before loading.
					name = name.substring(0, name.length() - 6).replace('/', '.');
					this.checkEJBInterface(name, interfacesList);
				}
			}	
		}
		catch (ZipException ze) {
			ze.printStackTrace();
		}
		catch (IOException ioex) {
			ioex.printStackTrace();
		}
		finally {
			// Close failures are ignored so they cannot hide the result of the scan.
			try {if (zipFile != null) zipFile.close();} catch (IOException ex) {}
		}	
	}
	
	private void checkEJBInterface(String className, List interfacesList) {
		try {
			Class cls = m_loader.loadClass(className);
			// Subtypes count as well, so any interface or class extending EJBHome or EJBObject is
			// collected.
			if (m_ejbHome.isAssignableFrom(cls) || m_ejbObject.isAssignableFrom(cls))
				interfacesList.add(cls);
		}
		catch (Throwable ex) { // classes that cannot be loaded are skipped
			if (m_verbose) {
				System.out.println("WARNING: exception: " + ex);
				ex.printStackTrace();
			}
		}
	}
}
