/*
 * Collects the URLs of an application's resources that changed after a given time. Each
 * constructor gets one PvResourceRetriever from PvResourceRetrieverCache: a directory retriever
 * for a folder, a JSD retriever for a jar source description, or a multi-source retriever filled
 * by walking jar metadata. getModifiedFileUrls then lists the retriever's resource names, resolves
 * each one to a URL and keeps those newer than the cutoff. main is an interactive console tester
 * for all three sources.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.impl.misc.JarHelper;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiURLStreamHandlerFactory;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.DirResourceRetriever;
import com.syrorio.shr.resourceloader.JSDResourceRetriever;
import com.syrorio.shr.resourceloader.MultiSrcResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;
import com.syrorio.shr.util.JarSourceDesc;
import com.syrorio.shr.util.MalformedJSDLineException;
import com.syrorio.shr.util.ModifiedFileLister;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/** Return a list of modified files for a given application's resources.  */
public class ModifiedFileList implements ModifiedFileLister {
	
	private PvResourceRetriever m_retriever;
	/**
	 * Set only by the metadata constructor; getRootUrl asks directory and JSD retrievers for their
	 * own URL instead.
	 */
	private URL m_rootUrl;
	
	public ModifiedFileList(File dirRoot) throws MalformedURLException, FileNotFoundException, IOException, AgoSecurityException, AgoUnrecoverableSystemException {
		this(AGC.buildUrlFromFile(dirRoot));
	}
	
	public ModifiedFileList(URL dirRootURL) throws MalformedURLException, FileNotFoundException, IOException, AgoSecurityException, AgoUnrecoverableSystemException {
       // Passes true, the same value the recursive wildcard case below uses.
       m_retriever = PvResourceRetrieverCache.getDirResourceRetriever(dirRootURL, null, true);
	}
	
	public ModifiedFileList(AgMetaData jarMeta, URL webbaseURL) throws MalformedURLException, FileNotFoundException, IOException, AgoSecurityException, AgoUnrecoverableSystemException, Exception {
		
		m_retriever = PvResourceRetrieverCache.getMultiSrcResourceRetriever();
		getJarMetaRetrievers(jarMeta, webbaseURL, null, (MultiSrcResourceRetriever) m_retriever);
		m_rootUrl = AgoURLHelper.buildUrlWithRelative(webbaseURL, AGC.getClassPath() + "/");
	}

	/**
	 * Recursively walks parentMeta's children whose type is the empty string, adding a directory
	 * retriever for each package, objects or plain item node. parentURL is the nearest enclosing
	 * directory URL, used to resolve an item that has no URL of its own from its Name property.
	 */
	private static void getJarMetaRetrievers(AgMetaData parentMeta, URL webbaseURL, URL parentURL, MultiSrcResourceRetriever retrievers) throws FileNotFoundException, AgoUnrecoverableSystemException, AgoSecurityException, MalformedURLException, IOException, Exception {
		URL itemURL = null;
		for(AgMetaData meta = parentMeta.getFirstChild(); meta != null; meta = meta.getNextMetaData()) {
			AgiResourceRetriever dirRetriever = null;
			if(meta.getType().equals("")) {
				boolean isObjects = JarHelper.isObjectsNode(null, meta);
				itemURL = JarHelper.getItemURL(null, meta, webbaseURL);
				if(JarHelper.isDirectory(null, meta) && !isObjects) {
					// A directory without its own URL passes down the inherited parentURL, so
					// nested items still resolve against the nearest known folder.
					getJarMetaRetrievers(meta, webbaseURL, (itemURL == null) ? parentURL : itemURL, retrievers);
				} else {
					String name = (String) meta.getProperty("Name");
					if(itemURL == null && name != null && parentURL != null)
						itemURL = AgoURLHelper.buildUrlWithRelative(parentURL, name);

					if(ContentType.isPackage(null, meta) || isObjects) {
						// The first non-wildcard child triggers one recursive walk of this whole
						// node; walked stops later children from repeating it.
						boolean walked = false;
						for(AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData()) {
							// Each wildcard child replaces dirRetriever, so only the last wildcard
							// child's retriever is added after the loop. Simple wildcards pass
							// false and recursive ones pass true.
							if(JarHelper.isSimpleWildcardNode(null, child))
								dirRetriever = PvResourceRetrieverCache.getDirResourceRetriever(AgoURLHelper.getAppObjPackageURL(itemURL), null, false);
							else if(JarHelper.isRecursiveWildcardNode(null, child))
								dirRetriever = PvResourceRetrieverCache.getDirResourceRetriever(AgoURLHelper.getAppObjPackageURL(itemURL), null, true);
							else if(!walked) {
								walked = true;
								getJarMetaRetrievers(meta, webbaseURL, itemURL, retrievers);
							}
						}
					} else if(JarHelper.isSimpleWildcardNode(null, meta) || JarHelper.isRecursiveWildcardNode(null, meta)) {
						// wildcard nodes add no retriever here
					} else {
						dirRetriever = PvResourceRetrieverCache.getDirResourceRetriever(AgoURLHelper.getAppObjPackageURL(itemURL), null, false);
					}
				}
				if(dirRetriever != null) {
					retrievers.addRetriever(dirRetriever);
				}
			}
		}
	}

