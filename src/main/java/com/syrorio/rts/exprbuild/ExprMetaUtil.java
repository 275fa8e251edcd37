/*
 * Parses expression text and stores the result as an EXPRESSION child of a metadata container,
 * keyed by its Name value. updateExpression parses through ExpressionParser and collects the
 * referenced names. outputExpression then replaces any existing child of that name and writes the
 * text, type, serialized bytes, optional ID and dependencies in one of the DEPENDS_* forms. Any
 * parse failure is rethrown as AgoException carrying the input text, and reads go through
 * getExpressionMeta and getExpressionText.
 */
package com.syrorio.rts.exprbuild;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.expreval.ExprName;
import com.syrorio.rts.expreval.TreeExpression;

public final class ExprMetaUtil
{
  /**
   * These select how outputExpression records dependencies: none, an int array of column ids, a
   * String array of names, or a DEPENDS child node per name.
   */
  public static final int DEPENDS_NONE = 0;
  public static final int DEPENDS_BYTE_ARRAY = 1;
  public static final int DEPENDS_STRING_ARRAY = 2;
  public static final int DEPENDS_SUB_NODES = 3;

  public static AgMetaData getExpressionMeta(AgMetaData containerMeta,
                                             String name)
  {
    return containerMeta.findChild("EXPRESSION", "Name", name);
  }

  public static Object[] updateExpression(AgMetaData containerMeta,
                                          GetNamedVar namedHandler,
                                          int id,
                                          String name,
                                          String inputText,
                                          Object obj,
                                          int depends)
    throws AgoException
  {
    // Delegates with emptyOk false and dialect 1, so empty text deletes the stored expression.
    return updateExpression(containerMeta, namedHandler, id, name,
                            inputText, obj, depends,
                            false, 1);
  }

  public static Object[] updateExpression(AgMetaData containerMeta,
                                          GetNamedVar namedHandler,
                                          int id,
                                          String name,
                                          String inputText,
                                          Object obj,
                                          int depends,
                                          int dialect)
    throws AgoException
  {
    return updateExpression(containerMeta, namedHandler, id, name,
                            inputText, obj, depends,
                            false, dialect);
  }

  public static Object[] updateExpression(AgMetaData containerMeta,
                                          GetNamedVar namedHandler,
                                          int id,
                                          String name,
                                          String inputText,
                                          Object obj,
                                          int depends,
                                          boolean emptyOk,
                                          int dialect)
    throws AgoException
  {
    AgMetaData md;
    TreeExpression expr;
    ExprName[] refVars;
    Object[] ret;
    
    // Null or empty text is never parsed. Unless emptyOk is true the stored expression of that
    // name is removed, and the caller gets null instead of the three-element result.
    if(inputText == null || inputText.length() == 0)
    {
      if(emptyOk == false)
        deleteExpression(containerMeta, name);

      return null;
    }
    
    expr = parseExpression(inputText, namedHandler, obj, dialect);
    refVars = expr.getExpressionNameRefs();
    md = outputExpression(containerMeta, inputText, expr, id, name,
                          refVars, depends);

    // Result slots: 0 is the parsed tree, 1 the referenced names (possibly null), 2 the new
    // metadata node.
    ret = new Object[3];
    ret[0] = expr;
    ret[1] = refVars;
    ret[2] = md;
    return ret;
  }

  public static String getExpressionText(AgMetaData containerMeta,
                                         String name)
  {
    AgMetaData exprMeta;

    exprMeta = getExpressionMeta(containerMeta, name);
    // A missing State counts as 1, so only an explicit State of 2 hides the stored text and yields
    // null.
    if(exprMeta != null &&
       exprMeta.getIntValue("State", 1) != 2)
      return exprMeta.getStringValue("Expression");

    return null;
  }

  public static int[][] getExpressionArrays(String inputText,
                                            GetNamedVar namedHandler,
                                            Object obj) throws AgoException
  {
    TreeExpression expr;

    // Parses with dialect 1, whatever dialect the stored expression used.
    expr = parseExpression(inputText, namedHandler, obj, 1);
    return getExpressionArrays(expr, expr.getExpressionNameRefs());
  }

