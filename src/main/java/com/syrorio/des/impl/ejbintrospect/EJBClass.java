package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * Object of this class represent java classes.  It is
 * intended to be a more convenient version of java.lang.Class.
 * The name of the class may be retrieved with getName().
 * The EJBMethod information for the class may be obtained
 * with one of getMethods(), getDeclaredMethods() or 
 * findDeclaredMethod().  The EJBField information for the
 * class may be obtained with one of getFields(), 
 * getDeclaredFields() or findField().  The superclasses of the
 * class may be retrieved with getSuperclassNames() or getSuperclass().
 * The interfaces of the class may be retrieved with
 * getDeclaredInterfaces() or getInterfaces().
 * Information on the modifiers of the class may be retrieved
 * with getModifiers().  Other convenience functions include
 * isInterface() and isPrimitive().
 *
 */
public class EJBClass extends EJBBase
        implements PviEJBClassCacheInit, Cloneable {
    private String m_name;
    public static final int ANY_MODIFIER = -1;
    private PvInspectedClass m_class;
    private Vector m_fields = new Vector();
    private Vector m_methods = new Vector();

    
/**
 * Create an EJBClass object given the string name of the class.
 * 
 * @param cache    EJBClassCache in which the class cache for this class
 *                 will be kept.
 * 
 * @param   className    string name of the class
 */
EJBClass(EJBClassCache cache, String className) {
    // The inspected class is loaded with the cache's class loader, so names resolve in that
    // loader's scope.
    this(cache, new PvInspectedClass(className, cache.getClassLoader()));
}


/**
 * Create an EJBClass object given a java.lang.Class object.
 * 
 * @param cache    EJBClassCache in which the class cache for this class
 *                 will be kept.
 * 
 * @param   cl    java.lang.Class object
 * 
 */
EJBClass(EJBClassCache cache, Class cl) {
    super(cache, null);
    init(cache, cl);
}


/**
 * Creates an uninitialized class object; init() sets it up.
 * 
 */
public EJBClass() {
}


/**
 * Public entry for the no-argument constructor. It must be called before any other method, because
 * m_class and m_name stay null until it runs.
 */
public void init(EJBClassCache cache, Class cl) {
    initFromInspectedClass(cache, new PvInspectedClass(cl));
}

 
private EJBClass(EJBClassCache cache, PvInspectedClass cl) {
    super(cache, null);
    initFromInspectedClass(cache, cl);
}
 

/**
 *  Get the superclass of this class.
 *
 * @return   the EJBClass of the superclass of this class.
 */
public EJBClass getSuperclass() {
    return m_cache.getClass(getSuperclassName());
}


/**
 *  Get the name of the superclass of this class.  If no
 *  superclass exists, null is returned.
 *
 * @return   the name of the superclass of this class.
 */
public String getSuperclassName() {
    return m_class.getSuperclassName();
}


/**
 * Get a java.lang.Class object for this class.
 * 
 */
public Class getActualClass() {
    return m_class.getClassObject();
}

 
/**
 * Get the collection of names of the direct and indirect 
 * superclasses of this class.
 * 
 * @return   the collection of names of the direct and 
 * indirect superclasses of this class.
 */
public String[] getSuperclassNames() {
    Vector v = new Vector();
    
    // This walks up the chain and records each superclass name, nearest first. A class with no
    // superclass adds nothing, and the loop ends when getSuperclass returns null.
    for (EJBClass cl = this; cl != null; cl = cl.getSuperclass()) {
        String superclassName = cl.getSuperclassName();
        if (superclassName != null)
            v.addElement(superclassName);
    }

    String[] names = new String[v.size()];
    v.copyInto(names);
    return names;
}


/**
 *  Returns the name of the class.
 *
 * @return   the name of the class.
 */
public String getName() {
    return m_name;
}


/**
 * Returns the class's name without package info.
 * 
 * @return the name of the class without its package prefix
 */
public String getShortName() {
    String name = getName();
    // A name with no dot, in the default package, is returned whole.
    int dot = name.lastIndexOf('.');
    if (dot >= 0)
        name = name.substring(dot+1);
    return name;
}


/**
 * Returns the name of the class, with the '.'s removed, the character
 * following each '.' upper-cased and the '[]'s replaced by '$A'.
 * For example, java.lang.Integer[][] will be mangled to 
 * javaLangInteger$A$A.
 * 
 * @return the mangled name of the class
 */
public String getMangledName() {
    return getMangledName(getName());
}


public static String getMangledName(String typeName) {
    AgoEditBuffer buf = new AgoEditBuffer(typeName);
    buf.replace("[]", "$A");
    // Each '.' is deleted rather than skipped, so the next search starts at the same index, which
    // now holds the character after the dot. For example "java.lang.Integer[][]" becomes
    // "javaLangInteger$A$A". The "[]" replacement runs first so that the loop only sees dots.
    for (int ndx = 0; (ndx = buf.indexOf('.', ndx)) >= 0; ) {
        buf.delete(ndx, 1);
        // A trailing '.' leaves ndx equal to the length once it is deleted, and there is then no
        // character to upper-case.
        if (ndx < buf.length()) {
            buf.setCharAt(ndx, Character.toUpperCase(buf.charAt(ndx)));
        }
    }
    return buf.toString();
    
}


/**
 * Returns the name of the package the class is in.
 * 
 * @return Returns the name of the package the class is in.
 * Returns null if class is in the default package.
 */
public String getPackageName() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    if (dot >= 0)
        return name.substring(0, dot);
    else
        return null;
}

 
/**
 * Returns a collection of names of interfaces declared by this
 * class.
 *
 * @return   a collection of names of interfaces declared by this
 * class.
 */
