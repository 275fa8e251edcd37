package com.syrorio.srv.ambry;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An implementation of java.util.Enumeration that walks through a list of
 * fields (instances of AmbryColumnInfo).  This class filters the list of
 * fields, passing only those
 * which are components of the table specified in the constructor.
 */
class ColumnEnumeration
    implements Enumeration
{
    private Vector m_fields;
    private String m_dataSrcName;
    private String m_tableName;
    private int    m_next;

    /**
     * Constructor
     *
     * @param fields Vector of fields.
     * @param dataSrcName Name of the data source containing the table.
     * @param tableName Name of the table to enumerate.
     */
    ColumnEnumeration( Vector fields, String dataSrcName, String tableName )
    {
        // The vector is shared, not copied; changes to it during enumeration affect the result.
        m_fields = fields;
        m_dataSrcName = dataSrcName;
        m_tableName = tableName;
        m_next = 0;

        // Positions on the first matching column so hasMoreElements can be a plain bounds check.
        findNextColumnForTable();
    }

    /**
     * Tells if there are any more columns for the table that haven't been
     * returned in the enumeration.
     *
     * @return boolean See description.
     */
    public boolean hasMoreElements()
    {
        return ( m_next < m_fields.size() );
    }

    /**
     * Get the next column part of the table.
     *
     * @return Object Next column in enumeration, or null if no more
     * columns.
     */
    public Object nextElement()
    {
        if( !hasMoreElements() )
        {
            // Returns null at the end instead of throwing NoSuchElementException as Enumeration
            // usually does.
            return null;
        }

        Object retval = m_fields.elementAt( m_next );
        m_next++;

        // Advancing right after taking an element keeps m_next at the next match or at the end.
        findNextColumnForTable();

        return retval;
    }

    // Find the next column in the enumeration which is part of the table
    // specified by the Enumeration.
    private void findNextColumnForTable()
    {
        AmbryColumnInfo ci;
        while( m_next < m_fields.size() )
        {
            ci = (AmbryColumnInfo)( m_fields.elementAt( m_next ) );
            // Both data source and table must match exactly, case sensitively; a null column data
            // source never matches.
            if( m_dataSrcName.equals( ci.getDataSrcName() ) &&
                    m_tableName.equals( ci.getTableName() ) )
                break;
            m_next++;
        }
    }
}
