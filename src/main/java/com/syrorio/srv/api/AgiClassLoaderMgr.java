package com.syrorio.srv.api;

import com.syrorio.rt.util.AgoApiException;

/*
 * Class to manage class loaders. Server has one of these for each type of class loader.
 */
public interface AgiClassLoaderMgr
{
  /**
   * The create flag controls whether a missing loader for the path is built or not.
   */
  public ClassLoader getLoader( String path, boolean create) throws AgoApiException;
  public boolean loaderExists( String path);
}
