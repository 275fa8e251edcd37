package com.syrorio.des.impl.ejbmisc;

import java.security.Identity;
import java.security.IdentityScope;
import java.security.KeyManagementException;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Hashtable;

public class AgoIdentityScope extends IdentityScope
{
  /**
   * Get the number of entries in this identity scope
   */
  public int size()
  {
    return m_identities.size();
  }


  /**
   * Get an identity by name from this identity scope.
   */
  public Identity getIdentity( String name )
  {
    // Returns null when no identity is stored under the name.
    return (Identity)m_identities.get( name );
  }


  /**
   * Get an identity by key from this identity scope.
   */
  public Identity getIdentity( PublicKey key )
  {
    // Lookup by key is not supported; this always returns null.
    return null;
  }


  /**
   * Add an identity to this identity scope.
   */
  public void addIdentity( Identity identity ) throws KeyManagementException
  {
    // An identity with the same name replaces the old one, so names stay unique in the scope.
    Identity old = (Identity)m_identities.get( identity.getName() );
    if ( old != null )
    {
      m_identities.remove( old );
    }
    m_identities.put( identity.getName(), identity );
  }


  /**
   * Remove an identity from the identity scope.
   */
  public void removeIdentity( Identity identity ) throws KeyManagementException
  {
    Identity rem = (Identity)m_identities.get( identity.getName() );
    if ( rem != null )
    {
      // Removal goes by name alone, so any identity with that name is dropped, even if it is a
      // different object from the one passed in.
      m_identities.remove( identity.getName() );
    }
  }


  /**
   * Get an enumeration of the identities in this identity scope.
   */
  public Enumeration identities()
  {
    return m_identities.elements();
  }


  private Hashtable m_identities = new Hashtable();
}
