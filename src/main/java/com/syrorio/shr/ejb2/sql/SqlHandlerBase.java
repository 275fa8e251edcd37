package com.syrorio.shr.ejb2.sql;

import com.syrorio.shr.ejb2.api.AgiEntityRow;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class is meant to implement methods in the AgoEJBSqlHandler that is
 * basically ANSI 92 compliant. This class will be used as a base class for
 * implementers based on ANSI 92 compliant drivers which most drivers should be.
 * Even if the method is slightly different it is usually easier to redefine
 * that one method or self, then code the whole class.
 * 
 */
public class SqlHandlerBase extends AgoEJBSqlHandler
{

	/**
	 * Builds where clause for the update statement.
	 * 
	 * @param row
	 *            Row information.
	 * @return Where clause with substitution parameters.
	 */
	protected String generateWhereClause(AgiEntityRow row)
	{

		// Must emit one "?" per value that bindWhereClauseUsingAllValues binds, in the same column
		// order. Both loops apply the same skips and the same null test.
		final StringBuffer where = new StringBuffer(" WHERE ");
		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		String appendix = "";
		final int size = info.getColumnCount();

		for (int i = 0; i < size; i++)
		{
			// For a non-alternate column that has an alternate, the condition uses the alternate
			// column's name and original value. For example, if column 2 has alternate 5, the
			// clause tests column 5.
			if (isComparable(row, i) && !info.columnIsAlternate(i))
			{
				/*
				 * The rules are that if the column is a alternate column, only
				 * SOME of the columns use alternate columns by default in the
				 * case where alternate is not definde. If this is NOT a
				 * alternate column, then the pos should be used. If we are
				 * currently in an alternate column, then the column to perform
				 * this query against should be the main column at
				 * alternateColumn(i);
				 */

				/*
				 * Delta type columns are left out of the WHERE clause.
				 */
				if (info.columnIsDeltaType(i))
				{
					// Delta columns are updated relative to their stored value, so they are never
					// matched. The binder skips them too.
					continue;
				}

				where.append(appendix);
				// The first condition gets no leading AND. If no column qualifies, the result is "
				// WHERE " with nothing after it.
				appendix = " AND ";

				/*
				 * Get position for column. This will either be the postion of
				 * the column or positino of the main alternate column if this
				 * is a alternate column.
				 */
				int pos = info.alternateColumn(i);
				if (pos < 0)
				{
					pos = i;
				}

				where.append(quoteName(info.getColumnName(pos)));

				// A null original becomes IS NULL with no parameter, since "= ?" never matches
				// NULL. This reads original data, which AgoPKOnlyRow does not support.
				if (null == row.getOriginalData(pos))
				{
					where.append(" IS NULL");
				}
				else
				{
					where.append("=?");
				}
			}
		}

		return where.toString();
	}

	/**
	 * Generates the SQL statement necessary to insert a row into the database.
	 * 
	 * @param rowInfo
	 *            Entity row information.
	 * @return The insert statement
	 */
	public String generateInsertStmt(AgiEntityRowInfo rowInfo)
	{

		// The cast requires AgoRowInfo. Any other AgiEntityRowInfo implementation throws
		// ClassCastException.
		final AgoRowInfo info = (AgoRowInfo) rowInfo;
		final StringBuffer sql = new StringBuffer("INSERT INTO ");
		final StringBuffer val = new StringBuffer(" VALUES (");

		/* Start with INSERT INTO TableName (Field1, Field2 ..., ) */
		sql.append(quoteName(info.getTableName()));
		sql.append("(");

		/* Iterate throughout the table.. */
		String appendix = "";
		final int size = info.getColumnCount();

		for (int i = 0; i < size; i++)
		{
			/* Ignore alternate and autoincr columns, just copy fields */

			if (info.columnIsAutoIncrement(i) || info.columnIsAlternate(i))
			{
				// These skips must match bindInsertValues, or the parameter indexes shift.
				continue;
			}

			/* append SQL fields, last item, a ) in validvals by default */
			sql.append(appendix);
			val.append(appendix);
			appendix = ", ";

			sql.append(quoteName(info.getColumnName(i)));
			val.append("?");

			/* In case it is an alternate, copy reference */
			final int altCol = info.alternateColumn(i);

			// A column with an alternate also writes a literal 0 into that alternate, with no
			// parameter. Ignoring quoting, columns A (alternate B) and B give "INSERT INTO T(A, B)
			// VALUES (?, 0)".
			if (altCol >= 0)
			{
				sql.append(appendix);
				val.append(appendix);
				appendix = ", ";

				sql.append(quoteName(info.getColumnName(altCol)));
				val.append(0);
			}

		}

		sql.append(")");
		val.append(")");
		sql.append(val.toString());

		return sql.toString();
	}