	public ModifiedFileList(JarSourceDesc jsd) throws MalformedJSDLineException, AgoSecurityException, FileNotFoundException, IOException, AgoUnrecoverableSystemException {
		m_retriever = PvResourceRetrieverCache.getJSDResourceRetriever(jsd.getJSDUrl());
	}

	public URL getRootUrl() throws MalformedURLException {
		// For the multi-source retriever, the root computed in the metadata constructor is
		// returned.
		if(m_retriever instanceof DirResourceRetriever || m_retriever instanceof JSDResourceRetriever)
			return m_retriever.getRetrieverUrl();
		else
			return m_rootUrl;
	}

	public AgiResourceRetriever getResourceRetriever() {
		return m_retriever;
	}

	/**
	 * A name that no longer resolves is printed as a warning, along with the retriever's sources,
	 * and skipped. A modifiedSince of 0 returns every resolvable URL. Otherwise a URL is kept only
	 * if its last-modified time is strictly greater, so a file stamped exactly at the cutoff is
	 * left out.
	 */
	public ArrayList getModifiedFileUrls(long modifiedSince) throws Exception {
		
		if(m_retriever == null)
			return new ArrayList();

		String[] names = m_retriever.getResourceNames();
		
		URL url;
		ArrayList list = new ArrayList();
		for(int ndx=0; ndx<names.length; ndx++) {
			url = m_retriever.getResource(names[ndx]);
			if(url == null)
				Misc.printArray("Warning: ModifiedFileList.getModifiedFileUrls couldn't find resource '"+names[ndx]+"' in retriever for:", m_retriever.getSourceNames(), 0);
			else if(modifiedSince == 0 || AgoURLHelper.getLastModified(url) > modifiedSince)
				list.add(url);	
		}
		
		return list;
	}
	
	/**
	 * Installs the URL stream handler factory, then initializes the runtime from args. Three
	 * prompt loops follow in order: JSD file names, directory URLs, then jar metadata URLs. Typing
	 * done moves on to the next loop, and an error in one entry is printed without leaving its
	 * loop.
	 */
	public static void main(String[] args) {

		 try {
			 AgiURLStreamHandlerFactory fact = (AgiURLStreamHandlerFactory)
				 AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory", "com.syrorio.rt.util.AgiURLStreamHandlerFactory");
			 AGC.setURLStreamHandlerFactory(fact);
			
			AGC.initFromApplication(null, null, args);
			
			ModifiedFileList list;
			
			DataInputStream dataIn = new DataInputStream(System.in);
			
			while(true) {
				try {
					System.out.print("Enter jsd file name: ");
					String str = dataIn.readLine();
					if(str.equals("done"))
						break;
					list = new ModifiedFileList(new JarSourceDesc(str));
					printModifiedFiles(list, dataIn);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			while(true) {
				try {
					System.out.print("Enter dir url: ");
					String str = dataIn.readLine();
					if(str.equals("done"))
						break;
					list = new ModifiedFileList(new URL(str));
					printModifiedFiles(list, dataIn);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
			
			while(true) {
				try {
					System.out.print("Enter jar meta url: ");
					String str = dataIn.readLine();
					if(str.equals("done"))
						break;
						
					URL metaURL = new URL(str);
					// The webbase derived from the metadata URL is what the metadata constructor
					// resolves item URLs against.
					URL webbase = AgoURLHelper.getWebbaseURL(metaURL);
					AgMetaData meta = MetaDataParser.fromURL(metaURL);
					
					list = new ModifiedFileList(meta, webbase);
					printModifiedFiles(list, dataIn);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Asks for minute counts until done. An answer of 0 lists everything; otherwise minutes become
	 * a cutoff, e.g. 5 gives currentTimeMillis minus 300000 ms.
	 */
	private static void printModifiedFiles(ModifiedFileLister list, DataInputStream dataIn) throws Exception {	
			
		while(true) {
			System.out.print("Enter number of minutes ago to test for modified files: ");
			String str = dataIn.readLine();
			if(str.equals("done"))
				break;
			
			long mod = Long.parseLong(str);
			if(mod != 0) {
				mod = System.currentTimeMillis() - (mod * 60 * 1000);
			}
			ArrayList urls = list.getModifiedFileUrls(mod);
			if(urls == null || urls.size() <= 0)
				System.out.println("No files matched.");
			else {
				System.out.println("Modified files:");
				for(int ndx=0; ndx<urls.size(); ++ndx)
					System.out.println("\t"+urls.get(ndx));
			}
		}	
	}
	

}
