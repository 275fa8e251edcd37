package com.syrorio.shr.resourceloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of classes and resources: a directory, a jar, or several of them.
 */
public interface AgiResourceRetriever
{
	/**
	 * Opens the class file of a class given by its dot separated name; null when this source
	 * does not hold it.
	 */
	public InputStream getClassAsInputStream(String className) throws IOException;

	/**
	 * Opens a resource given by its '/' separated name; null when this source does not hold it.
	 */
	public InputStream getResourceAsInputStream(String resName) throws IOException;

	/**
	 * The names ('/' separated) of the resources (class files included) this source holds.
	 */
	public String[] getResourceNames() throws IOException;

	/**
	 * The locations (file paths or URLs) this source reads from, as they would stand in a class
	 * path.
	 */
	public String[] getSourceNames();

	/**
	 * A retriever of this source and of the jars it names in turn (a jar's manifest Class-Path).
	 *
	 * @param filter not used (null)
	 * @param webbaseURL the database the source is in, or null
	 */
	public MultiSrcResourceRetriever getClosureRetriever(Object filter, java.net.URL webbaseURL) throws IOException;
}