	/**
	 * Binds all of the rows values into the prepared statement on the insert
	 * statement that was generated from the generateInsertStmt statement.
	 * 
	 * @param stmt
	 *            Prepared statement to bind values into.
	 * @param row
	 *            Row used to bind values with.
	 */
	protected void bindInsertValues(PreparedStatement stmt, AgiEntityRow row)
			throws SQLException
	{

		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		final int size = info.getColumnCount();

		// JDBC parameter indexes start at 1. pos only advances for bound columns, matching the "?"
		// order of generateInsertStmt.
		for (int i = 0, pos = 1; i < size; i++)
		{
			if (info.columnIsAlternate(i) || info.columnIsAutoIncrement(i))
			{
				continue;
			}

			bindValue(stmt, pos, row.getData(i), info.getColumnSQLType(i));
			pos++;
		}
	}

	/**
	 * Generates an update with substitution parameters for persisting a single
	 * row to the database, treating delta type columns as plain columns.
	 * 
	 * @param row
	 *            Row information.
	 * @return Update statement with parameters.
	 */
	protected String generateUpdateStmtWithPK(AgiEntityRow row)
	{

		// usePK true assigns delta columns directly. Pair this with bindUpdateValuesWithPK so the
		// bound values match.
		return generateUpdateStmt(row, true);
	}

	/**
	 * Generates an update statemnt in the correct syntax.
	 * 
	 * @param row
	 *            Row information.
	 * @return Update statement with parameters.
	 */
	protected String generateUpdateStmt(AgiEntityRow row)
	{

		return generateUpdateStmt(row, false);
	}
	
	/**
	 * Generates an update statement with substitution parameters.
	 * @param row
	 *            Row.
	 * @param usePK
	 *            If true, delta type columns are assigned directly instead of
	 *            being added to the current value.
	 * @return Update statement with substitution parameters.
	 */
	private String generateUpdateStmt(AgiEntityRow row, boolean usePK)
	{

		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		final StringBuffer update = new StringBuffer("UPDATE ");

		update.append(quoteName(info.getTableName()));
		update.append(" SET ");

		String appendix = "";
		final int size = info.getColumnCount();

		/* Creation on update statement */
		for (int i = 0; i < size; i++)
		{
			/* Skip over alternate and unmodified columns */
			if (info.columnIsAlternate(i) || !row.isElementModified(i))
			{
				// Same skip rule as bindUpdateValues, which keeps SET parameters and bindings
				// aligned.
				continue;
			}

			/* Add in the assignment value column */
			update.append(appendix);
			appendix = ", ";

			final String columnName = quoteName(info.getColumnName(i));

			// Delta columns add the bound value to the stored one, so bindUpdateValues binds the
			// change rather than the new value.
			if (!usePK && info.columnIsDeltaType(i))
			{

				/* Diff and assign to the column */
				update.append(columnName);
				update.append("=");
				update.append(columnName);
				update.append(" + ");
				update.append("?");
			}
			else
			{
				/* Just wack a regular ? in here */
				update.append(columnName);
				update.append("=?");
			}

			/* Check if it needs to be a modification on an alternate */
			final int altCol = info.alternateColumn(i);
			if (altCol >= 0)
			{
				update.append(", ");
				update.append(quoteName(info.getColumnName(altCol)));
				update.append("=");
				// The alternate column gets the current time in milliseconds as a literal taken
				// when the SQL text is built. It needs no binding, and the text differs on each
				// call.
				update.append(System.currentTimeMillis());
			}
		}

		/* Add in the WHERE clause */
		update.append(generateWhereClause(row));

		return update.toString();
	}