public String[] getDeclaredInterfaceNames() {
    // A null list from the inspected class becomes the shared empty array, so callers can always
    // read length.
    String result[] = m_class.getInterfaceNames();
    if (result == null)
        return Misc.m_emptyStringArray;
    return result;
}


/**
 * Returns a collection of names of interfaces implemented by this
 * class.
 *
 * @return   a collection of names of interfaces declared by this
 * class and its superclasses.
 */
public String[] getInterfaceNames() {
    Vector v = new Vector();
    addInterfaceNames(v, this);
    return (String[])Misc.vectorToArray(v, String.class);
}


/**
 * Returns a collection of interfaces implemented by this
 * class.
 *
 * @return   a collection of interfaces declared by this
 * class and its superclasses.
 */
public EJBClass[] getInterfaces() {
    return getInterfaces(getInterfaceNames());
}


/**
 * Returns a collection of interfaces declared by this
 * class.
 *
 * @return   a collection of interfaces declared by this 
 * class.
 */
public EJBClass[] getDeclaredInterfaces() {
    return getInterfaces(getDeclaredInterfaceNames());
}


/**
 * Returns the name of the class's methods as a string array.
 * This simply extracts method names only from the collection
 * returned by getMethods(), which includes superclass methods.
 * 
 * @return Returns the name of the class's methods as a string array.
 */
public String[] getMethodNames() {
    return getMethodNamesFromEnum(getMethods());
}


/**
 * Returns the name of the class's methods as a string array.
 * This simply extracts method names only from the collection
 * returned by getDeclaredMethods(), which does not include 
 * superclass methods.
 * 
 * @return Returns the name of the class's methods as a string array.
 */
public String[] getDeclaredMethodNames() {
    return getMethodNamesFromEnum(getDeclaredMethods());
}


public String[] getMethodNamesFromEnum(Enumeration methodEnum) {
    Vector names = new Vector();

    while (methodEnum.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methodEnum.nextElement();
        names.addElement(method.getName());
    }

    return (String[]) Misc.vectorToArray(names, String.class);
}
 

/**
 * Returns the constructors of this class.  If recurse is true,
 * the constructors of the superclasses are included as well.
 */
public Enumeration getConstructors(boolean recurse) {
    Vector v = new Vector();
    addMethods(v, this, recurse, true, -1);
    return v.elements();
}


/**
 * Returns all methods that apply to the this class,
 * including superclass and interface methods.
 *
 * @return   all methods that apply to the this class,
 * including superclass and interface methods.
 */
public Enumeration getMethods() {
    return getMethods(-1);
}


/**
 * Returns all methods that apply to the this class,
 * including superclass and interface methods, with
 * the given modifiers.
 *
 * @param modifiers - If modifiers is set to -1, this
 * parameter is ignored and all methods are returned.
 * 
 * @return   all methods that apply to the this class,
 * including superclass and interface methods, with
 * the given modifiers.
 */
public Enumeration getMethods(int modifiers) {
    Vector v = new Vector();
    addMethods(v, this, true, false, modifiers);
    return v.elements();
}


/**
 *  Returns the methods declared by this class, excluding
 *  constructors.
 *
 * @return   the methods declared by this class.
 */
public Enumeration getDeclaredMethods() {
    return getDeclaredMethods(-1);
}


/**
 *  Returns the methods declared by this class, excluding
 *  constructors, with the given modifiers.
 *
 * @return   the methods declared by this class with the given
 *  modifiers.
 * 
 * @param modifiers - If modifiers is set to -1, this
 * parameter is ignored and all methods are returned.
 * 
 */
