package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.SubMetaDataEnumeration;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.dbutil.ResourceAccessRights;
import com.syrorio.srv.fulltextsearch.FullTextSearch;
import com.syrorio.srv.fulltextsearch.FullTextSearchException;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Implementation of AmbryRowInfo used by AmbryWebbase.
 */
public class AmbryWebbaseRowInfo
    extends AmbryTableRowInfo
{
    /**
     * Webbase that owns the table; starts as the default and is replaced when the table name
     * carries a data source prefix.
     */
    protected AmbryWebbase m_webbase;

    /**
     * Schema change count captured at construction; isCachedInfoValid compares it with the
     * webbase's current count.
     */
    protected int m_dbSchemaChangeCount;

    /**
     * Constructor.
     *
     * @param defaultWebbase Webbase of the default data source.
     * @param tableName Table name, optionally qualified with a data source name.
     */
    AmbryWebbaseRowInfo( AmbryWebbase defaultWebbase,
                         String tableName ) throws AmbryInvalidDataSet
    {
        super( defaultWebbase.getDBName(), tableName );

        m_webbase = defaultWebbase;
        // Taken from the default webbase; replaced below when m_webbase is switched to another
        // data source.
        m_dbSchemaChangeCount = defaultWebbase.getDBSchemaChangeCount();

        // If it's a qualified table name, find the database it's in. Else,
        // the table is in the default data source
        try
        {
            // Splits on the last dot, so "src.sub.TABLE" gives data source "src.sub" and table
            // "TABLE"; a name without a dot keeps the default webbase.
            int idx = tableName.lastIndexOf( "." );
            if( idx != -1 )
            {
                m_dataSrcName = tableName.substring( 0, idx );
                // Lookup failure is reported as an invalid data set naming the data source that
                // was tried.
                m_webbase = AgWebbaseMgr.lookup( m_dataSrcName );
                m_dbSchemaChangeCount = m_webbase.getDBSchemaChangeCount();
                m_tableName = tableName.substring( idx + 1 );
            }
        }
        catch( AmbryException e )
        {
            // There was no connection to the datasource.
            throw new AmbryInvalidDataSet( null, AmbryRsrc.getIC(), AmbryRsrc.WebbaseRowInfoUnknownDatabase,
                                           m_dataSrcName, null );
        }
    }

    /**
     * Get a metadata hierarchy representing the schema for the table.
     */
    public AgMetaData getTableSchema()
        throws AmbryInvalidDataSet
    {
        // A table unknown to the webbase's metadata is reported as an invalid data set rather than
        // returning null.
        AgMetaData tableSchema = m_webbase.getTableMeta( m_tableName );
        if( tableSchema == null )
        {
            throw new AmbryInvalidDataSet( null, AmbryRsrc.getIC(),
                                           AmbryRsrc.WebbaseRowInfoUnknownTable,
                                           m_tableName, m_dataSrcName );
        }
        return tableSchema;
    }

    /** Determine if the table is read only.
     */
    public boolean isReadOnly()
        throws AmbryInvalidDataSet
    {
        AgMetaData tableSchema = getTableSchema();
        // A missing "ReadOnly" property means the table is writable.
        return tableSchema.getBooleanValue( "ReadOnly", false );
    }

    public boolean isCachedInfoValid()
    {
        // Cached row info becomes stale once the webbase's schema change count moves past the
        // value captured at construction.
        return ( m_dbSchemaChangeCount == m_webbase.getDBSchemaChangeCount() );
    }

    protected String getUnnormalizedTableName()
    {
        // Unlike getTableSchema, a missing table here is not checked and fails on the next line.
        AgMetaData tableSchema = m_webbase.getTableMeta( m_tableName );
        // Returns null when the metadata has no "_DbName", which callers treat as unsupported.
        return tableSchema.getStringValue( "_DbName", null );
    }

    // Get the db properties from webbase.
    protected AgMetaData getDBProperties()
    {
        return m_webbase.getProfile();
    }

    public String [] getPrimaryKeyColumns()
    {
        String [] colNames = null;
        AgMetaData tableSchema = m_webbase.getTableMeta( m_tableName );
        // Returns null when the table has no PRIMARYKEY child, so callers must handle null rather
        // than an empty array.
        AgMetaData primaryKeyNode = tableSchema.findChild( "PRIMARYKEY", null, null );
        if( primaryKeyNode != null )
        {
            colNames = primaryKeyNode.getStringArrayValue( "_Columns" );
        }
        return colNames;
    }

    // For security expressions - initialize from webbase.
    public void initSecurityExpressions( AmbryWebbase webbase, String tablename,
                                         AmbryWebbaseRowInfo tableInfo,
                                         AmbryRowInfo selectRowInfo )
        throws AmbryInvalidDataSet
    {
        // Resource IDs are resolved in order: the "Entities" root first, then the table beneath
        // it.
        int entitiesSID = -1;
        int tableSID = -1;
        ResourceAccessRights rar = null;
        TreeExpression exprTree = null;

        try
        {
            entitiesSID = webbase.lookupResourceSID( "Entities" );
            tableSID = webbase.lookupResourceSID( tablename, entitiesSID );
            rar = webbase.getResourceAccessRights( tableSID );       

            // No access rights or no expression of kind 3 means the table has no security
            // expression, and nothing is added.
            if (rar == null)
            {
                return;   // no expressions
            }

            byte[] ExprByteArray = rar.getExpressionByteArray( 3 );
            if ( ExprByteArray == null )
            {
                return;
            }

            // If we do have an expression, find the columns that are referenced in the expression
            // and add them to the select rowinfo.

            exprTree = TreeExpression.fromByteArray( ExprByteArray );
            // The expression is registered before its column references are read, so it is kept
            // even if it references no columns.
            addSecurityExpression( exprTree );
            ExprName[] columns = exprTree.getExpressionNameRefs();

            // if there are no columns in the expression, we can just return
            if ( null == columns )
            {
                return;
            }
            
            // Columns pulled in only for the security expression are marked intermediate so they
            // are not returned to the client.
            boolean intermediateResult = true; // we don't need these columns being sent back
            String colname = null;
            int ix = 0;

            for ( int i = 0; i < columns.length; i++ )
            {   
                // References may be qualified, as "T.COL"; only the part after the last dot is
                // used as the column name.
                ix = columns[i].getName().lastIndexOf('.');
                if ( ix > -1 )
                {
                    colname = columns[i].getName().substring( ix+1 );
                }
                else
                {
                    colname = columns[i].getName();
                }

                // The column is appended at the next free position of the select row info and
                // copied there only when addColumn reports it was added.
                if ( tableInfo.addColumn( tablename, colname, selectRowInfo.size(), intermediateResult)) 
                {
                    selectRowInfo.addColumn( tableInfo.findColumnByName( tablename, colname ) );
                }
            }

        }
        catch ( Exception x )
        {
            // Any failure, including a bad expression byte array or an unknown column, is wrapped
            // as an invalid data set for the table.
            throw new AmbryInvalidDataSet( x, AmbryRsrc.getIC(),
                                           AmbryRsrc.WebbaseRowInfoSecurityExpressionEx,
                                           tablename, null );
        }
    }

    /**
     * Add a potential column to this tables schema.
     *
     * @param tableName Full qualified table name. Table may not
     *                  exist if columnID is not AmbryColumnInfo.UnspecifiedColumnID.
     * @param columnName Unqualified column name.
     * @param columnID column ID. Any existing schema column ID
     *                 if returning in result, or AmbryColumnInfo.UnspecifiedColumnID
     *                 if this columns can be dropped from result set.
     * @return true if column checked and added, false if column not schema column.
     */

    public boolean addColumn( String tableName, String columnName, int columnID, boolean intermediateResult )
        throws AmbryInvalidDataSet
    {
        // Delegates with no display name and no primary key flag.
        return addColumn( tableName, columnName, null, columnID, false, intermediateResult );
    }

    /**
     * Add a potential column to this tables schema.
     *
     * @param tableName Full qualified table name.
     * @param columnName Unqualified column name.
     * @param columnID column ID. Any existing schema column ID
     *                 if returning in result, or AmbryColumnInfo.UnspecifiedColumnID
     *                 if this columns can be dropped from result set.
     * @param primaryKey Whether column is a primary key.
     * @return true if column checked and added, false if column not schema column.
     */

    public boolean addColumn( String tableName, String columnName,
                              int columnID, boolean primaryKey, boolean intermediateResult )
        throws AmbryInvalidDataSet
    {
        // Delegates with no display name.
        return addColumn( tableName, columnName, null, columnID, primaryKey, intermediateResult );
    }

    /**
     * Add a potential column to this table's schema
     * @param tableName FQN for the table
     * @param columnName Name of the potential new column
     * @param displayName Name displayed to user, use columnName if null
     * @param columnID column id
     * @param primaryKey true if a primary key column
     * @param intermediateResult true if this is an intermediate result
     * as part of a compound statement or not used/returned in client app.
     * @throws AmbryInvalidDataSet
     */
    public boolean addColumn( String tableName, String columnName, String displayName,
                              int columnID, boolean primaryKey, boolean intermediateResult )
        throws AmbryInvalidDataSet
    {
        // Columns are always looked up in this object's own table, whatever tableName is passed.
        AgMetaData columnSchema = m_webbase.getColumnMeta( m_tableName, columnName );
        if( columnSchema == null )
        {
            throw new AmbryInvalidDataSet( null, AmbryRsrc.getIC(),
                                           AmbryRsrc.WebbaseRowInfoUnknownColumn,
                                           columnName,
                                           ( m_dataSrcName + "." + m_tableName ) );
        }

        // Physical column name, or null when the metadata has none; then the logical name is used
        // to qualify.
        String DBColumnName = columnSchema.getStringValue( "_DbName", null );
        int columnType = SQLInfo.getJavaSQLTypeFromSQLString( columnSchema.getStringValue( "_ColType" ) );
        int columnWidth = columnSchema.getIntValue( "_Width", 0 );
        boolean foreignKey = columnSchema.getBooleanValue( "_ForeignKey", false );
        boolean readOnly = columnSchema.getBooleanValue( "ReadOnly", false );
        boolean required = columnSchema.getBooleanValue( "_NotNull", false );
        boolean autoinc = columnSchema.getBooleanValue( "_AutoInc", false );

        // Get default values if any
        String defaultInsertExpr = null;
        String defaultUpdateExpr = null;
        Enumeration exprs = new SubMetaDataEnumeration( columnSchema, "EXPRESSION" );
        while( exprs.hasMoreElements() )
        {
            AgMetaData exprNode = (AgMetaData)(exprs.nextElement());

            // A default value is used when formulating an insert.
            // The value is set in the insert statement.
            if( exprNode.getStringValue( "Name" ).equalsIgnoreCase( "DefValue" ) )
            {
                defaultInsertExpr = exprNode.getStringValue( "Expression" );
            }
            else
            {
                throw new AmbryInvalidDataSet( null, AmbryRsrc.getIC(),
                                               AmbryRsrc.WebbaseRowInfoUnknownExprType,
                                               columnName, tableName );
            }
        }

        // Use the table name provided to determin fully qualified column name.
        // However, we use the actual table name as stored in the AmbryTableInfo
        // object that owns this AmbryColumnInfo object.
        String dataSrcName = m_dataSrcName;
        // A qualified tableName overrides the data source; for example "src.ORDERS" gives data
        // source "src" and table "ORDERS".
        int idx = tableName.lastIndexOf( "." );
        if( idx != -1 )
        {
            dataSrcName = tableName.substring( 0, idx );
            tableName = tableName.substring( idx + 1 );
        }
        String qualName = null;
        // When the caller names a different table, that name is used as is for qualification.
        if( !tableName.equals( m_tableName ) )
        {
            qualName = tableName;
        }
        else
        {
            // Get the possibly unnormalized tablename to build qualified column name.
            qualName = getUnnormalizedTableName();
            // Falls back to the normalized table name when the metadata has no "_DbName".
            if( qualName == null )
            {
                // Metabase doesn't support qualified columnnames.
                qualName = m_tableName;
            }
        }

        // If there is a DB Column name, then use it.
        if( DBColumnName != null )
        {
            // For example table "ORDERS" with _DbName "ORD" and column DB name "ORD_ID" gives
            // "ORD.ORD_ID".
            qualName = ( qualName + "." + DBColumnName );
        }
        else
        {
            qualName = ( qualName + "." + columnName );
        }

        return ( addColumn( dataSrcName,
                            tableName,
                            columnName,
                            DBColumnName,
                            qualName, 
                            displayName,
                            columnID,
                            columnType,
                            columnWidth,
                            primaryKey,
                            foreignKey,
                            intermediateResult,
                            readOnly,
                            required,
                            autoinc,
                            defaultInsertExpr,
                            defaultUpdateExpr ) );
    }

    public AmbryFTRowInfo createFTRowInfo()
        throws AmbryInvalidDataSet
    {
        AgMetaData tableSchema = m_webbase.getTableMeta( m_tableName );
        // Tables without "!TxtSrchCols" have no full text search, signalled by returning null.
        if( tableSchema.getObjectValue( "!TxtSrchCols" ) == null )
            return null;

        try
        {
            FullTextSearch fullTextSearch = FullTextSearch.createFromMeta( tableSchema, m_dataSrcName );
            return new AmbryFTRowInfo( fullTextSearch, this );
        }
        catch( FullTextSearchException ex )
        {
            throw new AmbryInvalidDataSet( ex, AmbryRsrc.getIC(),
                                           AmbryRsrc.WebbaseRowInfoUnknownFTSEx,
                                           m_tableName, m_dataSrcName );
        }
    }

    public AmbryResult makeResult( AmbryResult prevResult,
                                   AgiSession ap,
                                   SqlUnit sqlUnit,
                                   AmbryRowInfo selectRowInfo,
                                   AmbryRowInfo clientRowInfo,
                                   int bufferRows)
    {
        // The result runs against this table's webbase, which may differ from the default data
        // source.
        return new AmbrySQLResult( m_webbase, ap, sqlUnit, selectRowInfo,
                                   clientRowInfo, prevResult, bufferRows);
    }

    public void dump( PrintStream out )
    {
        super.dump( out );

        // Primary keys are printed only when the table defines them.
        String[] keys = getPrimaryKeyColumns();
        if( keys != null )
        {
            out.println( "Primary Keys:" );
            for( int i = 0; i < keys.length; i++ )
                out.print( keys[i] + " " );
            out.println( " " );
        }
    }
}