	/**
	 * Binds the modified values of the row into the prepared statement on the
	 * update statement that was generated from the generateUpdateStmtWithPK
	 * statement. Delta type columns are bound with their current value.
	 * <BR><BR>
	 * Returns the number of values that were bound.
	 * @param stmt
	 *            Prepared statement to bind values into.
	 * @param row
	 *            Row used to bind values with.
	 */
	protected int bindUpdateValuesWithPK(PreparedStatement stmt, AgiEntityRow row) throws SQLException
	{
		return bindUpdateValues(stmt, row, true);
	}
	
	
	/**
	 * Binds the modified values of the row into the prepared statement on the
	 * update statement that was generated from the generateUpdateStmt
	 * statement. Delta type columns are bound with the difference between
	 * their original and current value.
	 * <BR><BR>
	 * Returns the number of values that were bound.
	 * @param stmt
	 *            Prepared statement to bind values into.
	 * @param row
	 *            Row used to bind values with.
	 */
	protected int bindUpdateValues(PreparedStatement stmt, AgiEntityRow row) throws SQLException
	{
		return bindUpdateValues(stmt, row, false);
	}

	
	
	
	/**
	 * Shared by both public binders and must follow the same column rules as generateUpdateStmt
	 * with the same usePK value.
	 */
	private int bindUpdateValues(PreparedStatement stmt, AgiEntityRow row, boolean usePK) throws SQLException
	{

		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		final int size = info.getColumnCount();
		int startPos = 0;

		for (int i = 0; i < size; i++)
		{
			/* Skip over alternate and unmodified columns */
			if (info.columnIsAlternate(i) || !row.isElementModified(i))
			{
				continue;
			}

			// Pre-incremented so the first binding uses index 1 and startPos always holds the last
			// index used.
			startPos++;

			/*
			 * Now we are gonna check for the delta type and if so be sure to
			 * grab the original data and the current data from the index to do
			 * the diff. Otherwise, just wack new data into it.
			 */

			if (!usePK && info.columnIsDeltaType(i))
			{

				/* Diff the original value and the current value. */
				final Object diff = getDifference(row.getOriginalData(i), row.getData(i));

				bindValue(stmt, startPos, diff, info.getColumnSQLType(i));
			}
			else
			{
				/* Non-delta type column. */

				bindValue(stmt, startPos, row.getData(i), info.getColumnSQLType(i));
			}

			/*
			 * Since a override is forced over alternate, any alternate change
			 * will have priority. The SQL statement is set up for this, we just
			 * did not require any binding.
			 */
		}

		// The where-clause binders take this as startPos and pre-increment. For example, with two
		// modified columns this returns 2 and the first WHERE value goes to index 3.
		return startPos;
	}

	/**
	 * Binds values into the statement for where clause attributes. The column
	 * metadata will be used to create joins for each non-null row piece.
	 * 
	 * @param stmt
	 *            Current statement, this will have the already substituted
	 *            items and will also be appended with WHERE clause data.
	 * @param startPos
	 *            Starting position in the substitution parameter list used for
	 *            finding the ? marks in the statement.
	 */
	protected void bindWhereClauseUsingAllValues(PreparedStatement stmt,
			int startPos, AgiEntityRow row) throws SQLException
	{
		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		final int size = info.getColumnCount();

		for (int i = 0; i < size; i++)
		{
			if (isComparable(row, i) && !info.columnIsAlternate(i))
			{

				if (info.columnIsDeltaType(i))
				{
					continue;
				}

				/*
				 * Same idea here as building the prepared statements, If this
				 * is a alternate column, then choose the main column than the
				 * alternate column.
				 */
				int pos = info.alternateColumn(i);

				if (pos < 0)
				{
					pos = i;
				}

				// Null originals were written as IS NULL and have no "?", so they are not bound.
				if (null != row.getOriginalData(pos))
				{
					startPos++;

					bindValue(stmt, startPos, row.getOriginalData(pos), info
							.getColumnSQLType(pos));
				}
			}
		}
	}

	/**
	 * Bind values into the WHERE clause, using only the PK and the PK
	 * columns. This is used when the user is doing PROPERTY mode.
	 * 
	 * @param stmt
	 *            Statement to fill in.
	 * @param startPos
	 *            Starting position to use when adding in the PK values.
	 */
	protected void bindWhereClauseUsingPKs(PreparedStatement stmt, int startPos, AgiEntityRow row) throws SQLException
	{

		// Binds current values, not originals, so it works with AgoPKOnlyRow. A modified key
		// column is matched on its new value.
		final AgoRowInfo info = (AgoRowInfo) row.getRowInfo();
		final int[] pks = info.primaryKeyColumns();
		// An empty key array binds nothing.
		final int size = pks.length;

		for (int i = 0; i < size; i++)
		{

			final int location = pks[i];
			startPos++;
			bindValue(stmt, startPos, row.getData(location), info
					.getColumnSQLType(location));
		}
	}
}
