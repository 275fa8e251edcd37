/*
 * Maps each code-generation resource string (wrapper base class names, code templates for
 * generated methods, and error messages) to a fixed integer id, and looks the strings up through
 * one shared resource manager. Generators call getString with one of these ids, fill the
 * template's placeholders by substitution, then print the result.
 */
package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.rt.util.AgoRsrcMgr;

public class EJBCGResources
{
   // These constants must match the indexes in the resource file
   public static final int SESSION_OBJ_BASE_CLASS_NAME = 0;
   public static final int SESSION_HOME_BASE_CLASS_NAME = 1;
   public static final int ENTITY_OBJ_BASE_CLASS_NAME = 2;
   public static final int ENTITY_HOME_BASE_CLASS_NAME = 3;

   public static final int REMOTE_METHOD_VAR_DECL = 4;
   /**
    * The setup template takes two substitutions: the METHOD_ constant name of the method and its
    * transaction attribute number.
    */
   public static final int REMOTE_METHOD_SETUP = 5;
   public static final int REMOTE_METHOD_CLEANUP = 6;
   /**
    * The catch and throw templates share the same two substitutions: the exception class name and
    * a counter, which is the exception's position in the method's exception list.
    */
   public static final int REMOTE_METHOD_CATCH_ONE = 7;
   public static final int REMOTE_METHOD_THROW_ONE = 8;
   public static final int REMOTE_METHOD_CATCHALL = 9;

   public static final int ENTITY_HOME_GET_FOREIGN_BEAN = 10;
   public static final int ENTITY_HOME_CATCHALL = 11;
   public static final int SESSION_DECLARATIONS = 12;
   public static final int SESSION_OBJ_CONSTRUCTOR_SIG = 13;
   public static final int SESSION_OBJ_CONSTRUCTOR_SUPER = 14;
   public static final int SESSION_OBJ_CONSTRUCTOR_BODY = 15;

   public static final int ENTITY_OBJ_CONSTRUCTOR_SIG = 16;
   public static final int ENTITY_OBJ_CONSTRUCTOR_BODY = 17;
   public static final int ENTITY_OBJ_CHECK_MODIFIED_SIG = 18;
   public static final int ENTITY_OBJ_CHECK_MODIFIED_BODY = 19;
   public static final int ENTITY_OBJ_BMP_SET_MODIFIED = 20;

   public static final int ENTITY_HOME_POPULATE_SIG = 21;
   public static final int ENTITY_HOME_DEPOPULATE_SIG = 22;
   public static final int ENTITY_HOME_DEPOPULATE_PREAMBLE = 23;
   public static final int ENTITY_HOME_DEPOPULATE_POSTAMBLE = 24;
   public static final int ENTITY_HOME_EXTRACTPK_SIG = 25;
   public static final int ENTITY_HOME_CONSTRUCTPK_SIG = 26;
   public static final int ENTITY_HOME_DEPOPULATEPK_SIG = 27;
   public static final int ENTITY_HOME_DEPOPULATEPK_PREAMBLE = 28;
   /**
    * The primitive compare template takes the wrapper class name, the column index and the field
    * path; the object compare template takes only the column index and the field path.
    */
   public static final int ENTITY_HOME_COMPARE_PRIMITIVE = 29;
   public static final int ENTITY_HOME_COMPARE_OBJECT = 30;
   public static final int ENTITY_HOME_CREATE_ROW = 31;

   public static final int HOME_CREATE_EXPORT = 32;
   public static final int HOME_CREATE_BMP_EXPORT = 33;
   public static final int HOME_REMOVE_BY_PKEY_SIG = 34;
   public static final int HOME_REMOVE_BY_HANDLE_SIG = 35;
   public static final int HOME_REMOVE_BY_HANDLE_INNARDS = 36;
   public static final int HOME_REMOVE_BY_PKEY_INNARDS = 37;
   public static final int OBJECT_REMOVE_SIGNATURE = 38;
   public static final int OBJECT_REMOVE_INNARDS = 39;

   public static final int ERR_BAD_ISOLATION_LEVEL = 40;
   public static final int ERR_BAD_TRANSACTION_ATTRIB = 41;


   /**
    * Delegates to the manager, which is created on first use.
    */
   public static String getString(int id)
   {
      return getIC().getString(id);
   }



   /**
    * Null until the first getIC call; after that, every lookup reuses the same manager.
    */
   private static AgoRsrcMgr m_IC;

   public static AgoRsrcMgr getIC()
   {
      if ( null == m_IC )
      {
         m_IC = new AgoRsrcMgr("com/syrorio/des/impl/ejbcodegen/", "EJBCGResources%1.123");
      }

      return m_IC;
   }


}
