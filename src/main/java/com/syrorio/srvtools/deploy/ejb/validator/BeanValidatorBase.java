package com.syrorio.srvtools.deploy.ejb.validator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;

/**
 * Abstract base class for bean validation objects.
 *
 */
public abstract class BeanValidatorBase {
  protected   static final String  S_REMOTE_EXCEPTION           = "java.rmi.RemoteException";
  protected   static final String  S_RUNTIME_EXCEPTION          = "java.lang.RuntimeException";
  protected   static final String  S_OBJECT_CLASS               = "java.lang.Object";

  protected   final BeanValidateInfo         m_info;
  protected   final Class                          m_remoteHome;
  protected   final Class                          m_localHome;
  protected   final Class                          m_remoteInterface;
  protected   final Class                          m_localInterface;
  protected   final Class                          m_beanClass;
  protected   final Class                          m_pkClass;
  protected   final AgoValidatorResult             m_result;
  protected   final HashMap                        m_methods    = new HashMap();
  protected   final HashSet                        m_roles      = new HashSet();

  // m_info contains information for validation

  public BeanValidatorBase(BeanValidateInfo info, AgoValidatorResult result)
  {
    m_info      = info;
    m_result    = result;

    // Slots 0 to 5 hold, in order, remote home, local home, remote interface, local interface,
    // bean class and primary key class. Any of them may be null.
    m_remoteHome = info.getClass(0);
    checkForPackages(m_remoteHome);

    m_localHome = info.getClass(1);
    checkForPackages(m_localHome);

    m_remoteInterface = info.getClass(2);
    checkForPackages(m_remoteInterface);

    m_localInterface = info.getClass(3);
    checkForPackages(m_localInterface);

    // Unlike the four home and component types, the bean and primary key classes are not checked
    // for a package.
    m_beanClass       = info.getClass(4);
    m_pkClass = info.getClass(5);
  }

  /**
   * A null class is skipped. A class in the default package reports error 6 once for each such
   * class.
   */
  private void checkForPackages(Class iface)
  {
    if (iface == null)
      return;

   if (null == iface.getPackage())
     // ERROR: All bean classes must have package.
     m_result.handleErrorMessage(null, null, ValidatorRsrc.NEED_PKG_ERR);
  }
  /**
   * This method validates the deployment descriptor for the bean.
   *
   * @param ddRoot  The root element of the deployment descriptor.
   */
  void validateDeploymentDescriptor(Element ddRoot) {
    // Populate all the class information for methods.
    populateBeanInfos();

    validateDeploymentDescriptorElement(ddRoot);

  }

  protected void validateDeploymentDescriptorElement(Element element) {
    List list = element.getChildren();
    int size = list.size();

    // Only a '#' path-qualified link is checked against known beans. Plain bean names pass without
    // a warning.
    if ("ejb-link".equals(element.getName())){
      // ===========================================================================
      // Check for ejb-link: This is used for the name of target ejb from a
      // reference or for relationship. Warn if a path qualified name does
      // not refer to a known bean.
      // ===========================================================================
      String name = element.getTextTrim();
      // getTextTrim returns an empty string rather than null for an empty element, so indexOf can
      // be called safely here.
      if (  (-1 != name.indexOf('#')) &&
              (!m_info.getEJBValidator().knownBean(name)))
           m_result.handleWarningMessage(null, element, ValidatorRsrc.UNKNOWN_BEAN_ERR, name, "ejb-link");
    }

    // Check that res-type is a valid class name that can be loaded.
    if ("res-type".equals(element.getName())) {
      String cl = element.getTextTrim();
      ClassLoader classloader = m_info.getClassLoader();
      try {
        classloader.loadClass(cl);
      } catch (ClassNotFoundException e) {
        m_result.handleErrorMessage(null, element, ValidatorRsrc.CAUGHT_EX_ERR, e.getMessage(), null);
      }

      // A res-type element is never descended into or passed to the leaf validator.
      return;
    }

    // Only leaf elements with no child elements reach the per-element validator. Inner elements
    // are just traversed recursively.
    if (0 == size) {
      EJBElementValidator.validateDescriptorElement(element);
      return;
    }

    for (int i = 0; i < size; i++) {
      validateDeploymentDescriptorElement((Element)list.get(i));
    }
  }

