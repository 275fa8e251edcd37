/*
 * Keeps one long value per statistic of a descriptor, indexed by the statistic's number, with
 * every access synchronized on this object. Once markOwnerObjectUnavailable is called, inc, dec,
 * set and reset no longer change anything, while getValue still returns the last values.
 */
package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgiStatistics;

/**
 * The values of the statistics that an AgoStatisticsDescriptor describes, for one named
 * object.
 */
public class AgoStatistics implements AgiStatistics
{
	private String m_name;
	private String m_description;
	private AgoStatisticsDescriptor m_descriptor;
	private long[] m_values;
	private boolean m_ownerAvailable = true;

	public AgoStatistics(String name, String description, AgoStatisticsDescriptor descriptor)
	{
		m_name = name;
		m_description = description;
		m_descriptor = descriptor;
		// The array is sized once from the descriptor's count, so only statistic numbers from 0 to
		// that count minus one are valid here.
		m_values = new long[descriptor.getCount()];
	}

	public synchronized void inc(int statistic)
	{
		inc(statistic, 1);
	}

	public synchronized void inc(int statistic, long amount)
	{
		// This check stops all writes after the owner is marked unavailable, including reset,
		// which goes through set.
		if (m_ownerAvailable)
			m_values[statistic] += amount;
	}

	public synchronized void dec(int statistic)
	{
		if (m_ownerAvailable)
			m_values[statistic]--;
	}

	public synchronized void set(int statistic, long value)
	{
		if (m_ownerAvailable)
			m_values[statistic] = value;
	}

	public synchronized void reset(int statistic)
	{
		set(statistic, 0);
	}

	public synchronized long getValue(int statistic)
	{
		return m_values[statistic];
	}

	public synchronized void markOwnerObjectUnavailable()
	{
		m_ownerAvailable = false;
	}

	public synchronized Object clone()
	{
		try {
			AgoStatistics copy = (AgoStatistics)super.clone();
			// super.clone would leave both objects sharing one array; copying it keeps later
			// changes to either object separate.
			copy.m_values = (long[])m_values.clone();
			return copy;
		}
		catch (CloneNotSupportedException x) {
			throw new InternalError(x.toString());
		}
	}

}
