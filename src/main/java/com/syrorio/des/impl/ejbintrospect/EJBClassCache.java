package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.resourceloader.PvClassLoader;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents a cache of EJB class information.
 * The cache is used to avoid the overhead of analyzing a class
 * multiple times.
 */
public class EJBClassCache implements Cloneable {
    private PvClassLoader   m_loader;
    private Jar             m_ejbJar;
    /**
     * Keyed by decoded Java type name; holds only non-system classes, since names under java. and
     * javax. are routed into the shared system cache instead.
     */
    private Hashtable   m_classes = new Hashtable();
    /**
     * Created lazily on the first getClassCache call and shared by every cache; nothing here
     * synchronizes that first creation.
     */
    private static EJBClassCache m_systemCache;
    
    /**
     * Seeds the system cache, so primitive and void types resolve without a class loader.
     */
    private static final Class[] m_primitiveClasses = {
         boolean.class, byte.class,   char.class, short.class,  
             int.class, long.class, float.class, double.class, void.class }; 
    
    /**
     * Gets a cache of EJB class metadata. Each call to this method
     * returns a different cache of the application specific classes
     * (i.e. non-system).  However, the system classes are retrieved
     * from a shared system cache.
     */
    public static EJBClassCache getClassCache(PvClassLoader loader, Jar ejbJar) 
        throws ClassNotFoundException
    {
        // create the shared system cache of classes on first use
        if (m_systemCache == null) {
            // The system cache has no loader or jar, so it can only be filled through the
            // Class-based addClass overloads.
            m_systemCache = new EJBClassCache(null, null);
            m_systemCache.loadClasses(m_primitiveClasses);
        }
        
        // Every call returns a fresh application cache, while java. and javax. entries stay shared
        // through the system cache.
        return new EJBClassCache(loader, ejbJar);
    }
    
    private EJBClassCache(PvClassLoader loader, Jar ejbJar) { 
        m_ejbJar = ejbJar;    
        // A cache with a jar but no loader falls back to the default loader; with both null, as
        // for the system cache, the loader stays null.
        if (loader == null && ejbJar != null)
            loader = PvClassLoader.getClassLoader();   
        setClassLoader(loader);                
    }

    
    /**
     * Gets an enumerator of the classes contained in this class cache.
     * 
     * @see EJBClass
     */
    public Enumeration getClasses() {
        // Lists only this cache's own entries, not the shared system entries.
        return m_classes.elements();
    }

    /**
     * Finds the EJBClass with the specified name.
     * 
     * @return The EJBClass with the specified name, or null if 
     *         it isn't found in this cache or in the system cache.
     * @see EJBClass
     */
    public EJBClass findClass(String className) {
        return findClass(className, true);
    }

    /**
     * Gets the EJBClass with the specified name.  The EJBClass will
     * be added to the class cache if it is not already in it.
     * <p>
     * @return The EJBClass with the specified name, or null if 
     *         it isn't found on the classpath.
     * @see EJBClass 
     */
    public EJBClass getClass(String className) {
        if (className == null)
            return null;
        // Loads the class by name with plain EJBClass as the metaclass; a class already cached is
        // returned as is.
        return addClass(EJBClass.class.getName(), className);
    }
    
    /**
     * Removes the EJBClass with the specified name from the cache.
     */
    public void removeClass(String className) {
        m_classes.remove(className);
    }

    /**
     * Removes all classes from this cache, and optionally from the system cache.
     */
    public void clear(boolean systemCacheToo) {
        m_classes.clear();
        // The identity check stops the system cache from recursing into itself when it is the one
        // being cleared.
        if (systemCacheToo && this != m_systemCache)
            m_systemCache.clear(true);
    }
    
    /** @see Cloneable */
    public Object clone() {
        try {
            EJBClassCache cache = (EJBClassCache)super.clone();
            // The table is cloned so that adding to the copy leaves the original unchanged; the
            // EJBClass values and the system cache stay shared between both.
            cache.m_classes = (Hashtable)m_classes.clone();
            return cache;
        }
        catch (CloneNotSupportedException cnse) {
            // Unreachable in practice, since this class implements Cloneable.
            return null;
        }
    }
    
