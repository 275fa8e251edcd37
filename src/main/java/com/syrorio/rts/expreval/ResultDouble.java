package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.DataCursor;

import java.math.BigDecimal;

/**
 * This class is responsible for running expressions that should evaluate
 * to a double. It does the math and string conversion that results to a
 * double.
 *
 * @see		ResultBool
 * @see		GetData
 * @see		TreeExpression
 */

final class ResultDouble
{
	/**
	 * Shared by the recursive calls. Each case assigns it only after its operands are evaluated,
	 * because evaluating a child overwrites it.
	 */
	private double		m_result;		// result
	private GetData		m_getData;		// gets the actual data
	/**
	 * May be null, in which case data items are always read through m_getData.
	 */
	private DataCursor	m_dc;			// cursor to use for aggr functions

	/**
	 * Static initializer. Callers are to quick run an expression tree and get
	 * a double result.
	 * @param getData		data access class.
	 * @param dc			optional param (pass null if not used), used for
	 * 						evaluating aggregate expressions and is used in
	 * 						determining subtotal context.
	 * @return a result double
	 */
	static public ResultDouble init(GetData getData, DataCursor dc)
	{
		return new ResultDouble(getData, dc);
	}

	/**
	 * Constructor
	 * @param getData	data access class.
	 * @param dc		optional param (pass null if not used), used for
	 * 					evaluating aggregate expressions and is used in
	 * 					determining subtotal context.
	 */
	private ResultDouble(GetData getData, DataCursor dc)
	{
		m_getData = getData;
		m_dc = dc;	// save away the cursor
	}

