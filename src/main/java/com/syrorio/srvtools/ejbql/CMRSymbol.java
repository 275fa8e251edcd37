package com.syrorio.srvtools.ejbql;

import com.syrorio.rt.util.Assert;

//
// Symbol which is related to a Container Managed Related fields
//

public class CMRSymbol extends Symbol
{

    // The columns representing the this symbolic field
    private String[]	m_columns;

    // The columns which refer to the other end of the relationship
    private String[]	m_otherColumns;

    // The table used to represent the CMR relationship if it exists
    private String	m_linkTable = null;

    // The link table columns if link table exists
    private String[]	m_linkColumns = null;

    // The columnss on the other side in lockstep with the link table
    private String[]	m_otherLinkColumns = null;

    /**
     * Instance Creator.
     * Create a CMR field in the given scope with the associated name.
     * Must declare whether this field is single valued or collection valued.
     * This method will assert if the kind is not correct.
     *
     * @param	name
     *		The field name.
     *
     * @param	scope
     *		The scope in which this field lives, null means global.
     *
     * @param	kind
     *		The kind of CMR field (2 or 3), single or collection valued.
     *
     * @param	destType
     *		The Abstract Schema Name associated with the class being related to.
     *
     * @see com.syrorio.srvtools.ejbql.Symbol
     */
	
    public CMRSymbol( String name, Symbol scope, int kind,
		      AbstractSchemaNameSymbol destType )
    {
	// Unlike the other symbols, this passes the destination schema symbol instead of a class name,
	// so the field's type is the related bean.
	super( name, scope, kind, destType );

	// The check runs after the superclass constructor, so a bad kind is only reported after the
	// base part of the symbol is built.
	Assert.isTrue( kind == SINGLE_VALUED_CMR_FIELD || kind == COLLECTION_VALUED_CMR_FIELD,
		       "Create CMRSymbol with kind = " + kind );
    }
		
    /**
     * Set the column(s) which represent this CMR field
     *
     * @param	columns
     *		The array of column names which represent this CMR field
     *
     * @param	otherColumns
     *		The array of columns on the other foreign table which is related
     *		to this symbol
     */

    protected void setRelationColumns( String columns[], String[] otherColumns )
    {
	// The arrays are stored as given, not copied, and the two must line up by position: columns[i]
	// pairs with otherColumns[i].
	m_columns = columns;
	m_otherColumns = otherColumns;
    }

    /**
     * Get the column(s) which represents this CMR field
     *
     * @return
     *		The array of column names which represent this CMR field
     */

    protected String[] getRelationColumns( )
    {
	return( m_columns );
    }

    /**
     * Get the correspondingly ordered array of columns which also
     * are used and refer to this relationship on the other side.
     *
     * @return
     *		The array of columns which refer to this relationship
     */

    protected String[] getRelationOtherColumns( )
    {
	return( m_otherColumns );
    }

    /**
     * Set this symbol as having a link table
     *
     * @param	linkTable
     *		The table in which this relationship resides
     *
     * @param	linkColumns
     *		The column names on this side which represent a link
     *
     * @param	otherLinkColumns
     *		The column names on the other side which represent a link
     */

    protected void setRelationLinkTableColumns( String linkTable, String[] linkColumns,
						String[] otherLinkColumns )
    {
	// All three are set together; the link table name decides hasLinkTable, so passing a null name
	// leaves the relation treated as having no link table even if columns are given.
	m_linkTable = linkTable;
	m_linkColumns = linkColumns;
	m_otherLinkColumns = otherLinkColumns;
    }

    /**
     * Does this CMR have a link table?
     *
     * @return
     *		true -	If the table exists
     */

    protected boolean hasLinkTable()
    {
	// Only the table name is checked here, not the column arrays.
	return( m_linkTable != null );
    }

    /**
     * Get the link table name for this CMR which can be different for this CMR relationship
     * to another CMR relationship. null otherwise
     *
     * @return
     *		The link table which represents the many-many relationship
     */

    protected String getLinkTable( )
    {
	return( m_linkTable );
    }

    /**
     * Get the correspondingly ordered array of linking columns for this side of the 
     * relationship.
     *
     * @return	Array of link table columns for this side ONLY
     */

    protected String[] getLinkColumns( )
    {
	// This is null unless setRelationLinkTableColumns was called, and lines up by position with
	// getOtherLinkColumns.
	return( m_linkColumns );
    }

    /**
     * Get the correspondingly ordered array of linking columns for the other side of the 
     * relationship.
     *
     * @return	Array of link table columns for the other side from this ONLY
     */

    protected String[] getOtherLinkColumns( )
    {
	return( m_otherLinkColumns );
    }    
}
