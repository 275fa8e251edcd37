package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.shr.util.CompileCache;

/**
 *  The EntityObjectGenerator class generates the object that wraps an
 *  entity EJB.
 *
 */
public class EntityObjectGenerator extends ObjectGenerator
{
   public EntityObjectGenerator(CompileCache cache)
   {
      super(cache);
   }

   //--------------------------- getBaseClassName -----------------------
   //   Returns the base class name for the object being generated.
   //
   //--------------------------------------------------------------------
   protected String getBaseClassName()
   {
      return EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_BASE_CLASS_NAME);
   }

   //-------------------------------------------- putAllMethods -----------
   //
   //   Writes out the methods that need to be implemented for the generated
   //   object.
   //
   //----------------------------------------------------------------------
   protected void putAllMethods() throws ClassNotFoundException, AgoException
   {
      // Put all of the methods defined by the Remote interface here.
      super.putAllMethods();

      // Now do the EJB specific methods - overrides the checkModified method
      putCheckModifiedMethod();
   }



   //------------------------------- putConstructor ------------------------
   //   Put the default, no-arg constructor
   //-----------------------------------------------------------------------
   protected void putConstructor()
   {
      String sig = EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_CONSTRUCTOR_SIG);
      println("public " + generateShortClassName() + sig);
      beginBlock();
      String sup = EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_CONSTRUCTOR_BODY);
      println(sup);
      endBlock();
   }


   //------------------------ putGetBeanLine ------------------------
   //
   //   Puts the line that ensures we have access to the bean we are working with
   //   into the code being generated.
   //----------------------------------------------------------------
   protected void putGetBeanLine(String varName)
   {
      // varName is ignored; the generated variable is always named "b".
      putCastToBeanLine("b", "loadBean(action)");
   }


   //------------------------------- putCallCheckModified -------------------------------
   //
   //   This method checks if the user's remote method is a mutator. If it is a mutator,
   //   we need to call the override checkModified().
   //------------------------------------------------------------------------------------
   protected void putCallCheckModified(EJBMethod mdMethod)
   {
      String mang = mdMethod.getMangledName();
      String[] nonMutators = m_mdEJBDesignInfo.getStringArrayValue("NonMutatorMethods");

      if ( null == nonMutators )
      {
         // Repeats the same lookup, so a null result stays null. With no list, every method is
         // treated as a mutator.
         nonMutators = m_mdEJBDesignInfo.getStringArrayValue("NonMutatorMethods");
      }

      int len = (null == nonMutators) ? 0 : nonMutators.length;
      boolean bCallCheckModified = true;

      // The loop stops at the first match, leaving bCallCheckModified false for a method listed as
      // a non-mutator.
      for (int i=0;
               bCallCheckModified == true && i < len;
               bCallCheckModified = !mang.equals(nonMutators[i++]));

      if (bCallCheckModified == true)
      {
         // Container managed entities get their fields checked; bean managed
         // entities are just marked as modified.
         if (hasContainerManagedFields() == true)
         {
            println("checkModified(action);");
         }
         else
         {
            println(EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_BMP_SET_MODIFIED));
         }
      }
   }


   //------------------------------- putCheckModifiedMethod -------------------------
   //
   //   Puts out the checkModified override for the entity object.  It compares
   //   the bean's fields against the original row, descending into nested
   //   structures, and for foreign objects compares their primary keys.
   //
   //----------------------------------------------------------------------------------
   private void putCheckModifiedMethod()
   {
      // Copy the field mapping information
      AgMetaData mdMappings = m_mdEJBDesignInfo.findChild("EJBFieldMapping", null, null);

      if ( null == mdMappings )
      {
         mdMappings = m_mdEJBDesignInfo.findChild("fieldMap", null, null);
      }

      // Throws NullPointerException if neither "EJBFieldMapping" nor "fieldMap" exists. The clone
      // stops the tree walk below from working on the design info itself.
      mdMappings = (AgMetaData)mdMappings.clone();

      // Put out the method signature & set the row info if we have one
      String s = EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_CHECK_MODIFIED_SIG);
      println(s);

      beginBlock();

      // The field comparisons only run while the action is not yet marked as modified.
      println("if (!(super.isModified(action)))");
      beginBlock();

      println("AgiDataRow origRow = super.getEntityRow(action);");
      putCastToBeanLine("theBean", "getBean(action)");
      // Now do all of the field compares
      putCheckModifiedFields(mdMappings, null);

      // Close off the if block
      endBlock();
      // Close off the method
      endBlock();
   }

   // This method iterates over all of the fields in the mdStart meta data and puts
   // out a compare for each field that maps to a column, recursing into nested
   // objects and foreign keys.
   private void putCheckModifiedFields(AgMetaData mdStart, String parentName)
   {
      // Get the string that sets the action's modified flag
      String setModString = EJBCGResources.getString(EJBCGResources.ENTITY_OBJ_CHECK_MODIFIED_BODY);

      for (AgMetaData mdField = mdStart.getFirstChild();
               mdField != null;
               mdField = mdField.getNextMetaData())
      {
         // The nested path builds on the parent name: theBean.addr.city. A field mapping names
         // its field by "name".
         String fqField = (parentName == null ? "theBean" : parentName) + "." + mdField.getStringValue("name", null);

         Integer colIndex = (Integer)mdField.getObjectValue("Index");

         // For each field that is an index, we need to do a quick compare to see
         // if the remote Entity object has changed any of it's fields.
         // If we find a changed value, then we set the 'modified' flag in the
         // transaction action.
         if (colIndex != null)
         {
            putCompareLine(mdField, fqField);
            beginBlock();
            putCodeBlock(setModString);
            endBlock();
         }
         // If this is an object, we need to compare the sub-fields of the object
         // until we get to the primitives.  We do this by splitting the super
         // object into it's primitives and then comparing those..
         else
         {
            int iType = mdField.getIntValue("Type", 0);
            // Type 1 is handled as a nested object and walked recursively; type 2 is handled as a
            // foreign bean reference. Fields of any other type without an Index are skipped.
            if (iType == 1)
            {
               putCheckModifiedFields(mdField, fqField);
            }
            // Can't do compares on foreign key objects, so instead
            // we just get the primary key and compare
            // the members (if it's complex) or just compare the key if
            // it's simple.
            else if (iType == 2)
            {
               String pkType = mdField.getStringValue("EJBPrimaryKeyClass", null);

               if (pkType != null)
               {
                  // Only a non-null reference is checked; a null foreign bean gives no comparison.
                  m_eb.reset("if (");
                  m_eb.append(fqField);
                  m_eb.append(" != null)");
                  println(m_eb.toString());

                  beginBlock();

                  // Every foreign key block declares a variable named "pk". Nested foreign keys
                  // inside one block would declare it twice, which will not compile.
                  String pkVarName = "pk";
                  m_eb.reset(pkType);
                  m_eb.append(" ");
                  m_eb.append(pkVarName);
                  m_eb.append(" = (");
                  m_eb.append(pkType);
                  m_eb.append(") ");
                  m_eb.append(fqField);
                  m_eb.append(".getPrimaryKey();");

                  println(m_eb.toString());

                  boolean simple = mdField.getBooleanValue("EJBForeignKeySimple", false);
                  if (simple == true)
                  {
                     // Compare the key through its first child field.
                     AgMetaData pkField = mdField.getFirstChild();
                     putCompareLine(pkField, pkVarName);
                     beginBlock();
                     putCodeBlock(setModString);
                     endBlock();
                  }
                  else
                  {
                     putCheckModifiedFields(mdField, pkVarName);
                  }
                  endBlock();
               }
            }
         }
      }
   }
}
