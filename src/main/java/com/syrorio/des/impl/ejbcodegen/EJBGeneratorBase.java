package com.syrorio.des.impl.ejbcodegen;

import com.syrorio.des.impl.codegen.AgoClassGenerator;
import com.syrorio.des.impl.ejbintrospect.DPConstants;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoException;
import com.syrorio.shr.util.CompileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 *  The EJBGeneratorBase class is a base class for the generation of a wrapper around an EJB.
 *
 */
public abstract class EJBGeneratorBase extends AgoClassGenerator
{
   /**************************************
      Definitions of internal constants
    **************************************/
   String m_packageName;


   // This is a static list which defines names of primitive types and
   // their corresponding object wrappers used in java.
   private static final String[] primitiveTypes =
   {
      "boolean",
      "Boolean",
      "char",
      "Character",
      "byte",
      "Byte",
      "short",
      "Short",
      "int",
      "Integer",
      "long",
      "Long",
      "float",
      "Float",
      "double",
      "Double"
   };

   /**
    * Entries alternate primitive name then wrapper name, so the pair count is half the length: 16
    * entries give 8 pairs.
    */
   private static final int primitiveTypeCount = primitiveTypes.length / 2;

   protected static final String PUBLIC = "public ";
   protected static final String THROWS = " throws ";

   //--------------------- Data Members ----------------
   private EJBClass m_interfaceDesc;
   private EJBImplObject m_beanImplDesc;
   protected AgMetaData m_mdEJBDesignInfo;
   protected AgoEditBuffer m_eb;
   protected HashMap m_transactionList;
   protected EJBBean m_bean;
   protected String m_beanName;
   protected int m_beanType;

   private String[] m_desMethodIndexList;

   // Longest path allowed for a generated source file.  The compiler also has
   // to place the class file for it, so the limit is kept below the physical one.
   private static int MAX_PATH_LEN = 249;

   /************************************************
      Definitions of required method overrides
    ************************************************/

   // protected String getBaseClassName();
   // virtual method to return base class name.
   protected abstract String getBaseClassName();

   // protected void putAllMethods
   // put all needed methods into the generated object.
   protected abstract void putAllMethods()
      throws ClassNotFoundException, AgoException;

   // protected String generateClassName();
   // virtual method to generate a class name.
   protected abstract String generateClassName();

   // protected void putConstructor
   // put the code generating the objects constructor.
   protected abstract void putConstructor();

   /**
    * Derived classes that override this should still allocate m_eb, because putCastToBeanLine,
    * putCompareLine and the catch helpers all write through it.
    */
   protected boolean init()
   {
      // Allocate a scratch edit buffer
      m_eb = new AgoEditBuffer();

      return true;
   }

   EJBClass getInterfaceDesc()
   {
      return m_interfaceDesc;
   }

   EJBImplObject getImplObject()
   {
      return m_beanImplDesc;
   }

   //--------------------- Constructor ---------------------
   public EJBGeneratorBase(CompileCache cache)
   {
      super(cache);
   }

