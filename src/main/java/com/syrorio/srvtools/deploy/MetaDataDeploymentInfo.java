/*
 * Holds the target URL, the metadata object and the MIME type of one metadata upload, passed as
 * ThreadTeamInfo to MetaDataDeploymentTask.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.ThreadTeamInfo;

import java.net.URL;

class MetaDataDeploymentInfo implements ThreadTeamInfo {
    public URL        m_locationURL = null;
    public AgMetaData m_metaData    = null;
    public String     m_mimeType    = null;
    
    public MetaDataDeploymentInfo(URL locationURL, AgMetaData metaData, String mimeType) {
        m_locationURL = locationURL;
        m_metaData    = metaData;
        m_mimeType    = mimeType;
    }
}
