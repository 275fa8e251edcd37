/*
 * Wraps a byte array as a map key compared by contents, so two keys are equal when they have the
 * same length and the same byte at every position.
 */
package com.syrorio.srv.ejb;

final class Key
{
   byte[] m_objKey;

   Key(byte[] val)
   {
      m_objKey = val;
   }

   public boolean equals(Object arg)
   {
      boolean result = false;
      if(arg instanceof Key)
      {
         Key other = (Key)arg;
         if(other.m_objKey.length == m_objKey.length)
         {
            boolean keysEqual = true;
            for(int i=0; i<m_objKey.length; i++)
            {
               if(other.m_objKey[i] != m_objKey[i])
               {
                  keysEqual = false;
                  break;
               }
            }
            result = keysEqual;
         }
      }
      return result;
   }

   public int hashCode()
   {
      int result = 0;
      for(int i=0; i<m_objKey.length; i++)
      {
         // Sums the signed bytes, so {1, -1} and {0} both hash to 0; equal contents always give
         // the same sum, as equals requires.
         result += m_objKey[i];
      }
      return result;
   }

}