   //--------------------------------- generateObject -------------------------------------
   //
   //  Generates the java source file that wraps the bean.
   //
   //   in:
   //      interfaceDesc - object that describes the Remote/Home interface.
   //      beanImplDesc - object that describes the bean implementation class.
   //      bean - the bean object being wrapped.
   //      transactionList - the list of methods that need transactions.
   //
   //   out:
   //      An array of strings containing:
   //         [0] the absolute path to the generated java source file
   //         [1] the package qualified generated object name.
   //      or null if the generation failed.
   //
   //   Errors during the code generation are printed and null is returned.
   //
   //-----------------------------------------------------------------------------
   public String[] generateObject(EJBClass interfaceDesc,
                                  EJBImplObject beanImplDesc,
                                  EJBBean bean,
                                  HashMap transactionList,
                                  AgMetaData designInfo,
                                  String[] desMethodIndexList,
                                  String remoteObjectImplClassName,
                                  String pkg)
   {
      try
      {
         if (interfaceDesc == null)
         {
            System.out.println("EJBGeneratorBase: no interface description given");
            return null;
         }

         if (beanImplDesc == null)
         {
            System.out.println("EJBGeneratorBase: no bean implementation object given");
            return null;
         }

         m_interfaceDesc = interfaceDesc;
         m_beanImplDesc = beanImplDesc;
         m_transactionList = transactionList;
         m_bean = bean;
         // bean is not null-checked; a null bean throws here and the outer catch turns that into a
         // null result.
         m_beanName = bean.getName();
         m_beanType = bean.getType();
         m_mdEJBDesignInfo = designInfo;
         m_packageName = pkg;

         m_desMethodIndexList = desMethodIndexList;

         // A false result is only reported, and generation goes on with whatever state the derived
         // class has.
         if (!init())
         {
            System.out.println("EJBGeneratorBase: derived class initialization failed");
         }

         String className = generateClassName();

         String fileName = m_cache.getJavaFile(className);

         // Check for the path size - we're bound to make a directory and then
         // a class name outof this, and we don't know how long the PREFIX is yet
         // so just try to do the right thing.

         boolean OK = true, mustReduce = false;
         // The check is based on the name built from the full bean name, before any shortening.
         int totalLength = fileName.length();
         if (totalLength > MAX_PATH_LEN)
         {
            mustReduce = true;
            // Reduce the bean name to {beanNamePre} .{beanName} (package name) - this may not
            // be enough
            int pos = m_beanName.lastIndexOf(".");
            if (pos < 0)
            {
               System.out.println("EJBGenBase can't reduce your fat path");
               OK = false;
            }
            else
            {
               // Get the bean name, and split around the last '.' in the name
               int beanNameLength = m_beanName. length();
               // Keeps only the text after the last '.', so "a.b.Cust" becomes "Cust".
               String newBeanName = m_beanName.substring(pos + 1);

               int newBeanNameLength = newBeanName. length();
               // The 9 allows for the replacement prefix: "p" plus up to 8 hex digits of the hash.
               // For example, a 40-character name whose last part, including the dot, is 10
               // characters saves 40 - 4 - 9 = 27 characters.
               System.out.println("EJBGenBase can reduce the bean Name part by " + (beanNameLength - newBeanNameLength - 9));
               if ((totalLength - (beanNameLength - newBeanNameLength - 9)) > MAX_PATH_LEN)
               {
                  System.out.println("EJBGenBase can reduce your fat path by " + (beanNameLength - newBeanNameLength - 9) + " but that's not enough - sorry!");
                  OK = false;
               }
            }

            if (OK == false)
            {
               throw new AgoException("Path too long for generated object: offending name is:\n" + className);
            }

            String prefix = m_beanName.substring(0, pos);
            String name = m_beanName.substring(pos);

            // The package part of the name is replaced by "p" and the hex of its hash, and the
            // dotted last part is kept. So "com.acme.Cust" becomes "p<hex>.Cust".
            // generateClassName is called again, so it has to read m_beanName each time.
            m_beanName = "p" + Integer.toHexString(prefix.hashCode()) + name;
            className = generateClassName();

            System.out.println("EJBGenBase reduced your fat path to\n" + className);
         }

         // Since generateClassName can mangle the bean name and then change the m_package
         // name, we need to sync the package name here.
         int pkgIdx = className.lastIndexOf('.');
         // If the class name has no dot, m_packageName keeps the pkg value passed in.
         if (pkgIdx >= 0)
         {
            m_packageName = className.substring(0, pkgIdx);
         }

         // The file path is worked out again because className may have changed during shortening.
         fileName = m_cache.getJavaFile(className);

         File srcFile = new File(fileName);

         File srcDir = new File(srcFile.getParent());
         // Parent directories are created before the stream is opened, because FileOutputStream
         // does not create them.
         srcDir.mkdirs();


         FileOutputStream out = new FileOutputStream(srcFile);
         m_out = new PrintStream(out);

         putPreamble(m_packageName);
         putClass();


         String[] result = new String[2];
         result[0] = fileName;
         result[1] = className;


         // If the code above throws, neither stream is closed on the exception path.
         if (out != null)
         {
            out.close();
         }

         if (m_out != null)
         {
            m_out.close();
         }

         return result;

      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }

   }


