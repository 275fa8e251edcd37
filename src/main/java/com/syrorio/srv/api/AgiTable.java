/*
 * A named table that also produces table events.
 */
package com.syrorio.srv.api;

import com.syrorio.srv.busobj.AgiTableEventProducer;

public interface AgiTable extends AgiTableEventProducer {

  public String         getName ();
  
}
