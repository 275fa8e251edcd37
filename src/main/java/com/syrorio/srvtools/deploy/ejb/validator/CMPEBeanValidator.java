/*
 * Checks a CMP entity bean's classes, descriptor and deployment plan against rules tagged with
 * section codes, reporting each problem through handleErrorMessage or handleWarningMessage instead
 * of stopping. Only a missing primaryKeyClass element throws. Bean validation groups the bean
 * class's get and set methods by name, then looks up a matching no-argument getter and
 * one-argument setter for each CMP and CMR field that m_info lists. m_primkey stays null until
 * validateDeploymentDescriptorElement sees a primkey-field element, and it changes the later
 * getter, deployment-plan and primary key class checks. Most other overrides just pass section
 * codes to the base-class versions.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;

/**
Validator for Entity Beans of type CMP.

@see EBeanValidator 

*/
class CMPEBeanValidator extends EBeanValidator
{
  /**
   * Trimmed text of the last primkey-field element seen, or null if there was none. A null value
   * makes the deployment plan and primary key class checks use their no-primkey-field paths.
   */
  private String m_primkey;

  /**
  *
  * @param info non-null instance of BeanValidateInfo
  * @param result non-null instance of the AgoValidatorResult
  */
  public CMPEBeanValidator(BeanValidateInfo info, 
    AgoValidatorResult result)
  {
    super(info, result);
  }

  /**
   * validate the bean class.
   */
  public void validateBean()
  {
    // Runs the base-class checks under this section before checking the abstract accessors, so
    // problems from both appear in the same result.
    super.validate("10.6.2");
    validateCMPCMRFields();
  }

  private void validateCMPCMRFields()
  {
    // need to get the list of get and set methods.
    Method[] gets = getMethods(m_beanClass, "get");
    // Methods are grouped by name because overloads share one name. For example, getPrice() and
    // getPrice(int) both go into the list stored under "getPrice", and the field checks pick out
    // the right overload by its parameter count.
    HashMap getMap = new HashMap();
    if(null != gets)
    {
      Method method;
      int count = gets.length;
      for(int i=0; i<count;i++)
      {
        method = gets[i];
        String name = method.getName();
        // A name's list is created the first time that name is seen, so a name with no methods has
        // no entry and its lookup returns null.
        ArrayList list = (ArrayList) getMap.get(name);
        if(null == list)
        {
          list = new ArrayList();
          getMap.put(name, list);
        }
        list.add(method);
      }
    }
    
    Method[] sets = getMethods(m_beanClass, "set");
    HashMap setMap = new HashMap();
    if(null != sets)
    {
      Method method;
      int count = sets.length;
      for(int i=0; i<count;i++)
      {
        method = sets[i];
        String name = method.getName();
        ArrayList list = (ArrayList) setMap.get(name);
        if(null == list)
        {
          list = new ArrayList();
          setMap.put(name, list);
        }
        list.add(method);
      }
    }
    
    // CMP and CMR fields are both checked against the same two maps. A field missing from both
    // arrays produces no message here.
    String[] cmps = m_info.getCMPFields();
    if(null != cmps)
    {
      for(int i=0,count=cmps.length; i<count;i++)
      {
        validateCMPMethod(cmps[i], getMap, setMap);
      }
    }
    String[] cmrs = m_info.getCMRFields();
    if(null != cmrs)
    {
      for(int i=0, count=cmrs.length; i<count;i++)
      {
        validateCMRMethod(cmrs[i], getMap, setMap);
      }
    }
  }
  
  /**
   * Reports a field name whose first character is not lowercase but still builds the accessor
   * suffix, so "price" becomes "Price" and "Price" stays "Price". The name must be non-empty,
   * because charAt(0) throws on an empty string.
   */
  private String prepFieldName(String name)
  {
    char ch = name.charAt(0);
    if(!Character.isLowerCase(ch))
    {
      handleErrorMessage("10.3.1", ValidatorRsrc.LOWER_FIRST_ERR, name, null);
    }
    StringBuffer sb = new StringBuffer();
    sb.append(Character.toUpperCase(ch));
    sb.append(name.substring(1));
    
    return sb.toString();
  }
  
