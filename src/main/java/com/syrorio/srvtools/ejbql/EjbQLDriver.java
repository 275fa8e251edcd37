package com.syrorio.srvtools.ejbql;

import antlr.RecognitionException;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.srvtools.deploy.AgoDeployer;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Set;

//
// A driver which is used to compile a ejbql clause
//

public class EjbQLDriver
{
    // The symbol table to use for ejbql clause parsing
    private SymbolTable m_symTab = null;

    // Meta-data describing the persistent beans, relations and link tables
    private AgMetaData m_meta = null;

    // The ClassLoader used to derive the type classes
    private ClassLoader m_classLoader = null;

    // Cached entity bean table meta-data
    private HashMap     m_tableMetas = new HashMap();

    private AgoDeployer    m_deployer;

    private EjbQLVersion	m_version;

    /**
     * Constructor which loads the necessary symble table(s)
     *
     * @param	version
     *		EjbQL version enum
     *
     * @param	meta
     *		The META-DATA which should be used as a basis for symbol info
     *
     * @param	loader
     *		The ClassLoader used to load the return classes of queries
     *
     * @param	deployer
     *		The deployer handed to the recognizer
     */

    public EjbQLDriver( EjbQLVersion version, AgMetaData meta, ClassLoader loader, AgoDeployer deployer )
	throws ClassNotFoundException
    {
	// The base symbol table built here is later cloned for each query, so whatever is added in
	// this constructor is shared by every compile.
	m_version = version;
        m_symTab = new SymbolTable();
        m_meta = meta;
        m_classLoader = loader;
        m_deployer = deployer;

        // EJBPersistenceInfo and EJBBeans must both exist; a missing EJBBeans child gives a
        // NullPointerException before any assert is reached.
        AgMetaData persistMeta = meta.findChild( "EJBPersistenceInfo", null, null, true );
        Assert.isTrue( persistMeta != null, "Can't find persistence info in meta-data" );

        //
        // Add all ejb abstract schema names and fields
        //

        AgMetaData ejbMeta = persistMeta.findChild( "EJBBeans", null, null, true ).getFirstChild();

        while( ejbMeta != null )
        {
            processEJBMeta( ejbMeta );
	    ejbMeta = ejbMeta.getNextMetaData();
        }

        //
        // Add all relations
        //

        AgMetaData relationList = meta.findChild( "EJBRelationList", null, null, true );
        AgMetaData relation = null;
        // The relation list is optional; without it, no CMR fields are added.
        if( relationList != null )
        {
            relation = relationList.getFirstChild();
        }
        while( relation != null)
        {
            processRelationship( relation, relationList );
            relation = relation.getNextMetaData();
        }
    }

    private void processEJBMeta( AgMetaData ejbMeta )
    {
        // Passing null as the default means beans without a schema name are skipped instead of
        // failing.
        String schemaName = ejbMeta.getStringValue( "PersistenceSchemaName", null );

        // Only add beans which have an abstract schema name
        if( schemaName != null )
        {
            String ejbClass = ejbMeta.getStringValue( "EJBBeanClass" );
            String ejbName = ejbMeta.getStringValue( "EJBName" );

            // Add this ejb schema
            debugPrint( "Adding Abstract Schema Name, Name = " + schemaName + ", Class = " + ejbClass );
            AbstractSchemaNameSymbol sym = m_symTab.addAbstractSchemaName(schemaName,
                                                                          ejbClass,
                                                                          ejbName );
            // Add this ejb name
            debugPrint( "Adding EJB Name, Name = " + ejbName );
            // The EJB name maps to the same symbol, so later lookups by EJB name, as relations do,
            // find the schema.
            m_symTab.addEJBName( ejbName, sym );

            // Add table and all fields
            AgMetaData table = ejbMeta.findChild( "TABLE", null, null );
            // A bean that has a schema name must also have a table, or the assert fails.
            Assert.isTrue( table != null, "Can't find table in EJB Bean" );
            String tableName = table.getStringValue( "Name" );

            sym.setTableName( tableName );

            AgMetaData field = table.getFirstChild();
            while( field != null )
            {
                String cmpFieldName = field.getStringValue( "CMPFieldName" );
                String columnName = getColumnNameFromField( field );

                // Add the CMP field if it exists
                if( !StringMisc.isEmpty(cmpFieldName) )
                {
                    String fieldClass = field.getStringValue( "ClassName" );
                    debugPrint( "Adding CMP field, Name = " + cmpFieldName +
                            ", In = " + sym + ", Class = " + fieldClass );

                    CMPSymbol newSym = m_symTab.addCmpField(cmpFieldName,
                                                            sym,
                                                            fieldClass );
                    newSym.setColumnName( columnName );
                }

                // If it is part of the primary key set, set
                if( field.getBooleanValue("EJBPartOfPrimaryKey", false) )
                {
                    debugPrint( "Adding Part of Primary Key, Name = " + columnName +
                            ", In = " + sym );
                    sym.setPrimaryKeyPart( columnName );
                }

                debugPrint( "Adding field, Name = " + columnName + ", in = " + sym );
                // Each column is also registered as a reserved name in the shared table.
                sym.setFieldName( columnName );
		m_symTab.addReservedName(columnName);
                field = field.getNextMetaData();
            }

            // This is keyed by EJB name, which is the key getColumnNames uses to find a relation's
            // bean.
            m_tableMetas.put( ejbName, ejbMeta );
        }
    }

