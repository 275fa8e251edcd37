/*
 * Maps integer ids to localized strings through one shared AgoRsrcMgr; the STR_ constants are the
 * ids callers pass to getString or buildMessage.
 */
package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class Resources
{
    /**
     * The first five ids fill AgoAdmStatInfo's g_kinds table in KIND_ order, and UNKNOWN is its
     * fallback for kinds outside that range.
     */
    public static final int STR_STAT_KIND_COUNTER          = 0;
    public static final int STR_STAT_KIND_VALUE            = 1;
    public static final int STR_STAT_KIND_TIME             = 2;
    public static final int STR_STAT_KIND_DURATION         = 3;
    public static final int STR_STAT_KIND_STATIC           = 4;
    public static final int STR_STAT_KIND_UNKNOWN          = 5;
    public static final int STR_STAT_SUMMARY               = 6;
    public static final int STR_STAT_SUMMARY_EX            = 7;
    public static final int STR_TABLE_LIST_CHANGES_SUMMARY = 8;
    public static final int STR_TABLE_SUBSET_SUMMARY       = 9;


    private static AgoRsrcMgr    m_IC = null;


    static public String getString(int id)
    {
        return getIC().getString(id);
    }

    /** lazily creates the shared resource manager */
    static public AgoRsrcMgr getIC()
    {
        // Built on the first call to getIC or getString, then reused by every later call.
        if (null == m_IC)
        {
            m_IC =
                new AgoRsrcMgr
                (
                    "com/syrorio/rts/adminapi/",
                    "Resources%1.123"
                )
            ;
        }

        return m_IC;
    }
}