public Enumeration getDeclaredMethods(int modifiers) {
    Vector v = new Vector();
    addMethods(v, this, false, false, modifiers);
    return v.elements();
}


 /**
 * Returns methods that apply to this class, and its superclasses,
 * and its interfaces matching the given method pattern.
 *
 * @param   methodPattern    pattern to search methods
 * 
 * @return   methods that apply to this class matching the
 *                given method pattern.
 * 
 */
public Enumeration getMethods(String methodPattern) {
    return new MethodNameEnumeration(this, methodPattern, true);
}


/**
 * Returns methods that apply to this class and its superclasses,
 * and its interfaces, but are not also present in the given superclass
 * or interface.
 *
 * @param   classNames    array of string names of classes or interfaces
 *                 whose methods to exclude from any returned method list.
 * 
 * @return   methods that apply to this class and its superclasses,
 * and its interfaces, but are not also present in the given superclass
 * or interface.
 */
public Enumeration getMethodsExcluding(String[] classNames)
            throws ClassNotFoundException {
    return getMethodsExcluding(classNames, null);
}


/**
 * Like getMethodsExcluding(String[]), but only methods with the
 * given modifiers are returned.
 */
public Enumeration getMethodsExcluding(String[] classNames, int modifiers)
            throws ClassNotFoundException {
    return getMethodsExcluding(classNames, null, modifiers);
}


/**
 * Returns methods that apply to this class and its superclasses,
 * and its interfaces, but are not also present in the given superclass
 * or interface.
 *
 * @param   classNames    array of string names of classes or interfaces
 *                 whose methods to exclude from any returned method list.
 * @param methodPattern - Only methods matching this pattern will be
 * returned.  If null, all methods are considered.
 * 
 * @return   methods that apply to this class and its superclasses,
 * and its interfaces, but are not also present in the given superclass
 * or interface.
 */
public Enumeration getMethodsExcluding(String[] classNames, 
                                       String methodPattern)
        throws ClassNotFoundException {
    return getMethodsExcluding(classNames, methodPattern, -1);
}


/**
 * Like getMethodsExcluding(String[], String), but only methods with
 * the given modifiers are returned.  If modifiers is -1, all methods
 * are returned.
 */
public Enumeration getMethodsExcluding(String[] classNames, 
                                       String methodPattern,
                                       int modifiers)
        throws ClassNotFoundException {
    // Each name is resolved through the cache. An unresolved name raises ClassNotFoundException.
    int count = classNames.length;
    EJBClass[] classes = new EJBClass[count];
    for (int ndx = 0; ndx < count; ndx++) {
        classes[ndx] = m_cache.getClass(classNames[ndx]);
        if (classes[ndx] == null)
            throw new ClassNotFoundException(classNames[ndx]);
    }
    return getMethodsExcluding(classNames, classes, methodPattern, modifiers);
}

 
/**
 * Returns DECLARED methods that apply to this class matching the given
 * method pattern, but not interfaces.  No superclass methods are returned.
 *
 * @return   all declared methods that apply to this class matching the
 * given method pattern, but not interfaces.
 * 
 * @param methodPattern - the method pattern to search for.
 */
public Enumeration getDeclaredMethods(String methodPattern) {
    return new MethodNameEnumeration(this, methodPattern, false);
}

 
/**
 * Returns a DECLARED method of the given name, but not interfaces.
 * No superclass methods are found.
 *
 * @return   a declared method of the given name, but not interfaces.
 * No superclass methods are found.
 * 
 * @param methodName - the string method name to search for.
 * The method name may optionally contain the parameter
 * types enclosed in parens.
 */
public EJBMethod findDeclaredMethod(String methodName) {
    // Any '(', space or tab marks the start of a parameter list. The name passed on is the text
    // before the first such character.
    int ndx = StringMisc.containsAnyChar(methodName, "( \t");
    if (ndx < 0)
        return findDeclaredMethod(methodName, null);

    String[] params = tokenizeParameterNames(methodName);
    return findDeclaredMethod(methodName.substring(0, ndx), params);
}


/**
 * This splits "name(a, b)" on '(', ',' and ')' and drops the first token, the method name.
 * "name()" yields an empty array because it lists args with count 1. A bare "name" with no '(' and
 * only one token yields null, which means the parameters are not checked at all.
 */
private String[] tokenizeParameterNames(String methodSigStr) {
    StringTokenizer tokens = new StringTokenizer(methodSigStr, "(,)");
    int count = tokens.countTokens();
    String[] params = null;
    // The method-name token is discarded; only the tokens after it are parameter types.
    tokens.nextToken().trim(); // skip method name
    boolean listsArgs = methodSigStr.indexOf('(') >= 0;
    if (count > 1 || listsArgs) {
        params = new String[count-1];
        for (int ndx = 1; ndx < count; ndx++)
            params[ndx-1] = tokens.nextToken().trim();
    }
    return params;
}


