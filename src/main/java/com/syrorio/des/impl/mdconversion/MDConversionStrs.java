package com.syrorio.des.impl.mdconversion;

import com.syrorio.rt.util.AgoRsrcMgr;

/******************************************************************************
*  MDConversionStrs
*/
public class MDConversionStrs {

/*---------------------------------------------------------------------------
    Public Constants
---------------------------------------------------------------------------*/

    /**
     *  Message indicating the code of an event has been fixed.
     */
    public static final int MSG_FIXED_CODE = 0;

    /**
     *  Message indicating an event has been renamed.
     */
    public static final int MSG_RENAMED_CODE = 1;

/*---------------------------------------------------------------------------
    Private Members
---------------------------------------------------------------------------*/

    /**
     *  the resource manager, created on first use
     */
    private static AgoRsrcMgr m_IC = null;

/*---------------------------------------------------------------------------
    Public Methods
---------------------------------------------------------------------------*/

    /**
     *  Retrieves the nls string associated with the given ident from the
     *  resource manager.
     *
     *  @return String  :The nls string retrieved.
     *
     *  @param ident            :The identifier of the string to retrieve.
     *
     */
    public static String getString(int ident)
    {
        // Each lookup goes through getIC(), so the resource manager is created on the first call
        // to getString rather than when the class loads.
        return getIC().getString(ident);
    }

    /**
     *  Retrieves the AgoRsrcMgr, creating it on first use.
     *
     *  @return AgoRsrcMgr      :The resource manager.
     *
     */
    public static AgoRsrcMgr getIC()
    {
        // This lazy creation is not synchronized, so two threads calling at once may each build a
        // manager; the last assignment wins.
        if ( null == m_IC )
            m_IC = new AgoRsrcMgr("com/syrorio/des/impl/mdconversion/", "MDConversionStrs%1.123" );

        return m_IC;
    }

} // end MDConversionStrs
