/*
 * Stores security policies keyed by secure port, maps realm names between local and CSIv2 in both
 * directions, and hands out secure ports.
 */
package com.syrorio.srv.api;

import java.util.Map;

public interface AgiCsiv2SecurityPolicyMgr
{
  public Object getSecurityPolicy( Object securePort);
  public void   addSecurityPolicy( Object securePort, Object securityPolicy);
  public Map    getLocalToCsiv2RealmMap();
  public Map    getCsiv2ToLocalRealmMap();
  public int    getNextSecurePort();
}
