package com.syrorio.rt.expr;

import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Runs an aggregate in generated expression code, with the rules of the expression
 * evaluator: the rows are the child rows of the cursor (without a band name the first band
 * met, with one every band of that name), and the result is cached in the rows' store under
 * the aggregate's syntax. Generated code uses it as:
 * <pre>
 *   Object ob = AgAggr.init(AgExpr.SUM, "sum(a)", cursor, null, false);
 *   while (AgAggr.row(ob))
 *       AgAggr.aggregate(ob, AgAggr.dataObject(ob, 0, AgAggr.dataCursor(ob)));
 *   AgAggr.evaluate(ob);
 *   Object result = AgAggr.result(ob);
 * </pre>
 * SUM, MIN and MAX work on the class of the values: whole numbers give a Long, other numbers
 * a Double, decimals a BigDecimal; MIN and MAX also take strings, dates and times. AVG gives
 * a Double, COUNT a Long. With no rows the result is null.
 */
public final class AgAggr
{
	private int m_type;
	private String m_syntax;
	private DataCursor m_top;
	private String m_band;
	private boolean m_countStar;

	private DataStore m_cacheStore;
	private boolean m_done;
	private boolean m_inBand;
	private boolean m_recurse;
	/**
	 * Set at the first matching row; without one, evaluate leaves the result null.
	 */
	private boolean m_found;
	private DataCursor m_walk;
	private DataCursor m_bandStart;
	private DataCursor m_row;
	/**
	 * The column ordinals read so far, stored with the result by setAggrCache.
	 */
	private int[] m_ordinals = new int[0];

	// accumulated values
	private long m_count;
	private double m_dSum;
	private long m_lSum;
	private BigDecimal m_decSum;
	private Object m_value;
	private char m_kind;
	private Object m_result;

	private AgAggr()
	{
	}

	/**
	 * Starts an aggregate.
	 *
	 * @param type      AgExpr.SUM, AVG, COUNT, MIN or MAX
	 * @param syntax    the aggregate's syntax, the key of its cached result
	 * @param cursor    the cursor whose child rows are aggregated
	 * @param band      the band name, or null
	 * @param countStar true for COUNT(*)
	 * @return the aggregate, handed to the other methods
	 */
	public static Object init(int type, String syntax, DataCursor cursor, String band, boolean countStar)
	{
		AgAggr ag = new AgAggr();
		ag.m_type = type;
		ag.m_syntax = syntax;
		ag.m_top = cursor;
		ag.m_band = band;
		ag.m_countStar = countStar;
		ag.m_walk = cursor;
		// COUNT(*) reads no column; its ordinal list starts with the -2 entry instead.
		if (countStar)
			ag.m_ordinals = new int[] { -2 };

		// The cache lives in the store of the cursor's first child row; a hit ends the walk before
		// it starts, and evaluate keeps the cached result.
		ag.m_cacheStore = getStore(cursor, true);
		if (ag.m_cacheStore != null)
		{
			Object cached = ag.m_cacheStore.getAggrCache(syntax);
			if (cached != null)
			{
				ag.m_result = cached;
				ag.m_done = true;
			}
		}
		return ag;
	}

	/**
	 * Moves to the next row to aggregate.
	 *
	 * @return false when there are no more rows
	 */
	public static boolean row(Object ob)
	{
		AgAggr ag = (AgAggr) ob;
		if (ag.m_done)
			return false;
		// Within a band the rows are the following siblings in the same store.
		if (ag.m_inBand)
		{
			DataCursor next = nextRowInBand(ag.m_row);
			if (next != null)
			{
				ag.m_row = next;
				return true;
			}
			ag.m_inBand = false;
			// Without a band name only the first band met is aggregated.
			if (ag.m_band == null || ag.m_band.equals(""))
			{
				ag.m_done = true;
				return false;
			}
			DataCursor parent = ag.m_bandStart.copyCursor();
			// A band whose parent is the top cursor leaves nothing after it below the top.
			if (!parent.gotoParent() || parent.equals(ag.m_top))
			{
				ag.m_done = true;
				return false;
			}
			// go on after the band, not into it
			ag.m_recurse = true;
		}
		while (true)
		{
			DataCursor next = ag.nextRow(ag.m_walk, ag.m_recurse);
			// recurse applies to one step only.
			ag.m_recurse = false;
			if (next == null)
			{
				ag.m_done = true;
				return false;
			}
			ag.m_walk = next;
			boolean match;
			if (ag.m_band == null || ag.m_band.equals(""))
				match = true;
			else
			{
				// A row without a [Bandname] value never matches; names compare ignoring case.
				Object name = next.getProperty("[Bandname]");
				match = (name != null && ag.m_band.equalsIgnoreCase(name.toString()));
			}
			if (match)
			{
				if (ag.m_cacheStore != null && ag.m_cacheStore.getAggrOrdinals(ag.m_syntax) == null)
					new AggrEvent(getStore(next, false), ag.m_cacheStore);
				ag.m_bandStart = next;
				ag.m_row = next;
				ag.m_inBand = true;
				ag.m_found = true;
				return true;
			}
		}
	}

