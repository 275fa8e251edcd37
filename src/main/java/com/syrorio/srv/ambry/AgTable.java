package com.syrorio.srv.ambry;

import com.syrorio.db.api.AgiSqlDDLGenerator;
import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.DBMDUtil;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.sql.AgConnection;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Table level operations that keep the database table and its AgMetaData description in step:
 * create, alter, and the merge of user and system change sets.
 */
class AgTable
{

	/** 
	*   Call this method to add a new table to the database.
	*    
	*   @param  dbConn		The connection to the database.
	*   @param  tableSchema A Meta data structure containing the current and new
	*						schema for the table.
	*   @return The metadata passed in, with the tables _DbName property 
	*			set and with refreshed properties
	*/ 
	public static AgMetaData create(AgConnection dbConn, AgMetaData tableSchema, AgMetaData dbSchema) throws AmbryTableException  
	{
		String tableName = null;
		try {
			tableName = PvDatabase.createTable(dbConn, tableSchema);
		
			// The name is re-cased to the form the DBMS reports so the metadata lookup that
			// follows finds the new table.
			tableName = PvDBMeta.getCasedName(dbConn, tableName);

			// Get the DBMD view - this is the best representation - it contains only the information
			// considered by the DBMD
			AgMetaData schema = PvDBMeta.getTableSchema(dbConn, null, tableName, dbSchema);

			// There are certain fields that will not be returned by DBMD information.  Go ahead and
			// use what the user had because this is just an update to the metadata that we return.
			Vector v = new Vector();
			// UUID columns are recorded before the merge because the DBMD view reports only the
			// underlying column type; restoreUUIDs puts the "UUID" type back afterwards.
			v = collectUUIDs(v, tableSchema);
			DBTable.mergeMeta(schema, tableSchema);
			restoreUUIDs(v, tableSchema);
			// clean up state
			DBMDUtil.removePropFromTree(tableSchema, "State");
		} catch (DBNotSupportedException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateEx, tableName, null);
		} catch (InstantiationException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateEx, tableName, null);
		} catch (IllegalAccessException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateEx, tableName, null);
		} catch (MalformedMetaDataException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateEx, tableName, null);
		} catch (SQLException x) {
			// If the table has been created and then to sync the database with the AgMetadata object
			// fails, you would like to remove the table
			if (null != tableName) {
				// Only an SQLException drops the table, and only once createTable has returned a
				// name; the other failures leave any created table in place.
				try {
					PvDatabase.dropTable(dbConn, tableSchema.getUnnormalizedNameProperty(), tableSchema);
				} catch (Exception e) {
					// A failed drop is reported with message 91 in place of the original SQL
					// error.
					throw new AmbryTableException(e, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateDropEx, 
												tableName, null);
				}
			}
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateEx, tableName, null);
		}
		// The caller's tableSchema object is returned, updated in place, not the freshly read DBMD
		// schema.
		return tableSchema;
	}
	
	// Applies the user-only changes (entries flagged with a State) to the current schema and
	// carries the versioning and text search settings over from the change set.
	static void syncUserMeta(AgMetaData curSchema, AgMetaData usrChangeSet) throws AmbryTableException 
	{
		// The next sibling is read before victim.remove() so that removing the entry does not
		// break the walk over the change set. Each entry leaves the change set whatever its State.
		AgMetaData meta = usrChangeSet.getFirstChild();
		while (null != meta) {
			AgMetaData victim = meta;
			meta = meta.getNextMetaData();
			victim.remove();
			// State 2 deletes, 1 adds and 3 merges into the matching current entry; any other
			// value, including a missing State (-1), drops the entry without applying it.
			int state = victim.getIntValue("State",-1);
			
			if (2 == state) {
				victim = curSchema.findChildIgnoreCase(victim.getType(), 
													"Name",
													victim.getNameProperty());
				// No null check is made, so a deleted entry must have a match by type and name in
				// curSchema.
				victim.remove(); 
			} else if (1 == state) {
				curSchema.appendTail(victim);
			} else if (3 == state) {
				AgMetaData m = curSchema.findChildIgnoreCase(victim.getType(), 
														"Name",
														victim.getNameProperty());
				AgMetaData.mergeMeta(victim, m);
			}
		}
		
		// Versioning cleanup.
		int chgVer = AgVersionTable.getVersionInfo(usrChangeSet);
		int curVer = AgVersionTable.getVersionInfo(curSchema);
		if (chgVer != 0) {
			// A change set with version mode 2 is refused when the table has an auto-increment
			// column.
			if (chgVer == 2) {
				AgMetaData autoCol = MDUtil.findAutoIncrColumn(curSchema);
				if ( null != autoCol) {
					throw new AmbryTableException(null, AmbryRsrc.getIC(), AmbryRsrc.AgTableCreateManualVersionEx,
												curSchema.getNameProperty(), null);
				}
			}
			// The versioned name is copied only when the mode changes or versioning was off, so a
			// rename with the same mode is not carried over.
			if ((curVer == 0) ||
				(curVer != chgVer)     		 ) {
				curSchema.setProperty("^Versioned", new Integer(chgVer));
				curSchema.setProperty("^VersionedName", 
									usrChangeSet.getProperty("^VersionedName"));
			}
		} else if (curVer != 0) {
			curSchema.deleteProperty("^Versioned");
		}
		Object chgProp = usrChangeSet.getProperty("!TxtSrchCols");
		Object curProp = curSchema.getProperty("!TxtSrchCols");
		// Take the text search columns from the change set, or drop them if the change set has none
		if (null != chgProp) { 
			curSchema.setProperty("!TxtSrchCols", chgProp); 
		} else if (null != curProp) {
			curSchema.deleteProperty("!TxtSrchCols");
		}
	}
	


	// Sync schema into current schema.  sysChangeSet contains information that needs to be applied
	// to bring the current user schema into sync with the existing system schema.
	static void syncTableSchema ( AgConnection dbConn, AgMetaData curSchema, 
								AgMetaData sysChangeSet, AgMetaData dbSchema) 
	throws AmbryTableException 
	{
		AgMetaData schema = null;
		String tableName = curSchema.getUnnormalizedNameProperty();

		// An empty system change set means no ALTER ran, so the DBMS view is not reloaded.
		if (sysChangeSet.getChildEntryCount() <= 0) {
			return;
		}
		
		// Get the modified DBMD information for this schema.
		try {
			schema = PvDBMeta.getTableSchema(dbConn, null, tableName, dbSchema);
		} catch (SQLException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableGetSchemaEx, tableName, null);
		}
			
		// Take the deleted elements out of the change set.  Elements that no longer exist in the
		// DBMS are removed from the user metadata as well.
		AgMetaData meta = sysChangeSet.getFirstChild();
		while (null != meta) {
			AgMetaData victim = meta;
			meta = meta.getNextMetaData();
			// Unlike syncUserMeta, only deleted entries (State 2) are taken out here; the rest
			// stay for the merge below.
			int state = victim.getIntValue("State",-1);
			
			if (2 == state) {
				victim.remove();
				String name = victim.getUnnormalizedNameProperty();
				String type = victim.getType();
				AgMetaData m = schema.findChildIgnoreCase(type, "Name", name);
				// An entry is matched by Name first and then by _DbName, since either may hold the
				// name given.
				if ( null == m) {	//Could really be table or column object
					m = schema.findChildIgnoreCase(type, "_DbName", name);
				}
				// An entry the DBMS still reports was not really dropped, so the user metadata
				// keeps it.
				if (null != m) continue;
				victim = curSchema.findChildIgnoreCase(type, "Name", name);
				if ( null == victim) {	//Could really be table or column object
					victim = curSchema.findChildIgnoreCase(type, "_DbName", name);
				}
				if (null != victim) victim.remove();
			}
		}
		
		// Now let's sync up the user metadata information and make sure that at least what is in 
		// the schema is returned.
		Vector v = new Vector();
		
		v = collectUUIDs(v, curSchema);
		// The DBMS view is merged first so curSchema holds at least what the database reports,
		// then the system change set is merged on top.
		DBTable.mergeMeta(schema, curSchema);
		// clean up state and merge with minimal change to user's schema
		DBMDUtil.removePropFromTree(sysChangeSet, "State");
		// UUIDs must be read from the change set before _ColType is stripped, or they would be
		// lost.
		v = collectUUIDs(v, sysChangeSet);
		// type information comes from the DBMS schema, not from the change set
		DBMDUtil.removePropFromTree(sysChangeSet, "_ColType");
		DBMDUtil.removePropFromTree(sysChangeSet, "_Width");
		DBMDUtil.removePropFromTree(sysChangeSet, "_Scale");
		DBTable.mergeMeta(sysChangeSet, curSchema);
		restoreUUIDs (v, curSchema);

	}


	/**
	 * Every statement is attempted even after a failure; each failure adds a message to xMsgs and
	 * makes the result false.
	 */
	protected static boolean executeAlterCmds(AgConnection dbConn, String alterCmds[], 
										Vector xMsgs) 
	{
		boolean status = true;
		for (int i=0;i<alterCmds.length;i++) {
			try {
				dbConn.executeUpdate(alterCmds[i]);
			} catch (SQLException x) {
				String msg = AmbryRsrc.getIC().buildMessage(AmbryRsrc.AgTableAlterCmdsEx, x.getMessage(), alterCmds[i]);
		 		xMsgs.addElement(msg);
		 		status = false;
			}
		}
		return status;
	}
	
	
	/**
	 * Runs the ALTER statements for the system changes between curSchema and modSchema, then
	 * brings curSchema in line with the DBMS and the user-only changes. The sync step is skipped
	 * when any ALTER fails.
	 */
	public static void alter(AgConnection dbConn, AgMetaData curSchema, AgMetaData modSchema, 
							Vector xMsgs, AgMetaData dbSchema) throws AmbryTableException  
	{
		String[] sqlStmts = null;
		Vector sqlVector = new Vector();
		String autoName2 = null;
		boolean isSuccess = true;
		AgiSqlDDLGenerator DDLGenerator;

		String tableName = curSchema.getUnnormalizedNameProperty();

		// Remove the user only changeset information from the current schema that is to be used
		// for alter table synchronization.  sysChangeSet contains information that alter needs to run on
		// existing table
		AgMetaData sysChangeSet = DBTable.filterTableChanges(curSchema, modSchema); 
		try {
			// Differences in _AutoInc and _AutoName are applied directly to the current schema;
			// such entries are taken out of the change set so no ALTER is generated for them.
			if (sysChangeSet.getChildEntryCount() > 0) { 
				boolean remove,boolInc,boolInc2;
				int autoInc2, autoInc;
				for (AgMetaData m = sysChangeSet.getFirstChild(), next; null != m; m = next) {
					next = m.getNextMetaData();
					remove = false;
					AgMetaData col = DBTable.getColumn(curSchema, m.getNameProperty()); 
					if (null != col) {
						// The value may be stored as a number or a boolean; autoInc == -1 means
						// the change carries no _AutoInc property
						autoInc = m.getIntValue("_AutoInc", -1);
						boolInc = m.getBooleanValue("_AutoInc", false);
						
						autoInc2 = col.getIntValue("_AutoInc", -1);
						boolInc2 = col.getBooleanValue("_AutoInc", false);
						// _AutoInc is on when it is a positive number or true; the flag is turned
						// on only when the column did not already have it.
						if (null != col && autoInc != -1 && (autoInc > 0 || boolInc)) { 
							if (!((autoInc2 != -1 && autoInc2 > 0) || boolInc2)) {
								col.setProperty("_AutoInc", Misc.ONE);
								remove = true;
							}
						} else if (null != col && autoInc != -1 && (autoInc == 0 || !boolInc) && 
							(autoInc2 == -1 || autoInc2 != 0) && boolInc2) {
							col.setProperty("_AutoInc", Misc.ZERO);
							remove = true;
						}							
					
						String autoName = m.getStringValue("_AutoName", null);
						if (null != col)
							autoName2 = col.getStringValue("_AutoName", null);
						// A new or different _AutoName in the change is copied to the column and
						// the entry is removed.
						if ((autoName != null && autoName2 != null && 
							!(autoName.equalsIgnoreCase(autoName2))) ||
						    (autoName != null && autoName2 == null)) {
						    if (null != col) {
						    	col.setProperty("_AutoName", autoName);
								remove = true;
						    }
						}
						
						if (remove) {
							m.remove();
						} else {
							// Drop the sequence name for platforms that do not support named
							// auto-increment sequences
							autoName = m.getStringValue("_AutoName", null);
							if (autoName != null) {
								int autoSequenceSupported = 0;
								AgMetaData platformMeta = dbConn.getDBMSPlatform().getMeta();
								if ( null != platformMeta) {
									AgMetaData child = platformMeta.findChild("SUPPORTED", null, null); 
									if (null != child)
										autoSequenceSupported = child.getIntValue("AutoIncrSeqName", 
											0);
								}
								// The platform's SUPPORTED entry decides this; when it or
								// AutoIncrSeqName is missing the name is dropped.
								if (autoSequenceSupported == 0) {
									m.deleteProperty("_AutoName");
								}
							}
						}
						
					}
				} // end for
	
	
				// Entries may have been removed above, so the count is checked again before any
				// DDL is generated.
				if (sysChangeSet.getChildEntryCount() > 0) {
					DDLGenerator = dbConn.getDBMSPlatform().getDDLGenerator();
					sqlStmts = DDLGenerator.generateAlterStmts(sysChangeSet, xMsgs, dbConn.getConnection());
					if (null != sqlStmts) 
						isSuccess = executeAlterCmds(dbConn, sqlStmts, xMsgs);
				}
			}
			if (isSuccess) {
				syncTableSchema(dbConn, curSchema, sysChangeSet, dbSchema);
				syncUserMeta(curSchema, modSchema);
			}
		} catch (AmbryException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableAlterEx, tableName, null);
		} catch (MalformedMetaDataException x) {
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableAlterEx, tableName, null);
		} catch (Exception x) {
			System.out.println("Exception " + x );
			throw new AmbryTableException(x, AmbryRsrc.getIC(), AmbryRsrc.AgTableAlterEx, tableName, null);
		}
			
	}
	
	
	
	public static Vector collectUUIDs (Vector v, AgMetaData curSchema) {
		
		for (AgMetaData m = curSchema.getFirstChild(); null != m; m = m.getNextMetaData()) {   
			// Every child must carry a _ColType; getStringValue without a default is called on
			// each one.
			if (m.getStringValue("_ColType").equalsIgnoreCase("UUID")) { 
				v.addElement(m.getNameProperty());
			}
		}
		
		return v;
	}
	
	public static void restoreUUIDs( Vector v, AgMetaData curSchema) {
		
		for (Enumeration e = v.elements(); e.hasMoreElements() ;) { 
			AgMetaData m = DBTable.getColumn(curSchema, (String)e.nextElement());
			// Each collected name must still match a column in curSchema.
			m.setValue("_ColType", "UUID");
		}
		
	}

}
