/*
 * Builds, from a data set's metadata tree, the row and column layouts needed to read the data
 * set's tables and update its primary table, and turns a where clause and ordering into a chain of
 * result objects. The constructor reads the primary table, aliases and listed fields into a select
 * row, adds primary-key and full-text key columns, and derives the client row, the modify row, and
 * the version and base rows from it. It stores itself in its metadata under META_AMBRY_DS and
 * builds any DATASET children the same way. validate rebuilds the layouts when any table's cached
 * info is stale. prepareQuery parses the combined where clause for full-text terms, builds one SQL
 * entity per table, asks SqlGen for query units and wraps each unit's result around the previous
 * one.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Qsort;
import com.syrorio.rt.util.SubMetaDataEnumeration;
import com.syrorio.rts.exprbuild.ExpressionParser;
import com.syrorio.rts.exprbuild.GetNamedVar;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.expreval.TreeExpression;
import com.syrorio.rts.rtsutil.SQLInfo;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.fulltextsearch.FullTextSearchColumn;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.sqlgen.Entity;
import com.syrorio.srv.sqlgen.SqlGen;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements GetNamedVar so that table-qualified names in expressions resolve to this data set's
 * columns; the band-descriptor answers all come from the client row.
 */
public class AmbryDataSet implements GetNamedVar, AgiBandDescriptor {
	
	/**
	 * The layouts are built before the object is stored in its metadata, and each child is built
	 * with the same webbase. The child object is not kept in a field; it is reached later only
	 * through its metadata entry, which is how validate finds it.
	 */
	public AmbryDataSet(AmbryWebbase webbase, AgMetaData metaData) throws AmbryException {
		m_webbase = webbase;
		m_metaData = metaData;
		m_fullTextTables = null;
		// Defaults to false; initPrimaryTableRow can still force it to true when the primary table
		// itself is read-only.
		m_readOnly = m_metaData.getBooleanValue("ReadOnly", false);

		initRowandColumnInfo();

		metaData.setValue(META_AMBRY_DS, this);

		Enumeration children = subDataSetMeta();
		while (children.hasMoreElements()) {
			AgMetaData childMeta = (AgMetaData) children.nextElement();
			new AmbryDataSet(webbase, childMeta);
		}
	}
	
	/**
	 * When any referenced table reports stale cached info, every derived layout is dropped and
	 * rebuilt in the same order the constructor uses; children are then checked recursively
	 * whether or not this set was rebuilt. A child metadata node with no stored data set is
	 * skipped.
	 */
	public void validate() throws AmbryException {
		if (!isValid()) {
			m_tables = null;
			m_fullTextTables = null;
			m_clientRowInfo = null;
			m_modifyRowInfo = null;
			m_versionRowInfo = null;
			m_baseRowInfo = null;
			m_modifyToClientColumnMap = null;
			initRowandColumnInfo();
		}

		Enumeration children = subDataSetMeta();
		while (children.hasMoreElements()) {
			AgMetaData childMeta = (AgMetaData) children.nextElement();
			AmbryDataSet childDS = (AmbryDataSet) childMeta.getObjectValue(META_AMBRY_DS);
			if (childDS != null) {
				childDS.validate();
			}
		}
	}

	/**
	 * Returns true when no tables are referenced, because the loop then never runs.
	 */
	private boolean isValid() {
		for (int i = 0; i < m_tables.size(); i++) {
			AmbryTableRowInfo ti = (AmbryTableRowInfo) m_tables.elementAt(i);
			if (!ti.isCachedInfoValid())
				return false;
		}
		return true;
	}

	/**
	 * The order of these steps matters. The primary table goes in first, so later lookups reuse
	 * it. The client row is derived from the finished select row. The modify row copies the client
	 * row's primary-table columns, and the version and base rows copy the modify row.
	 */
	private void initRowandColumnInfo() throws AmbryException {

		m_tables = new Vector(5);
		initPrimaryTableRow();
		initTableAliasRows();
		initSelectRow();
		initClientRow();
		initModifyRow();
		initVersionAndBaseRows();

		// After sorting, the order of m_tables is the order in which getSqlEntities emits the
		// table entities to SqlGen.
		Qsort.sort(m_tables, false);

		if (AmbryWebbase.getSQLDebug() > 2) {
			System.out.println("AmbryDataSet init: " + m_tables.size() + " tables referenced in the data set:");
			for (int i = 0; i < m_tables.size(); i++) {
				AmbryTableRowInfo ti = (AmbryTableRowInfo) m_tables.elementAt(i);
				ti.dump(System.out);
			}
			if (m_fullTextTables != null) {
				System.out.println("There were " + m_fullTextTables.size() + " full-text tables referenced in the data set:");
				for (int i = 0; i < m_fullTextTables.size(); i++) {
					AmbryTableRowInfo ti = (AmbryTableRowInfo) m_fullTextTables.elementAt(i);
					ti.dump(System.out);
				}
			}
			
			System.out.println("The client row info is:");
			m_clientRowInfo.dump(System.out);
			if (m_modifyRowInfo != null) {
				System.out.println("The modify row info is:");
				m_modifyRowInfo.dump(System.out);
			}
			if (m_versionRowInfo != null) {
				System.out.println("The version row info is:");
				m_versionRowInfo.dump(System.out);
			}
			if (m_baseRowInfo != null) {
				System.out.println("The base row info is:");
				m_baseRowInfo.dump(System.out);
			}
			System.out.println();
		}

	}

