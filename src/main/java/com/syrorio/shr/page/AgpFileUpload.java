/*
 * Renders an HTML file input and holds the file name, MIME type and bytes of an upload for one
 * request. On page load it switches the parent form to multipart encoding. The multipart overload
 * of notifyPostValue then stores the upload and notifies registered listeners, and
 * notifyPageRequestEnd clears the stored values again. Sizing attributes are kept as tag
 * properties, and each setter invalidates the generated HTML.
 */
package com.syrorio.shr.page;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * File input control that receives the content of an uploaded file.
 */
public class AgpFileUpload
        extends AgpControlBase
{
    static final long serialVersionUID = -155712859695459650L;

    /**
     * The input starts as type FILE with MAXLENGTH 256; SIZE and ACCEPT are not set here.
     */
    public AgpFileUpload()
    {
        setTagName("INPUT");
        setProperty("TYPE", "FILE");
        setProperty("MAXLENGTH", "256");
    }

    public String getPrefix()
    {
        return "File";
    }

    public int getMaxLength()
    {
        return getIntProperty("MAXLENGTH");
    }

    public void setMaxLength(int maxlength)
    {
        setIntProperty("MAXLENGTH", maxlength);
        invalidateHTML();
    }

    public int getSize()
    {
        return getIntProperty("SIZE");
    }

    public void setSize(int size)
    {
        setIntProperty("SIZE", size);
        invalidateHTML();
    }

    public String getAccept()
    {
        return getStringProperty("ACCEPT");
    }

    public void setAccept(String mimedesc)
    {
        setStringProperty("ACCEPT", mimedesc);
        invalidateHTML();
    }


    // from AgiPageControl: because it creates a file we must use
    // a multi-part form when posting back so we need to tell our
    // parent page
    public int notifyPageLoaded(AgpPage                parentpage,
                                AgiHttpServletRequest  req,
                                AgiHttpServletResponse resp)
    throws ServletException, IOException
    {
        parentpage.setUseMultipartFormData(true);

        // NOTIFY_REQUEST_END is added to whatever flags the base class returns, alongside the
        // request-end clearing below.
        return (NOTIFY_REQUEST_END |
                super.notifyPageLoaded(parentpage, req, resp));
    }

    public AgiPageSubmitProcessor notifyPostValue(String name,
                                                  String value)
    {
        // Plain text posts for this control are ignored; only the multipart overload records
        // anything.
        return null;
    }

    protected AgiPageSubmitProcessor notifyPostValue(String name,
                                                     String filename,
                                                     String mimetype,
                                                     byte[] content)
    {
        // Fields are set before listeners fire, so the getters return the same values the event
        // carries; the content array is kept as given.
        m_originalfile = filename;
        m_contenttype  = mimetype;
        m_content      = content;
        fireFileUploaded();
        return null;
    }

    // from AgiPageControl: we save our users from having to manage the file
    // content so we must clear the buffer when all processing is done
    public void notifyPageRequestEnd(AgiHttpServletRequest  req,
                                     AgiHttpServletResponse resp)
    throws IOException, ServletException
    {
        m_contenttype  = null;
        m_content      = null;
        m_originalfile = null;
        super.notifyPageRequestEnd(req, resp);
    }


    public String getOriginalPath()
    {
        return m_originalfile;
    }

    public String getContentType()
    {
        return m_contenttype;
    }

    public byte[] getContent()
    {
        return m_content;
    }

    public boolean hasFileBeenUploaded()
    {
        // Presence is judged by the file name alone, which is null before an upload and again
        // after the request ends.
        return m_originalfile != null;
    }

    ///////////////////////////////////////////////////////////////////////////

    public void addAgiFileUploadListener(AgiFileUploadListener  listener)
    {
        // The listener vector is created on first use, and a listener already present is not added
        // again, so it is called at most once per upload.
        if (m_Listeners == null)
            m_Listeners = new Vector();
        if (m_Listeners.contains(listener))
            return;
        m_Listeners.addElement(listener);
    }

    public void removeAgiFileUploadListener(AgiFileUploadListener  listener)
    {
        if (m_Listeners == null)
            return;
        m_Listeners.removeElement(listener);
    }

    protected void fireFileUploaded()
    {
        if (m_Listeners == null)
            return;
        // Dispatch runs over an array snapshot, so listeners added or removed during a callback
        // affect only later uploads; with no listeners no event is built.
        Object[] listeners = m_Listeners.toArray();
        int n = listeners.length;
        if (n == 0)
            return;
        AgpFileUploadEvent event = new AgpFileUploadEvent(this,
                                                          m_originalfile,
                                                          m_contenttype,
                                                          m_content);
        for (int i = 0; i < n; i++)
        {
            AgiFileUploadListener listener
                    = (AgiFileUploadListener)listeners[i];
            listener.fileUploaded(event);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    // storage
    protected String m_contenttype;
    /**
     * Set only between the multipart post and the end of that request; null otherwise.
     */
    protected byte[] m_content;
    protected String m_originalfile;

    // listeners
    private Vector   m_Listeners;  // AgiFileUploadListener
}
