/*
 * Evaluates one node of an expression tree to a long, in the same way as the int evaluator but
 * with Long.MAX_VALUE as the no-value marker. Columns are read from the aggregate cursor or from
 * GetData, and aggregate node types go to ResultAggr over the cursor. Int-valued nodes, such as
 * string lengths, date parts and sign, go to ResultInt on the same node, and its int marker is
 * mapped to the long marker. Addition, subtraction and multiplication recurse on both operands and
 * give the marker if either operand is the marker. A regular-expression match position is computed
 * by AgParse.parse with code 108, with two, three or eight arguments depending on how many operand
 * nodes follow.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.DataCursor;

import java.sql.Timestamp;

/* This class implements the expression tree evaluation.
 *
 */
final class ResultLong
{
   /* private variables
    */
   private long m_result;
   /**
    * Source of row values for names that are not read through the aggregate cursor.
    */
   private GetData m_getData;
   /**
    * May be null, in which case every column read goes through m_getData.
    */
   private DataCursor m_dc;

      

   /*
    * Static init (creator).
    */
   public static ResultLong init(GetData gd, DataCursor dc)
   {
      // Evaluators hold no state besides these two references, so nested calls build new ones
      // freely.
      return new ResultLong(gd, dc);
   }

   
   /*
    * Private constructor.
    */
   private ResultLong(GetData g, DataCursor d)
   {
      m_getData = g;
      m_dc = d;
   }



   /*
    *  evaluateExpression
    *
    *  Given a root node of an expression tree, return a long evaluation 
    *  result.
    *  
    *  @return long expression evaluation result.
    */
   protected long evaluateExpression(TreeExpression expr) throws Exception
   {
      switch (expr.getNodeType())
      {
         case 0: // column value of any numeric type
         {
            Object val = (m_dc != null && ((ExprName)expr).isInAggr())
                           ? ResultAggr.getDataObject((ExprName)expr, m_dc)
                           : m_getData.getData(((ExprName)expr).getColid());
            // Any Number subclass is accepted. A Double goes through longValue and is truncated,
            // so 2.9 gives 2 and -2.9 gives -2.
            if (null != val)
               m_result = ((Number)val).longValue();
            else
               throw new Exception();
            break;
         }

         case 20: // long column value
         {
            Object val = (m_dc != null && ((ExprName)expr).isInAggr())
                           ? ResultAggr.getDataObject((ExprName)expr, m_dc)
                           : m_getData.getData(((ExprName)expr).getColid());

            // This node type requires the stored value to be a Long.
            if (val != null) m_result = ((Long)val).longValue();
            else throw new Exception();
            break;
         }

         case 2140: // regular expression match position
         {
            TreeExpression ve = (TreeExpression)expr.getHead(); // string
            ResultString r = ResultString.init(m_getData, m_dc);
            String s1 = r.evaluateExpression(ve);// string

            // Operands are chained as source string, regexp, optional int, then optional further
            // nodes.
            TreeExpression vex = (TreeExpression)ve.getNext(); // regexp

            // When the source string is null, the result is the marker.
            m_result = Long.MAX_VALUE;
            if (s1 != null)
            {
               // The regexp string is not checked for null before it is passed on.
               String s2 = r.evaluateExpression(vex);  
               vex = (TreeExpression)vex.getNext(); // integer
               // With no int node the two-argument form is used. With an int node but fewer than
               // two nodes after it, the three-argument form is used.
               if (vex != null)
               {
                  int i = ResultInt.init(m_getData, m_dc).evaluateExpression(vex);
                  TreeExpression t = (TreeExpression)vex.getNext();
                  if (t != null)
                  {
                     // The node right after the int is skipped and never evaluated, and -1 is
                     // passed in its argument position. The next three nodes are evaluated as
                     // strings.
                     t = (TreeExpression)t.getNext();
                     if (t != null)
                     {
                        TreeExpression t2 = (TreeExpression)t.getNext();
                        TreeExpression t3 = (TreeExpression)t2.getNext();
                        // The result of parse is cast to Long, so code 108 must yield a Long.
                        m_result = ((Long)AgParse.parse(108,
                        s1, s2, i, -1, r.evaluateExpression(t), r.evaluateExpression(t2),
                        r.evaluateExpression(t3), null)).longValue();
                     }
                     else m_result = ((Long)AgParse.parse(108,
                        s1, s2, i)).longValue();
                  }
                  else m_result = ((Long)AgParse.parse(108,
                        s1, s2, i)).longValue();
               }
               else m_result = ((Long)AgParse.parse(108,
                     s1, s2)).longValue();
            }
            
            break;
         }

         case 3000: // nanoseconds of a timestamp
         {
            TreeExpression ve = (TreeExpression)expr.getHead();

            Timestamp ts = ResultDateTime.init(m_getData, m_dc).
                  evaluateExpression(ve);
            // getNanos lies in 0 to 999999999. A null timestamp gives the marker rather than
            // throwing, unlike column reads.
            if (ts != null) m_result = ts.getNanos();
            else m_result = Long.MAX_VALUE;
            
            break;
         }

         case 360: // int constant
         {
            m_result = ((ExprConstantInt)expr).getValue();
            break;
         }

         case 380: // long constant
         {
            m_result = ((ExprConstantLong)expr).getValue();
            break;
         }

         case 5560: // conditional with int branches
         {
            TreeExpression ve = (TreeExpression)expr.getHead(); // bool
            ResultBool r = ResultBool.init(m_getData, m_dc);
            TreeExpression th = (TreeExpression)ve.getNext();
            // The condition is evaluated first, and then only the chosen branch, which is
            // evaluated as an int and widened.
            if ( r.evaluateExpression(ve))
            {
               m_result = ResultInt.init(m_getData, m_dc).
                  evaluateExpression(th);
            }
            else
            {
               TreeExpression el = (TreeExpression)th.getNext();
               m_result = ResultInt.init(m_getData, m_dc).
                  evaluateExpression(el);
            }
            break;
         }

         case 5580: // conditional with long branches
         {
            TreeExpression ve = (TreeExpression)expr.getHead(); // bool
            ResultBool r = ResultBool.init(m_getData, m_dc);
            TreeExpression th = (TreeExpression)ve.getNext();
            // Same as the int-branch conditional, but the branches recurse as long expressions.
            if ( r.evaluateExpression(ve))
               m_result = evaluateExpression(th);
            else
               m_result = evaluateExpression((TreeExpression)th.getNext());
            break;
         }

         // These types are aggregate results, read only from the cursor through ResultAggr.
         // GetData is not consulted, and a null result throws.
         case 640:
         case 700:
         case 940:
         case 1080:
         case 1220:
         case 1360:
         {
            // aggregate results
            Object val = ResultAggr.init(m_dc).evaluateExpression(expr);
            if (val != null) m_result = ((Long)val).longValue();
            else throw new Exception();
            break;
         }

         case 3120: // absolute value
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            long operand = evaluateExpression(ve);
            // For example, -9 gives 9, and the marker stays the marker.
            m_result = (operand >= Long.MAX_VALUE) ?
                  Long.MAX_VALUE
                  : (operand >= 0) ? operand : -1 * operand;
            break;
         }

         case 6620: // negation of an int
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            int operand = ResultInt.init(m_getData, m_dc).evaluateExpression(ve);
            // The operand is an int, so the int marker maps to the long marker. Otherwise 5 gives
            // -5.
            m_result = (operand >= Integer.MAX_VALUE) ? Long.MAX_VALUE : -1 * operand;
            break;
         }

