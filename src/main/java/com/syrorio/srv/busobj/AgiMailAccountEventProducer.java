package com.syrorio.srv.busobj;

/**
 * A mail account, as a source of mail events for business objects.
 */
public interface AgiMailAccountEventProducer extends AgiBusinessObjectEventProducer
{
}