   //------------------------------- putImports -------------------------------
   //
   //   Put generator specific import statements into the file.
   //
   //----------------------------------------------------------------------------
   protected void putImports(String pkg)
   {
      super.putImports(pkg);

      println("//----- Java imports -----");

      println("import javax.ejb.*;");
      println("import java.rmi.*;");

      println("import java.security.*;");
      println("import java.security.*;");

      println("//----- SilverStream imports -----");
      println("import com.syrorio.srv.ejb.*;");
      println("import com.syrorio.srv.api.*;");
      println("import com.syrorio.srv.ambry.*;");
      println("import com.syrorio.rt.util.*;");
   }


   //------------------------------- putClass -------------------------------
   //
   //   Put the defining line of the object class being generated
   //
   //----------------------------------------------------------------------------
   protected void putClass() throws ClassNotFoundException, AgoException
   {
      // A local buffer is used here rather than m_eb, because the helpers called later reset m_eb.
      AgoEditBuffer eb = new AgoEditBuffer();
      eb.append("public class ");
      eb.append(generateShortClassName());
      eb.append(" extends ");
      eb.append(getBaseClassName());
      eb.append(" implements ");
      eb.append(m_interfaceDesc.getName());

      println(eb.toString());

      // The constants come first so that the method bodies written by putAllMethods can refer to
      // METHOD_ names.
      beginBlock();


      // Put out the method constants ***************
      putMethodConstants();

      // Implement all of the required methods ******
      putAllMethods();

      endBlock();
   }


   //--------------------------- putMethodConstants -------------------------
   //
   //   Fill in the METHOD_nn declarations for all of the methods on the
   //   remote interface.
   //
   //------------------------------------------------------------------------
   protected void putMethodConstants()
   {
      println();
      println("// ------ Method constant declarations ------");
      println();

      Hashtable t = getMethodIndexList(m_desMethodIndexList);
      Enumeration e = t.keys();

      // Hashtable enumeration order is not defined, so the order of the constants can change from
      // run to run.
      while (e.hasMoreElements())
      {
         String k = (String)e.nextElement();
         Object v = t.get(k);

         println("static final public int METHOD_" + k + " = " + v + ";");
      }

      println();
   }



   /**
    * Expects pairs of a mangled method name followed by its index as a decimal string. A null
    * array gives an empty table, and an odd trailing entry is ignored. A non-numeric index throws
    * NumberFormatException.
    */
   public static Hashtable getMethodIndexList(String[] desMethodIndexList)
   {
      String [] mangle = desMethodIndexList;
      Hashtable hash = new Hashtable();

      int count = (mangle == null) ? 0 : mangle.length / 2;

      if (mangle != null)
      {
         for (int i = 0; i < count; i++)
         {
            hash.put(mangle[ i * 2], new Integer(Integer.parseInt(mangle[i * 2 + 1])));
         }
      }

      return hash;
   }


   protected String generateShortClassName()
   {
      String name = generateClassName();
      int pos = name.lastIndexOf('.');
      if (pos >= 0)
      {
         name = name.substring(pos + 1);
      }

      return name;
   }

   String getParamsForCall(EJBMethod mdMethod)
   {
      AgoEditBuffer eb = new AgoEditBuffer("(");
      String[] paramInfo = mdMethod.getParametersInfo();
      int len = paramInfo.length;

      // Parameter info alternates type and name, so starting at 1 with a step of 2 picks only the
      // names: {"int","x","String","y"} gives "(x,y)".
      for (int i = 1; i < len; i += 2)
      {
         if (i > 1)
         {
            eb.append(",");
         }
         eb.append(paramInfo[i]);
      }
      eb.append(')');

      return eb.toString();
   }

   //-------------------------- getParamsForSig ----------------
   //
   //   Returns a string of the form
   //
   //     "(int x, String y)"
   //
   //   to be used in a method signature.
   //-----------------------------------------------------------
   String getParamsForSig(EJBMethod mdMethod)
   {
      AgoEditBuffer eb = new AgoEditBuffer("(");
      String[] paramInfo = mdMethod.getParametersInfo();
      int len = paramInfo.length;

      // This assumes an even length; an odd length would read past the end of the array at i + 1.
      // It does not guard against a null array, unlike putMethodSignature.
      for (int i = 0; i < len; i += 2)
      {
         if (i > 0)
         {
            eb.append(", ");
         }
         eb.append(paramInfo[i]);
         eb.append(' ');
         eb.append(paramInfo[i + 1]);
      }
      eb.append(')');

      return eb.toString();
   }


