package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.rtsutil.RtsUtilHelper;

import java.util.Enumeration;
import java.util.Vector;

/**
* Aggregates six lists, to describe some changes made to a subset of tables.
* This class is used when reporting after editing some table subset case.
*
*
* each vector holds Strings
*/

public class AgoAdmTableListChanges
{
    /**
     * Each vector may be null to mean "not present"; the getters then return null rather than an
     * empty Enumeration, so callers must test for null.
     */
    private Vector                     m_invalidTableNames;
    private Vector                 m_unresolvedPatterns;

    private Vector                 m_deletionsNames;
    private Vector                 m_additionsNames;

    private Vector                 m_deletionsPatterns;
    private Vector                 m_additionsPatterns;

    private AgoRsrcMgr                     m_ic;

    /** any of the lists is null, if it's not present */
    public AgoAdmTableListChanges
    (
        Vector invalidTableNames,
        Vector unresolvedPatterns,
        Vector deletionsNames,
        Vector deletionsPatterns,
        Vector additionsNames,
        Vector additionsPatterns
    )
    {
        // The vectors are stored by reference, not copied; later changes made by the caller show
        // through the getters, hashCode and equals.
        m_invalidTableNames     = invalidTableNames;
        m_unresolvedPatterns    = unresolvedPatterns;
        m_deletionsNames        = deletionsNames;
        m_additionsNames        = additionsNames;
        m_deletionsPatterns     = deletionsPatterns;
        m_additionsPatterns     = additionsPatterns;
        m_ic                    = Resources.getIC();
    }

    /**
    * @return Enumeration of Strings. Each item is a name of a table which does
    * not exist. null if empty
    */
    public Enumeration getInvalidTableNames()
    {
        if (m_invalidTableNames != null)
            return m_invalidTableNames.elements();
        else
            return null;
    }

    /**
    * will contain all the patterns from the table names patterns groups.
    * These are the table names patterns which match not any existing tables
    */
    public Enumeration getUnresolvedPatterns()
    {
        if (m_unresolvedPatterns != null)
            return m_unresolvedPatterns.elements();
        else
            return null;
    }

    /**
    * @return Enumeration of Strings. Each item is a name of a table which was
    * removed fron the subset. null if empty
    */
    public Enumeration getTableNamesDeletions()
    {
        if (m_deletionsNames != null)
            return m_deletionsNames.elements();
        else
            return null;
    }

    /**
    * @return Enumeration of Strings. Each item is a pattern of a table which
    * was removed fron the subset. null if empty
    */
    public Enumeration getPatternsDeletions()
    {
        if (m_deletionsPatterns != null)
            return m_deletionsPatterns.elements();
        else
            return null;
    }

    /**
    * @return Enumeration of Strings. Each item is a name of a table which was
    * added to the subset. null if empty
    */
    public Enumeration getTableNamesAdditions()
    {
        if (m_additionsNames != null)
            return m_additionsNames.elements();
        else
            return null;
    }

    /**
    * @return Enumeration of Strings. Each item is a pattern of a table which
    * was added to the subset. null if empty
    */
    public Enumeration getPatternsAdditions()
    {
        if (m_additionsPatterns != null)
            return m_additionsPatterns.elements();
        else
            return null;
    }

    /** hashcode implementation */
    public int hashCode()
    {
        // Hash and equality both come from getUniqueName, so two objects are equal exactly when
        // their six lists render to the same text; this holds because both use the same rendering.
        return getUniqueName().hashCode();
    }

    /** equality method implementation */
    public boolean equals(Object obj)
    {
        boolean eq = false;

        if (obj != null && obj instanceof AgoAdmTableListChanges)
        {
            AgoAdmTableListChanges other = (AgoAdmTableListChanges) obj;

            if (getUniqueName().equals(other.getUniqueName()))
                eq = true;
        }

        return eq;
    }

    /** toString() pretty print */
    public String toString()
    {
        // The hash shown here follows the list contents, so it changes if a caller changes a
        // shared vector.
        String str =
            getClass().getName()
            + "@"
            + Integer.toHexString(hashCode())
            + ": "
            ;

        // The argument order must match the placeholders of STR_TABLE_LIST_CHANGES_SUMMARY:
        // invalid names, unresolved patterns, name deletions, name additions, pattern deletions,
        // pattern additions. This differs from the constructor's parameter order.
        str +=  m_ic.buildMessage
                (
                    Resources.STR_TABLE_LIST_CHANGES_SUMMARY,
                    new String[]
                    {
                        RtsUtilHelper.vectorToStringList
                        (
                            m_invalidTableNames
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_unresolvedPatterns
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_deletionsNames
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_additionsNames
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_deletionsPatterns
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_additionsPatterns
                        )
                    }
                )
            ;


        return str;
    }

    String getUniqueName()
    {
        // Lists are joined in a fixed order separated by "; ", so the same elements in a different
        // list give a different key. How a null vector is distinguished from an empty one depends
        // on vectorToStringList.
        String un = getClass().getName();

        un +=   ": "
                +
                RtsUtilHelper.vectorToStringList(m_invalidTableNames)
            ;

        un +=   "; "
                +
                RtsUtilHelper.vectorToStringList(m_unresolvedPatterns)
            ;

        un +=   "; "
                +
                RtsUtilHelper.vectorToStringList(m_deletionsNames)
            ;

        un +=   "; "
                +
                RtsUtilHelper.vectorToStringList(m_additionsNames)
            ;

        un +=   "; "
                +
                RtsUtilHelper.vectorToStringList(m_deletionsPatterns)
            ;

        un +=   "; "
                +
                RtsUtilHelper.vectorToStringList(m_additionsPatterns)
            ;

        return un;
    }
}
