/*
 * Remote EJB component type that adds nothing to EJBObject.
 */
package com.syrorio.srv.ejb2.base;

import javax.ejb.EJBObject;

public interface AgiRemoteComponent extends EJBObject
{
   // no methods
}
