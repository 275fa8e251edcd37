package com.syrorio.shr.ejb2.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

/**
	 This interface provides a set of methods that are required for persisting a
	 row in a relational database.  The implementations of these methods will vary 
	 depending on the database vendor.  Therefore vendor specific plugins can be
	 implemented by creating a class that implements this interface.  For most cases
	 using the handler that has ODBC style SQL usually works quite well with most 
	 database drivers.  Therefore this interface does not try to implement every
	 specific function in a database, rather it tries to provide access to the 
	 common SQL operation methods (such as string/math functions, locking, getting 
	 rows/rowsets, inserting rows/rowsets and flushing row data).
	 
	 Addition methods can be added to this interface if another type of SQL
	 function is added to the core Agio Entity on Demand product.  These methods
	 will default to the ODBC style SQL commands and only need to be overriden if
	 they must be changed.
 */

public interface AgiEJBSqlHandler {
	
	/**
	 * Default database isolation level.  This is set to READ COMMITED.
	 */
	public static final int DEFAULT_ISOLATION = Connection.TRANSACTION_READ_COMMITTED;
	
	
	/**
	 * Initializes the sql handler.  Each realization of the sql handler
	 * may have their own specific processing when initializing the handler.
	 * 
	 * @param ds The data source used for the database connection.
	 * @param isolation Default isolation level for database connections.
	 */
	public void initialize(DataSource ds, int isolation);
	
	
	/**
	 * Gets an open connection from the data source.  The way to get an open
	 * datasource will vary depending on the current EJB 2.0 implementation.  Note
	 * that for certain EJB 2.0 implementations this method could be a no-op call.
	 * 
	 * @return An opened connection.
	 * @throws SQLException Thrown if the connection cannot be opened.
	 */
	public Connection getConnection() throws SQLException;
	
	
	
	/**
	 * Generates the SQL statement necessary to insert a row into the database.
	 * @param rowInfo Entity row information.
	 * @return The insert statement
	 */
	public String generateInsertStmt(AgiEntityRowInfo rowInfo);
	
	
	
	/**
	 * Executes the insert statement on a row then it returns the system 
	 * generated key.  This is used when the database vendor automatically
	 * creates an index.
	 * 
	 * @param sql The SQL statement to execute, this will be what is looked up using pool commands.
	 * @param row The row to insert into the database.
	 * @return An integer the indicates what the system assigned for a primary key value.
	 * @throws SQLException Thrown if the vendor does not support this system.
	 */
	public int executeInsertStmt(String sql, AgiEntityRow row) throws SQLException;
	
	
	
	/**
	 * Generates a select statement using a where clause that takes in a substitution parameter.  This is
	 * typically used for finding rows using primary keys.  This also adds a "FOR UPDATE" to the 
	 * end of the select statement if it is needed.  This created select is used in select operations.
	 * @param rowInfo Row information about the table.
	 * @param subColumns Columns used as SQL substitution parameters.
	 * @param forUpdate True if this is for update, false otherwise.
	 * @return The created select statement.
	 */
	public String generateSelectStmt(AgiEntityRowInfo rowInfo, int[] subColumns, boolean forUpdate);

	
	
