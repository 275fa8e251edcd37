/*
 * Derives and maintains the companion version table of a versioned base table, driven by the
 * integer "^Versioned" property, where 0 means off. cloneVersionBase copies the base table's TABLE
 * and COLUMN metadata under the "^VersionedName" name and strips the auto-increment, versioning
 * and text search settings. createVersionMeta then prepends three version columns and adds a
 * primary key made of the base key columns plus the version column. create hands that metadata to
 * AgTable.create. alter diffs the base table's current and modified schemas, retargets the change
 * set at the version table, runs the generated ALTER statements and resyncs the version table's
 * metadata.
 */
package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlDDLGenerator;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.shr.util.AgMetaIncludeTypeFilter;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.sql.Types;
import java.util.Vector;

/**
* Creates and alters the version tables that accompany versioned base tables.
*/
public class AgVersionTable 

{


	static void dp( String s ) {
		System.out.println( s );
	}

	// These are the only things that we really want to clone into a versioned table

	static String[] g_includeTypes = {"TABLE", "COLUMN"};
	/**
	 * Passed to clone in cloneVersionBase; the base PRIMARYKEY entry is rebuilt separately by
	 * createPrimaryKeyMeta rather than copied.
	 */
	static AgMetaIncludeTypeFilter g_includeTypesFilter = new AgMetaIncludeTypeFilter(g_includeTypes);

	/**
	 * A missing "^Versioned" property reads as 0, so unversioned metadata needs no explicit flag;
	 * syncUserMeta in AgTable gives mode 2 extra checks.
	 */
	static final int getVersionInfo(AgMetaData m) {
		return m.getIntValue("^Versioned", 0);
	}
	public static boolean versioningOn(AgMetaData meta) {
		return getVersionInfo(meta) != 0;
	}
	
	/**
	 * The three predicates split the transitions by mode: current 0 and new 2 is an add, current 2
	 * and new 0 is a drop, and current 1 and new 2 is an alter.
	 */
	public static boolean dropVersioning(AgMetaData curMeta, AgMetaData newMeta) {
		int cVersioning = getVersionInfo(curMeta);
		int nVersioning = getVersionInfo(newMeta);
		return (cVersioning != 0) && (nVersioning == 0);
	}
	public static boolean addVersioning(AgMetaData curMeta, AgMetaData newMeta) {
		int cVersioning = getVersionInfo(curMeta);
		int nVersioning = getVersionInfo(newMeta);
		return (cVersioning == 0) && (nVersioning != 0);
	}
	public static boolean alterVersioning(AgMetaData curMeta, AgMetaData newMeta) {
		int cVersioning = getVersionInfo(curMeta);
		int nVersioning = getVersionInfo(newMeta);
		return (cVersioning != 0) && (nVersioning != 0);
	}


	/**
	 * Returns null when the base has no PRIMARYKEY or when the cased "^VersionedName" is null, and
	 * createVersionMeta turns a null result into an exception.
	 */
	static AgMetaData cloneVersionBase (AgConnection dbConn, AgMetaData baseSchema )
		throws IOException 
	{
		AgMetaData bPKey = baseSchema.findChild ("PRIMARYKEY", null, null);
		if (null == bPKey) {
			return null;
		} 

		// Clone the base table except for its name.
		String vTableName = baseSchema.getStringValue( "^VersionedName", null );
		vTableName = PvDBMeta.getCasedName( dbConn, vTableName );
		if ( null == vTableName ) return null;

		// Since we are using a filter for auto inc clone and creating a new table, go ahead an clean up the auto
		// incrementing flag.
		
		AgMetaData vSchema = baseSchema.clone( g_includeTypesFilter );
		AgMetaData autoCol = MDUtil.findAutoIncrColumn(vSchema);
		if ( null != autoCol) {
			autoCol.deleteProperty("_AutoInc" );
			autoCol.deleteProperty("_AutoName" );
		}
		String tableName = baseSchema.getNameProperty();
		vSchema.setValue( "Name", vTableName);
		vSchema.setValue( "^VersionBaseName", tableName );
		// Make sure that there is no reference to the base table.
		vSchema.deleteProperty( "_DbName" );

		// With "^Versioned" removed, getVersionInfo reads 0 for the clone, so the version table is
		// never itself treated as versioned.
		vSchema.deleteProperty( "^Versioned" );
		vSchema.deleteProperty( "!TxtSrchCols" );
		vSchema.deleteProperty( "^VersionedName" );
		return vSchema;
	}

