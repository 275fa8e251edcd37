package com.syrorio.srv.ejb2.pm;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.ejb2.api.AgiEntityHome;

import javax.ejb.EntityBean;

/**
 * Entity home interface
 */
public interface AgpmiEntityHome extends AgiEntityHome {

    /**
     * Locate the Bean for a component.
     * @param row The row of the component.
     * @param key  The key for the component.
     * @return the entity bean
     */
    public EntityBean locateEntityBean(AgiEntityRow row, Object key);

    /**
   * Locate the EJBObject for the row.
   * @param row The row that we are looking for.
   * @param key The OID for the row.
   * @return the component
   */
    public Object locateEntityComponent(AgiEntityRow row, Object key);

    /**
     * Gives persistence code access to the container that owns this home.
     */
    public AgiEJB2Container getEJBContainer();
}
