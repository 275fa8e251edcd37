/*
 * Parses an EJB 1.1 ejb-jar deployment descriptor into a Xerces DOM and offers static helpers that
 * read and edit its elements while keeping the children in a legal order and indented like their
 * neighbours. init reads the whole input first. checkForDoctypeInXML records the XML declaration
 * and DTD version and inserts a DOCTYPE when none is found. The parser then gets the ejb-jar DTD
 * from a bundled copy, and every warning or error lands in the caller's Vector through this
 * class's ErrorHandler methods. Only when that DTD was resolved is the DOM kept, wrapped in an
 * EJBJarDesc and, through the inner XMLStreamer, written back to text for the metadata and getXML.
 */
package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.des.impl.ejbvalidator.Resources;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.PatternMatcher;
import com.syrorio.rt.util.StreamHelper;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.ErrorDesc;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The instance is its own SAX ErrorHandler: m_errs points at the caller's Vector only while init
 * runs, so parser callbacks have somewhere to record messages.
 */
public class EJBDeploymentDesc implements ErrorHandler {
    /**
     * Kept so that setXML re-parses can build a new EJBJarDesc from the same cache.
     */
    private EJBClassCache m_cache;
    /**
     * Receives the serialized descriptor under "EJBDescriptor" after each successful parse; it is
     * null when the File constructor is used, and the store is then skipped.
     */
    private AgMetaData    m_meta;
    /**
     * Replaced only by a parse whose DTD was resolved; otherwise it keeps its earlier value, which
     * may be null.
     */
    private Document      m_document;
    /**
     * DTD version text cut from the input's DOCTYPE public id, e.g. "1.1", or CURRENT_DTD_VERSION
     * when the DOCTYPE was inserted or not recognised.
     */
    private String        m_versionStr;
    /**
     * Major and minor numbers come from parseVersion; both are -1 when the version text has no
     * usable "major.minor" form.
     */
    private int           m_majorVersion;
    private int           m_minorVersion;
    private EJBJarDesc    m_jarDesc;
    private Vector        m_errs;
    /**
     * When true, getExceptionMessage subtracts one from each reported line number.
     */
    private boolean       m_addedDOCTYPE;
    /**
     * Set by DTDResolver once the bundled DTD stream opens; nothing in this class sets it back to
     * false, so later re-parses on the same instance see it already true.
     */
    private boolean       m_resolvedDtd;
    /**
     * Set by setXML and by a missing XML declaration, read by callers through isDirty.
     */
    private boolean       m_dirty;
    private boolean       m_usingAltDD;
    /**
     * Static, so one call to setValidatingMode changes every later parse in every instance.
     */
    private static boolean m_validatingXML = true;
     /**
      * Passed unchanged into every ErrorDesc this class creates.
      */
     public static final String[] m_errParagraph = { "16" };
    /**
     * System-id pattern for DTDResolver; its two alternatives accept a slash or a backslash before
     * an ejb-jar*.dtd file name.
     */
    private static final String m_doctypeSystemIdPattern = "*/ejb-jar*.dtd|*\\ejb-jar*.dtd";

    // The two ways this starts is
	// <!DOCTYPE ejb-jar PUBLIC "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans
    // or
	// <!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans
    // follow by the version (1.1)
    static final String m_doctypeXMLPattern = "*<!DOCTYPE *|*<!DOCTYPE\t*";

    //<!DOCTYPE ejb-jar PUBLIC "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN" "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd">
    // This is the doctype statement
    static final String m_doctypeXML = "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\" \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">";

    /**
     * Both prefixes have the same length, so the version offset computed with
     * m_doctypeXMLPrefix.length() is right for the double- and single-quoted forms.
     */
    static final String m_doctypeXMLPrefix = "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans";
    static final String m_doctypeXMLPrefixSglQuote = "<!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans";

    // This is the <?xml string 
    static final String m_xmlVersionString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"; 
    /**
     * The input's XML declaration plus a newline, or m_xmlVersionString when it had none;
     * checkForXMLVersion puts it in front of serialized text.
     */
    private String m_tmpVersionStr = null;
    static final String m_xmlVersionPrefix = "<?xml version";

    /**
     * Decides whether text already begins with an XML declaration, both on input and when
     * serializing.
     */
    static final String m_startXMLPattern = "*<?xml *|*<!xml\t*";
    static final String m_startXMLPrefix = "<?xml"; 

    /**
     * Version assumed whenever a DOCTYPE is inserted or its version cannot be located.
     */
    public static final String CURRENT_DTD_VERSION = "1.1";
    public static final int    CURRENT_MAJOR_DTD_VERSION = 1;
    public static final int    CURRENT_MINOR_DTD_VERSION = 1;
    /**
     * Reset to m_doctypeXML on each parse and replaced by the input's own DOCTYPE text when one is
     * found; XMLStreamer writes it in place of the DOM's document-type node.
     */
    private String m_docTypeStmt;
  
    public EJBJarDesc getJarDesc() {
        return m_jarDesc;
    }

    /**
     * Returns the previous mode so a caller can restore it after a parse.
     */
    public static boolean setValidatingMode(boolean useValidating) {
       boolean result = m_validatingXML;
       m_validatingXML = useValidating;
       return result;
    }

    public static boolean getValidatingMode() { return m_validatingXML; }

    public String getVersionStr() {return m_versionStr; }
    public int    getMajorVersion() { return m_majorVersion; }
    public int    getMinorVersion() { return m_minorVersion; }

    /**
     * Parses input at once; parser problems are appended to errMsgs, and a descriptor without the
     * resolved DTD leaves getJarDesc returning null.
     */
    EJBDeploymentDesc(EJBClassCache cache, Reader input, AgMetaData jarMeta, Vector errMsgs) throws Exception {
        init(cache, input, jarMeta, errMsgs);
    }

