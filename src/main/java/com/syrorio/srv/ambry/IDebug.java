package com.syrorio.srv.ambry;

/**
*  Interface for internal debugging methods only.
*/
interface IDebug
{
    /**
    * Display debugging information about this object.
    */
    public void dump();

}
