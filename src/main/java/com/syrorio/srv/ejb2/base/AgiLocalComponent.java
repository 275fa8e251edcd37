/*
 * Local EJB component that also exposes a key object.
 */
package com.syrorio.srv.ejb2.base;

import javax.ejb.EJBLocalObject;

public interface AgiLocalComponent extends EJBLocalObject
{
   Object getKey();
}
