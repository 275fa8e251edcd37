/*
 * Holds four help strings for a method: insert, list, signature and help-URL text. They are set
 * once by the constructor and returned unchanged by the PviMethodHelpInfo getters.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.rt.util.AgMetaData;

/**
 * This class is a container class for the various Method Help strings.
 */

public class MethodHelpInfo implements PviMethodHelpInfo {

   private String m_insertText;
   private String m_listText;
   private String m_sigText;
   private String m_urlText;

   /**
    * Stores the values exactly as given, so a null argument is later returned as null.
    */
   public MethodHelpInfo(String insertText, String listText, String sigText, String urlText) {
      m_insertText = insertText;
      m_listText = listText;
      m_sigText = sigText;
      m_urlText = urlText;
   }

   public MethodHelpInfo(AgMetaData meta) {
   }

   public String getInsertText() {
      return m_insertText;
   }

   public String getListText() {
      return m_listText;
   }

   public String getSignatureText() {
      return m_sigText;
   }

   public String getHelpURLText() {
      return m_urlText;
   }
}