  private void validateCMPMethod(String cmpName, HashMap getMap, HashMap setMap)
  {
    String spec = "10.3.1";
    String uName = prepFieldName(cmpName);
    ArrayList getList = 
       (ArrayList) getMap.get("get" + uName);
    ArrayList setList = (ArrayList) setMap.get("set" + uName);
    boolean foundGet = false;
    boolean foundSet = false;
    Class type = null;
    // Only overloads with no parameters count as the getter, and type takes the return type of the
    // last one found. If no getter matches, type stays null, no setter can equal it, and both
    // accessors are reported missing.
    if(null != getList)
    {
      Method method = null;
      int max = getList.size();
      for(int i = 0; i<max; i++)
      {
        method = (Method) getList.get(i);
        Class[] params = method.getParameterTypes();
        if(params.length == 0)
        {
          foundGet = true;
          type = method.getReturnType();
          if(!isLegalCMPType(type))
          {
            handleErrorMessage(spec, ValidatorRsrc.SERIALIZABLE_ERR, type.getName(), null);
          }
          // The primary-key field's getter must return exactly the primary key class, compared by
          // name. For example, a getter returning int fails against java.lang.Integer.
          if(cmpName.equals(m_primkey))
          {
            if(!type.getName().equals(m_pkClass.getName()))
            {
              handleErrorMessage(spec,ValidatorRsrc.PK_TYPE_ERR, m_primkey, 
                m_pkClass.getName());
            }
          }
          validatePublicAbstract(spec, method);
        }
      }
    }
    if(null != setList)
    {
      Method method = null;
      int max = setList.size();
      for(int i=0; i<max; i++)
      {
        method = (Method) setList.get(i);
        Class[] params = method.getParameterTypes();
        if(params.length == 1)
        {
          // The setter's single parameter must be the getter's return type. setPrice(Integer) does
          // not pair with an int getPrice().
          if(params[0].equals(type))
          {
            foundSet = true;
            validatePublicAbstract(spec, method);
          }
        }
      }
    }
    // Missing CMP accessors are only warnings, while validateCMRMethod reports missing CMR
    // accessors as errors.
    if(!foundGet)
    {
      handleWarningMessage(spec, ValidatorRsrc.MISSING_METHOD_ERR, "get" + uName, null);
    }
    if(!foundSet)
    {
      handleWarningMessage(spec, ValidatorRsrc.MISSING_METHOD_ERR, "set" + uName, null);
    }
  }

  private void validateCMRMethod(String cmrName, HashMap getMap, 
    HashMap setMap)
  {
    String spec = "10.3.1";
    String uName = prepFieldName(cmrName);
    ArrayList getList = 
       (ArrayList) getMap.get("get" + uName);
    ArrayList setList = (ArrayList) setMap.get("set" + uName);
    boolean foundGet = false;
    boolean foundSet = false;
    Class type = null;
    if(null != getList)
    {
      Method method = null;
      int max = getList.size();
      for(int i=0; i<max; i++)
      {
        method = (Method) getList.get(i);
        Class[] params = method.getParameterTypes();
        if(params.length == 0)
        {
          foundGet = true;
          type = method.getReturnType();
          // A relationship getter must return a type that m_info reports as local. Its name and
          // the getter name are passed as the two message arguments.
          if(!m_info.isLocal(type.getName()))
          {
            handleErrorMessage(spec, ValidatorRsrc.NOT_RETURN_LOCAL_ERR, type.getName(), 
              "get" + uName);
          }
          validatePublicAbstract(spec, method);
        }
      }
    }
     
    if( null != setList)
    {
      Method method = null;
      int max = setList.size();
      for(int i = 0; i<max; i++)
      {
        method = (Method) setList.get(i);
        Class[] params = method.getParameterTypes();
        if(params.length == 1)
        {
          if(params[0].equals(type))
          {
            foundSet = true;
            validatePublicAbstract(spec, method);
          }
        }
      }
    }
    if(!foundGet)
    {
      handleErrorMessage(spec, ValidatorRsrc.MISSING_METHOD_ERR, "get" + uName, null);
    }
    if(!foundSet)
    {
      handleErrorMessage(spec, ValidatorRsrc.MISSING_METHOD_ERR, "set" + uName, null);
    }    
  }
  
