package com.syrorio.srv.ambry;

import java.util.Date;

/**
 *  A set of URL utility functionality
 *
 */
class AmbryURL
{
	/*===============================================================
	 * Constants
	  ===============================================================*/
	private static final String g_underscore			= "_";
	/**
	 * Shared prefix for every generated temporary name.
	 */
	private static final String g_tempURLPrefix			= "xyzzy_";

	/**
	 * Creates a string for a temporary configuration. This name is
	 * currently being used as a "url". The naming is
	 * g_tempURLPrefix followed by a string from javas Date.toGMTString()
	 * in which spaces and colons are replaced with underscores.
	 * The time granularity of the date string is seconds.
	 */
	public static String generateTempURL() 
	{       
		String sdate1, sdate2;

		//get a string to represent the current date and time to seconds
		Date date = new Date();
		// toGMTString is deprecated but gives a stable GMT format. Because it has one-second
		// resolution, two calls within the same second return the same name.
		sdate1 = date.toGMTString();
		 
		//Replace all spaces with underscores
		sdate2 = sdate1.replace(' ', '_');

		//replace all colons with underscores
		sdate1 = sdate2.replace(':', '_');

		// name is now xyzzy prefix, followed by day, month, year, time,
		// obviously these are gmt values.
		return(g_tempURLPrefix + sdate1);
	}

	/**         
	 * Creates a string for a temporary configuration. This name is
	 * currently being used as a "url". The naming is
	 * g_tempURLPrefix followed by the specified value, g_underscore, and
	 * then a string from javas Date.toGMTString() in which spaces and colons
	 * are replaced with underscores.  The time granularity of the date
	 * string is seconds.
	 *                                      
	 * @param val  The identifier representing the type of object the configuration
	 *             data is intended for.
	 * @return  A string representing the name.
	 */
	public static String generateTempURL(Integer val) 
	{
		String sdate1, sdate2;
        
		//get a string to represent the current date and time to seconds
		Date date = new Date();
		sdate1 = date.toGMTString();
		 
		//Replace all spaces with underscores
		sdate2 = sdate1.replace(' ', '_');

		//replace all colons with underscores
		sdate1 = sdate2.replace(':', '_');

		// name is now xyzzy prefix, followed by the value, day, month, year, time,
		// obviously these are gmt values.
		return(g_tempURLPrefix + val.toString() + g_underscore + sdate1);
	}
}
