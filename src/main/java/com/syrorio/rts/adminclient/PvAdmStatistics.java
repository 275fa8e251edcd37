package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rts.adminapi.AgiAdmStatistics;

import java.net.URL;

/**
 * Implementation of AgiAdmStatistics.
 */

public class PvAdmStatistics implements AgiAdmStatistics {


	/**
	 * A snapshot of server statistics, filled once in the constructor. It has no setters.
	 */
	private int 	m_serverLoad; 
	private int 	m_freeThreadCount;
	private int 	m_idleThreadCount;
	private int 	m_totalThreadCount;
	private long 	m_hitCount;
	private long 	m_meanRequestTime;
	private long 	m_maxRequestTime;
	private URL 	m_maxRequestURL;
	private long 	m_minRequestTime;
	private URL 	m_minRequestURL;
	private long 	m_emittedBytes;
	private long 	m_startTime;
	private long 	m_freeMemory;
	private long 	m_totalMemory;
	private int 	m_GcCount;


	/**
	 * Construct a PvAdmStatistics object from meta data
	 *
	 * @param statsMeta the meta settings
	 * @exception Exception any error
	 */
    public PvAdmStatistics(AgMetaData statsMeta) throws Exception {

		// Numeric properties arrive as Double and are truncated by intValue or longValue, e.g. 3.9
		// becomes 3. A missing property gives 0, so 0 cannot be told apart from absent.
		Double  val = null;


		// A property of any type other than Double throws ClassCastException out of the
		// constructor.
		val = (Double)statsMeta.getProperty("ServerLoad");
		m_serverLoad = (val == null)?0:val.intValue();

		val = (Double)statsMeta.getProperty("FreeThreadCount");
		m_freeThreadCount = (val == null)?0:val.intValue();


		val = (Double)statsMeta.getProperty("IdleThreadCount");
		m_idleThreadCount = (val == null)?0:val.intValue();


		val = (Double)statsMeta.getProperty("TotalThreadCount");
		m_totalThreadCount = (val == null)?0:val.intValue();


		val = (Double)statsMeta.getProperty("HitCount");
		m_hitCount = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("MeanRequestTime");
		m_meanRequestTime = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("MaxRequestTime");
		m_maxRequestTime = (val == null)?0:val.longValue();


		String maxreqURL = (String)statsMeta.getProperty("MaxRequestURL");
		// A missing URL stays null. A present one is passed to createAgHttpURL, and any failure
		// there propagates as the declared Exception.
		m_maxRequestURL = (maxreqURL == null) ? null : AgoURLHelper.createAgHttpURL(maxreqURL);


		val = (Double)statsMeta.getProperty("MinRequestTime");
		m_minRequestTime = (val == null)?0:val.longValue();


		String minreqURL = (String)statsMeta.getProperty("MinRequestURL");
		m_minRequestURL = (minreqURL == null) ? null : AgoURLHelper.createAgHttpURL(minreqURL);


		val = (Double)statsMeta.getProperty("EmittedBytes");
		m_emittedBytes = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("StartTime");
		m_startTime = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("FreeMemory");
		m_freeMemory = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("TotalMemory");
		m_totalMemory = (val == null)?0:val.longValue();


		val = (Double)statsMeta.getProperty("GCCount");
		m_GcCount = (val == null)?0:val.intValue();
    }




	/**
	 * Get the server load.
	 *
	 * @return current server load
	 */
    public int getServerLoad() {
        return m_serverLoad;
    }



	/**
	 * Get the number of free threads
	 *
	 * @return current number of free threads 
	 */
    public int getFreeThreadCount() {
        return m_freeThreadCount;
    }



	/**
	 * Get the number of idle threads
	 *
	 * @return the current number of idle threads
	 */
    public int getIdleThreadCount() {
        return m_idleThreadCount;
    }




	/**
	 * Get the total number of threads
	 *
	 * @return the current number of threads
	 */
    public int getTotalThreadCount() {
        return m_totalThreadCount;
    }




    /**
	 * Get the total number of requests (hits) 
	 *
	 * @return total number of hits.
	 */
    public long getHitCount() {
        return m_hitCount;
    }



	/**
	 * Get the mean request (hit) time
 	 *
	 * @return the mean request (hit) time
	 */
    public long getMeanRequestTime() {
        return m_meanRequestTime;
    }





	/**
	 * Get the maximum time taken to respond to a request
 	 *
	 * @return the maximum time to respond to a request
	 */
    public long getMaxRequestTime() {
        return m_maxRequestTime;
    }



	/**
	 * Get the url of the request with the maximum time
 	 *
	 * @return the url of the request with the maximum time
	 */
    public URL getMaxRequestURL() {
        return m_maxRequestURL;
    }



	/**
	 * Get the minimum time taken to respond to a request
 	 *
	 * @return the minimum time to respond to a request
	 */
    public long getMinRequestTime() {
        return m_minRequestTime;
    }


	/**
	 * Get the url of the request with the minimum time
 	 *
	 * @return the url of the request with the minimum time
	 */
    public URL getMinRequestURL() {
        return m_minRequestURL;
    }


	/**
	 * Get the emitted bytes (the number of bytes transfered)
 	 *
	 * @return the number of bytes transfered
	 */
    public long getEmittedBytes() {
        return m_emittedBytes;
    }


	/**
	 * Get the server's start time
 	 *
	 * @return the server's start time
	 */
    public long getStartTime() {
        return m_startTime;
    }


	/**
	 * Get the server's free memory
 	 *
	 * @return the amount of memory unused
	 */
    public long getFreeMemory() {
        return m_freeMemory;
    }


	/**
	 * Get the server's total memory
 	 *
	 * @return the total amount of memory available
	 */
    public long getTotalMemory() {
        return m_totalMemory;
    }



	/**
	 * Get the total number of times garbage collection ran
 	 *
	 * @return the total number of times garbage collection ran
	 */
    public int getGcCount() {
        return m_GcCount;
    }



}
