/*
 * Evaluates one node of an expression tree to an int by switching on its node type, with child
 * operands reached through getHead and then a getNext chain. Column values come from the aggregate
 * cursor when one is present and the name is marked as inside an aggregate, and from GetData by
 * column id otherwise. String, boolean, time, date, date-time and double operands go to fresh
 * ResultString, ResultBool, ResultTime, ResultDate, ResultDateTime and ResultDouble evaluators
 * that share the same GetData and cursor. Integer.MAX_VALUE serves as the no-value marker: the
 * default case returns it, and absolute value and negation pass it through unchanged. A missing
 * column value or a null string operand where one is required raises a plain Exception.
 */
package com.syrorio.rts.expreval;

import com.syrorio.rt.util.DataCursor;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/* This class implements the expression tree evaluation.
 *
 */
final class ResultInt
{
   /* private variables
    */
   private int m_result;
   /**
    * Source of row values, looked up by column id for names that are not read through the
    * aggregate cursor.
    */
   private GetData m_getData;
   /**
    * May be null, in which case every column read goes through m_getData, even for names flagged
    * as inside an aggregate.
    */
   private DataCursor m_dc;

   

   /*
    * Static init (creator).
    */
   public static ResultInt init(GetData gd, DataCursor dc)
   {
      // The instance holds only the two references, so creating a new evaluator per call, as the
      // other evaluators do, costs nothing beyond the allocation.
      return new ResultInt(gd, dc);
   }

  
   /*
    * Private constructor.
    */
   private ResultInt(GetData g, DataCursor d)
   {
      m_getData = g;
      m_dc = d;
   }


   
   /*
    *  evaluateExpression
    *
    *  Given a root node of an expression tree, return a int evaluation 
    *  result.
    *  
    *  @return int expression evaluation result.
    */
   protected int evaluateExpression(TreeExpression expr) throws Exception
   {
      // Kept in a local because the indexOf/lastIndexOf case and the date-part case share one
      // block each and branch on the exact type later.
      int type = expr.getNodeType();
      
      switch (type)
      {
         case 0: // column value
         {
            Object val = (m_dc != null && ((ExprName)expr).isInAggr())
                           ? ResultAggr.getDataObject((ExprName)expr, m_dc)
                           : m_getData.getData(((ExprName)expr).getColid());

            if (val != null)
            {
               // For example, Long 42 gives 42, while Long 3000000000 gives Integer.MAX_VALUE,
               // which callers then read as the marker.
               if (val instanceof Long)
               {
                  // values beyond the int range saturate
                  if (((Long)val).longValue() < Integer.MAX_VALUE)
                  {
                     m_result = (int)((Long)val).longValue();
                  }
                  else m_result = Integer.MAX_VALUE;
               }
               else if (val instanceof Short)
               {
                  // Short and Byte widen with their sign kept, so Byte -1 gives -1. Any other
                  // non-null value is expected to be an Integer.
                  int value = ((Short)val).shortValue();
                  m_result = value;
               }
               else if (val instanceof Byte)
               {
                  int value = ((Byte)val).byteValue();
                  m_result = value;
               }
               else m_result = ((Integer)val).intValue();
            }
            else throw new Exception();
            break;
         }
         
         case 360: // int constant
         {
            m_result = ((ExprConstantInt)expr).getValue();
            break;
         }

         case 1600: // string length
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            
            // The length counts UTF-16 chars, so "abc" gives 3.
            String s = ResultString.init(m_getData, m_dc).
                evaluateExpression(ve);
            if (s != null) m_result = s.length();
            else throw new Exception();
            break;
         }

         case 1860: // indexOf
         case 1880: // lastIndexOf
         {
            // One string evaluator serves both string operands, since it keeps no state between
            // calls.
            ResultString r = ResultString.init(m_getData, m_dc);

            TreeExpression ve1 = (TreeExpression)expr.getHead(); // string
            String s1 = r.evaluateExpression(ve1);
            // When the source string is null nothing is thrown, and the result is the marker.
            m_result = Integer.MAX_VALUE;
            if (s1 != null)
            {
               TreeExpression ve2 = (TreeExpression)ve1.getNext(); // substring
               String s2 = r.evaluateExpression(ve2);
               if (s2 != null)
               {
                  TreeExpression ve3 = (TreeExpression)ve2.getNext(); // start
                  if (ve3 != null)
                  {
                     // The start offset is evaluated as an int on this same instance. For "hello",
                     // start 4 is accepted, while start 5, -1 or the marker throws.
                     int start = evaluateExpression(ve3);
                     if (start != Integer.MAX_VALUE
                           && start >= 0
                           && start < s1.length())
                     {
                        // For example, in "abcabc" searching for "c" from 3, indexOf gives 5 and
                        // lastIndexOf gives 2; no match gives -1.
                        if (type == 1860)
                           m_result = s1.indexOf(s2, start);
                        else
                           m_result = s1.lastIndexOf(s2, start);
                     }
                     else throw new Exception();
                  }
                  else if (type == 1860)
                     m_result = s1.indexOf(s2);
                  else
                     m_result = s1.lastIndexOf(s2);
               }
               else throw new Exception();
            }
            
            break;
         }

         case 3100: // absolute value
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            int operand = evaluateExpression(ve);
            // For example, -7 gives 7, 7 stays 7, and the marker stays the marker.
            m_result = (operand >= Integer.MAX_VALUE) ?
                  Integer.MAX_VALUE
                  : (operand >= 0) ? operand : -1 * operand;
            break;
         }