  /**
   * This method performs validation of a bean deployment descriptor.  Every EJBValidator subclass
   * defines the rules for the different bean types.
   */
  public void validate() {
    validateBean();
  }

  public abstract void validateBean();
  /**
   * This method performs validation of a bean's deployment plan.  Every EJBValidator subclass
   * defines the rules for the different bean types.
   */
  protected void validateDeploymentPlan(Element bean) {
    validateDeploymentPlanElement(bean);
  }

  protected void validateDeploymentPlanElement(Element element) {
    List list = element.getChildren();
    int size = list.size();
    if (0 == size) {
      EJBElementValidator.validatePlanElement(element);
      return;
    }

    for (int i = 0; i < size; i++) {
      validateDeploymentPlanElement((Element)list.get(i));
    }
  }

  AgoValidatorResult getResult() {
    return m_result;
  }

  BeanValidateInfo getBeanValidateInfo() {
    return m_info;
  }

  /////////////////////////////////////////////////////////////////
  //
  // Internals

  /////////////////////////////////////////////////////////////////
  /**
   * This is a convient method to tell the result object about a WARNING message.
   */
  protected void handleWarningMessage(String spec, int id) {
    m_result.handleWarningMessage(spec, null, id);
  }
  /**
   * This is a convient method to tell the result object about a WARNING message.
   */
  protected void handleWarningMessage(String spec, int id, String arg1, String arg2) {
    m_result.handleWarningMessage(spec, null, id, arg1, arg2);
  }
  /**
   * This is a convient method to tell the result object about an ERROR message.
   */
  protected void handleErrorMessage(String spec, int id) {
    m_result.handleErrorMessage(spec, null, id);
  }
  /**
   * This is a convient method to tell the result object about an ERROR message.
   */
  protected void handleErrorMessage(String spec, int id, String arg1, String arg2) {
    m_result.handleErrorMessage(spec, null, id, arg1, arg2);
  }

  protected HashMap getBusinessMethods()  {
    HashMap methods = new HashMap();
    fillMethodsMap(m_remoteInterface, methods);
    fillMethodsMap(m_localInterface, methods);
    return methods;
  }

  /**
   * Methods with the same name are appended to one list per name. Calling this with both the
   * remote and local interface merges their overloads.
   */
  protected void fillMethodsMap(Class cl, HashMap map) {
    // Creates a map, <methodName, list of Method> of all business methods.
    if (null == cl)
      return;

    Method [] methods = getMethods(cl, null);
    int size = methods.length;
    for (int i = 0; i < size; i++) {
      Method m = methods[i];
      String name = m.getName();
      ArrayList list = (ArrayList)map.get(name);
      if (list == null) {
        list = new ArrayList();
        map.put(name, list);
      }
      else {
        int l = list.size();
        for (int j = 0; j < l; j++) {
          if (methodsEqual((Method)list.get(j), m))
            continue;
        }
      }
      list.add(m);
    }
  }

  public static Method[] getMethods(Class cl) {
    return getMethods(cl, null);
  }

  /**
   * A null class gives null, and so does a prefix that matches nothing, instead of an empty array.
   * A null prefix returns every public method, inherited ones included.
   */
  public static Method[] getMethods(Class cl, String prefix) {
    if (null == cl)
      return null;

    Method[] methods = cl.getMethods();
    if (null == prefix)
      return methods;

    // Shrink ...
    ArrayList list = new ArrayList();
    for (int i = 0, size = methods.length; i < size; i++)
      if (methods[i].getName().startsWith(prefix))
        list.add(methods[i]);

    int size = list.size();
    if (0 == size)
      return null;

    Method[] m = new Method[size];
    return (Method[])list.toArray(m);
  }

