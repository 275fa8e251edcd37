package com.syrorio.srv.api;

/**
 * <tt>AgiExecutor</tt> interface, do not implement it.
 */

public interface AgiExecutor
{

   /**
    * execute the <i>Runnable</i>.
    */
	public void execute( Runnable runnable);

}