    /** 
     * Gets the ClassLoader that is used to
     * to load classes into this cache.
     */
     public PvClassLoader getClassLoader() {
         return m_loader;
     }
     /** 
      * Sets the ClassLoader that this cache uses
      * to load classes.
      */
     void setClassLoader(PvClassLoader loader) {
         m_loader = loader;
     }
     /** Helper method to get the jar being inspected */
     Jar getJar() { return m_ejbJar; }

    
    // methods for constructing entire class hierarchies -------------------------

    
    /**
     * Helper method which constructs an EJBClass object for the given Class object and
     * adds the information about it into this cache. This method uses <code>EJBClass</code> as the 
     * metaclass. It should only be called on classes that are in the runtime system and not in the 
     * application being inspected. That way the EJBClass has reflective information
     * but no information from the EDD (which in general is only available for classes
     * in the application being inspected). 
     *  
     * @param cl Class object representing a java class.
     * @return A representation of the class and its superclasses inside a cache. No EDD information is included
     *         in the EJBClass.
     */
    EJBClass addClass(Class cl) {
    	return addClass((Class)null, cl);
    }    
    /**
     * Creates an EJBClass object with only reflection
     * determined information.  Used for application classes and their superclasses.
     * Application classes will have been compiled according to a EDD, and therefore
     * have more information.
     * Creates an EJBClass or subtype object according to className
     */
    EJBClass addClass(String metaClassName, String className) {
        // Checks this cache and then the system cache before loading, so a class is loaded at most
        // once per cache.
        EJBClass ejbClass = findClass(className);
        if (ejbClass != null)
            return ejbClass;

        try {
            // Needs a loader; on a cache built with no loader and no jar this throws
            // NullPointerException, which is not caught here.
            Class cl = m_loader.loadClass(className);
            return addClass(metaClassName, cl);
        } 
        catch (ClassNotFoundException e) {
          System.out.println("EJBClassCache.addClass: "+e);
          e.printStackTrace();
          // Removes any partial entry left by a failed load, so a later call retries instead of
          // finding a half-built class.
          removeClass(className);
        } 
        catch (LinkageError le) {
          System.out.println("EJBClassCache.addClass: "+le);
          le.printStackTrace();
          removeClass(className);
        }
        return null;
    }

    /**
     * Creates an EJBClass or subtype object according to the passed parameter as a String naming the class. 
     * Any exception that occurs is printed and null is returned. 
     * The name is decoded to into Java formatted types before it is cached. 
     */
    EJBClass addClass(String metaClassName, Class cl) {
    	// Looks up the decoded name first, so the metaclass is loaded only for classes not yet
    	// cached.
    	EJBClass ejbCl = findClass(EJBClass.decodeJavaTypeStr(cl.getName()));
    	if (ejbCl != null) return ejbCl;
    	try {
        	Class metaClass = null;
        	// use default if name not specified
        	if (metaClassName == null) 
        		metaClass = null;
       		else 
       			metaClass = m_loader.loadClass(metaClassName);
       		// A null metaclass here falls back to EJBClass in the Class-based overload.
       		return addClass(metaClass, cl);
    	}
        catch (ClassNotFoundException e) {
            e.printStackTrace();            
        }
        return null;

    }
    
    /**
     * Creates an EJBClass or subtype object according to the passed parameter.
     * Any exception that occurs is printed and null is returned.
     * The created object contains no information from an EDD-- it is intended for use on classes from the runtime 
     * class library. 
     */
    EJBClass addClass(Class metaCl, Class cl) {
      if (cl == null)
         return null;
      // Entries are keyed by the decoded form of Class.getName(), the same key that findClass is
      // given.
      String name = EJBClass.decodeJavaTypeStr(cl.getName());
      EJBClass ejbClass = findClass(name);
      if (ejbClass != null)
         return ejbClass;
      try {
        if (metaCl == null)
          metaCl = EJBClass.class;
        EJBClass metaClass = (EJBClass)metaCl.newInstance(); 
        // Registered before init and before walking supertypes, so a cyclic reference during init
        // or a repeated interface finds this entry instead of recursing forever.
        addClass(metaClass, name);
        metaClass.init(this, cl);
  
        Class superclass = cl.getSuperclass();
        if (superclass != null) {
          // The superclass gets the metaclass's own superclass as its metaclass, falling back to
          // plain EJBClass.
          Class metaSuperclass = metaCl.getSuperclass();
          // isInstance tests the Class object itself, not whether it is an EJBClass subclass, so
          // this condition always resolves to EJBClass here.
          if (metaSuperclass == null || !EJBClass.class.isInstance(metaSuperclass)) 
              metaSuperclass = EJBClass.class;
          addClass(metaSuperclass, superclass); 
        }
        
        // Add interfaces.
        Class[] interfaces = cl.getInterfaces();
        for (int ndx = 0, count = interfaces.length; ndx < count; ndx++) {
          // Interfaces always use plain EJBClass as their metaclass.
          addClass(EJBClass.class, interfaces[ndx]);   		  
        }
        return metaClass;
      }
      catch (Exception e) {
        // On failure the entry put in by addClass above stays in the cache, even though init may
        // not have finished.
        e.printStackTrace();            
      }
      return null;        	  
    }
       
