package com.syrorio.des.impl.misc;

import com.syrorio.des.cmd.AgiProcessor;
import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.impl.bean.AgoBeanIntrospectionException;
import com.syrorio.des.impl.bean.BeanImporter;
import com.syrorio.des.impl.bean.BeanStrings;
import com.syrorio.des.impl.cmd.AgRebuildJar;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiStatusDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.shr.mime.MimeType;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.JarInfo;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.resourceloader.ResourceNotFoundException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * JarHelper
 **/
public class JarHelper
{
	//
	// Data
	//

	/* Class */
	private static final String		DESCRIPTOR_NAME	= "META-INF/ejb-jar.xml";
	private static final int		BUFFER_SIZE		= 4096;
	private static final byte[]		BUFFER			= new byte[BUFFER_SIZE];
	private static final String		JAR_EXTENSION	= ".jar";
	public static final String		PACKAGE_CONTENTS_WILDCARD			= "Package contents";
	public static final String		PACKAGE_CONTENTS_WILDCARD_RECURSIVE	= "Package and subpackages";
	public static final String		PACKAGE_CONTENTS_WILDCARD_OLD			= "Package contents - dynamic";
	public static final String		PACKAGE_CONTENTS_WILDCARD_RECURSIVE_OLD	= "Package and subpackages - dynamic";

	/* Instance */
	private AgoRsrcMgr		m_IC;
	private URL				m_serverURL;
	private URL				m_webbaseURL;
	private AgiStatusDisplay	m_statusDisplay;
	private Vector 			m_warnings;
	
	
	//
	// Methods
	//

	public JarHelper( URL serverURL, URL webbaseURL, AgiStatusDisplay statusDisplay )
	{
		m_serverURL	= serverURL;
		m_webbaseURL = webbaseURL;
		m_IC = JarHelperResources.getIC();
		m_statusDisplay = statusDisplay;
		m_warnings = new Vector();
	}

	public boolean createJAR( String jarName, AgMetaData jarMeta, String contentType ) throws Exception
	{
		return createJAR( jarName, jarMeta, null, null, contentType );
	}

	public boolean createJAR( String jarName, AgMetaData jarMeta, boolean create, String contentType ) throws Exception
	{
		return createJAR( jarName, jarMeta, null, null, create, contentType );
	}

	/**
	 * @param jarName the name of the jar
	 * @param jarMeta the metadata describing the jar
	 * @param additionalResources the additional list of class resources to be added
	 * to the jar. It must be a list of Strings.
	 * @param retriever is the retriever associated with the additional class
	 * resources to be added.
	 */
	public boolean createJAR(
			String			jarName,
			AgMetaData 		jarMeta,
			List 			additionalResources,
			AgiResourceRetriever 	retriever,
			String			contentType
			) throws Exception
	{
		return createJAR(jarName, jarMeta, additionalResources, null, retriever, contentType);
    }
    
    /**
	 * @param jarName the name of the jar
	 * @param jarMeta the metadata describing the jar
	 * @param additionalResources the additional list of class resources to be added
	 * to the jar. It must be a list of Strings.
	 * @param excludedClasses the set of class files to exclude from the JAR
	 * @param retriever is the retriever associated with the additional class
	 * resources to be added.
	 */
	public boolean createJAR(
			String			jarName,
			AgMetaData 		jarMeta,
			List 			additionalResources,
            Map             excludedClasses,
			AgiResourceRetriever 	retriever,
			String			contentType
			) throws Exception
	{
        // Creation mode is chosen by whether the .jarmeta already exists on the server: if it is
        // missing, the jar is created; if it is present, the jar is updated.
        String dbName = AgoURLHelper.getUrlName(m_webbaseURL);
        URL jarMetaDestURL = getJarMetaLocation( m_serverURL, dbName, jarName );
        return createJAR(jarName, jarMeta, additionalResources, excludedClasses,
                         retriever, !AgoURLHelper.exists(jarMetaDestURL), contentType);
	}

	/**
	 * @param jarName the name of the jar
	 * @param jarMeta the metadata describing the jar
	 * @param additionalResources the additional list of class resources to be added
	 * to the jar. It must be a list of Strings.
	 * @param retriever is the retriever associated with the additional class
	 * resources to be added.
	 */
	public boolean createJAR(
			String			jarName,
			AgMetaData 		jarMeta,
			List 			additionalResources,
			AgiResourceRetriever 	retriever,
			boolean			create,
			String			contentType
			) throws Exception
	{
		return createJAR( jarName, jarMeta, additionalResources, null, retriever, create, contentType);
	}

	/**
	 * Creates or replaces a jar.
	 * @param jarName the name of the jar
	 * @param jarMeta the metadata describing the jar
	 * @param additionalResources the additional list of class resources to be added
	 * to the jar. It must be a list of Strings.
     * @param excludedClasses the set of class file names to exclude from the JAR
	 * @param retriever is the retriever associated with the additional class
	 * resources to be added.
	 * @param create <code>true</code> if creating a jar, <code>false</code> if updating a jar
	 * @param contentType Optional content type of the .jarmeta file
	 */
	public boolean createJAR(
			String			jarName,
			AgMetaData 		jarMeta,
			List 			additionalResources,
            Map             excludedClasses,
			AgiResourceRetriever 	retriever,
			boolean			create,
			String			contentType
			) throws Exception
	{
		String	method  = "PUT";
		boolean overwrite = false;
		
		// Warnings are per call. They are cleared here and read back through getWarnings after the
		// call returns.
		m_warnings.removeAllElements();
		
		// A new jar is sent with PUT. An update is sent with POST and overwrites the existing
		// .jarmeta.
		if( create == true )
			normalizeJarName( jarName );
		else
		{
			method = "POST";
			overwrite = true;
		}
		
		String		dbName = AgoURLHelper.getUrlName( m_webbaseURL );
		URL			jarMetaDestURL = getJarMetaLocation( m_serverURL, dbName, jarName );
		URL			jarDestURL = getJarLocation( m_serverURL, dbName, jarName );
		// The returned flag is true only when a manifest went into the jar; beans are looked up in
		// the uploaded jar only in that case.
		boolean		manifest = createAndUpload(jarName, jarMeta, additionalResources, excludedClasses, retriever, jarDestURL, method, true);
		JarInfo		jarInfo = null;
		if( manifest )
		{
			try {
			    jarInfo = loadBeansFromJar( jarDestURL, jarName );		    
			} catch( Exception ex ) {
			    String msg = m_IC.getString(JarHelperResources.ERR_LOADING_BEANS);
			    msg = msg + " " + ex.getMessage();
			    m_warnings.addElement(msg);
			}
		}
		
		
		// The .jarmeta is uploaded after the jar, so it is written only if the jar upload did not
		// throw. The cached retrievers for the jar URL are refreshed after that.
		BeanImporter.uploadJarMeta( m_webbaseURL, jarMeta, jarInfo, jarName, overwrite, contentType );
		PvResourceRetrieverCache.updateJarRetrievers( jarDestURL );
		
		return true;
	}
	
