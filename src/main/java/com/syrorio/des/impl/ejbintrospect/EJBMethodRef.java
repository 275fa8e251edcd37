package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This class supports the management of the forms of a method-ref element.
 */

public class EJBMethodRef extends EJBBase implements Cloneable {
   // constructor
   public EJBMethodRef(EJBClassCache cache, Element methodRefElem) {
      super(cache, methodRefElem);
   }

   // initialize this object for this specific method
   public void init(EJBMethod method, boolean addParams) {
      // copy the parameters into a string array
      String[] paramStrs;
      if (addParams) {
         EJBClass[] params = method.getParameters();
         paramStrs = new String[params.length];
         for (int ndx = 0; ndx < params.length; ndx++)
            paramStrs[ndx] = params[ndx].getName();
      }
      else
         paramStrs = null;
      init(method.getName(), paramStrs);
   }

   // initialize this object to the passed in values
   public void init(String name, String[] params) {
      setValue("method-name", name);
      setMethodParams(params);
   }

   // return the name of the bean this method applies to
   public String getMethodBeanName() {
      return EJBDeploymentDesc.getMethodBeanName(m_element);
   }

   // return the name of the method (for specific method refs) or "*" (otherwise)
   // If the result is "*" then this reference applies to all methods listed in
   // the interface specified by a call to getMethodInterface()
   public String getMethodName() {
      return EJBDeploymentDesc.getMethodName(m_element);
   }

   // return the method objects that are implied by this method reference
   public EJBMethod[] getMethods() {
      // Interface code 1 leaves out the remote interface and 2 leaves out the home interface; any
      // other value collects both, remote first.
      Vector v = new Vector();
      int methodInterface = EJBDeploymentDesc.getMethodInterface(m_element);
      // 1 restricts the ref to the home interface, 2 to the remote interface
      if (methodInterface != 1)
         getMethods(getRemoteInterface(), v);
      if (methodInterface != 2)
         getMethods(getHomeInterface(), v);
      return (EJBMethod[])Misc.vectorToArray(v, ejbMethodClass != null ?
         ejbMethodClass : (ejbMethodClass = classForName("com.syrorio.des.impl.ejbintrospect.EJBMethod")));
   }

   // return the names of the methods as they would be seen by a UI
   public String[] getMethodNames() {
      EJBMethod[] methods = getMethods();
      String[] names = new String[methods.length];
      for (int ndx = 0; ndx < methods.length; ndx++)
         names[ndx] = methods[ndx].getMinSignature(false);
      return names;
   }

   // return the mangled names of the methods
   public String[] getMangledMethodNames() {
      return getMangledMethodNames(true);
   }

   // return the mangled names of the methods
   public String[] getMangledMethodNames(boolean compressParams) {
      EJBMethod[] methods = getMethods();
      String[] names = new String[methods.length];
      for (int ndx = 0; ndx < methods.length; ndx++)
         names[ndx] = methods[ndx].getMangledName(compressParams);
      return names;
   }

   // return the parameters of the method
   public String[] getMethodParams() {
      return EJBDeploymentDesc.getMethodParams(m_element);
   }

   // return the method interface(s) that contains the named method(s)
   public String getMethodInterface() {
      return EJBDeploymentDesc.getChildElementText(m_element, "method-intf");
   }

   // return true if the method-ref is the default form
   public boolean isDefaultMethodRef() {
      String name = getMethodName();
      // A null method name counts as not default, but getMethods and print call equals on it
      // directly and so need a name to be present.
      return name == null ? false : name.equals("*");
   }

   // return true if the method-ref is the simple form
   public boolean isSimpleMethodRef() {
      return !isDefaultMethodRef() && !isSpecificMethodRef();
   }

   // return true if the method-ref is the specific form
   public boolean isSpecificMethodRef() {
      // Only the presence of the child is tested, so a ref with an empty method-params element is
      // specific and matches only the no-argument overload.
      return (EJBDeploymentDesc.findChild(m_element, "method-params") != null);
   }

   // return the referenced deployment descriptor
   public EJBBean getBean() {
      // Returns null when the jar, descriptor, jar descriptor or bean list is missing, or when no
      // bean has the referenced name.
      Jar jar = m_cache.getJar();
      if (jar != null) {
         EJBDeploymentDesc desc = jar.getDeploymentDesc();
         if (desc != null) {
            EJBJarDesc jarDesc = desc.getJarDesc();
            if (jarDesc != null) {
               EJBBeans beans = jarDesc.getEJBBeans();
               if (beans != null)
                  return beans.findEJBBean(getMethodBeanName());
            }
         }
      }
      return null;
   }

   // return the associated home interface class
   public EJBHomeInterface getHomeInterface() {
      EJBBean bean = getBean();
      if (bean != null)
         return bean.getHomeInterface();
      return null;
   }

   // return the associated remote interface class
   public EJBRemoteInterface getRemoteInterface() {
      EJBBean bean = getBean();
      if (bean != null)
         return bean.getRemoteInterface();
      return null;
   }

   // add the methods implied by this method reference to the vector passed
   private void getMethods(EJBClass cl, Vector v) {
      // A bean with no home or remote interface adds nothing to the list and raises no error.
      if (cl == null)
         return;
      String methodName = getMethodName();
      // Default refs add every method of the interface, simple refs every overload with that name,
      // and specific refs at most one exact match.
      if (methodName.equals("*"))
         Misc.enumToVector(cl.getMethods(), v);
      else if (isSimpleMethodRef())
         Misc.enumToVector(cl.getMethods(methodName), v);
      else {
         String[] params = getMethodParams();
         EJBMethod method = cl.findMethod(methodName, params);
         if (method != null)
            v.addElement(method);
      }
   }

   // set the method parameters for this object
   public void setMethodParams(String[] params) {
      EJBDeploymentDesc.setMethodParams(m_element, params);
      // Flags the descriptor as changed so the edit is saved; init reaches this line through
      // setMethodParams.
      setDescriptorDirty();
   }

   // print object
   public void print(int indent) {
      System.out.println(Misc.getIndent(indent) + "method: ");
      System.out.println(Misc.getIndent(indent + 1) + "ejb-name:" + getMethodBeanName());
      if (getMethodName().equals("*")) {
         System.out.println(Misc.getIndent(indent + 1) + "method-name:");
         String[] names = getMethodNames();
         System.out.println(Misc.getIndent(indent + 2) + "for UI:");
         for (int ndx = 0; ndx < names.length; ndx++)
            System.out.println(Misc.getIndent(indent + 3) + names[ndx]);
         names = getMangledMethodNames();
         System.out.println(Misc.getIndent(indent + 2) + "Mangled:");
         for (int ndx = 0; ndx < names.length; ndx++)
            System.out.println(Misc.getIndent(indent + 3) + names[ndx]);
      }
      else
         System.out.println(Misc.getIndent(indent + 1) + "method-name: " + getMethodName());
      // For a default ref the params are printed too; this depends on getMethodParams returning an
      // array when no method-params element is present.
      if (!isSimpleMethodRef()) {
         System.out.println(Misc.getIndent(indent + 1) + "method-params:");
         String[] args = getMethodParams();
         for (int ndx = 0; ndx < args.length; ndx++)
            System.out.println(Misc.getIndent(indent + 2) + args[ndx]);
      }
   }

   // cached class lookups
   static Class ejbMethodClass;
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
