/*
 * Holds the identifiers of the jar helper's messages and lazily creates one shared resource
 * manager that turns an identifier into its natural-language string.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Natural language strings used by the JarHelper<p>
 *
 */
public class JarHelperResources
{
   /**
    * These values are the ids passed to getString.
    */
   public final static int WARNING_JAR_ENTRY_NOT_FOUND = 0x0000;
   public final static int WARNING_DUPLICATE_JAR_ENTRY = 0x0001;
   public final static int ERR_EMPTY_JAR = 0x0002;
   public final static int ERR_JAR_AMBIGUOUS_MANIFEST = 0x0003;
   public final static int ERR_LOADING_BEANS = 0x0004;

   private static AgoRsrcMgr m_IC = null;

   //
   // Helper functions
   //
   public static String getString(int id) {
      return getIC().getString(id);
   }

   /**
    * The manager is created on the first call, and every later call returns that same instance.
    */
   public static AgoRsrcMgr getIC() {
      if (null == m_IC)
         m_IC = new AgoRsrcMgr("com/syrorio/des/impl/misc/",
                               "JarHelperResources%1.123");
      return (m_IC);
   }

}
