package com.syrorio.srv.busobj;

/**
 * How far the listeners of a table have come with one transaction; a table hands it out when
 * the transaction is announced and takes it back with each later event of the transaction.
 */
public class TableEventProgress
{
}
