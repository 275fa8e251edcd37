/*
 * Empty type used to type the persistence handler an entity home holds.
 */
package com.syrorio.srv.ejb2.api;

public interface AgiPersistenceHandler
{
}