/**
 * Returns a DECLARED method of the given name and parameter
 * signature, but not interfaces.
 * No superclass methods are found.
 *
 * @param methodName - the string method name to search for.
 * 
 * @param params - the parameters to the method.  These may
 * be full or short class names.
 * 
 * @return   a declared method of the given name and parameter signature, 
 * but not interfaces. 
 * No superclass methods are found.
 */
public EJBMethod findDeclaredMethod(String methodName, String[] params) {
    return findMethod(methodName, params, false);
}


/**
 * Returns a DECLARED or INHERITED method of the given name.
 *
 * @return   a declared or inherited method of the given name.
 * 
 * @param methodName - the string method name to search for.
 * The method name may optionally contain the parameter
 * types enclosed in parens, e.g., getName(String).
 */
public EJBMethod findMethod(String methodName) {
    int ndx = StringMisc.containsAnyChar(methodName, "( \t");
    if (ndx < 0)
        return findMethod(methodName, null);

    String[] params = tokenizeParameterNames(methodName);
    return findMethod(methodName.substring(0, ndx), params);
}


public EJBMethod findMethod(String methodName, String[] params) {
    return findMethod(methodName, params, true);
}

/**
 * Returns a method of the given name and parameter
 * signature.
 *
 * @return   a method of the given name and parameter signature.
 * Methods of superclasses and interfaces are included if
 * the last argument is true.
 * 
 * @param methodName - the string method name to search for.
 * 
 * @param params - the parameters to the method.  These may
 * be full or short class names.
 * 
 * @param includeSuperclasses - If true, methods in superclasses are
 * included in the search; if false, no superclass methods are included.
 */
private EJBMethod findMethod(String methodName,
                             String[] params,
                             boolean includeSuperclasses) {
    // Short parameter names are widened before matching, and a null params stays null. This lets
    // "get(String)" match a method taking java.lang.String.
    String[] newParams = null;
    if (params != null) {
        newParams = new String[params.length];
        for (int ndx = 0; ndx < params.length; ndx++)
            newParams[ndx] = fullParamTypeName(params[ndx]);
    }

    Enumeration methods;
    if (includeSuperclasses)
        methods = getMethods(methodName);
    else
        methods = getDeclaredMethods(methodName);

    // With no parameter list, the first method whose name matches is returned, whatever its
    // signature. Which overload that is depends on the enumeration order.
    if (newParams == null)
        return methods.hasMoreElements() ? (EJBMethod)methods.nextElement() : null;

    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod)methods.nextElement();
        if (method.hasMatchingSignature(methodName, newParams))
            return method;
    }

    return null;
}
 

/**
 * Get all the DECLARED and INHERITED fields of the class
 *
 * @return   an Enumeration of all declared and inherited
 *           fields.
 */
public Enumeration getFields() {
    Vector v = new Vector();
    EJBClass cl = this;
    // A do/while is used so that this class's own fields are always included before the superclass
    // walk begins. Fields come in order from nearest class to farthest, so findField returns a
    // subclass field that hides a superclass field of the same name.
    do {
        for (Enumeration declaredFields = cl.getDeclaredFields();
                declaredFields.hasMoreElements(); ) {
            v.addElement((EJBField) declaredFields.nextElement());
        }
    } while((cl = cl.getSuperclass()) != null);
    
    return v.elements();
}


public Enumeration getFields(int modifiers) {
    Vector v = new Vector();
    EJBClass cl = this;
    do {
        for (Enumeration declaredFields = cl.getDeclaredFields();
                declaredFields.hasMoreElements(); ) {
            EJBField field = (EJBField) declaredFields.nextElement();
            // Unlike the method filters, -1 is not special-cased here. Because -1 has all bits
            // set, it still matches any field that has at least one modifier.
            if ((field.getModifiers() & modifiers) != 0)
                v.addElement(field);
        }
    } while((cl = cl.getSuperclass()) != null);
    
    return v.elements();
}


/**
 * Get all the DECLARED fields of the class (but not any inherited)
 *
 * @return   the declared field objects of the class.
 */
public Enumeration getDeclaredFields() {
    return m_fields.elements();
}


/**
 * Get the EJBField object for the given named field from this
 * class or any of its superclasses.
 *
 * @return   the EJBField object.
 * @param fieldName      the string name of the field.
 */
public EJBField findField(String fieldName) {
    for (Enumeration fields = getFields(); fields.hasMoreElements(); ) {
        EJBField field = (EJBField) fields.nextElement();
        if (field.getName().equals(fieldName))
            return field;
    }
    return null;
}


/**
 *  Returns true if the class is an interface.
 *
 * @return   true if the class is an interface.
 */
