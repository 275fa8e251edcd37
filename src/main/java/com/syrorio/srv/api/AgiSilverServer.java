/*
 * Declares the server operations a SilverServer uses: a name, platform and cluster lookups
 * returned as untyped Objects, resource invalidation carrying a Serializable update, shutdown, and
 * a cluster flag for resources.
 */
package com.syrorio.srv.api;

import java.io.Serializable;

/**
 * Interface to server functionality used by SilverServer
 */
public interface AgiSilverServer {
	public String   getName();

	public Object   getServerOrbPlatform();
	public Object   getServerClusterEnv();
	public Object   isServerInCluster(Object env) ;

    public void invalidateResource(String resource, 
	                               Serializable update) ;
    public void invalidateResources(String[] resources,
	                                Serializable update);

    public void shutdown();

    public void setResourcesInServerCluster(boolean inServerCluster);

}
