package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rts.adminapi.AgiAdmDatabase;
import com.syrorio.rts.adminapi.AgiAdmDesignElement;
import com.syrorio.rts.adminapi.AgiAdmDirectory;
import com.syrorio.rts.adminapi.AgiAdmElement;
import com.syrorio.rts.adminapi.AgiAdmPublishMgr;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.URLLocs;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

/**
 * 
 * This class implements the PvrAdmSDK API
 * AgiAdmPublishMgr
 * 
 * It provides the functionality needed to publish data into a 
 * database
 * 
 */

public class PvAdmPublishMgr implements AgiAdmPublishMgr
{
	/**
	 * resource manager that translates error messages
	 */
	private AgoRsrcMgr m_IC = PvrAdmResources.getIC();
	
	/**
	 * Holds the result of publishTables until commitChanges uses it; commitChanges relies on
	 * publishTables having run first on this instance.
	 */
	private AgMetaData m_analysis;
	private URL m_destTablesURL;

	/**
	 * Copies the elements in <code>elements</code> to the database corresponding to
	 * <code>destinationDB</code>. Packages are published together with their contents;
	 * Tables and Deployed Objects cannot be published.
	 * 
	 * @param elements  an Enumeration whose elements are objects of type 
	 * AgiAdmElement
	 * @param options The options for publishing elements, as a bit mask.
	 *     Bit 1: designs are copied without design information.
	 *     Bit 2: packages contained in a package are published recursively.
	 * @param destinationDB the database to which to publish the data
	 * @see AgiAdmDatabase
	 * @throws AgoUnrecoverableSystemException
	 *            Thrown when an unrecoverable, unexpected run-time error or
	 *            exception occurred that cannot be corrected.
	 * @throws AgoSecurityException
	 *            Thrown when an Administration client attempted an operation or
	 *            attempted to access an object for which it does not have the
	 *            appropriate privileges.
	 */
	public void publish(Enumeration elements, int options, AgiAdmDatabase destinationDB)
						throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// Every failure in the loop, including a rejected element, is sent to handleException.
		// Elements already published before the failure stay published.
		try
		{
			// check applet
			Applet ap = AGC.getApplet();
			// Publishing is refused when the code runs inside an applet.
			if ( null != ap )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PUBLISH_NOT_SUPPORTED );
					
			while ( elements.hasMoreElements() )
			{
				AgiAdmElement el = (AgiAdmElement) elements.nextElement();
				
				// check element class
				if( !( el instanceof AgiAdmDesignElement ) 
						&& !( ( el instanceof AgiAdmDirectory ) && el.getType().equals( "Package" ) ) )
					throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG_TYPE, el.getClass().getName(), null );
				
				el.getName();
				String type = el.getType();
				URL url = el.getURL();
				// Bit 1 of options strips design info. For example, options 3 sets both stripping
				// and recursive packages.
				boolean stripMetaData = (options & 1)  >  0;
				
				URL sourceURL = computeSourceURL( url, type );
				
				URL destDbURL = destinationDB.getURL();
				