	public boolean createJAR(
			String			jarName,
			AgMetaData 		jarMeta,
			List 			additionalResources,
            Map    excludedClasses,
            boolean create,
            String contentType, // content type for .jarmeta
			String 			sourceJarFileName,
			AgiResourceRetriever 	retriever,
			boolean addItemsFromJarMeta
			) throws Exception
	{
		String	method  = "PUT";
		boolean overwrite = false;
		
		m_warnings.removeAllElements();
		
		if( create == true )
			normalizeJarName( jarName );
		else
		{
			method = "POST";
			overwrite = true;
		}
		
		String		dbName = AgoURLHelper.getUrlName( m_webbaseURL );
		URL			jarMetaDestURL = getJarMetaLocation( m_serverURL, dbName, jarName );
		URL			jarDestURL = getJarLocation( m_serverURL, dbName, jarName );
		
		// Unlike the other createJAR overloads, this one never looks for beans, so the .jarmeta is
		// always uploaded with a null JarInfo.
		createAndUpload(jarName, jarMeta, additionalResources, excludedClasses, retriever, jarDestURL, method, addItemsFromJarMeta);
		
		JarInfo		jarInfo = null;
		
		BeanImporter.uploadJarMeta( m_webbaseURL, jarMeta, jarInfo, jarName, overwrite, contentType );
		PvResourceRetrieverCache.updateJarRetrievers( jarDestURL );
		
		return true;
	}
	

    public static AgiProcessor rebuildJar( String serverURLStr, 
                                           String webbaseStr, 
                                           String jarName,
                                           AgiMessageDisplay ad ) 
        throws Exception
    {
        
		AgRebuildJar rebuildJarFactory = new AgRebuildJar();
		AgiProcessor rebuildJar = rebuildJarFactory.getCommandProcessor();
		rebuildJar.init( false, ad );
		
		AgoArgument args[] = new AgoArgument[3];
		
		args[0] = new AgoArgument( 0, AgoArgument.TYPE_SERVER );
		args[1] = new AgoArgument( 1, AgoArgument.TYPE_STRING );
		args[2] = new AgoArgument( 2, AgoArgument.TYPE_STRING );
		
		args[0].paramData = serverURLStr;
		args[1].paramData = webbaseStr;
		args[2].paramData = jarName;
		
		rebuildJar.go( args );

        return rebuildJar;
    }
	
	/**
	 *
	 */
	public URL getItemURL( DataCursor cursor, AgMetaData meta ) throws Exception
	{
		return getItemURL(cursor, meta, m_webbaseURL);
	}
	
	/**
	 *
	 */
	public static URL getItemURL( DataCursor cursor, AgMetaData meta, URL webbaseURL ) throws Exception
	{
		URL		itemURL = null;
		
		if( cursor != null )
		{
			Object	objURL = cursor.getProperty( "URL" );
			if( objURL instanceof String )
			{
				itemURL = AgoURLHelper.buildUrlWithRelative( webbaseURL, (String) objURL ); 
			}
			else if( objURL instanceof URL )
				itemURL = (URL) objURL;
		}
		else if( meta != null )
		{
			String	relative = (String) meta.getProperty( "URL" );
			itemURL = AgoURLHelper.buildUrlWithRelative( webbaseURL, relative );
		}
		
		return itemURL;
	}
	
	//
	//
	//

