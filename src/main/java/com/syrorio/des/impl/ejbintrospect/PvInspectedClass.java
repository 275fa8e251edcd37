package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.PvClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * PvInspectedClass acts as a wrapper around java.lang.Class<p>
 *
 * A PvInspectedClass object can be loaded from a classname or
 * an object.  Once you have a PvInspectedClass object, you can
 * extract information about its implements, extends, modifiers
 * and so on.<p>
 *
 * Example:<p>
 *
 *<blockquote><pre>
 * public static void main(String[] args)
 *{
 *  String className = args[0];
 *
 *  try
 *  {
 *      PvInspectedClass rClass = new PvInspectedClass(className,null);
 *      System.out.println("Interfaces:");
 *      String[] interfaces = rClass.getInterfaceNames();
 *      for(int ndx=0; ndx<interfaces.length; ndx++)
 *      {
 *          System.out.println("\t" + interfaces[ndx]);
 *      }
 *  }
 *  catch (Exception e)
 *  {
 *      e.printStackTrace();
 *  }
 * }
 *</pre></blockquote>
 */
public class PvInspectedClass
{
    private Class  		m_class;
    private PvClassLoader 	m_loader;

    /**
     * PvInspectedClass 	Create from a Class object.
     *
     * @param cl - The class to inspect.
     */
    public PvInspectedClass(Class cl)
    {
        m_class = cl;
    }

    /**
     * If the class cannot be found, m_class is left null, and every accessor that reads m_class
     * then throws NullPointerException.
     */
    public PvInspectedClass(String className, PvClassLoader loader)
    {
        // The loader must be set before loadClass runs, because loadClass picks the loader from
        // m_loader.
        setClassLoader(loader);
        m_class = loadClass(className);
    }

    /**
     * getClassObject	Get the Class object (java.lang.Class) wrapped by this
     *			object.
     *
     * @return - the Class object (java.lang.Class).
     */
    public Class getClassObject()
    {
        return m_class;
    }

    /**
     * getName 		Returns the full classname including the package name.
     *
     * @return - The full class name.
     */
    public String getName()
    {
        return m_class.getName();
    }

    /**
     * getPackageName 	Returns the package name.
     *
     * @return - the package name.
     */
    public String getPackageName()
    {
        String name = getName();
        int    dot  = name.lastIndexOf('.');

        // Returns null, not an empty string, for a class in the default package; callers such as
        // dumpClassTree test for that null.
        if (dot < 0) return null;
        return name.substring(0, dot);
    }

    /**
     * getNameLastPart 	Returns the part of the class name after the last dot.
     *
     * @return - the last part of the name.
     */
    public String getNameLastPart()
    {
        String name = getName();
        int    dot  = name.lastIndexOf('.');

        // With no dot the whole name is the last part, so "Foo" gives "Foo" and "a.b.Foo" gives
        // "Foo".
        if (dot < 0) return name;
        return name.substring(dot+1);
    }

    /**
     * getSuperclassName 	Get the name of the superclass.
     *
     * @return - The fully qualified name of the superclass or
     *		null if the superclass does not exist.
     */
    public String getSuperclassName()
    {
        Class superClass = getSuperclass();
        // Object, interfaces and primitive types have no superclass; they yield null rather than a
        // name.
        if (superClass == null) return null;
        return superClass.getName();
    }

    public Class getSuperclass()
    {
        return m_class.getSuperclass();
    }

    /**
     * getInterfaceNames 	Get all implemented interfaces.
     *
     * @return - an array of interface names (fully qualified names
     *		of implemented interfaces.
     */
    public String[] getInterfaceNames()
    {
        Class[]  interfaces = m_class.getInterfaces();
        int      count      = interfaces.length;
        String[] names      = new String[count];

        for (int ndx=0; ndx<count; ndx++)
        {
            names[ndx] = interfaces[ndx].getName();
        }

        return names;
    }

