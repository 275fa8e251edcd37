package com.syrorio.srv.ambry;

import com.syrorio.rt.util.Qsort;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sqlgen.SqlUnit;

import java.util.Vector;

/**
 * A result that reads every row from the previous result, sorts them in memory, and then hands
 * them out one at a time.
 */
public class
AmbrySortingResult
extends AmbryResult
   {
   /*===========================================================================
      Private Data
   ===========================================================================*/

   // Number of result rows to guess the result set has (used to size
   // the full result set). Note that if this becomes too large our
   // memory requirements can rise quickly.
   private static final int g_rowCountGuess = 100;

   /**
    * The initial capacity is only a guess; the Vector grows as needed, and the whole result stays
    * in memory.
    */
   private Vector m_allRows = new Vector(g_rowCountGuess);

   private int m_nextRow = 0;

   /*===========================================================================
      Public Class Methods
   ===========================================================================*/
   AmbrySortingResult(AmbryResult   prevResult,
                      AgiSession         ap,
                      SqlUnit            sqlUnit,
                      AmbryRowInfo       selectRowInfo,
                      AmbryRowInfo       rowInfo,
                      int                bufferRows)
      {
      super(prevResult,ap,sqlUnit,selectRowInfo,rowInfo,bufferRows);
      }

   /*===========================================================================
      Public Instance Methods
   ===========================================================================*/

   // Should be called for each row to be returned to the client runtime.
   AmbryResultRow
   getNextRow()
   throws AmbryException
      {
      AmbryResultRow result = null;
      // Without a previous result there is nothing to sort, so the result is empty at once.
      if (m_prevResult == null)
         {
         m_endOfRows = true;
         }
      else
         {
         // The first call reads and sorts everything; after that, m_endOfRows is true and later
         // calls just step through m_allRows.
         while (!m_endOfRows)
            {
            // Get & sort all the rows
            getAndSortRows();
            }

         if (m_nextRow < m_allRows.size())
            result = (AmbryResultRow)m_allRows.elementAt(m_nextRow++);
         else
            m_endOfRows = true;
         }

         return result;
      }

   private void
   getAndSortRows()
   throws AmbryException
      {
      // Get set up for the sorting algorithm then peel off all
      // the rows coming from the next lower result. Sort the complete
      // set of rows after we have retrieved them all.
      AmbrySortData sortData = new AmbrySortData(m_ap.getLocale(),m_sqlUnit.getOrder());

      while (!m_endOfRows)
         {
         // A null row is skipped; the loop stops only when the base class sets m_endOfRows.
         AmbryResultRow row = super.getNextRow();
         if (row != null)
            {
            row.comparePrep(sortData);
            m_allRows.addElement(row);
            }
         }

      // The sort runs only after every row has been collected.
      Qsort.sort(m_allRows,false,sortData);
      }
   }
