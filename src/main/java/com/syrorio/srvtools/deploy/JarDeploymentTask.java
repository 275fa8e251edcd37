/*
 * Runs one jar upload as a thread-team task: doTask casts the info to JarDeploymentInfo and passes
 * its URL, stream and MIME type to AgoUpload.put; tasks are named by URL.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.ThreadTeamInfo;
import com.syrorio.rt.util.ThreadTeamTask;

class JarDeploymentTask implements ThreadTeamTask {
    public void doTask(ThreadTeamInfo info) throws Exception {
        JarDeploymentInfo jarInfo = (JarDeploymentInfo)info;
        AgoUpload.put(jarInfo.m_locationURL, jarInfo.m_inputStream, jarInfo.m_mimeType);
    }

    public String getTaskName(ThreadTeamInfo info) {
        return ((JarDeploymentInfo)info).m_locationURL.toString();
    }
}