    /**
     * getMethodNames 	Get the names of all methods in this class.
     *
     * @return - an array of the names of all methods.
     */
    public String[] getMethodNames()
    {
        Method[] methods = m_class.getMethods();
        int      count   = methods.length;
        // getMethods includes inherited public methods, so an overloaded or inherited name can
        // appear more than once.
        String[] names   = new String[methods.length];

        for (int ndx=0; ndx<count; ndx++)
        {
            names[ndx] = methods[ndx].getName();
        }

        return names;
    }

    /**
     * getDeclaredMethodNames	Return the names of all methods <i>defined</i> in this class only.
     *
     * @return - an array of method names.
     */
    public String[] getDeclaredMethodNames()
    {
        Method[] methods = m_class.getDeclaredMethods();
        int      count   = methods.length;
        String[] names   = new String[methods.length];

        for (int ndx=0; ndx<count; ndx++)
        {
            names[ndx] = methods[ndx].getName();
        }

        return names;
    }

    /**
     * getMethods 	Return all public methods (defined or inherited).
     *
     * @return - an array of Methods.
     */
    public Method[] getMethods()
    {
        return m_class.getMethods();
    }

    public Constructor[] getConstructors()
    {
        return m_class.getConstructors();
    }

    /**
     * getDeclaredMethods 	Return all methods <i>defined</i> in this class only.
     *
     * @return - an array of Methods.
     */
    public Method[] getDeclaredMethods()
    {
        return m_class.getDeclaredMethods();
    }

    /**
     * getFields 	Return all accessible fields (public or inherited).
     *
     * @return - an array of Field objects.
     */
    public Field[] getFields()
    {
        return m_class.getFields();
    }

    /**
     * getDeclaredFields 	Return <i>all</i> the Field objects <i>defined</i>
     *				in the underlying class.
     * @return - An array of Field objects.
     */
    public Field[] getDeclaredFields()
    {
        return m_class.getDeclaredFields();
    }

    /**
     * getModifiers 	Get the modifiers.
     *
     * @return - The modifier mask as an int. Use the methods in
     *		java.lang.reflect.Modifier to ask questions.
     */
    public int getModifiers()
    {
        return m_class.getModifiers();
    }

    /**
     * setClassLoader	Set the class loader to use.
     *
     * @param loader - The class loader to use.  Nearly certainly
     *			this will be of type PvClassLoader though
     *			conceivably null could be set (when it will
     *			use the default class loader.
     */
    public void setClassLoader(PvClassLoader loader)
    {
        m_loader = loader;
    }

    /**
     * isInterface	Determine is this Class is a plain interface.
     *
     * @return - true if this Class is an interface.
     */
    public boolean isInterface()
    {
        return m_class.isInterface();
    }

    /**
     * isPrimitive	Determines if the specified Class object
     *			represents a primitive type.
     *
     * @return - true if the class represents a primitive type.
     */
    public boolean isPrimitive()
    {
        return m_class.isPrimitive();
    }

    /**
     * instanceOf	Determine if this class instantiates the
     *			passed in class type.<p>
     *
     * @param className - The name of the class to check.
     *
     * @return - true if this class is an instance of the passed in class.
     *
     */
    public boolean instanceOf(String className)
    {
        // An unknown name loads as null, and the Class overload then answers false instead of
        // throwing.
        return instanceOf(loadClass(className));
    }

    /**
     * instanceOf	Determine if this class instantiates the
     *			passed in object's class.
     *
     * @param object - The object whose class to check against.
     *
     * @return - true if this class is an instance of the passed in object's class.
     */
    public boolean instanceOf(Object object)
    {
        // The object must not be null; object.getClass() throws on null.
        return instanceOf(object.getClass());
    }

    /**
     * instanceOf	Determine if this class instantiates the
     *			passed in Class.
     *
     * @return - true if this class is an instance of the passed in Class.
     */
    public boolean instanceOf(Class cl)
    {
        if (cl == null) return false;
        // The test is reversed from Class.isInstance: it asks whether this class can be assigned
        // to cl, so a class is also an "instance of" itself and of every supertype.
        return cl.isAssignableFrom(m_class);
    }

