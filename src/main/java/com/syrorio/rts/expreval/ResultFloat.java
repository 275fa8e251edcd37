package com.syrorio.rts.expreval;

import com.syrorio.rt.util.DataCursor;

/* This class implements the expression tree evaluation.
 *
 */
final class ResultFloat
{
   /* private variables
    */
   private float m_result;
   private GetData m_getData;
   private DataCursor m_dc;

      
   
   /*
    * Static init (creator).
    */
   public static ResultFloat init(GetData gd, DataCursor dc)
   {
       return new ResultFloat(gd, dc);
   }

   
   /*
    * Private constructor.
    */
   private ResultFloat(GetData g, DataCursor d)
   {
      m_getData = g;
      m_dc = d;
   }

   

   /*
    *  evaluateExpression
    *
    *  Given a root node of an expression tree, return a float evaluation 
    *  result.
    *  
    *  @return float expression evaluation result.
    */
   protected float evaluateExpression(TreeExpression expr) throws Exception
   {
      switch (expr.getNodeType())
      {
         case 30: // column value
         {
            // Aggregate values come from the data cursor only when one is set and the name sits
            // inside an aggregate; otherwise the value is read by column id.
            Object val = (m_dc != null && ((ExprName)expr).isInAggr())
                           ? ResultAggr.getDataObject((ExprName)expr, m_dc)
                           : m_getData.getData(((ExprName)expr).getColid());

            // A null value throws rather than yielding a sentinel, and a value that is not a Float
            // fails the cast.
            if (val != null) m_result = ((Float)val).floatValue();
            else throw new Exception();
            break;
         }

         case 7030: // nested expression
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            m_result = evaluateExpression(ve);
            break;
         }

         // Float.MAX_VALUE marks an unsupported node type, so a real result of that size cannot be
         // told apart from it.
         default:
         {
            // nothing to evaluate
            m_result = Float.MAX_VALUE;
         }

      }
      
      return m_result;
   }


   
}

// end of ResultFloat.java
