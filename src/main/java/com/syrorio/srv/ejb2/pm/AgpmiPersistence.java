package com.syrorio.srv.ejb2.pm;

import com.syrorio.shr.ejb2.api.AgiEntityRow;

import java.util.List;

import javax.ejb.EntityContext;

//------------------------------------------------------------------------------
// Interface which must be implemented by EntityBeans to run with the
// persistence delegate, which implements the persistence methods
//
//------------------------------------------------------------------------------
public interface AgpmiPersistence {

  /**
   * Get the entity context of the entity bean.
   *
   * @return entity context object
   */
  public EntityContext getEntityContext();

  /**
   * Get the persistence delegate, which manages the entity bean.
   *
   * @return persistence delegate
   */
  public AgpmPersistenceDelegate getPersistenceDelegate();

  /**
   * Set the AgiEntityRow for the delegate to use for the current operation.
   *
   * @param entityRow row instance
   */
  public void setEntityRow(AgiEntityRow entityRow) throws Exception;

  /**
   * Allows a last modification of the SQL statements or the values.
   */
  public void saveUpdateSQL(List sql, List values);

  /**
   * Dump the primary keys which this class/row instance references.
   */
  public void dumpPK();

  /**
   * Informs this context object that it has no longer to keep any references
   * to elements such as EntityRow.
   */
  public void cleanup();
}
