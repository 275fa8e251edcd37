/*
 * Adds the callback-handler element name to the shared descriptor constants.
 */
package com.syrorio.srvtools.deploy.car;

import com.syrorio.srvtools.deploy.DDConstants;

public interface CARDDConstants extends DDConstants { 
    public static final String DD_CALLBACK_HANDLER      = "callback-handler";
}
