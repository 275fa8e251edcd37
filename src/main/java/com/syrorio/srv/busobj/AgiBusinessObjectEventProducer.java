package com.syrorio.srv.busobj;

/**
 * A server object that business objects can listen to.
 */
public interface AgiBusinessObjectEventProducer
{
}
