package com.syrorio.srv.busobj;

import com.syrorio.rt.util.AgoException;

/**
 * A listener of a table refused the transaction.
 */
public class TransactionAbortedException extends AgoException
{
	public TransactionAbortedException(String message)
	{
		// The message says why the listener refused; it is the exception's only state.
		super(message);
	}
}
