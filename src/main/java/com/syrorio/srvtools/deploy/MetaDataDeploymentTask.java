/*
 * Publishes one metadata object as a thread-team task. doTask casts the info to
 * MetaDataDeploymentInfo and streams its AgMetaData to the URL with the MIME type through
 * MetaDataStreamer.toURL, leaving the other arguments null, zero or false; tasks are named by URL.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.ThreadTeamInfo;
import com.syrorio.rt.util.ThreadTeamTask;

class MetaDataDeploymentTask implements ThreadTeamTask {
    public void doTask(ThreadTeamInfo info) throws Exception {
        MetaDataDeploymentInfo metaDataInfo = (MetaDataDeploymentInfo) info;
        MetaDataStreamer.toURL(metaDataInfo.m_metaData, metaDataInfo.m_locationURL, null, 0, null,
                metaDataInfo.m_mimeType, null, false);
    }

    public String getTaskName(ThreadTeamInfo info) {
        return ((MetaDataDeploymentInfo)info).m_locationURL.toString();
    }
}
