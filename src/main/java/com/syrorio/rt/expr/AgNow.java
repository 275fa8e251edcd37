package com.syrorio.rt.expr;

import java.sql.Timestamp;

/**
 * The NOW function in generated expression code: the current date and time to the second.
 */
public final class AgNow
{
	private AgNow()
	{
	}

	public static Timestamp evaluate()
	{
		java.util.Date dt = new java.util.Date();
		// Date's getters and this constructor both count years from 1900 and months from 0; nanos
		// 0 drops the milliseconds.
		return new Timestamp(dt.getYear(), dt.getMonth(), dt.getDate(), dt.getHours(), dt.getMinutes(), dt.getSeconds(), 0);
	}
}