	/**
	 * The table name comes from "_Table"; when it is missing or empty, m_primaryTable stays null,
	 * which makes the set unmodifiable and makes noInitialQuery return true.
	 */
	private void initPrimaryTableRow() throws AmbryInvalidDataSet {
		m_primaryTableName = m_metaData.getStringValue("_Table");
		AmbryWebbaseRowInfo tableInfo;
		if (m_primaryTableName == null || m_primaryTableName.equals("")) {
			return;
		}

		// m_tables was just emptied by initRowandColumnInfo, so this lookup finds nothing on that
		// path and the primary table becomes the first entry.
		if ((tableInfo = (AmbryWebbaseRowInfo) findTableinTableInfo(m_tables, m_primaryTableName)) == null) {
			tableInfo = new AmbryWebbaseRowInfo(m_webbase, m_primaryTableName);
			m_primaryTable = tableInfo;
			m_tables.addElement(tableInfo);
			if (tableInfo.isReadOnly())
				m_readOnly = true;
		}
	}

	/**
	 * Each ALIAS child needs both a non-empty Alias and a non-empty _Table, or the build fails.
	 * Several aliases of one table share a single row info, which collects the alias names.
	 */
	private void initTableAliasRows() throws AmbryInvalidDataSet {
		AmbryWebbaseRowInfo tableInfo;

		Enumeration enumeration = allAliases();
		while (enumeration.hasMoreElements()) {
			AgMetaData aliasNode = (AgMetaData) enumeration.nextElement();
			String alias = aliasNode.getStringValue("Alias");
			String tableName = aliasNode.getStringValue("_Table");
			if (alias.equals("") || tableName.equals("")) {
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnnamedAlias, alias, tableName);
			}

			if ((tableInfo = (AmbryWebbaseRowInfo) findTableinTableInfo(m_tables, tableName)) == null) {
				tableInfo = new AmbryWebbaseRowInfo(m_webbase, tableName);
				m_tables.addElement(tableInfo);
			}
			tableInfo.addAlias(alias);
		}

	}

	/**
	 * Builds the select row, meaning every column fetched from the data sources. Each column's ID
	 * is its position in that row at the moment it is added.
	 */
	private void initSelectRow() throws AmbryInvalidDataSet {
		AmbryWebbaseRowInfo tableInfo;
		m_selectRowInfo = new AmbryRowInfo();

		Enumeration enumeration = allFields();
		int finalResultCount = 0;
		String oldTableName = "";
		while (enumeration.hasMoreElements()) {
			AgMetaData fieldNode = (AgMetaData) enumeration.nextElement();
			String fieldName = fieldNode.getStringValue("Name", null);
			if (fieldName == null || fieldName.length() == 0) {
				fieldName = fieldNode.getStringValue("Ref", null);
			}
			if (fieldName == null || fieldName.length() == 0)
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnnamedField, null, null);

			// The name splits at its last dot, so "sales.orders.total" gives column "total" and
			// table part "sales.orders". findTableinTableInfo then splits that part again into
			// webbase "sales" and table "orders". A name with no dot is rejected.
			int idx = fieldName.lastIndexOf('.');
			if (idx == -1) {
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnqualifiedField, fieldName, null);
			}
			String columnName = fieldName.substring(idx + 1);
			String tableName = fieldName.substring(0, idx);

			if ((tableInfo = (AmbryWebbaseRowInfo) findTableinTableInfo(m_tables, tableName)) == null) {
				tableInfo = new AmbryWebbaseRowInfo(m_webbase, tableName);
				m_tables.addElement(tableInfo);
			}

			boolean intermediateResult = fieldNode.getBooleanValue("IntermediateResult", false);
			String displayName = fieldNode.getStringValue("ColumnName", null);
			// addColumn returns true only when the column is new to the table, so a field listed
			// twice enters the select row once, with the ID of its first listing.
			if (tableInfo.addColumn(tableName, columnName, displayName, m_selectRowInfo.size(), false, intermediateResult)) {
				m_selectRowInfo.addColumn(tableInfo.findColumnByName(tableName, columnName));
			}
		}

		// initialize the security expressions of every referenced table
		for (int i = 0; i < m_tables.size(); i++) {
			tableInfo = (AmbryWebbaseRowInfo) m_tables.elementAt(i);
			tableInfo.initSecurityExpressions(m_webbase, tableInfo.getTableName(), tableInfo, m_selectRowInfo);
		}

		// Primary keys and then full-text key columns are appended after the listed fields, so the
		// listed fields keep the lowest select-row IDs.
		initTablePrimaryKeys();
		initFullTextRows();
	}

	/**
	 * Makes sure every primary-key column of every referenced table is in the select row. For
	 * example, if orders.id was listed as field 0 and orders.region was not listed, id is only
	 * flagged as a key and region is appended with the next free ID.
	 */
	private void initTablePrimaryKeys() throws AmbryInvalidDataSet {
		AmbryWebbaseRowInfo tableInfo;

		for (int i = 0; i < m_tables.size(); i++) {
			tableInfo = (AmbryWebbaseRowInfo) m_tables.elementAt(i);
			String tableName = tableInfo.getTableName();
			Enumeration enumeration = new PrimaryKeyEnumeration(tableInfo.getTableSchema());
			while (enumeration.hasMoreElements()) {
				AgMetaData primaryKeyColumn = (AgMetaData) enumeration.nextElement();
				String columnName = primaryKeyColumn.getStringValue("Name");

				if (tableInfo.addColumn(tableName, columnName, m_selectRowInfo.size(), true, true)) {
					m_selectRowInfo.addColumn(tableInfo.findColumnByName(tableName, columnName));
				}
				else {
					// addColumn returned false, so the column is already present from the field
					// list; it is only marked as a key here.
					AmbryColumnInfo ci = tableInfo.findColumnByName(tableName, columnName);
					ci.setPrimaryKey(true);
				}
			}
		}
	}

	/**
	 * createFTRowInfo returns null for tables without full-text search. For each other table,
	 * every full-text key column is added to the full-text row and to the select row with the next
	 * select ID.
	 */
	private void initFullTextRows() throws AmbryInvalidDataSet {
		AmbryWebbaseRowInfo tableInfo;

		for (int i = 0; i < m_tables.size(); i++) {
			tableInfo = (AmbryWebbaseRowInfo) m_tables.elementAt(i);

			AmbryFTRowInfo ftRowInfo = tableInfo.createFTRowInfo();
			if (ftRowInfo != null) {

				String tableName = ftRowInfo.getTableName();
				FullTextSearchColumn[] keyCols = ftRowInfo.getFullTextKeyColumns();
				for (int k = 0; k < keyCols.length; k++) {
					String columnName = keyCols[k].getName();
					int columnType = keyCols[k].getType();
					// A key column with no width gets width 0.
					int width = keyCols[k].getWidth() != null ? keyCols[k].getWidth().intValue() : 0;
					ftRowInfo.addColumn(ftRowInfo.getDataSrcName(), tableName, columnName, null, 
							tableName + "." + columnName, null, m_selectRowInfo.size(), columnType, width,
							false, true, true, true, false, false, null, null);
					m_selectRowInfo.addColumn(ftRowInfo.findColumnByName(tableName, columnName));
				}
				// Created only when a first full-text table is found, so null means none;
				// extractFullTextTerms, getNamedVar and isFullTextSearchTable all test for that.
				if (m_fullTextTables == null) {
					m_fullTextTables = new Vector(5);
				}
				m_fullTextTables.addElement(ftRowInfo);
			}
		}
	}

	/**
	 * Keeps the select-row columns whose isFinal is true. The same column objects are shared and
	 * keep their select-row IDs, which is why the modify-to-client map stores getColumnID values
	 * rather than positions.
	 */
	private void initClientRow() {
		m_clientRowInfo = new AmbryRowInfo();
		Enumeration selectRows = m_selectRowInfo.allColumns();
		while (selectRows.hasMoreElements()) {
			AmbryColumnInfo ci = (AmbryColumnInfo) selectRows.nextElement();
			if (ci.isFinal())
				m_clientRowInfo.addColumn(ci);
		}
	}

	/*
	 * Create the modify row info for this dataset. This is the collection of
	 * columns that can be modified via this dataset.
	 * 
	 * All columns within the primary table defined as part of the dataset can
	 * be modified. If the dataset doesn't have a primary table defined, or the
	 * dataset or its primary table is marked as "read only", then the dataset
	 * rows cannot be modified.
	 */
	private void initModifyRow() throws AmbryInvalidDataSet {
		
		// With no primary table, or when the set is read-only, m_modifyRowInfo is left unset, and
		// so is the column map.
		if (m_primaryTable == null || m_readOnly) {
			return;
		}
		m_modifyRowInfo = new AmbryWebbaseRowInfo(m_webbase, m_primaryTableName);
		String tableName = m_modifyRowInfo.getTableName();
		Enumeration primaryCols;
		primaryCols = m_clientRowInfo.allColumnsForTable(m_modifyRowInfo.getDataSrcName(), m_modifyRowInfo.getTableName());
		while (primaryCols.hasMoreElements()) {
			// add the client columns from the primary table
			AmbryColumnInfo ci = (AmbryColumnInfo) primaryCols.nextElement();
			// The primary-table client columns are copied with new IDs 0, 1, 2 and so on, in
			// client order. The column map built at the end of this method depends on these being
			// the first modify columns, in this same order.
			m_modifyRowInfo.addColumn(new AmbryColumnInfo(ci, m_modifyRowInfo.size()));
		}
		primaryCols = new PrimaryKeyEnumeration(m_modifyRowInfo.getTableSchema());
		while (primaryCols.hasMoreElements()) {
			AgMetaData primaryKeyColumn = (AgMetaData) primaryCols.nextElement();
			String columnName = primaryKeyColumn.getStringValue("Name");

			// add the primary keys from the modify table
			m_modifyRowInfo.addColumn(tableName, columnName, m_modifyRowInfo.size(), true, true);
		}

		// check each column in the modify row for expressions
		// and add any dependency columns
		AgMetaData metaTable = m_modifyRowInfo.getTableSchema();
		// A versioned table, or one with a base-version name, has every schema column added below,
		// even columns without an expression. initVersionAndBaseRows copies the modify row column
		// by column, so its version and base rows then cover the whole table.
		int versioned = metaTable.getIntValue("^Versioned", 0);
		String baseVersionName = metaTable.getStringValue("^VersionBaseName", null);

		Enumeration allCols = new SubMetaDataEnumeration(m_modifyRowInfo.getTableSchema(), "COLUMN");
		AgMetaData exprNode;
		while (allCols.hasMoreElements()) {
			AgMetaData colNode = (AgMetaData) allCols.nextElement();
			exprNode = colNode.findChild("EXPRESSION", null, null);
			if (exprNode == null) {
				if (versioned == 0 && baseVersionName == null)
					continue;
			}

			m_modifyRowInfo.addColumn(tableName, colNode.getStringValue("Name"), m_modifyRowInfo.size(), true);
			if (null != exprNode) {
				addExprColumnDependencies(m_modifyRowInfo, exprNode);
			}
		}

		// process all expressions set on the table (add dependencies too)
		// it is possible that people set expressions directly to the table
		// that reference table columns not in the dataset extent. Those need
		// to get added to the modify update row.
		Enumeration enumeration = new SubMetaDataEnumeration(m_modifyRowInfo.getTableSchema(), "EXPRESSION");
		while (enumeration.hasMoreElements()) {
			exprNode = (AgMetaData) enumeration.nextElement();
			String exprString = exprNode.getStringValue("Expression", null);
			if (exprString == null)
				continue;
			String exprMsg = exprNode.getStringValue("Msg", null);
			m_modifyRowInfo.addExpression(exprString, exprMsg);
			addExprColumnDependencies(m_modifyRowInfo, exprNode);
		}

		// Initialize the mapping of column ids between client modify rows
		// and client resultset rows; columns without a client counterpart
		// map to -1
		m_modifyToClientColumnMap = new int[m_modifyRowInfo.size()];
		primaryCols = m_clientRowInfo.allColumnsForTable(m_modifyRowInfo.getDataSrcName(), m_modifyRowInfo.getTableName());
		int modifyColumnID = 0;
		while (primaryCols.hasMoreElements()) {
			// map the client columns of the primary table
			AmbryColumnInfo ci = (AmbryColumnInfo) primaryCols.nextElement();
			m_modifyToClientColumnMap[modifyColumnID++] = ci.getColumnID();
		}

		while (modifyColumnID < m_modifyToClientColumnMap.length) {
			m_modifyToClientColumnMap[modifyColumnID++] = -1;
		}
	}

	/**
	 * Each dependency must be written as "table.column", and the table part must name the update
	 * row's own table in its data source; anything else fails the build. A matching column is
	 * appended with the next modify ID.
	 */
	private void addExprColumnDependencies(AmbryWebbaseRowInfo updateRowInfo, AgMetaData exprNode) throws AmbryInvalidDataSet {
		String[] exprCols = exprNode.getStringArrayValue("ExpressionDependencies");
		if (exprCols != null) {
			for (int i = 0; i < exprCols.length; i++) {
				int idx = exprCols[i].lastIndexOf('.');
				if (idx == -1)
					throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnqualifiedFieldValidation, exprCols[i], updateRowInfo.getTableName());
				String columnName = exprCols[i].substring(idx + 1);
				String aliasName = exprCols[i].substring(0, idx);
				if (!updateRowInfo.tableNameMatch(updateRowInfo.getDataSrcName(), aliasName))
					throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnknownTableValidation, exprCols[i], updateRowInfo.getTableName());
				updateRowInfo.addColumn(aliasName, columnName, updateRowInfo.size(), true);
			}
		}
	}

	/**
	 * Without a primary table, versioning is recorded as 0 and no version or base row exists. When
	 * these rows are built, m_modifyRowInfo is non-null, because initModifyRow sets it under the
	 * same conditions: a primary table and not read-only.
	 */
	private void initVersionAndBaseRows() throws AmbryInvalidDataSet {
		if (m_primaryTable == null) {
			m_versioned = 0;
			return;
		}
		AgMetaData tableMeta = m_webbase.getTableMeta(m_primaryTableName);
		m_versioned = tableMeta.getIntValue("^Versioned", 0);
		String verTable = (String) tableMeta.getObjectValue("^VersionedName");
		String baseTable = tableMeta.getStringValue("^VersionBaseName");

		// The version row copies every modify column onto the versioned table, keeping key flags,
		// and then appends the user, date and version columns named by SQLInfo. The version column
		// is flagged as a key, so a version row's key is the original key plus the version.
		if (!m_readOnly && m_versioned != 0 && verTable != null
				&& verTable.length() != 0) {
			AmbryWebbaseRowInfo verRowInfo = new AmbryWebbaseRowInfo(m_webbase, verTable);

			AmbryColumnInfo newCi = null;
			for (int i = 0; i < m_modifyRowInfo.size(); i++) {
				AmbryColumnInfo ci = m_modifyRowInfo.elementAt(i);
				verRowInfo.addColumn(verTable, ci.getColumnName(), verRowInfo.size(), false);
				newCi = verRowInfo.elementAt(verRowInfo.size() - 1);
				if (ci.isPrimaryKey())
					newCi.setPrimaryKey(true);
			}
			verRowInfo.addColumn(verTable, SQLInfo.getVersionUserName(), 
					verRowInfo.size(), false);
			verRowInfo.addColumn(verTable, SQLInfo.getVersionDateName(), 
					verRowInfo.size(), false);
			verRowInfo.addColumn(verTable, SQLInfo.getVersionVersionName(), 
					verRowInfo.size(), false);
			newCi = verRowInfo.elementAt(verRowInfo.size() - 1);
			newCi.setPrimaryKey(true);

			m_versionRowInfo = verRowInfo;
		}

		// The base row copies the modify columns that are not version columns. A copy is flagged
		// as a key when its name matches one of the modify row's key columns, ignoring case.
		if (!m_readOnly && baseTable != null && baseTable.length() != 0) {
			AmbryWebbaseRowInfo baseRowInfo = new AmbryWebbaseRowInfo(m_webbase, baseTable);
			String[] verKeys = m_modifyRowInfo.getPrimaryKeyColumns();

			for (int pos = 0; pos < m_modifyRowInfo.size(); pos++) {
				AmbryColumnInfo ci = m_modifyRowInfo.elementAt(pos);
				String colname = ci.getColumnName();
				if (!SQLInfo.isVersionColumn(colname)) {
					baseRowInfo.addColumn(baseTable, colname, baseRowInfo.size(), false);
					for (int i = 0; i < verKeys.length; i++) {
						if (verKeys[i].equalsIgnoreCase(colname)) {
							AmbryColumnInfo newCi = baseRowInfo.elementAt(baseRowInfo.size() - 1);
							newCi.setPrimaryKey(true);
							break;
						}
					}
				}
			}
			m_baseRowInfo = baseRowInfo;
		}
	}

	/*
	 * When a dataset is generated from other datasets use this function to
	 * generate a new dataset with the property bags of the base datasets
	 * merged and their where clauses combined.
	 */
	public static AmbryDataSet mergeDataSets(AmbryDataSet base, AmbryDataSet extension) throws AmbryException {
		// The base metadata is cloned and merged with the extension's. The two Expression
		// properties are combined with getWhereClause, and the constructor then stores the new
		// data set in the merged metadata.
		AgMetaData resultMeta = (AgMetaData)base.m_metaData.clone(); 
		resultMeta = AgMetaData.mergeMeta(extension.m_metaData, resultMeta);
		String baseWhereClause = (String)base.m_metaData.getProperty("Expression");
		String extensionWhereClause = (String)extension.m_metaData.getProperty("Expression");
		String whereClause = getWhereClause(baseWhereClause, extensionWhereClause);
		if (whereClause != null) {
		    resultMeta.setProperty("Expression", whereClause);
		}
		
		return new AmbryDataSet(base.m_webbase, resultMeta);
	}
	
	/**
	 * Passes this data set to SqlGen as its name resolver, with an access checker for the
	 * session's user. I/O and generator errors are wrapped under different message keys.
	 */
	private ArrayList getQueries(ArrayList sqlEntities, String whereClause, String orderClause, boolean distinct, AgiSession session) throws AmbryInvalidDataSet {
		Debug.startFunc("AmbryDataSet::getQueries");
		ArrayList allQueries = null;
		try {
				if (AmbryWebbase.getSQLDebug() > 2) {
					System.out.println("AmbryDataSet: Calling sql Generator");
					System.out.println("  whereClause is: " + whereClause);
					System.out.println("  orderClause is: " + orderClause);
					System.out.println("  distinct is: " + distinct);

					Entity e;
					for (int i = 0; i < sqlEntities.size(); i++) {
						e = (Entity) sqlEntities.get(i);
						e.dump();
					}
				}

			AmbryAccessChecker aac = new AmbryAccessChecker(m_webbase, (AgUser)session.getPrincipal());
			allQueries = SqlGen.init(sqlEntities, whereClause, orderClause, this, aac, m_webbase.getDataDBEnv(), distinct);
		} catch (IOException ioX) {
			throw new AmbryInvalidDataSet(ioX, AmbryRsrc.getIC(),
				AmbryRsrc.DataSetSQLGenEx, null, null);
		} catch (AgoException agX) {
			throw new AmbryInvalidDataSet(agX, AmbryRsrc.getIC(),
				AmbryRsrc.DataSetSQLGenErr, null, null);
		}

		Debug.endFunc("AmbryDataSet::getQueries");
		return allQueries;
	}
	
	/**
	 * Parses the where clause only when the set has full-text tables. Each returned entry is read
	 * elsewhere as {tableName, queryString}; null means there are no full-text terms to handle.
	 */
	private String [][] extractFullTextTerms(String whereClause) throws AmbryInvalidDataSet {		
		String [][] fullTextTerms = null; 

		if (m_fullTextTables != null && whereClause != null) {
			try {
				TreeExpression expr = ExpressionParser.fromString(whereClause, this, 16, null);
				if (expr == null) {
					throw new AmbryInvalidDataSet( null, AmbryRsrc.getIC(), AmbryRsrc.DataSetParseQuery, whereClause, null );
				}
				fullTextTerms = expr.getExpressionFullText();
			} catch (IOException ex) {
				throw new AmbryInvalidDataSet( ex, AmbryRsrc.getIC(), AmbryRsrc.DataSetParseQuery, whereClause, null );
			} catch (AgoException ex) {
				throw new AmbryInvalidDataSet( ex, AmbryRsrc.getIC(), AmbryRsrc.DataSetParseQuery, whereClause, null );
			}
		}

		return fullTextTerms;
	}
	
	/**
	 * Entity order is the first full-text entity, then the tables in sorted order, then the
	 * remaining full-text entities. A table starts a separate query when its data source differs
	 * from the previous table's. For example, one full-text term and tables in sources A, A and B
	 * give the flags false, true, false and true.
	 */
	private ArrayList getSqlEntities(String [][] fullTextTerms) throws AmbryInvalidDataSet {
		Debug.startFunc("AmbryDataSet::getEntities");
		String text = null;
		boolean separateQuery = false;

		int numEntities = m_tables.size();
		if (fullTextTerms != null)
			numEntities += fullTextTerms.length;

		ArrayList sqlEntities = new ArrayList(numEntities);

		String curWebbaseName = null;

		if (fullTextTerms != null) {
			Entity sqlEntity = getFullTextEntity(fullTextTerms[0], separateQuery);
			sqlEntities.add(sqlEntity);
			separateQuery = true;
		}

		for (int i = 0; i < m_tables.size(); i++) {
			AmbryWebbaseRowInfo tableInfo = (AmbryWebbaseRowInfo) m_tables.elementAt(i);
			// The first table keeps the current flag: true when a full-text entity was emitted
			// before it, otherwise false.
			if (curWebbaseName == null) {
				curWebbaseName = tableInfo.getDataSrcName();
			} else if (!curWebbaseName.equals(tableInfo.getDataSrcName())) {
				separateQuery = true;
				curWebbaseName = tableInfo.getDataSrcName();
			} else {
				separateQuery = false;
			}
			Entity sqlEntity = tableInfo.getSqlEntity(separateQuery, null);
			sqlEntities.add(sqlEntity);
		}

		if (fullTextTerms != null) {
			separateQuery = true;
			for (int i = 1; i < fullTextTerms.length; i++) {
				Entity sqlEntity = getFullTextEntity(fullTextTerms[i], separateQuery);
				sqlEntities.add(sqlEntity);
			}
		}
		return sqlEntities;
	}
	
	/**
	 * The table must be referenced by the data set and must have a full-text row info attached, or
	 * the query fails with a message naming the table.
	 */
	private Entity getFullTextEntity(String[] fullTextInfo, boolean separateQuery) throws AmbryInvalidDataSet {
		Debug.startFunc("AmbryDataSet::getFullTextEntity");
		AmbryWebbaseRowInfo tableInfo; 
		String tableName = fullTextInfo[0]; 
		String queryString = fullTextInfo[1]; 
		
		tableInfo = (AmbryWebbaseRowInfo) findTableinTableInfo(m_tables, tableName);
		if (tableInfo == null) {
			throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnknownTable, tableName, null);
		} 
		AmbryFTRowInfo ftAmbryRowInfo = (AmbryFTRowInfo)tableInfo.getOtherTable();
		if (ftAmbryRowInfo == null) {
			throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetNotFullText, tableName, null);
		} 
			
		Debug.endFunc("AmbryDataSet::getFullTextEntity");
		return ftAmbryRowInfo.getSqlEntity(separateQuery, queryString);
	}
	
	/**
	 * Appends each full-text table's own where clause with " and ". For example, "a.x = 1" with
	 * one term becomes "a.x = 1 and " followed by that table's clause. The original terms are left
	 * in place.
	 */
	private String rewriteFullTextWhere(String whereClause, String[][] fullTextTerms) throws AmbryInvalidDataSet {
		StringBuffer newWhere = null;
		if (whereClause != null)
			newWhere = new StringBuffer(whereClause);
		for (int i = 0; i < fullTextTerms.length; i++) {
			String[] info = fullTextTerms[i];
			String tableName = info[0];

			AmbryWebbaseRowInfo tableInfo = (AmbryWebbaseRowInfo) findTableinTableInfo(m_tables, tableName);
			if (tableInfo == null) {
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetUnknownTable, tableName, null);
			}

			AmbryTableRowInfo otherTable = tableInfo.getOtherTable();
			if (otherTable == null) {
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetNotFullText, tableName, null);
			}

			AmbryFTRowInfo ftRowInfo = null;
			try {
				ftRowInfo = (AmbryFTRowInfo) otherTable;
			}
			catch (ClassCastException e) {
				throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(), AmbryRsrc.DataSetNotFullText, tableName, null);
			}
			String subWhere = ftRowInfo.getFTWhereClause();
			if (newWhere == null) {
				newWhere = new StringBuffer(subWhere);
			}
			else {
				newWhere.append(" and ");
				newWhere.append(subWhere);
			}
		}
		return newWhere.toString();
	}
	
	// Splits the name at its last dot and looks up the table or alias part
	// among the tables of this data set.
	public NamedVariable getNamedVar(String name, Object object) {

		int idx = name.lastIndexOf(".");
		if (idx == -1)
			return null;
		String attName = name.substring(idx + 1);
		String tableName = name.substring(0, idx);

		// Falls back to the full-text row infos, so names of full-text tables resolve too. An
		// unqualified name or an unknown table gives null.
		AmbryRowInfo rowInfo = findTableinTableInfo(m_tables, tableName);
		if (rowInfo == null && m_fullTextTables != null) {
			rowInfo = findTableinTableInfo(m_fullTextTables, tableName);
		}
		if (rowInfo == null) {
			return null;
		}

		NamedVariable res = rowInfo.getNamedVar(name, object);
		if (res == null) {
			return null;
		}

		return res;
	}
	
	/**
	 * Always -1, for every variable.
	 */
	public int getOrdinal(NamedVariable namedVar) {
		return -1;
	}
	
	/**
	 * Compares the name with the base table behind each full-text row info, using that table's own
	 * data source name.
	 */
	public boolean isFullTextSearchTable(String tableName) {
		if (m_fullTextTables != null) {
			for (int i = 0; i < m_fullTextTables.size(); i++) {
				AmbryFTRowInfo ftRI = (AmbryFTRowInfo) m_fullTextTables.elementAt(i);
				AmbryTableRowInfo RI = ftRI.getOtherTable();
				if ( RI.tableNameMatch(RI.m_dataSrcName, tableName) ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Names default to this webbase's database; a dotted name supplies its own prefix, so
	 * "sales.orders" is looked up as table "orders" in "sales". The first match in the vector
	 * wins.
	 */
	private AmbryTableRowInfo findTableinTableInfo(Vector vec, String tableName) {
		AmbryTableRowInfo info;
		String webbaseName = m_webbase.getDBName();

		int idx = tableName.lastIndexOf(".");
		if (idx != -1) {
			webbaseName = tableName.substring(0, idx);
			tableName = tableName.substring(idx + 1);
		}

		for (int i = 0; i < vec.size(); i++) {
			info = (AmbryTableRowInfo) vec.elementAt(i);
			if (info.tableNameMatch(webbaseName, tableName)) {
				return info;
			}
		}

		return null;
	}
	
	/**
	 * Null or empty clauses count as absent. For example, "a > 1" and "b < 2" give "( a > 1 ) and
	 * ( b < 2 )". When both are absent, the second argument is returned unchanged.
	 */
	private static String getWhereClause(String clause1, String clause2) {
		if (clause1 == null || clause1.equals("")) {
			return clause2;
		} else if (clause2 == null || clause2.equals("")) {
			return clause1;
		} else {
			return  "( " + clause1 + " )" + " and " + "( " + clause2 + " )";
		}

	}
	
	public AmbryResult prepareQuery(AgiSession session, String queryTerms, String orderByTerms, int fetchAheadCount, boolean distinct, int maxClientRows)
	throws AmbryException {
		Debug.startFunc("AmbryDataSet::prepareQuery");
		AmbryResult result = null;
		AmbryTableRowInfo tableInfo;
		
		String dsWhereClause = (String)m_metaData.getProperty("Expression");
		String whereClause = getWhereClause(dsWhereClause, queryTerms);

		// An explicit ordering argument takes precedence over the data set's OrderBy property.
		String dsOrderByClause = orderByTerms;
		if (dsOrderByClause == null) {
		    dsOrderByClause = (String)m_metaData.getProperty("OrderBy");
		}

		// This extracts the full text search terms from the where clause
		// of the expression, other wise it returns null.
		String[][] fullTextTerms = extractFullTextTerms(whereClause);
		if (fullTextTerms != null) {
			whereClause = rewriteFullTextWhere(whereClause, fullTextTerms);
		}

		ArrayList sqlEntities = getSqlEntities(fullTextTerms);
		ArrayList allQueries = getQueries(sqlEntities, whereClause, dsOrderByClause, distinct, session);
		if ((allQueries == null) || (allQueries.size() < 1)) {
			throw new AmbryInvalidDataSet(null, AmbryRsrc.getIC(),
					AmbryRsrc.DataSetNoQuery, null, null);
		}
		SqlUnit query;
		if (AmbryWebbase.getSQLDebug() > 1) {
			dumpQueries(allQueries);
		}

		// Each result is built around the previous one, so the last unit's result wraps all
		// earlier ones. The loop runs at least once, so result is not null after it.
		for (int i = 0; i < allQueries.size(); i++) {
			query = (SqlUnit) allQueries.get(i);
			tableInfo = (AmbryTableRowInfo) query.getObject();
			if (tableInfo == null) {
				// This unit was created because a sorting (order by) or
				// never to return duplicates requirement. We create the
				// iterator but specify no table row (i.e. tableinfo) so
				// that no other rows get joined into this recordset.
				if (query.getOrder() != null || query.isDistinct()) {
					// When a unit both orders and is distinct, the distinct result wraps the
					// sorting result.
					if (query.getOrder() != null) {
						result = new AmbrySortingResult( result, session, query, m_selectRowInfo, m_clientRowInfo, 0);
					}
					if (query.isDistinct()) {						
						result = new AmbryDistinctResult( result, session, query, m_selectRowInfo, m_clientRowInfo, 0);
					}
				} else {
					result = new AmbryResult(result, session, query, m_selectRowInfo, m_clientRowInfo, 0);
				}
			} else {
				result = tableInfo.makeResult(result, session, query, m_selectRowInfo, m_clientRowInfo, 0);
			}
		}

		// Prefetch rows based on the meta data value, falling back to the
		// passed in count. If there's no initial query, the buffering is useless.
		int bufferRows = m_metaData.getIntValue("FetchAheadRows", fetchAheadCount);
		if (bufferRows != 0 && !noInitialQuery()) {
			try {
				AmbryResult newResult = new AmbryResultBuffer(result, session, m_selectRowInfo, m_clientRowInfo, bufferRows);
				result = newResult;
			} catch (AmbryNoBuffersException ex) {
				// ignore exception
			}
		}
		
		// The limit is set on the outermost result; a value of 0 or less leaves it unset.
		if (maxClientRows > 0) {
		    result.setMaxClientRowCount(maxClientRows);
		}

		Debug.endFunc("AmbryDataSet::prepareQuery");
		return result;
	}
	
	/**
	 * Prints, for each unit, its SQL, column binds, column IDs, where and order-by expressions,
	 * and row info; prepareQuery calls it when the SQL debug level is above 1.
	 */
	private void dumpQueries(ArrayList allQueries) {
		int[] binds;
		int[] Ids;
		SqlUnit query;
		ArrayList wheres;
		ArrayList orders;
		TreeExpression expr;
		AmbryTableRowInfo tableInfo;

		System.out.println("AmbryDataSet prepareQuery: " + allQueries.size() + " units in this query");
		for (int i = 0; i < allQueries.size(); i++) {
			query = (SqlUnit) allQueries.get(i);
			System.out.println("\nUnit " + i + ":");
			System.out.println("  sql: " + query.getSql());
			binds = query.getColBinds();
			if (binds != null) {
				System.out.print("binds:");
				for (int j = 0; j < binds.length; j++) {
					System.out.print(" " + binds[j]);
				}
				System.out.println(" ");
			}
			Ids = query.getColIds();
			if (Ids != null) {
				System.out.print("  Ids:");
				for (int j = 0; j < Ids.length; j++) {
					System.out.print(" " + Ids[j]);
				}
				System.out.println(" ");
			}
			wheres = query.getWhere();
			if (wheres != null) {
				System.out.println("  There are " + wheres.size() + " where exprs:");
				for (int j = 0; j < wheres.size(); j++) {
					expr = (TreeExpression) wheres.get(j);
					System.out.println("  " + expr.expressionToSyntax());
				}
			}
			orders = query.getOrder();
			if (orders != null) {
				System.out.println("  There are " + orders.size() + " order-by exprs:");
				for (int j = 0; j < orders.size(); j++) {
					expr = (TreeExpression) orders.get(j);
					System.out.println("  " + expr.expressionToSyntax());
				}
			}
			tableInfo = (AmbryTableRowInfo) query.getObject();
			if (tableInfo != null) {
				System.out.println("  Row info at " + tableInfo);
			}
		}
	}
	
	public String getName() {
	    return m_metaData.getStringValue("Name");
	}

	public void setName(String name) {
	    m_metaData.setValue("Name", name);
	}

	/**
	 * These setters only change the metadata; nothing here rebuilds the layouts. The matching
	 * getters read the values back.
	 */
	public void setDistinct(boolean distinct) {
	    m_metaData.setValue("Distinct", distinct);
	}
	
	public void setMaxClientRows(int maxClientRows) {
	    m_metaData.setValue("MaxClientRows", maxClientRows);
	}
	
	public AmbryWebbase getWebbase() {
		return m_webbase;
	}
	
	/**
	 * Returns null when the set has no primary table, even if a name was configured.
	 */
	public String getPrimaryTable() {
		if (m_primaryTable == null)
			return null;
		return m_primaryTableName;
	}
	
	/**
	 * True when there is no primary table, or when NoInitialQuery is 1 or more.
	 */
	public boolean noInitialQuery() {
		if (m_primaryTable == null)
			return true;
		int noquery = m_metaData.getIntValue("NoInitialQuery", 0);
		return noquery >= 1;
	}

	public boolean getReadOnly() {
		return m_readOnly;
	}
	
	public int getPrimaryTableVersioning() {
		return m_versioned;
	}
	
	public AmbryWebbaseRowInfo getModifyRowInfo() {
		return m_modifyRowInfo;
	}
	
	public AmbryRowInfo getClientRowInfo() {
		return m_clientRowInfo;
	}
	
	public AmbryWebbaseRowInfo getVersionRowInfo() {
		return m_versionRowInfo;
	}
	
	public AmbryWebbaseRowInfo getBaseRowInfo() {
		return m_baseRowInfo;
	}
	
	/**
	 * Null when the set cannot be modified; otherwise the array itself is returned, not a copy.
	 */
	public int[] getModifytoClientColumnMap() {
		return m_modifyToClientColumnMap;
	}
	
	private Enumeration allFields() {
		return new SubMetaDataEnumeration(m_metaData, "COLUMN");
	}
	
	private Enumeration allAliases() {
		return new SubMetaDataEnumeration(m_metaData, "ALIAS");
	}
	private Enumeration subDataSetMeta() {
		return new SubMetaDataEnumeration(m_metaData, "DATASET");
	}

	/**
	 * Unlike subDataSetMeta, this returns a SubDataSetEnumeration over the metadata.
	 */
	public Enumeration subDataSets() {
		return new SubDataSetEnumeration(m_metaData);
	}
	
	public String getBandName() {
		return m_clientRowInfo.getBandName();
	}
	
	public String getPrimaryTableName() {
		return m_clientRowInfo.getPrimaryTableName();
	}
	
	public int getColumnCount() {
		return m_clientRowInfo.getColumnCount();
	}
	
	public String getColumnName(int index) {
		return m_clientRowInfo.getColumnName(index);
	}
	
	public char getColumnType(int index) {
		return m_clientRowInfo.getColumnType(index);
	}
	
	public boolean getDistinct() {
		return m_metaData.getBooleanValue("Distinct", false);
	}
	
	/**
	 * Falls back to the webbase-wide result limit when MaxClientRows is not set.
	 */
	public int getMaxClientRows() {
		return m_metaData.getIntValue("MaxClientRows", AmbryWebbase.getResultMaxRows());
	}
	
	public boolean canQueryColumn(int index) {
		return m_clientRowInfo.canQueryColumn(index);
	}

	private AgMetaData m_metaData;	 // All dataset prop. and child meta
	
	// Detailed set information (filled in at instantiation time)
	private Vector m_tables; 		// contains references to all tables
	/**
	 * Null when no table has full-text search.
	 */
	private Vector m_fullTextTables;	 // contains references to any full text search tables
	
	// Additional useful information (also filled in at instantiation time)
	private AmbryWebbaseRowInfo m_primaryTable;	 // reference to primary table or null
	/**
	 * Set from "_Table" even when empty; getPrimaryTable checks m_primaryTable before returning
	 * it.
	 */
	String m_primaryTableName;	 // cached ref to primary table name or null
	private boolean m_readOnly;
	/**
	 * The primary table's ^Versioned value, or 0 without a primary table.
	 */
	private int m_versioned;
	
	private AmbryRowInfo m_selectRowInfo;	 // The data in the recordset from
											 // the datasource
	private AmbryRowInfo m_clientRowInfo;	 // The subset of the recordset data
											 // kept by the client.
	private AmbryWebbaseRowInfo m_versionRowInfo;	 // The versioning update row
	/**
	 * The base-version update row, or null when the table has no base name or the set is
	 * read-only.
	 */
	private AmbryWebbaseRowInfo m_baseRowInfo;
	private AmbryWebbaseRowInfo m_modifyRowInfo;	 // The modify row info.
	/**
	 * Maps a modify column ID to a client column ID, or to -1 for modify columns with no client
	 * counterpart.
	 */
	int[] m_modifyToClientColumnMap;
	private AmbryWebbase m_webbase; // reference to Ambry Webbase controller
	
	protected static final String META_AMBRY_DS = "/AmbryDataSet";	 // Property
																	 // name under
																	 // which the
																	 // data set is
																	 // stored in
																	 // its meta
																	 // data.

}
