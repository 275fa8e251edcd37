/*
 * Builds the tree for the aggregate function that altNum selects. Each branch reads its argument
 * expressions from the ExpressionParser and accepts an optional trailing "for all". checkAggrNames
 * then verifies that the argument's column names share one band and may be aggregated, and most
 * branches swap altNum for a code based on the argument's native type. The result is a
 * TreeExpression of that code holding an ExprAggr, which holds the arguments. Null means no
 * argument was read or altNum matched no case.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rts.expreval.ExprAggr;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

import java.io.IOException;

public final class ParseAggr
{
  static final String FOR = "for";
  static final String ALL = "all";

  protected static TreeExpression buildAggrFunction(ExpressionParser expressionParser, int altNum,
                                                    GetNamedVar namedHandler)
    throws IOException, ExprException
  {
    TreeExpression expr = null;
    TreeExpression aggrLo = null, aggrHi = null;
    ExprAggr agexp = null;
    TreeExpression expr1 = null;
    int nativeType = 0;
    String name = null;
    boolean isForAll = false;
    
    switch(altNum)
    {
    // Native type 3 maps to 660, 4 or 5 to 640, and anything else keeps 620; for example an
    // argument of native type 4 yields a 640 node.
    case 620:
      expr1 = expressionParser.requestExpression(1, false);
      if(expr1 != null)
      {
        // The optional "for all" is read right after the argument and before the names are
        // checked.
        isForAll = isForAll(expressionParser);
        name = checkAggrNames(expr1, expressionParser, expressionParser.getNamedVars(), namedHandler);
        nativeType = expr1.getNativeExpressionType();
        if(nativeType == 3)
          altNum = 660;
        else if(nativeType == 5 || nativeType == 4)
          altNum = 640;

        expr = new TreeExpression(altNum);
        agexp = ExprAggr.init(isForAll, name, false);
        expr.appendHead(agexp);
        agexp.appendHead(expr1);
      }
      break;

    // Keeps altNum 680 whatever the argument's type.
    case 680:
      expr1 = expressionParser.requestExpression(1, false);
      if(expr1 != null)
      {
        NamedVariable[] namedVariables = expressionParser.getNamedVars();
        isForAll = isForAll(expressionParser);
        name = checkAggrNames(expr1, expressionParser, namedVariables, namedHandler);
        expr = new TreeExpression(altNum);
        agexp = ExprAggr.init(isForAll, name, false);
        expr.appendHead(agexp);
        agexp.appendHead(expr1);
      }
      break;

    case 700:
      // A non-null name means the count-star form was read. That node gets an ExprAggr flagged
      // true with no argument beneath it.
      name = expressionParser.isCountStar();
      
      if(name != null)
      {
        isForAll = isForAll(expressionParser);
        expr = new TreeExpression(altNum);
        expr.appendHead(ExprAggr.init(isForAll, name, true));
      }
      else
      {
        // Otherwise an ordinary argument is read, and the node keeps altNum 700 regardless of
        // type.
        expr1 = expressionParser.getUnitExpression();
        NamedVariable[] namedVariables = expressionParser.getNamedVars();
        if(expr1 != null)
        {
          isForAll = isForAll(expressionParser);
          name = checkAggrNames(expr1, expressionParser, namedVariables, namedHandler);
          expr = new TreeExpression(altNum);
          agexp = ExprAggr.init(isForAll, name, false);
          expr.appendHead(agexp);
          agexp.appendHead(expr1);
        }
      }
      break;

    case 920:
      expr1 = expressionParser.getUnitExpression();
      if(expr1 != null)
      {
        isForAll = isForAll(expressionParser);
        name = checkAggrNames(expr1, expressionParser, expressionParser.getNamedVars(), namedHandler);
        /* Pick the typed opcode from the argument's native type */
        nativeType = expr1.getNativeExpressionType();
        if(nativeType == 3)
          altNum = 960;
        else if(nativeType == 5 || nativeType == 4)
          altNum = 940;
        else if(nativeType == 0)
          altNum = 980;
        else if(nativeType == 11)
          altNum = 1040;
        else if(nativeType == 9)
          altNum = 1000;
        else if(nativeType == 10)
          altNum = 1020;
      
        // Types outside the six listed keep 920.
        expr = new TreeExpression(altNum);
        agexp = ExprAggr.init(isForAll, name, false);
        expr.appendHead(agexp);
        agexp.appendHead(expr1);
      }
      break;

    case 1060:
      expr1 = expressionParser.getUnitExpression();

      if(expr1 != null)
      {
        isForAll = isForAll(expressionParser);
        name = checkAggrNames(expr1, expressionParser, expressionParser.getNamedVars(), namedHandler);
        nativeType = expr1.getNativeExpressionType();
        // Same type mapping as the 920 branch, shifted to the 1060 family: for example native type
        // 9 becomes 1140, and unmapped types keep 1060.
        if(nativeType == 3)
          altNum = 1100;
        else if(nativeType == 5 || nativeType == 4)
          altNum = 1080;
        else if(nativeType == 0)
          altNum = 1120;
        else if(nativeType == 11)
          altNum = 1180;
        else if(nativeType == 9)
          altNum = 1140;
        else if(nativeType == 10)
          altNum = 1160;
      
        expr = new TreeExpression(altNum);
        agexp = ExprAggr.init(isForAll, name, false);
        expr.appendHead(agexp);
        agexp.appendHead(expr1);
      }
      break;

    case 1200:
    // Both codes take three arguments: a value, a second expression read with requestExpression,
    // and, after a comma, a third whose native type must be 5.
    case 1340:
      /* Build the Expressions that Head and Operand the AGG */
      expr1 = expressionParser.getUnitExpression();

      if(expr1 != null)
      {
        aggrLo = expressionParser.requestExpression(1, true);

        if(aggrLo != null)
        {
          /* Expect is a comma. */
          if(expressionParser.keyMatch(',') == false)
            expressionParser.doExc(ExprRsrc.ERR_COMMA_EXPECTED, null);

          /* Get the expression */
          aggrHi = expressionParser.getUnitExpression();

          if(aggrHi != null)
          {
            if(aggrHi.getNativeExpressionType() != 5)
              expressionParser.doExc(ExprRsrc.ERR_INVALID_EXPR, null);

            /* Check nest and scope agg name */
            isForAll = isForAll(expressionParser);

            NamedVariable[] namedVariables = expressionParser.getNamedVars();
            name = checkAggrNames(expr1, expressionParser, namedVariables, namedHandler);
            String loName = checkAggrNames(aggrLo, expressionParser, namedVariables, namedHandler);

            // The band returned for the first argument must be non-null and equal,
            // case-sensitively, the one for the second. A first argument without any name yields
            // null and is rejected.
            if(name == null || name.equals(loName) == false)
              expressionParser.doExc(ExprRsrc.ERR_COMMA_EXPECTED, null);

            nativeType = expr1.getNativeExpressionType();
            // Each type picks one of two codes by family. For example native type 9 gives 1280 for
            // 1200 and 1420 for 1340, and other types keep the original code.
            if(nativeType == 3)
            {
              if(altNum == 1200)
                altNum = 1240;
              else
                altNum = 1380;
            }
            else if(nativeType == 5 || nativeType == 4)
            {
              if(altNum == 1200)
                altNum = 1220;
              else
                altNum = 1360;
            }
            else if(nativeType == 0)
            {
              if(altNum == 1200)
                altNum = 1260;
              else
                altNum = 1400;
            }
            else if(nativeType == 11)
            {
              if(altNum == 1200)
                altNum = 1320;
              else
                altNum = 1460;
            }
            else if(nativeType == 9)
            {
              if(altNum == 1200)
                altNum = 1280;
              else
                altNum = 1420;
            }
            else if(nativeType == 10)
            {
              if(altNum == 1200)
                altNum = 1300;
              else
                altNum = 1440;
            }

            expr = new TreeExpression(altNum);
            agexp = ExprAggr.init(isForAll, name, false);
            expr.appendHead(agexp);
            agexp.appendHead(expr1);
            // The three arguments become siblings under the ExprAggr in reading order: value,
            // second, third.
            expr1.insertAfter(aggrLo);
            aggrLo.insertAfter(aggrHi);
          }
        }

        // Covers a missing second or third argument; a missing first argument instead leaves expr
        // null.
        if(aggrLo == null || aggrHi == null)
          expressionParser.doExc(ExprRsrc.ERR_INVALID_EXPR, null);
      }
      break;

    default:
      break;
    }

    return expr;
  }

  private static boolean isForAll(ExpressionParser expressionParser)
    throws IOException, ExprException
  {
    boolean isForAll = false;
    // "for" without "all" is reported as ERR_INVALID_EXPR; without "for" the result is false.
    if(expressionParser.keyMatch(FOR))
    {
      if(expressionParser.keyMatch(ALL))
        isForAll = true;
      else
        expressionParser.doExc(ExprRsrc.ERR_INVALID_EXPR, null);
    }

    return isForAll;
  }

  /**
   * Returns the band of the column names in the tree, or null if it contains none, after marking
   * each name as aggregated.
   */
  protected static final String checkAggrNames(TreeExpression rootExpr,
                                               ExpressionParser expressionParser,
                                               NamedVariable[] nameList,
                                               GetNamedVar namedHandler)
    throws ExprException, IOException
  {
    return checkTreeAggrNames(rootExpr, expressionParser, null,
                              nameList, namedHandler);
  }

  private static String checkTreeAggrNames(TreeExpression expression,
                                           ExpressionParser expressionParser,
                                           String aggrName,
                                           NamedVariable[] nameList,
                                           GetNamedVar namedHandler)
    throws ExprException, IOException
  {
    // Children are checked before the node itself, and the band found so far is passed along. The
    // first name reached therefore fixes the band for all later ones.
    TreeExpression child = (TreeExpression)expression.getHead();
    int exp;

    while (child != null)
    {
      aggrName = checkTreeAggrNames(child, expressionParser, aggrName,
                                    nameList, namedHandler);

      child = (TreeExpression)child.getNext();
    }

    exp = expression.getNodeType();
    // Node type 6020 anywhere inside the argument is reported as ERR_INVALID_AGGR_NEST.
    if(exp == 6020)
      expressionParser.doExc(ExprRsrc.ERR_INVALID_AGGR_NEST, null);
    else if (exp >= 0 &&
             exp <= 200)
    {
      // Node types 0 through 200 are treated as ExprName nodes carrying a name and band.
      ExprName tvar = (ExprName)expression;
      String tbandName = tvar.getBand();

      // Bands compare case-insensitively, so "Detail" and "detail" match. If a name's band is
      // null, aggrName becomes null and the next name is accepted whatever its band.
      if(aggrName == null || aggrName.equalsIgnoreCase(tbandName))
      {
        /* Check to see if the variable can be in an aggregate */
        String name = tvar.getName();
        int yyi = 0;
        // Finds the first entry whose name matches exactly, skipping null entries.
        for(yyi = 0;
            yyi < nameList.length &&
              (nameList[yyi] == null || !name.equals(nameList[yyi].getName()));
            ++yyi);

        // Flag bit 2 marks a name that may not appear in an aggregate; the error carries the name.
        if((nameList[yyi].getFlags() & 2) != 0)
          expressionParser.doExc(ExprRsrc.ERR_INVALID_AGGR_SCOPE, name);

        tvar.setAggr();
        // Without a handler the ordinal is -1.
        int ordinal = -1;
        if(namedHandler != null)
          ordinal = namedHandler.getOrdinal(nameList[yyi]);
        tvar.setOrdinal(ordinal);

        aggrName = tbandName;
      }
      else
        expressionParser.doExc(ExprRsrc.ERR_INVALID_AGGR_SCOPE, null);
    }

    /* Return the band name */
    return aggrName;
  }
}
