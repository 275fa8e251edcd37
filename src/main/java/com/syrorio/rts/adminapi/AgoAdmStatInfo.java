package com.syrorio.rts.adminapi;

import com.syrorio.rts.rtsutil.RtsUtilHelper;

import java.io.Serializable;

/**
* Describes a statistic item, which may be of one
* of the following types:
* counter - only increases during its life time, e.g. total number of the
* processed requests. When a counter exceeds max value, it is reset to zero
* by the system.
* value - a real or integer continuous value associated with a particular
* function, e.g. heap size, or number of requests received in the last minute.
* Wtith this information provided to you a bar graph displayer, for example,
* will do its best.
* time - usually the identity of a time moment. E.g. time stamp of a
* particular event (record creation, time of last activity e.t.c.)
* duration - duration of a particular time interval (e.g. session duration)
* The values have meaning only for some items, as mayn figures are dynamic
* anyway, i.e. they depend on the request-processing load.
*/
public class AgoAdmStatInfo implements Serializable
{
    public static final int KIND_COUNTER    = 1;
    public static final int KIND_VALUE      = 2;
    public static final int KIND_TIME       = 3;
    public static final int KIND_DURATION   = 4;
    public static final int KIND_STATIC     = 5;

    /**
     * Bounds of the contiguous KIND_XXX range; g_kinds is indexed by (kind - KIND_FIRST), so a new
     * kind must extend KIND_LAST and g_kinds together and in the same order.
     */
    private static final int KIND_FIRST  = KIND_COUNTER;
    private static final int KIND_LAST   = KIND_STATIC;

    private String  m_name;
    private String  m_description;
    private int     m_kind;
    private String  m_ownerPath;
    private String  m_itemSubtype;


    /** resource string ids of the kind descriptions, indexed by (kind - KIND_FIRST) */
    static private final int [] g_kinds = {
        Resources.STR_STAT_KIND_COUNTER,
        Resources.STR_STAT_KIND_VALUE,
        Resources.STR_STAT_KIND_TIME,
        Resources.STR_STAT_KIND_DURATION,
        Resources.STR_STAT_KIND_STATIC
    };

    /** a constructor */
    public AgoAdmStatInfo(String name, String description, int kind,
                        String ownerPath)
    {
        m_name        = name;
        m_description = description;
        m_kind        = kind;
        m_ownerPath   = ownerPath;
    }

    /** returns a unique name of the element */
    public String getName(){return m_name;}

    /** returns the description - usually displayed to operators */
    public String getDescription(){return m_description;}

    /** returns the item kind - one of the KIND_XXX constants */
    public int getKind(){return m_kind;}

    /** returns the path to the owner element */
    public String getOwnerPath(){return m_ownerPath;}

    /**
    * gives more specific info about the item kind, e.g. may specify
    * "millisecond" for a duration, or "bytes" for a value.
    * Returns null if this info is not defined
    */
    public String getItemSubtype(){return m_itemSubtype;}





    /** changes the element name to a new one*/
    public void setName(String name){m_name = name;}

    /** changes the description */
    public void setDescription(String desc){m_description = desc;}

    /** changes the kind, into one of the KIND_XXX constants' values */
    public void setKind(int kind){m_kind = kind;}

    /** changes the path to the owner */
    public void setOwnerPath(String ownerPath){m_ownerPath = ownerPath;}

    /** has the same purpose as getItemSubtype() */
    public void setItemSubtype(String subtype){m_itemSubtype = subtype;}

    /** hashcode implementation */
    public int hashCode()
    {
        // Combines the same four fields that equals compares, with m_itemSubtype left out of both,
        // so infos that differ only in subtype hash alike and are equal. A null field adds 0 to
        // the sum.
        int code = (m_name == null) ? 0 : m_name.hashCode();

        code += (m_description == null) ? 0 : m_description.hashCode();

        code += m_kind;

        code += (m_ownerPath == null) ? 0 : m_ownerPath.hashCode();

        return code;
    }

    /** equality method implementation */
    public boolean equals(Object obj)
    {
        boolean        eq  = false;

        if (obj != null && obj instanceof AgoAdmStatInfo)
        {
            AgoAdmStatInfo info = (AgoAdmStatInfo) obj;

            // Kind is compared first because it is the cheapest check; the string fields go
            // through safeEquals so that two nulls count as equal.
            if (m_kind != info.getKind()) eq = false;
            else
            if (! RtsUtilHelper.safeEquals(m_name, info.getName()))
                eq = false;
            else
            if (! RtsUtilHelper.safeEquals(m_description, info.getDescription()))
                eq = false;
            else
            if (! RtsUtilHelper.safeEquals(m_ownerPath, info.getOwnerPath()))
                eq = false;
            else
                eq = true;
        }

        return eq;
    }

    /** toString() pretty print */
    public String toString()
    {
        // The hex hash reflects the field values rather than object identity, so equal infos print
        // the same prefix.
        String  str     =   getClass().getName()
                            + "@"
                            + Integer.toHexString(hashCode())
                            + ": "
                        ;

        str += Resources.getIC().buildMessage
        (
            Resources.STR_STAT_SUMMARY,
            new String[]{
                m_name,
                getKindDesc(m_kind),
                m_description,
                m_ownerPath
            }
        );

        return str;
    }

    /**
    * returns all the infos in one line suitable for presenting
    * certain info in one line
    */
    public String getSummaryString()
    {
        return Resources.getIC().buildMessage
        (
            Resources.STR_STAT_SUMMARY_EX,
            new String[]{
                m_name,
                getKindDesc(m_kind),
                m_description,
                m_ownerPath
            }
        );

    }

    /**
    * an internal unique (but symbolic) name suitable for finding this item in
    * collections
    */
    String getUniqueName()
    {
        // Yields two colons after the class name, followed by name, kind text, description and
        // owner path, each separated by a colon; a null field becomes empty. Because the kind part
        // is localized text, the key depends on the resource strings. Every kind outside 1..5 maps
        // to the same "unknown" text, so such kinds cannot be told apart here.
        String un = getClass().getName() + ":";

        un += ":";
        if (m_name != null) un += m_name;

        un += ":";
        un += getKindDesc(m_kind);

        un += ":";
        if ( m_description != null) un += m_description;

        un += ":";
        if (m_ownerPath != null) un += m_ownerPath;

        return un;
    }

    private String getKindDesc(int kind)
    {
        // Kinds outside KIND_FIRST..KIND_LAST, such as 0 or 6, fall back to the unknown-kind
        // string rather than indexing past g_kinds.
        int     strID = Resources.STR_STAT_KIND_UNKNOWN;

        if (kind >= KIND_FIRST && kind <= KIND_LAST)
            strID = g_kinds[kind - KIND_FIRST];

        return Resources.getIC().getString(strID);
    }
}