	static AgMetaData createVersionMeta(AgConnection dbConn, AgMetaData bTableSchema)	
		throws AmbryTableException
	{
		AgMetaData bPrimaryKey = null;
		AgMetaData vPrimaryKey = null;
		String bTableName = bTableSchema.getUnnormalizedNameProperty();
		AgMetaData vField = null;
		AgMetaData vTableSchema;
		
		try {
			vTableSchema = cloneVersionBase(dbConn, bTableSchema);
			if ( null == vTableSchema ) {
				throw new AmbryTableException(null, AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableCreateNoPrimaryKey,bTableName,null);
			}
		} catch (IOException x) {
			throw new AmbryTableException(null,AmbryRsrc.getIC(),AmbryRsrc.AgVersionTableCreateMetaSchemaEx,bTableName,null);
		}
	
		//Add VERSION to the start of the table
		vField = DBTable.prependColumn(vTableSchema, SQLInfo.getVersionVersionName());		
		vField.setValue("_ColType", 
						SQLInfo.getSQLTypeString(Types.INTEGER));
		vField.setValue("_NotNull", Boolean.TRUE);
		vField.setValue("_Key", Misc.ONE);
		
		//Add VERSION_DATE to the start of the table
		vField = DBTable.prependColumn(vTableSchema, SQLInfo.getVersionDateName());	
		vField.setValue("_ColType", 
						SQLInfo.getSQLTypeString(Types.TIMESTAMP));

		//Add VERSION_USER to the start of the table
		vField = DBTable.prependColumn(vTableSchema, SQLInfo.getVersionUserName());	
		vField.setValue("_ColType", 
						SQLInfo.getSQLTypeString(Types.VARCHAR));
		vField.setValue("_Width", 
						new Integer(31));
		vField.setValue("_NotNull", Boolean.TRUE);
		
		bPrimaryKey = bTableSchema.findChild( "PRIMARYKEY", null, null );	
		// The version key extends the base key, so several versions of one base row can coexist;
		// for example, a base key {ID} becomes {ID, version column}.
		vPrimaryKey = createPrimaryKeyMeta( bPrimaryKey );
		vTableSchema.appendTail(vPrimaryKey);
		return vTableSchema;	
	}



	private static AgMetaData createPrimaryKeyMeta( AgMetaData bPrimaryKey ) 
	{
		String vColumns[] = null;
		String bColumns[] = null;
		// "_Columns" may hold either a single String or a String array; any other value yields
		// null.
		Object bKeyCols = bPrimaryKey.getObjectValue( "_Columns" );
		if ( bKeyCols instanceof String ) { 
			bColumns = new String[ 1 ];
			bColumns[ 0 ] = (String) bKeyCols;
		} else if (bKeyCols instanceof String[]) {
			bColumns = (String[]) bKeyCols;
		} else {
			return null;
		}
		// After the copy loop, i equals bColumns.length, which is the one extra slot reserved for
		// the version column.
		vColumns = new String[ bColumns.length + 1 ];
		int i = 0;
		
		for ( ; i < bColumns.length ; i++ ) {
			vColumns[ i ] = bColumns[ i ];
		}
		vColumns[ i ] = SQLInfo.getVersionVersionName();		
		AgMetaData vPrimaryKey = new AgMetaData();
		vPrimaryKey.setType( "PRIMARYKEY" );
		vPrimaryKey.setProperty( "_Columns", vColumns );
		return vPrimaryKey;
	}

	static AgMetaData create( AgConnection dbConn, AgMetaData bTableSchema, AgMetaData dbSchema )
		throws AmbryTableException 
	{
		String bTableName = bTableSchema.getUnnormalizedNameProperty();
		AgMetaData vTableSchema;
		
		try {
			vTableSchema = createVersionMeta(dbConn, bTableSchema);
			// AgTable.create issues the CREATE, refreshes the metadata from the DBMS, and drops
			// the table again if that refresh fails with an SQLException.
			vTableSchema = AgTable.create(dbConn, vTableSchema, dbSchema);
		} catch (AmbryTableException x) {
			throw new AmbryTableException(x,AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableCreateEx, bTableName, null);
		}
		return vTableSchema;
	}

	public static void alter( AgConnection dbConn, AgMetaData curBaseSchema, AgMetaData modBaseSchema,
							AgMetaData curVSchema, Vector xMsgs, AgMetaData dbSchema )
		throws AmbryTableException 
	{
		String[] sqlStmts = null;
		Vector sqlVector = new Vector();
		AgiSqlDDLGenerator DDLGenerator;

		String tableName = curVSchema.getNameProperty();
		String dbName = (String) curVSchema.getProperty( "_DbName" );

		// Work on copies so the base table schemas are left untouched
		AgMetaData modSchema = (AgMetaData) modBaseSchema.clone();
		AgMetaData curSchema = (AgMetaData) curBaseSchema.clone();
		// The change set is computed from the base schemas, so it describes base table changes;
		// the next two lines point it at the version table's name and _DbName.
		AgMetaData sysChangeSet = DBTable.filterTableChanges(curSchema, modSchema);
		// Aim the base table changes at the version table
		sysChangeSet.setProperty( "Name", tableName );
		sysChangeSet.setProperty( "_DbName", dbName );
		try {
			if (sysChangeSet.getChildEntryCount() > 0) {
				DDLGenerator = dbConn.getDBMSPlatform().getDDLGenerator();
				sqlStmts = DDLGenerator.generateAlterStmts(sysChangeSet, xMsgs, dbConn.getConnection());
				if (null != sqlStmts)
					AgTable.executeAlterCmds(dbConn, sqlStmts, xMsgs);
			}
			// syncTableSchema returns at once when the change set has no entries, leaving
			// curVSchema unchanged.
			AgTable.syncTableSchema(dbConn, curVSchema, sysChangeSet, dbSchema);
		} catch (AmbryException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableAlterEx, tableName, null);
		} catch (MalformedMetaDataException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableAlterEx, tableName, null);
		} catch (Exception x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgVersionTableAlterEx, tableName, null);
		}
	}
}
