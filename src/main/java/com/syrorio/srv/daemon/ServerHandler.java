package com.syrorio.srv.daemon;

/**
 * A part of the server that serves requests; the server is handed to each handler when it
 * starts.
 */
public interface ServerHandler
{
}
