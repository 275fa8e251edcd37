package com.syrorio.rt.util;

/**
 * The sessions that a session holds on other servers.
 */
public interface AgiRemoteServerSessionList
{
}
