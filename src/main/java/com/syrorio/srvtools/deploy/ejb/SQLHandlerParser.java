/*
 * Maps a DBMS name to the SQL handler class name for that database. The name is matched
 * case-insensitively against the first column of a fixed table, and the isolation level picks
 * between the primary-key-only and the all-values handler class. A name not in the table is
 * returned unchanged, and a null name gives null.
 */
package com.syrorio.srvtools.deploy.ejb;

/**
 * Maps a DBMS name to the SQL handler class names used for it.
 */

class SQLHandlerParser {

	/**
	 * Column indices into each S_MAPPINGS row.
	 */
	private static final int PV_NAME 				= 0;
	// Column of the primary-key-only handler.
	private static final int PV_PK_ONLY 			= 1;
	// Column of the all-values handler.
	private static final int PV_ALL_VALUES 	= 2;

	// DBMSName, PV_PK_ONLY, PV_ALL_VALUES
	private static final String[][] S_MAPPINGS = 
	{
	{"ORACLE", 
		"com.syrorio.shr.ejb2.sql.Oracle.OraclePKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Oracle.OracleAllValuesHandler"},
	{"CLOUDSCAPE", 
		"com.syrorio.shr.ejb2.sql.Informix.CloudscapePKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Informix.CloudscapeAllValuesHandler"},
	{"AdaptiveServerAnywhere", 
		"com.syrorio.shr.ejb2.sql.Sybase.SQLAnywherePKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Sybase.SQLAnywhereAllValuesHandler"},
	{"AdaptiveServerEnterprise", 
		"com.syrorio.shr.ejb2.sql.Sybase.AdaptiveServerPKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Sybase.AdaptiveServerAllValuesHandler"},
	{"MicrosoftSQLServer", 
		"com.syrorio.shr.ejb2.sql.Microsoft.SQLServerPKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Microsoft.SQLServerAllValuesHandler"},
	{"INFORMIX", 
		"com.syrorio.shr.ejb2.sql.Informix.OnLinePKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.Informix.OnLineAllValuesHandler"},
	{"MySQL", 
		"com.syrorio.shr.ejb2.sql.MySQL.MySQLPKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.MySQL.MySQLAllValuesHandler"},
	{"DB2", 
		"com.syrorio.shr.ejb2.sql.IBM.DB2PKOnlyHandler",
		"com.syrorio.shr.ejb2.sql.IBM.DB2AllValuesHandler"}
	};

	/**
	 * For example, ("oracle", 8) returns the OraclePKOnlyHandler class name, while ("oracle", 2)
	 * returns OracleAllValuesHandler; the first matching row wins.
	 */
	static final String translateSQLHandler(int isolationLevel, String name)
	{
		if (null == name) return null;
		int size = S_MAPPINGS.length;
		for (int i=0; i<size; i++)
		{
			if (name.equalsIgnoreCase(S_MAPPINGS[i][0]))
			{
				// Only an isolation level of exactly 8 selects the PK-only column; every other
				// value selects the all-values column.
				if (isolationLevel 
						== 8) {
					return S_MAPPINGS[i][PV_PK_ONLY];
				}
				return S_MAPPINGS[i][PV_ALL_VALUES];
			}
		}
		// No row matched, so the input is passed back as is; "Postgres" returns "Postgres".
		return name;
	}
}