public boolean isInterface() {
    return m_class.isInterface();
}


/**
 * Get the modifiers of this class.
 * 
 * @return the modifiers of this class.
 */
public int getModifiers() {
    return m_class.getModifiers();
}


/**
 * Returns true if the class is a primitive class (e.g., byte, 
 * short, int, etc.).
 *
 * @return   true if the class is a primitive class (e.g., byte, 
 * short, int, etc.).
 */
public boolean isPrimitive() {
    return m_class.isPrimitive();
}


/**
 * Returns true if the class is an instance of the given
 * class.  This is equivalent to the java instanceOf expression.
 * 
 * @return    true if the class is an instance of the given
 *            class.
 * @param clType the java class type.
 */
public boolean instanceOf(String clType) {
    return instanceOf(m_cache.getClass(clType));
}


/**
 * Returns true if the class is an instance of the given
 * class.  This is equivalent to the java instanceOf expression.
 * 
 * @return    true if the class is an instance of the given
 *            class.
 * @param cl the EJBClass to test against.
 */
public boolean instanceOf(EJBClass cl) {
    // A class name that the cache could not resolve gives false rather than an exception.
    if (cl == null)
        return false;

    return instanceOf(cl.m_class.getClassObject());
}


/**
 * Returns true if the class is an instance of the given
 * type.  This is equivalent to the java instanceOf expression.
 * 
 * @return    true if the class is an instance of the given
 *            type.
 * @param obj the Object to test against.
 */
public boolean instanceOf(Object obj) {
    if (obj == null)
        return false;
    return instanceOf(obj.getClass());
}


/**
 * Returns true if the class is an instance of the given
 * class.  This is equivalent to the java instanceOf expression.
 * 
 * @return    true if the class is an instance of the given
 *            class.
 * @param cl the class to test against.
 */
public boolean instanceOf(Class cl) {
    // This is true when this class is cl or a subtype of cl, in the same way as assigning to a
    // variable of type cl.
    return cl.isAssignableFrom(m_class.getClassObject());
}


/**
 * Clones the EJBClass object.
 * 
 * @return   a cloned EJBClass object.
 */
public Object clone() {
    // The method and field vectors are copied so that a clone can be re-initialized without
    // changing this object's lists. The EJBMethod and EJBField elements themselves are still
    // shared.
    try {
        EJBClass cl = (EJBClass) super.clone();
        cl.m_methods = (Vector)m_methods.clone();
        cl.m_fields = (Vector)m_fields.clone();
        return cl;
    }
    catch(CloneNotSupportedException e) {
        return null;
    }
}


/**
 * Only one of public, protected or private is emitted, checked in that order. Leading spaces are
 * appended and then trimmed, so package-private with no other flags gives "".
 */
static String modifiersToVisibility(int modifiers) {
    StringBuffer str = new StringBuffer(60);

    if (Modifier.isPublic(modifiers))
        str.append(" public");
    else if (Modifier.isProtected(modifiers))
        str.append(" protected");
    else if (Modifier.isPrivate(modifiers))
        str.append(" private");
    if (Modifier.isAbstract(modifiers))
        str.append(" abstract");
    if (Modifier.isFinal(modifiers))
        str.append(" final");
    if (Modifier.isSynchronized(modifiers))
        str.append(" synchronized");
    if (Modifier.isStatic(modifiers))
        str.append(" static");
    if (Modifier.isTransient(modifiers))
        str.append(" transient");
    if (Modifier.isVolatile(modifiers))
        str.append(" volatile");
    if (Modifier.isNative(modifiers))
        str.append(" native");

    return str.toString().trim();
}


/**
 * Converts a JVM array descriptor to source form; any name not starting with '[' is returned
 * unchanged. For example "[[Ljava.lang.String;" gives dimensions 2 and then
 * "java.lang.String[][]", and "[I" gives "int[]". The caller must pass a non-empty string, because
 * charAt(0) is read before any length check.
 */
static String decodeJavaTypeStr(String encodedTypeName) {
    if (encodedTypeName.charAt(0) == '[') {
        int curNdx = 0;
        int length = encodedTypeName.length();
        while (curNdx < length && encodedTypeName.charAt(curNdx) == '[')
            curNdx++;
        if (curNdx < length) {
            int dimensions = curNdx;
            char curCh = encodedTypeName.charAt(curNdx);
            if (curCh == 'L') {
                // For an object element type this drops the leading '[' run plus 'L' and the
                // trailing ';'. It relies on the descriptor ending in ';'.
                encodedTypeName = encodedTypeName.substring(curNdx+1, length-1);
            }
            else {
                // An element code that is not in m_primitiveTypeChars leaves the name as the raw
                // descriptor, and the "[]" suffixes are still appended to it.
                int typeNdx = m_primitiveTypeChars.indexOf(curCh);
                if (typeNdx >= 0)
                    encodedTypeName = m_primitiveTypeNames[typeNdx];
            }

            for (int ndx = 0; ndx < dimensions; ndx++)
                encodedTypeName += "[]";
        }
    }

    return encodedTypeName;
}


