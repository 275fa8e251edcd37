package com.syrorio.shr.resourceloader;

import com.syrorio.shr.util.JarSourceDesc;
import com.syrorio.shr.util.MalformedJSDLineException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * Retrieves the resources of the folders and jars a jar source description (.jsd file) names.
 * Its location is the folder of the .jsd file.
 */
public class JSDResourceRetriever extends MultiSrcResourceRetriever
{
	private URL m_jsdURL;

	public JSDResourceRetriever(URL jsdURL) throws IOException, MalformedJSDLineException
	{
		m_jsdURL = jsdURL;
		// '+' is kept as %2B because URLDecoder turns '+' into a space; other escapes such as %20
		// are decoded.
		Vector sources = JarSourceDesc.readSources(new File(URLDecoder.decode(jsdURL.getPath().replace("+", "%2B"), "UTF-8")));
		for (int i = 0; i < sources.size(); i++)
		{
			File f = (File)sources.elementAt(i);
			if (f.isDirectory())
				addRetriever(PvResourceRetrieverCache.getDirResourceRetriever(f, null, true), f.getAbsoluteFile().toURI().toURL());
			else
				addRetriever(PvResourceRetrieverCache.getJarResourceRetriever(f), f.getAbsoluteFile().toURI().toURL());
		}
	}

	/** The folder of the .jsd file. */
	public URL getRetrieverUrl()
	{
		try
		{
			// "." resolves to the folder holding the file, e.g. file:/a/b/x.jsd gives file:/a/b/.
			return new URL(m_jsdURL, ".");
		}
		catch (java.net.MalformedURLException e)
		{
			return m_jsdURL;
		}
	}
}
