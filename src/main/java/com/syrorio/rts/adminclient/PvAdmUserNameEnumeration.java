package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;

import java.util.Enumeration;

/**
 * Encapsulates an enumeration of the fully qualified names of users
 */ 
class PvAdmUserNameEnumeration implements Enumeration
{
    private Enumeration m_userEnum;  
    
    PvAdmUserNameEnumeration(Enumeration userEnum)
{
    m_userEnum = userEnum;
}

///////////////////////////////////////////////////////////////////////////////
// PUBLIC METHODS

//
// java.util.Enumeration methods
//

    /**
     * Returns true if more elements exist in the this enumeration
     * @return boolean true if there are more users in this enumeration
     */
    public boolean hasMoreElements()
    {
        return ( m_userEnum.hasMoreElements() );
    }


    /**
     * Returns the fully qualified name of the next user in the enumeration.
     * @return Object the next user name in the enumeration.
     */
    public Object nextElement()
    {
        Object obj = m_userEnum.nextElement();
        
        // The wrapped enumeration must yield only PvAdmUser objects. Any other element raises an
        // error that carries its class name.
        if (!(obj instanceof PvAdmUser))
            throw (new AgoApplicationException(null, PvrAdmResources.getIC(), PvrAdmResources.ERROR_INVALID_ARG_TYPE, obj.getClass().getName(), null));

        PvAdmUser user = (PvAdmUser)obj;
        
        try
        {
            // This may contact the server if the name is not cached. API failures are rethrown
            // unchecked, because Enumeration cannot declare them.
            return ( user.getProperty("FullyQualifiedName") );
        }
        catch (AgoApiException ex)
        {
            throw (new AgoApplicationException(ex, PvrAdmResources.getIC(), PvrAdmResources.ERROR_GET_USERS_AND_GROUPS_FROM_EXPRESSION, null, null));
        }
    }
}
