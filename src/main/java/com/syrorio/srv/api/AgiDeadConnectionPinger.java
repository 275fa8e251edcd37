package com.syrorio.srv.api;

public interface AgiDeadConnectionPinger
{
	// Send ping query thru both pooled and unpooled connections
		// to initiate valid connection creation.
	public void	pingAll ();
	/**
	 * Stops the pinger; pingAll is not expected to be called afterwards.
	 */
	public void	shutdown();

} // interface AgiDeadConnectionPinger
