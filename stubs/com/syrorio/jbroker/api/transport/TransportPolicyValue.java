/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.transport;

/**
 * The value of a transport policy.
 */
public class TransportPolicyValue implements java.io.Serializable
{
}