    /**
     * Uses the set PvClassLoader when present, otherwise Class.forName; a missing class prints a
     * stack trace and returns null instead of throwing.
     */
    private Class loadClass(String className)
    {
        try
        {
            if (m_loader != null)
                return m_loader.loadClass(className);
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public void print(int indent)
    {
        System.out.println(Misc.getIndent(indent) + "PvInspectedClass:");
        System.out.println(Misc.getIndent(indent+1) + "Name: " + getName());
        System.out.println(Misc.getIndent(indent+1) + "Package: " + getPackageName());
        System.out.println(Misc.getIndent(indent+1) + "Superclass: " + getSuperclassName());

        String[] interfaces = getInterfaceNames();
        int      count      = interfaces.length;

        if (count > 0)
        {
            System.out.println(Misc.getIndent(indent+2) + "implements");

            for (int ndx=0; ndx<count; ndx++)
            {
                System.out.println(Misc.getIndent(indent+3)  + interfaces[ndx]);
            }
        }

        String[] methods = getMethodNames();
        count = methods.length;

        if (count > 0)
        {
            System.out.println(Misc.getIndent(indent+2) + "Methods: ");

            for (int ndx=0; ndx<count; ndx++)
            {
                System.out.println(Misc.getIndent(indent+3) + methods[ndx]);
            }
        }
    }

    public static void main(String[] args)
    {
        // usage() exits the process, so dumpClassTree runs only with exactly one argument.
        if (args.length != 1) usage();

        dumpClassTree(args[0], 0);
    }

    private static void usage()
    {
        System.out.println("Usage: java com.syrorio.tools.misc.PvInspectedClass className");
        System.exit(1);
    }

    /**
     * Always resolves by Class.forName and never through a PvClassLoader, so classes reachable
     * only through such a loader print "class not found".
     */
    public static void dumpClassTree(String className, int indent)
    {
        try
        {
            Class cl = Class.forName(className);
            dumpClassTree(cl, indent);
        }
        catch (ClassNotFoundException cnfe)
        {
            System.err.println(className + ": class not found");
        }
    }

    public static void dumpClassTree(Object obj, int indent)
    {
        dumpClassTree(obj.getClass(), indent);
    }

    /**
     * Prints the class, then recursively its whole superclass chain and every interface, each
     * deeper level indented two more steps; interfaces shared along the tree are printed again
     * each time they are met.
     */
    public static void dumpClassTree(Class cl, int indent)
    {
        PvInspectedClass rClass = new PvInspectedClass(cl);
        String          superclassName;

        String packageName = rClass.getPackageName();
        if (packageName == null)
            System.out.println(Misc.getIndent(indent) + rClass.getName());
        else
            System.out.println(Misc.getIndent(indent) + packageName + "." +
                               rClass.getNameLastPart());

        superclassName = rClass.getSuperclassName();

        if (superclassName != null)
        {


            System.out.println(Misc.getIndent(indent+1) + "extends");

            // Recursion goes by name through Class.forName, so the superclass must be visible to
            // this class's loader.
            dumpClassTree(superclassName, indent+2);
        }

        String[] interfaces = rClass.getInterfaceNames();
        int      count      = interfaces.length;

        if (count > 0)
        {
            System.out.println(Misc.getIndent(indent+1) + "implements");

            for (int ndx=0; ndx<count; ndx++)
            {
                dumpClassTree(interfaces[ndx], indent+2);
            }
        }

        // The marker classes are loaded lazily on first use and kept in the static fields; this is
        // not synchronized, so two threads may both load them, which gives the same Class.
        System.out.println(Misc.getIndent(indent+1) + "Serializable: " + rClass.instanceOf((serializableClass == null)?(serializableClass=loadClassOrFail("java.io.Serializable")):serializableClass));
        System.out.println(Misc.getIndent(indent+1) + "RemoteObject: " + rClass.instanceOf((remoteObjectClass == null)?(remoteObjectClass=loadClassOrFail("java.rmi.server.RemoteObject")):remoteObjectClass));
    }

    static Class serializableClass;
    static Class remoteObjectClass;

    /**
     * Turns a missing class into an Error, since the JDK classes asked for here are expected to be
     * present.
     */
    static Class loadClassOrFail(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
