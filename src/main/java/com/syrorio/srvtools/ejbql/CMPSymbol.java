package com.syrorio.srvtools.ejbql;

//
// Symbol which indicates the lowest level which represents a CMP Field
//

public class CMPSymbol extends Symbol
{

    // The column representing this CMP
    private String m_column;
	
    /**
     * Instance creator.
     * Create a CMP field of some class in some scope
     *
     * @param	name
     *		The name of the associated symbol.
     *
     * @param	scope
     *		The scope in which this symbol lives, null means global.
     *
     * @param	canonClass
     *		The class of the field associated with this symbol.
     *
     */
	
    public CMPSymbol( String name, Symbol scope, String canonClass )
    {
	// Kind 1 marks a CMP field, the lowest level of a navigation path; it has no further fields
	// beneath it.
	super( name, scope, canonClass, 1 );
    }		
	
    /**
     * Set the name of the column which represents this CMP field
     *
     * @param	column
     *		The name of the related column
     */

    protected void setColumnName( String column )
    {
	// This stays null until it is set, so reading the column before the driver assigns it yields
	// null.
	m_column = column;
    }

    /**
     * Get the column being represented by this CMP Field
     *
     * @return	column
     *		The name of the related column
     */

    protected String getColumnName( )
    {
	return( m_column );
    }
}
