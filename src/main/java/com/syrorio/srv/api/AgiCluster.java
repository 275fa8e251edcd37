/*
 * Lists the cluster's server names and takes start and stop notices for members by name, while
 * also producing business-object events.
 */
package com.syrorio.srv.api;

import com.syrorio.srv.busobj.AgiBusinessObjectEventProducer;

import java.util.Enumeration;

public interface AgiCluster extends AgiBusinessObjectEventProducer 
{
    public Enumeration getServerNames();
    public void clusterServerStarted(String serverName) ;
    public void clusterServerStoped(String serverName);
}
