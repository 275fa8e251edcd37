package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

/**
 * Wraps one method-permission element; role names are read from the element on each call, while
 * the method refs are loaded once at construction.
 */
public class EJBMethodPermission extends EJBBase implements Cloneable {
   // data fields
   private String m_name;
   private EJBMethodRefs m_methodRefs;

   // constructor
   EJBMethodPermission(EJBClassCache cache, String name, Element methodPerm) {
      super(cache, methodPerm);
      m_name = name;
      // The refs are built over the same element, so method children added through addChild land
      // directly inside this permission.
      m_methodRefs = new EJBMethodRefs(cache, methodPerm);
   }

   // return the name of this method permission
   public String getName() {
      return m_name;
   }

   // set the name of this method permission
   public void setName(String name) {
      m_name = name;
   }

   // return the name(s) of the role(s) to be affected by this method permission
   public String[] getRoleNames() {
      return EJBDeploymentDesc.getMethodPermissionRoleNames(m_element);
   }

   // return the method refs
   public com.syrorio.des.impl.ejbintrospect.EJBMethodRefs getMethodRefList() {
      return m_methodRefs;
   }

   // add a child
   public EJBBase addChild(String childTag) {
      // Only "method" children are accepted; any other tag is reported on the console and null is
      // returned, so callers must check for null.
      if (!childTag.equals("method")) {
         System.out.println("EJBMethodPermission:addChild inappropriate child tag name '" +
            childTag + "'");
         return null;
      }
      return m_methodRefs.addChild(childTag);
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "method-permission: ");
      System.out.println(Misc.getIndent(indent + 1) + "description:" + getDescription());
      System.out.println(Misc.getIndent(indent + 1) + "role-names:");
      String[] array = getRoleNames();
      for (int ndx = 0; ndx < array.length; ndx++)
         System.out.println(Misc.getIndent(indent + 2) + array[ndx]);
      getMethodRefList().print(indent + 1);
   }
}
