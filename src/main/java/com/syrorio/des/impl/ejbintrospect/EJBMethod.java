/*
 * Models one Java method or constructor as data for EJB introspection. It holds the declaring
 * class name, the modifiers, the return and parameter types as EJBClass entries registered in a
 * shared EJBClassCache, the exception class names as strings, and an optional body text. Instances
 * built from reflection objects pass their exceptions through a space-separated string, which
 * setExceptions splits again. The object renders itself as mangled names, signatures and Java
 * source text. equals and hashCode depend only on the name and parameter types, while compare
 * reports every differing part as DIFFERENT_* bit flags that getCompareString spells out.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.MethodMDHelper;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PviPatternMatchObject;
import com.syrorio.rt.util.StringMisc;

import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

public class EJBMethod extends EJBBase implements Cloneable, PviPatternMatchObject
{
    // Public constructors
    public EJBMethod(EJBClassCache cache, Method method)
    {
        // Copies return type, parameter types and exceptions from the reflected method; no code
        // string is set.
        this(cache,  
             method.getDeclaringClass().getName(),
             method.getModifiers(), 
             method.getReturnType(), 
             method.getName(), 
             method.getParameterTypes(), 
             getMethodExceptions(method.getExceptionTypes()), 
             null);
    }
    
    /**
     * Passes null for the return type; the name comes from Constructor.getName, which is the
     * declaring class's fully qualified name.
     */
    public EJBMethod(EJBClassCache cache, Constructor constructor)
    {
        this(cache,  
             constructor.getDeclaringClass().getName(),
             constructor.getModifiers(), 
             null, 
             constructor.getName(), 
             constructor.getParameterTypes(), 
             getMethodExceptions(constructor.getExceptionTypes()), 
             null);
    }
    
    // Private constructor. Used internally.
    private EJBMethod(EJBClassCache cache,  
                      String declaringClassName,
                      int modifiers,
                      Class returnType,
                      String methodName,
                      Class[] params,
                      String exceptions,
                      String codeStr)
    {   super(cache, null);
        // setMethodData registers the return and parameter types with m_cache, so a null cache has
        // to be caught before it runs.
        Assert.isNonNull(cache, "Null EJBClassCache constructing EJBMethod object.");
        setMethodData(declaringClassName, modifiers, returnType, methodName, params, exceptions, codeStr);
    }
    
    public String getDeclaringClassName()
    {
        return m_declaringClassName;
    }
    
    /**
     * Resolves the stored class name through the cache on every call instead of holding an
     * EJBClass.
     */
    public EJBClass getDeclaringClass()
    {    return m_cache.getClass(getDeclaringClassName());
    }
    
    public void setModifiers(int modifiers)
    {
        m_modifiers = modifiers;
    }
    
    public int getModifiers()
    {
        return m_modifiers;
    }
    
    public boolean isConstructor()
    {
        // True only when no return type EJBClass is held.
        return getReturnTypeName() == null;
    }
    
    public EJBClass getReturnType()
    {
        return m_returnType;
    }
    
    public String getReturnTypeName()
    {
        return m_returnType == null ? null : m_returnType.getName();
    }
    
    public String getName()
    {
        return m_name;
    }
    
    public String getMangledName()
    {
        return getMangledName(true);
    }
    
    /**
     * Collects the parameter EJBClass names and hands them to the static overload.
     */
    public String getMangledName(boolean compressParams)
    {   EJBClass[] params = getParameters();
        String[] paramStrs = new String[params.length];
        for (int ndx=0; ndx < params.length; ndx++)
        {   paramStrs[ndx] = params[ndx].getName();
        }
        
        return getMangledName(m_name, paramStrs, compressParams);
    }
    
    public static String getMangledName(String methodName, String[] params)
    {   return getMangledName(methodName, params, true);
    }
    
    /**
     * With compressParams, each parameter adds an underscore and the EJBClass mangled form of its
     * type name, and a method without parameters gets the mangled form of void instead. Without
     * it, the raw type names are listed: foo with int and java.lang.String gives
     * foo(int,java.lang.String), and no parameters gives foo(). A null params array is handled
     * like an empty one.
     */
    public static String getMangledName(String methodName, String[] params, boolean compressParams)
    {   StringBuffer name = new StringBuffer();
        name.append(methodName);
        if (params != null && params.length != 0)
        {   for (int ndx=0; ndx < params.length; ndx++)
            {   if (compressParams)
                {   appendType(name, params[ndx]);
                } else
                {   if (ndx==0)
                    {   name.append('(');
                    } else
                    {   name.append(',');
                    }
                    name.append(params[ndx]);
                }
            }
            if (!compressParams)
            {   name.append(')');
            }
        } else
        {   if (compressParams)
            {   appendType(name, "void");
            } else
            {   name.append("()");
            }
        }
        return name.toString();
    }
    
    public int getParameterCount()
    {
        return m_params.size();
    }
    
    // Gets the EJBMethod's parameter information as strings. The array returned is
    // 2 * the number of parameters. Each parameter is represented by two elements in
    // the array: the first is the parameter's type name, the second a generated
    // parameter name (the type's mangled name followed by the parameter index).
    public String[] getParametersInfo()
    {   int count = getParameterCount();
        String[] result = new String[count * 2];
        for (int ndx=0; ndx < count; ndx++)
        {   EJBClass cl = (EJBClass)m_params.elementAt(ndx);
            result[ndx * 2] = cl.getName();
            // The suffix is the zero-based index, whereas getMinSignature numbers names from one;
            // for two parameters this gives suffixes 0 and 1 here but 1 and 2 there.
            result[(ndx*2)+1] = cl.getMangledName() + Integer.toString(ndx);
        }
        return result;
    }
    
    public EJBClass[] getParameters()
    {
        // Copies the parameter vector into an EJBClass array; the Class for the array type is
        // loaded once and cached.
        return (EJBClass[])Misc.vectorToArray(m_params, ejbClassClass == null ? 
                                                            (ejbClassClass = loadClass("com.syrorio.des.impl.ejbintrospect.EJBClass")) :
                                                             ejbClassClass);
    }
    
    public String getExceptionsString()
    {   String[] excepts = getExceptions();
        // Returns null rather than an empty string when there are no exceptions, and toString
        // relies on that to skip the throws clause. Otherwise the names are joined with a comma
        // and space.
        if (excepts.length > 0)
        {   StringBuffer buf = new StringBuffer(excepts[0]);
            for (int ndx=1; ndx < excepts.length; ndx++)
            {   buf.append(", ");
                buf.append(excepts[ndx]);
            }
            return buf.toString();
        }  else
        {   return null;
        }
    }
    
    public String[] getExceptions()
    {
        return (String[])Misc.vectorToArray(m_exceptions, stringClass == null ?
                            (stringClass = loadClass("java.lang.String")) : stringClass);
    }

    /**
     * Resolves each exception name through the cache, in the order given by getExceptions.
     */
    public EJBClass[] getExceptionClasses() throws ClassNotFoundException
    {   String[] excepts = getExceptions();
        EJBClass[] classes = new EJBClass[excepts.length];
        for (int ndx=0; ndx < excepts.length; ndx++)
        {   classes[ndx] = m_cache.getClass(excepts[ndx]);
        }
        return classes;
    }
    
    /**
     * Replaces the whole list. Names are split on commas, spaces and semicolons, so "
     * java.io.IOException java.sql.SQLException" (as built by getMethodExceptions) yields two
     * entries and no empty ones. Null or blank input leaves the list empty.
     */
    public void setExceptions(String exceptions)
    {
        m_exceptions.removeAllElements();
        if (exceptions != null)
        {   StringTokenizer tokens = new StringTokenizer(exceptions, ", ;");
            while (tokens.hasMoreElements())
            {    addException((String)tokens.nextElement());
            }
        }
    }

    public void addException(String exception)
    {
        // Appends as is, with no duplicate check and no splitting.
        m_exceptions.addElement(exception);
    }
    
    public void setCodeString(String codeStr)
    {
        m_codeStr = codeStr;
    }
    
    public String getCodeString()
    {
        return m_codeStr;
    }
    
    /**
     * Returns 0 when all parts match, otherwise the OR of the flag for each differing part. Return
     * types are compared by name, and two nulls count as equal. compareExceptions gets the
     * argument first, so its bit 1 means the argument's exceptions are a strict subset of this
     * method's. If the argument throws IOException and this throws IOException and SQLException,
     * the result is 5, which sets DIFFERENT_EXCEPTIONS and DIFFERENT_EXCEPTION_SUBSET (0x30). The
     * reverse case yields 6 and sets DIFFERENT_EXCEPTIONS only.
     */
    public int compare(EJBMethod method)
    {
        int result = 0;
        if (method.getModifiers() != getModifiers()) result |= DIFFERENT_MODIFIERS;
        if (method.getReturnTypeName() == null ? getReturnTypeName() != null : !method.getReturnTypeName().equals(getReturnTypeName())) result |= DIFFERENT_RETURN_TYPE;
        if (!method.getName().equals(getName())) result |= DIFFERENT_NAME;
        // compareParameters returns DIFFERENT_NAME as its only nonzero value, so that bit here
        // means the parameter lists differ.
        if ((compareParameters(this, method) & DIFFERENT_NAME) != 0) result |= DIFFERENT_PARAMETERS;
        int exceptionCompare = compareExceptions(method, this);
        if ((exceptionCompare & 1) != 0)
        {   result |= (DIFFERENT_EXCEPTIONS | DIFFERENT_EXCEPTION_SUBSET);
        } else if ((exceptionCompare & 4) != 0)
        {   result |= DIFFERENT_EXCEPTIONS;
        }
        return result;
    }
    
    /**
     * Equal means same name and same parameter type names. Modifiers, return type, exceptions,
     * declaring class and code are ignored, so a method and its override are equal.
     */
    public boolean equals(Object methodObj) 
    {
        if (!(methodObj instanceof EJBMethod)) return false;
        EJBMethod method = (EJBMethod)methodObj;
        if (!method.getName().equals(getName()))
        {   return false;
        }
        
        if ((compareParameters(this, method) & DIFFERENT_NAME) != 0)
        {   return false;
        }
        
        return true;
    }
    
    public int hashCode()
    {   return getMangledName().hashCode();
    }
    
    public String toString()
    {
        // Builds Java source text: visibility, the return type (left out when null or empty), the
        // signature with generated parameter names, a throws line when there are exceptions, and
        // the body.
        StringBuffer buf = new StringBuffer();
        
        // Print modifiers.
        String visibility = EJBClass.modifiersToVisibility(getModifiers());
        if (visibility != null)
        {   buf.append(visibility);
            buf.append(' ');
        }
        
        // Print constructors without a return type.
        String returnType = getReturnTypeName();
        if (!StringMisc.isEmpty(returnType))
        {   buf.append(returnType);
            buf.append(" ");
        }
        
        // Print the method signature.
        buf.append(getMinSignature(true));
        buf.append("\n\t");
        
        // Print the exceptions.
        String exceptions = getExceptionsString();
        if (exceptions != null)
        {   buf.append("\tthrows " + exceptions + "\n\t");
        }
        
        // Print the code for the method.
        String codeStr = getCodeString();
        // A code string starting with { is taken as a full block and appended as is. Any other
        // string is wrapped in braces, and no code gives an empty block.
        boolean bracesIncluded = false;
        if (codeStr != null)
        {   bracesIncluded = codeStr.startsWith("{");
        }
        if (codeStr == null)
        {   buf.append("{\n\t}");
        } else if (!bracesIncluded)
        {   buf.append("{\n\t" + codeStr + "\n\t}");
        } else
        {   buf.append(codeStr);
        }

        return buf.toString();
    }
    
    public String getSignature(boolean includeVarNames)
    {
        String retTypeName = getReturnTypeName();
        String minSignature = getMinSignature(includeVarNames);
        // The return type name is prefixed unless it is null, which is the case isConstructor
        // reports.
        return (retTypeName == null) ? minSignature : (retTypeName + " " + minSignature);
    }
    
    /**
     * When requested, parameter names are the type's mangled name plus a one-based index. With no
     * parameters, both arrays are null and only name() is produced.
     */
    public String getMinSignature(boolean includeVarNames)
    {   EJBClass[] params = getParameters();
        if (params.length == 0)
        {   return getMinSignature(getName(), null, null);
        } else
        {   String[] paramTypes = new String[params.length];
            String[] paramNames = (includeVarNames) ? new String[params.length] : null;
            int count = params.length;
            for (int ndx=0; ndx < count; ndx++)
            {   paramTypes[ndx] = params[ndx].getName();
            }
            if (paramNames != null)
            {   for (int ndx=0; ndx < count; ndx++)
                {   paramNames[ndx] = params[ndx].getMangledName() + (ndx+1);
                }
            }
            return getMinSignature(getName(), paramTypes, paramNames);
        }
    }
    
    /**
     * A null or empty paramTypes gives name(). A non-null paramNames must be at least as long as
     * paramTypes. MethodMDHelper.appendParamString formats each parameter, and the results are
     * joined with a comma and space.
     */
    public static String getMinSignature(String methodName, String[] paramTypes, String[] paramNames)
    {   StringBuffer buf = new StringBuffer();
        buf.append(methodName + '(');
        if (!Misc.isEmpty(paramTypes))
        {   int count = paramTypes.length;
            MethodMDHelper.appendParamString(buf, paramTypes[0], paramNames == null ? null : paramNames[0]);
            for (int ndx=1; ndx < count; ndx++)
            {   buf.append(", ");
                MethodMDHelper.appendParamString(buf, paramTypes[ndx], paramNames == null ? null : paramNames[ndx]);
            }
        }
        buf.append(')');
        return buf.toString();
    }
    
    /**
     * paramTypeNames must be non-null. Types are compared by exact name, position by position, so
     * a method without parameters matches an empty array.
     */
    public boolean hasMatchingSignature(String methodName, String[] paramTypeNames)
    {
        if (!getName().equals(methodName)) return false;
        EJBClass[] thisParams = getParameters();
        int count = paramTypeNames.length;
        if (count != thisParams.length)
        {   return false;
        }
        
        for (int ndx=0; ndx < count; ndx++)
        {   if (!thisParams[ndx].getName().equals(paramTypeNames[ndx]))
            {   return false;
            }
        }
        return true;
    }
    
    public boolean isMemberOfClass(EJBClass cl)
    {   return cl.instanceOf(getDeclaringClass());
    }

    Method toMethod()
    {   EJBClass cl = getDeclaringClass();
        return cl.findMethod(this);
    }
    
    boolean hasSameSignature(Method method)
    {   if (!method.getName().equals(getName())) return false;
        // Turns the reflected parameter types into names so hasMatchingSignature can be reused.
        Class[] methodParams = method.getParameterTypes();
        int count = methodParams.length;
        String[] typeNames = new String[count];
        for (int ndx=0; ndx < count; ndx++)
        {   typeNames[ndx] = methodParams[ndx].getName();
        }
        
        return hasMatchingSignature(method.getName(), typeNames);
    }
    
    // Private methods
    
    private void setMethodData(String declaringClassName,
                               int modifiers,
                               Class returnType,
                               String methodName,
                               Class[] params,
                               String exceptions,
                               String codeStr)
    {   m_declaringClassName = declaringClassName;
        m_name = methodName;
        // setReturnType and setParameters depend on m_cache, which the base constructor set.
        setModifiers(modifiers);
        setReturnType(returnType);
        setParameters(params);
        setExceptions(exceptions);
        setCodeString(codeStr);
    }
    
    private void setReturnType(Class returnType)
    {
        // The cache turns the Class into its shared EJBClass entry.
        m_returnType = m_cache.addClass(returnType);
    }
    
    /**
     * Clears the list first, so a later call replaces the parameters instead of appending; a null
     * array leaves none.
     */
    private void setParameters(Class[] params)
    {   m_params.removeAllElements();
        if (params != null)
        {   for (int ndx=0; ndx < params.length; ndx++)
            {   
                EJBClass cl = m_cache.addClass(params[ndx]);
                m_params.addElement(cl);
            }
        }
    }
    
    /**
     * Builds a space-prefixed list; IOException and SQLException give " java.io.IOException
     * java.sql.SQLException". An empty array gives an empty string, which setExceptions turns into
     * no entries.
     */
    private static String getMethodExceptions(Class[] exceptions)
    {
        StringBuffer eStr = new StringBuffer(60);
        int count = exceptions.length;
        for (int ndx=0; ndx < count; ndx++)
        {   eStr.append(' ');
            eStr.append(exceptions[ndx].getName());
        }
        return eStr.toString();
    }
    
    /**
     * Used by the compressed mangled-name form: an underscore followed by EJBClass.getMangledName
     * of the type name.
     */
    static void appendType(StringBuffer buf, String typeName)
    {
        buf.append('_');
        buf.append(EJBClass.getMangledName(typeName));
    }
    
    /**
     * Returns DIFFERENT_NAME as a plain marker when the counts differ or any position has a
     * different type name, and 0 otherwise.
     */
    private static int compareParameters(EJBMethod method1, EJBMethod method2)
    {   EJBClass[] method1Params = method1.getParameters();
        EJBClass[] method2Params = method2.getParameters();
        int count1 = (method1Params == null) ? 0 : method1Params.length;
        int count2 = (method2Params == null) ? 0 : method2Params.length;
        if (count1 != count2) return DIFFERENT_NAME;
        if (count1 == 0 && count2 == 0) return 0;
        for (int ndx=0; ndx < count1; ndx++)
        {   if (!method1Params[ndx].getName().equals(method2Params[ndx].getName()))
            {   return DIFFERENT_NAME;
            }
        }
        return 0;   // Same number and types of parameters.
    }
    
    // Returns 0 if equal, 4 if different; 1 is added if the first method's exceptions
    // are a strict subset of the second's, 2 if the second's are a strict subset of the first's.
    private static int compareExceptions(EJBMethod method1, EJBMethod method2)
    {
        String[] method1Excepts = method1.getExceptions();
        String[] method2Excepts = method2.getExceptions();
        
        // For example, if every name in a first list {A} is found in a second list {A, B} but not
        // the reverse, the result is 5. An empty list is not treated as a subset, so one empty and
        // one non-empty list give 4 without the subset bit.
        if (method1Excepts.length != 0 && method2Excepts.length != 0)
        {   // Both methods have exceptions. Is the exception list identical?
            boolean eachOfFirstInLast = Misc.isEachInList(method1Excepts, method2Excepts);
            boolean eachOfLastInFirst = Misc.isEachInList(method2Excepts, method1Excepts);
            if (eachOfFirstInLast && eachOfLastInFirst) return 0;
            if (eachOfFirstInLast) return 5;
            if (eachOfLastInFirst) return 6;
            return 4; // For different sets of exceptions we return this.
        }
        else if (method1Excepts.length == 0 && method2Excepts.length == 0)
        {   return 0;
        }

        // One has exceptions and the other doesn't.
        return 4; // For different sets of exceptions we return this.
    }
    
    /**
     * Names each set flag in bit order, separated by spaces: 0x30 gives DIFFERENT_EXCEPTIONS
     * DIFFERENT_EXCEPTION_SUBSET, and 0 gives EQUAL.
     */
    public static String getCompareString(int compareResult)
    {   String str = "";
        if ((compareResult & DIFFERENT_MODIFIERS) != 0) 
        {   str += " " + "DIFFERENT_MODIFIERS";
        }
        if ((compareResult & DIFFERENT_RETURN_TYPE) != 0)
        {   str += " " + "DIFFERENT_RETURN_TYPE";
        }
        if ((compareResult & DIFFERENT_NAME)!= 0) 
        {   str += " " + "DIFFERENT_NAME";
        }
        if ((compareResult & DIFFERENT_PARAMETERS) != 0) 
        {   str += " " + "DIFFERENT_PARAMETERS";
        }
        if ((compareResult & DIFFERENT_EXCEPTIONS) != 0) 
        {   str += " " + "DIFFERENT_EXCEPTIONS";
        }
        if ((compareResult & DIFFERENT_EXCEPTION_SUBSET) != 0) 
        {   str += " " + "DIFFERENT_EXCEPTION_SUBSET";
        }

        if (StringMisc.isEmpty(str))
        {   str = "EQUAL";
        } else
        {   str = str.trim();
        }
        return str;
    }
    
    public static void main(String[] args)
    {
        // Interactive test entry point: -h prints the usage text and exits, otherwise test runs.
        AGC.initFromApplication(null, null, args);
        AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "");
        if (cmdLine.hasSwitch('h'))
        {   usage();
        }
        test();
    }
    
    private static void usage()
    {
        System.out.println("Usage: jview com.syrorio.des.impl.ejbintrospect.EJBMethod [-h]\n\nSwitches:\n    -h    " +
                           "prints this help message.\n");
        // Exits with status 1, even when help was asked for.
        System.exit(1);
    }

    public void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "EJBMethod:");
        System.out.println(Misc.getIndent(indent+1) + getMangledName());
        System.out.println(Misc.getIndent(indent+1) + toString());
        // The base class prints its own part one level deeper.
        super.print(indent + 1);
    }

    /**
     * Builds two parameterless methods with String and Integer return types and clones the first.
     * It then reads exception names for each method from standard input until a line reading done,
     * resolves them through the cache and prints the compare result. The outer loop has no exit
     * and runs until an exception reaches the catch, which prints the trace.
     */
    static void test()
    {
        System.out.println("Method test");
        try {
            DataInputStream input = new DataInputStream(System.in);
            EJBClassCache cache = EJBClassCache.getClassCache(null, null);
            String exception;
            while (true)
            {   EJBMethod method1 = new EJBMethod(cache, "foo", 0, stringClass == null ?
                                                  (stringClass = loadClass("java.lang.String")) : stringClass,
                                                  "method1", null, null, null);
                EJBMethod method2 = new EJBMethod(cache, "foo", 0, integerClass == null ?
                                                  (integerClass = loadClass("java.lang.Integer")) : integerClass,
                                                  "method2", null, null, null);
                EJBMethod cloneMethod = (EJBMethod)method1.clone();
                // Shows whether the clone still refers to a cache.
                System.out.println("after clone of method m_cache is: " + cloneMethod.m_cache);
                
                while (true)
                {   System.out.print("Method 1 exception: ");
                    exception = input.readLine();
                    if (exception.equals("done")) break;
                    method1.addException(exception);
                }
                
                EJBClass[] excepts = method1.getExceptionClasses();
                System.out.println("Exceptions list:");
                for (int ndx=0; ndx < excepts.length; ndx++)
                {   System.out.println("\t" + excepts[ndx].getName());
                }
                
                while (true)
                {   System.out.print("Method 2 exception: ");
                    exception = input.readLine();
                    if (exception.equals("done")) break;
                    method2.addException(exception);
                }
                
                excepts = method2.getExceptionClasses();
                System.out.println("Exceptions list:");
                for (int ndx=0; ndx < excepts.length; ndx++)
                {   System.out.println("\t" + excepts[ndx].getName());
                }
                
                System.out.println("compare = " + getCompareString(method1.compare(method2)));
            }
        } catch (Exception e)
        {   e.printStackTrace();
        }
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so the lazy type lookups
     * need no throws clause.
     */
    static Class loadClass(String className)
    {    try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
        	 throw new NoClassDefFoundError(e.getMessage());
         }
    }

    private String m_declaringClassName;
    private int m_modifiers;
    private EJBClass m_returnType;
    private String m_name;
    /**
     * EJBClass entries from the cache, in declaration order.
     */
    private Vector m_params = new Vector();
    /**
     * Fully qualified exception names as strings, resolved only on demand by getExceptionClasses.
     */
    private Vector m_exceptions = new Vector();
    private String m_codeStr;
    
    /**
     * Bit flags combined with OR by compare; each one names a part that differs.
     */
    public static final int DIFFERENT_MODIFIERS = 0x0001;
    public static final int DIFFERENT_RETURN_TYPE = 0x0002;
    public static final int DIFFERENT_NAME = 0x0004;
    public static final int DIFFERENT_PARAMETERS = 0x0008;
    public static final int DIFFERENT_EXCEPTIONS = 0x0010;
    public static final int DIFFERENT_EXCEPTION_SUBSET = 0x0020; // The compared method's exceptions are a subset of this one's
    /**
     * Loaded lazily through loadClass and shared by all instances.
     */
    static Class ejbClassClass;
    static Class stringClass;
    static Class integerClass;
}