	/**
	 * @return the cursor on the current row
	 */
	public static DataCursor dataCursor(Object ob)
	{
		return ((AgAggr) ob).m_row;
	}

	/**
	 * @return the value of a column, given by its ordinal, of the row at the cursor
	 */
	public static Object dataObject(Object ob, int ordinal, DataCursor cursor)
	{
		AgAggr ag = (AgAggr) ob;
		// Each ordinal is recorded once: reading 3, 5 and 3 leaves {3, 5}, after -2 for COUNT(*).
		for (int i = 0; i < ag.m_ordinals.length; i++)
		{
			if (ag.m_ordinals[i] == ordinal)
				return cursor.getStore().getProperty(cursor, ordinal);
		}
		int[] ords = new int[ag.m_ordinals.length + 1];
		System.arraycopy(ag.m_ordinals, 0, ords, 0, ag.m_ordinals.length);
		ords[ag.m_ordinals.length] = ordinal;
		ag.m_ordinals = ords;
		return cursor.getStore().getProperty(cursor, ordinal);
	}

	/**
	 * @return the value of a named column of the row at the cursor; a qualified name is
	 *         looked up by its last part
	 */
	public static Object dataObject(Object ob, String name, DataCursor cursor)
	{
		// "t.amount" is looked up as "amount"; named reads are not recorded in m_ordinals.
		int dot = name.lastIndexOf('.');
		if (dot != -1)
			name = name.substring(dot + 1);
		return cursor.getStore().getProperty(cursor, name);
	}

	/**
	 * Adds the value of the current row.
	 */
	public static void aggregate(Object ob, Object value)
	{
		AgAggr ag = (AgAggr) ob;
		if (ag.m_type == AgExpr.COUNT)
		{
			// COUNT(*) counts every row, COUNT of a column only its non-null values.
			if (ag.m_countStar || value != null)
				ag.m_count++;
			return;
		}
		if (value == null)
			return;
		// The first non-null value fixes the kind for the whole run.
		if (ag.m_kind == 0)
			ag.start(value);
		switch (ag.m_type)
		{
			case AgExpr.SUM:
				if (ag.m_kind == 'l')
					ag.m_lSum += ((Number) value).longValue();
				else if (ag.m_kind == 'N')
					ag.m_decSum = ag.m_decSum.add((BigDecimal) value);
				else
					ag.m_dSum += ((Number) value).doubleValue();
				break;
			case AgExpr.AVG:
				// Nulls are not counted: 2, null and 4 average to 3.0.
				ag.m_count++;
				ag.m_dSum += ((Number) value).doubleValue();
				break;
			case AgExpr.MAX:
				if (ag.m_value == null || compare(ag.m_value, value) < 0)
					ag.m_value = value;
				break;
			case AgExpr.MIN:
				if (ag.m_value == null || compare(ag.m_value, value) > 0)
					ag.m_value = value;
				break;
		}
	}

	/**
	 * Takes the kind of the values from the first one, and the evaluator's starting values:
	 * a numeric maximum starts at 0 and a double or long minimum at the largest value.
	 */
	private void start(Object value)
	{
		if (value instanceof BigDecimal)
		{
			m_kind = 'N';
			// A zero of scale 0, also the starting value of a decimal MAX.
			m_decSum = new BigDecimal(0.0d);
			if (m_type == AgExpr.MAX)
				m_value = m_decSum;
		}
		else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
		{
			m_kind = 'l';
			if (m_type == AgExpr.MAX)
				m_value = new Long(0);
			else if (m_type == AgExpr.MIN)
				m_value = new Long(Long.MAX_VALUE);
		}
		else if (value instanceof Number)
		{
			m_kind = 'd';
			if (m_type == AgExpr.MAX)
				m_value = new Double(0.0d);
			else if (m_type == AgExpr.MIN)
				m_value = new Double(Double.MAX_VALUE);
		}
		else
			m_kind = 'o';
	}

