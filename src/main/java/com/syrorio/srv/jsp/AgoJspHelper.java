package com.syrorio.srv.jsp;

import com.syrorio.rt.util.AgoException;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.tagext.Tag;

/**
  * This is a helper class with static methods for JSP beans usage
  *
  */
public class AgoJspHelper {


    static Class byteClass;
    static Class characterClass;
    static Class integerClass;
    static Class longClass;
    static Class doubleClass;
    static Class floatClass;
    static Class booleanClass;
    static Class stringClass;


    /**
      * Initialize a AgoServlet Bean that have zero-argument constructor.
      * Using context class loader
      * @param className   The class name of the Servlet Bean
      * @return  the initialize Bean object.
      * @exception java.lang.ClassNotFoundException   might be thrown by the javaBeans instantiation
      * @exception java.lang.InstantiationException   might be thrown by the javaBeans instantiation
      * @exception java.lang.IllegalAccessException   might be thrown by the javaBeans instantiation
      * @exception java.io.IOException   might be thrown by the javaBeans instantiation
      */
    public static Object initBean(String className)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, IOException {
        // The thread's context loader is used so that classes of the current web application can
        // be found.
        return initBean(getContextClassLoader(), className);
    }

    /**
      * Initialize a AgoServlet Bean that have zero-argument constructor.
      * @param loader     The class loader used to instantiate the Bean
      * @param beanName   The class name of the Servlet Bean
      * @return  the initialize Bean object.
      * @exception java.lang.ClassNotFoundException   might be thrown by the javaBeans instantiation
      * @exception java.lang.InstantiationException   might be thrown by the javaBeans instantiation
      * @exception java.io.IOException   might be thrown by the javaBeans instantiation
      */
    public static Object initBean(ClassLoader loader,String beanName)
    throws ClassNotFoundException, InstantiationException, IOException {

        // Beans.instantiate may also return a deserialized instance when a serialized form of the
        // bean is found by that name.
        return Beans.instantiate(loader,beanName);
    }