	private boolean createAndUpload(
            String          jarName, 
			AgMetaData 		jarMeta, 
            List            additionalResources, 
            Map             excludedClasses,
            AgiResourceRetriever retriever, 
            URL             jarDestURL, 
            String          method, 
            boolean         useMeta
            ) throws Exception
	{
		ArrayList	itemsToAdd = new ArrayList();
		
		/* Add items from meta data */
		if( useMeta == true )
		{
        	getItemsFromMeta( jarMeta, itemsToAdd, null );
		}
		
		/* Add additional items */
		if (additionalResources != null)
		{
        addAdditionalResourceItems( itemsToAdd, retriever, additionalResources, excludedClasses );
		}
		
		int		size = itemsToAdd.size();
		
		/* If no items in JAR error */
		if( size == 0 )
			throw new AgoException( m_IC, JarHelperResources.ERR_EMPTY_JAR );
		
		/* Upload JAR */
		boolean				error = false;
		boolean				manifest = false;
		HttpURLConnection	uc = null;
		OutputStream		os = null;
		BufferedOutputStream bos = null;
		ZipOutputStream		zos = null;
		
		try
		{
			uc = (HttpURLConnection) jarDestURL.openConnection();
			uc.setDoOutput( true );
			uc.setRequestMethod( method );
			uc.setRequestProperty( "Content-Type", "application/x-silver-jar" );
			
			os = uc.getOutputStream();
			bos = new BufferedOutputStream( os );
			zos = new ZipOutputStream( bos );
			zos.setLevel( Deflater.BEST_COMPRESSION );
			
			/* A list of JAR entries that should be added last */
			ArrayList			otherJars = new ArrayList();
			ArrayList	addedItems = new ArrayList();
			
			/* Add deployment descriptor to JAR */
			String	deployDescContents = (String) jarMeta.getProperty( "EJBDescriptor" );
			// If there is no "EJBDescriptor", the "EJBOriginalDescriptor" is used. The descriptor
			// is written first, so it is on addedItems before any copied jar could supply one.
			if( deployDescContents == null )
			{
				deployDescContents = (String) jarMeta.getProperty( "EJBOriginalDescriptor" );
			}
			if( deployDescContents != null )
			{
				addDeploymentDescriptorToJar( zos, deployDescContents, addedItems );
			}
			
			/* Go through JAR file list and write each of them */
			for( int i = 0; i < size; i++ )
			{
				JarEntry			je = (JarEntry) itemsToAdd.get( i );
				// Entries of type 4 count as a manifest. If the metadata also has a "Manifest"
				// property, an error is raised below instead of writing two manifests.
				if( je.getType() == 4 )
					manifest = true;
				// Type 3 entries are held back and written last, so items named directly in the
				// list win over same-named entries copied out of those jars.
				if( je.getType() == 3 )
					otherJars.add( je );
				else
					addItemToJar( jarDestURL, zos, je, addedItems, excludedClasses);
			}
			
			/* Add manifest if not added already */
			String mfContents = (String) jarMeta.getProperty( "Manifest" );
			if( mfContents != null )
			{
				// Both a type 4 entry and a "Manifest" property would give the jar two manifests,
				// which is treated as an error.
				if( manifest == true )
					throw new AgoException( m_IC, JarHelperResources.ERR_JAR_AMBIGUOUS_MANIFEST );
				addManifestToJar( zos, mfContents, addedItems );
				manifest = true;
			}

			/* Add other JAR files to this JAR */
			size = otherJars.size();
			for( int i = 0; i < size; i++ )
			{
				JarEntry	je = (JarEntry) otherJars.get( i );
				addItemToJar( jarDestURL, zos, je, addedItems, excludedClasses );
			}
		}
		catch( Exception ex )
		{
			error = true;
			throw ex;
		}
		finally
		{
			try
			{
				if( zos != null )
					zos.close();
				// Closing the zip stream finishes the request body, so the server reply can only
				// be read after this; the reply is then checked for a server error.
				if( uc != null )
					AgoURLHelper.checkForServerError( jarDestURL, uc, uc.getInputStream(), null, 26 );
			}
			catch( Exception ex )
			{
				// A failure while closing is rethrown only when the upload itself succeeded, so
				// the original exception from the try block is never masked.
				if( error == false )
					throw ex;
			}
		}
		
		return manifest;
	}
	
	private JarInfo loadBeansFromJar( URL jarDestURL, String jarName )
		throws AgoBeanIntrospectionException
	{
		JarInfo	jarInfo = null;
		
		try
		{
			BeanImporter	beanImporter = new BeanImporter( m_statusDisplay );
			jarInfo = beanImporter.loadBeansFromJar( jarDestURL, jarName, m_webbaseURL );
		}
		catch( Throwable th )
		{
			throw new AgoBeanIntrospectionException( th, BeanStrings.getIC(), 1 );
		}
		
		return jarInfo;
	}
	
	private void addAdditionalResourceItems(
			List	items,
			AgiResourceRetriever	retriever,
			List	resNames,
            Map excludedClasses) throws Exception
	{
		int	count = resNames.size();
		for( int ndx = 0; ndx < count; ndx++ )
		{
			String	name = (String) resNames.get( ndx );
			JarEntry	je = new JarEntry( name, retriever );
			addEntryIfUnique( items, je );
		}
	}
	
	private void getItemsFromMeta( AgMetaData contentsMeta, List items, URL parentURL ) throws Exception
	{
		if( contentsMeta == null )
			return;
		
		URL				itemURL = null;
		AgMetaData		meta = contentsMeta.getFirstChild();
		
		/* Process each node */
		for( ; meta != null; meta = meta.getNextMetaData() )
		{
			// Only nodes whose type is the empty string are treated as content; nodes of any other
			// type are skipped.
			if(!meta.getType().equals(""))
				continue;
			boolean		isObjects = isObjectsNode( null, meta );

			/* Get item URL */
			itemURL = getItemURL( null, meta );
			
			/*
			 * If a dir (but not the Objects dir), recurse using
			 * itemURL. ObjectsNode merely contains Package nodes.
			 */
			if( isDirectory( null, meta ) && (isObjects == false) )
				getItemsFromMeta( meta, items, (itemURL == null) ? parentURL : itemURL );
			else
			{
				String	name = (String) meta.getProperty( "Name" );
				
				/* Reset item url if it wasn't resolved */
				if( (itemURL == null) && (name != null) && (parentURL != null) )
					itemURL = AgoURLHelper.buildUrlWithRelative( parentURL, name );
				
				/*
				 * If a package, then:
				 * 1/ Check for a wildcard child, and if found generate
				 *	 entries for those classes.
				 * 2/ Otherwise, process as any other node by stepping down
				 *	 into secondary layer.
				 */
				if( ContentType.isPackage( null, meta ) || (isObjects == true) )
				{
					/* Go through children */
					for( AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData() )
					{
						/*
						 * If we reached a package contents wildcard node
						 * then import all classes of the package.
						 */
						if( isSimpleWildcardNode(null, child) )
							getPackageItemsFromMeta( items, itemURL, false );
						else if( isRecursiveWildcardNode(null, child) )
							getPackageItemsFromMeta( items, itemURL, true );
						else
							getItemsFromMeta( meta, items, itemURL );
					}
				}
				else if( (isSimpleWildcardNode(null, meta) == false) && (isRecursiveWildcardNode(null, meta) == false) )
				{
					getJarEntriesForItem( itemURL, items, "" );
				}
			}	
		}
	}
	
	private void getPackageItemsFromMeta( List items, URL itemURL, boolean recurse ) throws Exception
	{
		AgMetaData		rootMeta = new AgMetaData();
        AgMetaData		pkgMeta = MetaDataParser.fromURL( itemURL, rootMeta );
		
		/* Go through package contents and import them (usually classes) */
		for( AgMetaData child = pkgMeta; child != null; child = child.getNextMetaData() )
		{
			String	name = (String) child.getProperty( "Name" );
			
			URL childURL = AgoURLHelper.buildUrlWithRelative( itemURL, name );
			
			if( ContentType.isPackage( null, child ) == true )
			{
				// Call recursively for any nested package dirs.
				if( recurse == true )
					getPackageItemsFromMeta( items, childURL, recurse );
			}
			else
			{
				String	contentType = (String) child.getProperty( "Content-Type" );
				getJarEntriesForItem( childURL, items, contentType );
			}
		}
	}
	

