/*
 * Turns the argument lists of IN and ordering calls into expression subtrees while
 * ExpressionParser reads them. Both builders pull one unit expression at a time from the parser
 * and consume each separating comma and the closing parenthesis themselves, so the parser must
 * stand just after the opening parenthesis. The IN builder splits elements into constants, which
 * it converts to one common Java type, sorts and stores as a single list node, and other elements,
 * which it chains after that node. It then pushes the tested expression and the list onto the
 * parser's operand stack. The ordering builder wraps each argument in a node that carries its
 * direction.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.Qsort;
import com.syrorio.rts.expreval.ExprConstantDate;
import com.syrorio.rts.expreval.ExprConstantDateTime;
import com.syrorio.rts.expreval.ExprConstantDecimal;
import com.syrorio.rts.expreval.ExprConstantDouble;
import com.syrorio.rts.expreval.ExprConstantInt;
import com.syrorio.rts.expreval.ExprConstantLong;
import com.syrorio.rts.expreval.ExprConstantString;
import com.syrorio.rts.expreval.ExprConstantTime;
import com.syrorio.rts.expreval.ExprListArray;
import com.syrorio.rts.expreval.TreeExpression;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Helpers for ExpressionParser that build the subtrees of IN value lists
 * and of ordering argument lists.
 */

public final class ParseFunct {

	/**
	 * Optional keywords matched after an ordering argument, before its comma or closing
	 * parenthesis.
	 */
	static final String ASC  = "asc";
	static final String DESC = "desc";