   //--------------------------- putMethodSectionComment ------------------
   //
   //       methodTypeString - Home, Remote etc..
   //
   //----------------------------------------------------------------------
   protected void putMethodSectionComment(String methodType)
   {
      println();
      println("// ------ " + methodType + " methods ------");
      println();
   }



   //----------------------------- putMethodSignature --------------------
   //
   //   Put out the code that defines the method signature
   //
   //       mdMethod - EJBMethod that identifies which method to write.
   //       newName - a new name to use for the method, null for the method's own name.
   //
   //---------------------------------------------------------------------
   protected void putMethodSignature(EJBMethod mdMethod, String newMethodName)
   {
      // The missing return type is only reported. The call to getName a few lines below then
      // throws NullPointerException.
      if (mdMethod.getReturnType() == null)
      {
         System.out.println("EJBGeneratorBase.putMethodSignature() - Internal error - method has no return type defined " + mdMethod);
      }

      String[] paramInfo = mdMethod.getParametersInfo();
      int paramInfoLength = (paramInfo == null) ? 0 : paramInfo.length;

      AgoEditBuffer eb = new AgoEditBuffer();
      eb.append(PUBLIC);
      eb.append(mdMethod.getReturnType().getName());
      eb.append(' ');
      eb.append(newMethodName == null ? mdMethod.getName() : newMethodName);
      eb.append('(');

      for (int i = 0; i < paramInfoLength; i += 2)
      {
         if (i > 0)
         {
            eb.append(", ");
         }

         eb.append(paramInfo[i]);
         eb.append(' ');
         eb.append(paramInfo[i + 1]);
      }

      eb.append(')');

      String s = mdMethod.getExceptionsString();

      if (s != null && s.length() > 0)
      {
         eb.append(THROWS);
         eb.append(s);
      }

      println(eb.toString());
   }


   //------------------------ putCodeBlock -----------------------------
   //
   //   The code block passed in may span several lines, this will split
   //   the code block at line breaks, and put each line out to the file on
   //   a separate line of the file.
   //
   //-------------------------------------------------------------------
   protected void putCodeBlock(String block)
   {
      int idx;

      // Each newline-separated piece goes out as its own line. A trailing newline produces a final
      // empty line, and an empty block produces one empty line.
      do
      {
         idx = block.indexOf('\n');
         if (idx == -1)
         {
            println(block);
         }
         else
         {
            println(block.substring(0, idx));
            block = block.substring(idx + 1);
         }
      }

      while (idx != -1);
   }


   /**
         getPrimitiveType

         Returns the java primitive type that corresponds to the
         object type wrapper passed in.

         in: objectTypeName - the name of the class being tested.
         out: null if the passed in name is not an object wrapper, else the primitive
              data type name.
   */
   static final String getPrimitiveType(String objectTypeName)
   {
      // Only the wrapper names are searched, at odd indexes: "Integer" returns "int".
      for (int i = 0; i < primitiveTypeCount; i++)
      {
         if (primitiveTypes[i * 2 + 1].equals(objectTypeName))
         {
            return primitiveTypes[i * 2];
         }
      }

      return null;
   }

   /**
         getObjectType

         Returns the java classname that is used to wrap the primitive type passed in.

         in: primitiveTypeName - the name of the primitive type being tested.
         out: null if the passed in name is not a primitive type, else the class name of
              the object wrapper.
   */
   static final String getObjectType(String primitiveTypeName)
   {
      // Only the primitive names are searched, at even indexes: "int" returns "Integer". Anything
      // else returns null.
      for (int i = 0; i < primitiveTypeCount; i++)
      {
         if (primitiveTypes[i * 2].equals(primitiveTypeName))
         {
            return primitiveTypes[i * 2 + 1];
         }
      }

      return null;
   }

   static final boolean isPrimitiveType(String typeName)
   {
      for (int i = 0; i < primitiveTypeCount; i++)
      {
         if (primitiveTypes[i * 2].equals(typeName))
         {
            return true;
         }
      }

      return false;
   }