/**
 * The order of these names must match m_primitiveTypeChars position by position. decodeJavaTypeStr
 * uses the index of a code char to pick the name here.
 */
private static final String[] m_primitiveTypeNames =
    { "boolean", "byte", "char", "short", "int", "long", "double", "float" };
private static final String m_primitiveTypeChars = "ZBCSIJDF";


Method findMethod(EJBMethod method) {
    Method[] methods = m_class.getDeclaredMethods();
    int count = methods.length;
    for (int ndx = 0; ndx < count; ndx++) {
        if (method.hasSameSignature(methods[ndx]))
            return methods[ndx];
    }
    return null;
}


Field findField(EJBField field) {
    Field[] fields = m_class.getDeclaredFields();
    int count = fields.length;
    String fieldName = field.getName();
    for (int ndx = 0; ndx < count; ndx++)
        if (fieldName.equals(fields[ndx].getName()))
            return fields[ndx];
    return null;
}

 
/**
 * m_cache must be set before setMethods and setFields, because each EJBMethod and EJBField is
 * built with m_cache. The name is decoded so that array classes read as "int[]" and not as a
 * descriptor.
 */
private void initFromInspectedClass(EJBClassCache cache,
                                    PvInspectedClass cl) {
    this.m_class = cl;
    this.m_cache = cache;
    this.m_name = decodeJavaTypeStr(cl.getName());
    this.setMethods();
    this.setFields();
}


 
/**
 * Constructors are stored alongside methods in m_methods. addMethods separates them later by
 * isConstructor. removeAllElements makes repeated init calls replace the list rather than append
 * to it.
 */
private void setMethods() {
    m_methods.removeAllElements();

    Constructor[] constructors = m_class.getConstructors();
    int count = constructors.length;
    m_methods.ensureCapacity(count);
    for (int ndx = 0; ndx < count; ndx++) {
        m_methods.addElement(new EJBMethod(m_cache, constructors[ndx]));
    }
    
    Method[] methods = m_class.getDeclaredMethods();
    count = methods.length;
    for (int ndx = 0; ndx < count; ndx++) {
        m_methods.addElement(new EJBMethod(m_cache, methods[ndx]));
    }
}
 

 /**
  * Collects methods of cl into v. Constructors and ordinary methods are kept apart by
  * includeConstructors. A modifiers value of -1 means no filter; any other value keeps a method
  * when at least one of its bits is set.
  */
 private void addMethods(Vector v, EJBClass cl, boolean recurse,
                         boolean includeConstructors, int modifiers) {
    if (cl == null)
        return;

    Enumeration enumeration = cl.m_methods.elements();
    while (enumeration.hasMoreElements()) {
        EJBMethod method = (EJBMethod) enumeration.nextElement();
        if (method.isConstructor() == includeConstructors &&
            (modifiers == -1 || (method.getModifiers() & modifiers) != 0))
            v.addElement(method);
    }

    if (recurse) {
        // This tests whether this object is an interface, not whether cl is. As a result, an
        // interface descends through the declared interfaces of every class it reaches, while a
        // class walks only the superclass chain and never its interfaces.
        if (isInterface()) {
            EJBClass[] interfaces = cl.getDeclaredInterfaces();
            int count = interfaces.length;
            for (int ndx = 0; ndx < count; ndx++)
                addMethods(v, interfaces[ndx], recurse, includeConstructors, modifiers);
        }
        else
            addMethods(v, cl.getSuperclass(), true, includeConstructors, modifiers);
    }
}
 

/**
 * Adds interface names depth-first, covering superinterfaces and then each superclass. The
 * contains check keeps a name from being added twice and stops repeat descent into an interface
 * reached by two paths.
 */
private void addInterfaceNames(Vector v, EJBClass cl) {
    if (cl == null)
        return;

    String[] names = cl.getDeclaredInterfaceNames();
    int count = names.length;

    for (int ndx = 0; ndx < count; ndx++) {
        String name = names[ndx];
        if (!v.contains(name)) {
            v.addElement(name);
            addInterfaceNames(v, m_cache.getClass(name));
        }
    }

    addInterfaceNames(v, cl.getSuperclass());
}
 

private EJBClass[] getInterfaces(String[] names) {
    int count = names.length;
    EJBClass[] result = new EJBClass[count];
    for (int ndx = 0; ndx < count; ndx++)
        result[ndx] = m_cache.getClass(names[ndx]);
    return result;
}