    private void processRelationship( AgMetaData relation, AgMetaData relationList )
    {
        debugPrint( "Examining relation: " + relation.getStringValue("EJBRelationName") );

        // Relations without a direction are skipped
        int dir = relation.getIntValue( "EJBRelationDirection", -1 );
        // A relation without a direction is skipped entirely, and no CMR field is created for it.
        if( dir == -1 )
        {
            return;
        }

        // Find the other relationship
        AgMetaData otherRelation = findOtherRelation(relation, relationList.getFirstChild());
        Assert.isTrue(otherRelation != null, "Couldn't find matching relation");
        debugPrint( "Matching relation: " + otherRelation.getStringValue("EJBRelationName") );

        String cmrFieldName = relation.getStringValue( "EJBRelationFieldName" );

        String fromEJB = relation.getStringValue( "EJBRelationFromEJB" );
        Assert.isTrue(fromEJB != null, "Relation doesn't have a from field");
        Symbol fromSym = m_symTab.lookupSymbol(fromEJB);
        Assert.isTrue(fromSym != null, "Couldn't find symbol for from field: " +
                fromEJB + " in relation" );
        // Both ends are resolved through the EJB name registered in processEJBMeta, then mapped to
        // their abstract schema symbol.
        AbstractSchemaNameSymbol fromAbsSym = fromSym.getAbstractSchemaName();

        String toEJB = otherRelation.getStringValue( "EJBRelationFromEJB" );
        Assert.isTrue(toEJB != null, "Relation doesn't have a to field");
        Symbol toSym = m_symTab.lookupSymbol( toEJB );
        Assert.isTrue(toSym != null, "Couldn't find symbol for to field: " +
                toEJB + " in relation" );
        AbstractSchemaNameSymbol toAbsSym = toSym.getAbstractSchemaName();

	CMRSymbol symbol = null;

        // Multiplicity 3 and 5 give a single-valued field; 4 and 6 give a collection-valued one.
        int mult = relation.getIntValue( "EJBRelationMultiplicity", -1 );
	switch( mult )
	{
	    // Single valued multiplicities
	    case 3:
	    case 5:
		debugPrint( "Adding Single Valued CMR field, Name = " + cmrFieldName +
			", In = " + fromEJB );

		symbol = m_symTab.addSingleValuedCmrField( cmrFieldName,
							     fromAbsSym,
							     toAbsSym );
		break;

	    // Collection valued multiplicities (6 is M:N)
	    case 4:
	    case 6:
		debugPrint( "Adding Collection Valued CMR field, Name = " + cmrFieldName +
			", In = " + fromEJB );

		symbol = m_symTab.addCollectionValuedCmrField( cmrFieldName,
							     fromAbsSym,
							     toAbsSym );
		break;

	    default:
		// Assert.condition reports the bad value, but symbol stays null; if control returns here,
		// setRelationColumns below throws a NullPointerException.
		Assert.condition( "Bad Multiplicty value in Meta Data Relation" );
		break;
	}

        // Set up the coulmns which are part of this relationship
        String[] columns = getColumnNames(relation);
        String[] otherColumns = getColumnNames(otherRelation);
        symbol.setRelationColumns( columns, otherColumns );

        // Determine if there is a link table
        String linkTable = getLinkTable(relation);
        String otherLinkTable = getLinkTable(otherRelation);
        // The XOR fails when exactly one side names a link table; both sides must agree on whether
        // one exists.
        Assert.isFalse( (linkTable == null) ^ (otherLinkTable == null),
            "AgMetaData inconsistent about link tables, linkTable = " + linkTable +
            ", otherLinkTable = " + otherLinkTable );

        // Set up the link table for this relationship
        String[] linkColumns = null;
        String[] otherLinkColumns = null;
        if( linkTable != null )
        {
            Assert.isTrue( linkTable.equals(otherLinkTable), "AgMetaData inconsistent about link table names" );
            linkColumns = getLinkColumnNames(relation);
            otherLinkColumns = getLinkColumnNames(otherRelation);

            symbol.setRelationLinkTableColumns( linkTable, linkColumns, otherLinkColumns );
        }
	else
	{
	    // Without a link table, only M:N (6) is rejected; the other multiplicities use direct
	    // foreign-key columns.
	    if( mult == 6 )
		Assert.condition("M:N relationship doesn't have link table");
	}
    }