	/**
	 * Generates a select statement using the where clause.  This select statement is only used
	 * for selecting all "rows" from the database.  This also adds a "FOR UPDATE" to the 
	 * end of the select statement if it is needed.
	 * 
	 * @param rowInfo Row information about the table.
	 * @param whereClause Where clause specifying the search condition for the statement.
	 * @param forUpdate True if this is for update, false otherwise.
	 * @return The created select statement.
	 */
	public String generateSelectStmt(AgiEntityRowInfo rowInfo, String whereClause, boolean forUpdate);
	
	
	/**
	 * Generates a select statement that is used in grabbing relationship links in
	 * the database.  This creates a select statement using 2 tables and accessing
	 * all of the column data (depending on what the columns passed in specify).
	 * The columns that should be selected in the main table should be sent in
	 * as columns (if any).  This table will use alternate naming table (denoting
	 * it as 'a[index]' with an index 1 position greater then the select list.
	 * Then it adds the join table (denoted as 'b').
	 * 
	 * @param main Main table information.
	 * @param nCols These columns will be the columns that are selected from the main table.
	 * @param join Second table information.
	 * @param joinCols Second table elements that are columns that need to be selected.
	 * @param uses These will be the positions that are used to match the main table and join table together.
	 * @return The generated select statement.
	 */
	public String generateSelectLinkStmt(AgiEntityRowInfo main, int[] nCols, AgiEntityRowInfo join, int[] joinCols, int[] uses);
	
	
	/**
	 * Executes a select statement generated by the generateSelectStmt method.  These
	 * function calls will accept a row to get the values needed to substitute parameters
	 * back into the query.
	 *  
	 * @param sql A select SQL statement generated by the generateSelectStmt method.
	 * @param row The row to grab the parameters from.
	 * @param subCols Columns used as substitution parameters.
	 * @return An array column data and a call to ResultSet.next for a single row in the foramt of: {ResultSet.next boolean return, Column1, Column2, ...}.
	 * @throws SQLException Any SQL errors will be reported by this exception.
	 */
	public ArrayList executeSelectStmt(String sql, AgiEntityRow row, int[] subCols) throws SQLException;
	
	
	
	/**
	 * Executes a select statement generated by the generateSelectStmt method.  These
	 * function calls will accept an array of parameters instead of using a row to
	 * subsititute values back into the query.
	 * 
	 * @param sql A select SQL statement generated by the generateSelectStmt method.
	 * @param param The values needed to substitute values back into the query.
	 * @param subCols Columns used as substitution parameters.
	 * @return An array column data and a call to ResultSet.next for a single row in the foramt of: {ResultSet.next boolean return, Column1, Column2, ...}.
	 * @throws SQLException Any SQL errors will be reported by this exception.
	 */
	public ArrayList executeSelectStmt(String sql, Object param[], int[] subCols) throws SQLException;
	
	
	/**
	 * Used to issue an update statement on a single row.  Only one row
	 * can be updated in the database with this call.
	 * @param sql The SQL set based update statement that updates a single row.
	 * @param row The row to apply to the generated SQL statement.
	 * @return Total number of rows affected (hopefully 1).
	 * @throws SQLException Thrown if there was a SQL problem.
	 */
	public int executeUpdateStmt(String sql, AgiEntityRow row) throws SQLException;
	
	
	/**
	 * Creates a SQL statement used for deleting a set of rows from the table.
	 * @param rowInfo Entity row information.
	 * @return A string containing the delete statement with substitution parameters.
	 */
	public String generateDeleteStmt(AgiEntityRowInfo rowInfo);
	
	
	/**
	 * Creates a delete statement that has a sub portion of WHERE clause of the delete
	 * statment generated.  This can be used to build specific selects for the passed 
	 * in search string.
	 * <BR><BR>
	 * Examples:
	 * <PRE>
	 * <OL>
	 * <LI> null - If the search array is null then all of the rows in the table are selected as added to the statement. </LI>
	 * <LI> {} - If it is an empty array then only 1 subsititution parameter is added for antoher dervied class to bind values into. </LI>
	 * <LI> {"Col1", "Col2"} - The elements refer to the offset in the row information that is used to create the search parameters.  If these elements are src columns then the alternate column is skipped over.</LI>
	 * </OL>
	 * </PRE>
	 * 
	 * @param rowInfo Entity row information.
	 * @param search A specific range of elements to build the WHERE clause for.  These will be element positions in the table from 0 up.
	 * @return The SQL delete statement.
	 */
	public String generateDeleteStmt(AgiEntityRowInfo rowInfo, int[] search);
	
	
	