  /**
   * Checks visibility and abstractness separately, so a method that is neither public nor abstract
   * produces two messages.
   */
  private void validatePublicAbstract(String spec, Method method)
  {
    if(!isPublic(method))
    {
      handleErrorMessage(spec, ValidatorRsrc.NOT_ABSTRACT_ERR, method.getName(), null);
    }
    if(!isAbstract(method))
    {
      handleErrorMessage(spec, ValidatorRsrc.NOT_ABSTRACT_ERR, method.getName(), null);
    }
  }
  
  private boolean isAbstract(Method method)
  {
    int modifiers = method.getModifiers();
    return Modifier.isAbstract(modifiers);
  }
  
  /**
   * validates the XML elements. A primkey-field element must name one
   * of the CMP fields.
   * @param element non-null instance of Element.
   */
  protected void validateDeploymentDescriptorElement(Element element)
  {
    // Records the primary key field name, then checks that it is one of the CMP fields. When
    // m_info gives no CMP fields, found stays false and an error is always reported. Every
    // element, matching or not, is then passed to the base class.
    if("primkey-field".equals(element.getName()))
    {
      String[] cmps = m_info.getCMPFields();
      m_primkey = element.getTextTrim();
      boolean found = false;
      if(null != cmps)
      {
        for(int i=0, count=cmps.length; i<count; i++)
        {
          if(cmps[i].equals(m_primkey))
          {
            found = true;
          }
        }
      }
      if(!found)
      {
        handleErrorMessage("10.8.1", ValidatorRsrc.PRIMKEY_FIELD_ERR, m_primkey, null);
      }
    }
    super.validateDeploymentDescriptorElement(element); 
  }

  /**
   * <primaryKey>?
   * &nbsp;&nbsp;<autoInc/>?
   * &nbsp;&nbsp;<primaryKeyClass>...</primaryKeyClass>
   * </primaryKey>
   * 
   * 
   * @param bean
   */
  public void validateDeploymentPlan(Element bean)
  {
    String spec = "10.8.3";
    String pkClass;
    // The primaryKey checks apply only when the primary key class is java.lang.Object. An explicit
    // class skips them and goes straight to the base-class plan checks.
    if("java.lang.Object".equals(m_pkClass.getName()))
    {
      Element pk = bean.getChild("primaryKey");
      if(null == pk)
      {
        handleErrorMessage(spec, ValidatorRsrc.MISSING_PK_CLASS_ERR);
      }
      else
      {      
        pkClass = pk.getChildTextTrim("primaryKeyClass");
        if(null == pkClass)
        {
          // This is the only path in the class that throws instead of reporting, so validation of
          // this bean stops here.
          throw new RuntimeException("%%% Missing primaryKeyClass.");
        }
        // Without a primkey-field, the plan's class decides the autoInc rule. String with autoInc
        // gives a warning, Integer or Long without autoInc gives a warning, and any other class is
        // an error.
        if(null == m_primkey) // if there is a primkey-field, short circuit.
        {
          Element autoInc = pk.getChild("autoInc");
        
          if(pkClass.equals("java.lang.String"))
          {
            if(null != autoInc)
            {
              handleWarningMessage(spec, ValidatorRsrc.NO_PK_AUTOINC_WARN); 
            }      
          }
          else if(pkClass.equals("java.lang.Integer") 
            || pkClass.equals("java.lang.Long"))
          {
            if(null == autoInc)
            {
              handleWarningMessage(spec, ValidatorRsrc.PK_NEEDS_AUTOINC_ERR);
            }
          }
          else
          {
            handleErrorMessage(spec, ValidatorRsrc.MISSING_PK_CLASS_ERR);
          }
        }
      }
    }
    super.validateDeploymentPlan(bean);
  }