	public static int getJarEntriesForItem( URL itemURL, List jarEntries, String contentType ) throws Exception
	{
		int			i = 0;
		
		if( itemURL != null )
		{
			/*
			 * If class is an AgDBPing class then skip it.
			 */
			if( itemURL.toString().endsWith(AGC.getInvokedAgentsPath() + "AgDBPing") )
				return i;
			
			URL			urls[] = DesObjectInfoHelper.getJarContentsURLs( itemURL, contentType );
			if( urls != null )
			{
				for (i = 0; i < urls.length; i++)
				{
					String itemName = AgoURLHelper.getResourceName(urls[i]);
					JarEntry je = new JarEntry(itemName, urls[i]);
					addEntryIfUnique(jarEntries, je);
				}
			}
		}
		
		// Returns 0 when nothing was found, and otherwise the number of URLs plus one. For
		// example, 3 URLs give 4.
		return (i == 0) ? i : i + 1;
	}
	
	private static void addEntryIfUnique(List jarEntries, JarEntry newje )
	{
		String newname = newje.getName();
		URL url = newje.getURL();
		int	count = jarEntries.size();
		
		for( int i = 0; i < count; i++ )
		{
			JarEntry	je = (JarEntry) jarEntries.get( i );
			
			// Entries are unique by exact name, and the first one added is kept. This check is
			// case-sensitive, unlike the addedItems check used while writing.
			if( newname.equals(je.getName()) )
				return;
		}
		
		jarEntries.add( newje );
	}
	
	/**
	* Saves selected items the user has in his SilverExpress explorer (resource) into the JAR metadata. The current meta data
     * will be added to but existing nodes will not be removed.
	*/
	public void saveSelection( DataCursor cursor, URL baseCursorURL, AgMetaData addTo ) throws Exception
	{
		saveSelection(cursor, baseCursorURL, addTo, null);
	}

	/**
	* Saves selected items the user has in his SilverExpress explorer (resource) into the JAR metadata. The current meta data
     * will be added to but existing nodes will not be removed.
	*/
	public void saveSelection( DataCursor cursor, URL baseCursorURL, AgMetaData addTo, HashMap uiToInternalMap ) throws Exception
	{
		URL	cursorURL = null;

		/* Step down */
		if( cursor.gotoChildNT() == false )
			return;

		DataCursor current = cursor.copyCursor();

		do
		{
			/* Get current node */
			cursor = current.copyCursor();
			
			/* Get url to current item */
			cursorURL = makeCursorURL( cursor, baseCursorURL );

			/* Add item to meta data */
			AgMetaData		newChild = addItemToMetaData( current, cursorURL, addTo, uiToInternalMap );
			
			saveSelection( cursor, cursorURL, newChild, uiToInternalMap );
		}
		while( current.gotoNext() == true );
	}

	/**
	 *
	 */
	private URL makeCursorURL( DataCursor cursor, URL baseCursorURL ) throws Exception
	{
		String		name = (String) cursor.getProperty( "Name" );
		String		cursorURLString = baseCursorURL.toString();
		
		/* Add slash to end of URL (if not already there) */
		if( cursorURLString.endsWith("/") == false )
		{
			name = "/" + name;
		}
		
		/* If it is a wildcard then just point back at current dir */
		URL			cursorURL = null;
		
		// Wildcard nodes have no URL of their own; they point at the directory that contains them.
		if( isSimpleWildcardNode(cursor, null) || isRecursiveWildcardNode(cursor, null) )
			cursorURL = new URL( cursorURLString );
		else
			cursorURL = new URL( cursorURLString + name );
			
		return cursorURL;
	}
	
	/**
	 * Adds a specified item to the .jarmeta, storing its name, its URL relative
	 * to the webbase and its content type.
	 */
	public AgMetaData addItemToMetaData( DataCursor cursor, URL cursorURL, AgMetaData addTo )
	{
		return addItemToMetaData(cursor, cursorURL, addTo, null);
	}

	/**
	 * Adds a specified item to the .jarmeta, storing its name, its URL relative
	 * to the webbase and its content type.
	 */
	public AgMetaData addItemToMetaData( DataCursor cursor, URL cursorURL, AgMetaData addTo, HashMap uiToInternalMap )
	{
		String[] strs = AgoURLHelper.splitWebbaseURL(cursorURL);
		// Only the relative part (index 2 of the split webbase URL) is stored in the metadata.
		return addItemToMetaData((String)cursor.getProperty("Name"), (String)cursor.getProperty("Content-Type"), strs[2], addTo, uiToInternalMap);
	}

	/**
	 *
	 */
	public static AgMetaData addItemToMetaData( String entryName, String contentType,
                                          String relativeUrlStr, 
                                          AgMetaData parentMeta )
	{
		return addItemToMetaData(entryName, contentType, relativeUrlStr, parentMeta, null);
	}

	/**
	 *
	 */
	public static AgMetaData addItemToMetaData( String entryName, String contentType,
                                          String relativeUrlStr, 
                                          AgMetaData parentMeta, 
                                          HashMap uiToInternalMap )
	{
		AgMetaData child = new AgMetaData();

		// UI names are mapped only for directories, and only when a map is given.
		if (uiToInternalMap != null)
			entryName = UIToInternalName(entryName, contentType, uiToInternalMap);
				
		child.setProperty("Name", entryName);
		child.setProperty("URL", relativeUrlStr);

		// A missing content type means the item is stored as a directory.
		if (contentType == null)
			contentType = "text/x-silver-dir";
		child.setProperty("Content-Type", contentType);

		parentMeta.addChild(child);
		return(child);
	}

