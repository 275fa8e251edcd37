package com.syrorio.rt.util;

/**
 * What an update request hands back when it begins its transaction, and takes again to
 * commit or abort it.
 */
public interface AgiTransactionHandle
{
}
