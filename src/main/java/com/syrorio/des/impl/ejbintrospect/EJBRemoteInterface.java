package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

/**
 * Creates a simple object consisting of the bean's remote interface class.
 */
public class EJBRemoteInterface extends EJBClass implements PviEJBClassCacheInit, Cloneable {

   // public constructor for EJBClassCache
   public EJBRemoteInterface(EJBClassCache cache, Class ejbRemoteInterfaceClass) {
      super(cache, ejbRemoteInterfaceClass);
   }

   // default constructor for EJBClassCache
   public EJBRemoteInterface() {
   }

   // print the object to the console
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "EJBRemoteInterface:");
      super.print(indent + 1);
   }
}