	// Evaluate the expression to get a double.
	protected double evaluateExpression(TreeExpression expr)
		throws Exception
	{
		switch( expr.getNodeType() )
		{
			// data items
			case 0:
			{
				/* Inside an aggregate expression the value comes from */
				/* the cursor, otherwise from the data access class.   */
				Object dataObj = null;

				// Inside an aggregate with a cursor present, the value comes from the cursor,
				// otherwise from the data access class. The other data item cases follow the same
				// rule.
				if( (m_dc != null) && ((ExprName)expr).isInAggr() )
				{
					dataObj = ResultAggr.getDataObject((ExprName)expr,
														m_dc);
				}
				else
				{
					dataObj = m_getData.getData(((ExprName)expr).getColid());
				}

				if( dataObj == null )
				{
					throw(new Exception());
				}

				// Any Number subclass is accepted here and widened to double.
				m_result = ((Number)dataObj).doubleValue();	// get the value

				break;
			}

			case 20:
			{
				Object dataObj = null;

				if( (m_dc != null) && ((ExprName)expr).isInAggr() )
				{
					dataObj = ResultAggr.getDataObject((ExprName)expr,
														m_dc);
				}
				else
				{
					dataObj = m_getData.getData(((ExprName)expr).getColid());
				}

				if( dataObj == null )
				{
					throw(new Exception());
				}

				// This node requires a Long. Any other type fails the cast with a
				// ClassCastException.
				m_result = ((Long)dataObj).longValue();

				break;
			}

			case 30:
			{
				Object dataObj = null;

				if( (m_dc != null) && ((ExprName)expr).isInAggr() )
				{
					dataObj = ResultAggr.getDataObject((ExprName)expr,
														m_dc);
				}
				else
				{
					dataObj = m_getData.getData(((ExprName)expr).getColid());
				}

				if( dataObj == null )
				{
					throw(new Exception());
				}

				// A Float is widened, so 0.1f becomes 0.10000000149011612, not 0.1.
				if( dataObj instanceof Double )
					m_result = ((Double)dataObj).doubleValue();
				else
					m_result = ((Float)dataObj).floatValue();

				break;
			}

			case 40:
			{
				Object dataObj = null;

				if( (m_dc != null) && ((ExprName)expr).isInAggr() )
				{
					dataObj = ResultAggr.getDataObject((ExprName)expr,
														m_dc);
				}
				else
				{
					dataObj = m_getData.getData(((ExprName)expr).getColid());
				}

				if( dataObj == null )
				{
					throw(new Exception());
				}

				m_result = ((Double)dataObj).doubleValue();

				break;
			}

			case 60:
			{
				Object dataObj = null;

				if( (m_dc != null) && ((ExprName)expr).isInAggr() )
				{
					dataObj = ResultAggr.getDataObject((ExprName)expr,
														m_dc);
				}
				else
				{
					dataObj = m_getData.getData(((ExprName)expr).getColid());
				}

				if( dataObj == null )
				{
					throw(new Exception());
				}

				// The BigDecimal goes through its string form to reach a double. For example,
				// 12.50 gives "12.50", which gives 12.5. A string with an exponent such as "1E+3"
				// also parses, giving 1000.0.
				String dval = ((BigDecimal)dataObj).toString();

				m_result = (new Double(dval)).doubleValue();

				break;
			}

			// constants
			case 320:
			{
				m_result = ((ExprConstantDouble)expr).getValue();

				break;
			}

			case 340:
			{
				String dval = ((ExprConstantDecimal)expr).getValue().toString();

				m_result = (new Double(dval)).doubleValue();
				break;
			}

			case 360:
			{
				m_result = ((ExprConstantInt)expr).getValue();

				break;
			}

			case 380:
			{
				m_result = ((ExprConstantLong)expr).getValue();

				break;
			}

			// aggregates
			case 620:		/*fall*/
			case 680:		/*fall*/
			case 920:		/*fall*/
			case 1060:		/*fall*/
			case 1200:		/*fall*/
			case 1340:
			{
				// The aggregate evaluator must return a Double for these node types. A null result
				// throws.
				Object dataObj = ResultAggr.init(m_dc).evaluateExpression(expr);

				if( dataObj == null )
					throw new Exception();

				m_result = ((Double)dataObj).doubleValue();
				break;
			}

			// long aggregates
			case 640:		/*fall*/
			case 700:		/*fall*/
			case 940:		/*fall*/
			case 1080:		/*fall*/
			case 1220:		/*fall*/
			case 1360:
			{
				Object dataObj = ResultAggr.init(m_dc).evaluateExpression(expr);

				if( dataObj == null )
					throw new Exception();

				m_result = ((Long)dataObj).longValue();
				break;
			}

			// decimal aggregates
			case 660:		/*fall*/
			case 960:		/*fall*/
			case 1100:		/*fall*/
			case 1240:		/*fall*/
			case 1380:
			{
				Object dataObj = ResultAggr.init(m_dc).evaluateExpression(expr);

				if( dataObj == null )
					throw new Exception();

				String dval = ((BigDecimal)dataObj).toString();

				m_result = (new Double(dval)).doubleValue();
				break;
			}

			// integer functions
			case 1600:		/*fall*/
			case 1860:		/*fall*/
			case 1880:		/*fall*/
			case 2240:		/*fall*/
			case 2420:		/*fall*/
			case 2440:		/*fall*/
			case 2500:		/*fall*/
			case 2560:		/*fall*/
			case 2640:		/*fall*/
			case 2660:		/*fall*/
			case 2720:		/*fall*/
			case 3100:
			{
				// A result equal to Integer.MAX_VALUE is taken as the marker. Every other value is
				// returned with its sign, so -7 gives -7.0.
				int ival = ResultInt.init(
										m_getData, m_dc).evaluateExpression(expr);

				if( ival >= Integer.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = ival;

				break;
			}

			// long functions
			case 2140:		/*fall*/
			case 3000:		/*fall*/
			case 3120:
			{
				long lval = ResultLong.init(
									m_getData, m_dc).evaluateExpression(expr);

				// Long.MAX_VALUE is taken as the marker. Every other value is returned with its
				// sign as a double.
				if( lval >= Long.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = lval;

				break;
			}

			case 3060:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = (dval >= 0L) ? dval : -dval;

				break;
			}

			case 3140:
			{
				BigDecimal dval = ResultDecimal.init(m_getData,
												m_dc).evaluateExpression(
										(TreeExpression)expr.getHead());

				// A null decimal becomes the marker. Otherwise the absolute value is converted
				// through its string form.
				if( dval != null )
				{
					String str = dval.abs().toString();

					m_result = (new Double(str)).doubleValue();
				}
				else
				{
					m_result = Double.MAX_VALUE;
				}

				break;
			}

			// double functions
			case 1900:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.ceil(dval);

				break;
			}

			case 1940:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.acos(dval);

				break;
			}

			case 1960:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.asin(dval);

				break;
			}

