/*
 * Wraps an element of "ejb-ref" entries, loading each one as an EJBRef child at construction.
 * getEJBRefs lists the children of that class, and addChild(String) adds a new entry to both the
 * document and the child list.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;

import org.w3c.dom.Element;

public class EJBRefs extends EJBBase implements Cloneable {
   // constructor
   EJBRefs(EJBClassCache cache, Element refsElem) {
      super(cache, refsElem);
      loadRefs(refsElem);
   }

   // return an enumeration of the EJBRefs in this object
   public Enumeration getEJBRefs() {
      // The EJBRef class is looked up on the first call, kept in ejbRefClass, and passed to
      // getChildren to pick out the children.
      return getChildren(ejbRefClass != null ? ejbRefClass : (ejbRefClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBRef")));
   }

   // load the ejb refs
   private void loadRefs(Element refsElem) {
      Enumeration children = EJBDeploymentDesc.getChildren(refsElem, "ejb-ref");
      while (children.hasMoreElements())
         addChild(new EJBRef(m_cache, (Element)children.nextElement()));
   }

   // add a child
   public EJBBase addChild(String childTag) {
      if (!childTag.equals("ejb-ref")) {
         System.out.println("EJBRefs:addChild inappropriate child tag name '" +
            childTag + "'");
         return null;
      }
      // The DOM element is created first and then wrapped, so the returned child is already in the
      // document; a wrong tag gets a console message and returns null.
      Element elem = EJBDeploymentDesc.addEJBRef(m_element);
      EJBRef child = new EJBRef(m_cache, elem);
      addChild(child);
      return child;
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "ejb-refs:");
      Enumeration ejbRefs = getEJBRefs();
      while (ejbRefs.hasMoreElements()) {
         EJBRef ref = (EJBRef)ejbRefs.nextElement();
         ref.print(indent + 1);
      }
   }

   // cached class lookups
   static Class ejbRefClass;
   /**
    * A missing class is rethrown as NoClassDefFoundError, which callers need not declare.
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