    private AgMetaData findOtherRelation( AgMetaData relation, AgMetaData relationList )
    {
        while( relationList != null )
        {
            // A partner shares the same EJBRelationID but is a different entry. Two entries that
            // both lack the ID (-1) would also match each other.
            if( relation.getIntValue("EJBRelationID", -1) ==
                relationList.getIntValue("EJBRelationID", -1) )
            {
                // If they're not equal, then its the 'other' relation
                if( !relation.equals(relationList) )
                {
                    return( relationList );
                }
            }
            relationList = relationList.getNextMetaData();
        }

        // When the loop ends with no match, relationList is null, so this returns null.
        return( relationList );
    }

    private String[] getColumnNames( AgMetaData relation )
    {
        String fromEJB = relation.getStringValue("EJBRelationFromEJB");
        // Get the EJB to which this relation belongs
        AgMetaData ejbMeta = (AgMetaData) m_tableMetas.get( fromEJB );
        // The bean must have been recorded by processEJBMeta, so a relation naming a bean without
        // a schema name fails here.
        Assert.isTrue( ejbMeta != null, "Can't find EJB named: " + fromEJB );

        // Get column numbers
        int[] fieldNos = relation.getIntArrayValue("EJBRelationColumnNo");

        // Find the table which contains these columns
        AgMetaData table = ejbMeta.findChild( "TABLE", null, null );

        // Get the names of the columns associated with the column numbers
        return( getColumnNamesFromTable(table, fieldNos) );
    }

    private String getLinkTable( AgMetaData relation )
    {
        // The ManyRelation child being present is what marks a link table; its name is then
        // required.
        AgMetaData manyMany = relation.findChild( "ManyRelation", null, null );

        if( manyMany == null )
            return( null );

        String linkTableName = manyMany.getStringValue( "EJBLinkTable" );
        Assert.isTrue( linkTableName != null, "No link table name" );
        return( linkTableName );
    }

    private String[] getLinkColumnNames( AgMetaData relation )
    {
        AgMetaData manyMany = relation.findChild( "ManyRelation", null, null );

        if( manyMany == null )
            return( null );

        // Get column numbers
        int[] fieldNos = manyMany.getIntArrayValue("EJBRelationColumnNo");

        // Get link table
        String linkTableName = manyMany.getStringValue( "EJBLinkTable" );

        // Get a pointer to all link table defs
        AgMetaData linkTableList = m_meta.findChild( "EJBLinkTable", null, null, true );
        Assert.isTrue( linkTableList != null, "Can't find list of link tables" );

        // The link table is matched by name; if none matches, the assert in
        // getColumnNamesFromTable reports it.
        AgMetaData linkTable = linkTableList.findChild( "TABLE", "Name", linkTableName );

        // Get the names of the columns associated with the column numbers
        return( getColumnNamesFromTable(linkTable, fieldNos) );
    }

    private String[] getColumnNamesFromTable( AgMetaData table, int[] fieldNos )
    {
        Assert.isTrue( table != null, "Table not present, can't lookup fields" );
        Assert.isTrue( fieldNos != null, "Array of column numbers is null" );

        AgMetaData field = table.getFirstChild();
        // Make the map small, short little table, well presumably short
        HashMap columnMap = new HashMap( 5 );
        while( field != null )
        {
            int index = field.getIntValue( "Index", -1 );
            // Every field in the table must carry an Index, since column numbers are resolved only
            // through it.
            if( index == -1 )
            {
                Assert.condition("Index not specified for field");
            }
            // When two fields share an index, the later one wins.
            columnMap.put( new Integer(index), getColumnNameFromField(field) );
            field = field.getNextMetaData();
        }

        String[] columnNames = new String[fieldNos.length];
        for( int i = 0; i < fieldNos.length; ++i )
        {
            // A column number with no matching field gives null in that slot instead of failing.
            // For example, numbers {2,0} against fields indexed 0,1,2 return the names of field 2
            // and then field 0.
            columnNames[i] = (String) columnMap.get( new Integer(fieldNos[i]) );
        }
        return( columnNames );
    }

    private String getColumnNameFromField( AgMetaData field )
    {
	// The resolver (EJBDeploymentResolver.doTableDP) names the property "columnName".
	return( field.getStringValue("columnName") );
    }