	/**
	 * Parses the value list of an IN expression up to the closing parenthesis,
	 * collecting constants into a sorted list and keeping all other elements dynamic.
	 */
	protected static void buildInListSubtree (ExpressionParser p, TreeExpression rootExp, TreeExpression wrkExp, boolean not, TreeExpression varExp) throws java.io.IOException, com.syrorio.rts.exprbuild.ExprException
	{
		int pnt;
		boolean done = false;
		TreeExpression tmpExp = null;
		TreeExpression mtchExp = null;
		// Created lazily, so a null vector means no element of that kind was seen.
		Vector dynamicVector = null;
		Vector constVector = null;
		TreeExpression[] tmpTwoExp = null;

		// Starts as the tested expression's type and is widened as elements are read; after the
		// conversion switch it holds the list code passed to ExprListArray instead.
		int constType = varExp.getNativeExpressionType();
		Object constArray[] = null;

		// parse the parameter list
		while (!done)
		{
			mtchExp = p.getUnitExpression ();

			if (mtchExp == null)
				p.doExc (ExprRsrc.ERR_INVALID_EXPR, null);

			// With a negated IN, only elements of native type 0 or 7 are accepted.
			int operand = mtchExp.getNativeExpressionType();

			if (not && operand != 0 && operand != 7)
				p.doExc (ExprRsrc.ERR_WRONG_IN_ARGS, null);


			// Check compatibility with the first argument
			tmpTwoExp = p.checkCompatibleTypes(mtchExp, varExp);

			// checkCompatibleTypes may return converted nodes, so both the element and the tested
			// expression are replaced by its results.
			if (tmpTwoExp == null)
				p.doExc(ExprRsrc.ERR_WRONG_IN_ARGS, null);

			mtchExp = tmpTwoExp[0];
			varExp = tmpTwoExp[1];

			operand = mtchExp.getNativeExpressionType();
			// Widen the list type when the numeric element types differ
			if (operand != constType)
			{
				// Widening trace: starting at 5, an element of type 4 gives 4, then one of type 3
				// gives 3. Any other differing type from 1 to 5 gives 1, so type 5 read after 3
				// also gives 1.
				if (operand == 3 && (constType == 4 || constType == 5))
					constType = 3;
				else if (operand == 4 && constType == 5)
					constType = 4;
				else if (operand >= 1 && operand <= 5)
					constType = 1;
			}

			// Node types 320 to 480, except 420, are treated as constants; all others are
			// evaluated at run time.
			int ntyp = mtchExp.getNodeType();

			// Constant nodes go into the sorted list, everything else stays dynamic
			if (ntyp >= 320 && ntyp <= 480 && ntyp != 420)
			{
				if (constVector == null)
					constVector = new Vector(5,5);;
				constVector.addElement(mtchExp);
			}
			else
			{
				if (dynamicVector == null)
					dynamicVector = new Vector(5,5);;

				// A dynamic element of node type 5725 is rejected under a root of type 5500, and
				// one of type 5723 under any other root.
				if (mtchExp.getNodeType() == 5725 && rootExp.getNodeType() == 5500)
					p.doExc(ExprRsrc.ERR_CANNOT_MIX_UUIDS, null);
				else if (mtchExp.getNodeType() == 5723 && rootExp.getNodeType() != 5500)
					p.doExc(ExprRsrc.ERR_CANNOT_MIX_UUIDS, null);

				dynamicVector.addElement(mtchExp);
			}

			// After each element, a comma continues the loop, a closing parenthesis ends it, and
			// anything else is an error.
			if (!p.keyMatch(','))
				if (p.keyMatch(')'))
					done = true;
				else
					p.doExc (ExprRsrc.ERR_INVALID_EXPR, null);
		}

		// Collect the constants of the node lists

		if (constVector == null && dynamicVector == null)
			p.doExc(ExprRsrc.ERR_INVALID_EXPR, null);


		// One slot per constant, filled in the same order as constVector by the switch below.
		if (constVector != null)
			constArray = new Object[constVector.size()];

		// Build a list of constants.
		switch (constType)
		{
			// Each case sets the root node type, swaps constType for the list code, and converts
			// every constant to the Java type of that list.
			case 5:
				rootExp.setNodeType(5140);
				constType = 5300;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					ExprConstantInt eci = (ExprConstantInt) constVector.elementAt(pnt);
					constArray[pnt] = new Integer(eci.getValue());
				}
				break;
			case 4:
				rootExp.setNodeType(5160);
				constType = 5320;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					if (constVector.elementAt(pnt) instanceof ExprConstantInt)
					{
						ExprConstantInt eci = (ExprConstantInt) constVector.elementAt(pnt);
						constArray[pnt] = new Long(eci.getValue());
					}
					else
					{
						ExprConstantLong ecl = (ExprConstantLong) constVector.elementAt(pnt);
						constArray[pnt] = new Long(ecl.getValue());
					}
				}
				break;
			// Unlike the other numeric cases, this one leaves the root node type unchanged.
			case 1:
				constType = 5260;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					if (constVector.elementAt(pnt) instanceof ExprConstantInt)
					{
						ExprConstantInt eci = (ExprConstantInt) constVector.elementAt(pnt);
						constArray[pnt] = new Double(eci.getValue());
					}
					else if (constVector.elementAt(pnt) instanceof ExprConstantLong)
					{
						ExprConstantLong ecl = (ExprConstantLong) constVector.elementAt(pnt);
						constArray[pnt] = new Double(ecl.getValue());
					}
					else if (constVector.elementAt(pnt) instanceof ExprConstantDecimal)
					{
						// Decimal constants reach Double through their string form, so digits
						// beyond double precision are rounded.
						String value1 = ((ExprConstantDecimal)constVector.elementAt(pnt)).getValue().toString();
						constArray[pnt] = new Double(value1);
					}
					else
					{
						ExprConstantDouble edc = (ExprConstantDouble) constVector.elementAt(pnt);
						constArray[pnt] = new Double(edc.getValue());
					}
				}
				break;
			case 3:
				rootExp.setNodeType(5180);
				constType = 5340;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					if (constVector.elementAt(pnt) instanceof ExprConstantInt)
					{
						ExprConstantInt eci = (ExprConstantInt) constVector.elementAt(pnt);
						// Int and long constants become BigDecimal through a double, so a long
						// beyond 2^53 may lose low digits.
						constArray[pnt] = new BigDecimal((double) eci.getValue());
					}
					else if (constVector.elementAt(pnt) instanceof ExprConstantLong)
					{
						ExprConstantLong ecl = (ExprConstantLong) constVector.elementAt(pnt);
						constArray[pnt] = new BigDecimal((double) ecl.getValue());
					}
					else
					{
						ExprConstantDecimal edc = (ExprConstantDecimal) constVector.elementAt(pnt);
						constArray[pnt] = edc.getValue();
					}
				}
				break;

			case 9:
				rootExp.setNodeType(5200);
				constType = 5360;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					TreeExpression element = (TreeExpression) constVector.elementAt(pnt);
					// A string constant of node type 400 is parsed as a time; if isTime returns
					// null the list is rejected.
					if (element.getNodeType() == 400)
					{
						Time value = p.isTime(((ExprConstantString) element).getValue());
						if (value != null)
							constArray[pnt] = value;
						else
							p.doExc(ExprRsrc.ERR_WRONG_IN_ARGS, null);
					}
					else
					constArray[pnt] = ((ExprConstantTime)constVector.elementAt(pnt)).getValue();
				}
				break;

			case 10:
				rootExp.setNodeType(5220);
				constType = 5380;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					TreeExpression element = (TreeExpression) constVector.elementAt(pnt);
					if (element.getNodeType() == 400)
					{
						Timestamp value = p.isDateTime(((ExprConstantString) element).getValue());
						if (value != null)
							constArray[pnt] = value;
						else
							p.doExc(ExprRsrc.ERR_WRONG_IN_ARGS, null);
					}
					else
					constArray[pnt] = ((ExprConstantDateTime)constVector.elementAt(pnt)).getValue();
				}
				break;

			case 11:
				rootExp.setNodeType(5240);
				constType = 5400;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
				{
					TreeExpression element = (TreeExpression) constVector.elementAt(pnt);
					if (element.getNodeType() == 400)
					{
						Date value = p.isDate(((ExprConstantString) element).getValue());
						if (value != null)
							constArray[pnt] = value;
						else
							p.doExc(ExprRsrc.ERR_WRONG_IN_ARGS, null);
					}
					else
					constArray[pnt] = ((ExprConstantDate)constVector.elementAt(pnt)).getValue();
				}
				break;

			case 0:
				// Under a negated IN the root keeps its node type for string lists.
				if (!not)
					rootExp.setNodeType(5100);
				constType = 5280;
				for (pnt = 0; constVector != null && pnt < constVector.size(); pnt++)
					constArray[pnt] = ((ExprConstantString)constVector.elementAt(pnt)).getValue();
				break;
		}


		if (constArray != null)
		{
			// The constants are sorted before being stored as one ExprListArray, which becomes the
			// first child of wrkExp.
			Qsort.sort( constArray, false);
			tmpExp = ExprListArray.init(constType, constArray);
			wrkExp.appendHead  (tmpExp);
		}

		//Append the dynamic list
		if (dynamicVector != null)
		{
			// Dynamic elements keep their source order and follow the constant list, or start the
			// chain when there is none.
			for (pnt = 0; pnt < dynamicVector.size(); pnt++)
			{
				TreeExpression element = (TreeExpression) dynamicVector.elementAt(pnt);

				if (tmpExp == null)
					wrkExp.appendHead(element);
				else
					tmpExp.insertAfter(element);

				// Moving the tail to the element just added keeps each insertAfter at the end of
				// the chain.
				tmpExp = element;
			}


			// If no constant list is present, there are only dynamic nodes
			if (constArray == null)
			{
				// Reached only when every element was dynamic; a root of type 5500 keeps its node
				// type, and type 7 is set to 5190 here.
				if (rootExp.getNodeType() != 5500)
				 switch (constType)
				{
					case 5:
						rootExp.setNodeType(5140);
						break;
					case 4:
						rootExp.setNodeType(5160);
						break;
					case 3:
						rootExp.setNodeType(5180);
						break;
					case 11:
						rootExp.setNodeType(5240);
						break;
					case 10:
						rootExp.setNodeType(5220);
						break;
					case 9:
						rootExp.setNodeType(5200);
						break;
					case 0:
						if (!not)
							rootExp.setNodeType(5100);
						break;
					case 7:
						rootExp.setNodeType(5190);
						break;
				}
			}
		}

		// The tested expression is pushed before the list, so the list sits on top when
		// processUnitExpression runs.
		p.pushOperand(varExp);
		p.pushOperand(wrkExp);

		if (!p.processUnitExpression(wrkExp))
			p.doExc(ExprRsrc.ERR_INVALID_EXPR, null);

		return;
	}

	/**
	 * Build the subtree for the InOrder function call.
	 *
	 */
	protected static void buildInOrderSubtree (ExpressionParser p, TreeExpression wrkExp) throws java.io.IOException, com.syrorio.rts.exprbuild.ExprException
	{
		// Each argument is wrapped in a node of type 5980 or 6000, chained under wrkExp in source
		// order.
		boolean done = false;
		TreeExpression tmpExp = null;
		TreeExpression elemExp = null;
		TreeExpression argExp = null;
		int tmpType = 0;

		// parse the parameter list
		while (!done)
		{
			elemExp = p.getUnitExpression ();

			if (elemExp == null)
				p.doExc (ExprRsrc.ERR_INVALID_EXPR, null);

			// A bare comma after an argument gives the default type 5980 and leaves the loop
			// running.
			if ( p.keyMatch(',') )
				tmpType = 5980;
			else if ( p.keyMatch( ASC ))
			{
				tmpType = 5980;
				if (!p.keyMatch(','))
				{
					if (p.keyMatch(')'))
						done = true;
					else
						p.doExc(ExprRsrc.ERR_INVALID_EXPR,null);
				}
			}
			else if (p.keyMatch (DESC))
			{
				// For example, "a desc, b)" gives 6000 for a and, after the comma, 5980 for b when
				// the parenthesis is reached.
				tmpType = 6000;
				if (!p.keyMatch(','))
				{
					if (p.keyMatch(')'))
						done = true;
					else
						p.doExc(ExprRsrc.ERR_INVALID_EXPR,null);
				}
			}
			else if (p.keyMatch (')'))
			{
				tmpType = 5980;
				done = true;
			}
			else
				p.doExc (ExprRsrc.ERR_INVALID_EXPR, null);


			// The argument becomes the only child of its direction node, and that node is linked
			// after the previous one.
			argExp = new TreeExpression(tmpType);
			argExp.appendHead(elemExp);
			if (tmpExp == null)
				wrkExp.appendHead(argExp);
			else
				tmpExp.insertAfter(argExp);

			tmpExp = argExp;
		}

	}
}