				boolean pkgRecursive = ( options & 2 ) > 0;
				if( type.equals( "Package" ) )
					publishPackage( url, destDbURL, stripMetaData, pkgRecursive );
				else
				{
					// The URL with the access-mode query is read from, and the plain URL is used
					// to work out the destination path.
					publishURL( sourceURL, url, stripMetaData, destDbURL );
					URL associatedURLs[] = DesObjectInfoHelper.getAssociatedURLs( url, PvAdmHelper.mapElementTypeToContentType( type ) );
					if (  associatedURLs != null  )
						for ( int i = 0; i < associatedURLs.length; i++  )
						{
							// Associated resources that do not exist are skipped without an error,
							// and these are always copied with their metadata.
							if ( AgoURLHelper.exists(associatedURLs[i]) )
								publishURL(associatedURLs[i], associatedURLs[i], false, destDbURL);
						}
				}
			}
		}
		catch ( Exception ex )
		{
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_PUBLISH, true );
		}
	}
	/**
	 * Performs analysis to determine the differences between the tables in
	 * the source database and the tables in the target (publish-to)
	 * database.  It returns a String describing what tables or columns will
	 * differ.
	 * 
	 * 
	 * @return  the description of the analysis.
	 * @param  sourceDB - the database whose tables we will publish
	 * @param  destinationDB - the database to which we will publish
	 * @throws AgoUnrecoverableSystemException
	 *            Thrown when an unrecoverable, unexpected run-time error or
	 *            exception occurred that cannot be corrected.
	 * @throws AgoSecurityException
	 *            Thrown when an Administration client attempted an operation or
	 *            attempted to access an object for which it does not have the
	 *            appropriate privileges.
	 */
	public String publishTables(AgiAdmDatabase sourceDB, AgiAdmDatabase destinationDB) 
								throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		String description = null;
		try
		{
			// check applet
			Applet ap = AGC.getApplet();
			if ( null != ap )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PUBLISH_NOT_SUPPORTED );
			
			// get src & dest URLs			
			URL srcServerURL = sourceDB.getServerURL();
			URL destServerURL = destinationDB.getServerURL();
			String srcDbName = sourceDB.getName();
			String destDbName = destinationDB.getName();
			// Both table URLs take the form <serverURL>/<dbName>/ followed by the tables path. The
			// destination URL is kept because commitChanges posts to it.
			URL srcTablesURL = AGC.buildRelativeUrl( srcServerURL, AgoHTTPHelper.escape( srcDbName )+"/"+URLLocs.TABLES_REL_PATH );
			m_destTablesURL = AGC.buildRelativeUrl( destServerURL, AgoHTTPHelper.escape( destDbName )+"/"+URLLocs.TABLES_REL_PATH );
			
			// get metadatas
			AgMetaData srcMeta = PvAdmElement.getFromURL( srcTablesURL );
			AgMetaData destMeta = PvAdmElement.getFromURL( m_destTablesURL );

			//compute differences
			m_analysis = DBMDUtil.analyzePublication( srcMeta, destMeta );
			
			// A null analysis is reported as an error instead of returning a null description.
			if ( null == m_analysis )
				throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_PUBLISH_IDENTICAL );
			
			// describe differences
			description = DBMDUtil.describeAnalysis( m_analysis );
		}
		catch ( Exception ex )
		{
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_PUBLISH_TABLES, true );
		}
		// Returns null when handleException does not throw.
		return description;
	}
	
	/**
	 * Commits meta data changes resulted from a tables publication.
	 * 
	 * 
	 * @throws AgoUnrecoverableSystemException
	 *            Thrown when an unrecoverable, unexpected run-time error or
	 *            exception occurred that cannot be corrected.
	 * @throws AgoSecurityException
	 *            Thrown when an Administration client attempted an operation or
	 *            attempted to access an object for which it does not have the
	 *            appropriate privileges.
	 */
	public void commitChanges() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		try
		{
			// Ignored metadata is subtracted before the analysis is posted to the destination
			// tables URL.
			m_analysis = DBMDUtil.subtractIgnoredMeta( m_analysis );
			PvAdmElement.postToURL( m_analysis, m_destTablesURL, null, 0, null, false );
		}
		catch( Exception ex )
		{
			PvAdmHelper.handleException( ex, m_IC, PvrAdmResources.ERROR_PUBLISH, true );
		}
	}
	
	/**
	 * Picks the URL the content is read from. Forms, views, application objects, deployment plans
	 * and JARs are read with access-mode=binary, pages with access-mode=design, and other types
	 * use the URL unchanged. Tables and deployed objects are refused with an exception.
	 */
	private URL computeSourceURL( URL url, String type ) throws MalformedURLException
	{
		URL sourceURL = null;
		if( type.equals( "Form" ) || type.equals( "View" ) 
				|| type.equals( "Application Object" ) || type.equals( "Deployment plan" )
				|| type.equals( "JAR" ) )
			sourceURL = AgoURLHelper.createAgHttpURL( url + "?access-mode=binary" );
		else if( type.equals( "Page" ) )
			sourceURL = AgoURLHelper.createAgHttpURL( url + "?access-mode=design" );
		else if ( type.equals ( "Table" ) )
		{
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_USE_PUBLISH_TABLES );
		}
		else if( type.equals( "Deployed Object" ) )
			throw new AgoApplicationException( null, m_IC, PvrAdmResources.ERROR_CANT_PUBLISH_DEPLOYED_OBJECTS );
		else
			sourceURL = url;
		return sourceURL;
	}

	private void publishURL( URL sourceURL, URL sourceURLwithoutQuery, boolean stripMetaData, URL destDbURL ) throws Exception
	{
		String strSourceURL = sourceURLwithoutQuery.toString();
		String strings[] = PvAdmHelper.parseURL( strSourceURL );
		if( null == strings )
			throw new AgoUnrecoverableSystemException( null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, strSourceURL, null );
		// The destination path starts from the fourth segment that parseURL returns and keeps
		// every later segment, so the source's own prefix is dropped and the rest is placed under
		// destDbURL.
		String strDestRelativeURL = "/" + strings[3];
		for ( int i = 4; i < strings.length; i++  )
			strDestRelativeURL += "/" + strings[i];
		String strDestURL = destDbURL.toString() + strDestRelativeURL;
		URL destURL = AgoURLHelper.createAgHttpURL( strDestURL );
		
		// Parent packages must exist at the destination before the copy or post to destURL is
		// made.
		constructDestinationDirectories( strDestURL );
		
		// Without stripping, the resource is copied as is. With stripping, the metadata is read,
		// its design information is removed, and it is posted back with the content type read from
		// the source.
		if( !stripMetaData )
			AgoURLHelper.copyToURL( sourceURL, destURL, null, false );
		else
		{
			Object[] info = PvAdmElement.getFromURLWithInfo( sourceURL, null, null );
			AgMetaData meta = (AgMetaData) info[0];
			String contentType = (String) info[2];
			
			DesMisc.stripDesignInfo( meta, false );
			
			PvAdmElement.postToURL( meta, destURL, null, 0, null, contentType, null, false );
		}
	}
	
	/**
	 * Recursively creates each missing parent package on the way from the root down, so the
	 * outermost missing package is created first. It stops at the first parent that already
	 * exists.
	 */
	private void constructDestinationDirectories( String strDestURL ) throws Exception
	{
		int idx = strDestURL.lastIndexOf( '/' );
		if( idx == -1 )
			throw new AgoApplicationException("error constructing package directory hierarchy for " + strDestURL );
		strDestURL.substring( idx + 1 );
		
		String parentURLStr = strDestURL.substring( 0, idx + 1 );
		URL parentURL = AgoURLHelper.createAgHttpURL( parentURLStr );
		if( !AgoURLHelper.exists( parentURL ) )
		{
			// The length minus 2 removes the trailing '/' and one more character, and the
			// recursive call then looks at the parent of this directory.
			constructDestinationDirectories( parentURLStr.substring( 0, (parentURLStr.length() - 2) ) );
			internalCreatePackage( parentURL, parentURLStr );
		}
	}
	
	private static void internalCreatePackage( URL url, String urlStr ) throws Exception
	{
		String trimmedStr = urlStr.endsWith( "/" ) ? urlStr.substring( 0, urlStr.length() - 1 ) : urlStr;
		int idx = trimmedStr.lastIndexOf( '/' );
		if( idx == -1 )
			throw new AgoApplicationException("error constructing package directory hierarchy for " + urlStr );
		String name = trimmedStr.substring( idx + 1 );
		
		AgMetaData meta = new AgMetaData();
		meta.setProperty( "Name", name );
		PvAdmElement.postToURL( meta, url, null, 0, "com.syrorio.srv.ambry.ResourceClass.Directory", "text/x-silver-package", null, false );
		// A path that contains the class path gets only the one package post. Any other path is
		// also created at its matching application-object package URL.
		if( urlStr.indexOf( AGC.getClassPath() ) >= 0 )
			return;
		
		URL clURL = AgoURLHelper.getAppObjPackageURL( url );
		PvAdmElement.postToURL( meta, clURL, null, 0, "com.syrorio.srv.ambry.ResourceClass.Directory", "text/x-silver-package", null, false );
	}

	/**
	 * The children are published first and the package entry itself last. Nested packages are
	 * either recursed into or copied only as package items, depending on pkgRecursive.
	 */
	private void publishPackage( URL packageURL, URL destDbURL, boolean stripMeta, boolean pkgRecursive ) throws Exception
	{
		AgMetaData rootMeta = new AgMetaData();
		AgMetaData pkgMeta = PvAdmElement.getFromURL( packageURL, rootMeta );
		for( AgMetaData child = pkgMeta;  child != null; child = child.getNextMetaData() )
		{
			String	name = (String) child.getProperty( "Name" );
			URL childURL = AgoURLHelper.buildUrlWithRelative( packageURL, name );
			if( ContentType.isPackage( null, child ) )
			{
				if( pkgRecursive )
					publishPackage( childURL, destDbURL, stripMeta, pkgRecursive );
				else
					publishPackageItem( childURL, destDbURL );
			}
			else
			{
				// Every child that is not a package is treated as an Application Object, so it is
				// read in binary access mode.
				String type = "Application Object";
				URL sourceURL = computeSourceURL( childURL, type );
				publishURL( sourceURL, childURL, stripMeta, destDbURL );
				URL associatedURLs[] = DesObjectInfoHelper.getAssociatedURLs( childURL, PvAdmHelper.mapElementTypeToContentType( type ) );
				if (  associatedURLs != null  )
					for ( int i = 0; i < associatedURLs.length; i++  )
					{
						if ( AgoURLHelper.exists(associatedURLs[i]) )
							publishURL(associatedURLs[i], associatedURLs[i], false, destDbURL);
					}
			}
		}
		publishPackageItem( packageURL, destDbURL );
	}
	
	/**
	 * Copies the package entry under the invoked-agents path of the destination database. The
	 * relative path always gets a trailing '/', so it is treated as a directory.
	 */
	private void publishPackageItem( URL itemURL, URL destDbURL ) throws Exception
	{
		String rel = AgoURLHelper.getAppObjRelativePath( itemURL );
		if( !rel.endsWith( "/" ) )
			rel = rel + "/";
		
		URL destURL = AgoURLHelper.buildUrlWithRelative( destDbURL, AGC.getInvokedAgentsPath() + rel );
		constructDestinationDirectories( destURL.toString() );
		AgoURLHelper.copyToURL( itemURL, destURL, null, false );
		
		String contentType = "text/x-silver-package";
		URL[] associatedURLs = DesObjectInfoHelper.getAssociatedURLs( itemURL, contentType );
		if ( associatedURLs != null  )
		{
			for ( int i = 0; i < associatedURLs.length; i++  )
			{
				if ( AgoURLHelper.exists( associatedURLs[i] ) )
					publishURL( associatedURLs[i], associatedURLs[i], true, destDbURL );
			}
		}
	}
}