	/**
	 * Used to execute the dleete statement that is created by the 
	 * generateDeleteStmt abstract method.
	 * @param sql The SQL delete statement.
	 * @param row The row of data used for creating substitution parameter values.
	 * @return Total number of rows affected.
	 * @throws SQLException Thrown if there was a SQL problem.
	 */
	public int executeDeleteStmt(String sql, AgiEntityRow row) throws SQLException;
	
	
	/**
	 * Generates an ODBC SQL ABS math function.
	 * @param value Value used in the function.
	 * @return String containing the function.
	 */
	public String generateAbsFunction(String value);
	
	
	/**
	 * Generates an ODBC SQL CONCAT string function.
	 * @param str1 First string.
	 * @param str2 Second string.
	 * @return String containing the function.
	 */
	public String generateConcatFunction(String str1, String str2);
	
	/**
	 * Generates an ODBC SQL LENGTH string function.
	 * @param str String to get length of.
	 * @return String containing the function.
	 */
	public String generateLengthFunction(String str);
	
	/**
	 * Generates an ODBC SQL LOC string function.
	 * @param search Val to search for.
	 * @param str String to search in.
	 * @param start Offset to start at.
	 * @return String containing the function.
	 */
	public String generateLocateFunction(String search, String str, String start);
	
	
	/**
	 * Generates an ODBC SQL SQRT math function.
	 * @param value Value used in the function.
	 * @return String containing the function.
	 */
	public String generateSqrtFunction(String value);
	
	
	/**
	 * Generates an ODBC SQL MOD math function.
	 * @param num Numerator value.
	 * @param den Denominator value.
	 * @return String containing the function.
	 */
	public String generateModFunction(String num, String den);
	
	
	/**
	 * Generates an ODBC SQL SUBSTR string function.
	 * @param str Value used in the function.
	 * @param offset Offset into str to start at.
	 * @param length Number of elements to grab.
	 * @return String containing the function.
	 */
	public String generateSubstringFunction(String str, String offset, String length);
	
	/**
	 * Generates a reference to a table identifying it to the driver.
	 * @param name Table name to reference.
	 * @return The string that references the table.
	 */
	public String generateIdentifierReference(String name);
	
	
	/**
	 * Generates a boolean literal value.
	 * @param value Boolean to generate.
	 * @return String containing the boolean value.
	 */
	public String generateBooleanLiteral(boolean value);
	
	
	/**
	 * Executes set update and delete statements.  These statements are placed in 1 section
	 * so that the driver may decide whether it should do them with a batch or individually.
	 * The statements are generate with the generateUpdateStmt and generateDeleteStmt methods.
	 * 
	 * @param updateCmds Update statements generated from the generateUpdateStmt interface
	 * @param delCmds Delete statements generated from the generateDeleteStmt interface
	 * @return An array of integers count for the rows effected for each statement.  
	 * @throws SQLException Thrown if there was a SQL problem.
	 */
	public int[] executeUpdateStmts(List updateCmds, List delCmds) throws SQLException;
	
	
	/**
	 * Generates a set based update statement for the table passed in.  This creates
	 * a single update statement used set based updates.  The where clause is left empty
	 * so that sub calses may fill it in the JoinHandler cases.
	 * @param tableName The name of the table to have the update statement on.
	 * @param row Entity row information.
	 * @return Generated update statement with parameters already attached.
	 */
	public String generateUpdateStmt(String tableName, AgiEntityRow row);
	
	
	
	/**
	 * Generates a floating point literal value.  This can vary depending on plugin.  Java
	 * will automatically convert a Double value to a string, therefore this method
	 * also needs to do some minior cleaning and make the number a literal for the sql statement.
	 * @param value Value of the double to persist.
	 * @return Value of the float converted to the literal to wedge into the update statement.
	 */
	public String generateFloatingNumericLiteral(String value);
	
	
	
	/**
	 * True if the handler requires a transaction when getting database metadata
	 * information.  If it returns false, no transaction is needed for reading
	 * the database metadata.
	 * @return true if it needs to use a transaction.
	 */
	public boolean databaseMetaDataRequiresTx();

}
