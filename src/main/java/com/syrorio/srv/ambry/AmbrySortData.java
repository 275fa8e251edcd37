package com.syrorio.srv.ambry;

import com.syrorio.rts.expreval.TreeExpression;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class
AmbrySortData
   {

   /*===========================================================================
      Private Data
   ===========================================================================*/

   private Collator    m_collator;
   /**
    * This is the caller's list itself, not a copy, and it may be null; in that case m_type and
    * m_desc stay null and the per-column accessors throw.
    */
   private ArrayList   m_orderBys;
   private boolean[]   m_desc;
   private int []      m_type;


   /**
    * Class Constructor
    *
    * @param locale The language to be used in this object.
    * @param orderBys The ORDER BY clause.
    */
   public
   AmbrySortData(Locale locale, ArrayList orderBys)
      {
      m_collator = Collator.getInstance(locale);
      m_orderBys = orderBys;
      if (null != orderBys)
      {
         // Both arrays have one slot per ORDER BY entry, matching its index.
         m_type  = new int[orderBys.size()];
         m_desc  = new boolean[orderBys.size()];

         for (int i = 0; i < orderBys.size(); i++)
         {
            // 0 marks the type as unknown
            m_type[i] = 0;
            // Every entry must be a TreeExpression, or the cast throws.
            TreeExpression expr = (TreeExpression)orderBys.get(i);
            m_desc[i] = !expr.isOrderByAsc();
         }
      }
      }

   /**
    * Accessor for Collator
    *
    * @return The Collator.
    */
   public final Collator
   getCollator()
      {
      return m_collator;
      }

   /**
    * Accessor for ORDER BY clause
    *
    * @return The ORDER BY clause.
    */
   final public ArrayList
   getOrderBys()
      {
      return m_orderBys;
      }

   /**
    * Accessor for descending flag of a column
    *
    * @param which Which column.
    * @return true if sort is in descending order.
    */
   public final boolean
   isDescending(int which)
      {
      return m_desc[which];
      }

   /**
    * Checks if type is unknown for a column.
    *
    * @param which Which column.
    * @return True if UNKNOWN.
    */
   public final boolean
   typeIsUnknown(int which)
      {
      // Type 0 means the type is still unknown; setType(which, 0) sets it back to unknown.
      return m_type[which] == 0;
      }

   /**
    * Sets type for a column.
    *
    * @param which Which column.
    * @param datatype The data type.
    */
   public final void
   setType(int which, int datatype)
      {
      m_type[which] = datatype;
      }

   /**
    * Accessor for type.
    *
    * @param which Which column.
    * @return The type of that column.
    */
   public final int
   getType(int which)
      {
      return (m_type[which]);
      }
   }
