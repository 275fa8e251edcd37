package com.syrorio.srv.ambry;

import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.sqlgen.SqlVar;

import java.io.PrintStream;
import java.sql.Types;

/**
 * Class to describe the properties of a Column.
 * 
 */
public class AmbryColumnInfo
{
    private String                  m_dataSrcName;              // (schema) name of database
    private String                  m_tableName;                // name of table or view
    private String                  m_columnName;               // name of column in database
    private int                     m_columnType;               // type of column
    private int                     m_columnWidth;              // width of column
    private boolean                 m_primaryKey;               // does field participate in PK?
    private boolean                 m_foreignKey;               // does field participate in FK?

    private boolean                 m_final;                    // field provides values to this table
    private boolean                 m_readOnly;                 // field cannot be updated by user
    private boolean                 m_required;                 // field cannot be null
    private boolean                 m_autoinc;                  // field is auto-incremented
    private boolean                 m_baseautoinc;              // is this an auto-inc from sql 3 flag
    private boolean                 m_selectable;               // can use field in select (ex: blobs)
    private String                  m_defaultInsertExpr;        // default value of field for insert
    private String                  m_defaultUpdateExpr;        // default value of field for update
    private NamedVariable           m_nv;                       // NamedVariable for table column

    private String					m_displayName;
    



    /** Construct ColumnInfo object
     *
     *  @param      dataSrcName             Schema Name (user name when logging in to database)
     *  @param      tableName               Table or view for uniqueness (name used to generate alias)
     *  @param      columnName              Column for sizing and querying
     *  @param      columnType              Type of column in database for binding
     *  @param      width                   Width of column in database for sizing
     */

    public AmbryColumnInfo (String				dataSrcName,
                            String				tableName,
                            String				columnName,
                            String				DBColumnName,
                            String				qualName,
                            String				displayName,
                            int					columnID,
                            int					columnType,
                            int					width,
                            boolean				primaryKey,
                            boolean				foreignKey,
                            boolean				intermediateResult,
                            boolean				readOnly,
                            boolean				required,
                            boolean				autoinc,
                            String				insertExpr,
                            String				updateExpr)
    {
       m_dataSrcName = dataSrcName;
       m_tableName = tableName;
       m_columnName = columnName;

       m_columnType = columnType;       // column or result column type as reported from tableinfo
       m_columnWidth = width;

       m_primaryKey = primaryKey;       // pklist
       m_foreignKey = foreignKey;       // fklist

       // A column is final unless it is an intermediate result; SqlVar.init below depends on this
       // value.
       m_final = !intermediateResult;
       m_readOnly = readOnly;           // updatable
       m_required = required;           // info from tableinfo
       m_autoinc = autoinc;            // info from tableinfo
       m_selectable = true;
       m_defaultInsertExpr = insertExpr;
       m_defaultUpdateExpr = updateExpr;
       m_displayName = displayName;
       
       // Flag 0x20 marks long character columns (LONGVARCHAR or CLOB) on the NamedVariable.
       int flags = 0;
       if (m_columnType == Types.LONGVARCHAR ||
           m_columnType == Types.CLOB   ) flags |= 0x20;

       // The variable is named "table.column", for example "ORDERS.QTY".
       m_nv = NamedVariable.fromData(new StringBuffer().append(m_tableName).append(".").append(columnName).toString(),
    		   						 SQLInfo.getJavaTypeForSQLType(m_columnType),
                                     columnID,
                                     null,
                                     SqlVar.init(m_final),
                                     flags,
                                     DBColumnName,
                                     null,
                                     qualName);

       // Long and large-object columns cannot appear in a select list; every other type can.
       switch (m_columnType)
       {
           case Types.LONGVARBINARY:
           case Types.LONGVARCHAR:
           case Types.BLOB:
           case Types.CLOB:
               m_selectable = false;
               break;
           default:
               m_selectable = true;
       }
   }
   
   /**
    * Copies every property but gives the copy a new column id. The DB name, band and qualified
    * name come from the source's variable, not from its fields.
    */
   public AmbryColumnInfo (AmbryColumnInfo columnInfo, int columnID) {
       
       m_dataSrcName = columnInfo.m_dataSrcName;
       m_tableName = columnInfo.m_tableName;
       m_columnName = columnInfo.m_columnName;
        
       m_columnType = columnInfo.m_columnType;       // column or result column type as reported from tableinfo
       m_columnWidth = columnInfo.m_columnWidth;
        
       m_primaryKey = columnInfo.m_primaryKey;       // pklist
       m_foreignKey = columnInfo.m_foreignKey;       // fklist
        
       m_final      = columnInfo.m_final;
       m_readOnly   = columnInfo.m_readOnly;           // updatable
       m_required   = columnInfo.m_required;           // info from tableinfo
       m_autoinc    = columnInfo.m_autoinc;            // info from tableinfo
       m_selectable = columnInfo.m_selectable;
       m_defaultInsertExpr = columnInfo.m_defaultInsertExpr;
       m_defaultUpdateExpr = columnInfo.m_defaultUpdateExpr;
       m_displayName = columnInfo.m_displayName;
       int flags = 0;
       if (m_columnType == Types.LONGVARCHAR ||
           m_columnType == Types.CLOB   ) flags |= 0x20;
        
       m_nv = NamedVariable.fromData(new StringBuffer().append(m_tableName).append(".").append(m_columnName).toString(),
    		   						SQLInfo.getJavaTypeForSQLType(m_columnType),
                                    columnID,
                                    null,
                                    SqlVar.init(m_final),
                                    flags,
                                    columnInfo.m_nv.getDBName(),
                                    columnInfo.m_nv.getBand(),
                                    columnInfo.m_nv.getQualName());
    }
   
