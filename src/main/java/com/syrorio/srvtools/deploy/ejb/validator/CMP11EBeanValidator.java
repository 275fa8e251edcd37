package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.srvtools.deploy.ejb.EJBDPConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.jdom.Element;

/**
 * This class validates a 1.1 CMP bean.
 *
 */
class CMP11EBeanValidator extends BMPEBeanValidator implements EJBDPConstants {

  private String m_primkey = null;

  public CMP11EBeanValidator(BeanValidateInfo info, AgoValidatorResult result)
  {
    super(info, result);
  }

  /**
  * This derived class must not have home methods!
  */
  protected java.lang.reflect.Method[] getHomeMethods(Class iface) {
    return null;
  }



  /**
   * This method performs validation of a bean deployment descriptor.  Every EJBValidator subclass
   * defines the rules for the different bean types.
   */
  public void validateBean() {
    this.validate("12.2.2");
    this.validateCMPFields();
  }

  /**
   * Checks the declared CMP fields of the bean class.
   */
  protected void validateCMPFields() {
    if (null == m_beanClass)
      return;

    String spec = "14.1.1";
    Class cl = m_beanClass;
    HashMap getMap = new HashMap();

    // Fields are collected from the whole superclass chain, with every access level included. A
    // field hidden in a subclass is replaced by the superclass one, since that is put into the map
    // later.
    while(cl != null) {
      Field[] fields = cl.getDeclaredFields();
      int size = fields.length;
      for (int i = 0; i < size; i++) {
        Field field = fields[i];
        getMap.put(field.getName(), field);
      }
      cl = cl.getSuperclass();
    }

    String[] cmps = m_info.getCMPFields();
    if (cmps != null) {
      int size = cmps.length;
      for (int i = 0; i < size; i++) {
        Field field = (Field)getMap.get(cmps[i]);
        // Each CMP field named in the descriptor must exist somewhere in the bean class hierarchy.
        if (null == field)      // ERROR: CMP field %s is missing
          handleErrorMessage(spec, ValidatorRsrc.PUBLIC_CMP_ERR, cmps[i], null);
        else {
          int modifier = field.getModifiers();
          if (Modifier.isPublic(modifier) == false)       // ERROR: CMP field %s is not public
            handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, field.getName(), null);

          if (Modifier.isTransient(modifier) == true)         // The specs. do not explicitly say that.
            handleErrorMessage(spec, ValidatorRsrc.IS_TRANSIENT_ERR, field.getName(), null);

          if (Modifier.isStatic(modifier) == true)            // As the specs. do not disallow static, it is only a warning.
            handleWarningMessage(spec, ValidatorRsrc.IS_STATIC_ERR, field.getName(), null);

          if (Modifier.isFinal(modifier) == true)             // As the specs. do not disallow final, it is only a warning.
            handleWarningMessage(spec, ValidatorRsrc.IS_FINAL_ERR, field.getName(), null);

          Class type = field.getType();
          if (isLegalCMPType(type) == false)
            // ERROR: CMP field may only be a Java primitive type, a Java primitive
            //        wrapper class or "java.lang.Object" but found %s
            handleErrorMessage(spec, ValidatorRsrc.SERIALIZABLE_ERR, type.getName(), null);
        }
      }
    }
  }

  /** Any deployment descriptor test ... */
  protected void validateDeploymentDescriptorElement(Element element)
  {
    // The primary key field name is recorded here during the descriptor walk. The plan and
    // primary-key checks later rely on it, so the descriptor has to be validated before them.
    if ("primkey-field".equals(element.getName())) {
      String[] cmps = m_info.getCMPFields();
      m_primkey = element.getTextTrim();
      boolean found = false;
      if (null != cmps) {
        // The loop keeps going after a match. Only whether some CMP field has the same name
        // matters.
        for (int i = 0, size=cmps.length; i < size; i++) {
          if (cmps[i].equals(m_primkey) == true)
            found = true;
        }
      }

      if (found == false)                         // ERROR: primkey field %s is not part of CMP fields.
        handleErrorMessage("10.8.1", ValidatorRsrc.PRIMKEY_FIELD_ERR, m_primkey, null);
    }

    super.validateDeploymentDescriptorElement(element);
  }


  /////////////////////////////////////////////////////////////
  // This is the place where the PKGen. type and its validation
  // is done.

  public void validateDeploymentPlan(Element bean) {
    // ==============================================================
    // If the PK is java.lang.Object, the plan has to define the primary key class.
    // Without a primkey-field it has to be java.lang.String, java.lang.Integer
    // or java.lang.Long, the latter two with AutoInc.
    //
    String spec = "14.1.9.3";

    // Throws NullPointerException if no primary key class was supplied.
    if (S_OBJECT_CLASS.equals(m_pkClass.getName())) {      // it can also be for a PKGenerator.
      Element pk = bean.getChild("primaryKey");
      if (null == pk) {
        // ERROR: Missing 'primaryKey' element in 'bean' element for CMP bean.
        handleErrorMessage(spec, ValidatorRsrc.MISSING_PK_CLASS_ERR);
      }
      else {
        String pkClass = pk.getChildTextTrim("primaryKeyClass");
        // A primaryKey element without a primaryKeyClass child aborts validation instead of being
        // reported.
        if (null == pkClass)
          throw new RuntimeException("%%% Missing primaryKeyClass.");

        if (null == m_primkey) {
          // =========================================================
          // Here we check whether the Strategy has a PKGenerator
          Element autoInc = pk.getChild("autoInc");
          // A String key is not expected to use autoInc, while Integer or Long keys are expected
          // to use it. Either mismatch only warns, and any other class is an error.
          if (pkClass.equals("java.lang.String")) {
            if (null != autoInc)          // WARNING: AutoInc with a String key
              handleWarningMessage(spec, ValidatorRsrc.NO_PK_AUTOINC_WARN);
          }
          else if (    (pkClass.equals("java.lang.Integer")) ||
                       (pkClass.equals("java.lang.Long"))) {
            if (null == autoInc)
              handleWarningMessage(spec, ValidatorRsrc.PK_NEEDS_AUTOINC_ERR);
          }
          else // ERROR:
              handleErrorMessage(spec, ValidatorRsrc.MISSING_PK_CLASS_ERR);
        }

      }
    }

    super.validateDeploymentPlan(bean);
  }


  protected void validateRemoteHome() {
    this.validateRemoteHome("12.2.9");
  }

  protected void validateLocalHome() {
  }

  protected void validateRemoteInterface() {
    this.validateRemoteInterface("12.2.8");
  }

  protected void validateLocalInterface() {
  }

  protected void validateBeanClass() {
    String spec = "12.2.2";
    this.validateBeanClass(spec);

    // For this bean type an abstract bean class is an error.
    if (BMPEBeanValidator.isAbstract(m_beanClass) == true) {
      handleErrorMessage(spec, ValidatorRsrc.IS_ABSTRACT_ERR, m_beanClass.getName(), null);
    }
  }

  protected void validateCreates() {
    this.validateCreates("12.2.9", "12.2.11");
  }

  protected void validateEJBCreate(java.lang.reflect.Method[] ejbCreate) {
    // According to EJB1.1 specs Chapter 12.2.3, "...the return type of an
    // ejbCreate(...) method must be the bean's primary key type..."
    String spec = "12.2.3";

    if (null == ejbCreate)
      return;

    for (int i = 0, size=ejbCreate.length; i < size; i++) {
      Method method = ejbCreate[i];
      // Error: ejbCreate %s must be public
      // Error: ejbCreate %s must not be final
      // Error: ejbCreate %s must not be static
      this.publicNonStaticFinalMethod(spec, method);

      // Warning: ejbCreate %s must not throw RemoteException
      if (this.throwsRemoteException(method))
        this.handleWarningMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);

      // Error: ejbCreate %s return type must be primary key type
      Class cl = method.getReturnType();
      // Names are compared instead of Class objects, so the same class loaded by different loaders
      // still passes.
      if (cl.getName().equals(m_pkClass.getName()) == false)
          this.handleErrorMessage(spec, ValidatorRsrc.RETURN_PKTYPE_ERR, cl.getName(), m_pkClass.getName());
    }
  }

  protected void validateEJBPostCreate(java.lang.reflect.Method[] ejbPostCreate) {
    this.validateEJBPostCreate("12.2.4", ejbPostCreate);
  }

  protected void validateFinders() {
    // Well, find methods on home methods have no ejb counterpart.
    Method[] finder = getMethods(m_remoteHome, "find");
    // Only finders on the remote home are checked. No finders at all means no findByPrimaryKey
    // warning either.
    if (null != finder) {
      String spec = "12.2.9";
      this.validateFinder(spec, finder, m_remoteInterface);
    }
  }


  private void validateFinder(String spec, Method[] finder, Class returnClass) {
    if (null == finder)
      return;

    boolean foundit = false;
    for (int i = 0, size=finder.length; i < size; i++) {
      Method method = finder[i];
      // ERROR: Finder %s has to throw FinderException
      if (this.throwsException(method, "javax.ejb.FinderException") == false) {
        handleErrorMessage(spec, ValidatorRsrc.FINDER_EX_ERR, method.getName(), null);
      }
      Class cl = method.getReturnType();
      String returnType = cl.getName();
        // A finder must return the component interface or one of the collection types Enumeration,
        // Collection or Set.
        if (    null != returnClass && (returnType.equals(returnClass.getName()) == false) &&
                (returnType.equals("java.util.Enumeration") == false) &&
                (returnType.equals("java.util.Collection") == false) &&
                (returnType.equals("java.util.Set") == false)) {

          handleErrorMessage(spec, ValidatorRsrc.BAD_RETURN_ERR, returnType, method.getName());
        }
      if (method.getName().equals("findByPrimaryKey")) {
        foundit = true;
        this.validateFindByPrimaryKey("12.2.11", method, returnClass);
      }
    }

    // If no findByPrimaryKey is among the finders, only a warning is issued.
    if (foundit == false)
      handleWarningMessage(spec, ValidatorRsrc.FIND_BY_PK_ERR);
  }

  protected void validateHomeMethods() {
    // ===============================================================
    // Has no home methods.
    //
  }


  protected void validateEJBHomeMethods(Method[] ejbHomeMethod) {
    // Has no ejbHome methods
  }

  protected void validateBusinessMethods() {
    this.validateBusinessMethods("12.2.8", "12.2.10");
  }

  protected void implementsMethods(String spec, HashMap map, Class iface) {
    this.implementsMethods("12.2.7", spec, map, iface);
  }

  protected void validatePrimaryKeyClass() {
    // An Object primary key is settled by the deployment plan, so class checks are skipped here.
    if (S_OBJECT_CLASS.equals(m_pkClass.getName()))
      return;

    this.validatePrimaryKeyClass("12.2.12");

    // =========================================================
    // Without a primkey-field the primary key class maps to multiple CMP fields.
    //
    if (null == m_primkey)
      this.validateMultiFieldsPrimaryKeyClass("14.1.9.2");
  }

}
