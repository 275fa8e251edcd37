package com.syrorio.rts.rtsutil;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Helpers for values written to the database.
 */
public class DBMisc
{
	private DBMisc()
	{
	}

	/**
	 * @return the time as an SQL timestamp; the present time when date is null
	 */
	public static Timestamp getTimeStamp(Date date)
	{
		// When date is null, the time is taken at the moment of the call.
		return new Timestamp(null == date ? System.currentTimeMillis() : date.getTime());
	}
}
