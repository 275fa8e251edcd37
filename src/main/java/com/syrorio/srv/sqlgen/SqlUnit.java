package com.syrorio.srv.sqlgen;

import java.util.ArrayList;

/**
 * One step of a query: an SQL select (or none, for a step that only sorts or drops duplicate
 * rows), the places in the selected row of the columns it reads (colIds), the columns of the
 * rows so far that it binds to its parameters (colBinds), the expressions that its rows must
 * meet and that the SQL could not check (where), the sort keys (order), and the row
 * information of the table it reads (the object).
 */
public class SqlUnit
{
	private String m_sql;
	private int[] m_colIds;
	private int[] m_colBinds;
	private int m_colBound;
	private ArrayList m_where;
	private ArrayList m_order;
	private boolean m_distinct;
	private Object m_object;

	/**
	 * colBinds and colBound are never set here, so getColBinds gives null and getColBound gives 0.
	 */
	SqlUnit(String sql, int[] colIds, ArrayList where, ArrayList order, boolean distinct, Object object)
	{
		m_sql = sql;
		m_colIds = colIds;
		m_where = where;
		m_order = order;
		m_distinct = distinct;
		m_object = object;
	}

	public String getSql()
	{
		return m_sql;
	}

	public int[] getColIds()
	{
		return m_colIds;
	}

	/** @return the columns of the rows so far bound to the parameters, or null */
	public int[] getColBinds()
	{
		return m_colBinds;
	}

	/** @return the number of columns of the rows so far that are bound */
	public int getColBound()
	{
		return m_colBound;
	}

	/** @return the expressions (TreeExpression) left to check on each row, or null */
	public ArrayList getWhere()
	{
		return m_where;
	}

	/** @return the sort keys (TreeExpression) of a sorting step, or null */
	public ArrayList getOrder()
	{
		return m_order;
	}

	public boolean isDistinct()
	{
		return m_distinct;
	}

	public Object getObject()
	{
		return m_object;
	}

	/**
	 * @return true if the step may read the rows for several rows so far in one select; a step
	 *         that binds no columns reads the same rows for each
	 */
	public boolean canOptimize()
	{
		// Always false: no step offers a combined select.
		return false;
	}

	/** @return the select for count rows so far at once */
	public String getOptimizedSelect(int count)
	{
		// Gives the step's own SQL whatever count is, and null for a sorting step.
		return m_sql;
	}
}
