package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmStatElement;
import com.syrorio.rts.adminapi.AgiAdmStatSet;
import com.syrorio.rts.adminapi.AgoAdmStatInfo;
import com.syrorio.rts.rtsutil.RtsUtilHelper;
import com.syrorio.rts.rtsutil.StatHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of AgiAdmStatSet.
 */
 
class PvAdmStatSet implements AgiAdmStatSet {


	/**
	 * Relative location on the server, combined with ACTION_SETSTATINFOS in getValues to register
	 * the set before values are read.
	 */
	private static final String STATS_LOCATION = "SilverStream/Statistics";

	private static final String	ACTION_SETSTATINFOS = "action=createStatSet";

	/**
	 * Order matters: getValues returns values positionally matching this Vector's order, and
	 * getStats returns it in the same order.
	 */
	private Vector			m_stats = new Vector();

	private AgoRsrcMgr		m_IC = PvrAdmResources.getIC();

	private String			m_clusterSpec;

	private String			m_serverSpec;

	private URL   			m_statsURL;

	private URL   			m_statResourceUrl;

	/**
	 * Set by the first successful getValues call; after that addStat, removeStat and setStats
	 * throw, and getValues reuses m_statResourceUrl.
	 */
	private boolean		 	m_freeze;



	/**
	 * Construct a PvAdmStatSet object from a stream.
	 *
	 * @param in the InputStream from which to read from
	 * @exception AgoUnrecoverableSystemException general system error while trying to access the server's admin statistics
	 * @exception AgoSecurityException if the application does not have the correct access rights
	 */
	PvAdmStatSet(InputStream in) 
			throws AgoUnrecoverableSystemException, AgoSecurityException , IOException {
		// Reads a "StatSet" stream such as statInfosToMeta writes: one child per stat with
		// "StatName" and "OwnerPath". Entries missing either property are skipped.
		AgMetaData 	meta, child;
		String 		name, ownerPath;
		String 		metatype = null;

		// owner path -> list of stat names
		//
		Hashtable elementStatsTable = new Hashtable();

		try {
			meta = MetaDataParser.fromStream(in);
			boolean bFirstElement = true;

			for (child = meta.getFirstChild(); child != null;
					child = child.getNextMetaData()) {

				name = (String)child.getProperty("StatName");
				ownerPath = (String)child.getProperty("OwnerPath");

				// The specs come from the first child's path. bFirstElement is only cleared once
				// an entry has both name and path, so until then each child's path replaces the
				// specs instead of being checked against them.
				if (bFirstElement) {
					String [] parts = StatHelper.splitPath(ownerPath);
					m_serverSpec = parts[1];
					m_clusterSpec = parts[0];

				} else
					checkServerPath(ownerPath);

				boolean bNamePresent = !StringMisc.isEmpty(name);
				boolean bPathPresent = !StringMisc.isEmpty(ownerPath);

				if (bNamePresent && bPathPresent) {
					// Build Stats Table
					Vector statList = (Vector)elementStatsTable.get(ownerPath);
					// Stats are grouped by owner path so each element is asked once, with all its
					// names in one getStatInfos call.
					if (statList != null) {
						statList.addElement(name);
					}
					else {
						statList = new Vector();
						statList.addElement(name);
						elementStatsTable.put(ownerPath,statList);
					}
					bFirstElement = false;
				}
			}

			// Enumerate Table

			for ( Enumeration paths = elementStatsTable.keys();
				paths.hasMoreElements();) {

				String path = (String)paths.nextElement();
				AgiAdmStatElement element = 
					AgAdmin.getStatElement(path);

				// Paths with no element found are dropped without error. Because Hashtable
				// enumeration order is unspecified, the final order of m_stats need not follow the
				// stream's order.
				if (element != null) {	
					Vector vStats = (Vector)elementStatsTable.get(path);
					String [] statNames = new String[vStats.size()];
					vStats.copyInto(statNames);
					
					AgoAdmStatInfo [] infos = element.getStatInfos(statNames);
					if (infos != null) {
						for (int j = 0 ; j < infos.length ; j++) 
							m_stats.addElement(infos[j]);
					}
				} 
			} 
		} 
		catch (IOException ex) {
			// Rethrown as is so I/O failures reach the caller unchanged instead of going through
			// handleException.
			throw ex;
		}
		catch (Exception ex) {
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_INIT_STATSET, true);

		} 
	}


		
	/**
	 * Construct a PvAdmStatSet with a specification.  All stats added must have
	 * ownerPaths that match this server or cluster.  The path consists of a cluster
	 * spec and a server spec, either one of which may be null.  The format is:
	 *
	 *	clusterSpec:serverSpec
	 *
	 * @param spec path to the owner of the StatSet
	 * @exception AgoApplicationException if neither a cluster spec nor a server spec is present
	 */
	PvAdmStatSet(String spec) {

		// Element 0 of the split is the cluster spec and element 1 the server spec, e.g. "c1:s1"
		// gives cluster "c1" and server "s1".
		String [] parts = StatHelper.splitPath(spec);
			
		m_serverSpec = parts[1];
		m_clusterSpec = parts[0];

		// At least one of the specs is required
		//
		if (StringMisc.isEmpty(m_serverSpec) && StringMisc.isEmpty(m_clusterSpec))
			throw new AgoApplicationException(null, m_IC, 
			PvrAdmResources.ERROR_INVALID_ARG, spec, null);
	}



	/**
	 * Add a stat to the set.
	 * Its ownerPath must match the individual server spec used to construct the statset
	 * or the cluster spec.
	 *
	 * @param stat to add to the set
	 * @exception AgoApplicationException if the owner path does not match the spec
	 */
	public void addStat (AgoAdmStatInfo stat) { 

		if (stat != null) {	
			// No Stats can be added once it's frozen
			//
			if (m_freeze) 
				throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_SET_COMMITTED);

			// Throws before adding, so a stat whose path does not match leaves the set unchanged.
			checkServerPath(stat.getOwnerPath());
			m_stats.addElement(stat);
		}
	}




	/**
	 * Removes the first occurrence of the specified stat from the set.
	 * If the stat is not present, the set is unchanged.
	 *
	 * @param stat the stat to remove from the set
	 */
	public void removeStat (AgoAdmStatInfo stat) {

		if (stat != null) {	
			// No Stats can be removed once it's frozen
			//
			if (m_freeze) 
				throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_SET_COMMITTED);

			m_stats.removeElement(stat);
		}
	}



	/**
	 * Add a set of statInfos to the set.
	 *
	 * @param stats array of AgoAdmStatInfo
	 */
	public void setStats(AgoAdmStatInfo [] stats) { 

		if (stats != null) {	
			// No Stats can be added once it's frozen
			//
			if (m_freeze) 
				throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_SET_COMMITTED);

			// Each stat is checked just before it is added, so a mismatch partway through leaves
			// the earlier ones in the set. A null element throws.
			for (int i = 0; i < stats.length ; i++) {
				checkServerPath(stats[i].getOwnerPath());
				m_stats.addElement(stats[i]);
			}
		}
	}


	
	/**
	 * Get all statInfos of this StatSet
	 *
	 * @return AgoAdmStatInfo [] the array of all stats, or null
	 * if there are no stats
	 */
	public AgoAdmStatInfo [] getStats() {

		AgoAdmStatInfo [] infos = null;
		// Returns null rather than an empty array when the set is empty.
		if (!m_stats.isEmpty()) {
			infos = new AgoAdmStatInfo [m_stats.size()];
	    	Misc.enumToArray(m_stats.elements(), infos);
		}

		return infos;
   	}



	/**
	 * Write the stats in the set to an output stream.
	 *
	 * @param out the OutputStream to write to
	 * @exception AgoUnrecoverableSystemException general error
	 * @exception IOException if there was a problem writing the otuput
	 */
	public void toStream(OutputStream out) 
			throws AgoUnrecoverableSystemException, IOException {

		AgMetaData 	meta;

		if (out != null) {
		
			try {
				meta = statInfosToMeta ();
				MetaDataStreamer.toStream(meta, out, null, 0);
			} 
			catch (IOException ex) {
					throw ex;
			}
			catch (Exception ex) {
				throw new AgoUnrecoverableSystemException(ex, m_IC,  
												PvrAdmResources.ERROR_STATSET_TO_OUTPUT_STREAM);
			} 
		} 
	}



	/**
	 * Write the stats in the set to a file.
	 *
	 * @param file the File to write to
	 * @exception AgoUnrecoverableSystemException general error
	 * @exception IOException if there was a problem writing the otuput
	 */
	public void toFile(File file) 
			throws AgoUnrecoverableSystemException, IOException {

		AgMetaData 	meta;
		if (file != null) {
			
			try {
				meta = statInfosToMeta ();
				MetaDataStreamer.toFile(meta, file.getAbsolutePath(), null, 0);

			} 
			catch (IOException ex) {
					throw ex;
			}
			catch (Exception ex) {
				throw new AgoUnrecoverableSystemException(ex, m_IC,
											PvrAdmResources.ERROR_STATSET_TO_FILE);
			} 
		} 
	}



	/**
	 * Get stat values for the elements that the stats "own".
	 * The values positionally match the order of the stats
	 * (as returned by getStats).  The array length
	 * is the number of stats
	 *
	 * @return the array of values (as longs). This can be null
	 * if there are no stats
	 * @exception AgoUnrecoverableSystemException general system error while trying to access the server's admin statistics
	 * @exception AgoSecurityException if the application does not have the correct access rights
	 */
 	public long [] getValues()  
			throws AgoUnrecoverableSystemException, AgoSecurityException {

		long [] values = null;
        
		try {
			if (!m_stats.isEmpty()) {

				if (!m_freeze) {
					// The server spec wins when both are present; the cluster spec is used only
					// when there is no server spec.
					String spec = (m_serverSpec != null)?m_serverSpec:m_clusterSpec;

					// The metadata will be streamed to the server
					//
					URL        serverURL = AgoURLHelper.getUrlFromSpec(spec);
					AgMetaData meta;

					// First call only: the stat list is sent to the server as metadata, and the
					// returned relative string becomes the URL that later reads of values use.
					m_statsURL = AgoURLHelper.buildUrlWithRelative(serverURL,STATS_LOCATION + "?" + ACTION_SETSTATINFOS);
					meta = statInfosToMeta ();

					ClassLoader 	cl = Class.forName(
										"com.syrorio.rts.adminclient.PvAdmStatSet").getClassLoader();

					String strURL = (String) RtsUtilHelper.toURLWithMeta(
									m_statsURL, meta, true, cl);

					m_statResourceUrl = AgoURLHelper.buildUrlWithRelative(serverURL, strURL);
				}

				// Runs on every call, so each call fetches fresh values from the same registered
				// resource.
				ClassLoader 	  cl = Class.forName(
										"com.syrorio.rts.adminclient.PvAdmStatSet").getClassLoader();

				// The server returns an array of primitive longs
				values = (long []) RtsUtilHelper.fromURLWithObject(m_statResourceUrl, cl); 

				// No Stats can be added once it's frozen
				//
				m_freeze = true;
			}

		} 
		catch (Exception ex) {
			// Failures are passed to handleException; if it returns instead of throwing, null is
			// returned and the set stays unfrozen.
			PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_STATSET_GET_VALUES);
		} 

		return values;
	}


	/**
	 * Compute a hashCode value for this object
	 * 
	 * @return the hashCode value
	 */
	public int hashCode() {
        // The hash is derived from the unique name, which includes the stats list, so it changes
        // whenever stats are added or removed before freezing.
        return getUniqueName().hashCode();
    }
	

	/**
	 * Determine whether the specified object is equal to this instance.
	 * 
	 * @param obj the object with which to compare
	 * @return true if the two objects are equal, false otherwise.
	 */
    public boolean equals(Object obj) {
		boolean eq = false;
		PvAdmStatSet	info;

		if ((obj != null) && (obj instanceof PvAdmStatSet)) {
			info = (PvAdmStatSet) obj;
			if (this.getUniqueName().equals(info.getUniqueName())) {
				eq = true;
			}
		}
		return eq;
    }
	
    
	/**
	 * Get a string representation of this instance
	 * 
	 * @return instance as a string
	 */
	 public String toString() {

        String str = this.getClass().getName() + '@' + Integer.toHexString(this.hashCode()) + ": ";
		String [] summary = new String [3];
		summary[0] = (m_clusterSpec != null)?m_clusterSpec:"";
		summary[1] = (m_serverSpec != null)?m_serverSpec:"";
		summary[2] = m_stats.toString();
			
		str += m_IC.buildMessage(PvrAdmResources.STR_STAT_SET_SUMMARY, summary);
			
		return str;
    }

    
	/**
	 * Get a globally unique name for this instance.
	 * 
	 * @return the unique name
	 */
	public String getUniqueName() {

        String un = this.getClass().getName() + ": ";

		// A null spec still adds the ":" separator, so a null cluster and an empty cluster give
		// the same name.
		un += ((m_clusterSpec != null)? m_clusterSpec + ":"   : ":");
		un += ((m_serverSpec != null) ? m_serverSpec  + ":"   : ":");
		un += m_stats.toString();

        return un;
    }


	
	//======================================================== 
	//  Private Methods
	
	//======================================================== 
	//	serialize the stat infos into meta data
	//
	private AgMetaData statInfosToMeta () {

		AgMetaData 	meta, child;
		AgoAdmStatInfo		info;

		meta = new AgMetaData();
		meta.setType("StatSet");
		meta.setProperty("StatVersion", 
								"1.0");

		// Children are written in m_stats order; the stream constructor reads back the same
		// "StatName" and "OwnerPath" properties.
		for (int i = 0; i < m_stats.size(); i++) {
			child = meta.addChild();
			child.setType("StatInfo");
			info = (AgoAdmStatInfo)m_stats.elementAt(i);
			child.setValue("StatName", 
								info.getName());
			child.setValue("OwnerPath", 
								info.getOwnerPath());
		}
        
		return meta;
	}




	//====================================================================
	// Makes sure that the path (being added) refers to a "sibling" stat to
	// the one referred to by (what was used to construct) this statset
	//
	private void checkServerPath(String path) {
		// Rules: a cluster in the path requires this set's cluster spec to resolve to the same
		// URL; a set with a cluster spec rejects paths without a cluster; servers are compared
		// only when both sides name one.
		String [] parts = StatHelper.splitPath(path);
		// A cluster in the path requires a matching cluster spec
		//
		if (parts[0] != null) {		
			if (m_clusterSpec == null) 
				throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_PATH_CLUSTER_SPEC_EXTRA, path, null);

			// Specs are compared as URLs rather than strings, so different spellings of the same
			// location match.
			if (!AgoURLHelper.getUrlFromSpec(m_clusterSpec).equals(
						AgoURLHelper.getUrlFromSpec(parts[0]))) 
				throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_SET_MULTIPLE_CLUSTERS, parts[0], m_clusterSpec);
		} 
				
		// a cluster spec requires a cluster in the path
		//
		else if (m_clusterSpec != null) { 
			throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_PATH_NO_CLUSTER_SPEC, path, m_clusterSpec);
		}

				
		// the server has to match if specified
		//
		if ((parts[1] != null) && (m_serverSpec != null) &&
			(!AgoURLHelper.getUrlFromSpec(m_serverSpec).equals(
						AgoURLHelper.getUrlFromSpec(parts[1]))))
			throw new AgoApplicationException(null, m_IC, 
				PvrAdmResources.ERROR_STAT_SET_MULTIPLE_SERVERS, parts[1], m_serverSpec);

	}
}
