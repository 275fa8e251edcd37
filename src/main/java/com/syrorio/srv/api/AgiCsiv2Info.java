/*
 * Supplies CSIv2 security settings. Flags say whether a security configuration and secure
 * transport info exist. Getters return transport info for a host and port, client authentication
 * info, the identity assertion switch, a security policy for a server, port and domain, and a
 * cluster policy with or without a given value. Several of these getters can throw the jBroker
 * SecurityException.
 */
package com.syrorio.srv.api;

import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.CSIv2.ClientAuthInfo;
import com.syrorio.jbroker.api.security.CSIv2.SecureTransportInfo;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;

public interface AgiCsiv2Info
{

  public boolean hasSecurityConfig();
  public boolean hasSecureTransportInfo();
  public SecureTransportInfo getSecureTransportInfo( String host, int port) throws com.syrorio.jbroker.api.security.SecurityException;
  public ClientAuthInfo getClientAuthInfo() throws com.syrorio.jbroker.api.security.SecurityException;
  public boolean getEnableIdentityAssertion() ;
  public SecurityPolicy getSecurityPolicy( String serverName, int port, Object domain) throws com.syrorio.jbroker.api.security.SecurityException;
  public ClusterPolicy getClusterPolicy( ClusterPolicyValue policy);
  public ClusterPolicy getClusterPolicy();
}
