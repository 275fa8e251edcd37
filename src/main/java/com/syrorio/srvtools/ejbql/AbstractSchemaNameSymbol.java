package com.syrorio.srvtools.ejbql;

import java.util.Vector;

//
// Symbol associated with an Abstract Schema Name.
//

public class AbstractSchemaNameSymbol extends Symbol
{
    //
    // A list of the primary key columns, by name, in this abstract-schema (PRIVATE).
    //
    private Vector	m_primaryKeys;

    //
    // A list of the column names, by name, in this abstract-schema (PRIVATE).
    //
    private Vector	m_fields;

    //
    // The table name associated with this symbol (PRIVATE).
    //
    private String	m_tableName;

    //
    // The name of the EJB this symbol is associated with (PRIVATE).
    //
    private String	m_ejbName;

    /**
     * Instance creator.
     *
     * @param	name
     *		The name of the associated symbol.
     *
     * @param	scope
     *		The scope in which this symbol lives, null means global.
     *
     * @param	canonClass
     *		The bean class associated with this symbol.
     *
     * @param	ejbName
     *		The EJBName associated with this symbol.
     */

    public AbstractSchemaNameSymbol( String name, Symbol scope, String canonClass,
				     String ejbName )
    {
	// The trailing 0 is the symbol kind for an abstract schema name; CMP fields pass 1 and CMR
	// fields pass 2 or 3.
	super( name, scope, canonClass, 0 );

	// Both lists start empty and only grow; nothing here removes or deduplicates entries, so
	// adding the same name twice leaves it in twice.
	m_primaryKeys = new Vector();
	m_fields      = new Vector();

	m_ejbName = ejbName;
    }

    /**
     * Set the name of the physical table represented by this Abstract Schema Name.
     *
     * @param	tableName
     *		The SQL name of the table.
     */

    protected void setTableName( String tableName )
    {
	m_tableName = tableName;
    }

    /**
     * Get the name of the physical table represented by this Abstract Schema Name.
     *
     * @return	The SQL name of the table.
     */

    protected String getTableName()
    {
	return( m_tableName );
    }

    /**
     * Add the name of a part of the primary key field(s).
     *
     * @param	fieldName
     *		The a part of the primary key field.
     */

    protected void setPrimaryKeyPart( String fieldName )
    {
	m_primaryKeys.add( fieldName );
    }

    /**
     * Get a list of the names of a all primary key-field(s).
     * 
     * @return	The primary key fields as an array of strings.
     */

    protected String[] getPrimaryKeyNames()
    {
	// toArray with a one-slot array still returns a zero-length array when no keys were added, so
	// callers never get null here.
	return( (String[]) m_primaryKeys.toArray( new String[1] ) );
    }

    /**
     * Set the name of a field.
     *
     * @param	fieldName
     *		The field.
     */

    protected void setFieldName( String fieldName )
    {
	// Column names are kept in the order they are added, which follows the order of the table's
	// field entries in the meta-data.
	m_fields.add( fieldName );
    }

    /**
     * Get a list of the names of a all fields.
     * 
     * @return	The  fields as an array of strings.
     */

    protected String[] getFieldNames()
    {
	// As with the primary keys, an empty list yields a zero-length array rather than null.
	return( (String[]) m_fields.toArray( new String[1] ) );
    }

    /**
     * Get the EJBName associated with this symbol.
     *
     * @return	The EJBName string.
     */

    protected String getEjbName()
    {
	return( m_ejbName );
    }
}
