package com.syrorio.des.impl.deploy;

import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.des.impl.ejbintrospect.EJBRef;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.des.impl.jarconverter.JarConverter;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DeploymentVersion;
import com.syrorio.rt.util.MDHelper;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgManifest;
import com.syrorio.shr.resourceloader.JarResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvClassLoader;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.FileUtil;
import com.syrorio.shr.util.JarUtil;
import com.syrorio.shr.util.PathHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EARDeplHelper extends DeplHelper
{
	private static final String DD = "meta-inf/application-client.xml";

	// list of jar names used by the modules in the deployment plan
	private ArrayList m_usedJarsList;

	private ArrayList m_internalUsedJarsList;

	private ArrayList m_earJarsList;//list of the jar names defined in EAR
	private ArrayList m_moduleJarsList; //list of jar names that are modules defined in DeplDesc
	private ArrayList m_utilityJarsList; //list of jar names that
	// are not modules in DeplDesc
	public EARDeplHelper( String sourceEARName, AgMetaData deplPlanMeta,
		URL webbaseURL )
	{
		super( sourceEARName, deplPlanMeta, webbaseURL );
	}

	/**
	 * Set up the name fields from the EAR name.<p>
	 * The settings for these names will be used when uploading the contents
	 * of the EAR file.
	 * <dl>
	 * <dt>m_deplPlanName
	 * <dd> The deployment plan name is computed from the EAR name by
	 * stripping any "dir/" prefix, stripping the ".ear" extension,
	 * and adding the deployment plan suffix.
	 * <dt>m_deployedObjectName
	 * <dd> the base name of the given deployed name if one is given,
	 * otherwise of the EAR name, with an ".ear" extension
	 * <dt>m_deployedObjectURL
	 * <dd> generated from the context URL and jar objects path from AGC, and
	 * the name of the deployed object (i.e. of the EarFile metadata object
	 * that will be created)
	 * <dt>m_mangleName
	 * <dd> the same base name followed by "___".
	 * </dl>
	 *
	 * @param names	receives the archive file name, archive name, archive URL,
	 *	deployed object URL and whether the archive is on disk
	 * @param nameInDeplPlan	the name for the deployed EAR, or null if none set
	 * @return	true if the archive name was set and names were set.
	 *          false means that m_archiveName was not set, so no
	 * 			names were set.
	 */

	public boolean setupEARJarNames( ArrayList names, String nameInDeplPlan ) throws Exception
	{
		String ear;

		try
		{
    		// A failure of setupArchiveNames is not fatal: the catch branch derives the same names
    		// if m_archiveName was set before the failure.
    		super.setupArchiveNames( "earJarName" );
		}
		catch( Throwable e )
		{
			if( Misc.emptyString( m_archiveName ) )
			{
				return false;
			}
			ear = PathHelper.getBaseFileName( m_archiveName, true );
			// The plan name always comes from the archive name, computed before nameInDeplPlan can
			// replace ear.
			m_deplPlanName = ear + DeployerRSrc.getIC().getString( DeployerRSrc.STR_DEPLOYED );
			if (nameInDeplPlan != null)
    			ear = PathHelper.getBaseFileName(nameInDeplPlan,true);
    		if (ear.indexOf(" ") != -1)
    			throw new IllegalStateException("Deployed object shouldn't contain white space, please either specify correct name from command line or specify earJarName in Deployment Plan to meet this requirement.");
			m_deployedObjectName = ear+".ear";
    		m_deployedObjectURL = new URL( m_webbaseURL,AGC.getJarObjectsPath() +
    			m_deployedObjectName );
    		// Same three-underscore suffix as the normal path below; mangleName relies on this
    		// prefix.
    		m_mangleName = ear + "__" + "_";

			// Callers read names by position: archive file name, archive name, archive URL,
			// deployed object URL, on-disk flag.
			names.add( m_archiveFileName );
			names.add( m_archiveName );
			names.add( m_archiveURL );
			names.add( m_deployedObjectURL );
			names.add ( new Boolean (m_archiveIsOnDisk));
			return true;
		}
		if( Misc.emptyString( m_archiveName ) )
		{
			return false;
		}
		ear = PathHelper.getBaseFileName( m_archiveName, true );
		m_deplPlanName = ear + DeployerRSrc.getIC().getString( DeployerRSrc.STR_DEPLOYED );
		if (nameInDeplPlan != null)
			ear = PathHelper.getBaseFileName(nameInDeplPlan,true);
		if (ear.indexOf(" ") != -1)
			throw new IllegalStateException("Deployed object shouldn't contain white space, please either specify correct name from command line or specify earJarName in Deployment Plan to meet this requirement.");
		m_deployedObjectName = ear+".ear";
		m_deployedObjectURL = new URL( m_webbaseURL,AGC.getJarObjectsPath() +
			m_deployedObjectName );
		m_mangleName = ear + "___";

		names.add( m_archiveFileName );
		names.add( m_archiveName );
		names.add( m_archiveURL );
		names.add( m_deployedObjectURL );
		names.add ( new Boolean( m_archiveIsOnDisk));
		return true;
	}


	/**
	 * Unzip the EAR into a temporary directory, remember that directory
	 * and read the application deployment descriptor
	 *
	 * @return	the temporary directory containing the EAR
	 *			contents
	 */
	public File readEARJar() throws Exception
	{
		outputMessage( m_ic.getString( DeployerRSrc.STR_EXTRACTING_EAR ), 1 );
		InputStream     appXmlStream     = null;
		boolean     foundDeplDesc   = false;
		// create the directory in the compile cache temp directory
		m_tempDir = createTempDir();

		// unzip the EAR into it
		JarUtil.unzip( m_archiveURL, m_tempDir );
		outputMessage( m_ic.getString( DeployerRSrc.STR_TASK_COMPLETE ), 1 );

		// create a JarResourceRetriever for this EAR
		outputMessage( m_ic.getString( DeployerRSrc.STR_READING_DESCRIPTOR ), 1 );
		URL archiveURL = m_archiveURL;
		File archiveFile = null;
		if (m_archiveIsOnDisk) {
		    archiveFile = new File(m_archiveFileName);
		    archiveURL = AGC.buildUrlFromFile(archiveFile);
		}
		// update the cached retrievers for this archive before reading the descriptor
		PvResourceRetrieverCache.updateJarRetrievers(archiveURL);
		if (m_archiveIsOnDisk)
		    m_jarRetriever = PvResourceRetrieverCache.getJarResourceRetriever( archiveFile );
		else
		    m_jarRetriever = PvResourceRetrieverCache.getJarResourceRetriever(m_archiveURL);

		// read the deployment descriptor meta-inf/application.xml
		try {
			appXmlStream = m_jarRetriever.getResourceAsInputStream(
			    "meta-inf/application.xml");
			AgMetaData appMeta = XMLToMetaDataParser.parse( appXmlStream );
			// m_descMeta is the application element that getModules and getRoleList read; it must
			// be set before createDeployedObject runs.
			m_descMeta = appMeta.findChild( "application", "AgDomType", "1", false);
			outputMessage( m_ic.getString( DeployerRSrc.STR_TASK_COMPLETE ), 1 );
			return m_tempDir;
		}
		finally
		{
			if (appXmlStream != null) appXmlStream.close();
		}
	}

    /**
     * Create a directory to hold the exploded EAR archive.
     */
	private File createTempDir() throws FileNotFoundException, IOException
	{
		String ear = PathHelper.getBaseFileName( m_archiveName, true );
		String rootDir = m_compileCache.getTempDirectory() + ear;
		File localEarRootDir = new File( rootDir );

		// Removes any contents left from an earlier run so the unzip starts empty.
		if( localEarRootDir.exists() ) FileUtil.rm( localEarRootDir );
		localEarRootDir.mkdirs();
		return localEarRootDir;
	}

	/**
	 * Create the EAR deployed object
	 */
	public void createDeployedObject() throws Exception
	{
		m_deplObjMeta = new AgMetaData();
		m_deplObjMeta.setType( "EarFile" );
		m_runMeta = m_deplObjMeta;

		// set the metadata and deployment version numbers
		MDHelper.setMetaDataVersion( m_runMeta,
			JarConverter.CURRENT_VERSION );
		DeploymentVersion.setDeploymentVersion( m_runMeta,
			"40EAR12" );

		// set the name of the deployed object
		m_runMeta.setValue( "Name", m_deployedObjectName );

		// set the deployment plan urls into the "URL" attribute
		m_runMeta.setValue( "URL", m_deplPlanMeta.getStringArrayValue( "urls" ) );

		// Roles come first because addModules, through getDeplPlanMeta, merges m_rolesPlanMeta
		// into each module plan.
		addRoles();

		addModules();
	}

	/**
	 *	Add each role in the descriptor into the
	 * 	EAR deployed object (runMeta).
	 */
	private void addRoles() throws AgoException
	{
		m_rolesPlanMeta = m_deplPlanMeta.findChild(
			"roleMap", null, null );

		m_roleMapList = getRoleList( m_rolesPlanMeta );

		if( m_roleMapList == null ) return;

		int count = m_roleMapList.length;
		if( count == 0 ) return;

		// m_roleMapList holds role/user pairs, so only every second entry (odd indexes) is kept;
		// an odd trailing entry is dropped, e.g. 5 entries give 2 names.
		String[] roleList = new String[count/2];
		count = roleList.length;

		for( int i = 0; i < count; i++ )
		{
			roleList[i] = m_roleMapList[i*2+1];
		}

		m_runMeta.setValue( "WarSecurityIDList", roleList );
	}

	/**
	 *	Add each module in the descriptor into the
	 * 	EAR deployed object (runMeta).
	 */
	private void addModules() throws Exception
	{
		String		type;
		String		name; //name of Module in EAR, i.e. name that is defined in Deployment descriptor
		AgMetaData	moduleDescMeta;
		AgMetaData  newMeta;

		addDeplPlanModules();

		// iterate over all the modules and add each one to the EAR
		// Deployed object meta data
		MetaDataTypeEnumeration modules = getModules();
		while( modules.hasMoreElements() )
		{
			moduleDescMeta = (AgMetaData)modules.nextElement();
			type = getModuleType( moduleDescMeta );

			// Module kinds other than ejb, java and web are reported and skipped, not failed.
			if( type == null )
			{
				outputMessage( m_ic.getString( DeployerRSrc.WARN_IGNORING_MODULE_WITH_INVALID_TYPE ), 1 );
				continue;
			}

			//retrieve module name from descriptor
			name = getModuleName( moduleDescMeta );

			//handle the modules if needed
			handleModuleDesc( moduleDescMeta, type, name );

			//add the module to the EAR under its mangled name
			newMeta = new AgMetaData( type );

			// Looking up the plan also merges the EAR role map into it and creates a blank plan
			// when the module has none.
			String mangledName =
					getMangledName( getDeplPlanMetaFromType( type ,
					name), name );
			newMeta.setValue( "Name", mangledName );

			// add this child to the EAR Deployed object
			m_runMeta.addChild( newMeta );
		}
	}
	/**
	 * Step order matters: the EAR jar list is read first, each plan module fills the bean maps and
	 * m_moduleDeplMap, then dependencies are checked, bean refs resolved and the used jars list
	 * built from the UsesJars entries those steps added.
	 */
	private void addDeplPlanModules() throws Exception
	{
		String 		name;
		Jar				jar;
		PvClassLoader	loader;
		MetaDataTypeEnumeration modules;
		EJBDeplHelper	helper;
		AgoEditBuffer	errBuf;
		AgMetaData		deplPlanMeta;
		AgMetaData		moduleDeplMeta;

		// make sure the list of JARs in the EAR is read
		getEARJarsList();
		// process each module of the deployment plan
		modules = getDeplPlanModules();
		while( modules.hasMoreElements() )
		{
			name = null;
			jar = null;
			loader = null;
			moduleDeplMeta = (AgMetaData)modules.nextElement();
			// A module is tried as ejbJar, then warJar, then carJar; the first child found decides
			// the kind.
			deplPlanMeta = moduleDeplMeta.findChild("ejbJar",null,null);

			if( deplPlanMeta != null )
			{
				name = deplPlanMeta.getStringValue("ejbJarName");
				File jarFile = new File(m_tempDir, name);
				// m_ejbList is filled before the check below, which uses it to add a remote jar
				// name only for EJB modules.
				m_ejbList.add(name);
				errBuf = new AgoEditBuffer();
				helper = new EJBDeplHelper();
				String[] usesJars = deplPlanMeta.getStringArrayValue("usesJars");
				jar = Jar.fromFile( jarFile, m_webbaseURL,usesJars, new Vector());
				loader = jar.getClassCache().getClassLoader();
				helper.init(jar,moduleDeplMeta, errBuf, m_compileCache, m_webbaseURL,
						loader, false, m_display, null
						);
				helper.fillInBeanRefs(m_beanToJNDIMap,m_beanRefToLinkMap,m_JNDIToJarMap);
				String clientJar = helper.getEJBClientJar();
				if (clientJar != null)
					m_ejbClientJarList.add(clientJar);
			}
			else
			{
				deplPlanMeta = moduleDeplMeta.findChild("warJar",null,null);
				if( deplPlanMeta != null )
				{
					name = deplPlanMeta.getStringValue("warJarName");
					File jarFile = new File(m_tempDir, name);
					String mangledName =
						getMangledName(deplPlanMeta, name);
					// The mangled or deployAs name is written back into the WAR plan so the WAR
					// helper deploys under it.
					deplPlanMeta.setValue( "deployedObject", mangledName );
					errBuf = new AgoEditBuffer();
					WARDeplHelper warHelper = new WARDeplHelper(
							jarFile.getAbsolutePath(),
							moduleDeplMeta,
							m_webbaseURL);
					warHelper.init(errBuf, m_compileCache, false, m_display, m_ic, null);
					warHelper.readWARJar(null);
					warHelper.fillInBeanRefs(m_beanRefToLinkMap);
				}
				else
				{
					deplPlanMeta = moduleDeplMeta.findChild("carJar",null,null);
					if (deplPlanMeta != null)
					{
						//process ejb-refs here. It's done for WAR in WARDeplHelper
						name = deplPlanMeta.getStringValue("carJarName");
						File jarFile = new File(m_tempDir, name);
						fillInCARBeanRefs(jarFile, deplPlanMeta, name);
					}
				}
			}
			// Also reached when the plan names a module kind but has no name value, since name
			// stays null.
			if (name == null)
			{
				System.out.println("addModules found bogus module or we're"+
						" testing for the wrong thing");
				throw new AgoException(
					"Module found that is not ejb, war or car, or has no name");
			}
			m_moduleDeplMap.put(name,
				deplPlanMeta);
			if (m_ejbList.contains(name))
				m_remoteJarsList.add(constructRemoteJarName(name));
		}
		//now we have the remote JARs collected in m_remoteJarsList
		//and all modules in m_moduleDeplMap
		//we can check dependencies
		checkRemoteJarDependencies();
		resolveBeanRefs();

		setupUsedJarsList();
	}

// build an array of role names / user-or-group names from the DD and the role map
	private String[] getRoleList( AgMetaData rolesPlanMeta ) throws AgoException
	{
		return( constructArray(
			getEnum( m_descMeta, "security-role" ),
			getMap( rolesPlanMeta,
				"roleMapping", "Name", "userOrGroupName" ),
				"role-name", "userOrGroupName", true ) );
	}

	private MetaDataTypeEnumeration getDeplPlanModules()
	{
		AgMetaData moduleMeta = m_deplPlanMeta.findChild(
			"moduleList", null, null, true);

		return getEnum( moduleMeta, "module" );
	}
	public MetaDataTypeEnumeration getModules()
	{
		return getEnum( m_descMeta, "module" );
	}

	public String getModuleType( AgMetaData moduleDeplDesc )
	{
		AgMetaData typeMeta = moduleDeplDesc.findChild( "ejb", null, null );

		if( typeMeta != null ) return "EarEJBJar";

		typeMeta = moduleDeplDesc.findChild( "java", null, null );
		if( typeMeta != null )
		{
			return "EarCARJar";
		}
		typeMeta = moduleDeplDesc.findChild( "web", null, null );
		if( typeMeta != null )
		{
			return "EarWARJar";
		}

		// unknown module, maybe new type has been added
		return null;
	}
	public String getModuleName( AgMetaData moduleDeplDesc )
	{
		AgMetaData typeMeta = moduleDeplDesc.findChild( "ejb", null, null );

		if( typeMeta != null ) return getValue( moduleDeplDesc, "ejb" );

		typeMeta = moduleDeplDesc.findChild( "java", null, null );
		if( typeMeta != null )
			return getValue( moduleDeplDesc, "java" );
		typeMeta = moduleDeplDesc.findChild( "web", null, null );
		if( typeMeta != null )
			return getValue( typeMeta, "web-uri" );

		// unknown module, maybe new type has been added
		return null;
	}

	/**
	 * A non-empty deployAs value in the module plan overrides the default EAR prefix mangling;
	 * either result must contain no space.
	 */
	String getMangledName(AgMetaData moduleDeplPlan, String name)
	{
		String deployAsName = moduleDeplPlan.getStringValue("deployAs");
		if (Misc.emptyString(deployAsName))
			deployAsName = mangleName(name);
		if (deployAsName.indexOf(" ") != -1)
			throw new IllegalStateException("Deployed object shouldn't contain white space, " +
					"please specify correct deployAs for module " + name + "to meet this requirement.");
		return deployAsName;
	}

    /**
     * Get the alt-dd attribute from a module and convert it to a File object.
     *
     * @param	moduleDeplDesc meta data for the module
     * @return the alternate DD file if it is specified, null otherwise
     */

	public File getModuleAltDeplDesc( AgMetaData moduleDeplDesc )
	{
		String altDeplDescName = getValue( moduleDeplDesc, "alt-dd" );

		if( altDeplDescName != null )
		{
			return new File(m_tempDir, altDeplDescName);
		}
		return null;
	}
	private void handleModuleDesc( AgMetaData moduleDescMeta, String type, String name )
	{
		// Only WAR modules carry a context-root; it becomes the module plan's "urls".
		if ( ! type.equals( "EarWARJar") )
			return;

		// Set the WAR url
		AgMetaData webMeta = moduleDescMeta.findChild( "web", null, null );
		// now get the context-root attribute
		String contextRoot= getValue(webMeta, "context-root");
		if( Misc.emptyString( contextRoot ) )
		{
			return; // cant do it, sorry
		}
		String[] contextRoots = {contextRoot};

		AgMetaData deplPlanMeta = getDeplPlanMetaFromType( type , name);

		deplPlanMeta.setValue("urls",contextRoots);
	}
	public AgMetaData getDeplPlanMeta( String type, String nameProp, String name )
	{
		// A missing plan gives a fresh object that is not stored in m_moduleDeplMap, so later
		// calls get another fresh copy.
		AgMetaData deplMeta = (AgMetaData)m_moduleDeplMap.get(name );

		if( deplMeta == null )
		{
			outputMessage( "Warning: found no deployment plan for "+
				name + ": creating a blank deployment plan", 0 );
			deplMeta = new AgMetaData(type);
			deplMeta.setValue(nameProp,name);
		}

		// merge the EAR role map, if any, into the deployment plan meta data of this module
		if( m_rolesPlanMeta != null )
		{
			AgMetaData deplRolesMeta = deplMeta.getTypedMetaData( "roleMap", true );
			// The EAR role map is cloned, so merging never changes m_rolesPlanMeta shared by all
			// modules.
			AgMetaData mergedRoles = (AgMetaData)m_rolesPlanMeta.clone();
			AgMetaData.mergeMeta( deplRolesMeta, mergedRoles, "Name" );
			mergedRoles.copyInto( deplRolesMeta );
		}
		return deplMeta;
	}
	/**
	 * Each utility jar is filtered, rewritten when changed and uploaded under its mangled name;
	 * UsesJars entries are renamed afterwards to the same names.
	 */
	public void uploadUtilityJars() throws Exception
	{
		ArrayList			utilityJars = getUtilityJarsList();

		if( utilityJars == null || utilityJars.size() == 0 ) return;

		// Must be set before filterAndMangle, which rewrites manifest class paths from this map.
		m_jarNameToMangledName = getUtilityJarsNameMap( utilityJars);

		// Classes reachable from jars used by modules outside the EAR, other than remote jars, are
		// removed from each utility jar.
		ArrayList classesToRemove = getExternalJarsClosure();

		boolean			somethingChanged;
		int				i, count;
		File					jarFile;
		Archive			jar;
		String			jarName;
		String			newJarName;
		URL				jarURL;
		InputStream	jarStream;
		AgMetaData  		newMeta;
		String jarsPath = m_webbaseURL.toString() + AGC.getJarsPath();
		count = utilityJars.size();
		for( i = 0; i < count; i++ )
		{
			somethingChanged = false;
			jarName = (String)utilityJars.get( i );
			jarFile = new File(m_tempDir, jarName);
			jar = new Archive( jarFile );
			somethingChanged = filterAndMangle(jarFile, jar, classesToRemove, jarName, false);

			if (somethingChanged)
			{
				String jarURLStr = AGC.buildUrlFromFile( jarFile ).toString();
				outputMessage( m_ic.buildMessage( DeployerRSrc.STR_FILE_ARG,
					Misc.getIndent(1) + jarURLStr, null ), 3 );
			}

			newJarName = (String)m_jarNameToMangledName.get(jarName);
				// add a meta to the deployed object,
				// except for client jars of EJBs in this EAR
			if (!m_ejbClientJarList.contains(jarName))
			{
				newMeta = new AgMetaData( "EarUtilityJar" );
				newMeta.setValue( "Name", newJarName ); //mangled name
				m_runMeta.addChild( newMeta );
			}
			// upload the JAR into the jars directory, also using the mangled name
			jarURL = new URL( jarsPath + newJarName );

			jarStream = new ByteArrayInputStream( jar.getBytes() );
			debugMessage( m_ic.buildMessage( DeployerRSrc.STR_FILE_ARG,
				Misc.getIndent(1) + jarURL, null ), 3 );
			AgoURLHelper.copyToURL( jarStream, jarURL, "application/x-jar-file" );
		}
		changeNamesInUsedJars(m_jarNameToMangledName);
	}
	/**
	 * Writes the jar back to jarFile only when classes were removed, the EJB client jar name was
	 * changed, or the manifest class path got new names; returns whether it did.
	 */
	private boolean filterAndMangle( File jarFile, Archive jar,
			ArrayList classesToRemove,
			String jarName,
			boolean checkEJBClientJar)
	throws Exception
	{
		boolean somethingChanged = false;
		int oldSize = jar.size();
		if( classesToRemove != null && classesToRemove.size() != 0 )
		{
			// remove any classes that don't need to be in this jar
			jar.remove( classToResourceList( "", classesToRemove ) );
		}

		// read the classpath from the manifest, if any
		String oldClasspath;
		// With no manifest the class path is taken as empty, and as an empty path maps to an empty
		// path, manifest stays unused below.
		String manstr = jar.getManifestAsStr();
		AgManifest manifest = null;
		if (manstr != null)
		{
			manifest = new AgManifest( jar.getManifestAsStr() );
			oldClasspath = manifest.getClasspath();
			if (oldClasspath == null)
				oldClasspath = "";
		}
		else
			oldClasspath = "";
		if (checkEJBClientJar)
			somethingChanged = mangleEJBClientJarName(jarName, jar);

		// change names in manifest classpath
		String newClasspath = changeNamesInManifestClasspath(
			oldClasspath, m_jarNameToMangledName );

		if (somethingChanged || jar.size() != oldSize ||
			!newClasspath.equals( oldClasspath ) )
		{
			somethingChanged = true;
			if( !newClasspath.equals( oldClasspath ) )
			{
				manifest.setClasspath(newClasspath);
				jar.addManifest( manifest.toString(), true );
			}

			jar.write( jarFile );
		}
		return somethingChanged;
	}
	HashMap getUtilityJarsNameMap(ArrayList utilityJars)
	{
		int i, count;
		String			jarName;
		String			newJarName;
		HashMap jarNameToMangledName  = new HashMap(); //file name in EAR -> mangled file name
		count = utilityJars.size();
		for( i = 0; i < count; i++ )
		{
			jarName = (String)utilityJars.get( i );
			newJarName = mangleName( jarName );
			jarNameToMangledName.put(jarName,newJarName);
		}
		return jarNameToMangledName;
	}

	ArrayList getFilesToRemove()
	{
		return m_filesToRemove;
	}
	/**
	 * Upload the deployed object (EarFile) metadata to its URL.
	 */
	public boolean uploadDeployedObject( File localRootDir,
		String resourceType, boolean doingSaveAs, int msgId, Exception[] exceptions )
	{
		debugMessage( m_ic.buildMessage( msgId,
			m_deployedObjectName, null ), 3 );

		boolean				saveok = false;
		// Always false, so the retry with the resource type never runs.
		boolean				saveanyway = false;
		String				mimeType;
		Exception			ex;

		mimeType = getMimeType( resourceType );
		try
		{
			MetaDataStreamer.toURL(m_runMeta,
				m_deployedObjectURL, null, 0, null, mimeType, null,false );
			saveok = true;
		}
		catch( Exception ex1 )
		{
			ex = ex1;
			exceptions[0] = ex;
			if( m_standAlone )
			{
				return false;
			}
			exceptions[2] = ex;
		}

		// If that didn't work and saving anyway is requested,
		// retry with the resource type.
		if( !saveok && ( saveanyway ) )
		{
			try
			{
				MetaDataStreamer.toURL(m_runMeta,
					m_deployedObjectURL, null, 0, resourceType, mimeType, null,false );
				saveok = true;
			}
			catch( Exception ex2 )
			{
				exceptions[2] = ex2;
			}
		}
		return saveok;
	}

	private String getMimeType( String resourceClass )
	{
		// get the base mime type
		String contentType = "text/x-silver-deployed-obj";
		// append the "ear" suffix to indicate the type of deployed object
		contentType = ContentType.setSubtype( contentType, "EAR" );
		// construct the required parameter resource-class="....". We don't use setParameter()
		// because the value "com/..." isn't recognized as a quoted string.
		contentType = contentType + ";" + "resource-class" + "=" + resourceClass;
		return contentType;
	}

	public void setDeplPlanMeta( AgMetaData topLevelDeplPlanMeta )
	{
		m_topLevelDeplPlanMeta = topLevelDeplPlanMeta;
		m_deplPlanMeta = getMetaData( m_topLevelDeplPlanMeta, "earJar" );
		try
		{
			setupArchiveNames( "earJarName" );
		}
		catch( Exception ex ) {}
	}
	/**
	 * Prefixes the EAR-derived name and turns slashes into underscores, e.g. with prefix
	 * "shop___", "lib/util.jar" gives "shop___lib_util.jar", so nested jars get flat, EAR-unique
	 * names.
	 */
	public String mangleName( String archiveName )
	{
		return m_mangleName + archiveName.replace('/','_');
	}
	String getHostName()
	{
		return (m_webbaseURL.getHost()+":"+m_webbaseURL.getPort());
	}

	/**
	 * Each m_beanRefToLinkMap value is read by position: 0 owning jar, 1 bean, 2 ejb-ref name, 3
	 * ejb-link, 4 bean-link metadata, 5 whether it is in a CAR, 6 the deployment plan metadata
	 * whose UsesJars list gets extended, 7 the reference object.
	 */
	private void resolveBeanRefs()
	throws AgoException
	{
		Object[] linkInfo;
		Object[] jndiInfo;
		String	mangledLinkName; //key of the bean ref in m_beanRefToLinkMap
		String  linkName; //ejb-link of bean refering to target bean
		String  linkJndiName; //JNDI name, stripped to resolve bean-ref on declared JNDI name
		String	ejbJarName; //JAR name for referenced EJB
		String	jndiJarName; //JAR name for referenced JNDI, existing in different module of EAR
		String	currentjarName; //JAR name of bean owning referenced bean-ref
		AgMetaData  beanLinkMeta;
		Boolean isInCAR;

		// With no bean refs, setupDeploymentOrder is skipped and m_order stays null.
		if( m_beanRefToLinkMap.size() == 0 ) return;
		// Empty, so a reference inside a CAR keeps its JNDI name unchanged at present.
		String		jndiPrefix = "";

		Iterator i = m_beanRefToLinkMap.keySet().iterator();
		while( i.hasNext() )
		{
			mangledLinkName = (String)i.next();
			linkInfo = (Object[])m_beanRefToLinkMap.get( mangledLinkName );

			linkName = (String)linkInfo[3];
			currentjarName = (String)linkInfo[0];

			if (linkName == null)
			{
				// won't have a mapping to an ejb-link if this is a JNDI bean ref
				// see if the jndiName is an EJB, if so, add its jar to the list in case
				// the jar is not already added (e.g. if it is not linked to an ejb-ref)
				beanLinkMeta = (AgMetaData)linkInfo[4];
				linkJndiName = stripPrefix(beanLinkMeta.getStringValue( "beanLink" ));
				jndiJarName = (String)this.m_JNDIToJarMap.get( linkJndiName);
				if (jndiJarName != null)
				{
					// A reference resolved inside its own jar adds no remote jar and no dependency
					// edge.
					if( !jndiJarName.equals( currentjarName ) )
					{
						addJarIfNotPresent(constructRemoteJarName(jndiJarName),
							(AgMetaData)linkInfo[6]);
						recordDependencyInfo(currentjarName, jndiJarName);
						saveForCircularReference(currentjarName, jndiJarName,
							(AgMetaData)linkInfo[6]);
					}
				}
				else
				{
					// could not resolve the JNDI, so must be external bean, so we can
					// include that bean's interfaces in the excluded classes
					Object o = linkInfo[7];
					if (o instanceof EJBRef)
					{
						m_excludedBeanRefClasses.add(
							((EJBRef)o).getReferencedBeanHomeClassName());
						m_excludedBeanRefClasses.add(
							((EJBRef)o).getReferencedBeanRemoteClassName());
						System.out.println("   didn't find '"+linkJndiName+
							"' in map, adding referenced interfaces to excluded list");
					}
					else
						System.out.println("   didn't find '"+linkJndiName+
							"' in map\n"+this.m_JNDIToJarMap);
					// An unresolved JNDI reference adds no dependency; only the referenced
					// interfaces of an EJBRef are excluded from packaging.
					continue;
				}
			}
			else
			{
				jndiInfo = (Object[])m_beanToJNDIMap.get(linkName);
				// An ejb-link with no JNDI entry fails the whole deployment instead of being
				// skipped.
				if( jndiInfo == null )
				{
					System.out.println("EARDeplHelp.resolveBeanRefs "+
					"found no JNDI entry for link "+linkName);
					throw new AgoException(
						"Unable to resolve ejb-ref "+linkInfo[2] + " for bean "+
						linkInfo[1] + " in EJB JAR "+
						linkInfo[0] );
				}

				// set the JNDI name into the bean link
				linkJndiName = (String)jndiInfo[1];

				//if reference is in CAR, its JNDI is prefixed with the JNDI prefix
				isInCAR = (Boolean)linkInfo[5];
				// equals is called on the stored Boolean, so entry 5 must never be null for linked
				// refs.
				if (isInCAR.equals(Boolean.TRUE))
					linkJndiName = jndiPrefix + linkJndiName;

				beanLinkMeta = (AgMetaData)linkInfo[4];
				beanLinkMeta.setValue( "beanLink", linkJndiName);

				ejbJarName = (String)jndiInfo[0];
				// add the remote jar if needed and record the dependency
				// (also for circular refs)
				addJarIfNotPresent(constructRemoteJarName(ejbJarName),
					(AgMetaData)linkInfo[6]);
				recordDependencyInfo(currentjarName, ejbJarName);
				saveForCircularReference(currentjarName, ejbJarName,
					(AgMetaData)linkInfo[6]);
			}
		}

		setupDeploymentOrder();
	}

	/**
	 * Keeps the text after the first "RMI/", e.g. "ejb/RMI/Account" gives "Account"; names without
	 * it are returned unchanged.
	 */
	private String stripPrefix(String name)
	{
		int pos = name.indexOf("RMI/");
		if (pos >= 0)
			return name.substring(pos+4);
		else
			return name;
	}
    /**
     * Read application-client.xml and fill in any info.
     *
     * @param jarFile the CAR file
     * @param deplPlanMeta deployment plan metadata (modified)
     * @param archiveName the archive name
     */
	private void fillInCARBeanRefs(File jarFile, AgMetaData deplPlanMeta,
			String archiveName)
	throws Exception
	{
		JarResourceRetriever jar = PvResourceRetrieverCache.getJarResourceRetriever(jarFile);
		AgMetaData descMeta = XMLToMetaDataParser.parse(
				jar.getResourceAsInputStream(DD));
		descMeta = descMeta.findChild( "application-client", "AgDomType", "1", false, false);
		DeplHelper.fillInBeanRefs(m_beanRefToLinkMap, descMeta, deplPlanMeta,
				archiveName, true);
	}
	AgMetaData getDeplPlanMetaFromType( String type,String name )
	{
		AgMetaData deplPlan = null;

		//determine which tag should be used in deployment plan
		//to extract information out of it
		if( "EarCARJar".equals( type))
      		deplPlan = getDeplPlanMeta("carJar",
      			"carJarName",name);
		else if( "EarEJBJar".equals( type))
  			deplPlan = getDeplPlanMeta("ejbJar",
  				"ejbJarName",name);
  		else
  			deplPlan = getDeplPlanMeta("warJar",
  				"warJarName",name);

		return deplPlan;
	}
	/**
	 * Returns false when jarName is already listed in UsesJars; otherwise it appends it and writes
	 * the extended array back to the plan.
	 */
	boolean addJarIfNotPresent( String jarName, AgMetaData deplPlanMeta)
	{
		String jarsList[] = deplPlanMeta.getStringArrayValue( "UsesJars" );
		if (jarsList != null)
		{
			//if we find this JAR in uses list, do not process it
			int count = jarsList.length;
			for (int i = 0; i < count; i++)
				if (jarsList[i].equals(jarName))
					return false;
		}
		//Add jar at the end of the list

		ArrayList jarsAr = StringMisc.stringArrayToArrayList(jarsList);
		jarsAr.add(jarName);
		jarsList = (String[])jarsAr.toArray(new String[jarsAr.size()]);

		deplPlanMeta.setValue( "UsesJars",jarsList);
		return true;
	}
	/**
	 * An explicit remoteAccessJar in the EJB plan wins; otherwise the name comes from the mangled
	 * or deployAs name through getRemoteName.
	 */
	private String constructRemoteJarName(String ejbJarName)
	{
		//try to get ejb-jar meta from deployment plan
		AgMetaData deplPlanMeta =
			getDeplPlanMeta("ejbJar", "ejbJarName",ejbJarName);

		//if it doesn't specify remoteAccessJar, we construct it
		String remoteJarName = deplPlanMeta.getStringValue( "remoteAccessJar", null);

		if( remoteJarName == null )
		{
			String mangledName = getMangledName(deplPlanMeta, ejbJarName);
			remoteJarName = getRemoteName( mangledName );
		}
		return remoteJarName;
	}

	/**
	 * Cuts at the first dot, not the last: "a.b.jar" becomes "a" plus the resource suffix plus
	 * ".jar".
	 */
	public static String getRemoteName( String baseJarName )
	{
		// get the JAR file base name without any extensions.
		int pos = baseJarName.indexOf( '.' );
		if( pos >= 0 ) baseJarName = baseJarName.substring( 0, pos );

		// append the remote jar identifier
		String 	idStr = DeployerRSrc.getIC().getString( DeployerRSrc.STR_REMOTE );

		// append the extension
		return baseJarName + idStr + ".jar";
	}
    /**
     * Get the classes in the manifest classpath closure of this module's
     * used jars, plus the interfaces of external beans it refers to.
     *
     * @param moduleName the JAR name
     * @param jarDeplMeta the deployment plan meta for this JAR
     *
     * @return a list of class names.
     */
	ArrayList getExcludedBeanRefClasses(String moduleName,
		AgMetaData jarDeplMeta)
	throws Exception
	{
		return getModuleExcludedClasses(moduleName, jarDeplMeta);
	}
	ArrayList getExcludedBeanRefClasses()
	{
		return m_excludedBeanRefClasses;
	}
	/**
	 * For each plan module, entries of UsesJars that are not EAR utility jars are either other
	 * modules (plain dependency) or remote jars of a module, found by comparing against each
	 * module's remote jar name; remote jars also feed the circular reference info.
	 */
	private void checkRemoteJarDependencies() throws Exception
	{
		ArrayList list =iterToArrayList(m_moduleDeplMap.keySet().iterator());
		int count = list.size();
		for (int i = 0; i < count; i++)
		{
			String moduleJarName = (String)list.get(i);
			AgMetaData moduleDeplMeta = (AgMetaData)m_moduleDeplMap.get(moduleJarName);
			if (moduleDeplMeta == null)
				continue;
			// Reads "UsesJars", the list that addJarIfNotPresent extends, not the "usesJars" list
			// given in the plan.
			String[] usedJars = moduleDeplMeta.getStringArrayValue("UsesJars");
			if (usedJars == null || usedJars.length == 0)
				continue;
			ArrayList usedJarsList = StringMisc.stringArrayToArrayList(usedJars);
			ArrayList nonUtilityJarsList = removeList(
				usedJarsList, getUtilityJarsList());
			if (nonUtilityJarsList.size() == 0)
				continue;
			int uCount = nonUtilityJarsList.size();
			for (int j=0; j<uCount; j++)
			{
				String ejbJarName = null;
				String usedJarName = (String)nonUtilityJarsList.get(j);
				if (list.contains(usedJarName))
				{
					recordDependencyInfo(moduleJarName, usedJarName);
				}
				else
				{
					if ((ejbJarName = isRemoteJar(usedJarName, list)) != null)
					{
						recordDependencyInfo(moduleJarName, ejbJarName);
						saveForCircularReference(moduleJarName, ejbJarName, moduleDeplMeta);
					}
				}
			}
		}
	}
	public static ArrayList iterToArrayList(Iterator iter)
	{
		ArrayList list = new ArrayList();
		while (iter.hasNext())
			list.add(iter.next());
		return list;
	}
	//return module jar name or null
	String isRemoteJar(String jarName, ArrayList deplModuleNamesList)
	{
		int count = deplModuleNamesList.size();
		for (int i=0; i<count; i++)
		{
			String moduleJarName = (String)deplModuleNamesList.get(i);

			String remoteJarName = constructRemoteJarName(moduleJarName);
			if (jarName.equals(remoteJarName))
				return moduleJarName;
		}
		return null;
	}
	/**
	 * The first element of each list is the module's deployment plan metadata; the jar names it
	 * refers to follow from index 1 on.
	 */
	private void saveForCircularReference(String moduleJarName, String ejbJarName,
		AgMetaData moduleDeplMeta)
	{
		ArrayList info = (ArrayList)m_circularRefsInfo.get(moduleJarName);
		if (info == null)
		{
			info = new ArrayList();
			info.add(moduleDeplMeta);
			m_circularRefsInfo.put(moduleJarName, info);
		}
		info.add(ejbJarName);
	}
	ArrayList getCircularRefInfo(String currentModuleName)
	{
		return (ArrayList)m_circularRefsInfo.get(currentModuleName);
	}
	/**
	 * Every edge is stored in both directions so that isDependedOn can answer from
	 * m_jarIsDependedOn without scanning m_jarDependsOn.
	 */
	private void recordDependencyInfo(String currentjarName, String jndiJarName)
	{
		recordDependencyInfo(currentjarName, jndiJarName, m_jarDependsOn);
		recordDependencyInfo(jndiJarName, currentjarName, m_jarIsDependedOn);
	}
	/**
	 * Duplicate edges are kept: each call appends secondJarName even when it is already in the
	 * list.
	 */
	private void recordDependencyInfo(String firstJarName, String secondJarName,
		HashMap info)
	{
		ArrayList dependencies = (ArrayList)info.get(firstJarName);
		if (dependencies == null)
			dependencies = new ArrayList();
		dependencies.add(secondJarName);
		info.put(firstJarName,dependencies);
	}
	boolean isDependedOn(String jarName)
	{
		return m_jarIsDependedOn.get(jarName) != null;
	}
	/**
	 * Builds m_order from m_jarDependsOn, one addDependencies call per recorded edge; it is
	 * rebuilt from scratch on every call.
	 */
	private void setupDeploymentOrder()
	{
		m_order = new ArrayList();

		Iterator iter  = m_jarDependsOn.keySet().iterator();
		int ndx = 0;
		ArrayList dependencyInfo = new ArrayList();
		while (iter.hasNext())
			dependencyInfo.add(iter.next());
		int j;
		int count = dependencyInfo.size();
		String currentjarName;
		ArrayList dependencies;
		int jcount;
		for (int i = 0; i < count; i++)
		{
			currentjarName = (String)dependencyInfo.get(i);
			dependencies = (ArrayList)m_jarDependsOn.get(currentjarName);
			jcount = dependencies.size();
			for (j=0; j<jcount; j++)
				addDependencies(currentjarName, (String)dependencies.get(j), m_order);
		}
		System.out.println("EARDeplHelp.setupDeploymentOrder ::: "+m_order);
	}
	/**
	 * Places dependsOn before currentjarName in order, recursing into dependsOn's own
	 * dependencies; when currentjarName already sits after dependsOn and cannot be moved ahead of
	 * it, currentjarName is recorded once in m_circularReferences and recursion stops for that
	 * edge.
	 */
	private void addDependencies(String currentjarName, String dependsOn, ArrayList order)
	{
		int currIdx = order.indexOf(currentjarName);
		int depIdx = order.indexOf(dependsOn);
		// dependsOn is new: append it, then insert currentjarName at its slot so the dependent
		// ends up after it; if currentjarName is already present it lies earlier and stays there.
		if (depIdx < 0)
		{
			order.add( dependsOn );
			depIdx = order.size()-1;
			if (currIdx < 0)
				order.add( depIdx, currentjarName );
		}
		else
		{
			// A dependent not yet in the order is inserted at dependsOn's index, pushing dependsOn
			// one place later so it still comes first in the list.
			if (currIdx < 0)
				order.add( depIdx, currentjarName );
			else if( currIdx > depIdx)
				//we want earlier dependencies to be filled
				{
					if( !bumpTo(depIdx,currIdx, order))
					// circular reference
					{
						if (m_circularReferences == null)
							m_circularReferences = new ArrayList();
						if (!m_circularReferences.contains(currentjarName))
						{
							System.out.println("EARDeplHelper: circular reference from "+
								currentjarName+" to "+dependsOn);
							m_circularReferences.add(currentjarName);
						}
						return;
					}
				}
		}
		//here we should try to deploy inner dependencies
		// look if dependsOn itself depend on somebody
		currentjarName = dependsOn;
		ArrayList dependencies = (ArrayList)m_jarDependsOn.get(currentjarName);
		if (dependencies == null)
			return;

		int count = dependencies.size();
		for (int j=0; j<count; j++)
			addDependencies(currentjarName, (String)dependencies.get(j), order);
	}

	/**
	 * Moves the entry at currIdx to depIdx only if no entry between depIdx and currIdx-1 depends
	 * on it; returns false, leaving order untouched, when such a dependency exists, which is how a
	 * cycle is detected.
	 */
	private boolean bumpTo(int depIdx, int currIdx, ArrayList order)
	{
		String currentjarName = (String)order.get(currIdx);
		String precedingJarName;
		ArrayList dependencies;
		for (int i = currIdx-1; i >= depIdx; i--)
		{
			precedingJarName = (String)order.get(i);
			dependencies = (ArrayList)m_jarDependsOn.get(precedingJarName);
			if (dependencies != null)
			{
				int count = dependencies.size();
				for (int j=0; j<count; j++)
					if (currentjarName.equals((String)dependencies.get(j)))
						return false;
			}
		}
		// Bump entry up IFF no bad dependencies were found
		order.remove(currIdx);
		// After the remove, the entries from depIdx up shift one place right, so inserting at
		// depIdx puts the moved jar directly before the jar it depends on.
		order.add(depIdx, currentjarName);
		return true;
	}
	ArrayList getDeploymentOrder()
	{
		return m_order;
	}
	/**
	 * Space-separated entries are replaced by their mangled names; entries missing from the map
	 * are kept, e.g. "a.jar x.jar" with a.jar mapped to "e___a.jar" gives "e___a.jar x.jar".
	 */
	private String changeNamesInManifestClasspath(String oldClasspath,
		HashMap jarNameToMangledName)
	{
		List list = new ArrayList();
		StringMisc.split( oldClasspath, " ", list );
		String jarName;
		String newJarName;

		for( int i = 0; i < list.size(); i++ )
		{
			jarName = (String)list.get( i );

			newJarName = (String)jarNameToMangledName.get( jarName );
			//some names specified in Manifest may not be found in the map
			// (consider Manifest with path to utility JAR which is not used in DU)

			if( newJarName != null) list.set( i, newJarName );
		}

		if( list.size() == 0 )
		{
			return "";
		}
		else
		{
			return StringMisc.join( list, " " );
		}
	}
	/**
	 * Replaces UsesJars entries that have a mangled name, leaving others unchanged; newMeta is
	 * built but not attached anywhere.
	 */
	private void changeNamesInUsedJars(HashMap jarNameToMangledName)
	{
		MetaDataTypeEnumeration			deplPlanModules;
		AgMetaData deplPlanMeta;
		AgMetaData newMeta;
		deplPlanModules = getDeplPlanModules();
		String jarName;
		String newJarName;
		String usedJars[];
		int count, i;

		try
		{
			while( deplPlanModules.hasMoreElements() )
			{
				AgMetaData moduleDeplMeta = (AgMetaData)deplPlanModules.nextElement();
				// Only the first child of each plan module is taken as its ejbJar, warJar or
				// carJar entry.
				deplPlanMeta = moduleDeplMeta.getFirstChild();
				if (deplPlanMeta == null)
				{
					System.out.println("EARDH.changeNamesInUsedJars got no meta child");
					moduleDeplMeta.DEBUGDump();
					continue;
				}
				newMeta = new AgMetaData();
				newMeta.setValue("AdditionalJars",
					deplPlanMeta.getStringArrayValue("usesJars")
					);
				usedJars =
					deplPlanMeta.getStringArrayValue("UsesJars");
				if( usedJars == null || usedJars.length == 0 ) continue;
				count = usedJars.length;
				for( i = 0; i < count; i++ )
				{
					jarName = usedJars[i];
					newJarName = (String)jarNameToMangledName.get( jarName );
					if( newJarName != null) usedJars[i] = newJarName;
				}
				deplPlanMeta.setValue( "UsesJars", usedJars );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	private void setModuleExcludedClasses(String moduleName,
		AgMetaData jarDeplMeta)
	throws Exception
	{

		String[] usedJars = jarDeplMeta.getStringArrayValue("UsesJars");
		if (usedJars == null || usedJars.length == 0)
			return;
		// this is the full list of classes in the manifest classpaths of all used jars
		m_moduleToExcludedClasses.put(moduleName,
			getManifestClasspathClosure(usedJars));
	}
	private ArrayList getModuleExcludedClasses(String moduleName,
		AgMetaData jarDeplMeta)
	throws Exception
	{
		// The closure for this module is recomputed on every call.
		setModuleExcludedClasses(moduleName, jarDeplMeta);
		ArrayList moduleExcludedClasses = (ArrayList)m_moduleToExcludedClasses.get(moduleName);
		if (moduleExcludedClasses == null)
			moduleExcludedClasses = new ArrayList();

		// add the interfaces of external beans referred to
		// so we don't include these classes in the jar and conflict with
		// same-named classes
		ArrayList retn = addList(moduleExcludedClasses,
			m_excludedBeanRefClasses, true);

		return retn;
	}

	private void setupUsedJarsList()
	{
		MetaDataTypeEnumeration			deplPlanModules;
		AgMetaData					deplPlanMeta;
		deplPlanModules = getDeplPlanModules();
		while( deplPlanModules.hasMoreElements() )
		{
			AgMetaData moduleDeplMeta = (AgMetaData)deplPlanModules.nextElement();
			deplPlanMeta = moduleDeplMeta.getFirstChild();
			if (deplPlanMeta != null)
				addToUsedJarsList(deplPlanMeta);
		}
	}
	private void addToUsedJarsList(AgMetaData meta)
	{
		String[] usedJars = meta.getStringArrayValue("UsesJars");
		if (usedJars == null || usedJars.length == 0)
			return; //nothing to add
		if (m_usedJarsList == null)
			m_usedJarsList = new ArrayList();
		// The true flag asks for entries to be added without duplicates.
		Misc.addArrayElementsToList(m_usedJarsList,usedJars, true);
	}
	private ArrayList getUsedJarsList()
	{
		return m_usedJarsList;
	}
	private void addToModuleJarsList(String name)
	{
		if (m_moduleJarsList == null)
			m_moduleJarsList = new ArrayList();
		m_moduleJarsList.add(name);
	}
	/**
	 * Built once from the descriptor and cached; an unknown module kind adds a null name.
	 */
	private ArrayList getModuleJarsList()
	{
		// derive the list from the modules in the descriptor
		if (m_moduleJarsList == null)
		{
			MetaDataTypeEnumeration modules = getModules();
			AgMetaData	moduleDescMeta;
			String name;
			while( modules.hasMoreElements() )
			{
				moduleDescMeta = (AgMetaData)modules.nextElement();
				name = getModuleName( moduleDescMeta );
				addToModuleJarsList(name);
			}
		}
		return m_moduleJarsList;
	}
	/**
	 * Utility jars are EAR jars that are not descriptor modules; the result is cached, so later
	 * changes to either list are not seen.
	 */
	private ArrayList getUtilityJarsList() throws Exception
	{
		if (m_utilityJarsList == null)
		{
			m_utilityJarsList = this.removeList(getEARJarsList(), getModuleJarsList());
		}
		return m_utilityJarsList;
	}
	private ArrayList getEARJarsList()  throws Exception
	{
		if (m_earJarsList == null)
		{
			Archive earJar = new Archive(new File(m_archiveFileName));
			m_earJarsList = earJar.getNames("*.jar");
		}
		return m_earJarsList;
	}
	private ArrayList getExternalJarsClosure() throws Exception
	{
		// A null used jars list, when no plan module has UsesJars, gives null and no classes to
		// remove.
		ArrayList externalJars = removeList(getUsedJarsList(), getEARJarsList());
		if (externalJars == null)
			return null;

		// remove the names of any remote jars (i.e. jar files we build from
		// remote bean interfaces)
		externalJars = this.removeList(externalJars, m_remoteJarsList);

		String[] externalJarsArray = (String[])externalJars.toArray(
			new String[externalJars.size()]);
		return getManifestClasspathClosure(externalJarsArray);
	}
	private ArrayList getUtilityJarsClosure() throws Exception
	{
		ArrayList utilityJars = getUtilityJarsList();
		if (utilityJars == null)
			return null;
		String[] utilityJarsArray = (String[])utilityJars.toArray(
			new String[utilityJars.size()]);
		return getManifestClasspathClosure(utilityJarsArray);
	}
	private ArrayList getManifestClasspathClosure(String[] jarsArray) throws Exception
	{
		MultiSrcResourceRetriever ret = PvResourceRetrieverCache.getMultiSrcResourceRetriever();
		ret.add(null,m_tempDir, m_webbaseURL,jarsArray,true);
		String[] resourceNames = ret.getResourceNames();
		ArrayList classNames = new ArrayList(resourceNames.length);
		PvResourceRetriever.resourceNamesToClassNames(
			StringMisc.stringArrayToArrayList(resourceNames), classNames);
		return classNames;
	}
	// returns a copy of source without the entries of toBeRemoved;
	// source itself is not modified
	private ArrayList removeList( ArrayList source, ArrayList toBeRemoved )
	{
		if (source == null)
			return null;
		ArrayList newList = (ArrayList)source.clone();
		if (toBeRemoved == null)
			return newList;

		int count = toBeRemoved.size();
		Object o;
		int idx;
		for (int i = 0; i < count; i++)
		{
			o = toBeRemoved.get(i);
			idx = newList.indexOf(o);
			if (idx >= 0)
				newList.remove(idx);
		}
		return newList;
	}
	// adds the entries of toBeAdded to source, skipping present ones if uniqueOnly
	ArrayList addList(ArrayList source, ArrayList toBeAdded, boolean uniqueOnly)
	{
		if (source == null)
			return null;
		if (toBeAdded == null)
			return source;

		int count = toBeAdded.size();
		Object o;
		int idx;
		for (int i = 0; i < count; i++)
		{
			o = toBeAdded.get(i);
			if(uniqueOnly && (idx = source.indexOf(o)) >=0)
				continue;
			source.add(o);
		}
		return source;
	}
	/**
	 * Every descriptor module is mangled and, for EJB jars, the ejb-client-jar name in its
	 * descriptor is rewritten; failures are only printed, and UsesJars renaming still runs.
	 */
	void updateUsedJarNames()
	{
		try
		{
			ArrayList moduleJars = this.getModuleJarsList();
			if (moduleJars == null || moduleJars.size() == 0)
			{
				outputMessage(m_ic.getString(DeployerRSrc.WARN_NO_MODULES_TO_DEPLOY),0);
				return;
			}
			int count = moduleJars.size();
			File jarFile;
			Archive jar;
			String jarName, newJarName;
			for( int i = 0; i < count; i++ )
			{
				jarName = (String)moduleJars.get( i );
				newJarName = mangleName( jarName );
				m_jarNameToMangledName.put(jarName,newJarName);
				jarFile = new File(m_tempDir, jarName);
				jar = new Archive(jarFile);
				filterAndMangle(jarFile, jar, null,
					jarName, isEJBJar(jarName));
			}
		}
		catch(Exception ex)
		{
			System.out.println("EARDeplHelper.updateUsedjarnames got exception");
			ex.printStackTrace();
		}
		changeNamesInUsedJars(m_jarNameToMangledName);
	}
	/**
	 * Returns true only if the ejb-client-jar text was replaced by a mangled name and the
	 * descriptor written back into the jar; a missing descriptor, element or mapping leaves the
	 * jar untouched.
	 */
	private boolean mangleEJBClientJarName(String jarName, Archive jar)
	throws Exception
	{
		InputStream ddStream = jar.getResourceAsInputStream("meta-inf/ejb-jar.xml");
		if (ddStream == null)
			return false;
		Node node,clientJarNode=null;
		String clientJarName = null;
		Document doc = XMLToMetaDataParser.parseDOM(ddStream, false);
		node = doc.getFirstChild();
		// Stops at the first child of the first ejb-jar element that has children; node stays null
		// when none exists.
		while (node != null)
		{
			if (!"ejb-jar".equals(node.getNodeName()))
			{
				node = node.getNextSibling();
				continue;
			}
			Node childNode = node.getFirstChild();
			if (childNode != null)
			{
				node = childNode;
				break;
			}
			else
			{
				node = node.getNextSibling();
				continue;
			}
		}
		if (node == null)
		{
			m_display.displayError( "ERROR: the EJB JAR '"+jarName+"' has an invalid" +
					" deployment descriptor.\n" +
					"The system is unable to find the ejb-jar node");
			return false;
		}
		//here we are inside <ejb-jar>. We look for ejb-client-jar as node
		// and its text child to modify it
		while (node != null)
		{
			if ("ejb-client-jar".equals(node.getNodeName()))
			//Find the name of EJB Client Jar
			{
				node = node.getFirstChild();
				while (node != null)
				{
					if ("#text".equals(node.getNodeName()))
					{
						clientJarName = node.getNodeValue();
						clientJarNode = node;
						// Setting node to null ends the outer scan too, as the break only leaves
						// the inner loop.
						node = null;
						break;
					}
					node = node.getNextSibling();
				}
			}
			if (node == null)
				break;
			node = node.getNextSibling();
		}
		if (Misc.emptyString(clientJarName))
		{
			return false;
		}
		String newClientJarName = (String)m_jarNameToMangledName.get(clientJarName);
		int pos = 0;
		if (newClientJarName == null)
		{
			// jarName may be a path such as lib/app.jar
			// while clientJarName is relative to its directory
			pos = jarName.lastIndexOf("/");
			// A client jar named relative to an EJB jar inside a folder is looked up with that
			// folder prepended, and the result is cached under the short name.
			if (pos > 0)
			{
				newClientJarName = (String)
					m_jarNameToMangledName.get(
						jarName.substring(0,pos+1)+clientJarName
					);
				if (newClientJarName != null)
					m_jarNameToMangledName.put(clientJarName,newClientJarName);
			}
		}
		//if these attempts didn't work:
		if (newClientJarName == null)
		{
			System.out.println("WARNING: EARDeplHelper found no mangled name for client jar "+
				clientJarName+
				((pos > 0) ? " or "+jarName.substring(0,pos+1)+clientJarName : "")+
				" in jar "+jarName);
			return false;
		}
		clientJarNode.setNodeValue(newClientJarName);
		ByteBufferOutputStream os = new ByteBufferOutputStream();
		XMLSerializer ser =
			new XMLSerializer(os, null);
		ser.serialize(doc);
		String descriptor = os.toString();
		os.close();
		jar.addDescriptor(descriptor, "ejb-jar.xml", "META-INF", true);
		return true;
	}
	private boolean isEJBJar(String jarName)
	{
		return m_ejbList.contains(jarName);
	}
	ArrayList getCircularReferences()
	{
		return m_circularReferences;
	}
	// Data Members
	private ArrayList				m_remoteJarsList = new ArrayList();
	private String[]					m_roleMapList;

	private URL							m_deployedObjectURL;
	private AgMetaData			m_deplObjMeta;
	private AgMetaData			m_rolesPlanMeta;
	private HashMap					m_moduleDeplMap = new HashMap();
	private ArrayList		m_excludedBeanRefClasses = new ArrayList();
	private HashMap					m_moduleToExcludedClasses = new HashMap();

	// prefix used to give the module jars a unique name
	private String					m_mangleName;
	private File						m_tempDir;

	private HashMap m_beanToJNDIMap =  new HashMap();
	private HashMap m_beanRefToLinkMap = new HashMap();
	private HashMap m_JNDIToJarMap = new HashMap();

	private HashMap m_jarDependsOn = new HashMap();
	private HashMap m_jarIsDependedOn = new HashMap();
	private HashMap m_jarNameToMangledName = new HashMap();
	private HashMap m_circularRefsInfo = new HashMap();
	private ArrayList m_ejbList = new ArrayList();
	private ArrayList m_order;
	private ArrayList m_circularReferences;
	private ArrayList m_filesToRemove = new ArrayList();
	private ArrayList m_ejbClientJarList = new ArrayList();
	public static void main( String[]args )
	{
		try
		{
			// Only parses the descriptor file; rootDir and the result are unused.
			if( args.length != 2 )
			{
				System.out.println(
					"Usage: java com.syrorio.des.impl.deploy.test rootDir EARDescFile" );
				System.exit( 1 );
			}
			File rootDir = new File(args[0]);
			FileInputStream input = new FileInputStream(args[1]);
			AgMetaData meta = XMLToMetaDataParser.parse( input);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
