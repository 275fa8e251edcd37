package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Owns one EJBMethodPermission child per method-permission element, loaded when constructed.
 */
public class EJBMethodPermissions extends EJBBase implements Cloneable {
   // constructor
   EJBMethodPermissions(EJBClassCache cache, Element methodPermsElem) {
      super(cache, methodPermsElem);
      loadMethodPermissions(methodPermsElem);
   }

   // return an enumeration of the EJBMethodPermissions in this object
   public Enumeration getMethodPermissions() {
      // The class object is looked up once and cached in a static field; getChildren filters the
      // children by this class.
      return getChildren(ejbMethodPermissionClass != null ?
         ejbMethodPermissionClass :
         (ejbMethodPermissionClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBMethodPermission")));
   }

   // return an enumeration of the EJBMethodPermissions in this object for the specified bean
   public Enumeration getMethodPermissions(String beanName) {
      Vector v = new Vector();
      Enumeration methodPermissions = getMethodPermissions();
      while (methodPermissions.hasMoreElements()) {
         EJBMethodPermission methodPerm = (EJBMethodPermission)methodPermissions.nextElement();
         String[] beanNames = methodPerm.getMethodRefList().getBeanNames();
         // see if there's a method ref for this bean
         if (Misc.contains(beanNames, beanName))
            v.addElement(methodPerm);
      }
      return v.elements();
   }

   // return the names of the method permissions in this object
   public String[] getMethodPermissionNames() {
      Vector v = new Vector();
      Enumeration methodPermissions = getMethodPermissions();
      while (methodPermissions.hasMoreElements()) {
         EJBMethodPermission methodPerm = (EJBMethodPermission)methodPermissions.nextElement();
         v.addElement(methodPerm.getName());
      }
      return (String[])Misc.vectorToArray(v, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
   }

   // add a child
   public EJBBase addChild(String childTag) {
      // Only "method-permission" is accepted; other tags print a message and return null without
      // touching the document.
      if (!childTag.equals("method-permission")) {
         System.out.println("EJBMethodPermissions:addChild inappropriate child tag name '" +
            childTag + "'");
         return null;
      }
      // The new element is added to the document first and the wrapper is then registered as a
      // child, which keeps the two in step.
      Element elem = EJBDeploymentDesc.addMethodPermission(m_element);
      EJBMethodPermission perm = new EJBMethodPermission(m_cache, null, elem);
      addChild(perm);
      return perm;
   }

   // merge the common parts of the passed in object into this object
   void merge(EJBMethodPermissions methodPerms, Vector errors) {
      // copy the method permissions (does no error checking for duplicates!)
      Enumeration e = methodPerms.getMethodPermissions();
      while (e.hasMoreElements()) {
         EJBMethodPermission theirMethodPerm = (EJBMethodPermission)e.nextElement();
         // copy the method permission element into this document
         Element newElem = copyInto(theirMethodPerm);
         // create a local method permission that points to this element
         addChild(new EJBMethodPermission(m_cache, null, newElem));
      }
   }

   // load the method permissions
   private void loadMethodPermissions(Element methodPermsElem) {
      Enumeration methodPermissions = EJBDeploymentDesc.getMethodPermissions(methodPermsElem);
      while (methodPermissions.hasMoreElements())
         addChild(new EJBMethodPermission(m_cache, null, (Element)methodPermissions.nextElement()));
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "method-permissions:");
      Enumeration methodPermissions = getMethodPermissions();
      while (methodPermissions.hasMoreElements()) {
         EJBMethodPermission methodPerm = (EJBMethodPermission)methodPermissions.nextElement();
         methodPerm.print(indent + 1);
      }
   }

   // cached class lookups
   static Class ejbMethodPermissionClass;
   static Class stringClass;
   /**
    * Turns a missing class into an Error, so a lookup failure is not a checked exception for
    * callers.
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
