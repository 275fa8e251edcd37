package com.syrorio.srv.http;

/**
 * A session that the server itself runs (not one of a remote user).
 */
public interface ServerSession
{
}
