/*
 * Folds constant subexpressions of an expression tree into single constant nodes, rewriting the
 * tree in place. The static entry point builds an instance that holds the optional GetData, then
 * calls evaluateExpression, which recurses into operands first so that each node sees
 * already-folded children. When the operands a node type needs are constant, the node evaluates
 * itself, makeExpr wraps the value in a constant node of the node's native type, and removeOper
 * splices that node into the old node's place among its siblings. Several node types fold only
 * when a GetData was supplied, and checkDivideByZero and checkNegativeArg raise errors before
 * certain evaluations.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rts.expreval.Constants;
import com.syrorio.rts.expreval.ExprConstantBool;
import com.syrorio.rts.expreval.ExprConstantDate;
import com.syrorio.rts.expreval.ExprConstantDateTime;
import com.syrorio.rts.expreval.ExprConstantDecimal;
import com.syrorio.rts.expreval.ExprConstantDouble;
import com.syrorio.rts.expreval.ExprConstantInt;
import com.syrorio.rts.expreval.ExprConstantLong;
import com.syrorio.rts.expreval.ExprConstantString;
import com.syrorio.rts.expreval.ExprConstantTime;
import com.syrorio.rts.expreval.GetData;
import com.syrorio.rts.expreval.TreeExpression;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public final class ResultOptimize
{
	/**
	 * Data source for the cases that need it; when null those cases keep their node, and the 2020
	 * group only validates.
	 */
	private GetData m_getData;
	/**
	 * Native type of the root expression, captured at construction.
	 */
	private int     m_type;

	/**
	 * Callers must use the returned node: when the root itself folds it has no parent, so
	 * removeOper neither detaches it nor links the new constant anywhere, and the return value is
	 * the only reference to the result.
	 */
	public static final TreeExpression expressionOptimize
     (TreeExpression expr, GetData getData)
		throws ExprException
	{
		ResultOptimize	o = new ResultOptimize(getData, expr);

		expr = o.evaluateExpression(expr);

		return expr;
	}

	private ResultOptimize(GetData getData, TreeExpression expr)
	{
		m_getData = getData;
		m_type = expr.getNativeExpressionType();
	}

	/**
	 * Returns expr itself or the node now standing in its place. Each case reads the next operand
	 * from the node returned for the previous one, because removeOper puts a folded child at the
	 * same sibling position as the original.
	 */
	protected TreeExpression evaluateExpression(final TreeExpression expr)
		throws ExprException
	{
		// The same locals hold different operands in different cases.
		TreeExpression lhs = null;
		TreeExpression opr = null;
		TreeExpression rhs = null;

		TreeExpression valB = null;
		TreeExpression valL = null;
		TreeExpression valR = null;
		TreeExpression prop = null;
		TreeExpression findX = null;
		TreeExpression dpth = null;

		// Defaults to expr, so every case that does not fold returns the node unchanged.
		TreeExpression retc = expr;
		int type = expr.getNodeType();

		switch (type)
		{
		 // Logical AND of two operands
		 case 500:
			lhs = evaluateExpression((TreeExpression)expr.getHead());
			opr = evaluateExpression((TreeExpression)lhs.getNext());

			// A false constant left operand decides the result even when the right is not
			// constant; a true one folds only if the right is constant too, and otherwise the node
			// keeps both operands.
			if ( Constants.isConstantType(lhs.getNodeType()) )
			{
				// Constants need no data, so both arguments are null; the cast assumes a boolean
				// operand.
				Boolean valB1 = (Boolean)lhs.evaluateExpression(null, null);
				if ( !valB1.booleanValue() )
				{
					retc =
					  makeExpr(expr, Boolean.FALSE);

					// The operands are detached before the replacement is spliced in, so none of
					// them stays under the folded node.
					opr.remove();
					lhs.remove();
					removeOper(expr, retc);
				}
				else
				{
					// Example: true and false gives a FALSE constant, true and true gives TRUE.
					if ( Constants.isConstantType(opr.getNodeType()) )
					{
						valB1 = (Boolean)opr.evaluateExpression(null, null);

						if ( valB1.booleanValue() )
						{
							retc =
							  makeExpr(expr, Boolean.TRUE);
						}
						else
						{
							retc =
							  makeExpr(expr, Boolean.FALSE);
						}

						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
				}
			}
			else
			{
				// Only a false right constant decides here; a true one beside a non-constant left
				// operand leaves the node as it is.
				if ( Constants.isConstantType(opr.getNodeType()) )
				{
					Boolean valB1 = (Boolean)opr.evaluateExpression(null, null);

					if ( !valB1.booleanValue() )
					{
						retc =
						  makeExpr(expr, Boolean.FALSE);

						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
				}
			}
			break;

		// Logical OR of two operands
		case 520:
			lhs = evaluateExpression((TreeExpression)expr.getHead());
			opr = evaluateExpression((TreeExpression)lhs.getNext());

			// Mirrors the case above with true as the deciding value.
			if ( Constants.isConstantType(lhs.getNodeType()) )
			{
				Boolean valB1 = (Boolean)lhs.evaluateExpression(null, null);
				if ( valB1.booleanValue() )
				{
					retc =
					  makeExpr(expr, Boolean.TRUE);

					opr.remove();
					lhs.remove();
					removeOper(expr, retc);
				}
				else
				{
					if ( Constants.isConstantType(opr.getNodeType()) )
					{
						// With a false left constant the result is the right constant's own value,
						// e.g. false or true folds to TRUE.
						retc =
						  makeExpr(expr, opr.evaluateExpression(null, null));

						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
				}
			}
			else
			{
				// A true right constant decides even when the left is not constant.
				if ( Constants.isConstantType(opr.getNodeType()) )
				{
					Boolean valB1 = (Boolean)opr.evaluateExpression(null, null);

					if ( valB1.booleanValue() )
					{
						retc =
						  makeExpr(expr, Boolean.TRUE);

						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
				}
			}
			break;

		// Unary operations: fold when the single operand is constant
		case 540:
		case 1580:
		case 1600:
		case 1620:
		case 1720:
		case 1800:
		case 1820:
		case 1900:
		case 1920:
		case 1940:
		case 1960:
		case 1980:
		case 2040:
		case 2080:
		case 2100:
		case 2120:
		case 2220:
		case 2240:
		case 2260:
		case 2280:
		case 3060:
		case 3100:
		case 3120:
		case 3140:
		case 5723:
		case 6500:
		case 6620:
		case 6640:
		case 6660:
			// The single operand is folded first; the node itself is then evaluated with null
			// data.
			lhs = evaluateExpression((TreeExpression)expr.getHead());

			if ( Constants.isConstantType(lhs.getNodeType()) )
			{
				// For these three types a constant below zero raises ERR_NEGATIVE_ARG before
				// evaluation.
				if ( type == 2080 || type == 2120 || type == 2280 )
					checkNegativeArg(lhs);

				retc =
				  makeExpr(expr, expr.evaluateExpression(null, null));
				lhs.remove();
				removeOper(expr, retc);
			}
			break;

		// Binary operations: fold when both operands are constant
		case 1500:
		case 2000:
		case 2060:
		case 4000:
		case 4020:
		case 4040:
		case 4060:
		case 4080:
		case 4100:
		case 4120:
		case 4140:
		case 4160:
		case 4180:
		case 4200:
		case 4220:
		case 4240:
		case 4260:
		case 4280:
		case 4300:
		case 4320:
		case 4340:
		case 4360:
		case 4380:
		case 4400:
		case 4420:
		case 4440:
		case 4460:
		case 4480:
		case 4500:
		case 4520:
		case 4540:
		case 4560:
		case 4580:
		case 4600:
		case 4620:
		case 4640:
		case 4660:
		case 4680:
		case 4700:
		case 4720:
		case 4740:
		case 4760:
		case 4780:
		case 4800:
		case 4820:
		case 4840:
		case 4860:
		case 4880:
		case 4900:
		case 4920:
		case 4940:
		case 4960:
		case 4980:
		case 5520:
		case 6520:
		case 6540:
		case 6560:
		case 6600:
		case 6680:
		case 6700:
		case 6720:
		case 6740:
		case 6760:
		case 6780:
			// Both operand references are taken before either is evaluated; the right one stays
			// valid because folding the left only replaces the left node.
			lhs = (TreeExpression)expr.getHead();
			opr = (TreeExpression)lhs.getNext();

			lhs = evaluateExpression(lhs);
			rhs = evaluateExpression(opr);

			if ( Constants.isConstantType(lhs.getNodeType()) &&
			     Constants.isConstantType(rhs.getNodeType()) )
			{
				// For these two types a zero right constant raises ERR_DIVISION_BY_ZERO before
				// evaluation.
				if ( type == 6600 || type == 2000 )
					checkDivideByZero(rhs);

				retc =
				  makeExpr(expr, expr.evaluateExpression(null, null));
				rhs.remove();
				lhs.remove();
				removeOper(expr, retc);
			}
			break;

		// Operations with three operands
		case 1700:
		case 5800:
		case 5820:
		case 5840:
		case 5860:
		case 5880:
		case 5900:
		case 5920:
		case 5940:
			// Folds only when all three operands are constant.
			lhs = evaluateExpression((TreeExpression)expr.getHead());
			rhs = evaluateExpression((TreeExpression)lhs.getNext());
			opr = evaluateExpression((TreeExpression)rhs.getNext());

			if ( Constants.isConstantType(lhs.getNodeType()) &&
			     Constants.isConstantType(rhs.getNodeType()) &&
			     Constants.isConstantType(opr.getNodeType()) )
			{
				retc =
				  makeExpr(expr, expr.evaluateExpression(null, null));
				opr.remove();
				rhs.remove();
				lhs.remove();
				removeOper(expr, retc);
			}
			break;

		// Two operands and an optional third one
		case 1780:

			retc = expr;

			lhs = evaluateExpression((TreeExpression)expr.getHead());
			rhs = evaluateExpression((TreeExpression)lhs.getNext());
			opr = (TreeExpression)rhs.getNext();

			// A missing third operand stays null and counts as constant in the check below.
			opr = (null != opr) ? evaluateExpression(opr) : null;

			if ( Constants.isConstantType(lhs.getNodeType()) &&
			     Constants.isConstantType(rhs.getNodeType()) &&
			     (null == opr ||
			      Constants.isConstantType(opr.getNodeType())) )
			{
				retc =
				  makeExpr(expr, expr.evaluateExpression(null, null));

				if ( opr != null )
					opr.remove();

				rhs.remove();
				lhs.remove();
				removeOper(expr, retc);
			}
			break;

		case 1840:
			// Folds only with data and evaluates against it; the node is replaced as a whole, with
			// no children removed first.
			if ( null != m_getData)
			{
				retc =
				  makeExpr(expr,
				           expr.evaluateExpression(m_getData, null));

				removeOper(expr, retc);
			}
			break;

		// Two operands followed by optional constant arguments
		case 2020:
		case 2140:
		case 2400:
		case 2760:
		case 2880:
			// After two required constant operands comes an optional chain: a third, a fourth,
			// then a group of three that must all be constant once the first of them exists, then
			// an optional last one. Any non-constant link breaks out of the switch with the node
			// unfolded.
			lhs = evaluateExpression((TreeExpression)expr.getHead());
			rhs = evaluateExpression((TreeExpression)lhs.getNext());

			if ( Constants.isConstantType(lhs.getNodeType()) &&
			     Constants.isConstantType(rhs.getNodeType()) )
			{
				findX = (TreeExpression)rhs.getNext();

				if ( findX != null )
				{
					findX = evaluateExpression(findX);
					if ( !Constants.isConstantType(findX.getNodeType()) )
						break;

					valR = (TreeExpression)findX.getNext();
					if ( null != valR)
					{
						valR = evaluateExpression(valR);
						if ( !Constants.isConstantType(valR.getNodeType()) )
							break;

						dpth = (TreeExpression)valR.getNext();
						if ( null != dpth )
						{
							dpth = evaluateExpression(dpth);
							prop = evaluateExpression((TreeExpression)dpth.getNext());
							valL = evaluateExpression((TreeExpression)prop.getNext());
							if ( !Constants.isConstantType(dpth.getNodeType()) ||
								 !Constants.isConstantType(prop.getNodeType()) ||
								 !Constants.isConstantType(valL.getNodeType()) )
							{
								break;
							}

							valB = (TreeExpression)valL.getNext();
							if ( null != valB )
							{
								valB = evaluateExpression(valB);
								if ( !Constants.isConstantType(valB.getNodeType()) )
									break;
							}
						}
					}
				}

				// Evaluated even when m_getData is null, so a null result raises ERR_PARSE with or
				// without data.
				Object valO = expr.evaluateExpression(m_getData, null);

				if ( null == valO )
				{
					throw new ExprException( null
                                           , ExprRsrc.getIC()
										   , ExprRsrc.ERR_PARSE
										   , null
										   , null
										   );
				}

				// Without data the value is only checked, not folded
				if ( null == m_getData )
				{
					break;
				}

				retc =
				  makeExpr(expr, valO);

				// prop and dpth are removed together with valL because all three are set in the
				// same step.
				if ( valB != null )
					valB.remove();
				if ( valL != null )
				{
					valL.remove();
					prop.remove();
					dpth.remove();
				}
				if ( valR != null )
					valR.remove();
				if ( findX != null )
					findX.remove();
				rhs.remove();
				lhs.remove();
				removeOper(expr, retc);
			}
			break;

		case 2180:
			// Folded unconditionally, without looking at the operands; removeOper replaces the
			// node together with its subtree.
			retc =
			  makeExpr(expr, expr.evaluateExpression(null, null));

			removeOper(expr, retc);
			break;

		// Only the first operand is optimized, the node itself is kept
		case 2340:
		case 2360:
		case 2580:
		case 2780:
		case 2860:
			// Only the first operand is optimized, and only when data is present; the node is
			// kept.
			if ( null != m_getData )
			{
				evaluateExpression((TreeExpression)expr.getHead());
			}
			break;

		case 2420:
		case 2440:
		case 2500:
		case 2540:
		case 2560:
		case 2640:
		case 2660:
		case 2680:
		case 2720:
		case 2800:
			// With data present the node is evaluated with null data; a null result keeps it.
			if ( null != m_getData)
			{
				Object r = expr.evaluateExpression(null, null);
				if (null != r )
				{
					retc = makeExpr(expr, r);
					removeOper(expr, retc);
				}
			}
			break;

		// Comparisons
		case 5060:
		case 5100:
		case 5120:
		case 5140:
		case 5160:
		case 5180:
		case 5200:
		case 5220:
		case 5240:
			// The right side is the head of the second child, not a sibling of the left operand.
			lhs = evaluateExpression((TreeExpression)expr.getHead());
			opr = (TreeExpression)lhs.getNext();
			rhs = evaluateExpression((TreeExpression)opr.getHead());

			if ( Constants.isConstantType(lhs.getNodeType()) )
			{
				int optype = rhs.getNodeType();

				// Folds only for a constant left operand and a right node of type 5260 to 5400
				// inclusive with no sibling after it; the result replaces the node, its value
				// chosen by the evaluation.
				if ( 5260 <= optype && optype <= 5400 &&
				     null == (TreeExpression)rhs.getNext() )
				{
					Boolean valB1 = (Boolean)expr.evaluateExpression(null, null);
					if ( valB1.booleanValue() )
					{
						retc =
						  makeExpr(expr, Boolean.TRUE);

						rhs.remove();
						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
					else
					{
						retc =
						  makeExpr(expr, Boolean.FALSE);

						rhs.remove();
						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
				}
			}
			break;

		case 5500:

			// Requires data, since the evaluation below reads it.
			if ( null == m_getData )
				break;

			lhs = evaluateExpression((TreeExpression)expr.getHead());
			opr = (TreeExpression)lhs.getNext();
			rhs = evaluateExpression((TreeExpression)opr.getHead());

			if ( Constants.isConstantType(lhs.getNodeType()) &&
				 rhs.getNodeType() == 5280 )
			{
				// Any sibling after the right node is detached first, so the evaluation sees the
				// right node alone.
				prop = (TreeExpression)rhs.getNext();
				if ( null != prop )
					prop.remove();

				Boolean valT = (Boolean)expr.evaluateExpression(m_getData, null);

				if ( valT.booleanValue() )
				{
					retc =
					  makeExpr(expr, Boolean.TRUE);

					rhs.remove();
					opr.remove();
					lhs.remove();
					removeOper(expr, retc);
				}
				else
				{
					// A false result folds only when nothing followed the right node.
					if ( null == prop )
					{
						retc =
						  makeExpr(expr, Boolean.FALSE);

						rhs.remove();
						opr.remove();
						lhs.remove();
						removeOper(expr, retc);
					}
					else
					{
						// Re-attach any remaining operands
						rhs.remove();
						// Otherwise the right node is dropped and the detached sibling takes its
						// place as head of the second child, so the node is kept and tested
						// against what remains.
						opr.appendHead(prop);
						retc = expr;
					}
				}
			}
			break;

		// Conditional: pick the true or false branch when the condition is constant
		case 5540:
		case 5560:
		case 5580:
		case 5600:
		case 5620:
		case 5640:
		case 5650:
		case 5660:
		case 5680:
		case 5700:
			// All three operands are optimized before the condition is checked.
			lhs = evaluateExpression((TreeExpression)expr.getHead()); // if expr
			rhs = evaluateExpression((TreeExpression)lhs.getNext());  // true expr
			opr = evaluateExpression((TreeExpression)rhs.getNext());  // false expr

			if ( Constants.isConstantType(lhs.getNodeType()) )
			{
				// Example: a constant true condition makes the true branch take the node's place;
				// the chosen subtree is moved, not wrapped by makeExpr, so the result need not be
				// constant.
				if ( (Boolean)lhs.evaluateExpression(null, null) )
				{
					retc = rhs;
				}
				else
				{
					retc = opr;
				}
				// All three are detached first, so the chosen branch leaves its old position
				// before removeOper splices it in.
				opr.remove();
				rhs.remove();
				lhs.remove();
				removeOper(expr, retc);
			}
			else
			{
				retc = expr;
			}
			break;

		case 5725:
		{
			// Requires data; the node has at most one operand read here, and that one must fold to
			// a constant.
			if ( null == m_getData )
				break;

			TreeExpression child = ( TreeExpression)expr.getHead();

			if ( null != child)
			{
				child = evaluateExpression( child);
				if ( ! Constants.isConstantType( child.getNodeType() ) )
					break;
			}

			// The node is evaluated with null data.
			retc = makeExpr( expr, expr.evaluateExpression( null, null));

			if ( null != child)
				child.remove();

			removeOper(expr, retc);
		}
		break;

		// Only the operand is optimized, the node itself is kept
		case 7000:
		case 7020:
		case 7040:
		case 7060:
		case 7080:
		case 7100:
		case 7140:
		case 7160:
		case 7180:
		case 7200:
			evaluateExpression((TreeExpression)expr.getHead());
			break;

		default:
			// Any other node is left alone.
			retc = expr;
			break;
		}
		return retc;
	}

	/**
	 * Builds the constant node from the native type of expr, not from the class of r, so r must be
	 * of the matching class for the cast: 0 String, 1 Double, 3 BigDecimal, 4 Long, 5 Integer, 6
	 * Boolean, 9 Time, 10 Timestamp, 11 Date; any other type returns null.
	 */
	private TreeExpression makeExpr(TreeExpression expr, Object r)
		throws ExprException
	{
		TreeExpression retc = null;

		switch (expr.getNativeExpressionType())
		{
		  case 0:
			retc = ExprConstantString.init((String)r);
			break;

		  case 1:
			// A double result is rejected when it is NaN or infinite.
			if ( ((Double)r).isNaN() )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_NAN
									   , null
									   , null
									   );
			}

			if ( ((Double)r).isInfinite() )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
				                       , ExprRsrc.ERR_INFINITE
				                       , null
				                       , null
				                       );
			}

			// An exact Double.MAX_VALUE result is rejected as well, with ERR_NAN.
			if ( ((Double)r).doubleValue() == Double.MAX_VALUE )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
				                       , ExprRsrc.ERR_NAN
				                       , null
				                       , null
				                       );
			}

			retc = ExprConstantDouble.init((Double)r);
			break;

		  case 3:
			retc = ExprConstantDecimal.init((BigDecimal)r);
			break;

		  case 5:
			// Example: an int result of Integer.MAX_VALUE raises ERR_NAN instead of becoming a
			// constant; Long.MAX_VALUE below is handled the same way.
			if ( ((Integer)r).intValue() == Integer.MAX_VALUE )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_NAN
									   , null
									   , null
									   );
			}
			retc = ExprConstantInt.init((Integer)r);
			break;

		  case 4:
			if ( ((Long)r).longValue() == Long.MAX_VALUE )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_NAN
									   , null
									   , null
									   );
			}

			retc = ExprConstantLong.init((Long)r);
			break;

		  case 6:
			retc = ExprConstantBool.init((Boolean)r);
			break;

		  case 9:
			retc = ExprConstantTime.init((Time)r);
			break;

		  case 10:
			retc = ExprConstantDateTime.init((Timestamp)r);
			break;

		  case 11:
			retc = ExprConstantDate.init((Date)r);
			break;

		  default:
			retc = null;
			break;
		}
		return retc;
	}

	/**
	 * Casts expr to the constant class of its native type, so it must be a constant node; types
	 * other than 1, 3, 4 and 5 are never checked.
	 */
	private void checkDivideByZero(TreeExpression expr)
		throws ExprException
	{
		switch (expr.getNativeExpressionType())
		{
		  case 5:
			if ( ((ExprConstantInt)expr).getValue() == 0 )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_DIVISION_BY_ZERO
									   , null
									   , null
									   );
			}
			break;

		  case 4:
			if ( ((ExprConstantLong)expr).getValue() == 0 )
			{
				throw new ExprException(null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_DIVISION_BY_ZERO
									   , null
									   , null
									   );
			}
			break;

		  case 3:
			// compareTo ignores scale, so 0.00 counts as zero here.
			if ( ((ExprConstantDecimal)expr).getValue().compareTo(
			      new BigDecimal(0.0)) == 0 )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_DIVISION_BY_ZERO
									   , null
									   , null
									   );
			}
			break;

		  case 1:
			// The == comparison is also true for -0.0.
			if ( ((ExprConstantDouble)expr).getValue() == 0.0 )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_DIVISION_BY_ZERO
									   , null
									   , null
									   );
			}
			break;

		  default:
			break;
		}
	}

	/**
	 * Same casting rule as the zero check; a zero value passes, and a double -0.0 passes too
	 * because it is not below 0.0.
	 */
	private void checkNegativeArg(TreeExpression expr)
		throws ExprException
	{
		switch (expr.getNativeExpressionType())
		{
		  case 5:
			if ( ((ExprConstantInt)expr).getValue() < 0 )
			{
				throw new ExprException(null, ExprRsrc.getIC(),
										ExprRsrc.ERR_NEGATIVE_ARG,
										null, null);
			}
			break;

		  case 4:
			if ( ((ExprConstantLong)expr).getValue() < 0 )
			{
				throw new ExprException(null, ExprRsrc.getIC(),
										ExprRsrc.ERR_NEGATIVE_ARG,
										null, null);
			}
			break;

		  case 3:
			if ( ((ExprConstantDecimal)expr).getValue().compareTo(
			              new BigDecimal(0.0)) < 0 )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_NEGATIVE_ARG
									   , null
									   , null
									   );
			}
			break;

		  case 1:
			if ( ((ExprConstantDouble)expr).getValue() < 0.0 )
			{
				throw new ExprException( null
						               , ExprRsrc.getIC()
									   , ExprRsrc.ERR_NEGATIVE_ARG
									   , null
									   , null
									   );
			}
			break;

		  default:
			break;
		}
	}

	/**
	 * Parent and previous sibling are read before the removal so the old position is known
	 * afterwards. The new node goes after the previous sibling, or becomes the parent's head when
	 * the old node was first. A root without parent is neither removed nor replaced, which leaves
	 * the result to the caller through the return value.
	 */
	private void removeOper(TreeExpression oldExpr, TreeExpression newExpr)
	{
		TreeExpression parent = (TreeExpression)oldExpr.getParent();
		TreeExpression prev = (TreeExpression)oldExpr.getPrev();

		if ( parent != null )
			oldExpr.remove();

		if ( prev != null )
		{
			prev.insertAfter(newExpr);
		}
		else
		{
			if ( parent != null )
				parent.appendHead(newExpr);
		}
	}
}
