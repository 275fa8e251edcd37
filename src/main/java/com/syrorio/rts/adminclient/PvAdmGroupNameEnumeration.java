/*
 * Wraps an enumeration of PvAdmGroup objects and yields each group's FullyQualifiedName property
 * instead of the group itself, passing hasMoreElements straight through.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;

import java.util.Enumeration;

class PvAdmGroupNameEnumeration implements Enumeration
{

    PvAdmGroupNameEnumeration(Enumeration groupEnum)
    {
        m_groupEnum = groupEnum;
    }

    public boolean hasMoreElements()
    {
        return m_groupEnum.hasMoreElements();
    }

    public Object nextElement()
    {
        Object obj = m_groupEnum.nextElement();
        // An element that is not a PvAdmGroup raises an invalid-type error naming its class.
        if (!(obj instanceof PvAdmGroup))
            throw new AgoApplicationException(null, PvrAdmResources.getIC(),
                                              PvrAdmResources.ERROR_INVALID_ARG_TYPE,
                                              obj.getClass().getName(),
                                              null);

        PvAdmGroup group = (PvAdmGroup)obj;
        try
        {
            // May go to the server when the name is not cached; an API failure is rethrown wrapped
            // as an application error.
            return group.getProperty("FullyQualifiedName");
        }
        catch (AgoApiException ex)
        {
            throw new AgoApplicationException(ex,
                                              PvrAdmResources.getIC(),
                                              PvrAdmResources.ERROR_GET_USERS_AND_GROUPS_FROM_EXPRESSION,
                                              null,
                                              null);
        }
    }

    private Enumeration m_groupEnum;
}
