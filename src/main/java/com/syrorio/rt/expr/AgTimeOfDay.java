package com.syrorio.rt.expr;

import java.sql.Time;

/**
 * The TIMEOFDAY function in generated expression code: the current time to the second.
 */
public final class AgTimeOfDay
{
	private AgTimeOfDay()
	{
	}

	public static Time evaluate()
	{
		java.util.Date d = new java.util.Date();
		// Only hour, minute and second are copied, so milliseconds are dropped.
		return new Time(d.getHours(), d.getMinutes(), d.getSeconds());
	}
}