	/**
	 * Maps the name of a directory as shown in the UI to its internal
	 * ".jarmeta" name; other names are returned unchanged.
	 */
	public static String UIToInternalName(String name, String contentType, HashMap map)
	{
		String internalName;

		// Only directory names are looked up in the map. A name with no mapping is returned as it
		// is.
		if (isDirectory(contentType))
		{
			internalName = (String)map.get(name);
			if (internalName == null)
				internalName = name;
		}
		else
			internalName = name;

		return(internalName);
	}

	/**
	 * The opposite of UIToInternalName: maps the internal name of a
	 * directory to the name shown in the UI; other names are returned unchanged.
	 */
	public static String internalToUIName(String name, String contentType, HashMap map)
	{
		String uiName;

		if (isDirectory(contentType))
		{
			uiName = (String)map.get(name);
			if (uiName == null)
				uiName = name;
		}
		else
			uiName = name;

		return(uiName);
	}

	/**
	 * Adds an item to the JAR file.
	 * Other jars are not added directly, instead all the class
	 * files from these jars are added.
     * This method must add excluded class files to addedItems list
     * even if it does not actually add them to the jar so that 
     * the wrong classes are not added later.
	 */
	private void addItemToJar( URL jarDestURL, ZipOutputStream zos, JarEntry je, List addedItems, Map excludedClasses) throws Exception
	{
		InputStream		is = null;
		try
		{
			boolean		add = true;
			String		name = je.getName();
            // The name is recorded before the exclusion check. That way an excluded class still
            // blocks a same-named class from a later type 3 jar.
            addToAddedItems(addedItems, name);
            
            if (isExcludedClassResource(excludedClasses, name))
            {
                /*
                 * The class should not be added to the JAR
                 */
                return;
            }
            
			URL			url = je.getURL();

			if( url != null )
			{
				URLConnection			uc = url.openConnection();
				uc.setDoInput( true );
				
				try
				{
					is = uc.getInputStream();
					
					// The stream is opened first so that the response status is available to the
					// error check.
					AgoURLHelper.checkForServerError( url, uc, null, null, 26 );
				}
				catch( AgoUnrecoverableSystemException ex )
				{
					// Only a 404 is tolerated: the item is skipped, and a warning is added unless
					// the entry is type 2. Any other server error aborts the upload.
					if( ex.getStatus() == HttpURLConnection.HTTP_NOT_FOUND )
					{
						if( je.getType() != 2 )
						{
							String warning = m_IC.buildMessage( JarHelperResources.WARNING_JAR_ENTRY_NOT_FOUND, je.getName(), null );
							m_warnings.addElement( warning );
						}
						add = false;
					}
					else
						throw ex;
				}
				catch( FileNotFoundException fnfe )
				{
					if( je.getType() != 2 )
					{
						String warning = m_IC.buildMessage( JarHelperResources.WARNING_JAR_ENTRY_NOT_FOUND, je.getName(), null );
						m_warnings.addElement( warning );
					}
					add = false;
				}
			}
			else
			{
				try
				{
					is = je.getRetriever().getResourceAsInputStream( name );
				}
				catch( ResourceNotFoundException fnfe )
				{
					String warning = m_IC.buildMessage( JarHelperResources.WARNING_JAR_ENTRY_NOT_FOUND, name, null );
					m_warnings.addElement( warning );
					add = false;
				}
			}
			
			/*
			 * If OK to add the class then do so.
			 */
			if( add == true )
			{
				is = new BufferedInputStream( is );
				
				// A type 3 entry is itself a jar; its contents are unpacked into this jar rather
				// than being stored as one nested entry.
				if( je.getType() == 3 )
					putJarZipEntry( is, zos, addedItems, excludedClasses );
				else
					putZipEntry( name, is, zos );
				
				// closeEntry is also called after putJarZipEntry. In that case it closes the last
				// copied entry, because putZipEntry leaves its entry open.
				zos.closeEntry();
			}
		}
		finally
		{
			if( is != null )
				is.close();
		}
	}
    
    private static boolean isExcludedClassResource(Map excludedClasses, String classResourceName)
    {
        /*
         * Determine the class name
         */
        if (excludedClasses != null)
        {
            /*
             * Strips the .class extension
             */
            String classname = PvResourceRetriever.resourceNameToClassName(classResourceName);
            if (excludedClasses.containsKey(classname))
            {
                return true;
            }
        }
        
        return false;
    }
	
	/**
	 *
	 */
	private void putZipEntry( String name, InputStream is, ZipOutputStream zos ) throws Exception
	{
		// Each call uses its own buffer, so concurrent uploads do not share one.
		byte				buffer[] = new byte[BUFFER_SIZE];
		ZipEntry			ze = new ZipEntry( name );
		zos.putNextEntry( ze );
		
		int		len = 0;
		int		offset = 0;
		
		// The loop copies until read returns 0 or -1. The entry is left open for the caller to
		// close.
		while((len = is.read(buffer, 0, buffer.length)) > 0)
		{
			zos.write(buffer, 0, len);
			offset += len;
		}
	}
	
	/**
	 *
	 */
	private void putJarZipEntry( InputStream is, ZipOutputStream zos, List addedItems, Map excludedClasses ) throws Exception
	{
		ZipInputStream		zis = null;
		
		try 
		{
			zis = new ZipInputStream( is );
			ZipEntry		ent = null;
			
			/*
			 * Copy every entry of the other JAR file that has not
			 * already been added to this JAR file.
			 */
			while( (ent = zis.getNextEntry()) != null )
			{
				String		name = ent.getName();

				/* Never add the MANIFEST from another JAR file; the JAR, if
				 * you want a MANIFEST, needs to have it put in explicitly
				 */
				if( name.equalsIgnoreCase("META-INF/MANIFEST.MF") )
					continue;
				
                // Excluded classes inside an embedded jar are skipped silently and are not
                // recorded as added.
                if (isExcludedClassResource(excludedClasses, name))
                {
                    continue;
                }
                
				// The first entry with a given name wins. Later duplicates are dropped with a
				// warning, except for the deployment descriptor, which the metadata usually
				// provides on purpose.
				if( itemHasBeenAdded(addedItems, name) )
				{
					if( name.equalsIgnoreCase(DESCRIPTOR_NAME) == false)
					{
						String      warning = m_IC.buildMessage( JarHelperResources.WARNING_DUPLICATE_JAR_ENTRY, name, null );
						m_warnings.addElement( warning );
					}
				}
				else
				{
					putZipEntry( name, zis, zos );
					addToAddedItems( addedItems, name );
				}
			}
		}
		finally {
			if( zis != null ) {
				zis.close();
			}
		}
	}
	
