package com.syrorio.rt.util;

/**
 * The data of one task queued on a ThreadTeamManager; the task reads what it needs from it.
 */
public interface ThreadTeamInfo
{
}
