package com.syrorio.des.impl.ejbintrospect;

/**
 * Specifies the interface that must be implemented by
 * initializer classes for EJBClassCache components.
 */
public interface PviEJBClassCacheInit
{
  /**
   * Called with the cache being filled and the class that supplies the initialization.
   */
  public void init(EJBClassCache inspector, Class cacheInitClass);
}
