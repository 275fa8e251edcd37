package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import org.w3c.dom.Element;

/**
 * Wraps a resource-ref element; values are read from the element each time.
 */
public class EJBResourceRef extends EJBBase implements Cloneable {
   // constructor
   EJBResourceRef(EJBClassCache cache, Element resRefElem) {
      super(cache, resRefElem);
   }

   // return the factory reference name for this resource
   public String getFactoryReferenceName() {
      return EJBDeploymentDesc.getResourceRefName(m_element);
   }

   // return the factory type name for this resource
   public String getFactoryTypeName() {
      return EJBDeploymentDesc.getResourceType(m_element);
   }

   // return the manager auth scheme value
   public int getResourceAuthType() {
      // Returns the auth setting as an int code produced by EJBDeploymentDesc; print shows the
      // number rather than the text.
      return EJBDeploymentDesc.getResourceAuthType(m_element);
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "resource-ref:");
      System.out.println(Misc.getIndent(indent + 1) + "description: " + getDescription());
      System.out.println(Misc.getIndent(indent + 1) + "res-ref-name: " + getFactoryReferenceName());
      System.out.println(Misc.getIndent(indent + 1) + "res-type: " + getFactoryTypeName());
      System.out.println(Misc.getIndent(indent + 1) + "res-auth: " + getResourceAuthType());
   }
}