  /**
   * The class and its superclasses are walked, comparing their directly declared interfaces by
   * fully qualified name. Interfaces inherited only through other interfaces are not examined.
   */
  public static boolean implementsInterface(Class cl, String iface) {
    if (null == iface)
      return false;

    while (cl != null) {
      Class[] classes = cl.getInterfaces();
      int size = classes.length;
      for (int i = 0; i < size; i++) {
        if (classes[i].getName().equals(iface))
          return true;
      }

      cl = cl.getSuperclass();
    }

    return( false );
  }


  /**
   * Returns true when the named type is the given class itself or a supertype of it. A base that
   * cannot be loaded reports error 53 and yields false.
   */
  public boolean extendsInterfaces(Class iface, String base) {
    if (null == iface)
      return false;

    try {
      ClassLoader classloader = m_info.getClassLoader();
      Class i = classloader.loadClass(base);
      return i.isAssignableFrom(iface);
    }
    catch (java.lang.ClassNotFoundException ex) {
      //ERROR: The class %s could not be loaded.
      handleErrorMessage(null, ValidatorRsrc.CLASS_NOT_FOUND_ERR, base, null);
    }
    return false;
  }

  public static boolean hasFinalizeMethod(Class cl) {
    try {
      // getMethod finds only public methods, so a protected finalize inherited from Object does
      // not count here.
      cl.getMethod("finalize", null);
      return true;
    }
    catch (java.lang.NoSuchMethodException ex) {
    }

    return false;
  }


  public static boolean hasPublicNoArgConstructor(Class cl) {
    // Note there are no inner classes used for beans.
    // A class without any public constructor is accepted as well.
    try {
      cl.getConstructor(null);
      return true;
    }
    catch(java.lang.NoSuchMethodException ex) {
    }

    // The class passes when it either has a public no-argument constructor or has no public
    // constructors at all.
    Constructor[] constructors = cl.getConstructors();
    if (constructors.length == 0)
      return true;

    return false;
  }



  /////////////////////////////////////////////////////////////////////
  //
  //   Class method checkers

  /**
   * Checks whether the class is public.
   */
  public static boolean isPublic(Class cl) {
    int modifiers = cl.getModifiers();
    return( Modifier.isPublic(modifiers) );
  }

  /**
   * Checks whether the class is final.
   */
  public static boolean isFinal(Class cl) {
    int modifiers = cl.getModifiers();
    return( Modifier.isFinal(modifiers) );
  }

  /**
   * Checks whether the class is abstract.
   */
  public static boolean isAbstract(Class cl) {
    int modifiers = cl.getModifiers();
    return( Modifier.isAbstract(modifiers) );
  }

  public static boolean isPublic(Method method) {
    int modifiers = method.getModifiers();
    return( Modifier.isPublic(modifiers) );
  }

  public static boolean isFinal(Method method) {
    int modifiers = method.getModifiers();
    return( Modifier.isFinal(modifiers) );
  }

  public static boolean isStatic(Method method) {
    int modifiers = method.getModifiers();
    return( Modifier.isStatic(modifiers) );
  }


  /////////////////////////////////////////////////////////////////////
  //
  //   Method checkers

  public static boolean methodsEqual(Method method1, Method method2) {
    if ((null == method1) || (null == method2))
      return false;

    // Only the name and the parameter types are compared. Return type and thrown exceptions play
    // no part in equality.
    return (  (method1.getName().equals(method2.getName())) &&
            matchParatemerTypes(method1, method2));
  }


