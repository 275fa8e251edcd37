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
}