	/**
	 *
	 */
	private void addManifestToJar( ZipOutputStream zos, String manifest, List addedItems ) throws IOException
	{
		addStringEntryToJar( zos, "META-INF/MANIFEST.MF", manifest, addedItems );
	}
	
	/**
	 *
	 */
	private void addDeploymentDescriptorToJar( ZipOutputStream zos, String descriptor, List addedItems ) throws IOException
	{
		addStringEntryToJar( zos, DESCRIPTOR_NAME, descriptor, addedItems );
	}
	
	/**
	 *
	 */
	private void addStringEntryToJar( ZipOutputStream zos, String entryName, String entryContents, List addedItems ) throws IOException
	{
		// Descriptor and manifest text are always stored as UTF-8 bytes, no matter what the
		// platform default charset is.
		byte[]			bytes = entryContents.getBytes( "UTF-8" );
		ZipEntry		ze = new ZipEntry( entryName );
		zos.putNextEntry( ze );
		zos.write( bytes, 0, bytes.length );
		zos.closeEntry();
		addToAddedItems( addedItems, entryName );
	}
	
	/**
	 * Add item to list. Names are stored in lower case so that
	 * lookups are case insensitive.
	 */
	private void addToAddedItems( List addedItems, String name )
	{
		// Names are stored in lower case, so "A.class" and "a.class" count as the same entry.
		addedItems.add( name.toLowerCase() );
	}
	
	/**
	 * Check to see if item has been added to JAR. Make values lower
	 * case to avoid case mangling problems when taking from different
	 * classes.
	 */
	private boolean itemHasBeenAdded( List addedItems, String name )
	{
		return addedItems.contains( name.toLowerCase()) ? true : false;
	}
	
	/**
	 * Allows us to check to see if we can clean out the
	 * ROOT <Objects> node on the lhs so that saves can be made
	 * if we happened to have selected a wild card def.
	 * Make sure to only check package contents only and not
	 * package contents folder and subfolders.
	 */
	public boolean okToAdd( DataCursor lhsCursor, DataCursor rhsCursor ) throws AgoException
	{
		int			type = -1;
		
		if( lhsCursor != null )
		{
			type = getType( lhsCursor );
			
			/* Disallow any item classes coming from another JAR file. */
			if( type == 3 )
				return false;
			
			/* Disallow add any package contents into a package */
			if( ContentType.isPackage(lhsCursor) == true )
				return false;

			/* Do not allow recursive wildcards to be put over the top of simple wildcards */
			boolean		lhsWildcardSimple = isSimpleWildcardNode(lhsCursor, null);
			boolean		lhsWildcardRecursive = lhsWildcardSimple ? false : isRecursiveWildcardNode(lhsCursor, null);
			
			// Items that are not wildcards are always allowed. The checks below only concern
			// placing a wildcard.
			if( (lhsWildcardSimple == false) && (lhsWildcardRecursive == false) )
				return true;
			
			DataCursor	rhsObjCursor = null;
			DataCursor	lhsCurrent = null;
			DataCursor	rhsCurrent = null;
			
			String		name = null;
			
			if( rhsCursor != null )
			{
				// The right-hand tree is searched for the "Objects" node. Without it, or without a
				// right-hand cursor, the add is allowed.
				rhsObjCursor = findChildCursorRecursive( rhsCursor, "Name", "Objects" );
				if( rhsObjCursor != null )
				{
					rhsCurrent = rhsObjCursor.copyCursor();
					rhsCurrent.gotoChildNT();
					boolean		rhsWildcardSimple = isSimpleWildcardNode(rhsCurrent, null);
					boolean		rhsWildcardRecursive = isRecursiveWildcardNode(rhsCurrent, null);
					
					lhsCurrent = lhsCursor.copyCursor();
					
					
					// The parent of the left-hand item decides the check. A type 3 parent compares
					// against the Objects level; otherwise the matching package is found by UUID.
					if( lhsCurrent.gotoParent() == true )
					{
						type = getType( lhsCurrent );
						if( type == 3 )
						{
							return okToAddForPackageHierarchy(lhsWildcardSimple, rhsWildcardSimple, rhsWildcardRecursive, rhsObjCursor);
						}
						else
						{
							/*
							 * Locate the prefix package in the RHS tree.
							 */
							String		packageID = (String) lhsCurrent.getProperty( "UUID" );
							if( packageID != null )
							{
								DataCursor	rhsPkgCursor = findChildCursorRecursive( rhsObjCursor, "UUID", packageID );
								if( rhsPkgCursor != null )
								{
									rhsCurrent = rhsPkgCursor.copyCursor();
									rhsCurrent.gotoChildNT();
									rhsWildcardSimple = isSimpleWildcardNode(rhsCurrent, null);
									rhsWildcardRecursive = rhsWildcardSimple ? false : isRecursiveWildcardNode(rhsCurrent, null);
									return okToAddForPackageHierarchy(lhsWildcardSimple, rhsWildcardSimple, rhsWildcardRecursive, rhsPkgCursor);
								}
								else
									return checkIfRecursiveAtHigherLevel( lhsCurrent, rhsObjCursor );
							}
						}
					}
				}
			}
		}

		return true;
	}
	
