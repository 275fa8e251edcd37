/*
 * Evaluates a boolean expression tree node by node, choosing a case from the integer node type:
 * logical operators, typed comparisons, IN lists, BETWEEN ranges, LIKE, group membership and
 * string tests. Operands of other types are computed by sibling evaluators such as ResultDouble,
 * ResultString and ResultDate, created per case with the same GetData and DataCursor, while
 * boolean operands recurse into evaluateExpression itself. Every case writes the shared field
 * m_result, and the method returns that field, so a recursive call overwrites it before the outer
 * case assigns its own value. Sorted constant lists are searched with matchList, listed groups are
 * checked with matchUser against the user's groups and the world principal, and the are*Equal
 * helpers settle the inclusive bounds of date, time and datetime BETWEEN.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.expr.AgCompare;
import com.syrorio.rt.expr.AgLike;
import com.syrorio.rt.util.AgiGroup;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.ListParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.UUID;

import java.io.IOException;
import java.io.StringBufferInputStream;
import java.math.BigDecimal;
import java.security.Principal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Instances come only from init; each keeps the data source and cursor passed in and hands them to
 * every sub-evaluator it creates.
 */
public final class ResultBool
   {
	/**
	 * Result of the most recent case, shared by recursive calls, so it is only meaningful right
	 * after evaluateExpression returns. A node type that matches no case leaves it unchanged, so
	 * such a node returns the previous result, which is false on a fresh instance.
	 */
	private boolean m_result;
	/**
	 * Supplies column values, users, groups and the world principal; it must be non-null before
	 * column reference, null-test or group-membership nodes are evaluated, since those cases call
	 * it directly.
	 */
	private GetData m_getData;
	private DataCursor m_dc;
	/**
	 * Principal of the world group, read once in the constructor; matchUser treats a group equal
	 * to it as containing every user.
	 */
	private Principal m_world;
	
	/**
	 * Factory that is the only way to create an instance; the sibling evaluators used in the cases
	 * below are built the same way.
	 */
	public static ResultBool init(GetData rd, DataCursor dc)
	   {
		return new ResultBool(rd,dc);
	   }

	private ResultBool(GetData rd, DataCursor dc)
	   {
		m_getData = rd;
		m_dc = dc;
		// Without a data source m_world stays null, so no group can match it as the world group in
		// matchUser.
		if (null != m_getData)
		   m_world = m_getData.getWorldPrincipal();
	   }

	/**
	 * Operands are reached through getHead and then getNext along the sibling chain, so a binary
	 * node expects its left operand as head and its right operand as head.getNext(). Depending on
	 * the type group, a missing operand either makes the result false or throws a bare Exception,
	 * as noted per case.
	 */
	protected boolean evaluateExpression(TreeExpression te) throws Exception
	   {
		TreeExpression lTe;
		TreeExpression rTe;
		ResultDouble rd;
		ResultLong rl;
		ResultString rs;
		ResultDateTime rdt;
		ResultDate rda;
		ResultTime rt;
		ResultDecimal rdc;
		ResultInt ri;
		ResultUUID rUUID;
		UUID uuid1;
		UUID uuid2;
		double d1;
		double d2;
		int i1,
			i2;
		long l1,
			l2;
		String str1,
			str2,
			str3;
		BigDecimal bd1,
			bd2;
		Time t1,
			t2,
			t3;
		Timestamp tstmp1,
			tstmp2,
			tstmp3;
		Date da1,
			da2,
			da3;

		boolean b, b1, b2;
		Object[] ret;
		// Comparison codes come in groups of six per operand type, ordered less, less-or-equal,
		// not-equal, equal, greater, greater-or-equal as listed above each group; the boolean and
		// unique id groups have only not-equal and equal.
		int nodeType = te.getNodeType();
		switch (nodeType)
		   {
			case 100: // column reference
				Object colRef;
				// A null column value throws; a non-null value must be a Boolean or the cast fails
				// with ClassCastException.
				if ((colRef = m_getData.getData(((ExprName) te).getColid())) != null)
				   m_result = (Boolean) colRef;
				else
				   throw new Exception();
				break;
			case 420: // boolean constant
				m_result = ((ExprConstantBool) te).getValue();
				break;
			case 500: // AND
				// Short-circuit AND: when the left side is false the right side is never
				// evaluated, so any error it would raise does not surface.
				lTe = (TreeExpression) te.getHead();
				m_result = evaluateExpression(lTe);
				if(!m_result)
					break;
				rTe = (TreeExpression) lTe.getNext();
				m_result= evaluateExpression(rTe);
				break;
			case 520: // OR
				// Short-circuit OR: a true left side ends the case without evaluating the right
				// side.
				lTe = (TreeExpression) te.getHead();
				m_result = evaluateExpression(lTe);
				if(m_result)
					break;
				rTe = (TreeExpression) lTe.getNext();
				m_result= evaluateExpression(rTe);
				break;
			case 540: // NOT
				m_result = evaluateExpression((TreeExpression) te.getHead());
				// Inverts the child's value, which the recursive call has already stored in
				// m_result.
				m_result = (m_result == true) ? false : true;
				break;
			// double comparison: 4000 <, 4020 <=, 4040 <>, 4060 =, 4080 >, 4100 >=
			case 4000:
			case 4020:
			case 4040:
			case 4060:
			case 4080:
			case 4100:
				int result;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rd = ResultDouble.init(m_getData, m_dc);
				d1 = rd.evaluateExpression(lTe);
				d2 = rd.evaluateExpression(rTe);
				// Double.MAX_VALUE from ResultDouble on either side makes every operator in this
				// group false instead of throwing.
				if ((d1 != Double.MAX_VALUE) && (d2 != Double.MAX_VALUE))
				   {
					// Reduces the pair to -1, 0 or 1; a NaN operand fails both == and <, so it
					// gives 1.
					if (d1 == d2)
						result = 0;
					else if (d1 < d2)
						result = -1;
					else
						result = 1;
					// Maps the sign onto the operator: equal satisfies =, <= and >=; less
					// satisfies <, <= and <>; greater satisfies >, >= and <>. For example 4020
					// (<=) with 2 and 5 gives result -1, which is in the less set, so m_result is
					// true.
					if (result == 0
						&& (nodeType == 4060
							|| nodeType == 4100
							|| nodeType == 4020))
						m_result = true;
					else if (
						result < 0
							&& (nodeType == 4000
								|| nodeType == 4020
								|| nodeType == 4040))
						m_result = true;
					else if (
						result > 0
							&& (nodeType == 4080
								|| nodeType == 4100
								|| nodeType == 4040))
						m_result = true;
					else
						m_result = false;
				   }
				else
					m_result = false;

				break;
			// decimal comparison: 4120 <, 4140 <=, 4160 <>, 4180 =, 4200 >, 4220 >=
			case 4120:
			case 4140:
			case 4160:
			case 4180:
			case 4200:
			case 4220:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rdc = ResultDecimal.init(m_getData, m_dc);
				bd1 = rdc.evaluateExpression(lTe);
				bd2 = rdc.evaluateExpression(rTe);
				// Decimal operands use BigDecimal.compareTo, so 2.0 and 2.00 are equal here; a
				// null operand throws rather than yielding false.
				if ((bd1 != null) && (bd2 != null))
				   {
					result = bd1.compareTo(bd2);
					if (result == 0
						&& (nodeType == 4180
							|| nodeType == 4220
							|| nodeType == 4140))
						m_result = true;
					else if (
						result < 0
							&& (nodeType == 4120
								|| nodeType == 4140
								|| nodeType == 4160))
						m_result = true;
					else if (
						result > 0
							&& (nodeType == 4200
								|| nodeType == 4220
								|| nodeType == 4160))
						m_result = true;
					else
						m_result = false;
				   }
				else
				   throw new Exception();
				break;
			// long comparison: 4240 <, 4260 <=, 4280 <>, 4300 =, 4320 >, 4340 >=
			case 4240:
			case 4260:
			case 4280:
			case 4300:
			case 4320:
			case 4340:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rl = ResultLong.init(m_getData, m_dc);
				l1 = rl.evaluateExpression(lTe);
				l2 = rl.evaluateExpression(rTe);
				// Long.MAX_VALUE from ResultLong on either side gives false, as in the double
				// group; the sign mapping is the same with the long operator codes.
				if ((l1 != Long.MAX_VALUE) && (l2 != Long.MAX_VALUE))
				   {
					if (l1 == l2)
						result = 0;
					else if (l1 < l2)
						result = -1;
					else
						result = 1;
					if (result == 0
						&& (nodeType == 4300
							|| nodeType == 4340
							|| nodeType == 4260))
						m_result = true;
					else if (
						result < 0
							&& (nodeType == 4240
								|| nodeType == 4260
								|| nodeType == 4280))
						m_result = true;
					else if (
						result > 0
							&& (nodeType == 4320
								|| nodeType == 4340
								|| nodeType == 4280))
						m_result = true;
					else
						m_result = false;
				   }
				else
					m_result = false;
				break;
			// integer comparison: 4360 <, 4380 <=, 4400 <>, 4420 =, 4440 >, 4460 >=
			case 4360:
			case 4380:
			case 4400:
			case 4420:
			case 4440:
			case 4460:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				ri = ResultInt.init(m_getData, m_dc);
				i1 = ri.evaluateExpression(lTe);
				i2 = ri.evaluateExpression(rTe);
				// Integer.MAX_VALUE from ResultInt on either side gives false; otherwise the same
				// sign-to-operator mapping applies.
				if ((i1 != Integer.MAX_VALUE) && (i2 != Integer.MAX_VALUE))
				   {
					if (i1 == i2)
						result = 0;
					else if (i1 < i2)
						result = -1;
					else
						result = 1;
					if (result == 0
						&& (nodeType == 4420
							|| nodeType == 4460
							|| nodeType == 4380))
						m_result = true;
					else if (
						result < 0
							&& (nodeType == 4360
								|| nodeType == 4380
								|| nodeType == 4400))
						m_result = true;
					else if (
						result > 0
							&& (nodeType == 4440
								|| nodeType == 4460
								|| nodeType == 4400))
						m_result = true;
					else
						m_result = false;
				   }
				else
					m_result = false;
				break;
			// string comparison: 4480 <, 4500 <=, 4520 <>, 4540 =, 4560 >, 4580 >=
			case 4480:
			case 4500:
			case 4520:
			case 4540:
			case 4560:
			case 4580:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rs = ResultString.init(m_getData, m_dc);
				str1 = rs.evaluateExpression(lTe);
				str2 = rs.evaluateExpression(rTe);
				// A null string on either side throws; otherwise AgCompare.evaluate supplies the
				// ordering, and only its sign is used, mapped exactly as in the numeric groups.
				if (str1 != null && str2 != null) {
					   result = AgCompare.evaluate(str1,str2);
				if (result == 0
					&& (nodeType == 4540
						|| nodeType == 4580
						|| nodeType == 4500))
					m_result = true;
				else if (
					result < 0
						&& (nodeType == 4480
							|| nodeType == 4500
							|| nodeType == 4520))
					m_result = true;
				else if (
					result > 0
						&& (nodeType == 4560
							|| nodeType == 4580
							|| nodeType == 4520))
					m_result = true;
				else
					m_result = false;
					} else {
						throw new Exception();
					}
				break;
			// time comparison: 4600 <, 4620 <=, 4640 <>, 4660 =, 4680 >, 4700 >=
			case 4600:
			case 4620:
			case 4640:
			case 4660:
			case 4680:
			case 4700:
				boolean lt, eq, gt;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rt = ResultTime.init(m_getData, m_dc);
				t1 = rt.evaluateExpression(lTe);
				t2 = rt.evaluateExpression(rTe);
				// A null operand throws. The flags from equals, before and after take the place of
				// the integer sign, with the same operator sets.
				if( t1 != null && t2 != null ) {
					eq = t1.equals(t2) ;
					lt = t1.before(t2) ;
					gt = t1.after(t2) ;
				    
					if (eq &&
						(nodeType == 4660 ||
						nodeType == 4700 ||
						nodeType == 4620))
						m_result = true;
					else if (lt &&
						(nodeType == 4600 ||
						nodeType == 4620 ||
						nodeType == 4640))
						m_result = true;
					else if (gt &&
						(nodeType == 4680 ||
						nodeType == 4700 ||
						nodeType == 4640))
						m_result = true;
					else m_result = false;
				}else {
					throw new Exception();
				}
				break;
			// datetime comparison: 4720 <, 4740 <=, 4760 <>, 4780 =, 4800 >, 4820 >=
			case 4720:
			case 4740:
			case 4760:
			case 4780:
			case 4800:
			case 4820:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rdt = ResultDateTime.init(m_getData, m_dc);
				tstmp1 = rdt.evaluateExpression(lTe);
				tstmp2 = rdt.evaluateExpression(rTe); 
			    if (tstmp1 != null && tstmp2 != null)
					{
						// Timestamp equals, before and after also weigh nanoseconds, so two
						// datetimes that differ only in nanos are unequal here.
						eq=tstmp1.equals(tstmp2);
						lt=tstmp1.before(tstmp2);
						gt=tstmp1.after(tstmp2);
					    
						if (eq &&
						(nodeType == 4780 ||
						nodeType == 4820 ||
						nodeType == 4740))
							m_result = true;
						else if (lt &&
						(nodeType == 4720 ||
						nodeType == 4740 ||
						nodeType == 4760))
							m_result = true;
						else if (gt &&
						(nodeType == 4800 ||
						nodeType == 4820 ||
						nodeType == 4760))
							m_result = true;
						else
							m_result = false;
					}
					else
						throw new Exception();
				break;
			// date comparison: 4840 <, 4860 <=, 4880 <>, 4900 =, 4920 >, 4940 >=
			case 4840:
			case 4860:
			case 4880:
			case 4900:
			case 4920:
			case 4940:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rda = ResultDate.init(m_getData, m_dc);
				da1 = rda.evaluateExpression(lTe);
				da2 = rda.evaluateExpression(rTe); 
			    if (da1 != null && da2 != null)
					{
						// java.sql.Date equals compares the full millisecond value, so two dates
						// on the same day with different time-of-day parts are unequal here,
						// unlike the date BETWEEN case, which uses areDatesEqual.
						eq=da1.equals(da2);
						lt=da1.before(da2);
						gt=da1.after(da2);
					    
						if (eq &&
						(nodeType == 4900 ||
						nodeType == 4940 ||
						nodeType == 4860))
							m_result = true;
						else if (lt &&
						(nodeType == 4840 ||
						nodeType == 4860 ||
						nodeType == 4880))
							m_result = true;
						else if (gt &&
						(nodeType == 4920 ||
						nodeType == 4940 ||
						nodeType == 4880))
							m_result = true;
						else
							m_result = false;
					}
					else
						throw new Exception();
				break;
			// boolean comparison: 4960 <>, 4980 =
			case 4960:
			case 4980:
			lTe = (TreeExpression) te.getHead();
			rTe = (TreeExpression) lTe.getNext();
			// Both sides recurse into this method, so each may be any boolean node; the locals b1
			// and b2 keep values that the recursion would otherwise overwrite in m_result.
			b1 = evaluateExpression(lTe);
			b2 = evaluateExpression(rTe);
			// Equal values satisfy only 4980 (=) and differing values only 4960 (<>).
			if( (b1 && b2) || ((!b1) && (!b2) )) {
				if(nodeType == 4980)
					m_result = true;
				else
					m_result = false;
			}else if ((b1 && ! b2) || ((!b1) && b2)){
				if(nodeType == 4960)
					m_result = true;
				else
					m_result = false;
			}
			else m_result = false;
			break;
			// unique id comparison: 5020 <>, 5040 =
			case 5020:
			case 5040:
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rUUID = ResultUUID.init(m_getData, m_dc);
				uuid1 = rUUID.evaluateExpression(lTe);
				uuid2 = rUUID.evaluateExpression(rTe);
				// UUID equality goes through UUID.equals; a null on either side makes both = and
				// <> false instead of throwing.
				if (uuid1 != null && uuid2 != null)
				   {
					b = uuid1.equals(uuid2);
					if (b && nodeType == 5040)
						m_result = true;
					else if (!b && nodeType == 5020)
						m_result = true;
					else
						m_result = false;
				   }
				else
					m_result = false;
				break;
			case 5060: // IN, double
				// m_result starts false, so a skipped or exhausted list answers false. The list
				// node is the right operand; its children are walked through getNext, and the loop
				// stops at the first match.
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rd= ResultDouble.init(m_getData,m_dc);
				d1= rd.evaluateExpression(lTe);
				// A MAX_VALUE left operand skips the list entirely, leaving false.
				if (d1 != Double.MAX_VALUE)
				   {
					lTe = (TreeExpression) rTe.getHead(); //list values
					while(lTe!=null)
					   {
						int lTeNodeType = lTe.getNodeType();
						// Node type 5260 is a prebuilt array of doubles searched by binary search
						// in matchList. Other entries are single expressions compared with ==, and
						// entries that give Double.MAX_VALUE are passed over.
						if (lTeNodeType == 5260)
						   {
							ret = ((ExprListArray) lTe).getValue();
							if (matchList(new Double(d1), ret, 5260))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
						else
						   {
							d2 = rd.evaluateExpression(lTe);
							if ((d2 != Double.MAX_VALUE) && (d1 == d2))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
					   }
				   }
				break;
			case 5100: // IN, string
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rs = ResultString.init(m_getData, m_dc);
				str1 = rs.evaluateExpression(lTe);
				// Unlike the numeric IN cases, a null left string throws.
				if (str1 == null)
					throw new Exception();
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					int lTeNodeType = lTe.getNodeType();
					// 5280 arrays are searched in matchList by AgCompare ordering, so a match
					// there follows AgCompare, while single entries below use String.equals.
					if (lTeNodeType == 5280)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (matchList(str1, ret, 5280))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
					else if (lTeNodeType == 5750) {
						// the parameter holds a whole list of strings
						str2 = rs.evaluateExpression((TreeExpression)lTe.getHead());
						// The head of a 5750 node evaluates to one string that ListParser splits
						// into an array; an IOException is swallowed and leaves strings null, so
						// this entry then matches nothing.
						StringBufferInputStream stsb = new StringBufferInputStream(str2);
						String[] strings = null;
						ListParser lxml = new ListParser(stsb);
						try {
							strings = lxml.getList();
						} catch (java.io.IOException ioe) {
						}
						
						if (strings != null)
						for (int i = 0; i < strings.length; i++) {
							// A null element ends the scan of this array early.
							if (strings[i] == null)
								break;
							if(strings[i].equals(str1)) {
								m_result = true;
								break;
							}
						}
						// The break above leaves only the for loop, so the while loop moves on to
						// further entries even after a match; nothing later sets m_result back to
						// false, so the answer stays true.
						lTe = (TreeExpression) lTe.getNext();
						
					} else
					   {
						str2 = rs.evaluateExpression(lTe);
						if ((str2 != null) && str1.equals(str2))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
				   }
				break;
			case 5120: // IN, boolean
				m_result = false;
				lTe= (TreeExpression) te.getHead();
				// The left operand and every list entry are evaluated by recursion into this
				// method, so each may be a full boolean node.
				b=evaluateExpression(lTe);
				rTe=(TreeExpression)lTe.getNext();
				rTe= (TreeExpression) rTe.getHead();//list values
				while(rTe!=null)
			    {
				if( b == evaluateExpression(rTe)) 
					     {
					     	m_result= true;
						break;
				}
					rTe=(TreeExpression) rTe.getNext();
			    }
				break;
			case 5140: // IN, integer
				m_result=false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				ri = ResultInt.init(m_getData, m_dc);
				i1 = ri.evaluateExpression(lTe);
				// Integer.MAX_VALUE on the left skips the list; 5300 arrays go to matchList, and
				// other entries are compared with == after MAX_VALUE results are discarded.
				if (i1 != Integer.MAX_VALUE)
				   {
					lTe = (TreeExpression) rTe.getHead(); //list values
					while(lTe!=null)
					   {
						int lTeNodeType = lTe.getNodeType();
						if (lTeNodeType == 5300)
						   {
							ret = ((ExprListArray) lTe).getValue();
							if (matchList(new Integer(i1), ret, 5300))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
						else
						   {
							i2 = ri.evaluateExpression(lTe);
							if ((i2 != Integer.MAX_VALUE) && (i1 == i2))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
					   }
				   }
				break;
			case 5160: // IN, long
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rl = ResultLong.init(m_getData, m_dc);
				l1 = rl.evaluateExpression(lTe);
				// Same pattern for long: a Long.MAX_VALUE left value skips the list, 5320 arrays
				// use matchList, and single entries use ==.
				if (l1 != Long.MAX_VALUE)
				   {
					lTe = (TreeExpression) rTe.getHead(); //list values
					while(lTe!=null)
					   {
						int lTeNodeType = lTe.getNodeType();
						if (lTeNodeType == 5320)
						   {
							ret = ((ExprListArray) lTe).getValue();
							if (matchList(new Long(l1), ret, 5320))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
						else
						   {
							l2 = rl.evaluateExpression(lTe);
							if ((l2 != Long.MAX_VALUE) && (l1 == l2))
							   {
								m_result = true;
								break;
							   }
							else
								lTe = (TreeExpression) lTe.getNext();
						   }
					   }
				   }
				break;
			case 5180: // IN, decimal
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rdc = ResultDecimal.init(m_getData, m_dc);
				bd1 = rdc.evaluateExpression(lTe);
				// A null decimal leaves false without throwing. Single entries use
				// BigDecimal.equals, which also compares scale, so 2.0 does not equal 2.00 there,
				// while 5340 arrays are searched with compareTo in matchList, where those two
				// values do match.
				if (bd1 == null)
					break;
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					int lTeNodeType = lTe.getNodeType();
					if (lTeNodeType == 5340)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (matchList(bd1, ret, 5340))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
					else
					   {
						bd2 = rdc.evaluateExpression(lTe);
						if ((bd2 != null) && bd1.equals(bd2))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
				   }
				break;
			case 5190: // IN, unique id
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rUUID = ResultUUID.init(m_getData, m_dc);
				uuid1 = rUUID.evaluateExpression(lTe);
				// A null left UUID ends with false; every entry is evaluated as a UUID expression,
				// with no array form.
				if (uuid1 == null)
					break;
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					uuid2 = rUUID.evaluateExpression(lTe);
					if ((uuid2 != null) && uuid1.equals(uuid2))
				   	{
						m_result = true;
						break;
					}
					else
						lTe = (TreeExpression) lTe.getNext();						
				   }
				break;
			case 5200: // IN, time
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rt = ResultTime.init(m_getData, m_dc);
				t1 = rt.evaluateExpression(lTe);
				// A null left time throws; 5360 arrays use matchList, and other entries use
				// Time.equals on the millisecond value.
				if (t1 == null)
					throw new Exception();
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					int lTeNodeType = lTe.getNodeType();
					if (lTeNodeType == 5360)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (matchList(t1, ret, 5360))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
					else
					   {
						t2 = rt.evaluateExpression(lTe);
						if ((t2 != null) && (t1.equals(t2)))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
				   }
				break;
			case 5220: // IN, datetime
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rdt = ResultDateTime.init(m_getData, m_dc);
				tstmp1 = rdt.evaluateExpression(lTe);
				// A null left datetime throws; 5380 arrays use matchList, and other entries use
				// Timestamp.equals, which includes nanos.
				if (tstmp1 == null)
					throw new Exception();
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					int lTeNodeType = lTe.getNodeType();
					if (lTeNodeType == 5380)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (matchList(tstmp1, ret, 5380))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
					else
					   {
						tstmp2 = rdt.evaluateExpression(lTe);
						if ((tstmp2 != null) && (tstmp1.equals(tstmp2)))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
				   }
				break;
			case 5240: // IN, date
				m_result = false;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rda = ResultDate.init(m_getData, m_dc);
				da1 = rda.evaluateExpression(lTe);
				// A null left date throws; 5400 arrays use matchList, and other entries use
				// Date.equals on the full millisecond value.
				if (da1 == null)
					throw new Exception();
				lTe = (TreeExpression) rTe.getHead(); //list values
				while(lTe!=null)
				   {
					int lTeNodeType = lTe.getNodeType();
					if (lTeNodeType == 5400)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (matchList(da1, ret, 5400))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
					else
					   {
						da2 = rda.evaluateExpression(lTe);
						if ((da2 != null) && (da1.equals(da2)))
						   {
							m_result = true;
							break;
						   }
						else
							lTe = (TreeExpression) lTe.getNext();
					   }
				   }
				break;
			case 5500: // user is member of one of the listed groups
				// The head names the user and its next sibling is the list of groups; the while
				// loop below stops as soon as any listed group matches.
				m_result = false;
				rs = ResultString.init(m_getData, m_dc);
				lTe = (TreeExpression) te.getHead();
				AgiUser user;
				// A native expression type of 7 selects the unique-id path. Otherwise the name
				// string is rebuilt through AgoPrincipalName and looked up by its qualified form;
				// a null value or an unknown user throws.
				if (lTe.getNativeExpressionType() == 7)
				   {
					// user given by unique id
					uuid1 = ResultUUID.init(m_getData, m_dc).evaluateExpression(lTe);
					if (uuid1 == null)
						throw new Exception();
					user = m_getData.getUser(uuid1);
				   }
				else
				   {
					str1 = rs.evaluateExpression(lTe);
					if (str1 == null)
						throw new Exception();
					AgoPrincipalName pn = new AgoPrincipalName(str1, "\\", true, null, null);
					user = m_getData.getUser(pn.getQualifiedNameString());
				   }
				if (user == null)
					throw new Exception();
				// The user's groups are copied into a list once, so every listed group is checked
				// against the same list. A null enumeration leaves groups null, and then only the
				// world group can match.
				ArrayList groups = null;
				Enumeration groupEnum = user.enumerateGroups();
				if (groupEnum != null)
					groups = Misc.enumToArrayList(groupEnum);
				// The second child of the node holds the group list; its head starts the walk.
				lTe = (TreeExpression) ((TreeExpression) lTe.getNext()).getHead(); //list values
				while(lTe!=null && !m_result)
				   {
					int lTeNodeType = lTe.getNodeType();
					// In this case, 5280 arrays hold plain group names; each name is resolved and
					// tested in turn, with no binary search.
					if (lTeNodeType == 5280)
					   {
						ret = ((ExprListArray) lTe).getValue();
						if (ret != null)
						for (int i = 0; i < ret.length; i++) {
							AgoPrincipalName pn = new AgoPrincipalName((String) ret[i], "\\", true, null, null);
							m_result = matchUser(m_getData.getGroup(pn.getQualifiedNameString()), groups);
							if (m_result)
								break;
						}
					   }
					else if (lTeNodeType == 5750) {
						// A 5750 entry expands to a parsed list of group names handled like the
						// array branch; a parse error leaves strings null and skips the entry.
						str2 = rs.evaluateExpression((TreeExpression)lTe.getHead());
						StringBufferInputStream stsb = new StringBufferInputStream(str2);
						String[] strings = null;
						ListParser lxml = new ListParser(stsb);
						try {
							strings = lxml.getList();
						} catch (java.io.IOException ioe) {
						}
						
						if (strings != null)
						for (int i = 0; i < strings.length; i++) {
							if (strings[i] == null)
								break;
							AgoPrincipalName pn = new AgoPrincipalName(strings[i], "\\", true, null, null);
							m_result = matchUser(m_getData.getGroup(pn.getQualifiedNameString()), groups);
							if (m_result)
								break;
						}
					}
					else if (lTe.getNativeExpressionType() == 7)
					   {
						// group given by unique id
						m_result = false;
						uuid2 = ResultUUID.init(m_getData, m_dc).evaluateExpression(lTe);
						// A null group id breaks out of the while loop at once, ending the whole
						// membership test with false even if later entries could match.
						if (uuid2 == null)
							break;
						m_result = matchUser(m_getData.getGroup(uuid2), groups);
					   }
					else
					   {
						// Any other entry is evaluated as a group name string and resolved through
						// its qualified name.
						str2 = rs.evaluateExpression(lTe);
						AgoPrincipalName pn = new AgoPrincipalName(str2, "\\", true, null, null);
						m_result = matchUser(m_getData.getGroup(pn.getQualifiedNameString()), groups);
					   }
					lTe = (TreeExpression) lTe.getNext();
				   }
				break;
			case 5520: // LIKE with optional escape character
				// The third child is the escape string, which must be non-null and at most one
				// character long, or the case throws.
				char c=0;
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				rs = ResultString.init(m_getData, m_dc);
				str1 = rs.evaluateExpression(lTe);
				str2 = rs.evaluateExpression(rTe);
				if((str1==null) || (str2 == null) )
					throw new Exception();
				rTe=(TreeExpression)rTe.getNext();
				str3 = rs.evaluateExpression(rTe);
				
				if (str3 == null || str3.length() > 1) {
					throw new Exception();
				}
				// An empty escape string passes the fixed character code 0xE000 to
				// AgLike.evaluate; a one-character string passes that character.
				if (str3.equals("")) {
					c = (char) 0xE000;
				} else {
					c = str3.charAt(0);
				}
				
				m_result= AgLike.evaluate(str1,str2,c);
								
				break;
			case 5640: // CASE WHEN
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				// The children are condition, then-branch and else-branch in sibling order, and
				// only the chosen branch is evaluated.
				if (evaluateExpression(lTe))
					m_result=evaluateExpression(rTe);
				else
					m_result=evaluateExpression((TreeExpression) rTe.getNext());
				break;
			case 5800: // BETWEEN, double
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				// The children are the tested value, the lower bound and the upper bound, in that
				// order.
				TreeExpression mTe = (TreeExpression) rTe.getNext();
				rd=ResultDouble.init(m_getData, m_dc);
				d1= rd.evaluateExpression(lTe);
				d2= rd.evaluateExpression(rTe);
								
				double d3= rd.evaluateExpression(mTe);
				// Any value at or above Double.MAX_VALUE, which includes positive infinity, gives
				// false; otherwise both bounds are inclusive, so 5 BETWEEN 5 AND 9 is true.
				if (d1 >= Double.MAX_VALUE || d2 >= Double.MAX_VALUE || d3 >= Double.MAX_VALUE)
					m_result = false;
				else if (d1 >= d2 && d1 <= d3)
					m_result = true;
				else 
					m_result = false;
				break;
			case 5820: // BETWEEN, integer
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				ri=ResultInt.init(m_getData, m_dc);
				i1= ri.evaluateExpression(lTe);
				i2= ri.evaluateExpression(rTe);
								
				int i3= ri.evaluateExpression(mTe);
				// Both bounds are inclusive, and a MAX_VALUE from any operand gives false. With 3
				// BETWEEN 1 AND 3, both i1 >= i2 and i1 <= i3 hold, so the result is true.
				if (i1 != Integer.MAX_VALUE && i2 != Integer.MAX_VALUE && i3 != Integer.MAX_VALUE)
				{
					if (i1 >= i2 && i1 <= i3)
						m_result = true;
					else 
						m_result = false;
				}
				else
					m_result = false;
				break;
			case 5840: // BETWEEN, long
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rl=ResultLong.init(m_getData, m_dc);
				l1 = rl.evaluateExpression(lTe);
				l2 = rl.evaluateExpression(rTe);
								
				long l3= rl.evaluateExpression(mTe);
				// Same inclusive test for long, with Long.MAX_VALUE in any position giving false.
				if (l1 != Long.MAX_VALUE && l2 != Long.MAX_VALUE && l3 != Long.MAX_VALUE)
				{
					if (l1 >= l2 && l1 <= l3)
						m_result = true;
					else 
						m_result = false;
				}
				else
					m_result = false;
				break;
			case 5860: // BETWEEN, decimal
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rdc=ResultDecimal.init(m_getData, m_dc);
				BigDecimal bbd1= rdc.evaluateExpression(lTe);
				BigDecimal bbd2= rdc.evaluateExpression(rTe);
				BigDecimal bbd3= rdc.evaluateExpression(mTe);
				// compareTo ignores scale, so 1.50 lies between 1.5 and 2; a null in any position
				// gives false without throwing.
				if (bbd1 != null && bbd2 != null && bbd3 != null)
				{
					if(bbd1.compareTo(bbd2)>=0)
					{
						if(bbd1.compareTo(bbd3)<=0)
							m_result = true;
						else 
							m_result = false;
					}
					else 
						m_result = false;
				}
				else
					m_result = false;
				break;
			case 5880: // BETWEEN, string
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rs = ResultString.init(m_getData, m_dc);
				str1 = rs.evaluateExpression(lTe);
				str2 = rs.evaluateExpression(rTe);
				String s3= rs.evaluateExpression(mTe);
				int lowCmp, highCmp;
				// A null in any position gives false; otherwise AgCompare.evaluate is applied once
				// against each bound, and both bounds are inclusive.
				if (str1 != null && str2 != null && s3 != null)
				{
					lowCmp=AgCompare.evaluate(str1,str2);
					if(lowCmp>=0){
						highCmp=AgCompare.evaluate(str1,s3);
						if(highCmp<=0){
							m_result = true;
						}
						else m_result = false;
					}
					else m_result = false;
				}
				else
					m_result = false;
				break;
			case 5900: // BETWEEN, time
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rt = ResultTime.init(m_getData, m_dc);
				t1 = rt.evaluateExpression(lTe);
				t2 = rt.evaluateExpression(rTe);
				t3 = rt.evaluateExpression(mTe); 
			    if (t1 != null && t2 != null && t3 != null)
					{
					// Equality with either bound is checked first through areTimesEqual, which
					// looks only at hours, minutes and seconds, and counts as inside; otherwise
					// the strict after and before tests decide. For 10:00:00 between 09:00:00 and
					// 10:00:00 the upper bound is equal, so the result is true.
					if ( !areTimesEqual(t1,t2) && !areTimesEqual(t1,t3) ) 
					{
						gt=t1.after(t2);
					    
					    if (gt) {
					    	lt=t1.before(t3);
					    	if (lt)
					    		m_result = true;
							else 
								m_result = false;
					    } else
					    	m_result = false;
					}
					else
						m_result = true;
				}		
					else
						m_result = false;
				break;
			case 5920: // BETWEEN, datetime
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rdt = ResultDateTime.init(m_getData, m_dc);
				tstmp1 = rdt.evaluateExpression(lTe);
				tstmp2 = rdt.evaluateExpression(rTe);
				tstmp3 = rdt.evaluateExpression(mTe); 
			    if (tstmp1 != null && tstmp2 != null && tstmp3 != null )
					{
					// Datetime BETWEEN is inclusive. Equality with either bound compares the
					// deprecated year, month, day, time and nanos fields, and counts as a
					// match before the strict after/before test.
					if ( !areTimestampsEqual(tstmp1,tstmp2) &&
					!areTimestampsEqual(tstmp1,tstmp3) ) 
					{
						gt=tstmp1.after(tstmp2);
					    
					    if (gt) {
					    	lt=tstmp1.before(tstmp3);
					    	if (lt) {
					    		m_result = true;
					    	} else {
					    		m_result = false;
					    	}
					    } else {
					    	m_result = false;
					    }
					} else {
						m_result = true;
					}
				} else {
					m_result = false;
				}
				break;
			case 5940: // BETWEEN, date
				lTe = (TreeExpression) te.getHead();
				rTe = (TreeExpression) lTe.getNext();
				mTe = (TreeExpression) rTe.getNext();
				rda = ResultDate.init(m_getData, m_dc);
				da1 = rda.evaluateExpression(lTe);
				da2 = rda.evaluateExpression(rTe);
				da3 = rda.evaluateExpression(mTe); 
			    if (da1 != null && da2 != null && da3 != null )
					{
					// Date BETWEEN is inclusive: any equal bound makes the result true.
					if ( !areDatesEqual(da1,da2) && !areDatesEqual(da1,da3) ) 
					{
						// A value strictly inside must pass both strict tests; day 3 with bounds
						// day 1 and day 5 is after the first and before the second.
						gt=da1.after(da2);
					    if (gt) {
					    	lt=da1.before(da3);
					    	if (lt)
					    		m_result = true;
							else 
								m_result = false;
					    } else
					    	m_result = false;
					}
					else
						m_result = true;
				}		
					else
						m_result = false;
				break;
			case 6240: // column value is null
				lTe = (TreeExpression) te.getHead();
				// Unlike the column-reference case, a null value is a normal outcome here and
				// gives true; the head must be an ExprName.
				Object obj = m_getData.getData(((ExprName) lTe).getColid());
				m_result=(obj==null)?true:false;
				break;
			// 6270 equals ignoring case, 6280 starts with, 6290 ends with
			case 6270:
			case 6280:
			case 6290:
				rs = ResultString.init(m_getData, m_dc);
				lTe = (TreeExpression) te.getHead();
				str1 = rs.evaluateExpression(lTe);
				// A null first string gives false, while a null second string throws. 6290 uses
				// endsWith, 6280 startsWith and 6270 equalsIgnoreCase, so only 6270 ignores case.
				if( str1!=null){
					str2 = rs.evaluateExpression((TreeExpression) lTe.getNext());
					if(str2 != null){
						if(nodeType==6290)
							m_result=str1.endsWith(str2);
						else if(nodeType==6280)
							m_result=str1.startsWith(str2);
						else m_result=str1.equalsIgnoreCase(str2);
					} else {
						throw new Exception();
					}
				} else m_result = false;
				break;
			case 7100:
				// Node 7100 passes its single child's value straight through.
				lTe = (TreeExpression) te.getHead();
				m_result=evaluateExpression(lTe);
				break;
			default:
				break;
			}
			
		return m_result;
	}
	
	/**
	 * Compares only year, month and day of month through the deprecated getters, so any
	 * time-of-day part in the millisecond value is ignored.
	 */
	private boolean areDatesEqual(Date da1,Date da2){
		boolean results = false;
		if( da1.getYear() == da2.getYear() && da1.getMonth() == da2.getMonth() && da1.getDate() == da2.getDate()){
			results = true;
		}
		return results;
	}
	
	/**
	 * Compares hours, minutes and seconds only; milliseconds and any date part of the underlying
	 * value are ignored.
	 */
	private boolean areTimesEqual(Time t1,Time t2){
		boolean results = false;
		if( t1.getHours() == t2.getHours() && t1.getMinutes() == t2.getMinutes() && t1.getSeconds() == t2.getSeconds() ){
			results = true;
		}
		return results;
	}
	
	/**
	 * Field-by-field equality down to nanos; the millisecond value is never compared directly.
	 */
	private boolean areTimestampsEqual(Timestamp tstmp1,Timestamp tstmp2){
		boolean results = false;
		if( tstmp1.getYear() == tstmp2.getYear() 
		&& tstmp1.getMonth() == tstmp2.getMonth() 
		&& tstmp1.getDate() == tstmp2.getDate()
		&& tstmp1.getHours() == tstmp2.getHours()
		&& tstmp1.getMinutes() == tstmp2.getMinutes()
		&& tstmp1.getSeconds() == tstmp2.getSeconds()
		&& tstmp1.getNanos() == tstmp2.getNanos() ){
			results = true;
		}
		return results;
	}
	
	/**
	 * Returns true when group equals the world principal or equals one of userGroups. A null
	 * group, from an unknown name or id, never matches, and a null userGroups list allows only the
	 * world match.
	 */
	private boolean matchUser(AgiGroup group, ArrayList userGroups) {
		boolean found = false;
		if( group != null ){
			if( group.equals(m_world) ){
				found = true;
			} else if( userGroups != null ){
				for( int i = 0; i < userGroups.size() && !found; i++ ){
					if(group.equals((AgiGroup)userGroups.get(i)))
						found = true;
				}
			}
		}
		return found;
	}
	
	// binary search of obj in the sorted array sortedValues; valueType gives the value type
	private boolean matchList(Object obj, Object sortedValues[], int valueType)
	   {
		// Only the typed local chosen by valueType is filled from obj, and an unknown valueType
		// returns false before any search. obj and every array element must have the class that
		// valueType implies, or a cast fails.
		int cmp = 0;
		int c = 0;
		long l2=0L;
		double d1=0.0D;
		String str="";
		Date dt=null;
		Time tm=null;
		Timestamp tstmp=null;
		BigDecimal bigdec=null;
		if( valueType == 5300 )
			c = ((Integer)obj).intValue();
		else if( valueType == 5320 )
			l2 = ((Long)obj).longValue();
		else if( valueType == 5340 )
			bigdec = (BigDecimal)obj;
		else if( valueType == 5260 )
			d1 = ((Double)obj).doubleValue();
		else if( valueType == 5280 )
			str = (String)obj;
		else if( valueType == 5400 )
			dt = (Date)obj;
		else if( valueType == 5360 )
			tm = (Time)obj;
		else if( valueType == 5380 )
			tstmp = (Timestamp)obj;
		else 
			return false;
		// The window [k, j] starts as the whole array, and an empty array gives j = -1, so the
		// loop ends at once with false. For [1, 3, 5, 7] searching 5: mid 1 holds 3, cmp is 1 and
		// k becomes 2; mid 2 holds 5, cmp is 0 and the result is true.
		int k = 0;
		int j = sortedValues.length -1;
		do{
			if( k > j )
				break;
			// Midpoint of the current window: + binds tighter than >>, so this is (k + j) >> 1.
			// With k=0 and j=6 the probe is index 3. The search relies on sortedValues being sorted
			// ascending by the same ordering used below.
			int mid = k + j >> 1;
			switch( valueType ){
				case 5300:
				{
					// Integer and long probes compare directly instead of subtracting, so extreme
					// values cannot overflow the sign.
					int i2 = ((Integer)sortedValues[mid]).intValue();
					if( c == i2 )
						cmp = 0;
					else
						cmp = c >= i2 ? 1 : -1;
					break;
				}
				case 5320:
				{
					long l = ((Long)sortedValues[mid]).longValue();
					if( l2 == l )
						cmp = 0;
					else
						cmp = l2 >= l ? 1 : -1;
					break;
				}
				case 5340:
				{
					cmp = bigdec.compareTo((BigDecimal)sortedValues[mid]);
					break;
				}
				case 5260:
				{
					// A NaN search value fails both == and <, so cmp is always 1 and the search
					// only moves right without a match.
					double d = ((Double)sortedValues[mid]).doubleValue();
					if( d1 == d )
						cmp = 0;
					else
						cmp = d1 < d ? -1 : 1;
					break;
				}
				case 5280:
				{
					// Strings are ordered by AgCompare.evaluate, so the array must be sorted by
					// that same ordering for the search to find them.
					cmp = AgCompare.evaluate(str,(String)sortedValues[mid]);
					break;
				}
				case 5400:
				{
					// Date, time and datetime probes use equals and before, so equality here means
					// the same millisecond value, plus equal nanos for Timestamp.
					Date date1 = (Date)sortedValues[mid];
					if( dt.equals(date1) ) cmp = 0;
					else cmp = dt.before(date1) ? -1 : 1;
					break;
				}
				case 5360:
				{
					Time time1 = (Time)sortedValues[mid];
					if( tm.equals(time1) ) cmp = 0;
					else cmp = tm.before(time1) ? -1 : 1;
					break;
				}
				case 5380:
				{
					Timestamp timestamp1 = (Timestamp)sortedValues[mid];
					if( tstmp.equals(timestamp1) ) cmp = 0;
					else cmp = tstmp.before(timestamp1) ? -1 : 1;
					break;
				}
			}
			// cmp < 0 means obj sorts before the probe, so the upper half is dropped. Each pass
			// shrinks [k, j] until k > j ends the loop.
			if( cmp < 0 ) 
				j = mid - 1;
			else if( cmp > 0 ) 
				k = mid + 1;
			else 
				return true;
		}while( true );
		// Reached only after the window empties without a match.
		return false;
	   }
	
}
