package com.syrorio.srv.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * This is an interface to shield the details of a uncompressed WAR file from
 * the rest of the server. This allows us to use real jar files, put them into
 * a jar library.
 */
public interface AgiWarContentsHelper {
	/**
	 * Adds a jar that lives under the given jar library root.
	 */
	public void                    addJarFile          (String jarLibraryRoot,
	                                                    String jarFilename)
		throws IOException;

	/**
	 * Takes a jar by filename alone, with no library root.
	 */
	public void                    addExternalJarFile  (String jarFilename)
		throws IOException;

	public boolean                 exists              (String path);

	public boolean                 isDirectory         (String path);

	/**
	 * Paths are resolved against the WAR contents plus any jars added above.
	 */
	public InputStream             getResourceAsStream (String path);

	/**
	 * Releases any jar files that were opened.
	 */
	public void                    close               ()
		throws IOException;

	/**
	 * Returns a raw Set of resource paths under the given path.
	 */
	public Set                     getResourcePaths    (String path);
}
