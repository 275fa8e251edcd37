package com.syrorio.rts.adminapi;

import java.net.URL;

/**
* This type defines access methods for server statistics.
*
* Methods of AgoAdmStatistics class are fairly self-descriptive.
* See the class for examples.
*/
public interface AgiAdmStatistics
{
    /**
    * @return The percentage (ranging from 1 to 100) to which the HTTP server
    * is loaded
    */
    public int getServerLoad();

    /**
    * @return The number of free request processing threads available to
    * the server
    */
    public int getFreeThreadCount();

    /**
    * @return The number of idle threads available to the server
    */
    public int getIdleThreadCount();

    /**
    * @return The total number of threads allocated  by the server
    */
    public int getTotalThreadCount();

    /**
    * @return The total number of requests the server has served
    * since its startup
    */
    public long getHitCount();

    /**
    * @return The average time spent on request processing
    */
    public long getMeanRequestTime();

    /**
    * @return The maximum time spent on request processing
    */
    public long getMaxRequestTime();

    /**
    * @return The URL for which the server spent maximum
    * time to process
    */
    public URL getMaxRequestURL();

    /**
    * @return The minimum time spent on request processing
    */
    public long getMinRequestTime();

    /**
    * @return The URL for which the server spent minimum
    * time to process
    */
    public URL getMinRequestURL();

    /**
    * @return The number of bytes the server
    * has written into a socket buffer to date
    */
    public long getEmittedBytes();

    /**
    * @return The server start time
    */
    public long getStartTime();

    /**
    * @return The amount of unused memory in the total Java heap for
    * the HTTP server. The heap is where the Java virtual machine dynamically
    * allocates memory.
    */
    public long getFreeMemory();

    /**
    * @return The total amount of memory in the Java heap available for
    * the HTTP server
    */
    public long getTotalMemory();

    /**
    * @return The number of times the server has re-allocated
    * the Java heap memory
    */
    public int  getGcCount();
};
