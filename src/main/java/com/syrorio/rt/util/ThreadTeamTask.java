package com.syrorio.rt.util;

/**
 * A piece of work run by a ThreadTeamManager's threads on the data of a ThreadTeamInfo.
 */
public interface ThreadTeamTask
{
	/**
	 * Does the work; an exception thrown here is kept by the manager.
	 */
	public void doTask(ThreadTeamInfo info) throws Exception;

	/**
	 * A name for the task run on the given data.
	 */
	public String getTaskName(ThreadTeamInfo info);
}