  /**
   * These overrides supply this bean type's section codes to the shared base-class checks.
   */
  protected void validateRemoteHome()
  {
    validateRemoteHome("10.6.10");
  }
  
  protected void validateLocalHome()
  {
    validateLocalHome("10.6.12");
  }
  
  protected void validateRemoteInterface()
  {
    validateRemoteInterface("10.6.9");
  }
  
  protected void validateLocalInterface()
  {
    validateLocalInterface("10.6.11");
  }
  
  protected void validateBeanClass()
  {
    String spec = "10.6.2";
    super.validateBeanClass(spec);
    // Beyond the base checks, a CMP bean class itself must be abstract.
    if(!isAbstract(m_beanClass))
    {
      handleErrorMessage(spec, ValidatorRsrc.NOT_ABSTRACT_ERR, m_beanClass.getName(), null);
    }
    
  }
  
  protected void validateCreates()
  {
    validateCreates("10.6.10", "10.6.12");
  }
  
  /**
   * Validates that each ejbCreate() method is public, non-static and
   * non-final, that it does not throw RemoteException, that it returns
   * the primary key class and that it throws CreateException.
   * @param ejbCreate the ejbCreate methods.
   */
  protected void validateEJBCreate(Method[] ejbCreate)
  {
    String spec = "10.6.4";
    if(null == ejbCreate )
    {
      return;
    }
    int count = ejbCreate.length;
    for(int i = 0; i<count; i++)
    {
      Method method = ejbCreate[i];
      // Besides the shared modifier checks, each ejbCreate is checked for RemoteException, the
      // return type and CreateException independently, so one method can produce several errors.
      publicNonStaticFinalMethod(spec, method);
      if(throwsRemoteException(method))
      {
        handleErrorMessage(spec, ValidatorRsrc.NO_REMOTE_EX_ERR, method.getName(), null);
      }
      // check return value
      Class cl = method.getReturnType();
      // The return type is compared by class name, so ejbCreate must return the primary key class
      // exactly and not a subtype or a primitive.
      if(!cl.getName().equals(m_pkClass.getName()))
      {
        handleErrorMessage(spec, ValidatorRsrc.RETURN_PKTYPE_ERR, cl.getName(), 
          m_pkClass.getName());
      }
      if(!throwsException(method, "javax.ejb.CreateException"))
      {
        handleErrorMessage(spec, ValidatorRsrc.CREATE_EX_ERR, method.getName(), null);
      }
    }
  
  }
  
  protected void validateEJBPostCreate(Method[] ejbPostCreate)
  {
    validateEJBPostCreate("10.6.5", ejbPostCreate);
  }
  
  protected void validateFinders()
  {
    // Remote-home finders are checked against the remote interface and local-home finders against
    // the local interface. A home without find methods skips the check, including the
    // findByPrimaryKey requirement.
    Method[] find = getMethods(m_remoteHome, "find");
    if(null != find)
    {
      validateFinder("10.6.10", find, m_remoteInterface);
    }
    find = getMethods(m_localHome, "find");
    if(null != find)
    {
      validateFinder("10.6.12", find, m_localInterface);
    }
    Method[] ejbSelect = getMethods(m_beanClass, "ejbSelect");
    validateEJBSelect(ejbSelect);
  }
  
