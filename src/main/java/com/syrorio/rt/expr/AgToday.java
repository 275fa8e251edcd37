package com.syrorio.rt.expr;

import java.sql.Date;

/**
 * The TODAY function in generated expression code: today's date with no time of day.
 */
public final class AgToday
{
	private AgToday()
	{
	}

	public static Date evaluate()
	{
		java.util.Date dt = new java.util.Date();
		// Only year, month and day are copied, so the time is local midnight.
		return new Date(dt.getYear(), dt.getMonth(), dt.getDate());
	}
}
