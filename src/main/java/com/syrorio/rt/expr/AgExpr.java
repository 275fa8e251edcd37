package com.syrorio.rt.expr;

/**
 * The kinds of aggregate that generated expression code hands to AgAggr.init; the values are
 * the expression language's node types of the functions.
 */
public final class AgExpr
{
	/**
	 * Generated code passes these values to AgAggr.init, which switches on them; they must keep
	 * these values.
	 */
	public static final int SUM = 620;
	public static final int AVG = 680;
	public static final int COUNT = 700;
	public static final int MAX = 920;
	public static final int MIN = 1060;
	public static final int SMALL = 1200;
	public static final int LARGE = 1340;

	private AgExpr()
	{
	}
}
