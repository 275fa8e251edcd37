/*
 * Entity home that looks up beans by key and components by bean, and holds a persistence handler.
 */
package com.syrorio.srv.ejb2.api;

import javax.ejb.EntityBean;

public interface AgiEntityHome
{
   EntityBean locateEntityBean(Object key);

   Object locateEntityComponent(Object bean);

   AgiPersistenceHandler getPersistenceHandler();

   void setPersistenceHandler(AgiPersistenceHandler persistenceHandler);
}
