/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.PortableServer;

/**
 * The ORB's root POA with its extensions; glassfish-corba's root POA is handed out through
 * AgoOrbSingleton's ORB, which answers "RootPOA" with an object of this type.
 */
public interface POA extends org.omg.PortableServer.POA
{
}
