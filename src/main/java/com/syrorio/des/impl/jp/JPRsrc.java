/*
 * Supplies this package's resources through one AgoRsrcMgr, created on the first call to getIC and
 * reused afterwards. getString looks up text by integer id, and getDataStream opens named data
 * such as the grammar table files.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoRsrcMgr;

import java.io.InputStream;

public class JPRsrc
{
   public static final int DUMMY_STRING = 0;
   public static final String JAVA_GRAMMAR_TABLES_FILE = "java_grammar.tbl";
   public static final String PARTIAL_JAVA_GRAMMAR_TABLES_FILE = "partial_java_grammar.tbl";

   public static String getString(int rid)
   {
      return getIC().getString(rid);
   }

   public static InputStream getDataStream(String dataName)
   {
      return getIC().getRsrcDataStream(dataName);
   }

   public static AgoRsrcMgr getIC()
   {
      if (null == m_IC)
         m_IC = new AgoRsrcMgr("com/syrorio/des/impl/jp/", "JPRsrc%1.123");

      return m_IC;
   }

   private static AgoRsrcMgr m_IC;
}
