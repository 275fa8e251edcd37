package com.syrorio.rts.adminapi;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.rtsutil.RtsUtilHelper;

import java.util.Enumeration;
import java.util.Vector;

/**
* A table subset - a collection of table names plus a collection of table (SQL)
* pattern names.
*/

public class AgoAdmTableSubset
{
    private Vector                     m_tableNames;
    private Vector                 m_patterns;
    private AgoRsrcMgr                m_ic;

    /**
    * @param tableNames may be null - to corresponds to the initial empty state
    * of the table subset. The vector is kept as given, not copied.
    * @param patterns can be null, kept as given, not copied.
    */
    public AgoAdmTableSubset(Vector tableNames, Vector patterns)
    {
        // A null argument is replaced by a fresh empty Vector, so the getters never return null
        // and a null argument equals an empty one in equals.
        m_tableNames    = (tableNames == null) ? new Vector() : tableNames;
        m_patterns      = (patterns == null) ? new Vector() : patterns;
        m_ic        = Resources.getIC();
    }

    /**
    * @return Enumeration of Strings. Each item denotes a particular table
    */
    public Enumeration getTableNames(){return m_tableNames.elements();}

    /**
    * @return Enumeration of Strings. Each item denotes a particular SQL
    * pattern (masked table names)
    */
    public Enumeration getTableNamePatterns()
    {
        return m_patterns.elements();
    }

    /** hashcode implementation */
    public int hashCode()
    {
        // Hash and equals both use the rendered table and pattern lists, so element order matters:
        // [a, b] and [b, a] are unequal.
        return getUniqueName().hashCode();
    }

    /** equality method implementation */
    public boolean equals(Object obj)
    {
        boolean eq = false;

        if (obj != null && obj instanceof AgoAdmTableSubset)
        {
            AgoAdmTableSubset other = (AgoAdmTableSubset) obj;

            String un = getUniqueName();
            String otherUn = other.getUniqueName();

            if (un.equals(otherUn))
                eq = true;
        }

        return eq;
    }

    /** toString() pretty print */
    public String toString()
    {
        String str =
            getClass().getName()
            + "@"
            + Integer.toHexString(hashCode())
            + ": "
            ;

        // The argument order, table names first and then patterns, must match the placeholders of
        // STR_TABLE_SUBSET_SUMMARY.
        str +=  m_ic.buildMessage
                (
                    Resources.STR_TABLE_SUBSET_SUMMARY,
                    new String[]
                    {
                        RtsUtilHelper.vectorToStringList
                        (
                            m_tableNames
                        ),
                        RtsUtilHelper.vectorToStringList
                        (
                            m_patterns
                        )
                    }
                )
            ;


        return str;
    }

    /** returns something unique about the current table subset */
    String getUniqueName()
    {
        // The class name prefix keeps a subset's key different from other classes' keys. Sharing
        // the caller's vectors means the key, and thus the hash, can change after the subset is
        // placed in a hash collection.
        String un = getClass().getName();

        un += ": ";

        un += RtsUtilHelper.vectorToStringList(m_tableNames);

        un += "; ";

        un += RtsUtilHelper.vectorToStringList(m_patterns);

        return un;
    }
}
