/*
 * Holds the target URL, the content stream and the MIME type of one jar upload, passed as
 * ThreadTeamInfo to JarDeploymentTask.
 */
package com.syrorio.srvtools.deploy;

import com.syrorio.rt.util.ThreadTeamInfo;

import java.io.InputStream;
import java.net.URL;

class JarDeploymentInfo implements ThreadTeamInfo {
    public URL         m_locationURL = null;
    public InputStream m_inputStream = null;
    public String      m_mimeType    = null;
    
    public JarDeploymentInfo(URL locationURL, InputStream inputStream, String mimeType) {
        m_locationURL = locationURL;
        m_inputStream = inputStream;
        m_mimeType    = mimeType;
    }
}
