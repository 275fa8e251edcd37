/*
 * Builds a jar file at a given path from loose files and from other jars, then can read the
 * finished file back or upload it. addFile walks directory trees and records matching files and
 * their directories in mapEntries, keyed by entry name. addJarContents only queues jars; close()
 * writes the recorded files first and then copies each queued jar in order, skipping names already
 * written, so loose files win over jar contents and earlier jars win over later ones. addManifest
 * writes its entry at once, so it must be called before close(), which closes the stream. eval is
 * the filename-pattern callback that ExprEvaluator calls during the walk.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.shr.util.ExprEvalArgs;
import com.syrorio.shr.util.ExprEvaluator;
import com.syrorio.shr.util.PviExprEvaluator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class JarCreator implements PviExprEvaluator
{
    /**
     * Path of the output jar; getInputStream and write reopen it after close() has finished it.
     */
    private String strJarFile;
	private FileOutputStream os;
    private ZipOutputStream zos;
	/**
	 * Entry name to absolute source path. Names ending in "/" are directories; addJarInternal adds
	 * copied names with a null value so later jars skip them.
	 */
	private HashMap mapEntries = null;
    /**
     * Jars queued by addJarContents, copied in insertion order by close().
     */
    private List  m_jarList = null;
	/**
	 * 100 * 1024 = 102400 bytes, the copy buffer for jar contents.
	 */
	static final int BUF_SIZE = 100 * 1024;	

	public JarCreator(String strTempJarFile) throws Exception
	{
		strJarFile = strTempJarFile;
		mapEntries = new HashMap();
        m_jarList  = new ArrayList();
		// The output file is created or truncated here, before anything is added.
		os         = new FileOutputStream(strJarFile);
		zos        = new ZipOutputStream(os);
	}

    /**
     * add a set of files to the jar
     * 
     * @param filePattern  can be null
     * @throws Exception
     */
    public void addFile(File dir, String strPrefix, String filePattern, boolean ifReplace) throws Exception
    {
        // A null pattern becomes "*".
        if(null == filePattern)
            filePattern = "*";
        ExprEvaluator eval = new ExprEvaluator(filePattern);
        // A null relative path means top-level names get no leading directory, and the root
        // directory itself gets no entry.
        searchFileRecursive(dir,null,strPrefix,eval,ifReplace);
	}

	public void addJarContents(String jarFileName) throws IOException,FileNotFoundException
	{
		addJarContents(new File(jarFileName));
	}

	public void addJarContents(File jarFile) throws IOException,FileNotFoundException
	{
		if (!jarFile.exists())
		{
			throw new FileNotFoundException(jarFile.getName());
		}		
		// Existence is checked now, but the jar is only read when close() runs.
		m_jarList.add(jarFile);
	}

	public boolean ifEmpty()
	{		
		// Counts only collected files and directories; queued jars and a written manifest do not
		// make this false.
		return mapEntries.isEmpty();
	}

	public void close() throws Exception
	{
	    // add files first - so that they take precedence to jars
	    if (!mapEntries.isEmpty())
	    {
    		Set setEntries = mapEntries.entrySet();
    		Iterator itrEntries = setEntries.iterator();		
    		while(itrEntries.hasNext())
    		{
    			Map.Entry entry = (Map.Entry)itrEntries.next();
    			String key = (String)entry.getKey();
    			// Example: prefix "lib" and file a/b.txt give the keys "lib/a/b.txt" (file) and
    			// "lib/a/" (empty directory entry). HashMap order makes the entry order in the jar
    			// unspecified.
    			if (key.endsWith("/"))
    				addDirectoryEntry(key);
    			else
    				addFileEntry(key,(String)entry.getValue());		
    		}
    	}
		
        if (m_jarList.size() > 0)
        {
			int count = m_jarList.size();
			for(int i = 0; i < count; i++)
			{
				addJarInternal((File)m_jarList.get(i));
			}				
		}
		// Closing the zip stream writes the central directory; the file stream is closed after it.
		zos.close();
		os.close();
	}

    public void addManifest(String strManifest, boolean ifReplace) throws Exception
    {
        // Encoded with the platform default charset.
        byte[] buf = strManifest.getBytes();

        // stored entries need size and checksum up front
        ZipEntry manifestEntry = new ZipEntry("META-INF/Manifest.mf");
        // STORED entries must have their size and CRC set before putNextEntry, or ZipOutputStream
        // rejects them.
        manifestEntry.setMethod(ZipEntry.STORED);
        manifestEntry.setSize(buf.length);
        CRC32 crc = new CRC32();
        crc.update(buf);
        manifestEntry.setCrc(crc.getValue());
        
        zos.putNextEntry(manifestEntry);
        zos.write(buf,0,buf.length);
        zos.closeEntry();
    }

    public InputStream getInputStream() throws FileNotFoundException
    {
        return new FileInputStream(strJarFile);
    }
	
    public void write(URL fileURL) throws IOException, AgoHTTPStatusException
	{
	    FileInputStream jarStream = new FileInputStream(strJarFile);
	    try {
	        AgoUpload.put(fileURL,jarStream,"application/x-jar-file");
	    } finally {
	        // A failure while closing is swallowed so it cannot replace an exception from the
	        // upload.
	        try {
	            jarStream.close();
	        } catch (Exception e) {};
	    }
	}
	
	private void searchFileRecursive(File dir, String  path, String strPrefix, ExprEvaluator expr,boolean ifReplace) throws Exception	
	{
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, and then nothing
		// is added.
		if(null==files)
			return;

		String strFileName;
		String strShortName;
		// One args object serves the whole directory; only its name changes per file.
		ExprEvalArgs exprArgs = new ExprEvalArgs(expr,true);
		int count = files.length;
		for(int i = 0; i < count; i++)
		{
			File f = files[i];
			strShortName = f.getName();
			// Relative names use "/" whatever the platform: path "a" and file "b.txt" give
			// "a/b.txt".
			strFileName = (null == path)?strShortName:path + "/" + strShortName;	

			exprArgs.setName(strFileName);
			// Only files are tested against the pattern; directories are always descended into.
			if(f.isFile() && expr.eval(this,exprArgs))
			{	
                // The containsKey check and the put below both use the prefixed key.
                if(ifReplace || !mapEntries.containsKey((null == strPrefix)?strFileName:strPrefix + "/" + strFileName))
                {
                    // With ifReplace a later call overwrites the source path for the same entry
                    // name; without it the first registration is kept.
                    mapEntries.put((null == strPrefix)?strFileName:strPrefix + "/" + strFileName,f.getAbsolutePath());
                }
			}
			else if(f.isDirectory())
			{
				// A directory gets its own entry after its contents are searched, even if none of
				// them matched.
				searchFileRecursive(f, strFileName,strPrefix,expr,ifReplace);
				if(ifReplace || !mapEntries.containsKey((null == strPrefix)?strFileName + "/" : strPrefix + "/" + strFileName + "/"))
				{
					mapEntries.put((null == strPrefix)?strFileName + "/" : strPrefix + "/" + strFileName + "/",f.getAbsolutePath());
				}				
			}
		}
	}

	private void addJarInternal(File jarFile) throws Exception
	{
		if (!jarFile.exists())
		{
			throw new FileNotFoundException();
		}
		byte[] buf = new byte[BUF_SIZE];
		int count = 0;		
		ZipInputStream zis = null;
		try
		{
			zis = new ZipInputStream(new FileInputStream(jarFile));
			ZipEntry entry = null;
			int ret = 0;		
			while ((entry = zis.getNextEntry())!= null)
			{
				// Names already written, whether loose files or entries from earlier jars, are
				// left out.
				if (mapEntries.containsKey(entry.getName()))
					continue;
				// The source entry object is reused, so its recorded attributes are carried into
				// the new jar.
				zos.putNextEntry(entry);
				mapEntries.put(entry.getName(),null);	
				do
				{
					// read returns -1 at the end of the current entry, not of the whole jar.
					ret = zis.read(buf,0,BUF_SIZE);
					if(ret != -1)	
						zos.write(buf,0,ret);
				}while(ret != -1);	
					zos.closeEntry();
			}
		}
		finally
		{
			zis.close();
		}
	}

	private void addFileEntry(String strEntryName,String strFileName) throws Exception
	{	
		byte[] buf = new byte[4096];
		FileInputStream fis = new FileInputStream(strFileName);	
		// No method is set, so the stream's default compression applies.
		zos.putNextEntry(new ZipEntry(strEntryName));		
		int ret;
		do
		{
			ret = fis.read(buf,0,4096);
			if(ret != -1)					
				zos.write(buf,0,ret);					
		}while(ret != -1);	

		zos.closeEntry();	
		fis.close();		
	}

	private void addDirectoryEntry(String strEntryName) throws Exception
	{
		// A name ending in "/" with no data marks a directory in the jar.
		zos.putNextEntry(new ZipEntry(strEntryName));		
		zos.closeEntry();	
	}

	// used for filename patterns	
	public boolean eval(String expr,Object arg)
	{
		// arg is the ExprEvalArgs built in searchFileRecursive; with no matcher for the expression
		// the file does not match.
		ExprEvalArgs evalArgs = (ExprEvalArgs)arg;	
		PatternMatcher matcher = evalArgs.getMatcher(expr);
		if (null == matcher)
			return false;
		return matcher.isMatch(evalArgs.getName());
	}

	private void dp(String string)
	{
		System.out.println(string);
	}	
}