   /** Definitively set primary key value for a column 
    *
    *  @param      primaryKey      New value of property (used for subselects or views)
    */

   public void setPrimaryKey(boolean primaryKey)
   {
       m_primaryKey = primaryKey;        // definitively set this column as primaryKey (for subselect or view)
    }

    /** Get data source from ColumnInfo object
     *
     *  @return
     *              m_dataSrcName           Name of data source (schema name)
     */
    public final String getDataSrcName()
    {
        return m_dataSrcName;
    }
    
    /** Get table name from ColumnInfo object
     *
     *  @return
     *              m_tableName             Name of table which the column belongs
     */
    public final String getTableName()
    {
        return m_tableName;
    }

    /** Get column name from ColumnInfo object
     *
     *  @return
     *              m_ColumnName            Name of column within table
     */
    public final String getColumnName()
    {
        return m_columnName;
    }
    
    public final String getDisplayName() {
    	return m_displayName;
    }

    /** Get column ID from ColumnInfo object
     *
     *  @return
     *              Column ID of the column's NamedVariable
     */
    public final int getColumnID()
    {
        return m_nv.getColid();
    }

    /** Get column type from ColumnInfo object
     *
     *  @return
     *              m_ColumnType            Type of column within table (from table)
     */
    public final int getColumnType()
    {
        return m_columnType;
    }

    /** Get column width from ColumnInfo object
     *
     *  @return
     *              m_columnWidth           Width of column within table (from table)
     */
    public final int getColumnWidth()
    {
        return m_columnWidth;
    }

    /** Get normalized column type from ColumnInfo object
     *
     *  @return
     *              m_ColumnType            Type of column within table (from table)
     */
    public final int getNormalizedColumnType()
    {
        // Maps this special type code to CHAR; every other code passes through unchanged.
        if (m_columnType == SQLInfo.UUID)
            return Types.CHAR;
        return m_columnType;
    }

    
    /** check for match on fully qualified name
     *
     *  @param      dataSrcName             Name of data source (schema)
     *  @param      tableName               Name of table
     *  @param      columnName              Name of column within table
     *
     *  @return
     */

    public final boolean nameIs(String dataSrcName, String tableName, String columnName)
    {
        // Exact, case-sensitive match on all three parts. A null argument throws
        // NullPointerException.
        return dataSrcName.equals(m_dataSrcName) && tableName.equals(m_tableName) && columnName.equals(m_columnName);
    }

    /** Get NamedVar for a column
    *
    *  @return NamedVar for column
    */
    public final NamedVariable getNamedVariable()
    {
       return m_nv;
    }

    /** Return indicator finding out what type of key is associated with column
     *
     *  @return Primary Key indicator
     */
    public final boolean isPrimaryKey()
    {
        return m_primaryKey;
    }

    /** Return indicator finding out what type of key is associated with column
     *
     *  @return Foreign Key indicator
     */
    public final boolean isForeignKey()
    {
        return m_foreignKey;
    }


    /** Return indicator finding out if column is final (final in form)
     *
     *  @return Final field indicator
     */
    public final boolean isFinal()
    {
        return m_final;
    }

    /** Return true if field is read only
     *
     *  @return Read only indicator
     */
    public final boolean isReadOnly()
    {
        return m_readOnly;
    }

    /** Return true if field is required
     *
     *  @return Required indicator
     */
    public final boolean isRequired()
    {
        return m_required;
    }

    /** Return true if field is AutoIncrement
     *
     *  @return AutoIncrement indicator
     */
    public final boolean isAutoinc()
    {
        return m_autoinc;
    }

    /** Return true if column can be specified on select
     *
     *  @return necessary properties in set
     */
    public final boolean isSelectable()
    {
        return m_selectable;
    }

    /** Set selectable property of column
     *
     *  @param              selectable    New value of property
     */
    public final void setSelectable(boolean selectable)
    {
        m_selectable = selectable;
    }

    /** Return the default insert expression of the column
     *
     *  @return default value expression for insert
     */
    public final String getInsertExpr()
    {
        return m_defaultInsertExpr;
    }

    /** Return the default update expression of the column
     *
     *  @return default value expression for update
     */
    public final String getUpdateExpr()
    {
        return m_defaultUpdateExpr;
    }
    
    /** Get Database column name
     *
     */
    public final String getDBColumnName()
    {
    	// Uses the database-side column name when one was given, otherwise the logical column
    	// name.
    	String dbName = m_nv.getDBName();
    	if ( dbName != null)
    		return dbName;
        return m_columnName;
    }
    
    /** Get Qualified name
     *
     */
    public final String getQualName()
    {
    	return m_nv.getQualName();
    }

    /** Dump ColumnInfo information to the given stream
     *
     */

    public void dump(PrintStream out)
    {
        out.println("  ColumnInfo for " + m_dataSrcName + ":" + m_nv.getName() + " (ColNo " + m_nv.getColid() + ")");
        out.println("  (Qualified Name is " + m_nv.getQualName() + " )");
        out.print("    Type: " + SQLInfo.getSQLTypeString(m_columnType));

        if (m_primaryKey || m_foreignKey || m_final || m_readOnly || m_required || m_autoinc)
        {
            out.print("   ");
            if (m_primaryKey) out.print(" PrimaryKey");
            if (m_foreignKey) out.print(" ForeignKey");
            if (m_final) out.print(" Final");
            if (m_readOnly) out.print(" ReadOnly");
            if (m_required) out.print(" Required");
            if (m_autoinc) out.print(" AutoInc");
        }
        out.println(" ");

        if (m_defaultInsertExpr != null) out.println("Insert: " + m_defaultInsertExpr);
        if (m_defaultUpdateExpr != null) out.println("Update: " + m_defaultUpdateExpr);
    }

}
