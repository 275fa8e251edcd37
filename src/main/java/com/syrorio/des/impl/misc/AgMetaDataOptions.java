/*
 * Holds the fixed string keys under which agent metadata is written and read: scheduling, mail,
 * table and data-source settings, servlet URLs, required JARs, data definitions with their query
 * clauses, and flags such as Persistent and Active. The key strings are what end up in stored
 * metadata, so changing one makes existing metadata under the old key unreadable through these
 * constants.
 */
package com.syrorio.des.impl.misc;

public class AgMetaDataOptions
{
	//===== Agent metadata strings =====//
	public static final String IMPORT_OPTIONS          = "ImportOptions";
	public static final String OBJECT_OPTIONS          = "ObjectOptions";
	public static final String SCHEDULED               = "Scheduled";    
	public static final String START_DATE              = "StartDate";    
	public static final String STOP_DATE               = "StopDate"; 
	public static final String SCHEDULE_TYPE           = "ScheduleType";
	/**
	 * Several constant names are shorter than their keys, so search stored metadata by the string
	 * value, such as "ScheduleMinute", not by the constant name.
	 */
	public static final String MINUTE                  = "ScheduleMinute";
	public static final String HOUR                    = "ScheduleHour";
    
	public static final String DATE                    = "ScheduleDate";
	public static final String MONTH                   = "ScheduleMonth";
	/**
	 * This key holds the day of the week; the day of the month goes under DATE ("ScheduleDate").
	 */
	public static final String DAY                     = "ScheduleDayOfWeek";
	public static final String MAIL                    = "Mail";
	public static final String ACCOUNT_NAME            = "AccountName";
    
	public static final String TABLE                   = "Table";    
	public static final String TABLE_NAME              = "TableName";
	public static final String DATA_SOURCE             = "DataSource";    
	public static final String COLUMNS                 = "Columns";
	public static final String COLUMN_NAME             = "ColumnName";
	public static final String COLUMN_TYPE             = "ColumnType";
	public static final String SERVLET                 = "Servlet";
	public static final String URLS                    = "URLs";
	public static final String JARS                    = "JARs";
	public static final String REQUIRES                = "Requires";
	/**
	 * Same key string that BusobjHelper.setPersistent writes as a literal, so the two must stay
	 * equal.
	 */
	public static final String PERSISTENT              = "Persistent";
	
	public static final String SERVER_LIFETIME		   = "ServerLifeTime";

	public static final String DATA_DEF               = "DataDefinition";
	/**
	 * Differs from DATA_DEF only by the trailing "s", which separates the plural key from the
	 * single one.
	 */
	public static final String DATA_DEFS			   = "DataDefinitions";
    
	public static final String DATA_NAME		       = "DataName";
	public static final String COLUMN_NAMES            = "ColumnNames";
	public static final String USER_COLUMN_NAMES       = "UserColumnNames";
	public static final String WHERE_CLAUSE			   = "WhereClause";
    
	public static final String ORDERBY_CLAUSE		   = "OrderByClause";
	public static final String DISTINCT				   = "Distinct";
	public static final String ROW_LIMIT               = "RowLimit";
	public static final String DSO_NAME			       = "DataSourceObjectName";
    
	/**
	 * Same key string that BusobjHelper.setActive writes as a literal.
	 */
	public static final String ACTIVE			       = "Active";

	public static final String PASSTHROUGH             = "PassThrough";
	public static final String UPDATABLE               = "Updatable";

	/**
	 * Both short and long spellings of each sort order are listed: "Asc"/"Ascending" and
	 * "Desc"/"Descending".
	 */
	public static final String[] DIRECTIONS =
		{
			"Asc", "Desc", "Ascending", "Descending"
		};
}
