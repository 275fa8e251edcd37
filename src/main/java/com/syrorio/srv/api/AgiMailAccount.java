package com.syrorio.srv.api;

import com.syrorio.srv.busobj.AgiMailAccountEventProducer;

/**
 * Public interface to mail accounts. It is passed as a receiver to business objects.
 */

public interface AgiMailAccount 
	extends com.syrorio.rts.adminapi.AgiAdmMailAccount, AgiMailAccountEventProducer
{
}