  /**
   * This method compares names and parameter types but expects that the ejb name has a prefix
   * of 'ejb'. The parameter types are tested for equality.
   */
  public static boolean ejbMethodsEqual(Method method, Method ejbMethod) {
    if ((null == method) || (null == ejbMethod))
      return false;

    // Dropping the "ejbC" prefix and the first letter of the plain name sidesteps the case
    // difference, so "ejbCreate" gives "reate" and "create" gives "reate". A name shorter than
    // four characters throws StringIndexOutOfBoundsException.
    String s = ejbMethod.getName().substring(4);
    if (!method.getName().substring(1).equals(s))
      return false;

    return matchParatemerTypes(method, ejbMethod);
  }


  /**
   * Parameter types must match exactly, position by position, so an int parameter does not match
   * an Integer one. Two methods with no parameters always match.
   */
  protected static boolean matchParatemerTypes(Method method1, Method method2) {
    Class[] cl1 = method1.getParameterTypes();
    Class[] cl2 = method2.getParameterTypes();
    int size = cl1.length;
    if (size != cl2.length)
      return false;

    for (int i = 0; i < size; i++) {
      if (cl1[i].equals(cl2[i]) == false)
        return false;
    }
    return true;
  }


  /**
   * This method checks an exception class for assignability.
   */
  public boolean throwsException(Method method, String exString) {
    // A method that declares no exceptions returns false before the class loader is touched, so no
    // load error is reported for it.
    Class[] cls = method.getExceptionTypes();
    int size = cls.length;
    if (0 == size)
      return false;

    try {
      ClassLoader classloader = m_info.getClassLoader();
      // The exception name is resolved through the bean's class loader, so the check matches the
      // classes that will be deployed.
      Class exclass = classloader.loadClass(exString);

      // Returns true when any declared exception is the named class or a subclass of it.
      for (int i = 0; i < size; i++)
        if (exclass.isAssignableFrom(cls[i]))
          return true;

      return false;
    }
    catch (java.lang.ClassNotFoundException ex) {
      // A name that cannot be loaded is reported as error 53 and treated as not thrown.
      handleErrorMessage(null, ValidatorRsrc.CLASS_NOT_FOUND_ERR, exString, null);
    }

    return false;
  }

  /**
   * This method checks whether the spec. method 'throws' the java.rmi.RemoteException.
   */
  public boolean throwsRemoteException(Method method) {
    return( throwsException(method, S_REMOTE_EXCEPTION) );
  }

  /**
   * This method checks whether the spec. method '!throws' the java.rmi.RemoteException.
   */
  public void validateNoRemoteException(String spec, Method method) {
    if (throwsRemoteException(method) == true) {
      handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
    }
  }


  /**
   * This method checks whether a spec. method may throw an application exception.
   */
  public boolean throwsApplicationException(Method method) {
    Class[] cls = method.getExceptionTypes();
    int size = cls.length;
    if (0 == size)
      return false;

    ///////////////////////////////////////////////////////////
    // Any exception that is neither a RemoteException nor a RuntimeException
    // is an application exception.
    ClassLoader classloader = m_info.getClassLoader();

    try {
      Class rte = classloader.loadClass(S_RUNTIME_EXCEPTION);
      Class re = classloader.loadClass(S_REMOTE_EXCEPTION);
      for (int i = 0; i < size; i++) {
        Class cl = cls[i];
        // One declared exception outside both the RemoteException and RuntimeException hierarchies
        // is enough to return true.
        if (!re.isAssignableFrom(cl) && !rte.isAssignableFrom(cl))
          return true;
      }
    }
    catch (ClassNotFoundException ex) {
      // Failing to load these core classes is treated as fatal and aborts validation as unchecked.
      throw new RuntimeException(ex.getMessage());
    }

    return false;
  }



  /////////////////////////////////////////////////////////////
  /**
   *  This methods makes sure the superset also throws any of the subset's exception
   *  and does not allow any other than RemoteException et al.
   */
  protected void throwIsSuperSet(String spec, Method superset, Method subset) {
    // The application-exception check runs before the coverage check, so its messages are reported
    // first.
    canCatchApplicationException(spec, superset, subset, null);
    throwCovers(spec, superset, subset);
  }