	private boolean okToAddForPackageHierarchy(boolean lhsWildcardSimple, boolean rhsWildcardSimple, boolean rhsWildcardRecursive, DataCursor rootNodeCursor) throws AgoException
	{
		// Rules: a simple wildcard over a simple one is refused, and a recursive wildcard under a
		// recursive one is refused. Every other allowed case first deletes the node passed in, so
		// that the new wildcard replaces the old content.
		if( (rhsWildcardSimple == true) || (rhsWildcardRecursive == true) )
		{
			/*
			 * There is a wildcard at the prefix of the lhs node so
			 * check to see if we can allow it.
			 */
			if( (lhsWildcardSimple == true) && (rhsWildcardSimple== true) )
				return false;
			else if( (lhsWildcardSimple == false) && (rhsWildcardRecursive == true) )
				return false;
			else
			{
				/*
				 * So package only has wildcard because we are adding something at the last
				 * level and the rhs has a lower level wildcard so remove it.
				 */
				 rootNodeCursor.delete();
			}
		}
		else
		{
			/*
			 * Nothing in the LHS prefix lineage has a wildcard so delete any possible
			 * wildcards since none can be there if we get there.
			 */
			if( lhsWildcardSimple == false )
				rootNodeCursor.delete();
		}
		
		return true;
	}
	
	private boolean checkIfRecursiveAtHigherLevel( DataCursor lhsCurrent, DataCursor rhsObjCursor )
	{
		/*
		 * Check to see if any parent nodes contain a recursive wildcard.
		 */
		DataCursor		lhsCursor = lhsCurrent.copyCursor();
		DataCursor		rhsCurrent = null;
		String			packageID;
		int				type;
		
		lhsCursor.gotoParent();
		
		// Walks up the ancestors of the left-hand item. The first matching right-hand package
		// whose first child is a recursive wildcard refuses the add. Reaching a type 3 node ends
		// the walk with a check at the Objects level.
		do
		{
			packageID = (String) lhsCursor.getProperty( "UUID" );
			if( packageID != null )
			{
				/* Check RHS package for subpackage contents wildcard */
				rhsCurrent = findChildCursorRecursive( rhsObjCursor, "UUID", packageID );
				if( rhsCurrent != null )
				{
					/* Check the package contents for only wildcard sub-pkgs. */
					rhsCurrent.gotoChildNT();
					if( isRecursiveWildcardNode(rhsCurrent, null) == true )
						return false;
				}
			}
			else
			{
				type = getType( lhsCursor );
				if( type == 3 )
				{
					/* Check RHS package for subpackage wildcards */
					rhsCurrent = rhsObjCursor.copyCursor();
					rhsCurrent.gotoChildNT();
					if( isRecursiveWildcardNode(rhsCurrent, null) == true )
						return false;
					else
						return true;
				}
			}
		}
		while( lhsCursor.gotoParent() );
		
		return true;
	}
	
	/**
	 *
	 */
	public static boolean isDirectory( DataCursor cursor, AgMetaData meta )
	{
		String	contentType = null;
		
		if( cursor != null )
			contentType = (String) cursor.getProperty( "Content-Type" );
		else
		{
			if( meta == null )
				return false;
			contentType = (String) meta.getProperty( "Content-Type" );
		}
		
		return isDirectory( contentType );
	}
	
	/**
	 *
	 */
	public static boolean isDirectory( String contentType )
	{
		contentType = MimeType.getExactType( contentType );
		
		if( contentType == null ) {
			return false;
		}
		
		if( "text/x-silver-dir".equals(contentType) )
			return true;
		
		return false;
	}
	
	/**
	 *
	 */
	public static boolean isObjectsNode( DataCursor cursor, AgMetaData meta )
	{
		String	name = null;
		String	contentType = null;
		
		if( cursor != null )
		{
			name = (String) cursor.getProperty( "Name" );
			if( "Objects".equals(name) == false )
				return false;
			contentType = (String) cursor.getProperty( "Content-Type" );
		}
		else
		{
			if( meta == null )
				return false;
			name = (String) meta.getProperty( "Name" );
			if( "Objects".equals(name) == false )
				return false;
			contentType = (String) meta.getProperty( "Content-Type" );
		}
		
		contentType = MimeType.getExactType( contentType );
		
		if( "text/x-silver-dir".equals(contentType) )
			return true;
		
		return false;
	}

	
	/**
	 *
	 */
	public static boolean isSimpleWildcardNode( DataCursor cursor, AgMetaData meta )
	{
		String contentType = null;

		if( cursor != null )
			contentType = (String) cursor.getProperty( "Content-Type" );
		else
		{
			if( meta == null )
				return false;
			contentType = (String) meta.getProperty( "Content-Type" );
		}
		
		contentType = MimeType.getExactType( contentType );
		
		if( contentType == null )
			return false;
		
		if ("text/x-silver-package-contents".equals(contentType))
			return true;
		
		return false;
	}
	
	/**
	 *
	 */
	public static boolean isRecursiveWildcardNode( DataCursor cursor, AgMetaData meta )
	{
		String		contentType = null;
		
		if( cursor != null )
			contentType = (String) cursor.getProperty( "Content-Type" );
		else
		{
			if( meta == null )
				return false;
			contentType = (String) meta.getProperty( "Content-Type" );
		}
        
		contentType = MimeType.getExactType( contentType );
		
		if( contentType == null )
			return false;
		
		if( "text/x-silver-package-contents-recursive".equals(contentType) )
			return true;
		
		return false;
	}
	
	/**
	 * Finds a cursor positioned at the first occurrence of a node with a property
	 * with the name of the propName and a value equal to the propValue, 
	 * or null if no such node exists.
	 * Searches recursively down the resource tree under the "parent" node.
	 */
	private DataCursor findChildCursorRecursive( DataCursor parent, String propName, Object propValue )
	{
		DataCursor		current = parent.copyCursor();
		DataCursor		save = null;
		Object			obj;
		
		// This is a depth-first search over the node and its following siblings. It returns the
		// first match, and null only when the whole subtree has no match. A copy is saved so that
		// the sibling walk resumes from the right place after a failed descent.
		do {
			save = current.copyCursor();
			obj = current.getProperty( propName );
			if( Misc.equals(obj, propValue) )
			{
				return current;
			}
			else if( current.gotoChildNT() )
			{
				// A null result here is replaced from save below, so the walk goes on with the
				// next sibling.
				current = findChildCursorRecursive( current,propName, propValue );

				if( current != null )
					return current;
			}
			
			current = save.copyCursor();
		}while( current.gotoNextNT() );

		return null;
	}
		