  private void validateFinder(String spec, Method[] finder, Class returnClass)
  {
    if(null == finder)
    {
      return;
    }
    int count = finder.length;
    boolean foundit = false;
    for(int i=0; i<count; i++)
    {
      String returnType;
      Method method = finder[i];
      if(!throwsException(method, "javax.ejb.FinderException"))
      {
        handleErrorMessage(spec, ValidatorRsrc.FINDER_EX_ERR, method.getName(), null);
      }
      returnType = method.getReturnType().getName();
      
      // A finder may return the matching component interface, java.util.Collection or
      // java.util.Set. When returnClass is null, the return type is not checked.
      if(null != returnClass && !returnType.equals(returnClass.getName())
        && !returnType.equals("java.util.Collection")
        && !returnType.equals("java.util.Set"))
      {
        handleErrorMessage(spec, ValidatorRsrc.BAD_RETURN_ERR, returnType, method.getName());
      }
      // findByPrimaryKey is checked under its own section and needs no query. Every other finder
      // must have EJB QL known to m_info.
      if(method.getName().equals("findByPrimaryKey"))
      {
        foundit = true;
        validateFindByPrimaryKey("12.2.11", method, returnClass);
      }
      else // validate EJBQL
      {
        if(!m_info.hasEJBQL(method))
        {
          handleErrorMessage(spec, ValidatorRsrc.EJB_QL_ERR, method.getName(), null);
        }
      }
    }
    // This is reported at most once per home interface, after all its finders have been scanned.
    if(!foundit)
    {
      handleErrorMessage(spec, ValidatorRsrc.FIND_BY_PK_ERR);
    }
  }
  
  private void validateEJBSelect(Method[] ejbSelect)
  {
    if(null == ejbSelect)
    {
      return;
    }
    String spec = "10.6.7";
    for(int i=0,count=ejbSelect.length; i<count; i++)
    {
      Method method = ejbSelect[i];
      if(!throwsException(method, "javax.ejb.FinderException"))
      {
        handleErrorMessage(spec, ValidatorRsrc.FINDER_EX_ERR, method.getName(), null);
      }
      // check public and abstract
      publicAbstractMethod(spec, method);      
      // Unlike finders, which only need EJB QL to be present through hasEJBQL, select methods are
      // checked with validateEJBQL.
      if(!m_info.validateEJBQL(method))
      {
        handleErrorMessage(spec, ValidatorRsrc.EJB_QL_ERR, method.getName(), null);
      }
    }
  }
  
  protected void validateHomeMethods()
  {
    validateHomeMethods("10.6.10", "10.6.12");
  }
  
  protected void validateEJBHomeMethods(Method[] ejbHomeMethod)
  {
    validateEJBHomeMethods("10.6.6", ejbHomeMethod);
  }
  
  protected void validateBusinessMethods()
  {
    validateBusinessMethods("10.6.9", "10.6.11");
  }
  
  protected void implementsMethods(String spec, HashMap map, Class iface)
  {
    implementsMethods("10.6.8", spec, map, iface);
  }
  
  protected void validatePrimaryKeyClass()
  {
    // A java.lang.Object key has no class to inspect here, since the deployment plan supplies it.
    // Without a primkey-field, the key class is also checked as a multi-field key.
    if("java.lang.Object".equals(m_pkClass.getName()))
    {
      return;
    }
    validatePrimaryKeyClass("10.6.13");
    if(null == m_primkey)
    {
      validateMultiFieldsPrimaryKeyClass("10.8.2");
    }
  }
  
  /**
   * Unlike validatePublicAbstract, this reports a non-public method with NOT_PUBLIC_ERR rather
   * than NOT_ABSTRACT_ERR.
   */
  private void publicAbstractMethod(String spec, Method method)
  {
    int modifiers = method.getModifiers();
    String name = method.getName();
    if(!Modifier.isPublic(modifiers))
    {
      handleErrorMessage(spec, ValidatorRsrc.NOT_PUBLIC_ERR, name, null);
    }
    if(!Modifier.isAbstract(modifiers))
    {
      handleErrorMessage(spec, ValidatorRsrc.NOT_ABSTRACT_ERR, name, null);
    }
  }
}
