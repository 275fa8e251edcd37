/* Stand-in for the ORB extension API of the same name (not served by any registry). */
package com.syrorio.jbroker.api.cluster;

public class ClusterPolicyValue implements java.io.Serializable
{
}
