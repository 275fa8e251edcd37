/*
 * Carries one upload to AgiFileUploadListener callbacks: the original path, MIME type and content
 * given to the constructor come back unchanged from the final getters. The content array is stored
 * as the same reference the uploading control holds.
 */
package com.syrorio.shr.page;

import java.util.EventObject;

public class AgpFileUploadEvent
        extends EventObject
{
    public AgpFileUploadEvent(Object source, String filename, String mimetype, byte[] content)
    {
        super(source);
        m_content  = content;
        m_mimetype = mimetype;
        m_filename = filename;
    }

    public final String getOriginalPath()
    {
        return m_filename;
    }

    public final String getContentType()
    {
        return m_mimetype;
    }

    public final byte[] getContent()
    {
        return m_content;
    }

    private String m_filename;
    private String m_mimetype;
    private byte[] m_content;
}
