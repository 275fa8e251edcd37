package com.syrorio.rts.rtsutil;

import com.syrorio.rts.adminapi.AgoAdmStatInfo;

import java.util.Vector;

/**
 * Describes the statistics of one kind of server object: a group name, a description, and the
 * named statistics, each with its description and kind (AgoAdmStatInfo.KIND_XXX). A statistic's
 * number is its position in the order it was added.
 */
public class AgoStatisticsDescriptor
{
	private String m_groupName;
	private String m_description;
	private Vector m_names = new Vector();
	private Vector m_descriptions = new Vector();
	private Vector m_kinds = new Vector();

	protected AgoStatisticsDescriptor(String groupName, String description)
	{
		m_groupName = groupName;
		m_description = description;
	}

	/**
	 * Adds a counter.
	 * @return the number of the new statistic
	 */
	protected synchronized int addStatistic(String name, String description)
	{
		return addStatistic(name, description, AgoAdmStatInfo.KIND_COUNTER);
	}

	/**
	 * Adds a statistic of the given kind.
	 * @return the number of the new statistic
	 */
	protected synchronized int addStatistic(String name, String description, int kind)
	{
		// The three vectors are kept in step, so index i in each one describes statistic i.
		m_names.addElement(name);
		m_descriptions.addElement(description);
		m_kinds.addElement(new Integer(kind));
		// The number returned is the statistic's index: the third statistic added gets 2. It is
		// the statistic argument used by AgoStatistics. Being synchronized, two adds running at
		// once always get different numbers.
		return m_names.size() - 1;
	}

	/** @return the number of statistics described */
	public int getCount()
	{
		return m_names.size();
	}

}
