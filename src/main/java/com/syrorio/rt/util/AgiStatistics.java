package com.syrorio.rt.util;

/**
 * A set of numbered statistics (counters, values, times) kept by a server object.
 * The numbers are handed out by the statistics descriptor of the object's kind.
 */
public interface AgiStatistics extends Cloneable
{
	/** Adds one to the statistic. */
	public void inc(int statistic);
	/** Adds the amount to the statistic. */
	public void inc(int statistic, long amount);
	/** Takes one from the statistic. */
	public void dec(int statistic);
	/** Sets the statistic to the value. */
	public void set(int statistic, long value);
	/** Sets the statistic back to zero. */
	public void reset(int statistic);
	/** @return the current value of the statistic */
	public long getValue(int statistic);
	/** Tells the statistics that the object that owns them is gone; later changes are dropped. */
	public void markOwnerObjectUnavailable();
	/** @return a copy of the statistics as they are now */
	public Object clone();
}