  private static void deleteExpression(AgMetaData containerMeta,
                                       String name)
  {
    AgMetaData exprMeta;

    exprMeta = getExpressionMeta(containerMeta, name);
    if(exprMeta != null)
      exprMeta.remove();
  }

  private static AgMetaData outputExpression(AgMetaData containerMeta,
                                             String inputText,
                                             TreeExpression expr,
                                             int id,
                                             String name,
                                             ExprName[] refVars,
                                             int depends)
    throws AgoException
  {
    AgMetaData exprMeta;
    int[][] arrays;

    // Removing the existing child first means saving the same name again replaces it instead of
    // adding a second one.
    deleteExpression(containerMeta, name);
    exprMeta = containerMeta.addChild();
    exprMeta.setType("EXPRESSION");
    exprMeta.setValue("Name", name);
    exprMeta.setValue("Type", expr.getExpressionType());
    exprMeta.setValue("Expression", inputText);

    arrays = getExpressionArrays(expr, refVars);
    exprMeta.setValue("ExpressionData", arrays[0]);
    // An id of -1 means none, and ExpressionID is then not written.
    if(id != -1)
      exprMeta.setValue("ExpressionID", id);

    // With DEPENDS_STRING_ARRAY and no referenced names nothing is written; DEPENDS_NONE and
    // unknown values also write no dependencies.
    if(depends == DEPENDS_BYTE_ARRAY)
      exprMeta.setValue("ExpressionDependencies", arrays[1]);
    else if(depends == DEPENDS_STRING_ARRAY && refVars != null)
    {
      String[] vals = new String[refVars.length];
      for(int i = 0; i < refVars.length; i++)
        vals[i] = refVars[i].getName();
      exprMeta.setValue("ExpressionDependencies", vals);
    }
    else if(depends == DEPENDS_SUB_NODES)
      outputRefVars(exprMeta, refVars);

    return exprMeta;
  }

  private static void outputRefVars(AgMetaData containerMeta,
                                    ExprName[] vars)
  {
    AgMetaData md;

    // Any previous DEPENDS node is dropped even when vars is null, so an expression with no
    // references ends up with none.
    md = containerMeta.findChild("DEPENDS", null, null);
    if(md != null)
      md.remove();

    if( vars == null )
    return;
    
    md = containerMeta.addChild();
    md.setType("DEPENDS");

    for(int i = 0; i < vars.length; i++)
    {
      // Each child records the name and its column id, and InAggregate only when that flag is
      // true.
      AgMetaData m = md.addChild();
      m.setValue("Name", vars[i].getName());
      m.setValue("Identifier", vars[i].getColid());
      if(vars[i].isInAggr())
        m.setValue("InAggregate", Boolean.TRUE);
    }
  }

  public static TreeExpression parseExpression(String inputText,
                                               GetNamedVar namedHandler,
                                               Object obj,
                                               int dialect)
    throws AgoException
  {
    TreeExpression expr;

    try
    {
      // Any exception from the parser, including an ExprException with its token and offset, is
      // wrapped so callers see one AgoException type whose cause is the original.
      expr = ExpressionParser.fromString(inputText, namedHandler,
                                         dialect, obj);
    }
    catch(Exception e)
    {
      throw new AgoException
        (e, "Error parsing expression " + inputText);
    }

    return expr;
  }

  private static int[][] getExpressionArrays(TreeExpression expr,
                                             ExprName[] refVars)
    throws AgoException
  {
    try
    {
      byte[] b;
      int[] arr;
      int[] arr2 = null;
      int[][] ret;

      b = expr.toByteArray();
      arr = new int[b.length];
      // Bytes widen with sign extension, so a byte 0x80 is stored as -128, not 128.
      for(int i = 0; i < b.length; i++)
        arr[i] = (int)b[i];
      
      // ret[1] stays null when there are no referenced names; otherwise it holds each name's
      // column id in reference order.
      if(refVars != null)
      {
        arr2 = new int[refVars.length];
        for(int i = 0; i < refVars.length; i++)
          arr2[i] = refVars[i].getColid();
      }

      ret = new int[2][];
      ret[0] = arr;
      ret[1] = arr2;
      
      return ret;
    }
    catch(Exception e)
    {
      throw new AgoException(e, "unable to get expression bytes");
    }
  }
}
