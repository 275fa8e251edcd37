/*
 * Local EJB home that also gives its container and bean info, and finds local components by
 * primary key and EJB id.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.srv.api.AgiEJB2Container;

import javax.ejb.EJBLocalHome;

public interface AgiLocalHome extends EJBLocalHome
{
   AgiEJB2Container getContainer();

   AgoBeanInfo      getBeanInfo();

   AgiLocalComponent findLocalComponent(Object primaryKey, String ejbId);
}