private void setFields() {
    Field[] fields = m_class.getDeclaredFields();
    int count = fields.length;
    m_fields.removeAllElements();
    m_fields.ensureCapacity(count);
    for (int ndx = 0; ndx < count; ndx++) {
        Field field = fields[ndx];
        m_fields.addElement(new EJBField(m_cache, field));
    }
}


/**
 * Excluded and kept methods are keyed in Hashtables, so duplicates collapse according to
 * EJBMethod's equals and hashCode. The result order follows the Hashtable, not declaration order.
 */
private Enumeration getMethodsExcluding(String[] classNames,
                                        EJBClass[] classes,
                                        String methodPattern,
                                        int modifiers) {
    Hashtable excluded = new Hashtable();

    // get the list of methods excluded
    int count = classes.length;
    for (int ndx = 0; ndx < count; ndx++) {
        Enumeration excludedEnum = classes[ndx].getMethods();
        while (excludedEnum.hasMoreElements()) {
            EJBMethod method = (EJBMethod)excludedEnum.nextElement();
            excluded.put(method, method);
        }
    }

    // collect the methods of this class that are not excluded into
    // a Hashtable, so equal methods end up as a single entry.
    Enumeration methodsEnum;
    if (methodPattern == null) // no pattern means include everything
        methodsEnum = getMethods();
    else
        methodsEnum = getMethods(methodPattern);
    Hashtable methodList = new Hashtable();
    while (methodsEnum.hasMoreElements()) {
        EJBMethod method = (EJBMethod)methodsEnum.nextElement();
        // Hashtable.contains checks values, not keys. Because each method is stored as both key
        // and value, this still tests membership, using value equality.
        if (!excluded.contains(method)) {
            if (modifiers == -1 || (method.getModifiers() & modifiers) != 0) {
                methodList.put(method, method);
            }
        }
    }

    return methodList.elements();
}


/**
 * Whitespace is stripped first. Names that contain a dot, and primitive names or arrays of them,
 * are kept as given.
 * Any other name is assumed to be in java.lang, so "Vector" becomes "java.lang.Vector" and will
 * not match java.util.Vector.
 */
private String fullParamTypeName(String name) {
    name = StringMisc.stripChars(name, " \t");
    if (name.indexOf('.') >= 0)
        return name;
    int bracket = name.indexOf('[');
    String baseName = bracket >= 0 ? name.substring(0, bracket) : name;
    if (Misc.contains(m_primitiveTypeNames, baseName))
        return name;
    return new StringBuffer().append("java.lang.").append(name).toString();
}


/**
 * Prints information about this class and all of its methods and
 * fields to System.out.  This is basically just a debugging tool.
 * 
 */
public void print(int indent) {
    System.out.println(new StringBuffer().append(Misc.getIndent(indent)).append("EJBClass:").toString());
    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Class name:").append(getName()).toString());
    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Package:").append(getPackageName()).toString());
    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("IsInterface:").append(isInterface()).toString());
    
    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Superclasses:").toString());
    String[] names = getSuperclassNames();
    for (int ndx = 0; ndx < names.length; ndx++)
        System.out.println(new StringBuffer().append(Misc.getIndent(indent + 2 + ndx)).append(names[ndx]).toString());

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Interfaces:").toString());
    names = getDeclaredInterfaceNames();
    for (int ndx = 0; ndx < names.length; ndx++)
        System.out.println(new StringBuffer().append(Misc.getIndent(indent + 2)).append(names[ndx]).toString());

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All interfaces:").toString());
    names = getInterfaceNames();
    for (int ndx = 0; ndx < names.length; ndx++)
        System.out.println(new StringBuffer().append(Misc.getIndent(indent + 2)).append(names[ndx]).toString());

    Enumeration methods = getMethods();

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All methods:").toString());
    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methods.nextElement();
        method.print(indent + 2);
    }

    methods = getConstructors(true);

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All constructor methods:").toString());
    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methods.nextElement();
        method.print(indent + 2);
    }

    methods = getDeclaredMethods();

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Declared methods:").toString());
    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methods.nextElement();
        method.print(indent + 2);
    }

    methods = getConstructors(false);

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Declared constructor methods:").toString());
    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methods.nextElement();
        method.print(indent + 2);
    }

    methods = getMethods(Modifier.PUBLIC);

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All PUBLIC methods:").toString());
    while (methods.hasMoreElements()) {
        EJBMethod method = (EJBMethod) methods.nextElement();
        method.print(indent + 2);
    }

    Enumeration fields = getFields();

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All fields:").toString());
    while (fields.hasMoreElements()) {
        EJBField field = (EJBField) fields.nextElement();
        field.print(indent + 2);
    }

    fields = getDeclaredFields();

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("Declared fields:").toString());
    while (fields.hasMoreElements()) {
        EJBField field = (EJBField) fields.nextElement();
        field.print(indent + 2);
    }

    fields = getFields(Modifier.PUBLIC);

    System.out.println(new StringBuffer().append(Misc.getIndent(indent + 1)).append("All PUBLIC fields:").toString());
    while (fields.hasMoreElements()) {
        EJBField field = (EJBField) fields.nextElement();
        field.print(indent + 2);
    }
}