  /**
   * Creates EJBClass objects for each class in the supplied array.
   * Add all the classes to the cache.
   */
  private void loadClasses(Class[] classes) {
	  for (int ndx = 0, count = classes.length; ndx < count; ndx++) {
	    addClass(EJBClass.class, classes[ndx]);
	  }
  }
    
    /**
     * Writes into the system cache whichever cache calls this, so system classes found by any
     * application cache become visible to all of them.
     */
    private void addClass(EJBClass cl, String name) {
    	// put system/application classes into different caches
    	if (name.startsWith("java.") || name.startsWith("javax."))
    		m_systemCache.m_classes.put(name, cl);
    	else
    		m_classes.put(name, cl);
    }

    private EJBClass findClass(String className, boolean checkSystemCache) {
        if (className == null)
            return null;
    	
        EJBClass ejbClass = (EJBClass)m_classes.get(className);
        if (ejbClass != null)
            return ejbClass;

        // Stops one level down: the system cache does not look any further.
        if (checkSystemCache && this != m_systemCache)
            return m_systemCache.findClass(className);
        return null;
    }

    public static void main(String[] args) {
        AGC.initFromApplication(null, null, args);
        AgoCmdLine cmdline = AgoCmdLine.getCmdLine(args, "h", "");
        if (cmdline.hasSwitch('h')) usage();

        String cacheFile = cmdline.getArgString(0);
        // Reads a 'm' switch, although only "h" is passed to getCmdLine as a known switch.
        boolean metadataFile = cmdline.hasSwitch('m');

        test(cacheFile, metadataFile);
    }

    private static void usage() {
        System.out.println("Usage: jview com.syrorio.des.impl.ejbintrospect.EJBClassCache [-h]\n"+
                           "\nSwitches:\n"+
                           "    -h    prints this help message.\n");
        System.exit(1);
    }

    // testing crap
    private static void test(String cacheFile, boolean metadataFile) {
        try {
            EJBClassCache cache = getClassCache(null, null);
            cache.setClassLoader(PvClassLoader.getClassLoader());
            DataInputStream in = new DataInputStream(System.in);
            String classname;

            // test EJBClass cache
            while (true) {
                System.out.print("Enter class to add: ");
                // readLine returns null at end of input, which makes equals throw; the outer catch
                // then ends the run.
                classname = in.readLine();
                if (classname.equals("done"))
                    break;
                try {
                    cache.addClass(EJBClass.class.getName(), classname);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cache.print(0);

            System.out.println("System cache:");
            m_systemCache.print(0);

            while (true) {
                System.out.print("Enter class to find: ");
                classname = in.readLine();
                if (classname.equals("done"))
                    break;
                EJBClass cl = cache.findClass(classname);
                if (cl == null)
                    System.out.println(classname+": class not found.");
                else
                    cl.print(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void print(int indent) {
        System.out.println(Misc.getIndent(indent)+"EJBClassCache:");

        Enumeration classes = getClasses();
        while (classes.hasMoreElements()) {
            EJBClass cl = (EJBClass)classes.nextElement();
            System.out.println(Misc.getIndent(indent+1)+cl.getName());
        }
        System.out.println(Misc.getIndent(indent)+"---------------------");
        // The system cache's entries are printed after the separator, including when print is
        // called on the system cache itself.
        classes = m_systemCache.getClasses();
        while (classes.hasMoreElements()) {
            EJBClass cl = (EJBClass)classes.nextElement();
            System.out.println(Misc.getIndent(indent+1)+cl.getName());
        }
    }

}
