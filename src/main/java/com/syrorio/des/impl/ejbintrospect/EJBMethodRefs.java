/*
 * Wraps a list element whose "method" children are each loaded as an EJBMethodRef child when the
 * object is built. The query methods walk those children and either filter them by bean or gather
 * names from them. addChild(String) keeps the document and the child list in step by creating the
 * DOM element and registering its wrapper together.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

public class EJBMethodRefs extends EJBBase implements Cloneable {
   // constructor
   EJBMethodRefs(EJBClassCache cache, Element methodRefsElem) {
      super(cache, methodRefsElem);
      loadMethodRefs(methodRefsElem);
   }

   // return an enumeration of the EJBMethodRefs in this object
   public Enumeration getMethodRefs() {
      return getChildren("method");
   }

   // return an enumeration of the EJBMethodRefs in this object for the specified bean
   public Enumeration getMethodRefs(String beanName) {
      Vector v = new Vector();
      Enumeration methodRefs = getMethodRefs();
      while (methodRefs.hasMoreElements()) {
         EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
         // The passed name is the receiver, so a null beanName throws, while a ref with no bean
         // name is simply skipped.
         if (beanName.equals(ref.getMethodBeanName()))
            v.addElement(ref);
      }
      return v.elements();
   }

   // return the names of the methods of all of the refs
   public String[] getMethodNames() {
      Enumeration methodRefs = getMethodRefs();
      Vector v = new Vector();
      while (methodRefs.hasMoreElements()) {
         EJBMethodRef methodRef = (EJBMethodRef)methodRefs.nextElement();
         // Each ref resolves its names against its bean's interfaces, so a "*" ref adds every
         // interface method and a ref whose bean is not found adds nothing.
         Misc.addArrayElementsToVector(v, methodRef.getMethodNames());
      }
      // stringClass is filled on the first call and reused afterwards.
      return (String[])Misc.vectorToArray(v, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
   }

   // return the beans listed in the various method references
   public String[] getBeanNames() {
      Enumeration methodRefs = getMethodRefs();
      Vector v = new Vector();
      while (methodRefs.hasMoreElements()) {
         EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
         // Adds one entry per ref, so two refs to the same bean give that name twice.
         v.addElement(ref.getMethodBeanName());
      }
      return (String[])Misc.vectorToArray(v, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
   }

   // add a child
   public EJBBase addChild(String childTag) {
      if (!childTag.equals("method")) {
         System.out.println("EJBMethodRefs:addChild inappropriate child tag name '" +
            childTag + "'");
         return null;
      }
      // The new element is added to the document before the wrapper is made, so the returned ref
      // already belongs to both; any tag other than "method" returns null with nothing changed.
      Element elem = EJBDeploymentDesc.addMethodRef(m_element);
      EJBMethodRef ref = new EJBMethodRef(m_cache, elem);
      addChild(ref);
      return ref;
   }

   // load the method refs
   private void loadMethodRefs(Element methodRefsElem) {
      // Runs once from the constructor, wrapping each existing "method" element of the passed
      // element.
      Enumeration children = EJBDeploymentDesc.getChildren(methodRefsElem, "method");
      while (children.hasMoreElements())
         addChild(new EJBMethodRef(m_cache, (Element)children.nextElement()));
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "method-refs:");
      Enumeration methodRefs = getMethodRefs();
      while (methodRefs.hasMoreElements()) {
         EJBMethodRef ref = (EJBMethodRef)methodRefs.nextElement();
         ref.print(indent + 1);
      }
   }

   // cached class lookups
   static Class stringClass;
   /**
    * Turns the checked ClassNotFoundException into an error so the lookups can be written inline
    * in expressions.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
