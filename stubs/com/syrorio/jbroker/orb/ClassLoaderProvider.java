/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.orb;

/**
 * A servant that names the class loader the ORB unmarshals its requests with.
 */
public interface ClassLoaderProvider
{
	public ClassLoader _getContextClassLoader();
}
