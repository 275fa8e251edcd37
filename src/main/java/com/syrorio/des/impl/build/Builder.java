/*
 * Generates and compiles the designs of a webbase (forms, views, objects and pages), then uploads
 * the changed outputs to the server. Each public build call wraps directories or single item URLs
 * as ThingToBuild entries and hands them to buildImpl. buildImpl can first delete cached sources
 * and classes, then runs three passes through doThings, doAll and doOne: code generation, IDL
 * compilation, and everything else. During the passes, jar work and compiled objects are queued in
 * pair vectors that are consumed afterwards. Error and warning counts live on the instance until
 * resetStatus is called, and cancel sets a flag that is checked between steps.
 */
package com.syrorio.des.impl.build;

import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.des.impl.desutil.DesURLHelper;
import com.syrorio.des.impl.misc.JarHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatusDisplay;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStoreTraversal;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesMisc;
import com.syrorio.rts.rtsutil.RecursiveMDStore;
import com.syrorio.shr.util.CompileCache;
import com.syrorio.shr.util.CompileCacheDirectory;

import java.io.File;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Builder
{

		/**
		 * Creates the compile cache for this webbase and host right away. continueOnError decides
		 * whether handleBuildException rethrows after reporting. listener and statusDisplay may
		 * each be null.
		 */
		public Builder( URL webbaseURL,
										String host,
										BuilderListener listener,
										AgiStatusDisplay statusDisplay,
										boolean continueOnError )
		{
				m_webbaseURL = webbaseURL;
				m_compileCache = new CompileCache( m_webbaseURL, host );
				m_continueOnError = continueOnError;
				m_statusDisplay = statusDisplay;
				m_listener = listener;
		}


		// builds all resources in webbase
		public void build( boolean cleanFirst )
				throws Exception
		{
				// Creates one store per entry in TYPE_LIST, so within each pass forms, views,
				// objects and pages are handled in that order.
				int n = TYPE_LIST.length;
				ThingToBuild[] things = new ThingToBuild[n];
				for (int i = 0; i < n; i++ )
				{
						int type = TYPE_LIST[i];
						URL dir = getDirectoryURL( type );
						RecursiveMDStore ds = createDS( dir, type );
						things[i] = new ThingToBuild( ds, type );
				}
				buildImpl( things, cleanFirst );
		}


		// builds all resources of a given type in webbase
		public void build( int type, boolean cleanFirst )
				throws Exception
		{
				URL dir = getDirectoryURL( type );
				build( dir, type, cleanFirst );
		}


		// builds the resources of a given type under directory dir
		public void build( URL dir, int type )
				throws Exception
		{
				build( dir, type, false );
		}


		// builds the resources of a given type under directory dir
		public void build( URL dir, int type, boolean cleanFirst )
				throws Exception
		{
				RecursiveMDStore ds = createDS( dir, type );
				ThingToBuild[] things = new ThingToBuild[1];
				things[0] = new ThingToBuild( ds, type );
				buildImpl( things, cleanFirst );
		}


		// builds the resources of a given type under the directories dirs and/or
		// builds the item in items regardless of their type
		public void build( URL[] dirs, URL[] items, int type,
											 boolean cleanFirst )
				throws Exception
		{
				// Directory stores fill the first ndirs slots and single items fill the rest. Both
				// arrays must be non-null, because their lengths are read directly.
				int ndirs = dirs.length;
				int nitems = items.length;
				ThingToBuild[] things = new ThingToBuild[ndirs+nitems];
				for (int i = 0; i < ndirs; i++ )
				{
						RecursiveMDStore ds = createDS( dirs[i], type );
						things[i] = new ThingToBuild( ds, type );
				}
				for (int i = 0; i < nitems; i++ )
				{
						things[i+ndirs] = new ThingToBuild( items[i] );
				}
				buildImpl( things, cleanFirst );
		}


		public void resetStatus()
		{
				m_numErrors = 0;
				m_numWarnings = 0;
		}


		public int getErrorCount()
		{
				return m_numErrors;
		}


		public int getWarningCount()
		{
				return m_numWarnings;
		}


		/**
		 * Linear scan of TYPE_LIST: for example, 3 gives true and 5 gives false.
		 */
		public static boolean isBuildableType( int type )
		{
				boolean buildable = false;
				for (int i = 0; i < TYPE_LIST.length; i++ )
				{
						if ( TYPE_LIST[i] == type )
						{
								buildable = true;
								break;
						}
				}
				return buildable;
		}


		/**
		 * The directory the items of a type are built from: for pages, the folder of their
		 * designs (AGC.getDynamicPagesPath(), where ImportPage puts them).
		 */
		private URL getDirectoryURL( int type )
				throws Exception
		{
				// Pages (type 4) use the dynamic pages path relative to the webbase; every other
				// type is resolved by DesURLHelper.
				if ( type == 4 )
				{
						return AgoURLHelper.buildUrlWithRelative( m_webbaseURL, AGC.getDynamicPagesPath() );
				}
				return DesURLHelper.getDirectoryURL( type, m_webbaseURL );
		}


		private RecursiveMDStore createDS( URL dir, int type )
				throws Exception
		{
				RecursiveMDStore ds = new RecursiveMDStore( dir, null, null,
																										Integer.MAX_VALUE );
				if ( type != 3 )
				{
						ds.setFlat( true ); // only object directories are traversed recursively
				}
				return ds;
		}


		private void buildImpl( ThingToBuild[] things,
														boolean cleanFirst )
				throws Exception
		{
				// The flag is reset here, so a cancel made before this call does not stop the new
				// build. Later checks see only cancels made while it runs.
				m_cancel = false;
				if ( checkForCancel() )
				{
						return;
				}
				// Both queues are recreated for each build. They hold pairs, metadata at even
				// indexes and a URL right after, which are read two at a time once the passes are
				// done.
				m_jarVector = new Vector();
				m_bizobjVector = new Vector();
				if ( cleanFirst )
				{
						for ( int i = 0; i < things.length; i++ )
						{
								ThingToBuild thing = things[i];
								if ( thing.ds != null )
								{
										// The package of each store's base URL names the subtree
										// to delete under the source and classes directories. For
										// example, package a.b becomes a/b where the separator is
										// /. Single items are never cleaned.
										URL url = thing.ds.getBaseURL();
										String path =
												CompileCache.getPackageNameFromURL( url ).replace
												( '.', File.separatorChar );
										CompileCacheDirectory.grovelAndDelete
												( new File( m_compileCache.getSourceDir() + path ),
													".java", true );
										CompileCacheDirectory.grovelAndDelete
												( new File( m_compileCache.getSourceDir() + path ),
													".idl", true );
										CompileCacheDirectory.grovelAndDelete
												( new File( m_compileCache.getClassesDir() + path ),
													".class", true );
								}
						}
				}
				if ( checkForCancel() )
				{
						return;
				}
				doThings( things, true, false );         // code gen all
				if ( checkForCancel() )
				{
						return;
				}
				// Timestamps are taken after code generation and before any compiling, so the
				// upload and the inner-class scan can compare the cache against its state before
				// compiling.
				Vector lastModTimes = m_compileCache.getLastModTimes();
				if ( checkForCancel() )
				{
						return;
				}
				// doOneHelper returns early for non-IDL items in this pass and for IDL items in
				// the next one, so IDL compiles always finish before the other compiles.
				doThings( things, false, true );         // compile idl
				if ( checkForCancel() )
				{
						return;
				}
				doThings( things, false, false );        // compile all non-IDL
				if ( checkForCancel() )
				{
						return;
				}
				checkJars();
				if ( checkForCancel() )
				{
						return;
				}
				displayStatus( "Updating server..." );
				m_compileCache.uploadChangedFiles( lastModTimes );
				updateBizobjClassesList( lastModTimes );
				displayFinalStatus( false );
				// buildDone is reached only when a build completes. A cancel at any checkpoint
				// returns without notifying the listener, and a rethrown build exception leaves
				// without a final status.
				if ( m_listener != null )
				{
						m_listener.buildDone();
				}
		}


		/**
		 * Runs one pass over every entry: stores go through doAll and single items go straight to
		 * doOne. The pass stops after the entry during which cancel was set.
		 */
		private void doThings( ThingToBuild[] things, boolean codegen,
													 boolean IDLonly )
				throws Exception
		{
				for ( int i = 0; i < things.length; i++ )
				{
						ThingToBuild thing = things[i];
						if ( thing.ds != null )
						{
								doAll( thing.ds.getCursor(),
											 thing.type, codegen, IDLonly );
						}
						else
						{
								doOne( thing.item, thing.type, codegen, IDLonly );
						}
						if ( m_cancel )
						{
								return;
						}
				}
		}


		private boolean checkForCancel()
		{
				if ( m_cancel )
				{
						displayFinalStatus( true );
						return true;
				}
				return false;
		}


		/**
		 * Builds a summary such as "2 errors and one warning." for 2 errors and 1 warning. A
		 * canceled build mentions the counts only when there was at least one error.
		 */
		private void displayFinalStatus( boolean canceled )
		{
				String errors = "no errors and ";
				if ( m_numErrors == 1 )
				{
						errors = "one error and ";
				}
				else if ( m_numErrors > 1 )
				{
						errors = m_numErrors + " errors and ";
				}
				if ( m_numWarnings == 0 )
				{
						errors += "no warnings.";
				}
				else if ( m_numWarnings == 1 )
				{
						errors += "one warning.";
				}
				else
				{
						errors += m_numWarnings + " warnings.";
				}
				if ( canceled )
				{
						if ( m_numErrors > 0 )
						{
								displayStatus( "Build canceled after " + errors );
						}
						else
						{
								displayStatus( "Build canceled." );
						}
				}
				else
				{
						displayStatus( "Build completed with " + errors );
				}
		}


		public void cancel()
		{
				m_cancel = true;
		}


		/**
		 * The traversal fills the shared cursor on each step and folders are skipped. In the IDL
		 * pass, entries whose content subtype is not IDL are also skipped, but an entry with no
		 * Content-Type still reaches doOne.
		 */
		private void doAll( DataCursor cursor,
												int type,
												boolean codegen,
												boolean IDLonly )
				throws AgoBuildException
		{
				DataStoreTraversal traversal = new DataStoreTraversal( cursor );
				while ( !m_cancel && traversal.hasNext() )
				{
						traversal.next( cursor );
						// folders (packages and plain folders) are passed over
						if ( RecursiveMDStore.isDirectory( (String)cursor.getProperty( "Content-Type" ) ) )
						{
								continue;
						}
						String contentType = (String)cursor.getProperty
								( "Content-Type" );
						if ( IDLonly && contentType != null &&
								 !"IDL".equals(ContentType.getSubtype(contentType)) )
						{
								continue;
						}
						URL url = (URL)cursor.getProperty
								( "URL" );
						doOne( url, type, codegen, IDLonly );
				}
		}


		/**
		 * Items in m_failedList are skipped silently. Only failures during code generation are
		 * added to that list, and it is never cleared on this instance, so an item whose
		 * generation failed stays skipped in later builds too.
		 */
		private void doOne( URL url, int type, boolean codegen,
												boolean IDLonly )
				throws AgoBuildException
		{
				try
				{
						if ( !m_failedList.contains( url ) )
						{
								doOneHelper( url, type, codegen, IDLonly );
						}
				}
				catch ( AgoBuildException ex )
				{
						if ( codegen )
						{
								m_failedList.addElement( url ); // add to failed list
						}
						handleBuildException( ex );
				}
		}


		/**
		 * Wraps any exception as a BUILD_ERROR for this description. The throw and catch just
		 * produce the exception object, which then goes through the common handler to be counted
		 * and possibly rethrown.
		 */
		private void handleBuildException( String description,
																			 String msg, Exception ex )
				throws AgoBuildException
		{
				try
				{
						throw new AgoBuildException( ex, AgoBuildException.BUILD_ERROR,
																				 description, msg );
				}
				catch ( AgoBuildException bex )
				{
						handleBuildException( bex );
				}
		}


		/**
		 * Whether this counts as a warning depends on the cause returned by getExceptionParent,
		 * not on ex's own type. For example, an error wrapping a warning counts as a warning. When
		 * m_continueOnError is false, warnings and errors alike are rethrown after reporting,
		 * which ends the build.
		 */
		private void handleBuildException( AgoBuildException ex )
				throws AgoBuildException
		{
				Throwable th = ex.getExceptionParent();
				if ( ( th != null ) &&
						 ( th instanceof AgoBuildException ) &&
						 ( ( (AgoBuildException)th ).getType() ==
							AgoBuildException.BUILD_WARNING ) )
				{
						m_numWarnings++;
						if ( m_listener != null )
						{
								m_listener.displayWarning( ex );
						}
				}
				else
				{
						m_numErrors++;
						if ( m_listener != null )
						{
								m_listener.displayError( ex );
						}
				}
				if ( !m_continueOnError )
				{
						throw ex;
				}
		}


		private void doOneHelper( URL url, int type,
															boolean codegen,
															boolean IDLonly )
				throws AgoBuildException
		{
				// Only objects (type 3) take part in the IDL pass.
				if ( IDLonly &&
						 type != 3 )
				{
						return;
				}
				String description = getDescription( url, type );
				try
				{
						// Two fixed items are never built: the object AgDBPing under the invoked
						// agents path and the page template under the dynamic pages path.
						if ( type == 3 &&
								 url.toString().endsWith( AGC.getInvokedAgentsPath() +
																					"AgDBPing" ) )
						{
								return;
						}
						if ( type == 4 &&
								 url.toString().endsWith( AGC.getDynamicPagesPath() +
																					"_template_.html" ) )
						{
								return;
						}
						if ( codegen )
						{
								displayStatus( "Downloading source for " + description );
						}
						// A missing item becomes a warning that the catch below counts before
						// returning. Nothing adds it to m_failedList, so a missing form is warned
						// about twice per build: once in generation and once in the last pass.
						if ( !AgoURLHelper.exists( url ) )
						{
								throw new AgoBuildException( AgoBuildException.BUILD_WARNING,
																						 description, description +
																						 " not found." );
						}
						AgMetaData meta = MetaDataParser.fromURL( url );
						String name = meta.getStringValue( "Name" );
						String pkg = meta.getStringValue
								( "PackageName", null );
						String className = AgoCodeGenerator.getClassName( pkg, name );
						try
						{
								// When the design info check fails, the server's compiled class
								// for this design is downloaded into the local cache before the
								// warning is raised, so the item is skipped but its earlier class
								// is present locally.
								DesMisc.checkDesignInfo( meta, getTypeName( type ) );
						}
						catch( AgoException e )
						{
								File f = new File( m_compileCache.getClassFile( className ) );
								URL classFileURL = m_compileCache.getClassFileURL( className );
								m_compileCache.downloadReferencedFile( classFileURL, f );
								throw new AgoBuildException( AgoBuildException.BUILD_WARNING,
																						 description, e.getMessage() );
						}
						AgoCodeGenerator cg = createCodegen( type );
						if ( codegen )
						{
								// In the generation pass, only the Java source is written and
								// nothing is compiled. Objects and views are generated without the
								// init method.
								cg.useInitMethod
										( type != 3 &&
											type != 2 );
								cg.generateJavaFile( meta, true );
								return;
						}
						// IDL designs that are not top level are never compiled here. A top-level
						// IDL design compiles only in the IDL pass, from its IDL file; other
						// designs compile only in the last pass, from their Java file.
						boolean isIDL = meta.getBooleanValue( "IsIDL", false );
						File javaFile;
						if ( isIDL )
						{
								if ( !meta.getBooleanValue( "IsTopLevel", false ) )
								{
										return;
								}
								if ( !IDLonly )
								{
										return;
								}
								javaFile = new File( m_compileCache.getIDLFile( className ) );
						}
						else
						{
								if ( IDLonly )
								{
										return;
								}
								javaFile = new File( m_compileCache.getJavaFile( className ) );
						}
						displayStatus( "Compiling " + description );
						cg.downloadReferencedFiles( meta, 1 );
						cg.compileJavaFile( javaFile, className, 1, null, null );
						// Each compiled IDL object queues two elements for checkJars: its metadata
						// and the webbase URL, not the item's own URL.
						if ( isIDL && IDLonly )
						{
								displayStatus( Resources.getString
															 ( Resources.STR_IDL_STATUS ) + description );
								m_jarVector.addElement( meta );
								m_jarVector.addElement( m_webbaseURL );
						}
						// Each compiled non-IDL object queues its metadata and its own URL for
						// updateBizobjClassesList.
						if ( type == 3 && !isIDL )
						{
								m_bizobjVector.addElement( meta );
								m_bizobjVector.addElement( url );
						}
				}
				catch ( Throwable th )
				{
						// Warnings stop here: they are counted and shown as status text without
						// calling the listener's displayWarning, and the item is skipped. Other
						// build exceptions pass through. Any other Throwable becomes a
						// BUILD_ERROR, and its cause is kept only when it is an Exception.
						if ( th instanceof AgoBuildException &&
								 ( (AgoBuildException)th ).getType() == AgoBuildException.BUILD_WARNING )
						{
								m_numWarnings++;
								displayStatus( "Warning: Could not build " + description +
															 ": " + th.getMessage() );
								return;
						}
						if ( th instanceof AgoBuildException )
						{
								throw (AgoBuildException)th;
						}
						if ( th instanceof Exception )
						{
								throw new AgoBuildException( (Exception)th, AgoBuildException.BUILD_ERROR,
																						 description, "Could not build " + description +
																						 ": " + th.getMessage() );
						}
						throw new AgoBuildException( AgoBuildException.BUILD_ERROR,
																				 description, "Could not build " + description +
																				 ": " + th.getMessage() );
				}
		}


		/**
		 * For example, if getUrlName gives Home.HTML for type 4, the result is page "Home",
		 * because the .html check ignores case.
		 */
		private String getDescription( URL url, int type )
		{
				String name = AgoURLHelper.getUrlName(url);
				if ( name.toLowerCase().endsWith(".html") )
				{
						name = name.substring( 0, name.length() - 5 ); // strip .html
				}
				return getTypeName( type ) + " \"" + name + "\"";
		}


		private String getTypeName( int type )
		{
				// Codes 1 to 4 map to form, view, object and page; any other code is reported
				// through Assert.condition and returns null.
				switch ( type )
				{
				case 1:
						return "form";
				case 2:
						return "view";
				case 3:
						return "object";
				case 4:
						return "page";
				default:
						Assert.condition( "Bad type " + type );
						return null;
				}
		}


		private AgMetaData getMeta( DataCursor cursor )
				throws Exception
		{
				URL url = (URL)cursor.
						getProperty( "URL" );
				return MetaDataParser.fromURL( url );
		}


		/**
		 * Sends the same text to the status display and to the listener, each only if it is set.
		 */
		private void displayStatus( String status )
		{
				if ( m_statusDisplay != null )
				{
						m_statusDisplay.displayStatus( status );
				}
				if ( m_listener != null )
				{
						m_listener.displayStatus( status );
				}
		}


		/**
		 * Each call loads the generator class by name and creates a new instance. A loading
		 * failure prints the stack trace and becomes a RuntimeException, which doOneHelper's catch
		 * turns into a BUILD_ERROR for the item.
		 */
		private AgoCodeGenerator createCodegen( int type )
		{
				String classname = null;
				switch ( type )
				{
				case 1:
						classname = "com.syrorio.des.impl.formcodegen.FormGenerator";
						break;
				case 2:
						classname = "com.syrorio.des.impl.viewcodegen.ViewGenerator";
						break;
				case 3:
						classname = "com.syrorio.des.impl.agentcodegen.AgentGenerator";
						break;
				case 4:
						classname = "com.syrorio.des.ui.pagedesigner.PageGenerator";
						break;
				default:
						throw new RuntimeException( "Bad type" );
				}
				try
				{
						ClassLoader cldr = getClass().getClassLoader();
						Class cl = cldr.loadClass( classname );
						AgoCodeGenerator cg = (AgoCodeGenerator)cl.newInstance();
						cg.initCodeGenerator( m_compileCache, false );
						return cg;
				}
				catch ( Exception ex )
				{
						ex.printStackTrace();
						throw new RuntimeException( "Bad Code Generator" );
				}
		}


		/**
		 * Walks m_jarVector two elements at a time. A failure is reported against the URL text,
		 * and with continueOnError the next pair is still tried.
		 */
		private void checkJars()
				throws AgoBuildException
		{
				int count = m_jarVector.size();
				if ( count > 0 )
				{
						displayStatus( "Building jar files..." );
				}
				for ( int i = 0; i < count; i += 2 )
				{
						try
						{
								JarHelper.makeIDLJar( (AgMetaData)m_jarVector.elementAt( i ),
																			(URL)m_jarVector.elementAt( i+1 ) );
						}
						catch ( Exception ex )
						{
								handleBuildException( m_jarVector.elementAt( i+1 ).toString(),
																			"Error building jar file.", ex );
						}
				}
		}


		private void updateBizobjs()
				throws AgoBuildException
		{
				int count = m_bizobjVector.size();
				for ( int i = 0; i < count; i += 2 )
				{
						AgMetaData meta = (AgMetaData)m_bizobjVector.elementAt( i );
						boolean isInterface = meta.getBooleanValue( "IsInterface", false );
						boolean isIDL = meta.getBooleanValue( "IsIDL", false );
						String mimeType = "text/x-silver-appobj";
						if ( isInterface )
						{
								mimeType = ContentType.setSubtype( mimeType, "Interface" );
						}
						if ( isIDL )
						{
								mimeType = ContentType.setSubtype( mimeType, "IDL" );
						}
						try
						{
								URL boURL = (URL)m_bizobjVector.elementAt( i + 1 );
								URL postURL = new URL( boURL + "?access-mode=reset" );
								String s = "[access-mode=reset post body]";
								StringBufferInputStream in = new StringBufferInputStream( s );
								AgoUpload.post( postURL, in, mimeType, s.length() );
						}
						catch ( Exception ex )
						{
								handleBuildException( m_bizobjVector.elementAt( i + 1 ).toString(),
																			"Error updating business object.", ex );
						}
				}
		}


		private void updateBizobjClassesList( Vector lastModTimes )
				throws Exception
		{
				Vector newClassFiles = CompileCacheDirectory.findNewOutputFiles
						( m_compileCache, new File( m_compileCache.getClassesDir() ),
							"", lastModTimes, ".class" );
				// findNewOutputFiles returns four elements per file, and the URL sits at offset 3
				// of each group. For example, 8 elements give two class files, read at indexes 3
				// and 7.
				int count = newClassFiles.size() / 4;
				ArrayList classFiles = new ArrayList( count );
				if ( count > 0 )
				{
						for ( int i=0; i<count; i++ )
						{
								URL url = (URL)newClassFiles.elementAt( ( i * 4 ) + 3 );
								classFiles.add( AgoURLHelper.getResourceName( url ) );
						}
				}
				HashMap innerClassMap = mapInnerClasses( classFiles );
				String mimeType = "text/x-silver-appobj";
				count = m_bizobjVector.size();
				for ( int i = 0; i < count; i += 2 )
				{
						AgMetaData meta = (AgMetaData)m_bizobjVector.elementAt( i );
						boolean isInterface = meta.getBooleanValue( "IsInterface", false );
						boolean isIDL = meta.getBooleanValue( "IsIDL", false );
						if ( isInterface || isIDL )
						{
								continue; // skip
						}
						String className = meta.getStringValue( "ClassName", "" );
						String[] oldInnerClasses = getInnerClassNames( meta );
						// This is null when no inner class of className was newly compiled.
						// Otherwise the outer class name is added to the list before it is
						// compared with the stored names.
						ArrayList newInnerClasses = (ArrayList)innerClassMap.get( className );

						if ( newInnerClasses != null )
						{
								newInnerClasses.add( className );
						}

						// arraysMatch checks that every new name occurs among the stored ones. On
						// a mismatch, the class list is rewritten in the object's metadata and
						// streamed back to the object's URL as an Agent resource.
						boolean mustChange = !arraysMatch( newInnerClasses, oldInnerClasses == null ? null : StringMisc.stringArrayToArrayList( oldInnerClasses ) );
						if ( mustChange )
						{
								storeInternalClassNames( meta, className,
																				 newInnerClasses );
								try
								{
										MetaDataStreamer.toURL( meta,
																						(URL)m_bizobjVector.elementAt( i + 1 ),
																						null, 0, "com.syrorio.srv.ambry.ResourceClass.Agent", mimeType, null, false );
								}
								catch ( Exception ex )
								{
										handleBuildException
												( m_bizobjVector.elementAt( i + 1 ).toString(),
													"Error updating inner class list in business object.", ex );
								}
						}
				}
		}


		/**
		 * Groups class file names containing $ under their outer class name, cut at the first $.
		 * For example, a/b/C$1.class becomes a.b.C$1 filed under a.b.C; this works because turning
		 * slashes into dots keeps every position. Names without $ are ignored.
		 */
		private HashMap mapInnerClasses( ArrayList classFiles )
		{
				HashMap innerClassMap = new HashMap();
				if ( classFiles == null )
				{
						return innerClassMap;
				}
				int count = classFiles.size();
				for ( int i=0; i<count; i++ )
				{
						String classFileName = (String)classFiles.get( i );
						int pos = classFileName.indexOf( "$" );
						if ( pos >= 0 ) // found an inner class
						{
								String className = toClassName( classFileName );
								String baseName = className.substring( 0, pos );
								ArrayList innerClasses =
										(ArrayList)innerClassMap.get( baseName );
								if ( innerClasses == null )
								{
										innerClasses = new ArrayList();
										innerClassMap.put(  baseName, innerClasses );
								}
								innerClasses.add( className );
						}
				}
				return innerClassMap;
		}


		/**
		 * Turns slashes into dots and cuts at the first ".class", so a/b/C.class gives a.b.C.
		 */
		private String toClassName( String classFileName )
		{
				String className = classFileName.replace( '/', '.' );
				int pos = className.indexOf( ".class" );
				if ( pos >= 0 )
				{
						className = className.substring( 0, pos );
				}
				return className;
		}


		/**
		 * Reads InternalClassNames from the Class child under ClassList; if any level is missing,
		 * the result is null.
		 */
		private String[] getInnerClassNames( AgMetaData meta )
		{
				if ( meta == null )
				{
						return null;
				}
				AgMetaData classList = meta.findChild
						( "ClassList", null, null );
				if ( classList == null )
				{
						return null;
				}
				AgMetaData classEntry = classList.findChild
						( "Class", null, null );
				if ( classEntry == null )
				{
						return null;
				}
				return classEntry.getStringArrayValue( "InternalClassNames" );
		}


		private boolean arraysMatch( ArrayList one, ArrayList two )
		{
				int oneCount = one == null ? 1 : one.size();
				int twoCount = two == null ? 1 : two.size();
				if ( oneCount == 1 && twoCount == 1 )
				{
						return true;
				}
				else if ( one == null || two == null )
				{
						return false;
				}
				// Checks only that each element of one occurs in two, so extra elements in two
				// cause no mismatch. For example, [A, B] against [A, B, C] matches, but [A, C]
				// against [A, B] does not.
				int count = one.size();
				for ( int i=0; i<count; i++ )
				{
						boolean found = false;
						int jcount = two.size();
						for ( int j=0; j<jcount; j++ )
						{
								if ( one.get( i ).equals( two.get( j ) ) )
								{
										found = true;
										break; // found it
								}
						}
						if ( !found )
						{
								return false; // not found, so we do mismatch
						}
				}
				return true;
		}

		/**
		 * Replaces the ClassList contents with a single Class entry holding className and the new
		 * names, creating ClassList if it is absent. A null list removes ClassList entirely.
		 */
		private void storeInternalClassNames
				( AgMetaData meta, String className, ArrayList newInnerClasses )
		{
				if ( meta == null )
				{
						return;
				}
				String[] newInnerClassNames = null;
				if ( newInnerClasses != null )
				{
						newInnerClassNames = (String[])newInnerClasses.toArray
								( new String[newInnerClasses.size()] );
				}
				AgMetaData classList = meta.findChild
						( "ClassList", null, null );
				if ( newInnerClasses == null ) // no more inner classes
				{
						if ( classList != null )
						{
								classList.remove();
						}
						return;
				}
				if ( classList == null )
				{
						classList = new AgMetaData( "ClassList" );
						meta.addChild( classList );
				}
				else
				{
						classList.clear();
				}
				AgMetaData classEntry = new AgMetaData( "Class" );
				classEntry.setValue( "Name", className );
				classList.addChild( classEntry );
				classEntry.setValue( "InternalClassNames", newInnerClassNames );
		}


		/**
		 * Sets up the application and the URL stream handler factory so webbase URLs can be
		 * opened. It then runs a full cleaning build of the webbase named by the first argument,
		 * continuing past errors, with no listener and no status display.
		 */
		public static void main( String[] args )
		{
				try
				{
						AGC.initFromApplication( null, null, args );
						AgiURLStreamHandlerFactory factory = (AgiURLStreamHandlerFactory)
								AGC.createObjectInstanceT( "com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
																					 "com.syrorio.rt.util.AgiURLStreamHandlerFactory" );
						AGC.setURLStreamHandlerFactory( factory );
						URL webbaseURL = new URL( args[0] );
						Builder b = new Builder( webbaseURL, null, null, null, true );
						b.build( true );
				}
				catch ( Exception ex )
				{
						ex.printStackTrace();
				}
		}


		// form, view, object, page
		private static final int[] TYPE_LIST =
		{
				1,
				2,
				3,
				4
		};

		/**
		 * Pairs of metadata and webbase URL from IDL compiles, consumed by checkJars; null until
		 * the first build starts.
		 */
		private Vector m_jarVector;
		private CompileCache m_compileCache;
		private URL m_webbaseURL;
		private boolean m_continueOnError;
		private AgiStatusDisplay m_statusDisplay;
		private BuilderListener m_listener;
		/**
		 * Set by cancel and reset at the start of each build. It is checked between steps, after
		 * each entry in doThings and before each item in doAll.
		 */
		private boolean m_cancel;
		private int m_numErrors;
		private int m_numWarnings;
		/**
		 * URLs whose code generation failed. The list lasts as long as this Builder and is
		 * consulted by doOne before every item.
		 */
		private Vector m_failedList = new Vector();
		private Vector m_bizobjVector = new Vector();
}