/**
 * Tests this file by prompting for classes to inspect.
 * 
 * @param args  command line switches and an optional class name.
 */
public static void main(String[] args) {

    AGC.initFromApplication(null, null, args);
	AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "h", "");
	if (cmdLine.hasSwitch('h'))
		usage();
	if (cmdLine.getArgCount() > 0)
		test(cmdLine.getArgString(0));
	else
		test();
}


private static void usage() {
	System.out.println("Usage: jview " +
                     "com.syrorio.des.impl.ejbintrospect.EJBClass "+
					 "[-h] [class]\n"+
					 "\n"+
					 "Switches:\n"+
					 "    -h    prints this help message.\n");
	// Exits with status 1 after printing help, so main never goes on to the tests.
	System.exit(1);
}


private static void test() {
    try {
        DataInputStream in = new DataInputStream(System.in);

        while(true) {
            System.out.print("Enter class name to inspect: ");
            // A null from readLine at end of input throws here, and the catch below prints the
            // stack trace.
            String resp = in.readLine();
            if (resp.equals("done"))
                break;

            test(resp);
        }
    }
    catch(Exception ex) {
        ex.printStackTrace();
    }
}


private static void test(String className) {
    try {
        DataInputStream in = new DataInputStream(System.in);

        EJBClassCache cache = EJBClassCache.getClassCache(null, null);
        EJBClass cl = new EJBClass(cache, className);
        cache.addClass(EJBClass.class, Class.forName(className));

        cl.print(0);

        System.out.print("Enter class to exclude from method list: ");
        String name = in.readLine();
        if (!name.equals("done")) {
            Enumeration methods = cl.getMethodsExcluding(StringMisc.toStringArray(name));

            System.out.println(new StringBuffer().append(Misc.getIndent(1)).append("All methods excluding ").append(name).append(":").toString());

            while (methods.hasMoreElements()) {
                EJBMethod method = (EJBMethod) methods.nextElement();
                method.print(2);
            }
        }

        while(true) {
            System.out.print("Enter method pattern: ");
            String methodName = in.readLine();
            if (methodName.equals("done"))
                break;

            Enumeration methods = cl.getMethods(methodName);

            while (methods.hasMoreElements()) {
                EJBMethod method = (EJBMethod) methods.nextElement();
                System.out.println(method.toString());
            }
        }

        // each round tests an instanceOf and then compares two methods
        while(true) {
            System.out.print("Enter class to test that this is instance of: ");
            String clType = in.readLine();
            if (clType.equals("done"))
                break;

            System.out.println(cl.getName() + " is instanceOf " + clType + " = " + cl.instanceOf(clType));

            System.out.print("Enter method1 to compare: ");
            String methodName1 = in.readLine();
            if (methodName1.equals("done")) 
                break;
            System.out.print("Enter method2 to compare: ");
            String methodName2 = in.readLine();
            if (methodName2.equals("done")) 
                break;
            Enumeration enum1 = cl.getMethods(methodName1);
            Enumeration enum2 = cl.getMethods(methodName2);
            // nextElement throws instead of returning null when nothing matches, so the null
            // checks below are reached only if an enumeration yields a null element.
            EJBMethod m1 = (EJBMethod) enum1.nextElement();
            EJBMethod m2 = (EJBMethod) enum2.nextElement();
            if (m1 == null) {
                System.out.println(methodName1 + ": no such method");
                continue;
            }
            if (m2 == null) {
                System.out.println(methodName2 + ": no such method");
                continue;
            }
            System.out.println(methodName1 + " equals " + methodName2 + 
                               " = " + EJBMethod.getCompareString(m1.compare(m2)));
        }


        while(true) {
            System.out.print("Enter method possibly with param types: ");
            String methodName = in.readLine();
            if (methodName.equals("done"))
                break;

            EJBMethod method = cl.findMethod(methodName);
            if (method != null)
                System.out.println("Found match here or in super: " + method);
            else
                System.out.println("No match!");

            method = cl.findDeclaredMethod(methodName);
            if (method != null)
                System.out.println("Found match in this class: " + method);
            else
                System.out.println("No match!");

        }
    }
    catch(Exception ex) {
        ex.printStackTrace();
    }
}
}
