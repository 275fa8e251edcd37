package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

/**
 * Wraps an ejb-ref element; all values are read from the element each time they are needed.
 */
public class EJBRef extends EJBBase implements Cloneable {
   // constructor
   public EJBRef(EJBClassCache cache, Element ejbRefElem) {
      super(cache, ejbRefElem);
   }

   // return the name of the ref
   public String getName() {
      return EJBDeploymentDesc.getEJBRefName(m_element);
   }

   // return the ref'ed bean's type
   public int getReferencedBeanType() {
      return EJBDeploymentDesc.getEJBRefType(m_element);
   }

   // return the name of the ref'ed bean's home interface
   public String getReferencedBeanHomeClassName() {
      return EJBDeploymentDesc.getEJBRefHomeClassName(m_element);
   }

   // return the name of the ref'ed bean's remote interface
   public String getReferencedBeanRemoteClassName() {
      return EJBDeploymentDesc.getEJBRefRemoteClassName(m_element);
   }

   // return the referenced bean's home interface class
   public EJBHomeInterface getReferencedBeanHomeClass() {
      String name = getReferencedBeanHomeClassName();
      EJBClass cl = m_cache.findClass(name);
      // The cached class may have been created with a more general type; it is dropped and added
      // again as the home interface type so that the cast succeeds. A name not in the cache yields
      // null.
      if (cl != null) {
         if (cl instanceof EJBHomeInterface)
            return (EJBHomeInterface)cl;
         m_cache.removeClass(name);
         return (EJBHomeInterface)m_cache.addClass("com.syrorio.des.impl.ejbintrospect.EJBHomeInterface", name);
      }
      return null;
   }

   // return the referenced bean's remote interface class
   public EJBRemoteInterface getReferencedBeanRemoteClass() {
      String name = getReferencedBeanRemoteClassName();
      EJBClass cl = m_cache.findClass(name);
      if (cl != null) {
         if (cl instanceof EJBRemoteInterface)
            return (EJBRemoteInterface)cl;
         // Same replacement as for the home interface; after it, later lookups find the remote
         // interface type directly.
         m_cache.removeClass(name);
         return (EJBRemoteInterface)m_cache.addClass("com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface", name);
      }
      return null;
   }

   // return the Ref'ed bean's link name
   public String getReferencedBeanLink() {
      return EJBDeploymentDesc.getEJBRefLink(m_element);
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "ejb-ref:");
      System.out.println(Misc.getIndent(indent + 1) + "ejb-ref-name: " + getName());
      System.out.println(Misc.getIndent(indent + 1) + "ejb-ref-type: " + getReferencedBeanType());
      System.out.println(Misc.getIndent(indent + 1) + "home: " + getReferencedBeanHomeClassName());
      System.out.println(Misc.getIndent(indent + 1) + "remote: " + getReferencedBeanRemoteClassName());
      System.out.println(Misc.getIndent(indent + 1) + "link: " + getReferencedBeanLink());
   }
}
