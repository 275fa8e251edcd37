/*
 * Read-only view of one session, as enumerated by AgiAdmServer.getSessions; every member is a
 * getter, so nothing here changes the session.
 */
package com.syrorio.rts.adminapi;

public interface AgiAdmSession
{
  public abstract String getServerUUID();

  public abstract String getID();

  public abstract String getUserName();

  public abstract String getState();

  public abstract String getHost();

  public abstract int getIdleTime();

  public abstract boolean isUserLoggedIn();

  public abstract String getProtocolVersionNumber();
}