  /**
   * Each exception in the subset must appear in the superset's throws clause as the identical
   * class. A superclass declared by the superset does not count as covering it.
   */
  private void throwCovers(String spec, Method superset, Method subset) {
    // Every exception of the subset has to be declared by the superset.
    // A missing RuntimeException is only a warning.
    Class[] lEx = subset.getExceptionTypes();
    int size = lEx.length;
    if (size == 0)
      return;

    Class rte = null;
    ClassLoader classloader = m_info.getClassLoader();
    Class[] mEx = superset.getExceptionTypes();
    for (int i = 0; i < size; i++) {
      boolean foundit = false;
      for (int j = 0, l=mEx.length; j < l; j++) {
        // SuperSet has to throw all subset's exceptions.

        if (lEx[i].equals(mEx[j])) {
          foundit = true;
          break;
        }
      }

      // RuntimeException is loaded once, on the first pass, and reused for the remaining
      // exceptions.
      try {
        if (rte == null)
          rte = classloader.loadClass(S_RUNTIME_EXCEPTION);
      }
      catch (ClassNotFoundException ex) {
        throw new RuntimeException(ex.getMessage());
      }

      if (foundit == false) {
        // An unchecked exception need not be declared, so leaving it out only warns. A missing
        // checked exception is an error.
        if (rte.isAssignableFrom(lEx[i]))         // May miss but cannot catch
          handleWarningMessage(spec, ValidatorRsrc.THROW_CLAUSE_ERR, superset.getName(), null);
        else
          handleErrorMessage(spec, ValidatorRsrc.THROW_CLAUSE_ERR, superset.getName(), null);
      }
    }
  }
  /////////////////////////////////////////////////////////////
  /**
   *  This methods makes sure the superset also throws any of the two subset's exceptions
   *  and does not allow any other than RemoteException et al.
   */
  protected void throwIsSuperSet(String spec, Method superset, Method subset1, Method subset2)
  {
    // Both subsets together form the allowed exception set for the application-exception check.
    // Coverage is then checked against each subset separately.
    canCatchApplicationException(spec, superset, subset1, subset2);
    throwCovers(spec, superset, subset1);
    throwCovers(spec, superset, subset2);
  }

  private void canCatchApplicationException(String spec, Method superset, Method subset1, Method subset2) {

    // Checks that every application exception of the superset is thrown by one of the subsets.
    //
    ClassLoader classloader = m_info.getClassLoader();
    // RemoteException and RuntimeExceptions are skipped.
    Class rte = null;
    Class re = null;
    try {
      rte = classloader.loadClass(S_RUNTIME_EXCEPTION);
      re = classloader.loadClass(S_REMOTE_EXCEPTION);
    }
    catch (ClassNotFoundException ex) {
      throw new RuntimeException(ex.getMessage());
    }

    Class[] subEx1 = subset1.getExceptionTypes();
    Class[] subEx2 = null;
    Class[] superEx = superset.getExceptionTypes();

    // Only application exceptions of the superset are checked. An exception counts as covered when
    // one of the subsets throws it or any subclass of it.
    for (int i = 0; i < superEx.length; i++) {
      Class ex = superEx[i];

      // Subclasses of RuntimeException or RemoteException are skipped, since they need no declared
      // counterpart.
      if (   (rte.isAssignableFrom(ex)) ||
             (re.isAssignableFrom(ex)))
        continue;

      boolean found = false;
      for (int j = 0; j < subEx1.length; j++)
        if (ex.isAssignableFrom(subEx1[j])) {
          found = true;
          break;
        }

      // The second subset is consulted only when the first one does not cover the exception, and
      // only if a second subset was supplied.
      if ((found == false) && (null != subset2)) {
        subEx2 = subset2.getExceptionTypes();
        for (int j = 0; j < subEx2.length; j++)
          if (ex.isAssignableFrom(subEx2[j])) {
            found = true;
            break;
          }
      }

      // A superset exception that neither subset throws is reported as a warning, not an error.
      if (found == false)
        handleWarningMessage(spec, ValidatorRsrc.THROW_CLAUSE_ERR, superset.getName(), null);
    }
  }