    /**
     * Compile ejbql query
     *
     * @param	ejbql
     *		The ejbql query ie: select.... from.... where
     *
     * @param   returnClassName
     *          The name of the class which will be returned from this query
     *
     * @param   sqlHandler
     *          Interface handed to the code generator for the generated sql
     *          statements.
     *
     * @param	paramTypes
     *		An array of fully-qualified type names. Each entry in the array specifes the
     *		type for the corresponding entry in the query eg:	param[0] = java.lang.String
     *
     * @return	an EjbQLResult whcih contains the resulting SQL model for the query
     *
     * @throws	EJBQLInvalidSyntaxException
     *		Exception thrown if the ejbql is invalid, or cant be parser or typechecked
     *
     * @throws	ClassNotFoundException
     *		Exception thrown if the return class cant be loaded
     *
     */

    public EjbQLResult getResult( String ejbql, String returnClassName,
                                  AgiEJBSqlHandler sqlHandler, String paramTypes[] )
        throws EJBQLInvalidSyntaxException, ClassNotFoundException
    {
	// Defaults to selecting full rows, not primary keys only.
	return( getResult(ejbql, returnClassName, sqlHandler, paramTypes, false) );
    }

    public EjbQLResult getResult( String ejbql, String returnClassName,
                                  AgiEJBSqlHandler sqlHandler, String paramTypes[],
				  boolean pkOnly )
        throws EJBQLInvalidSyntaxException, ClassNotFoundException
    {
        // The return class is loaded first, so an unknown class fails with ClassNotFoundException
        // before any parsing.
        Class returnClass = m_classLoader.loadClass( returnClassName );

        EjbQLLexer lexer = new EjbQLLexer( new StringReader(ejbql) );

        // Use a new scope based on the base functional symbol table for parameters, collection
        // members and temp local variables.  This avoids corrupting the base symbol table with
        // just called EJBQL usage.

        SymbolTable symTab = (SymbolTable) m_symTab.clone();
        if( paramTypes != null )
        {
            for( int i = 0; i < paramTypes.length; ++i )
            {
                // Parameters are named ?1, ?2 and so on, one-based, to match EJBQL input parameter
                // syntax. Each entry in paramTypes must be non-null.
                symTab.addParameter( "?" + (i+1), paramTypes[i] );
            }
        }

        EjbQLRecognizer recognizer = new EjbQLRecognizer( lexer );
        recognizer.setSymbolTable( symTab );
	recognizer.setVersion( m_version );
	recognizer.setDeployer( m_deployer );
	// All four stages must build EjbQLAST nodes, since symbols and navigation maps are cached on
	// them and copied through initialize.
	recognizer.setASTNodeType( "com.syrorio.srvtools.ejbql.EjbQLAST" );

        EjbQLTreeWalker walker = new EjbQLTreeWalker();
        walker.setSymbolTable( symTab );
	walker.setVersion( m_version );
	walker.setASTNodeType( "com.syrorio.srvtools.ejbql.EjbQLAST" );

	EjbQLTreeWalker2 walker2 = new EjbQLTreeWalker2();
	walker2.setSymbolTable( symTab );
	// A Set return type makes the generated query return distinct rows.
	walker2.setReturnDistinct( Set.class.isAssignableFrom(returnClass) );
	walker2.setPrimaryKeysOnly( pkOnly );
	walker2.setASTNodeType( "com.syrorio.srvtools.ejbql.EjbQLAST" );

        EjbQLCodeGen gen = new EjbQLCodeGen();
        gen.setSymbolTable( symTab );
        gen.setSqlHandler( sqlHandler );
	gen.setASTNodeType( "com.syrorio.srvtools.ejbql.EjbQLAST" );

	StringBuffer outBuf = new StringBuffer(60);

        // The stages must run in this order; each one consumes the tree the one before it
        // produced.
        try
        {
            // Setup and parse the clause
            recognizer.ejbql();

            // First walk over the parse-tree
            walker.ejbql( recognizer.getAST() );

	    // Second walk over the tree produced by the first
	    walker2.ejbql( walker.getAST() );

            // Translate the walked tree to an SQL model
            gen.sql( walker2.getAST(), outBuf );

            return( gen.getEjbQLResult() );
        }
        catch( RecognitionException e )
        {
            throw new EJBQLInvalidSyntaxException("In EJBQL statement: " + ejbql, e);
        }
	catch( Exception e )
	{
	    throw new EJBQLInvalidSyntaxException("Internal parsing error in EJBQL statement: " + ejbql, e);
	}
    }

   // Debug output, disabled
   private void debugPrint( String message )
   {
   }
}