			case 1980:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.atan(dval);

				break;
			}

			case 2000:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();

				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				// A zero second argument is reported as the marker rather than passed to
				// Math.atan2. So (1, 0) gives Double.MAX_VALUE, not pi/2.
				if( (dval1 >= Double.MAX_VALUE) ||
					(dval2 >= Double.MAX_VALUE) ||
					(dval2 == 0L) )
				{
					m_result = Double.MAX_VALUE;
				}
				else
					m_result = Math.atan2(dval1, dval2);

				break;
			}

			case 1920:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result =  Math.cos(dval);

				break;
			}

			// parse string arguments into a double
			case 2020:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				ResultString rs = ResultString.init(m_getData, m_dc);
				String str = rs.evaluateExpression(head);
				TreeExpression arg2 = (TreeExpression)head.getNext();

				// When the first string is null, the result is the marker.
				m_result = Double.MAX_VALUE;
				if( str != null )
				{
					String str2 = rs.evaluateExpression(arg2);
					TreeExpression arg3 = (TreeExpression)arg2.getNext();

					// With two arguments, only the string and the second string are passed. A
					// third argument adds an int. A fifth argument switches to the long form,
					// which then needs a sixth and a seventh.
					if( arg3 == null )
					{
						// The cast requires AgParse to return a Double for this call; unboxing a
						// null result would throw.
						m_result = (Double)AgParse.parse(100, str, str2);
					}
					else
					{
						int ival = ResultInt.init(
								m_getData, m_dc).evaluateExpression(arg3);
						TreeExpression arg4 = (TreeExpression)arg3.getNext();
						TreeExpression arg5 =
								(arg4 != null) ? (TreeExpression)arg4.getNext() : null;

						if( arg5 != null )
						{
							TreeExpression arg6 = (TreeExpression)arg5.getNext();
							TreeExpression arg7 = (TreeExpression)arg6.getNext();

							m_result = (Double)AgParse.parse(100, str, str2, ival, -1,
									rs.evaluateExpression(arg5),
									rs.evaluateExpression(arg6),
									rs.evaluateExpression(arg7), null);
						}
						else
						{
							m_result = (Double)AgParse.parse(100, str, str2, ival);
						}
					}
				}

				break;
			}

			case 2040:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
				{
					// e raised to the power of dval
					m_result = Math.pow(Math.exp(1d), dval);
				}

				break;
			}

			case 2060:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				if( dval1 >= Double.MAX_VALUE || dval2 >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.pow(dval1, dval2);

				break;
			}

			case 2080:
			{
				double dval = evaluateExpression( (TreeExpression)expr.getHead() );

				// Non-integral inputs give the marker, and so do negative inputs and inputs of 171
				// or more. 171! overflows a double, while 170! is about 7.26e306. Zero gives 1.
				// For example, 5 gives 1*2*3*4*5 = 120, and 4.5 gives Double.MAX_VALUE.
				if( dval > 0 && dval < 1 )
				{
					m_result = Double.MAX_VALUE;
				}
				else
				{
					double df = Math.floor(dval);

					// Only an input of exactly 0 reaches this branch, because inputs in (0,1) were
					// handled above and negative inputs floor to -1 or lower.
					if( df == 0.0 )
					{
						m_result = 1;
					}
					else if( dval >= Double.MAX_VALUE ||
						df <= 0 || df != dval || df >= 171 )
					{
						m_result = Double.MAX_VALUE;
					}
					else
					{
						m_result = 1;

						for( double i = 2; i <= df; i++ )
						{
							m_result *= i;
						}
					}
				}

				break;
			}

			case 2100:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.floor(dval);

				break;
			}

			case 2120:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.log(dval);

				break;
			}

			case 2180:
			{
				m_result = Math.PI;
				break;
			}

			case 2200:
			{
				m_result = Math.random();
				break;
			}

			case 2220:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = (double)Math.round(dval); //  nearest integer

				break;
			}

			case 2260:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result =  Math.sin(dval);

				break;
			}

			case 2280:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				// Negative inputs give the marker instead of NaN.
				if( dval >= Double.MAX_VALUE || dval < 0L )
					m_result = Double.MAX_VALUE;
				else
				{
					if( dval == 0L )
						m_result = 0L;
					else
						m_result = Math.sqrt(dval);
				}

				break;
			}

			case 2300:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());

				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = Math.tan(dval);

				break;
			}

			// conditional functions
			case 5540:
			{
				// The children form a chain: condition, then-value, else-value. Only the chosen
				// branch is evaluated, so the other branch may contain values that would fail.
				TreeExpression head = (TreeExpression)expr.getHead();

				// If expression is not true then try next expression
				if( ResultBool.init(m_getData, m_dc).evaluateExpression(head) )
				{
					TreeExpression tail = (TreeExpression)head.getNext();
					// Return the tail expression.
					m_result = evaluateExpression(tail);
				}
				else
				{
					TreeExpression tail =
							(TreeExpression)((TreeExpression)head.getNext()).getNext();
					m_result = evaluateExpression(tail);
				}

				break;
			}

			case 5560:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();

				// If expression is not true then try next expression
				if( ResultBool.init(m_getData, m_dc).evaluateExpression(head) )
				{
					// Return the tail expression value which is going to be an int.
					m_result = ResultInt.init(
							m_getData, m_dc).evaluateExpression(tail);
				}
				else
				{
					tail = (TreeExpression)tail.getNext();
					// Return the tail expression value which is going to be an int.
					m_result = ResultInt.init(
							m_getData, m_dc).evaluateExpression(tail);
				}

				break;
			}

			case 5580:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();

				// If expression is not true then try next expression
				if( ResultBool.init(m_getData, m_dc).evaluateExpression(head) )
				{
					// Return the tail expression value which is going to be an long.
					m_result = ResultLong.init(
							m_getData, m_dc).evaluateExpression(tail);
				}
				else
				{
					tail = (TreeExpression)tail.getNext();
					// Return the tail expression value which is going to be an long.
					m_result = ResultLong.init(
							m_getData, m_dc).evaluateExpression(tail);
				}

				break;
			}

			case 5600:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();

				// If expression is not true then try next expression
				if( ResultBool.init(m_getData, m_dc).evaluateExpression(head) )
				{
					// Return the tail expression value which is going to be x.
					String dval = ResultDecimal.init(
							m_getData, m_dc).evaluateExpression(tail).toString();

					m_result = (new Double(dval)).doubleValue();
				}
				else
				{
					tail = (TreeExpression)tail.getNext();
					// Return the tail expression value which is going to be x.
					String dval =
						ResultDecimal.init(m_getData, m_dc).evaluateExpression(
							tail).toString();

					m_result = (new Double(dval)).doubleValue();
				}

				break;
			}

			// unary operator
			case 6500:
			{
				double dval = evaluateExpression((TreeExpression)expr.getHead());
				// The marker is not negated, so it keeps its meaning as "no value".
				if( dval >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = -dval;	// use the minus

				break;
			}

			// operators
			case 6520:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				if( dval1 >= Double.MAX_VALUE || dval2 >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = dval1 * dval2;

				break;
			}

			case 6540:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				if( dval1 >= Double.MAX_VALUE || dval2 >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = dval1 + dval2;

				break;
			}

			case 6560:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				if( dval1 >= Double.MAX_VALUE || dval2 >= Double.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = dval1 - dval2;

				break;
			}

			case 6580:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				// Division or remainder by zero gives the marker instead of Infinity or NaN.
				if( dval1 >= Double.MAX_VALUE ||
					dval2 >= Double.MAX_VALUE || dval2 == 0L )
					m_result = Double.MAX_VALUE;
				else
					m_result = dval1/dval2;

				break;
			}

			case 6600:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				double dval1 = evaluateExpression(head);
				double dval2 = evaluateExpression(tail);

				if( dval1 >= Double.MAX_VALUE ||
					dval2 >= Double.MAX_VALUE || dval2 == 0L )
					m_result = Double.MAX_VALUE;
				else
					m_result = dval1 % dval2;

				break;
			}

			case 6620:
			{
				int ival = ResultInt.init(
								m_getData, m_dc).evaluateExpression(
										(TreeExpression)expr.getHead());

				// Only the positive int limit is treated as the marker. Negating an int is done in
				// int arithmetic, so Integer.MIN_VALUE stays negative.
				if( ival >= Integer.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = -ival;	// use the minus(-)

				break;
			}

			case 6640:
			{
				long lval = ResultLong.init(
								m_getData,
								m_dc).evaluateExpression((TreeExpression)expr.getHead());

				// Negation is done in long arithmetic, so Long.MIN_VALUE stays Long.MIN_VALUE.
				if( lval >= Long.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = -lval;	// use the minus(-)

				break;
			}

			case 6660:
			{
				BigDecimal xval = ResultDecimal.init(m_getData,
									m_dc).evaluateExpression((TreeExpression)expr.getHead());

				if( xval != null )
				{
					String str = xval.negate().toString();

					m_result = (new Double(str)).doubleValue();
				}
				else
				{
					m_result = Double.MAX_VALUE;
				}

				break;
			}

			// integer ops as longs
			case 6680:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				// Both operands use one long evaluator. The head is evaluated before the tail, and
				// the long result is computed before conversion, so overflow wraps in long
				// arithmetic. For example, Long.MAX_VALUE - 1 plus 2 wraps to a negative number.
				ResultLong rl = ResultLong.init(m_getData, m_dc);
				long lval1 = rl.evaluateExpression(head);
				long lval2 = rl.evaluateExpression(tail);

				if( lval1 >= Long.MAX_VALUE || lval2 >= Long.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = lval1 * lval2;

				break;
			}

			case 6700:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				// Both operands use one decimal evaluator. The result is exact in BigDecimal and
				// is rounded only when it is converted through its string form. If either operand
				// is null, the result is the marker.
				ResultDecimal rd = ResultDecimal.init(m_getData, m_dc);
				BigDecimal xval1 = rd.evaluateExpression(head);
				BigDecimal xval2 = rd.evaluateExpression(tail);

				if( xval1 != null && xval2 != null )
				{
					String str = xval1.multiply(xval2).toString();

					m_result = (new Double(str)).doubleValue();
				}
				else
				{
					m_result = Double.MAX_VALUE;
				}

				break;
			}

			case 6720:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				ResultLong rl = ResultLong.init(m_getData, m_dc);
				long lval1 = rl.evaluateExpression(head);
				long lval2 = rl.evaluateExpression(tail);

				if( lval1 >= Long.MAX_VALUE || lval2 >= Long.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = lval1 + lval2;

				break;
			}

			case 6740:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				ResultDecimal rd = ResultDecimal.init(m_getData, m_dc);
				BigDecimal xval1 = rd.evaluateExpression(head);
				BigDecimal xval2 = rd.evaluateExpression(tail);

				if( xval1 != null && xval2 != null )
				{
					String str = xval1.add(xval2).toString();

					m_result = (new Double(str)).doubleValue();
				}
				else
				{
					m_result = Double.MAX_VALUE;
				}

				break;
			}

			case 6760:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				ResultLong rl = ResultLong.init(m_getData, m_dc);
				long lval1 = rl.evaluateExpression(head);
				long lval2 = rl.evaluateExpression(tail);

				if( lval1 >= Long.MAX_VALUE || lval2 >= Long.MAX_VALUE )
					m_result = Double.MAX_VALUE;
				else
					m_result = lval1 - lval2;

				break;
			}

			case 6780:
			{
				TreeExpression head = (TreeExpression)expr.getHead();
				TreeExpression tail = (TreeExpression)head.getNext();
				ResultDecimal rd = ResultDecimal.init(m_getData, m_dc);
				BigDecimal xval1 = rd.evaluateExpression(head);
				BigDecimal xval2 = rd.evaluateExpression(tail);

				if( xval1 != null && xval2 != null )
				{
					String str = xval1.subtract(xval2).toString();

					m_result = (new Double(str)).doubleValue();
				}
				else
				{
					m_result = Double.MAX_VALUE;
				}

				break;
			}

			case 7020:
			{
				// The node passes its single child's value through unchanged.
				m_result = evaluateExpression((TreeExpression)expr.getHead());

				break;
			}

			default:
			{
				// Unlisted node types yield the marker instead of throwing.
				m_result = Double.MAX_VALUE;
				break;
			}
		}

		return m_result;
	}
}
