package com.syrorio.srv.ejb;

import com.syrorio.srv.ambry.AccessRightsViolation;
import com.syrorio.srv.security.AgPrincipal;

import java.security.Principal;

/**
 * Encapsulation of a principal list.
 */
public class AgoEJBPrincipalList{

  /**
   * List of principals
   */
  private Principal[] m_principals;

  /**
   * Construct from an array of principals
   */
  public AgoEJBPrincipalList(Principal[] principals){
    // The array is stored as given, and getPrincipals hands out the same array, so changes to it
    // affect checkAccess.
    m_principals = principals;
  }
    
  /**
   * Check an access principal for existence in this principal list
   */
  public void checkAccess(Principal prin) throws AccessRightsViolation{
    // The principal is rejected when AgPrincipal.checkPrincipal does not accept it against this
    // list.
    if(false == AgPrincipal.checkPrincipal(prin, m_principals)){
      throw new AccessRightsViolation(EJBRsrc.getIC().getString(EJBRsrc.ERR_ACCESS_DENIED));
    }
  }  

  /**
   * Get the array of principals from this list.
   */
  public Principal[] getPrincipals(){
    return(m_principals);
  }
}
