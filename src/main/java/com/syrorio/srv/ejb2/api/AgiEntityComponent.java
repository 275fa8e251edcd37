/*
 * Exposes the entity bean instance that stands behind an entity component.
 */
package com.syrorio.srv.ejb2.api;

import javax.ejb.EntityBean;

public interface AgiEntityComponent
{
   EntityBean getEntityBean();
}