         case 6640: // negation
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            long operand = evaluateExpression(ve);
            m_result = (operand >= Long.MAX_VALUE) ? Long.MAX_VALUE : -1 * operand;
            break;
         }

         case 6760: // subtraction
         {
            TreeExpression ve1 = (TreeExpression)expr.getHead();
            TreeExpression ve2 = (TreeExpression)ve1.getNext();
            long operand1 = evaluateExpression(ve1);
            long operand2 = evaluateExpression(ve2);
            // For example, 10 and 3 give 7. If either operand is Long.MAX_VALUE, the result is the
            // marker.
            if (operand1 < Long.MAX_VALUE && operand2 < Long.MAX_VALUE)
               m_result = operand1 - (operand2);
            else m_result = Long.MAX_VALUE;
            break;
         }

         case 6680: // multiplication
         {
            TreeExpression ve1 = (TreeExpression)expr.getHead();
            TreeExpression ve2 = (TreeExpression)ve1.getNext();
            long operand1 = evaluateExpression(ve1);
            long operand2 = evaluateExpression(ve2);
            // For example, 6 and 7 give 42. A marker operand makes the result the marker.
            if (operand1 < Long.MAX_VALUE && operand2 < Long.MAX_VALUE)
               m_result = operand1 * operand2;
            else m_result = Long.MAX_VALUE;
            break;
         }

         case 6720: // addition
         {
            TreeExpression ve1 = (TreeExpression)expr.getHead();
            TreeExpression ve2 = (TreeExpression)ve1.getNext();
            long operand1 = evaluateExpression(ve1);
            long operand2 = evaluateExpression(ve2);
            // For example, 2 and 3 give 5. A marker on either side gives the marker.
            if (operand1 < Long.MAX_VALUE && operand2 < Long.MAX_VALUE)
               m_result = operand1 + operand2;
            else m_result = Long.MAX_VALUE;
            break;
         }

         case 1600:
         case 1860:
         case 1880:
         case 2240:
         case 2420:
         case 2440:
         case 2500:
         case 2560:
         case 2640:
         case 2660:
         case 2720:
         case 3100:
         {
            // int valued expressions, widened to long
            int value = ResultInt.init(m_getData, m_dc).evaluateExpression(expr);
            // Widening alone would turn the int marker into the ordinary value 2147483647, so it
            // is mapped to Long.MAX_VALUE explicitly.
            m_result = (value >= Integer.MAX_VALUE) ?
                  Long.MAX_VALUE
                  : value;

            break;
         }

         case 7060: // nested expression
         {
            // A nested expression just unwraps to its single head child.
            m_result = evaluateExpression((TreeExpression)expr.getHead());
            break;
         }

         default:
         {
            // nothing to evaluate
            m_result = Long.MAX_VALUE;
         } 

      }
      
      // Nested recursive calls overwrite the field first, so the value returned here is the only
      // reliable result.
      return m_result;
   }


   
}

// end of ResultLong.java
