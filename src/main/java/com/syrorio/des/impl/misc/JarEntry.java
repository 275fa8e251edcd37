package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.resourceloader.AgiResourceRetriever;

import java.net.URL;

/**
 * JarEntry contains a Jar URL, or a retriever of the contents of the Jar entry.
 * @see com.syrorio.shr.resourceloader.AgiResourceRetriever
 */
public class JarEntry {
   public static final int JAR_ENTRY_TYPE_CLASS     = 1;
   public static final int JAR_ENTRY_TYPE_BEANS     = 2;
   public static final int JAR_ENTRY_TYPE_JAR_FILE  = 3;
   public static final int JAR_ENTRY_TYPE_MANIFEST  = 4;
   public static final int JAR_ENTRY_TYPE_GENERIC   = 99;

   private String m_name;
   private URL m_url;
   private AgiResourceRetriever m_retriever;
   private int m_type;


   /**
    * Create an instance denoting the entry name and location.
    */
   public JarEntry(String name, URL url) {
      init(name, url, null);
   }


   /**
    * Create an instance denoting the entry name and a retriever for the entry contents.
    */
   public JarEntry(String name, AgiResourceRetriever retriever) {
      init(name, null, retriever);
   }


   /**
    * Get the name of the Jar entry.
    * @return String
    */
   public String getName() {
      return m_name;
   }


   /**
    * Get the URL of the JarEntry.
    * @return URL
    */
   public URL getURL() {
      return m_url;
   }


   /**
    * Get the AgiResourceRetriever for contents of this JarEntry.
    * @return AgiResourceRetriever
    */
   public AgiResourceRetriever getRetriever() {
      return m_retriever;
   }

   /**
    * Get the type of jar entry
    * @return int
    */
   public int getType() {
      return m_type;
   }

   /**
    * Stores all arguments first, so an empty name still keeps its URL or retriever but leaves the
    * type at 0, which matches none of the constants.
    */
   private void init(String name, URL url, AgiResourceRetriever retriever) {
      m_name = name;
      m_url = url;
      m_retriever = retriever;

      if (StringMisc.isEmpty(name)) {
         return;
      }

      // Suffix checks ignore case and run in order, so the first matching extension decides the
      // type.
      if (StringMisc.endsWithIgnoreCase(name, ".class")) {
         m_type = JAR_ENTRY_TYPE_CLASS;
      }

      else if (StringMisc.endsWithIgnoreCase(name, ".beans")) {
         m_type = JAR_ENTRY_TYPE_BEANS;
      }

      else if (StringMisc.endsWithIgnoreCase(name, ".jar")) {
         m_type = JAR_ENTRY_TYPE_JAR_FILE;
      }

      else if (name.equalsIgnoreCase("META-INF/MANIFEST.MF")) {
         m_type = JAR_ENTRY_TYPE_MANIFEST;
      }

      else {
         m_type = JAR_ENTRY_TYPE_GENERIC;
      }
   }

   /**
    * Set the Jar Entry type.
    */
   void setType(int type) {
      m_type = type;
   }
}
