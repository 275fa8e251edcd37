package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoHTTPHelper;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.adminapi.AgiAdmUserReference;
import com.syrorio.rts.rtsutil.SecurityHelper;

import java.net.URL;
import java.security.Principal;

/**
 * An Administrative API element to represent a reference to a user
 * in a group of users in a silver depot.
 */
class PvAdmUserReference extends PvAdmElement
                implements AgiAdmUserReference, Principal
{

///////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS

    /**
     * Constructor.
     * This class is not meant to be called directly from API client code.
     * @param String name The name of the referenced user -- required
     * @param String type The type of element to be created -- required
     * @param String groupName the group in which this reference resides -- required
     * @param AgiAdmServer server the objectstore which holds this reference
     */
    PvAdmUserReference(String name, String type, String groupName, AgiAdmServer server)
    {
        //
        // A user ref name, type and group cannot be null or empty
        //
        if (StringMisc.isEmpty(name) || StringMisc.isEmpty(type) || StringMisc.isEmpty(groupName))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_EMPTY_ARG));

        //
        // User refs live only in silver domain
        //
        if (!type.equals("UserReference"))
            throw (new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null));
        
        //
        // The directory (URL) in which this userref resides.
        //
        String strDir = "SilverStream/Security/SilverSecurity/SilverGroups/"
                + AgoHTTPHelper.escape(groupName) + "/" + AgoHTTPHelper.escape(name);
                        
        URL url = AGC.buildRelativeUrl(server.getURL(), strDir);
                        
        //
        // Finally, we can initialize the other basic data.
        //
        init(name, type, url, server);
    }


    /**
     * Removes the referenced user from its group.
     */
    public void delete()
            throws AgoUnrecoverableSystemException,  AgoSecurityException
    {
        // This depends on the URL layout built in the constructor, where the group is the
        // next-to-last segment. At least two segments are therefore needed.
        String[] strings = PvAdmHelper.parseURL(m_url.toString());
        
        if (strings == null)
            throw (new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, m_url.toString(), null));
        
        //
        // The group's name is 2nd to last
        //
        String group = strings[strings.length-2];
        // This reverses the escaping done in the constructor, so SecurityHelper receives the plain
        // group name.
        group = AgoHTTPHelper.unescape(group);
        
        //
        // Delete this User from the group.
        //
        try
        {
            // m_name is passed unqualified, as given to the constructor.
            SecurityHelper.removeUserFromGroup(m_name, group, m_server.getURL());
        }
        catch (Exception ex)
        {
            PvAdmHelper.handleException(ex, m_IC, PvrAdmResources.ERROR_DELETE_USER_FROM_GROUP, true);
        }
    }

///////////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if the passed parameter represents an object
     * which is equivalent to the current object.
     * @return boolean
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj)
    {
        boolean eq = false;
        
        // Equality is based on the unique name, which is defined in the superclass. hashCode is
        // not overridden here.
        if (obj != null && obj instanceof PvAdmUserReference )
        {
            PvAdmUserReference info = (PvAdmUserReference) obj;
            
            if (this.getUniqueName().equals(info.getUniqueName()))
                eq = true;
        }

        return (eq);
    }

      /**
     * Returns a printable description of the element
     * @return String
     */
    public String toString()
    {
        String str = getClass().getName() + "@" + Integer.toHexString(hashCode()) + ": ";
        
        String[] summary = new String[4];
        summary[0] = m_name;
        summary[1] = m_IC.getString(PvrAdmResources.STR_TYPE_USER_REFERENCE);
        summary[2] = m_server.getUniqueName();
        summary[3] = m_url.toString();

        str = str + m_IC.buildMessage(PvrAdmResources.STR_ELEMENT_SUMMARY, summary);
        
        return (str);
    }
}