    /**
      * Returns the context classloader for the current thread.
      */
    public static ClassLoader getContextClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }


    /**
      * Set's the properties of a JavaBean.
      * <p>
      * All parameters of the request object are iterated through
      * and matched against properties of the same name.
      * Introspection is used to determine if that property exists in
      * the JavaBean and of what type. It will try to convert the
      * ascii paramter into the proper type required by the property.
      * </p>
      * @param bean     JavaBean that will have it's properties set
      * @param req      Request containing parameters for those properties
      */
    public static void setBeanProperties(Object bean, ServletRequest req)
    throws AgoJspException {

        try {

            // Introspect the JavaBean given class
            Class beanClass = bean.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
            // A bean with no property descriptors is left untouched and no request parameters are
            // read.
            if (null == propDescs)  return;

            // Build a hashtable of the properties to improve matching
            Hashtable propHash = new Hashtable(propDescs.length);
            for (int i=0; i < propDescs.length; i++) {
                propHash.put (propDescs[i].getName(), propDescs[i]);
            }

            // Match up parameter names to properties
            Enumeration paramNames = req.getParameterNames();
            while (paramNames.hasMoreElements()) {
                String paramName = (String)paramNames.nextElement();
                // Parameters with no matching property are ignored rather than reported.
                if (propHash.containsKey(paramName)) {
                    PropertyDescriptor property = (PropertyDescriptor)propHash.get (paramName);
                    setProperty (bean, property, req, paramName);
                }
            }
        }
        catch (Exception e) {
            // Any failure from introspection, conversion or the setter itself is wrapped in the
            // same AgoJspException with the resource and code shown.
            throw new AgoJspException (
                    e, JspResources.getIC(),
                    JspResources.SET_BEAN_PROP_EXCEPTION);
        }
    }



    public static void setBeanProperty(Object bean,
               String propertyName, String paramName, ServletRequest req)
    throws AgoJspException {

        try {

            // Introspect the JavaBean given class
            Class beanClass = bean.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
            PropertyDescriptor property = findProperty(propDescs, propertyName);
            // An unknown property name is silently ignored, not reported as an error.
            if (null == property) return;  // property not found

            // When no parameter name is given, the request parameter is looked up under the
            // property's own name.
            if (null == paramName) paramName = propertyName;
            setProperty (bean, property, req, paramName);

        }
        catch (Exception e) {
            throw new AgoJspException (
                    e, JspResources.getIC(),
                    JspResources.SET_BEAN_PROP_EXCEPTION);
        }
    }


    public static void setBeanProperty(Object bean,
                                String propertyName, String value)
    throws AgoJspException {
        try {
            // Introspect the JavaBean given class
            Class beanClass = bean.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
            PropertyDescriptor property = findProperty(propDescs, propertyName);
            if (null == property) return;  // property not found
            setProperty (bean, property, value);
        }
        catch (Exception e) {
           throw new AgoJspException (
                    e, JspResources.getIC(),
                    JspResources.SET_BEAN_PROP_EXCEPTION);
        }
    }


    public static void setBeanProperty(Object bean, String propertyName, Object value)
    throws AgoJspException {
        try {
            // Introspect the JavaBean given class
            Class beanClass = bean.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
            PropertyDescriptor property = findProperty(propDescs, propertyName);
            if (null == property) return;  // property not found
            // The object is passed to the setter as it stands, with no conversion, so it must
            // already fit the property type.
            invokeSetter (bean, property, value);
        }
        catch (Exception e) {
           throw new AgoJspException (
                    e, JspResources.getIC(),
                    JspResources.SET_BEAN_PROP_EXCEPTION);
        }
    }


    public static Object getBeanProperty(Object bean, String propertyName)
    throws AgoJspException {
        try {
            // Introspect the JavaBean given class
            Class beanClass = bean.getClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
            PropertyDescriptor[] propDescs = beanInfo.getPropertyDescriptors();
            PropertyDescriptor property = findProperty(propDescs, propertyName);
            // An unknown property gives null, the same result as a property whose getter returns
            // null.
            if (null == property) return null;  // property not found
            return invokeGetter (bean, property);
        }
        catch (Exception e) {
           throw new AgoJspException (
                    e, JspResources.getIC(),
                    JspResources.SET_BEAN_PROP_EXCEPTION);
        }
    }


    private static void setProperty(
            Object bean,PropertyDescriptor property, String value)
    throws Exception {
        Class propType = property.getPropertyType();
        Class propertyEditorClass = property.getPropertyEditorClass();
        // An editor class named in the bean's BeanInfo takes precedence over the built-in
        // conversions and the PropertyEditorManager.
        if (propertyEditorClass != null) {
            invokeSetter(bean, property, getValueFromBeanInfoPropertyEditor(bean.getClass(), property.getName(), value, propertyEditorClass));
        } else {
           invokeSetter (bean, property, convert(propType,value));
        }
    }


    private static void setProperty(Object bean, PropertyDescriptor property,
                                    ServletRequest req, String paramName)
    throws Exception {

        Class propType = property.getPropertyType();

        // If it's an array
        if (propType.isArray()) {
            // Get the component type
            Class compType = propType.getComponentType();
            // Get the values
            String[] rawData = req.getParameterValues (paramName);
            if (rawData == null) return;
            Object convData = convert (compType, rawData);
            invokeSetter (bean, property, convData);
        }

        // If it's a singleton
        else {
            String value = req.getParameter(paramName);
            // An empty or missing single value leaves the property unchanged, so a blank form
            // field never overwrites an existing value or reaches a numeric parser.
            if (value != null && !"".equals(value))
                invokeSetter (bean, property, convert(propType,value));
        }
    }


    private static void invokeSetter(Object bean, PropertyDescriptor property, Object obj)
    throws Exception {

        Object[] args = new Object[1];
        args[0] = obj;
        // A read-only property has no write method, and calling it then fails; the exception goes
        // up to the public caller, which wraps it.
        Method setter = property.getWriteMethod();
        setter.invoke(bean, args);
    }


    private static Object invokeGetter(Object bean, PropertyDescriptor property)
    throws Exception {

        Object[] args = new Object[0];
        Method getter = property.getReadMethod();
        return getter.invoke(bean, args);
    }


    /**
     * Names match case-insensitively, so "username" finds a property named "userName"; when
     * several differ only in case, the first descriptor returned by introspection wins.
     */
    private static PropertyDescriptor findProperty(
            PropertyDescriptor[] propDescs, String propertyName) {
        if (null != propDescs) {
            for (int i = 0; i < propDescs.length; i++)
                if (propDescs[i].getName().equalsIgnoreCase(propertyName))
                    return propDescs[i];
        }
        return null;
    }

    /**
     * Maps a request string to the property type; primitive types and their wrapper classes are
     * handled alike, and the result is always boxed so it can be passed through reflection.
     */
    private static Object convert(Class type, String propvalue) {
        Object obj=null;

        //derive the class object for the property
        if (type.equals(byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)||
        	type.equals(byte.class))
            obj = Byte.valueOf(propvalue);
        else if (type.equals(characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass)||
        	type.equals(char.class)) {
            // only the first character of the value is used
            if (null != propvalue && propvalue.length() > 0) {
                // A char property takes only the first character, so "xyz" sets 'x'; an empty or
                // null value leaves the result null.
                obj = new Character(propvalue.charAt(0));
            }
        }
        else if (type.equals(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)||
        	type.equals(int.class))
            obj = Integer.valueOf(propvalue);
        else if (type.equals(longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)||
        	type.equals(long.class))
            obj = Long.valueOf(propvalue);
        else if (type.equals(doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)||
        	type.equals(double.class))
            obj = Double.valueOf(propvalue);
        else if (type.equals(floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)||
        	type.equals(float.class))
            obj = Float.valueOf(propvalue);
        else if (type.equals(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)||
        	type.equals(boolean.class))
            obj = Boolean.valueOf(propvalue);
        else if (type.equals(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)) {
            // String properties receive the raw request value as it stands, including an empty
            // string when one arrives through the direct setters.
            obj = propvalue;
        } else {
            // try the PropertyEditorManager as a last resort
            obj = getValueFromPropertyEditorManager(type, propvalue);
        }

        return obj;
    }


    /**
     * The array is of the component type itself, so a request giving "1" and "2" for an int[]
     * property yields an int array of 1 and 2, and one for a String[] property a String array.
     */
    private static Object convert(Class type, String[] propvals) {

        int len = propvals.length;
        Object obj = Array.newInstance(type, len);

        // Each element is converted with the single-value routine, so a value that does not parse
        // fails the whole array rather than skipping one entry.
        for (int i=0; i<len; i++) {
            Array.set(obj, i, convert (type, propvals[i]));
        }
        return obj;
    }



    private static boolean isAbstractClass(Class clz) {
        int mods = clz.getModifiers();
        return Modifier.isAbstract(mods);
    }



    private static boolean isInterface(Class clz) {
        int mods = clz.getModifiers();
        return Modifier.isInterface(mods);
    }


    /**
     * Only a declared public no-argument constructor counts; a missing or non-public one, or any
     * lookup failure, gives false.
     */
    public static boolean hasZeroArgConstructor(Class clz) {
        Class[] noParams = new Class[0];
        try {
            Constructor init = clz.getDeclaredConstructor(noParams);
            int mods = init.getModifiers();
            return Modifier.isPublic(mods);
        }
        catch (Exception ex) {
            return false;
        }
    }


    public static String buildInvalidRetValMsg(
            String instanceName,
            Tag t,
            int ret, String methodName) {
        String tagClassName = null;
        // Without a tag instance a fixed resource string stands in for the tag class name in the
        // message.
        if (null != t) {
            tagClassName = t.getClass().getName();
        }
        else {
            tagClassName = JspResources.getIC().getString(
                                JspResources.UNKNOWN);
        }
        String strRet = Integer.toString(ret);

        // The order of these four entries sets which value fills each slot of the resource
        // message.
        String[] ss = new String[4];
        ss[0] = instanceName;
        ss[1] = tagClassName;
        ss[2] = strRet;
        ss[3] = methodName;
        return JspResources.getIC().buildMessage(
                    JspResources.ILLEGAL_CT_RETURN_VALUE,
                    ss);
    }

    //************************************************************************
    //
    //  The set of String.valueOf functions
    //
    //************************************************************************
    public static String toString(Object obj) {
        // Unlike the primitive overloads, a null object is not turned into text and raises a
        // NullPointerException.
        return obj.toString();
    }
    public static String toString(byte value) {return Byte.toString(value);}
    public static String toString(boolean value) {return new Boolean(value).toString();}
    public static String toString(short value) {return Short.toString(value);}
    public static String toString(int value) {return Integer.toString(value);}
    public static String toString(float value) {return Float.toString(value);}
    public static String toString(long value) {return Long.toString(value);}
    public static String toString(double value) {return Double.toString(value);}
    public static String toString(char value) {char[] ca = new char[1];
                                               ca[0] = value;
                                               return String.valueOf(ca);}

    //************************************************************************
    //
    //   main method: sets one property on a bean from the command line
    //
    //************************************************************************


    public static void main(String[] args) {

        //first parameter is bean classname
        String classname = args[0];
        System.out.println("classname is: "+classname);

        //second parameter is property name
        String paramName = args[1];
        System.out.println("parameter name is: "+paramName);

        //third parameter is property value
        String paramValue = args[2];
        System.out.println("parameter value is: "+paramValue);

        try {

            // Introspect the JavaBean given class
            Class beanClass = Class.forName(classname);
            // The bean is created through the class loader that loaded its class so that both
            // resolve the same class.
            Object bean = Beans.instantiate(beanClass.getClassLoader(), classname);
            // The value goes through the string conversion path, so the same type rules apply as
            // for JSP parameters.
            setBeanProperty(bean, paramName, paramValue);

        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("cannot introspect the class"+classname);
        }

    }




    /**
     * uses PropertyEditors from BeanInfo from Bean
     */
    public static Object getValueFromBeanInfoPropertyEditor(Class attrClass, String attrName,
            String attrValue, Class propertyEditorClass) throws AgoException {
        try {
            // A fresh editor is created on each call, so no converted value carries over between
            // properties.
            PropertyEditor pe = (PropertyEditor)propertyEditorClass.newInstance();
            pe.setAsText(attrValue);
            return pe.getValue();
        }
        catch(Exception ex) {
            // The message names the bean class and attribute so a failed conversion can be traced
            // to its property.
            throw new AgoException(ex, "Unable to convert string '" + attrValue + "' to class " +
                attrClass.getName() + " for attribute " + attrName);
        }
    }


    /**
     * Based on the final class type of the property object, find a registered property
     * editor and use it to convert the value string into the object
     *
     * Checks to see if a property editor is registered to handle the class explicitly.
     * If no property editor is found, returns the string.
     * No good alternative since property can also be a string, and since an empty value
     * is also allowed, can't throw exception
     *
     */
    public static Object getValueFromPropertyEditorManager(Class attrClass, String attrValue) {
        // A missing editor is turned into the same exception that a failed setAsText may raise, so
        // both fall back to returning the plain string.
        try {
            // see if a property editor for this class is registered with the PropertyEditorManager
            PropertyEditor propEditor = PropertyEditorManager.findEditor(attrClass);
            if (propEditor == null) {
                throw new IllegalArgumentException("Property Editor not registered with the PropertyEditorManager");
            }

            propEditor.setAsText(attrValue);
            return propEditor.getValue();
        }
        catch(IllegalArgumentException ex) {
            System.err.println("Unable to convert string '" + attrValue + "' to class " +
                attrClass.getName());
            // The unconverted string is returned rather than an error, since the property may
            // itself be a String and an empty value is allowed.
            return attrValue;
        }
    }




    /**
     * Used to get class objects for primative properties defined in java library
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The wrapper classes are always present in the core library, so a lookup failure is
            // treated as a fatal linkage error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
