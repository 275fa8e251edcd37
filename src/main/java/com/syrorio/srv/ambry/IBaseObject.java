package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiPropertyBag;

import java.util.Hashtable;

/**
 * Property bag that must be initialized with its webbase and a property table before use.
 */
interface IBaseObject extends AgiPropertyBag
{
    /**
    * Initialize the IBaseObject with the necessary parameters.
    */
    void initialize(AmbryWebbase webbase, Hashtable props);
    String getStringProperty(String name);

}