	private static int compare(Object v1, Object v2)
	{
		// The first argument's class decides; the second is cast to the same kind, and anything
		// not numeric or a string must be a Date.
		if (v1 instanceof BigDecimal)
			return ((BigDecimal) v1).compareTo((BigDecimal) v2);
		if (v1 instanceof Number)
		{
			if (v1 instanceof Long)
				return Long.compare(((Long) v1).longValue(), ((Number) v2).longValue());
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		}
		if (v1 instanceof String)
			return AgCompare.evaluate((String) v1, (String) v2);
		return ((Date) v1).compareTo((Date) v2);
	}

	/**
	 * Computes the result once the rows are done, and caches a non-null result.
	 */
	public static void evaluate(Object ob)
	{
		AgAggr ag = (AgAggr) ob;
		// A cached result is kept; with no matching row the result stays null, even for COUNT.
		if (ag.m_result != null || !ag.m_found)
			return;
		switch (ag.m_type)
		{
			case AgExpr.COUNT:
				ag.m_result = new Long(ag.m_count);
				break;
			case AgExpr.AVG:
				// The count is 0 when every value was null.
				ag.m_result = (ag.m_count == 0) ? null : new Double(ag.m_dSum / ag.m_count);
				break;
			case AgExpr.SUM:
				// When every value was null, or the values are not numbers, SUM stays null.
				if (ag.m_kind == 'l')
					ag.m_result = new Long(ag.m_lSum);
				else if (ag.m_kind == 'N')
					ag.m_result = ag.m_decSum;
				else if (ag.m_kind == 'd')
					ag.m_result = new Double(ag.m_dSum);
				break;
			default:
				ag.m_result = ag.m_value;
				// Widened so MIN and MAX give a Long or Double, as SUM does.
				if (ag.m_result instanceof Integer || ag.m_result instanceof Short || ag.m_result instanceof Byte)
					ag.m_result = new Long(((Number) ag.m_result).longValue());
				else if (ag.m_result instanceof Float)
					ag.m_result = new Double(((Number) ag.m_result).doubleValue());
				break;
		}
		// Null results are not cached and are worked out again on the next call.
		if (ag.m_result != null && ag.m_cacheStore != null)
			ag.m_cacheStore.setAggrCache(ag.m_syntax, ag.m_result, ag.m_ordinals);
	}

	/**
	 * @return the aggregate's result, or null
	 */
	public static Object result(Object ob)
	{
		return ((AgAggr) ob).m_result;
	}

	/**
	 * Depth-first step below the top cursor: the first child, then the next sibling, then the
	 * next sibling of the nearest ancestor; with recurse the first two steps are skipped.
	 */
	private DataCursor nextRow(DataCursor at, boolean recurse)
	{
		// Works on a copy so the caller's cursor stays put.
		DataCursor c = at.copyCursor();
		if (!recurse && c.gotoChildNT())
			return c;
		if (!recurse && c.gotoNextNT())
			return c;
		// Climbs no higher than the top cursor, so its siblings are never visited.
		while (c.gotoParent() && !c.equals(m_top))
		{
			if (c.gotoNextNT())
				return c;
		}
		return null;
	}

	/**
	 * The next row while it stays in the same store.
	 */
	private static DataCursor nextRowInBand(DataCursor at)
	{
		DataCursor c = at.copyCursor();
		DataStore store = c.getStore();
		// Stops at the last sibling or where the next row lies in another store.
		if (c.gotoNextNT() && store == c.getStore())
			return c;
		return null;
	}

	/**
	 * The store of the rows under the object at the cursor (with firstChild, of its first child
	 * row), or null.
	 */
	private static DataStore getStore(DataCursor cursor, boolean firstChild)
	{
		Object o = cursor.getObject();
		// Only an object at the cursor that is itself a DataCursor has rows under it.
		if (!(o instanceof DataCursor))
			return null;
		DataCursor c = ((DataCursor) o).copyCursor();
		if (!firstChild)
			return c.getStore();
		// With firstChild, an object without child rows gives null.
		return c.gotoChildNT() ? c.getStore() : null;
	}
}