         case 6620: // negation
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            int operand = evaluateExpression(ve);
            // For example, 4 gives -4, and the marker is kept rather than turned into -2147483647.
            m_result = (operand >= Integer.MAX_VALUE) ? Integer.MAX_VALUE : -1 * operand;
            break;
         }

         case 5560: // conditional
         {
            TreeExpression ve = (TreeExpression)expr.getHead(); // bool
            ResultBool r = ResultBool.init(m_getData, m_dc);
            // Children are chained as condition, then-branch, else-branch.
            TreeExpression th = (TreeExpression)ve.getNext();
            // Only the chosen branch is evaluated, so a failing operand in the other branch never
            // throws.
            if ( r.evaluateExpression(ve))
               m_result = evaluateExpression(th);
            else
               m_result = evaluateExpression((TreeExpression)th.getNext());
            break;
         }

         case 2420: // day of week
         case 2440: // day
         case 2500: // month
         case 2560: // year
         case 2640: // hour
         case 2660: // minute
         case 2720: // second
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            // The operand's native type picks the evaluator: 9 means time, 11 means date and 10
            // means date time.
            int eType = ve.getNativeExpressionType();

            if (eType == 9) // time
            {
               Time t = ResultTime.init(m_getData, m_dc).
                  evaluateExpression(ve);
               // A time value answers only hour, minute and second.
               if (type == 2640)
                     m_result = t.getHours();
               else if (type == 2660)
                     m_result = t.getMinutes();
               else if (type == 2720)
                     m_result = t.getSeconds();
            }
            else if (eType == 11) // date
            {
               Date d = ResultDate.init(m_getData, m_dc).
                  evaluateExpression(ve);
               // getYear counts from 1900, so 2000 is stored as 100; getMonth is 0-based, so 1
               // is added; getDay gives 0 for Sunday and is returned as is.
               if (type == 2560) m_result = d.getYear() + 1900;
               else if (type == 2500) m_result = d.getMonth() + 1;
               else if (type == 2440) m_result = d.getDate();
               else if (type == 2420) m_result = d.getDay();
            }
            else if (eType == 10) // date time
            {
               // A date-time value answers all seven parts, with the same year and month offsets
               // as the date branch.
               Timestamp dt = ResultDateTime.init(m_getData, m_dc).
                  evaluateExpression(ve);
               if (type == 2560) m_result = dt.getYear() + 1900;
               else if (type == 2500) m_result = dt.getMonth() + 1;
               else if (type == 2440) m_result = dt.getDate();
               else if (type == 2420) m_result = dt.getDay();
               else if (type == 2640) m_result = dt.getHours();
               else if (type == 2660) m_result = dt.getMinutes();
               else if (type == 2720) m_result = dt.getSeconds();
            }
            
            break;
         }

         case 2240: // sign
         {
            TreeExpression ve = (TreeExpression)expr.getHead();
            // The sign is taken on the double value so that any numeric operand can be used, and
            // Double.MAX_VALUE is mapped to the int marker. For example, -0.5 gives -1 and 0.0
            // gives 0.
            double operand = ResultDouble.init(m_getData, m_dc).
               evaluateExpression(ve);

            if (operand >= Double.MAX_VALUE) m_result = Integer.MAX_VALUE;
            else if (operand < 0) m_result = -1;
            else if (operand > 0) m_result = 1;
            else m_result = 0;
            
            break;
         }

         case 7080: // nested expression
         {
            m_result = evaluateExpression((TreeExpression)expr.getHead());
            break;
         }

         default:
         {
            // nothing to evaluate
            m_result = Integer.MAX_VALUE;
         }
            
      }
         
      // Recursive calls on this instance overwrite m_result before the outer call assigns it, so
      // callers must use the returned value rather than the field.
      return m_result;
   }



}

// end of ResultInt.java