   //----------------------------- putCastToBeanLine --------------------
   //
   //   Puts the line of code that casts the input variable to the bean
   //   implementation class.
   //
   //     assignTo: the variable to set up (e.g. local variable name).
   //     castMe: the variable to cast (e.g. "action").
   //
   //   This produces
   //       name assignTo = (name) castMe;
   //------------------------------------------------------------------
   protected void putCastToBeanLine(String assignTo, String castMe)
   {
      String s = getImplObject().getName();

      // Writes "Impl var = (Impl) expr;", using the implementation class name from getImplObject.
      m_eb.reset(s);
      m_eb.append(' ');
      m_eb.append(assignTo);
      m_eb.append(" = (");
      m_eb.append(s);
      m_eb.append(") ");
      m_eb.append(castMe);
      m_eb.append(';');

      println(m_eb.toString());
   }


   //---------------------------- putRemoteInterfaceMethodSetup ---------------
   //
   //   Writes the code that must precede each method on the Remote interface
   //   into the generated file.
   //
   //     mdMethod: EJBMethod describing the method being generated.
   //--------------------------------------------------------------------------
   protected void putRemoteInterfaceMethodSetup(EJBMethod mdMethod)
   {
      putRemoteInterfaceMethodSetup(mdMethod, false);
   }

   protected void putRemoteInterfaceMethodSetup(EJBMethod mdMethod, boolean ignoreUserTxnAttr)
   {
      // First, put all of the local variable declarations out
      putCodeBlock(EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_VAR_DECL));