    /**
     * The reader is closed in finally even when init throws; an IOException from close is ignored.
     */
    private EJBDeploymentDesc(EJBClassCache cache, File descFile, Vector errMsgs) throws Exception {
        Reader input = null;
        try {
            input = new FileReader(descFile);
            init(cache, input, null, errMsgs);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * m_document must be set, which means a parse with the resolved DTD has happened. The text
     * gets an XML declaration in front and is trimmed.
     */
    String getXML() {
      CharArrayWriter writer = new CharArrayWriter ();
      XMLStreamer streamer = new XMLStreamer ();
      streamer.write(m_document, writer);
      return checkForXMLVersion(writer.toString());
    }

    /**
     * Delegates through the buffer's toString.
     */
    void setXML(AgoEditBuffer buf, Vector errMsgs) {
        setXML(buf.toString(), errMsgs);
    }

    /**
     * Re-parses the text, replacing the document, jar descriptor and version fields, then marks
     * the descriptor dirty. An exception thrown out of init is caught, so setDirty is skipped and
     * only what init had already recorded is in errMsgs.
     */
    void setXML(String str, Vector errMsgs) {
        try {
            Reader input = new StringReader(str);
            init(m_cache, input, m_meta, errMsgs);
            setDirty(true);
        } catch (Exception e) {
        }
    }

    /**
     * Same re-parse as the String variant, reading from altDDFile.
     */
    public void setXML(File altDDFile, Vector errMsgs) {
        try {
          Reader input = new FileReader(altDDFile);
          init(m_cache, input, m_meta, errMsgs);
          setDirty(true);
        } catch (Exception e) {
        }
    }

    void setDirty(boolean isDirty) {
        m_dirty = isDirty;
    }

    public boolean isDirty() {
        return m_dirty;
    }

    /**
     * Does nothing when the other descriptor has no jar descriptor; otherwise this descriptor's
     * own EJBJarDesc must be non-null, since the merge is delegated to it.
     */
    void merge(EJBDeploymentDesc desc, AgMetaData jarMeta, Vector errors) {
        EJBJarDesc theirJarDesc = desc.getJarDesc();
        if (theirJarDesc == null) {
            return;
        }
        EJBJarDesc jarDesc = getJarDesc();
        jarDesc.merge(theirJarDesc, jarMeta, errors);
    }

    /**
     * findChild compares tag names ignoring case, so "EJB-JAR" also matches.
     */
    static Element getJarDesc(Element rootElem) {
        return findChild(rootElem, "ejb-jar");
    }
    
    static Element getAssemblyDesc(Element jarElem) {
        return findChild(jarElem, "assembly-descriptor");
    }

    /**
     * A null relativeTo list makes addChild append the element at the end, before the parent's
     * closing whitespace.
     */
    static Element addAssemblyDesc(Element jarElem) {
        return addChild(jarElem, "assembly-descriptor", null);
    }

    /**
     * Placed before an existing assembly-descriptor child, keeping the ejb-jar order.
     */
    static Element addEnterpriseBeans(Element jarElem) {
        String[] relativeTo = new String[] { "assembly-descriptor" };
        return addChild(jarElem, "enterprise-beans", relativeTo);
    }

    static Element getEJBBeans(Element jarElem) {
        return findChild(jarElem, "enterprise-beans");
    }

    Element getRootElement() {
        return m_document.getDocumentElement();
    }
    
/* general section */

    static String getBeanName(Element bean) {
        return getElementText(findChild(bean, "ejb-name"));
    }

    static String getHomeClassName(Element bean) {
        return getElementText(findChild(bean, "home"));
    }

    static String getRemoteClassName(Element bean) {
        return getElementText(findChild(bean, "remote"));
    }

    static String getImplClassName(Element bean) {
        return getElementText(findChild(bean, "ejb-class"));
    }

    static Enumeration getEnvironment(Element bean) {
        return getChildren(bean, "env-entry");
    }

    static Enumeration getResourceRefs(Element bean) {
        return getChildren(bean, "resource-ref");
    }

    static Enumeration getEJBRefs(Element bean) {
        return getChildren(bean, "ejb-ref");
    }

    static Enumeration getRoleRefs(Element bean) {
        return getChildren(bean, "security-role-ref");
    }

/*  session specific section */
    static boolean isStatelessSessionBean(Element bean) {
        // Expects a session-type child with text; the comparison ignores case.
        return (getChildElementText(bean, "session-type").equalsIgnoreCase("Stateless"));
    }

    static boolean isStatefulSessionBean(Element bean) {
        return (getChildElementText(bean, "session-type").equalsIgnoreCase("Stateful"));
    }

    /**
     * Judged by the bean element's own tag, not by a child.
     */
    static boolean isEntityBean(Element bean) {
        return (bean.getTagName().equalsIgnoreCase("entity"));
    }

    static Element addEntityBean(Element beansElem) {
        return addChild(beansElem, "entity", null);
    }

/*  entity specific section */
    static int getPersistenceType(Element bean) {
        String      strType = getElementText(findChild(bean, "persistence-type"));
        if (strType == null) {
          return -1;
        }
        if (strType.equalsIgnoreCase("Bean")) {
          return 0;
        } else 
        if (strType.equalsIgnoreCase("Container")) {
          return 1;
        }
        return -1;
    }

    /**
     * cmp-field goes before the first existing primkey-field, env-entry, ejb-ref,
     * security-role-ref or resource-ref.
     */
    static Element addFieldRef(Element beanElem) {
        String[] relativeTo = getLegalFollowingTags(beanElem, "cmp-field");
        return addChild(beanElem, "cmp-field", relativeTo);
    }

    static Enumeration getPersistentFields(Element entityBean) {
        return getChildren(entityBean, "cmp-field");
    }

    static String getPrimaryKeyClassName(Element bean) {
        return getElementText(findChild(bean, "prim-key-class"));
    }

    static String getPrimaryKeyField(Element bean) {
        return getElementText(findChild(bean, "primkey-field"));
    }

    /* returns true unless missing or explicitly "False" */
    static boolean isReentrant(Element bean) {
        String strText = getElementText(findChild(bean, "reentrant"));
        if (strText != null &&!strText.equalsIgnoreCase("False")) {
            return true;
        }
        return false;
    }

    static Element addSessionBean(Element beansElem) {
        return addChild(beansElem, "session", null);
    }

/*  session specific section */
    static int getTransactionType(Element bean) {
        if (isEntityBean(bean)) {
            return -1; //Entity beans dont have a transaction type
        }
        String strType = getElementText(findChild(bean, "transaction-type"));

        if (strType == null || strType.equalsIgnoreCase("Container")) {
            return 1;
        }
        if (strType.equalsIgnoreCase("Bean")) {
            return 0;
        }
        return -1;
    }

    /**
     * A missing session-type counts as Stateful (1); "Stateless" gives 0, other text -1, and
     * entity beans -1.
     */
    static int getSessionType(Element bean) {
        if (isEntityBean(bean)) {
            return -1; //Entity beans dont have a session type
        }
        String strType = getElementText(findChild(bean, "session-type"));
        if (strType == null || strType.equalsIgnoreCase("Stateful")) {
            return 1;
        }
        if (strType.equalsIgnoreCase("Stateless")) {
            return 0;
        }
        return -1;
    }

    /**
     * getLegalFollowingTags gives {security-role-ref, resource-ref}, so the new ejb-ref goes
     * before the first of those.
     */
    static Element addEJBRef(Element beanElem) {
        String[] relativeTo = getLegalFollowingTags(beanElem, "ejb-ref");
        return addChild(beanElem, "ejb-ref", relativeTo);
    }

    static String getEJBRefName(Element ejbRef) {
        return getElementText(findChild(ejbRef, "ejb-ref-name"));
    }

    /**
     * "Entity" gives 1 and "Session" 0, ignoring case; anything else, including a missing child,
     * gives -1.
     */
    static int getEJBRefType(Element ejbRef) {
        String text = getElementText(findChild(ejbRef, "ejb-ref-type"));
        if (text != null) {
            if (text.equalsIgnoreCase("Entity")) {
                return 1;
            } else if (text.equalsIgnoreCase("Session")) {
                return 0;
            }
        }
        return -1;
    }

    static String getEJBRefHomeClassName(Element ejbRef) {
        return getElementText(findChild(ejbRef, "home"));
    }

    static String getEJBRefRemoteClassName(Element ejbRef) {
        return getElementText(findChild(ejbRef, "remote"));
    }

    static String getEJBRefLink(Element ejbRef) {
        return getElementText(findChild(ejbRef, "ejb-link"));
    }

    /**
     * Passing null appends the resource-ref after all existing children.
     */
    static Element addResourceRef(Element beanElem) {
        return addChild(beanElem, "resource-ref", null);
    }

    static String getResourceRefName(Element resRef) {
        return getElementText(findChild(resRef, "res-ref-name"));
    }

    static String getResourceType(Element resRef) {
        return getElementText(findChild(resRef, "res-type"));
    }

    /**
     * -1 when StringMisc.isEmpty reports the text empty or it is not "Application" (0) or
     * "Container" (1).
     */
    static int getResourceAuthType(Element resRef) {
        String      type = getElementText(findChild(resRef, "res-auth"));
        if (StringMisc.isEmpty(type)) {
            return -1;
        }
        if (type.equalsIgnoreCase("Application")) {
            return 0;
        }
        if (type.equalsIgnoreCase("Container")) {
            return 1;
        }
        return -1;
    }

    /**
     * env-entry lands before the first ejb-ref, security-role-ref or resource-ref.
     */
    static Element addProperty(Element beanElem) {
        String[] relativeTo = getLegalFollowingTags(beanElem, "env-entry");
        return addChild(beanElem, "env-entry", relativeTo);
    }

/*  assembly-descriptor section */
    static Enumeration getMethodPermissions(Element assemblyDesc) {
        return getChildren(assemblyDesc, "method-permission");
    }

    static Enumeration getRoles(Element assemblyDesc) {
        return getChildren(assemblyDesc, "security-role");
    }

    /**
     * security-role gets an empty tag list, which findRelativeChild turns into the first element
     * child, so each new role is inserted at the front.
     */
    static Element addRole(Element assemblyElem) {
        String[] relativeTo = getLegalFollowingTags(assemblyElem, "security-role");
        return addChild(assemblyElem, "security-role", relativeTo);
    }

    /**
     * The only legal follower is resource-ref.
     */
    static Element addRoleRef(Element beanElem) {
        String[] relativeTo = getLegalFollowingTags(beanElem, "security-role-ref");
        return addChild(beanElem, "security-role-ref", relativeTo);
    }

    static Enumeration getContainerTransactions(Element assemblyDesc) {
        return getChildren(assemblyDesc, "container-transaction");
    }

    /**
     * Placed before the first container-transaction, so permissions stay ahead of transactions.
     */
    static Element addMethodPermission(Element assemblyElem) {
        String[] relativeTo = getLegalFollowingTags(assemblyElem, "method-permission");
        return addChild(assemblyElem, "method-permission", relativeTo);
    }

    /**
     * Collects each role-name's text in document order; a role-name without a text first child
     * gives a null entry. stringClass is looked up once and cached for vectorToArray.
     */
    static String[] getMethodPermissionRoleNames(Element methodPerm) {
        Enumeration enumeration = new ElementEnumeration(methodPerm, "role-name");
        Vector      v = new Vector();

        while (enumeration.hasMoreElements()) {
            Element roleName = (Element)enumeration.nextElement();
            v.addElement(getElementText(roleName));
        }
        return (String[])Misc.vectorToArray(v, stringClass!= null? stringClass: (stringClass = classForName( "java.lang.String")));
    }

    static Enumeration getMethodPermissionMethods(Element methodPerm) {
        return new ElementEnumeration(methodPerm, "method");
    }

    /**
     * Under a container-transaction the method goes before trans-attribute; under any other parent
     * the tag list is null and it is appended.
     */
    static Element addMethodRef(Element methodsElem) {
        String[] relativeTo = getLegalFollowingTags(methodsElem, "method");
        return addChild(methodsElem, "method", relativeTo);
    }

    static String getMethodBeanName(Element method) {
        return getChildElementText(method, "ejb-name");
    }

    /**
     * A missing method-intf gives 0, "home" 1, "remote" 2, and other text -1.
     */
    static int getMethodInterface(Element method) {
        String value = getChildElementText(method, "method-intf");
        if (value == null) {
            return 0;
        }
        if (value.equalsIgnoreCase("home")) {
            return 1;
        }
        if (value.equalsIgnoreCase("remote")) {
            return 2;
        }
        return -1;
    }

    static String getMethodName(Element method) {
        return getChildElementText(method, "method-name");
    }

    /**
     * Without method-params the shared StringMisc empty array is returned, not a new one.
     */
    static String[] getMethodParams(Element method) {
        Element methodParams = findChild(method, "method-params");
        if (methodParams == null) {
            return StringMisc.m_emptyStrArray;
        }
        Enumeration enumeration = new ElementEnumeration(methodParams, "method-param");
        Vector      v = new Vector();

        while (enumeration.hasMoreElements()) {
            Element elem = (Element)enumeration.nextElement();
            v.addElement(getElementText(elem));
        }
        return (String[])Misc.vectorToArray(v, stringClass!= null? stringClass: (stringClass = classForName( "java.lang.String")));
    }

    /**
     * Null params removes method-params entirely. Otherwise the old method-param children are
     * cleared, method-params is appended when absent, and the params are written in order. For
     * example {"int", "java.lang.String"} yields two method-param children in that order, and an
     * empty array leaves an empty method-params element.
     */
    static void setMethodParams(Element method, String[] params) {
        Element methodParams = findChild(method, "method-params");
        if (params == null) {
            if (methodParams != null) {
                remove(methodParams);
            }
        } else {
            if (methodParams != null) {
                removeValue(methodParams, "method-param");
            } else {
                String[] relativeTo = getLegalFollowingTags(method, "method-params");
                methodParams = addChild(method, "method-params", relativeTo);
            }
            addValue(methodParams, "method-param", params);
        }
    }

    /**
     * getLegalFollowingTags returns null for container-transaction, so it is always appended.
     */
    static Element addContainerTransaction(Element assemblyElem) {
        String[] relativeTo = getLegalFollowingTags(assemblyElem, "container-transaction");
        return addChild(assemblyElem, "container-transaction", relativeTo);
    }

    static Enumeration getContainerTransactionMethods(Element trans) {
        return getChildren(trans, "method");
    }

    /**
     * NotSupported to Never map to 1 through 6 in declaration order; a missing child or unknown
     * text gives 0.
     */
    static int getContainerTransactionAttr(Element trans) {
        String text = getChildElementText(trans, "trans-attribute");
        if (text == null) {
            return 0;
        } else if (text.equalsIgnoreCase("NotSupported")) {
            return 1;
        } else if (text.equalsIgnoreCase("Supports")) {
            return 2;
        } else if (text.equalsIgnoreCase("Required")) {
            return 3;
        } else if (text.equalsIgnoreCase("RequiresNew")) {
            return 4;
        } else if (text.equalsIgnoreCase("Mandatory")) {
            return 5;
        } else if (text.equalsIgnoreCase("Never")) {
            return 6;
        }
        return 0;
    }

    /**
     * Falls back to defValue when the child is missing or AgConvert.toInteger returns null; the
     * Integer is unboxed on return.
     */
    static int getIntValue(Element elem, String childTag, int defValue) {
        String text = getChildElementText(elem, childTag);
        if (text != null) {
            Integer result = AgConvert.toInteger(text);
            if (result != null) {
                return result;
            }
        }
        return defValue;
    }

    /**
     * Same fallback rule as getIntValue, using AgConvert.toBoolean.
     */
    static boolean getBooleanValue(Element elem, String childTag, boolean defValue) {
        String text = getChildElementText(elem, childTag);
        if (text != null) {
            Boolean result =  AgConvert.toBoolean(text);
            if (result != null) {
                return result;
            }
        }
        return defValue;
    }

    static String getStringValue(Element elem, String childTag, String defValue) {
        String text = getChildElementText(elem, childTag);
        return (text == null) ? defValue : text;
    }

    /**
     * Returns the text of each matching child in document order, or an empty array when there are
     * none.
     */
    static String[] getStringArrayValue(Element elem, String childTag, String[] defValue) {
        Enumeration enumeration = new ElementEnumeration(elem, childTag);
        Vector      v = new Vector();

        while (enumeration.hasMoreElements()) {
            v.addElement(getElementText((Element)enumeration.nextElement()));
        }
        return (String[])Misc.vectorToArray(v, stringClass!= null? stringClass: (stringClass = classForName( "java.lang.String")));
    }

    /**
     * The int becomes its decimal text, e.g. 42 becomes "42".
     */
    static void setValue(Element elem, String childTag, int value) {
        setValue(elem, childTag, value+"");
    }

    static void addValue(Element elem, String childTag, int value) {
        addValue(elem, childTag, value+"");
    }

    /**
     * Writes "True" or "False" with a capital letter.
     */
    static void setValue(Element elem, String childTag, boolean value) {
        setValue(elem, childTag, (value)? "True": "False");
    }

    /**
     * Writes "true" or "false" in lower case.
     */
    static void addValue(Element elem, String childTag, boolean value) {
        addValue(elem, childTag, (value)? "true": "false");
    }

    /**
     * Every existing child with this tag is removed first, so exactly one remains, placed at its
     * legal position.
     */
    static void setValue(Element elem, String childTag, String value) {
        removeValue(elem, childTag);
        addValue(elem, childTag, value);
    }

    /**
     * The position comes from getLegalFollowingTags; setElementText then overwrites the
     * indentation text node addChildBefore put inside the new child.
     */
    static void addValue(Element elem, String childTag, String value) {
        String[] relativeTo = getLegalFollowingTags(elem, childTag);
        Element  child = addChild(elem, childTag, relativeTo);
        setElementText(child, value);
    }

    static void setValue(Element elem, String childTag, String[] value) {
        removeValue(elem, childTag);
        addValue(elem, childTag, value);
    }

    /**
     * An empty array adds nothing. The first value takes the legal position, and each later one
     * goes before the element following the previous one. With children a and c and values
     * {"x","y"} placed before c, x goes before c, then y goes before getNextElement(x), which is
     * c, giving a, x, y, c.
     */
    static void addValue(Element elem, String childTag, String[] value) {
        String[] relativeTo = getLegalFollowingTags(elem, childTag);
        if (value.length > 0) {
            Element child = addChild(elem, childTag, relativeTo);
            setElementText(child, value[0]);
            int ndx;
            for (ndx = 1; ndx < value.length; ndx++) {
              // each further value goes right after the previous one
              child = addChildBefore(elem, childTag, getNextElement(child));
              setElementText(child, value[ndx]);
            }
        }
    }

    /**
     * remove also drops each child's preceding whitespace node.
     */
    static void removeValue(Element elem, String childTag) {
        Enumeration children = getChildren(elem, childTag);
        while (children.hasMoreElements()) {
            Element child = (Element)children.nextElement();
            remove(child);
        }
    }

    /**
     * Only children whose text equals value exactly, with case, are removed.
     */
    static void removeValue(Element elem, String childTag, String value) {
        Enumeration children = getChildren(elem, childTag);
        while (children.hasMoreElements()) {
            Element child = (Element)children.nextElement();
            if (getElementText(child).equals(value)) {
                remove(child);
            }
        }
    }

    /**
     * Removes the element and the one whitespace text node just before it, which is the
     * indentation addChildBefore inserts, so repeated edits do not pile up blank lines. An element
     * with no parent is left alone.
     */
    static void remove(Element elem) {
        Node parent = elem.getParentNode();
        if (parent == null) {
            return;
        }

        // also remove preceeding whitespace
        Node precedingWhitespaceNode = elem.getPreviousSibling();
        if (precedingWhitespaceNode != null &&!isWhitespace(precedingWhitespaceNode)) {
            precedingWhitespaceNode = null;
        }
        if (precedingWhitespaceNode != null) {
            parent.removeChild(precedingWhitespaceNode);
        }
        parent.removeChild(elem);
    }

    static Enumeration getChildren(Element elem) {
        return new ElementEnumeration(elem);
    }

    static Enumeration getChildren(Element elem, String type) {
        return new ElementEnumeration(elem, type);
    }

    static Enumeration getChildren(Element elem, String[] types) {
        return new ElementEnumeration(elem, types);
    }

    static String getChildElementText(Element element, String tagName) {
        return getElementText(findChild(element, tagName));
    }

    /**
     * Reads only the first child node, so an empty element or one starting with a comment or CDATA
     * section gives null.
     */
    static String getElementText(Element node) {
        Node textNode = getElementTextNode(node);
        if (textNode != null) {
            return textNode.getNodeValue();
        }
        return null;
    }

    /**
     * Reuses the first text child when there is one, otherwise appends a new text node; only that
     * node's value changes.
     */
    static void setElementText(Element elem, String text) {
        Node textNode = getElementTextNode(elem);
        if (textNode == null) { // need to create the text node
            textNode = elem.getOwnerDocument().createTextNode("");
            elem.appendChild(textNode);
        }
        textNode.setNodeValue(text);
    }

    static Node getElementTextNode(Element node) {
        if (node != null) {
            Node textNode = node.getFirstChild();
            if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
                return textNode;
            }
        }
        return null;
    }

    static String getDescription(Element element) {
        return getElementText(findChild(element, "description"));
    }

    static void setDescription(Element element, String desc) {
        setValue(element, "description", desc);
    }

    /**
     * Wraps the single tag in an array for the array variant.
     */
    static Element findChild(Element root, String tagName) {
        return findChild(root, StringMisc.toStringArray(tagName));
    }

    /**
     * Returns the first element from ElementEnumeration of root whose tag matches any of tagNames,
     * ignoring case, or null.
     */
    static Element findChild(Element root, String[] tagNames) {
        Enumeration enumeration = new ElementEnumeration(root);
        while (enumeration.hasMoreElements()) {
            Element node = (Element)enumeration.nextElement();
            if (StringMisc.containsIgnoreCase(tagNames, node.getTagName())) {
                return node;
            }
        }
        return null;
    }

    /**
     * Walks the whole enumeration and keeps the last element, or null when there is none.
     */
    static Element findLastChild(Element root) {
        Enumeration enumeration = new ElementEnumeration(root);
        Element     node = null;
        while (enumeration.hasMoreElements()) {
            node = (Element)enumeration.nextElement();
        }
        return node;
    }

    /**
     * Skips text, comment and other non-element siblings; returns null at the end of the sibling
     * list or for a null argument.
     */
    static Element getNextElement(Element elem) {
        if (elem == null) {
            return null;
        }
        Node node;
        for (node = elem.getNextSibling(); node != null && node.getNodeType() != Node.ELEMENT_NODE; node = node.getNextSibling()) {
        }
        return (Element)node;
    }

    /**
     * Returns the previous sibling only when it is a whitespace text node; addChildBefore copies
     * its value as the parent's indentation.
     */
    static Node getPrevWhitespaceNode(Element elem) {
        if (elem == null) {
            return null;
        }
        Node node = elem.getPreviousSibling();
        if (node != null && isWhitespace(node)) {
            return node;
        }
        return null;
    }

    /**
     * Warnings are recorded at level 1 and errors at level 8.
     */
    public void warning(SAXParseException exception) throws SAXException {
        handleParserMsg(1, EJBIntrospectRSrc.getString(EJBIntrospectRSrc.STR_PARSER_WARNING) + getExceptionMessage(exception), exception);
    }
    
    public void error(SAXParseException exception) throws SAXException {
        handleParserMsg(8, EJBIntrospectRSrc.getString(EJBIntrospectRSrc.STR_PARSER_ERROR) + getExceptionMessage(exception), exception);
    }
    
    /**
     * Recorded exactly like error; nothing is thrown from here.
     */
    public void fatalError(SAXParseException exception) throws SAXException {
      error(exception);
    }

    /**
     * A null relativeTo appends the child before the parent's trailing whitespace.
     */
    static Element appendChild(Element elem, Element child) {
        return addChildBefore(elem, child, null);
    }

    /**
     * m_errs is non-null only inside init, so this must run during a parse or during init's own
     * DTD check, which comes before m_errs is cleared.
     */
    private void handleParserMsg(int level, String msg, Exception e) {
        m_errs.addElement(new ErrorDesc(level, msg, e, Resources.getIC().getString(Resources.EJB_SPEC_DESC), m_errParagraph, StringMisc.toStringArray(EJBIntrospectRSrc.getString(EJBIntrospectRSrc.STR_XML_DESC))));
    }

    /**
     * checkForDoctypeInXML must run first: it consumes the reader, sets the version fields and
     * m_docTypeStmt, and returns the text the parser actually reads.
     */
    private void init(EJBClassCache cache, Reader input, AgMetaData jarMeta, Vector errMsgs) throws Exception {
        input = checkForDoctypeInXML(input);
        m_cache = cache;
        m_meta = jarMeta;
        DOMParser         parser = new DOMParser();
        // Validation follows the static mode at the moment each parse starts.
        parser.setFeature("http://xml.org/sax/features/validation", m_validatingXML);
        parser.setErrorHandler(this);

        InputSource       source = new InputSource(input);
        // Serves ejb-jar DTD system ids from the bundled resource and records the success in
        // m_resolvedDtd. If the resource is missing it returns null, and SAX then falls back to
        // its default resolution of the system id. Every other external entity is given empty
        // input, so nothing else is fetched.
        class DTDResolver implements EntityResolver {
            private PatternMatcher   m_systemIdMatcher = new PatternMatcher(m_doctypeSystemIdPattern, true);

            public InputSource resolveEntity(String publicId, String systemId) {
                if (systemId != null &&m_systemIdMatcher.isMatch(systemId)) {
                    try {
                        InputStream istream = EJBIntrospectRSrc.getDataStream("ejb-jar.dtd");
                        if (istream == null) {
                            return null;
                        }
                        m_resolvedDtd = true;
                        // The bundled DTD is decoded as UTF-8; the UnsupportedEncodingException
                        // branch returns null.
                        Reader      reader = new InputStreamReader(istream, "UTF8");
                        return new InputSource(reader);
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                } else {
                    // other external entities are not fetched
                    return new InputSource(new StringReader(""));
                }
            }
        }
        parser.setEntityResolver(new DTDResolver());
        // Assigned before parse so the ErrorHandler callbacks can record into the caller's Vector.
        m_errs = errMsgs;
        try {
            parser.parse(source);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            if (ex instanceof SAXParseException) {
                msg = getExceptionMessage((SAXParseException)ex);
            }
            errMsgs.addElement(new ErrorDesc(8, EJBIntrospectRSrc.getString(EJBIntrospectRSrc.STR_PARSER_ERROR) + msg, ex, Resources.getIC().getString(Resources.EJB_SPEC_DESC), m_errParagraph, StringMisc.toStringArray(EJBIntrospectRSrc.getString(EJBIntrospectRSrc.STR_XML_DESC))));
        }
        if (!m_resolvedDtd) {
            fatalError(new SAXParseException(EJBIntrospectRSrc.getIC().getString(EJBIntrospectRSrc.ERR_EXCEPTION_DOCTYPE_XML_STMT), null, null, 0,0));
                   
        } else {
            m_document = parser.getDocument();
            if (!m_usingAltDD) {
                m_jarDesc = new EJBJarDesc(m_cache, m_document.getDocumentElement(), jarMeta);
            }
            // getXML runs here against the new document; because checkForDoctypeInXML always sets
            // m_tmpVersionStr, this call does not change the dirty flag.
            if (m_meta != null) {
                m_meta.setValue("EJBDescriptor", getXML());
            }
        }
        // Detached so the caller's Vector is written only while init runs.
        m_errs = null;
    }


    /**
     * Puts the stored declaration in front when the serialized text does not already start with
     * one; the DOM does not expose the XML declaration as a node, so XMLStreamer never writes it.
     * For input starting with <?xml version="1.0"?>, the output begins with that line and then the
     * DOCTYPE.
     */
    private String checkForXMLVersion(String str) {
        StringBuffer buf = new StringBuffer(str);

        // If no xml version statement was recorded, use the default one and mark dirty
        if (m_tmpVersionStr == null) {
          m_tmpVersionStr = new String(m_xmlVersionString);
          setDirty(true);
        }

        if (!PatternMatcher.isMatch(str, m_startXMLPattern,true)) {
          buf.insert(0, m_tmpVersionStr);
          if (m_document != null) {
            m_document.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");
          }
        }
        // Trimming drops the newline XMLStreamer leaves after the last node.
        return buf.toString().trim();
    }
    

       
    /**
     * Reads the whole input into memory, so the given reader is fully consumed and a new
     * StringReader over the adjusted text is returned.
     */
    private Reader checkForDoctypeInXML(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        StreamHelper.copyOut(reader, writer);
        String str = writer.toString();
        StringBuffer buf = new StringBuffer(str);
        int ndx, end;
        m_docTypeStmt = m_doctypeXML;

        if (!PatternMatcher.isMatch(str, m_startXMLPattern, true)) {
          m_tmpVersionStr = new String(m_xmlVersionString);
          setDirty(true);
        } else {
          // The declaration is taken from the start of the text up to its first '>', plus a
          // newline.
          m_tmpVersionStr = str.substring(0, str.indexOf('>')+1);
          m_tmpVersionStr = m_tmpVersionStr + "\n"; 
        }

        // Without a DOCTYPE, m_doctypeXML goes right after the declaration's '>' or at position 0
        // when there is none; for "<?xml version=\"1.0\"?><ejb-jar>" it is inserted just before
        // "<ejb-jar>".
        if (!PatternMatcher.isMatch(str, m_doctypeXMLPattern, true)) {
            int insPos = 0;
            if (PatternMatcher.isMatch(str, m_startXMLPattern, true)) {
               ndx = str.indexOf(m_startXMLPrefix);
               int xmlStart = ndx;
               if (ndx >= 0) {
                 end = str.indexOf('>', xmlStart);
                 insPos = end+1;
               }
            }
            buf.insert(insPos, m_doctypeXML);
            m_versionStr = CURRENT_DTD_VERSION;
            m_addedDOCTYPE = true;
        } else {
           int docTypeStart;
           ndx = str.indexOf(m_doctypeXMLPrefix);
           if (ndx < 0) {
             ndx = str.indexOf(m_doctypeXMLPrefixSglQuote); // try the single quoted case
           }

           docTypeStart = ndx;
           if (ndx >= 0) {
             // For "...JavaBeans 1.1//EN", skipWhite lands on the first '1', indexOf finds the
             // "//" of "//EN", and revSkipWhite steps back over blanks to the second '1', so the
             // substring is "1.1".
             ndx = StringMisc.skipWhite(str, ndx+m_doctypeXMLPrefix.length());
             end = str.indexOf("//", ndx);
             end = StringMisc.revSkipWhite(str, end-1) ;
             m_versionStr = str.substring(ndx, end+1);
             if (m_versionStr == null) {
                throw new NullPointerException("Couldn't parse version str!");
             }
             // Keeps the input's own DOCTYPE up to its first '>' so that writing back reproduces
             // it.
             end = str.indexOf('>', docTypeStart);
             if (end > 0) {
               m_docTypeStmt = str.substring(docTypeStart, end+1);
             }

             m_addedDOCTYPE = false;
           }
           else {
              m_versionStr = CURRENT_DTD_VERSION;
              m_addedDOCTYPE = true;
           }
        }
        parseVersion(m_versionStr);
        // Trimming makes sure nothing comes before the XML declaration, which must start the
        // document.
        return new StringReader(buf.toString().trim());
    }

    /**
     * "1.1" gives 1 and 1, and "2.0" gives 2 and 0. Text without a dot, or with the dot first,
     * gives -1 for both, and so does any non-numeric part: "1.x" first sets major to 1, then the
     * catch sets both to -1.
     */
    private void parseVersion(String versionStr) {
        final int ndx = versionStr.indexOf('.');
        try {
           if (ndx > 0) {
             m_majorVersion = Integer.parseInt(versionStr.substring(0,ndx));
             m_minorVersion = Integer.parseInt(versionStr.substring(ndx+1));
           } else {
             m_minorVersion = -1;
             m_majorVersion = -1;
           }
        } catch (NumberFormatException e) {
           m_minorVersion = -1;
           m_majorVersion = -1;
        }
    }

    private String getExceptionMessage(SAXParseException exception) {
        String publicId = exception.getPublicId();
        String systemId = exception.getSystemId();
        int lineNumber = exception.getLineNumber();
        int columnNumber = exception.getColumnNumber();
        String location = "";
        if (publicId != null) {
            location = location + " '" + publicId + "'";
        }
        if (systemId != null) {
            location = location + " '" + systemId + "'";
        }
        if (lineNumber != -1) {
            if (m_addedDOCTYPE) { // if we added a DOCTYPE, we have to count it out
                lineNumber--;
            }
            location = location + " line " + lineNumber;
        }
        if (columnNumber != -1) {
            location = location + " column " + columnNumber;
        }
        Exception ex = exception;
        if (exception.getException() != null) {
            ex = exception;
        }
        String    msg = ex.getMessage();
        // Falls back to the exception class name when the parser gave no message.
        if (msg == null) {
            msg = "An XML error occurred: " + ex.getClass().getName() + ".";
        }
        if (location.length() > 0) {
            msg = msg + " Error location:" + location;
        }
        return msg;
    }

    /**
     * The new child goes before the first existing child whose tag appears in relativeTo; a null
     * list appends it.
     */
    private static Element addChild(Element elem, String childTag, String[] relativeTo) {
        return addChildBefore(elem, childTag, findRelativeChild(elem, relativeTo));
    }

    /**
     * The element is created by the parent's owner document, as insertBefore requires.
     */
    private static Element addChildBefore(Element elem, String childTag, Element relativeTo) {
        Document document = elem.getOwnerDocument();
        Element  child = document.createElement(childTag);
        return addChildBefore(elem, child, relativeTo);
    }

    /**
     * The parent's own preceding whitespace, e.g. "\n\t", gives the indentation; one more tab
     * makes "\n\t\t" for the child. With a relativeTo sibling, the child goes before it followed
     * by the new whitespace, so the old whitespace now leads the child and the new one leads the
     * sibling. Otherwise the whitespace and the child go in front of the parent's trailing
     * whitespace node, or at the very end when the last child is not whitespace.
     */
    private static Element addChildBefore(Element elem, Element child, Element relativeTo) {
        Document document = elem.getOwnerDocument();
        boolean  hasNonwhiteChildren = (findRelativeChild(elem, StringMisc.m_emptyStrArray) != null);
        Node     whitespace = getPrevWhitespaceNode(elem);

        String   origIndent = (whitespace == null) ? "\n" : whitespace.getNodeValue();

        // indent one more level
        whitespace = document.createTextNode(origIndent + "\t");
        // A copy is used for the sibling indentation because the first node now belongs to the
        // child; for text-valued children setElementText later overwrites the inner node.
        if (child.getFirstChild() == null) { // child is new: add whitespace before end tag
            child.appendChild(whitespace);
            whitespace = whitespace.cloneNode(true);
        }

        // add child with whitespace to match indentation
        if (relativeTo != null) {
            elem.insertBefore(child, relativeTo);
            elem.insertBefore(whitespace, relativeTo);
        } else {
            Node node = elem.getLastChild();
            if (node == null || !isWhitespace(node)) {
                node = null;
            }
            elem.insertBefore(whitespace, node);
            elem.insertBefore(child, node); // 'whitespace' inserted first in list
        }
        return child;
    }

    /**
     * Null tags mean append. An empty array means insert before the first element child. Otherwise
     * the result is the first child with any of the tags.
     */
    private static Element findRelativeChild(Element parent, String[] tags) {
        if (tags == null) {
            return null;
        }
        if (tags.length == 0) {
            Enumeration children = getChildren(parent);
            return (Element)children.nextElement();
        } else {
            Enumeration children = getChildren(parent, tags);
            return (Element)children.nextElement();
        }
    }

    /**
     * Only text nodes count; StringMisc.isWhitespace decides on their value.
     */
    private static boolean isWhitespace(Node node) {
        return node.getNodeType() == Node.TEXT_NODE && StringMisc.isWhitespace(node.getNodeValue());
    }

    /**
     * Returns the tags that may follow childTag inside elem. Null means append at the end, and an
     * empty array means insert first. Tags are compared ignoring case, and a tag not listed here
     * falls through to an empty array and so is also inserted first.
     */
    private static String[] getLegalFollowingTags(Element elem, String childTag) {
        Vector v = new Vector();
        String elemTag = elem.getTagName();

        if (childTag.equalsIgnoreCase("description")) {
            return StringMisc.m_emptyStrArray; // description always goes first
        }
        if (childTag.equalsIgnoreCase("security-role")) {
            return StringMisc.m_emptyStrArray; // security-role goes first
        }

    // For these tags the new child is always appended after its existing siblings.
    if (childTag.equalsIgnoreCase("ejb-client-jar")
     || childTag.equalsIgnoreCase("session")
     || childTag.equalsIgnoreCase("entity")
     || childTag.equalsIgnoreCase("field-name")
     ||	childTag.equalsIgnoreCase("env-entry-value")
     ||	childTag.equalsIgnoreCase("ejb-link")
     ||	childTag.equalsIgnoreCase("role-link")
     ||	childTag.equalsIgnoreCase("resource-ref")
     ||	childTag.equalsIgnoreCase("res-auth")
     ||	childTag.equalsIgnoreCase("method-param")
     ||	childTag.equalsIgnoreCase("method-params")
     ||	childTag.equalsIgnoreCase("container-transaction")
     ||	childTag.equalsIgnoreCase("trans-attribute"))
    {
      return null;
    }
    else
    if (childTag.equalsIgnoreCase("method"))
    {
      if (!elemTag.equalsIgnoreCase("container-transaction")) {
        return null; // only container-transaction may contain method
      }
      v.addElement("trans-attribute");
    }
    else
    if (childTag.equalsIgnoreCase("role-name"))
    {
      if (elemTag.equalsIgnoreCase("security-role")) {
        return null; // security-role contain role-name
      }
      else {
         getFollowingRoleName(v);
      }
    }
    else
    if (childTag.equalsIgnoreCase("security-role-ref")) {
      getFollowingRoleRef(v);
    }
    else
    if (childTag.equalsIgnoreCase("method-permission")) {
      v.addElement("container-transaction");
    }
    else
    if (childTag.equalsIgnoreCase("env-entry-name")) {
      getFollowingEnvPropName(v);
    }
    else
    if (childTag.equalsIgnoreCase("env-entry-type")) {
      getFollowingEnvPropType(v);
    }
    else
    if (childTag.equalsIgnoreCase("res-ref-name")) {
      getFollowingResourceRefName(v);
    }
    else
    if (childTag.equalsIgnoreCase("res-type")) {
      getFollowingResourceType(v);
    }
    else
    if (childTag.equalsIgnoreCase("env-entry")) {
      getFollowingEnvProp(v);
    }
    else
    if (childTag.equalsIgnoreCase("ejb-ref")) {
      getFollowingEJBRef(v);
    }
    else
    if (childTag.equalsIgnoreCase("ejb-ref-name")) {
      getFollowingEJBRefName(v);
    }
    else
    if (childTag.equalsIgnoreCase("display-name")) {
      getFollowingDisplayName(v);
    }
    else
    if (childTag.equalsIgnoreCase("small-icon")) {
      getFollowingSmallIcon(v);
    }
    else
    if (childTag.equalsIgnoreCase("large-icon")) {
      getFollowingLargeIcon(v);
    }
    else
    if (childTag.equalsIgnoreCase("enterprise-beans")) {
      getFollowingEnterpriseBeans(v);
    }
    else
    if (childTag.equalsIgnoreCase("assembly-descriptor")) {
      getFollowingAssemblyDesc(v);
    }
    else
    if (childTag.equalsIgnoreCase("ejb-ref-type")) {
      getFollowingEJBRefType(v);
    }
    else
    if ( childTag.equalsIgnoreCase("ejb-name")) {
      getFollowingEJBName(v);
    }
    else
    if (childTag.equalsIgnoreCase("home")) {
      getFollowingHome(v);
    }
    else
    if (childTag.equalsIgnoreCase("remote")) {
      getFollowingRemote(v);
    }
    else
    if (childTag.equalsIgnoreCase("ejb-class")) {
      getFollowingEJBClass(v);
    }
    else
    if (childTag.equalsIgnoreCase("persistence-type")) {
      getFollowingPersistenceType(v);
    }
    else
    if (childTag.equalsIgnoreCase("session-type")) {
      getFollowingSessionType(v);
    }
    else
    if (childTag.equalsIgnoreCase("transaction-type")) {
      getFollowingTransactionType(v);
    }
    else
    if (childTag.equalsIgnoreCase("prim-key-class")) {
      getFollowingPrimKeyClass(v);
    }
    else
    if (childTag.equalsIgnoreCase("reentrant")) {
      getFollowingReentrant(v);
    }
    else
    if (childTag.equalsIgnoreCase("cmp-field")) {
      getFollowingField(v);
    }
    else
    if (childTag.equalsIgnoreCase("primkey-field")) {
      getFollowingPrimKeyField(v);
    }
    else
    if (childTag.equalsIgnoreCase("method-intf")) {
      getFollowingMethodInterface(v);
    }
    else
    if (childTag.equalsIgnoreCase("method-name")) {
      getFollowingMethodName(v);
    }
    else
    if (childTag.equalsIgnoreCase("role-name")) {
      getFollowingRoleName(v);
    }

    return (String[])Misc.vectorToArray(v, stringClass!= null? stringClass: (stringClass = classForName( "java.lang.String")));
  }

    /**
     * Each getFollowing helper adds the tags that may come after its tag and calls the helper for
     * the next one, so the list grows to the end of the sequence; display-name yields small-icon,
     * large-icon, enterprise-beans, assembly-descriptor and ejb-client-jar.
     */
    private static void getFollowingDisplayName(Vector v) {
      v.addElement("small-icon");
      getFollowingSmallIcon(v);
    }
    
    private static void getFollowingSmallIcon(Vector v) {
      v.addElement("large-icon");
      getFollowingLargeIcon(v);
    }

    private static void getFollowingLargeIcon(Vector v) {
      v.addElement("enterprise-beans");
      getFollowingEnterpriseBeans(v);
    }
    private static void getFollowingEnterpriseBeans(Vector v) {
      v.addElement("assembly-descriptor");
      getFollowingAssemblyDesc(v);
    }

    /**
     * ejb-client-jar ends this top-level chain.
     */
    private static void getFollowingAssemblyDesc(Vector v) {
      v.addElement("ejb-client-jar");
    }

    private static void getFollowingEJBRefType(Vector v) {
      v.addElement("home");
      getFollowingHome(v);
    }
    /**
     * ejb-name is followed by home in a bean and by method-intf in a method, so both chains are
     * added; duplicate entries do no harm because only membership is tested.
     */
    private static void getFollowingEJBName(Vector v) {
      v.addElement("home");
      v.addElement("method-intf");
      getFollowingHome(v);
      getFollowingMethodInterface(v);
    }

    private static void getFollowingHome(Vector v) {
      v.addElement("remote");
      getFollowingRemote(v);
    }

    private static void getFollowingRemote(Vector v) {
      v.addElement("ejb-link");
      v.addElement("ejb-class");
      getFollowingEJBClass(v);
    }

    /**
     * For ejb-class the full list is session-type, transaction-type, persistence-type,
     * prim-key-class, reentrant, cmp-field, primkey-field, env-entry, ejb-ref, security-role-ref
     * and resource-ref.
     */
    private static void getFollowingEJBClass(Vector v) {
      v.addElement("session-type");
      v.addElement("transaction-type");
      v.addElement("persistence-type");
      getFollowingPersistenceType(v);
    }

    private static void getFollowingPersistenceType(Vector v) {
      v.addElement("prim-key-class");
      getFollowingPrimKeyClass(v);
    }

    /**
     * Yields transaction-type, env-entry, ejb-ref, security-role-ref and resource-ref.
     */
    private static void getFollowingSessionType(Vector v) {
      v.addElement("transaction-type");
      getFollowingTransactionType(v);
    }

     
    private static void getFollowingTransactionType(Vector v) {
      v.addElement("env-entry");
      getFollowingEnvProp(v);
    }

    private static void getFollowingPrimKeyClass(Vector v) {
      v.addElement("reentrant");
      getFollowingReentrant(v);
    }
    private static void getFollowingReentrant(Vector v) {
      v.addElement("cmp-field");
      getFollowingField(v);
    }
    private static void getFollowingField(Vector v) {
      v.addElement("primkey-field");
      getFollowingPrimKeyField(v);
    }

    private static void getFollowingPrimKeyField(Vector v) {
      v.addElement("env-entry");
      getFollowingEnvProp(v);
    }
    private static void getFollowingEnvProp(Vector v) {
      v.addElement("ejb-ref");
      getFollowingEJBRef(v);
    }
    private static void getFollowingEnvPropName(Vector v) {
      v.addElement("env-entry-type");
      getFollowingEnvPropType(v);
    }
    /**
     * env-entry-value ends the env-entry chain.
     */
    private static void getFollowingEnvPropType(Vector v) {
      v.addElement("env-entry-value");
    }
    private static void getFollowingEJBRef(Vector v) {
      v.addElement("security-role-ref");
      getFollowingRoleRef(v);
    }
    private static void getFollowingRoleRef(Vector v) {
      v.addElement("resource-ref");
    }
    private static void getFollowingEJBRefName(Vector v) {
      v.addElement("ejb-ref-type");
      getFollowingEJBRefType(v);
    }

    private static void getFollowingMethodInterface(Vector v) {
      v.addElement("method-name");
      getFollowingMethodName(v);
    }
    
    /**
     * method-params ends the method chain.
     */
    private static void getFollowingMethodName(Vector v) {
      v.addElement("method-params");
    }

    private static void getFollowingRoleName(Vector v) {
      v.addElement("method");
      v.addElement("role-link");
    }
    private static void getFollowingResourceRefName(Vector v) {
      v.addElement("res-type");
      getFollowingResourceType(v);
    }
    /**
     * res-auth ends the resource-ref chain.
     */
    private static void getFollowingResourceType(Vector v) {
      v.addElement("res-auth");
    }
    
    /**
     * Needs m_jarDesc, which is non-null only after a parse that resolved the DTD.
     */
    public void print(int indent) {
       System.out.println(Misc.getIndent(indent)+"EJBDeploymentDesc:");
       m_jarDesc.print(indent+1);
    }
    
    /**
     * Unknown codes give the number followed by " ???", e.g. 99 gives "99 ???".
     */
    static String getNodeTypeStr(int nodeType) { 
      switch (nodeType) {
        case Node.COMMENT_NODE:     return "COMMENT_NODE";
        case Node.ENTITY_REFERENCE_NODE:    return "ENTITY_REFERENCE_NODE"; 
        case Node.CDATA_SECTION_NODE:       return "CDATA_SECTION_NODE"; 
        case Node.DOCUMENT_NODE:            return "DOCUMENT_NODE"; 
        case Node.ELEMENT_NODE:             return "ELEMENT_NODE";
        case Node.ENTITY_NODE:              return "ENTITY_NODE";
        case Node.NOTATION_NODE:            return "NOTATION_NODE";
        case Node.DOCUMENT_TYPE_NODE:       return "DOCUMENT_TYPE_NODE";
        case Node.DOCUMENT_FRAGMENT_NODE:   return "DOCUMENT_FRAGMENT_NODE";
        case Node.TEXT_NODE:                return "TEXT_NODE ";
        case Node.ATTRIBUTE_NODE:           return "ATTRIBUTE_NODE";
        case Node.PROCESSING_INSTRUCTION_NODE:return "PROCESSING_INSTRUCTION_NODE";
      }
      return nodeType+" ???"; 
    }
  /**
   * Filled on first use by the vectorToArray calls and reused afterwards.
   */
  static Class stringClass;
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so callers need no throws
   * clause.
   */
  static Class classForName(String className)
  {
   try { return Class.forName(className); } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
   }
  }
     /**
      * Inner, not static, so writeNode can read the enclosing descriptor's m_docTypeStmt.
      */
     private class XMLStreamer {
      public void write(Document desc, String fileName) throws FileNotFoundException, IOException {
        write(desc, new File (fileName));
      }

      public void write(Document desc, File file) throws FileNotFoundException, IOException 
      {
        FileOutputStream stream = new FileOutputStream (file);
        write(desc, stream);
        stream.close();
      }

      /**
       * The PrintWriter is flushed by write(Document, Writer) but not closed.
       */
      public void write (Document desc, OutputStream output) 
      {
        write(desc, new PrintWriter (output));
      }

      /**
       * A PrintWriter is used as is; the writer is flushed but never closed, so the caller still
       * owns it.
       */
      public void write(Document desc, Writer writer) 
      {
        PrintWriter pwriter;
        if (!(writer instanceof PrintWriter)) {
            pwriter = new PrintWriter(writer);
        } else {
            pwriter = (PrintWriter)writer;
        }
        writeNode(pwriter, desc);
        pwriter.flush();
      }

      // Writes the node and its children; attributes are not written
      private void writeNode(PrintWriter output, Node node) {
        if (node == null) return;

        int  nodeType = node.getNodeType ();
        String nodeName = node.getNodeName();
        switch (nodeType) {
          case Node.TEXT_NODE:
            // '&' must be replaced before '<', or the '&' of the new "&lt;" would become
            // "&amp;lt;".
            output.print(node.getNodeValue().replace("&", "&amp;").replace("<", "&lt;"));
            break;

          case Node.ELEMENT_NODE:
            output.print("<"+nodeName+">");
            break;

          case Node.PROCESSING_INSTRUCTION_NODE:
            // Processing instructions end with a newline, unlike elements and text.
            output.println("<?"+nodeName+" "+node.getNodeValue()+"?>");
            break;

          case Node.COMMENT_NODE:
            output.print("<!--"+node.getNodeValue()+"-->");
            break;

          case Node.DOCUMENT_NODE:
            break;

          case Node.DOCUMENT_TYPE_NODE:
            // The stored statement is written instead of rebuilding the DOCTYPE from the DOM.
            output.println(m_docTypeStmt);
            break;

          case Node.CDATA_SECTION_NODE:
            output.print("<![CDATA["+node.getNodeValue()+"]]>");
            break;

          case Node.ENTITY_REFERENCE_NODE:
          case Node.ENTITY_NODE:
          case Node.NOTATION_NODE:
          case Node.DOCUMENT_FRAGMENT_NODE:
          case Node.ATTRIBUTE_NODE:
          default:
            // Only a warning goes to standard output; the loop below still writes the children of
            // a skipped node.
            System.out.println("XMLStreamer:Warning: skipping XML node of type: "+getNodeTypeStr(nodeType));
            break;
        }

        NodeList list = node.getChildNodes();

        int nc;
        for (nc = 0; nc < list.getLength(); nc++) {
          writeNode(output, list.item(nc));
        }

        if (nodeType == Node.ELEMENT_NODE) {
          output.print("</"+nodeName+">");
        }
      }
    }

}