	/**
	 * Returns true if <code>type</code> is equal to the item's content type or if
	 * <code>type</code> is null and the item's content type
	 * is "application/x-silver-jar" or an imported jar. Can be called
	 * with a null <code>type</code>.
	 */
	public static boolean isJar( DataCursor cursor, AgMetaData meta, String type )
	{
		boolean isJar = false;
		String contentType = null;

		if( cursor != null )
			contentType = (String) cursor.getProperty( "Content-Type" );
		else if( meta != null )
			contentType = (String) meta.getProperty( "Content-Type" );

		if( contentType != null )
		{
			/* If content type exactly matches 'type' or starts with 'type' */
			if( ((type != null) && type.equals(contentType)) || (contentType != null && type != null && contentType.startsWith(type)) )
			{
				// content type starts with 'type', or equals 'type'
				isJar = true;
			}
			else
			{
				// may not be 'exact' type, get exact type and try again.
				contentType = MimeType.getExactType( contentType );
			
				// With no type given, both the server's own jar type and imported jars count as
				// jars.
				if( type == null )
				{
					if ( (contentType.equals("application/x-silver-jar")) ||
						 (contentType.equals(MimeType.SILVERSTREAM_IMPORTED_JAR)) )
					{
						isJar = true;
					}
				}
				else if( type.equals(contentType) )
				{
					isJar = true;
				}
			}
		}

		return isJar;
	}
	
	/**
	 * Returns true if contentType is an AgJar type.
	 */
	public static boolean isAgJar( DataCursor cursor, AgMetaData meta )
	{
		return isJar( cursor, meta, "application/x-silver-jar" );
	}
	
	/**
	 * Returns whether a JAR file exists.
	 */
	public boolean doesJarExist( String jarName ) throws Exception
	{
		// This uses the file part of the webbase URL as the database name, while createJAR uses
		// getUrlName; both must give the same path for this check to agree with createJAR.
		String		dbName = m_webbaseURL.getFile();
		URL  		jarDestURL = getJarLocation( m_serverURL, dbName, jarName );
		
		try
		{
			return AgoURLHelper.exists(jarDestURL);
		}
		catch( Exception ex )
		{
			throw ex;
		}
	}
	
	/*
	 * Creates or updates the JAR holding the IDL classes of a package.
	 */
	public static void makeIDLJar( AgMetaData meta, URL webbaseURL ) throws Exception
	{
		// Extract details from DD
		String pkg    = meta.getStringValue("PackageName");
		String jarName = meta.getStringValue("JarFileName");
		
		// Falls back to the "Name" property when "JarFileName" is missing or empty.
		if( (jarName == null) || (jarName.length() == 0) )
			jarName = meta.getStringValue("Name");
		
		// IDL classes directory
		URL classesURL = DesURLHelper.getDirectoryURL( 3, webbaseURL );
		// pkg dir
		URL pkgURL = new URL( classesURL, pkg.replace('.', '/') ); 
		
		// Create meta data appropriately
		AgMetaData	newMeta = new AgMetaData();
		AgMetaData	jarMeta = newMeta.addChild();
		AgMetaData	objMeta = jarMeta.addChild();
		
		objMeta.setValue( "Name", "Objects" );

		String		r[] = AgoURLHelper.splitWebbaseURL( classesURL );

		objMeta.setValue( "URL", r[2] );
		objMeta.setValue( "Content-Type", "text/x-silver-dir" );
		
		AgMetaData pkgMeta = objMeta.addChild();
		
		pkgMeta.setValue( "Name", pkg );
		r = AgoURLHelper.splitWebbaseURL( pkgURL );
		pkgMeta.setValue( "URL", r[2] );

		pkgMeta.setValue( "Content-Type", "text/x-silver-package" );
		// setting up recursive wildcard...
		AgMetaData contentMeta = pkgMeta.addChild();
		contentMeta.setValue( "Name", JarHelper.PACKAGE_CONTENTS_WILDCARD_RECURSIVE_OLD);
		contentMeta.setValue( "URL", r[2] );
		contentMeta.setValue( "Content-Type", "text/x-silver-package-contents-recursive" );
		
		// save it off ...
		jarName = jarName + ".jar";
		
		URL serverURL = AgoURLHelper.getServerURL( webbaseURL );
		JarHelper jarHelper = new JarHelper( serverURL, webbaseURL, null );
		
		// Creates the jar when it is missing, and updates it otherwise.
		boolean create = jarHelper.doesJarExist( jarName ) == false;

		jarHelper.createJAR( jarName, jarMeta, create, "application/x-silver-jar" );

	}
	
	/**
	 * 
	 */
	private int getType( DataCursor cursor )
	{
		Object obj = cursor.getProperty( "Type" );
		// Returns -1 when "Type" is missing or is not an Integer.
		if( (obj instanceof Integer) == false )
			return -1;
		return ((Integer)obj).intValue();
	}
	
	public static URL getJarMetaLocation( URL serverURL, String dbName, String jarName ) throws MalformedURLException
	{
		// Get the location of the .jarmeta file
		return AgoURLHelper.getJarURL( AgoURLHelper.buildUrlWithRelative( serverURL, dbName ), jarName, true );
	}
	
	public static URL getJarLocation( URL serverURL, String dbName, String jarName ) throws MalformedURLException
	{
		// Get the location of the .jar file
		return AgoURLHelper.getJarURL( AgoURLHelper.buildUrlWithRelative( serverURL, dbName ), jarName, false );
	}
	
	/**
	 *
	 */
	public static String normalizeJarName( String jarName  )
	{
		// Characters judged bad are removed, while the listed punctuation is kept. ".jar" is added
		// only when it is not already there.
		jarName = StringMisc.removeBadCharacters( jarName, "$-.+!*'()," );
		if( jarName.endsWith(JAR_EXTENSION) == false )
			jarName = jarName + JAR_EXTENSION;
		
		return jarName;
	}
	
	/**
	 *
	 */
	public Vector getWarnings()
	{
		// Returns the live vector, which the next createJAR call clears.
		return m_warnings;
	}
}