      //  Construct the try{ line
      println("try");
      beginBlock();
      String template = EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_SETUP);
      String[] subst = new String[2];
      // subst[0] becomes the METHOD_ constant name written by putMethodConstants, so the two must
      // use the same mangled name.
      subst[0] = "METHOD_" + mdMethod.getMangledName();

      if (m_transactionList != null)
      {
         Integer transattr = (Integer) m_transactionList.get(mdMethod.getMangledName());

         // When ignoreUserTxnAttr is true, the attribute configured for this method is replaced by
         // the fixed value 2.
         if (transattr != null && !ignoreUserTxnAttr)
         {
            subst[1] = String.valueOf(transattr);
         }
         // Provide a default transaction attribute
         else
         {
            subst[1] = String.valueOf(2);
         }
      }

      else
      {
         // A derived class can change the value used here, but not the fallback value 2 used above
         // when a transaction list exists.
         subst[1] = String.valueOf(getDefaultTransactionType());
      }

      AgoEditBuffer b = new AgoEditBuffer(template);
      b.translateBuffer(subst);
      putCodeBlock(b.toString());

   }

   protected int getDefaultTransactionType()
   {
      return 2;
   }

   //------------------------ putRemoteInterfaceMethodCatchOne -------------------
   //
   //   Writes the code that surrounds each throw from the Remote interface.
   //
   //     excClass: the EJBClass describing the type of the exception being caught
   //               in this catch block.
   //     counter: a unique counter for each generated catch block.
   //
   //-----------------------------------------------------------------------------
   protected final void putRemoteInterfaceMethodCatchOne(EJBClass excClass, int counter)
   {
      // Remote and runtime exceptions get no catch block of their own.
      if (excClass.instanceOf(java.rmi.RemoteException.class) == true ||
            excClass.instanceOf(RuntimeException.class) == true)
      {
         return;
      }

      putRemoteInterfaceMethodCatchOne(excClass.getName(), counter);
   }

   protected final void putRemoteInterfaceMethodCatchOne(String excName, int counter)
   {
      m_eb.reset(EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_CATCH_ONE));
      String[] subst = new String[2];
      subst[0] = excName;
      // The counter becomes part of the substituted text, so each catch block in one method gets a
      // different value.
      subst[1] = String.valueOf(counter);
      m_eb.translateBuffer(subst);
      println(m_eb.toString());

      beginBlock();

      m_eb.reset(EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_THROW_ONE));
      m_eb.translateBuffer(subst);
      putCodeBlock(m_eb.toString());
      endBlock();
   }


   //------------------------------ putRemoteInterfaceMethodCatchAll --------------------------
   //
   //   Writes the common code for all Remote method catch blocks
   //
   //-----------------------------------------------------------------------------------------
   protected final void putRemoteInterfaceMethodCatchAll()
   {
      putCodeBlock(EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_CATCHALL));
   }


   //------------------------------------ putRemoteInterfaceMethodCleanup ---------------------
   //
   //   Writes the code that cleans up after each method is executed from the Remote
   //   interface.
   //
   //   mdMethod: EJBMethod describing the method that is currently being generated.
   //
   //   The generated code contains an outer try, with the method setup.  It then catches
   //   all specific declared exceptions, then catches any non-specific exceptions,
   //   followed by a finally block.
   //
   //-----------------------------------------------------------------------------------------
   protected final void putRemoteInterfaceMethodCleanup(EJBMethod mdMethod)
   {
      // Close off the outer try block
      endBlock();

      try
      {
         // Get the list of exceptions that are allowed to be thrown out of the method
         EJBClass[] exceptionClasses = PvMethodExceptionsHelper.getCorrespondingMethodExceptions(m_beanImplDesc, mdMethod);

         if (exceptionClasses != null)
         {
            int c = exceptionClasses.length;

            for (int i = 0; i < c; i++)
            {
               putRemoteInterfaceMethodCatchOne(exceptionClasses[i], i);
            }
         }
      }
      catch (ClassNotFoundException ex)
      {
         System.out.println("EJBGeneratorBase.putRemoteInterfaceMethodCatchOne(): internal error, ClassNotFoundException");
         // Without the exception classes the catch blocks cannot be written, so generation stops
         // here and the caller reports the failure.
         throw new RuntimeException("Exception classes of a remote method cannot be resolved", ex);
      }

      // Now catch everything that's left
      putRemoteInterfaceMethodCatchAll();

      // Add in the finally block that does cleanup
      putRemoteInterfaceMethodFinally();
   }


   //--------------------------- putRemoteInterfaceMethodFinally ----------------------
   //
   //   Puts the generated finally block, which does container cleanup.
   //
   //-----------------------------------------------------------------------------------
   protected final void putRemoteInterfaceMethodFinally()
   {
      println("finally");
      beginBlock();
      String template = EJBCGResources.getString(EJBCGResources.REMOTE_METHOD_CLEANUP);
      putCodeBlock(template);
      endBlock();
   }

   //-------------------------- putCompareLine ---------------------
   //
   //   Constructs a line of code that compares a bean field with the
   //   value in the column given by the field's "Index".
   //------------------------------------------------------------------------------
   protected final void putCompareLine(AgMetaData mdField, String fqField)
   {
      String compPrim, compObj;
      String[] xparams = new String[3];
      String fprimType = (String) mdField.getObjectValue("JavaClass");
      String fobjType = getObjectType(fprimType);
      // "Index" must be present; a null value throws when toString is called. Callers only pass
      // fields that have an Index, or the first child of a key field.
      Integer colIndex = (Integer) mdField.getObjectValue("Index");

      // If JavaClass names a primitive, the primitive template is used with its wrapper type. Any
      // other type is compared through the object template.
      if (fobjType != null)
      {
         compPrim = EJBCGResources.getString(EJBCGResources.ENTITY_HOME_COMPARE_PRIMITIVE);
         m_eb.reset(compPrim);
         xparams[0] = fobjType;
         xparams[1] = colIndex.toString();
         xparams[2] = fqField;
         m_eb.translateBuffer(xparams);
         println(m_eb.toString());
      }
      else
      {
         compObj = EJBCGResources.getString(EJBCGResources.ENTITY_HOME_COMPARE_OBJECT);
         m_eb.reset(compObj);
         xparams[0] = colIndex.toString();
         xparams[1] = fqField;
         m_eb.translateBuffer(xparams);
         println(m_eb.toString());
      }

   }

   //-------------------------------------- hasContainerManagedFields ----------------------
   //
   //    Returns true if we have a persistence type of container managed, which means
   //    we have fields in the database that will need to be checked for modification
   //-----------------------------------------------------------------------------------------
   protected boolean hasContainerManagedFields()
   {
      // Assumes m_bean is an entity bean; with any other bean this cast throws ClassCastException.
      EJBEntityBean eb = (EJBEntityBean) m_bean;

      return eb.getPersistenceType() == DPConstants.PERSISTENCE_TYPE_CONTAINER_MANAGED;
   }
}
