package com.syrorio.srv.busobj;

/**
 * The server, as a source of server events for business objects.
 */
public interface AgiServerEventProducer extends AgiBusinessObjectEventProducer
{
}
