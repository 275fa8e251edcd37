/*
 * Enumerates a JavaFileInfo's package, imports and classes in that order, skipping null or empty
 * parts. It reads one element ahead into m_current, so hasMoreElements only tests it for null.
 */
package com.syrorio.des.impl.jp;

import java.util.Enumeration;

class FileInfoEnum implements Enumeration{
   private static final int TRY_PACKAGE = 0;
   private static final int TRY_IMPORTS = 1;
   private static final int TRY_CLASSES = 2;

   FileInfoEnum(JavaFileInfo fileInfo){
      m_fileInfo = fileInfo;
      // Primes the look-ahead and drops its null result; m_phase already holds TRY_PACKAGE from
      // its initializer.
      nextElement();};
   public boolean hasMoreElements(){
      return m_current != null;}
   public Object nextElement(){
      JavaBaseInfo result   = m_current;
      // Cases fall through, so a missing package or a used-up array passes to the next phase in
      // the same call; once all phases are done, every call returns null.
      switch(m_phase){
      case TRY_PACKAGE :
         ++m_phase;
         m_current = m_fileInfo.getPackage();
         if(m_current != null) break;
         // -- Try Imports
      case TRY_IMPORTS :{
         JavaImportInfo[] imports   = m_fileInfo.getImports();
         if(imports != null && m_importsNdx < imports.length){
            m_current = imports[m_importsNdx++];
            break;}
         ++m_phase;}
         // -- Try Classes
      case TRY_CLASSES   :{
         JavaClassInfo[] classes   = m_fileInfo.getClasses();
         if(classes != null && m_classesNdx < classes.length){
            m_current = classes[m_classesNdx++];
            break;}
         ++m_phase;}
      default :
         m_current = null;}
      return result;}

   // -- Data Members
   private int            m_phase   = TRY_PACKAGE;
   private JavaFileInfo   m_fileInfo;
   private JavaBaseInfo   m_current;
   private int            m_classesNdx;
   private int            m_importsNdx;
}