  //////////////////////////////////////////////////////////////////////////
  //
  // Population methods.

  /**
   * This method loops through all of class methods and invokes
   * addMethod().
   */
  protected void populateBeanInfos() {
    //
    // Ignores exceptions here. They are reported at each test.
    //
    addMethods(m_remoteHome,      "Home");
    addMethods(m_localHome,       "LocalHome");
    addMethods(m_remoteInterface, "Remote");
    addMethods(m_localInterface,  "Local");
  }


  private void addMethods(Class iface, String which) {
    if (iface == null)
      return;

    Method[] methods = getMethods(iface);
    int size = methods.length;
    for (int i = 0; i < size; i++) {
      addMethod(methods[i], which);
    }
  }

  /**
   * This method creates the list of methods
   */
  protected void addMethod(Method method) {
    addMethod(method, null);
  }

  /**
   * Overloads accumulate under one name. Entries are never replaced, so each call appends another
   * definition.
   */
  protected void addMethod(Method method, String which) {
    String name = method.getName();

    ArrayList list = (ArrayList)m_methods.get(name);
    if (null == list) {
      list = new ArrayList();
      m_methods.put(name, list);
    }

    list.add(new PvMethodDefs(which, method));
  }



  /**
   * Returns the first definition under this name whose arguments and interface match, or null when
   * none does.
   */
  private Method matchMethod(String name, String[] args, String iface) {
    ArrayList list = (ArrayList)m_methods.get(name);
    if (null == list)
      return null;

    int size = list.size();
    for (int i = 0; i < size; i++) {
      PvMethodDefs method = (PvMethodDefs)list.get(i);
      if (method.match(args, iface)==true)
        return( method.getMethod() );
    }
    return null;
  }

  /**
   * An unmatched method only warns with code 5 and skips the attribute check. A matched method on
   * which the attribute cannot be set is an error.
   */
  protected void validateTransactionAttr(AgoValidatorResult result, String name, String[] args, String iface, String txnType) {
    Method method = matchMethod(name, args, iface);
    if (null == method) {
      result.handleWarningMessage(null, null, ValidatorRsrc.METHOD_NOT_FOUND_WARN, makeMethodString(name, args), null);
      return;
    }
    if (! txnAttributeSettable(method) )
      result.handleErrorMessage("17.4.1", null, ValidatorRsrc.METHOD_CANT_SET_ERR, makeMethodString(name, args), null);
  }

  /////////////////////////////////////////////////////////////////
  /**
   * This methods checks whether the transaction attribute of a bean (deployment
   * descriptor) can be set for the given method/type.
   */
  protected abstract boolean txnAttributeSettable(Method method);

  /**
   * Returns false, after warning with code 5, when no populated method matches the name, arguments
   * and interface.
   */
  boolean validateMethodSettable (AgoValidatorResult result, String name, String[] args, String iface) {
    Method method = matchMethod(name, args, iface);
    if (null == method) {
      result.handleWarningMessage(null, null, ValidatorRsrc.METHOD_NOT_FOUND_WARN, makeMethodString(name, args), null);
      return false;
    }
    return true;
  }


  /**
   * Builds the text used in messages, for example name "find" with args {"int","java.lang.String"}
   * gives "find(int, java.lang.String)". Null args give "find()".
   */
  protected String makeMethodString(String name, String[] args) {
    StringBuffer sb = new StringBuffer(name);
    sb.append("(");
    if (null != args) {
      String appendix = "";
      int size = args.length;
      for (int i = 0; i < size; i++) {
        sb.append(appendix);
        sb.append(args[i]);
        appendix = ", ";
      }
    }
    sb.append(")");

    return sb.toString();
  }



}
