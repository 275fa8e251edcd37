/*
 * Builds the runtime metadata tree for an EJB jar and one EJBDeployState per bean from two JDOM
 * documents: the standard ejb-jar descriptor (the DD steps) and a vendor deployment plan (the DP
 * steps). process() runs fixed phases. The DD is read into AgMetaData and side maps keyed by EJB
 * name. Bean, home and component classes are then introspected through the class loader. Security
 * roles, method permissions and exclusions are applied, plan settings, table mappings and relation
 * SQL are merged, and container transactions are applied last. The shared HashMaps carry data from
 * one phase to the next, so the phase order must not change.
 */
package com.syrorio.srvtools.deploy.ejb;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.shr.ejb2.api.AgiEJBSqlHandler;
import com.syrorio.shr.ejb2.api.AgiEntityRowInfo;
import com.syrorio.shr.ejb2.sql.AgoRowInfo;
import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.srvtools.deploy.AgiDeployInfo;
import com.syrorio.srvtools.deploy.AgoDeploymentException;
import com.syrorio.srvtools.deploy.AgoEJBReference;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class EJBDeploymentResolver extends DeploymentResolver implements EJBDDConstants, EJBDPConstants
{
  /**
   * Each SDD_ array lists the descriptor texts that are accepted, and the MD_ array of the same
   * suffix holds, at the same index, the int written to metadata by convertDDtoMD. For example
   * "Stateful" at index 0 becomes MD_SESSION_TYPE[0] = 1. Each pair must keep the same length and
   * order.
   */
  static final String[] SDD_TRANSACTION_TYPE = {"Bean", "Container"};
  static final int[] MD_TRANSACTION_TYPE = {0, 1};
  static final String[] SDD_SESSION_TYPE = {"Stateful", "Stateless"};
  static final int[] MD_SESSION_TYPE = {1, 0};
  static final String[] SDD_ACKNOWLEDGE_MODE = {"Auto-acknowledge", "Dups-ok-acknowledge"};
  static final int[] MD_ACKNOWLEDGE_MODE = {1, 3};
  static final String[] SDD_SUBSCRIPTION_DURABILITY = { "Durable", "NonDurable"};
  static final int[] MD_SUBSCRIPTION_DURABILITY = { 1, 0};
  static final String[] SDD_DESTINATION_TYPE = { "javax.jms.Queue", "javax.jms.Topic"};
  static final int[] MD_DESTINATION_TYPE = { 0, 1};
  static final String[] SDD_CMR_FIELD_TYPE = {"java.util.Set", "java.util.Collection"};
  static final int[] MD_CMR_FIELD_TYPE = {1, 2};



  /**
   * Only stores the names; nothing is parsed until process() runs. The jar name goes into every
   * AgoEJBReference, and the display name into every deployment error.
   */
  public EJBDeploymentResolver(String jarName, String displayName)
  {
    m_jarName = jarName;
    m_displayName = displayName;
  }

  /**
   * Returns null until process() has created the root entry.
   */
  public AgMetaData getMetaData()
  {
    return m_mdRoot;
  }

  /**
   * The states are created in introspect, one for each bean kept in m_beans. HashMap order
   * applies, not descriptor order.
   */
  public Collection getDeployStates()
  {
    return m_deployStates.values();
  }
  
  /**
   * Returns null for an unknown name. Callers here either skip the bean or report UNKNOWN_EJB_ERR.
   */
  public EJBDeployState getDeployState(String ejbName)
  {
    return (EJBDeployState) m_deployStates.get(ejbName);
  }

  /**
   * Builds one reference per session or entity bean, carrying the jar name and the JNDI names that
   * doRMIBeanDP copied onto the state. The list follows HashMap iteration order.
   */
  public List getEJBReferences()
  throws AgoDeploymentException
  {
    if (null == m_deployStates)
    {
      return null;
    }
  
    ArrayList refs = new ArrayList(m_deployStates.size());
    Iterator itr = m_deployStates.entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry entry = (Map.Entry) itr.next();
      EJBDeployState deployState = (EJBDeployState) entry.getValue();
      // Message-driven beans go through doMessageBeanDP, which never calls doRMIBeanDP, so they
      // carry no JNDI names to publish.
      if (deployState.isMessageDrivenBean())
      {
        continue;
      }
      AgoEJBReference ejbRef = new AgoEJBReference(deployState.getEJBName(), m_jarName, 
                                                   deployState.getRemoteJNDIName(), deployState.getLocalJNDIName());
      refs.add(ejbRef);
    }
  
    return refs;
  } 

  /**
   * Must run after the DD document, the plan root and the class loader are available. The 1.1
   * finder parsing during introspect already reads the plan.
   */
  protected void process() throws AgoDeploymentException
  {
    // Every later phase attaches its children under this root, so it must exist before doDD.
    m_mdRoot = new AgMetaData("EJBRuntimeInfo");
    m_mdRoot.setValue("EJBContainerVersion", 2);

    m_ddRootElement = m_ddDocument.getRootElement();

    // A DD without DOCTYPE, or with any other public ID, is treated as a 2.x descriptor. The 1.1
    // flag later forces EJBBeanSecVersion 1 and CMP version "1.x".
    String publicID = (null == m_ddDocument.getDocType()) ? null : m_ddDocument.getDocType().getPublicID();
    if ((null != publicID) && (publicID.indexOf("DTD Enterprise JavaBeans 1.1") >= 0) )
    {
      m_is11DD = true;
    }
    
    // doDD fills m_beans, m_cmp, m_cmr, m_pks and m_queries, which introspect reads. introspect
    // creates the deploy states that getMethodList needs in the assembly step. That step also
    // builds m_securityRoleList, which doRoleMappingDP reads inside doDP. complete needs the
    // persistence infos made by doDP.
    doDD();
    introspect();
    doAssemblyDescriptorDD();
    doDP();
    complete();
  }

  /**
   * Relationships are read after the beans. Order numbers are assigned only after every relation
   * role has been grouped per bean by addRelationMeta.
   */
  private void doDD() throws AgoDeploymentException
  {

    doBeansListDD(m_ddRootElement.getChild("enterprise-beans"));
    doRelationshipsDD(m_ddRootElement.getChild("relationships"));
    assignRelationOrderNumber();

    doEJBClientJarDD(m_ddRootElement.getChild("ejb-client-jar"));

  }

  /**
   * Every child element of enterprise-beans is treated as a bean, and its tag name decides the
   * type in doBeanDD. The EJBBean entries are added in document order under a single EJBBeans
   * entry on the root.
   */
  private void doBeansListDD(Element eltEnterpriseBeans) throws AgoDeploymentException
  {

    AgMetaData meta = new AgMetaData("EJBBeans");
    List list = eltEnterpriseBeans.getChildren();
    Element bean;
    AgMetaData md;
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      bean = (Element) list.get(i);
      md = new AgMetaData("EJBBean");
      doBeanDD(bean, md);
      meta.addChild(md);
    }
    m_mdRoot.addChild(meta);

  }

  /**
   * Each ejb-relation yields two EJBRelation entries, one per role, both carrying the relation's
   * position as EJBRelationID. For example, the third relation gives ID 2 to both entries. The
   * EJBPersistenceInfo entry created here is reused by doPersistenceInfoDP.
   */
  private void doRelationshipsDD(Element relationships) throws AgoDeploymentException
  {

    if (null == relationships)
    {
      return;// normal
    }
    m_persistInfo = new AgMetaData("EJBPersistenceInfo");
    m_mdRoot.addChild(m_persistInfo);
    AgMetaData relationsMeta = new AgMetaData("EJBRelationList");
    m_persistInfo.addChild(relationsMeta);
    List list = relationships.getChildren();
    AgMetaData md1;
    AgMetaData md2;
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      md1 = new AgMetaData("EJBRelation");
      md2 = new AgMetaData("EJBRelation");
      md1.setValue("EJBRelationID", i);
      md2.setValue("EJBRelationID", i);
      doEjbRelationPairDD((Element) list.get(i), md1, md2);
      relationsMeta.addChild(md1);
      relationsMeta.addChild(md2);
    }
  }

  /**
   * setup m_securityRoleList, fix up m_deployStates
   */
  private void doAssemblyDescriptorDD() throws AgoDeploymentException
  {

    Element descriptor = m_ddRootElement.getChild("assembly-descriptor");
    if (null == descriptor)
    {
      return;
    }
    List listRoles = descriptor.getChildren("security-role");
    String strName;
    for (int i = 0; i < listRoles.size(); i++)
    {
      Element temp = (Element) listRoles.get(i);
      strName = temp.getChildTextTrim("role-name");
      // A repeated role name is appended twice. In the lookup map of
      // doMethodPermissionExcludeListStep1 the later position wins, so for [A, B, A] the name A
      // maps to index 2.
      m_securityRoleList.add(strName);
    }
    int size = m_securityRoleList.size();
    m_mdRoot.setValue("EJBRolesArray", (String[]) m_securityRoleList.toArray(new String[size]));
    doMethodPermissionStep1(descriptor);
    doExcludeListStep1(descriptor);

  }

  /**
   * For each method-permission, either marks every matched method as unchecked or hands it the set
   * of role indices. Role names that no security-role declares are dropped silently. For example,
   * with roles [admin, user], a permission naming user and admin yields the set {1, 0}.
   */
  private void doMethodPermissionStep1(Element descriptor) throws AgoDeploymentException
  {
    // build security role map
    HashMap mapSecurityRole = new HashMap();
    int size = m_securityRoleList.size();
    for (int i = 0; i < size; i++)
    {
      mapSecurityRole.put((String) m_securityRoleList.get(i), new Integer(i));
    }

    List listMethodPermission = descriptor.getChildren("method-permission");
    Element roleName;
    for (int i = 0; i < listMethodPermission.size(); i++)
    {
      Element el = (Element) listMethodPermission.get(i);
      // When an unchecked element is present, role-name children are not read at all, and
      // setRoleIndex stays null for that permission.
      Element unchecked = el.getChild("unchecked");

      HashSet setRoleIndex = null;
      if (null == unchecked)
      {
        List listRoleName = el.getChildren("role-name");
        int size1 = listRoleName.size();
        setRoleIndex = new HashSet(size1);
        for (int j = 0; j < size1; j++)
        {
          roleName = (Element) listRoleName.get(j);
          String strRoleName = roleName.getTextTrim();
          Integer roleIndex = (Integer) mapSecurityRole.get(strRoleName);
          if (roleIndex != null)
          {
            setRoleIndex.add(roleIndex);
          }
        }
      }

      List listMethod = el.getChildren("method");
      int size1 = listMethod.size();
      for (int j = 0; j < size1; j++)
      {
        Element elMethod = (Element) listMethod.get(j);
        List methods = getMethodList(elMethod);
        int sz = methods.size();
        for (int k = 0; k < sz; k++)
        {
          EJBMethodInfo minfo = (EJBMethodInfo) methods.get(k);
          if (null == unchecked)
          {
            // The same HashSet instance is passed to every method matched by this permission
            // element.
            minfo.addRoles(setRoleIndex);
          }
          else
          {
            minfo.setUnchecked();
          }
        }
      }
    }
  }

  /**
   * Turns a DD method element into the matching EJBMethodInfo objects of the bean's deploy state.
   * The method name "*" selects all public methods of the given interface, and method-intf may be
   * absent. Otherwise the name and the optional method-params select the methods, with params left
   * null when there is no method-params element. The deploy states must already exist.
   */
  private List getMethodList(Element method) throws AgoDeploymentException
  {
    String ejbName = method.getChildTextTrim("ejb-name");
    String methodName = method.getChildTextTrim("method-name");
    String iface = method.getChildTextTrim("method-intf");
    EJBDeployState state = getDeployState(ejbName);
    if (state == null)
    {
      // An ejb-name that has no deploy state is reported as an unknown EJB.
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName, null, m_displayName);
    }

    List listMethodInfo = null;
    if (methodName.equals("*"))
    {
      listMethodInfo = state.getPublicMethodInfos(iface);
    }
    else
    {
      Element elMethodParams = method.getChild("method-params");
      String[] methodParams = null;
      if (elMethodParams != null)
      {
        methodParams = getStringArray(elMethodParams, "method-param");
      }
      listMethodInfo = state.getPublicMethodInfos(methodName, methodParams, iface);
    }
    return listMethodInfo;
  }

  /**
   * Only flags the methods. handleRoles later gives a flagged method an access-control entry that
   * carries just its method index, with no roles and no unchecked flag. The exclude flag is
   * checked before the unchecked flag there, so exclusion takes priority over any permission.
   */
  private void doExcludeListStep1(Element descriptor)
  throws AgoDeploymentException
  {

    Element elExcludeList = descriptor.getChild("exclude-list");
    if (null == elExcludeList)
    {
      return;
    }
    List listMethod = elExcludeList.getChildren("method");
    Element elMethod;
    List methods;
    int size = listMethod.size();
    for (int i = 0; i < size; i++)
    {
      elMethod = (Element) listMethod.get(i);
      methods = getMethodList(elMethod);
      for (int j = 0; j < methods.size(); j++)
      {
        ((EJBMethodInfo) methods.get(j)).setExclude(true);
      }
    }
  }

  private void doEJBClientJarDD(Element jar)
  {

  }

  /**
   * Converts one ejb-relation into the two role entries. Both are registered per source bean and
   * per "bean:cmr" pair, and CMR fields are recorded in m_cmr for introspection. Only the first
   * two ejb-relationship-role children are read, so at least two must be present.
   */
  private void doEjbRelationPairDD(Element ejbRelation, AgMetaData md1, AgMetaData md2) throws AgoDeploymentException
  {

    String relationName = ejbRelation.getChildTextTrim("ejb-relation-name");
    if (null != relationName)
    {
      md1.setValue("EJBRelationName", relationName);
      md2.setValue("EJBRelationName", relationName);
    }

    List li = ejbRelation.getChildren("ejb-relationship-role");
    Element eltRole1 = (Element) li.get(0);
    Element eltRole2 = (Element) li.get(1);

    String ddMult1 = eltRole1.getChildTextTrim("multiplicity");
    String ddMult2 = eltRole2.getChildTextTrim("multiplicity");

    // Only the exact text "One" counts as one. Any other value, absent included, is treated as
    // many.
    boolean role1isOne = "One".equals(ddMult1);
    boolean role2isOne = "One".equals(ddMult2);

    int mdMult1 = 0;
    int mdMult2 = 0;

    // The codes are 3 for one-to-one and 6 for many-to-many. Otherwise the role whose own side is
    // One gets 4 and its partner 5; for One/Many, role1 gets 4 and role2 gets 5.
    if (role1isOne)
    {
      if (role2isOne)
      {
        mdMult1 = 3;
        mdMult2 = 3;
      }
      else
      {
        mdMult1 = 4;
        mdMult2 = 5;
      }
    }
    else
    {
      if (role2isOne)
      {
        mdMult1 = 5;
        mdMult2 = 4;
      }
      else
      {
        mdMult1 = 6;
        mdMult2 = 6;
      }
    }

    md1.setValue("EJBRelationMultiplicity", mdMult1);
    md2.setValue("EJBRelationMultiplicity", mdMult2);

    boolean cascadeDelete = false;
    // Codes 4 and 6 are exactly the cases where the other role is not One, so cascade-delete is
    // accepted only when the partner side is One.
    if (null != eltRole1.getChild("cascade-delete"))
    {
      cascadeDelete = true;
      if ((mdMult1 == 6)
          || (mdMult1 == 4)
          )
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.NO_CASCADE_DELETE_ERR, m_displayName);
      }
    }
    md1.setValue("EJBRelationCascadeDelete", cascadeDelete);

    cascadeDelete = false;
    if (null != eltRole2.getChild("cascade-delete"))
    {
      cascadeDelete = true;
      if ((mdMult2 == 6)
          || (mdMult2 == 4)
          )
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.NO_CASCADE_DELETE_ERR, m_displayName);
      }
    }
    md2.setValue("EJBRelationCascadeDelete", cascadeDelete);

    // This bean name becomes EJBRelationFromEJB, which is the key used later by locateTableMeta
    // and locateSQLHandler, and it groups the entry in m_relations.
    String name1 =
      eltRole1.getChild("relationship-role-source").getChildTextTrim("ejb-name");
    md1.setValue("EJBRelationFromEJB", name1);
    addRelationMeta(name1, md1);

    String name2 =
      eltRole2.getChild("relationship-role-source").getChildTextTrim("ejb-name");
    md2.setValue("EJBRelationFromEJB", name2);
    addRelationMeta(name2, md2);

    boolean role1HasCMRField = false;
    boolean role2HasCMRField = false;
    String cmrFieldName;
    Element elt;

    // The pair is registered under role1's own "bean:field" key with its own entry first.
    // cmr-field-type "java.util.Set" maps to 1 and "java.util.Collection" to 2; other text maps to
    // -1, and an absent type leaves the property unset. m_cmr maps bean to field name to entry,
    // and introspect passes it to resolve20BeanMethods.
    elt = eltRole1.getChild("cmr-field");
    if (elt != null)
    {
      cmrFieldName = elt.getChildTextTrim("cmr-field-name");
      md1.setValue("EJBRelationFieldName", cmrFieldName);
      putRelationPairMeta(name1, cmrFieldName, md1, md2);
      convertDDtoMD(elt, md1, "cmr-field-type", "EJBRelationCollectionType",
                    SDD_CMR_FIELD_TYPE, MD_CMR_FIELD_TYPE, -1);
      role1HasCMRField = true;
      HashMap cmrMap = (HashMap) m_cmr.get(name1);
      if (null == cmrMap)
      {
        cmrMap = new HashMap();
        m_cmr.put(name1, cmrMap);
      }
      cmrMap.put(cmrFieldName, md1);
    }

    // This mirrors role1, with role2's entry first in its own pair.
    elt = eltRole2.getChild("cmr-field");
    if (elt != null)
    {
      cmrFieldName = elt.getChildTextTrim("cmr-field-name");
      md2.setValue("EJBRelationFieldName", cmrFieldName);
      putRelationPairMeta(name2, cmrFieldName, md2, md1);
      convertDDtoMD(elt, md2, "cmr-field-type", "EJBRelationCollectionType",
                    SDD_CMR_FIELD_TYPE, MD_CMR_FIELD_TYPE, -1);
      role2HasCMRField = true;
      HashMap cmrMap = (HashMap) m_cmr.get(name2);
      if (null == cmrMap)
      {
        cmrMap = new HashMap();
        m_cmr.put(name2, cmrMap);
      }
      cmrMap.put(cmrFieldName, md2);
    }

    // If both roles have CMR fields, both directions become 8. If only one does, that side gets 7
    // and the other -1. A relation with no CMR field on either side is rejected as a system error.
    int dir1 = -1;
    int dir2 = -1;
    if (role1HasCMRField)
    {
      if (role2HasCMRField)
      {
        dir1 = 8;
        dir2 = 8;
      }
      else
      {
        dir1 = 7;
        dir2 = -1;
      }
    }
    else
    {
      if (role2HasCMRField)
      {
        dir1 = -1;
        dir2 = 7;
      }
      else
      { // not possible
        DeployEJBUtil.throwDeploymentEx(EJBResources.SYSTEM_ERR, m_displayName);
      }
    }
    md1.setValue("EJBRelationDirection", dir1);
    md2.setValue("EJBRelationDirection", dir2);

  }

  /**
   * Keeps each bean's relation entries in descriptor order, because assignRelationOrderNumber
   * numbers them by position. A self-relation adds two entries to the same bean's list.
   */
  private void addRelationMeta(String fromEJBName, AgMetaData meta)
  {
    ArrayList beanRelations = (ArrayList) m_relations.get(fromEJBName);
    if (beanRelations == null)
    {
      beanRelations = new ArrayList();
      m_relations.put(fromEJBName, beanRelations);
    }

    beanRelations.add(meta);

  }

  /**
   * The key is bean name, colon, CMR field name, as in "Order:lineItems". It returns {own entry,
   * partner entry} as stored by putRelationPairMeta, or null when that role declared no such CMR
   * field.
   */
  private AgMetaData[] getRelationPairMeta(String sourceEJBName, String cmrName)
  {
    String key = new StringBuffer().append(sourceEJBName).append(":").append(cmrName).toString();
    return (AgMetaData[]) m_relationPair.get(key);
  }

  private void putRelationPairMeta(String sourceEJBName, String cmrName, AgMetaData myMeta, AgMetaData partnerMeta)
  {
    String key = new StringBuffer().append(sourceEJBName).append(":").append(cmrName).toString();
    AgMetaData[] data = new AgMetaData[] {myMeta, partnerMeta};
    m_relationPair.put(key, data);
  }

  /**
   * The tag name sets EJBBeanType: 0 for session, 1 for entity, 2 for message-driven; any other
   * tag is rejected. Each bean goes into m_beans under its ejb-name. A repeated ejb-name replaces
   * the map entry, while both entries stay under EJBBeans.
   */
  private void doBeanDD(Element eltBean, AgMetaData mdBean) throws AgoDeploymentException
  {

    String beanName = eltBean.getChildTextTrim("ejb-name");
    mdBean.setValue("EJBName", beanName);
    String strBeanType = eltBean.getName();
    int beanType = 0;
    if (strBeanType.equals("session"))
    { // session
      beanType = 0;
    }
    else if (strBeanType.equals("entity"))
    { // entity
      beanType = 1;
    }
    else if (strBeanType.equals("message-driven"))
    { // message driven
      beanType = 2;
    }
    else
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, strBeanType, null, m_displayName);
    }
    mdBean.setValue("EJBBeanType", beanType);
    int version = 2;
    if (m_is11DD)
    {
      version = 1;
    }
    // A 1.1 descriptor gives security version 1, and everything else gives 2.
    mdBean.setValue("EJBBeanSecVersion", version);
    String beanClass = eltBean.getChildTextTrim("ejb-class");
    mdBean.setValue("EJBBeanClass", beanClass);
    // Only session and entity beans go through doRMIBeanCommonDD, so only they get home and
    // component classes and an EJBRoleRefs entry.
    switch (beanType)
    {
      case 0:
        doRMIBeanCommonDD(eltBean, mdBean);
        doSessionBeanDD(eltBean, mdBean);
        m_beans.put(beanName, mdBean);
        break;
      case 1:
        doRMIBeanCommonDD(eltBean, mdBean);
        doEntityBeanDD(eltBean, beanName, mdBean);
        m_beans.put(beanName, mdBean);
        break;
      case 2:
        doMessageBeanDD(eltBean, mdBean);
        m_beans.put(beanName, mdBean);
        break;
      default:
        break;
    }
    // The run-as, environment and reference entries are added for every bean type, after its
    // type-specific entries.
    doBeanCommonDD(eltBean, mdBean);
  }

  /**
   * home and remote must appear together, and so must local-home and local; a lone half is
   * reported as missing. At least one complete pair is required. Security role refs are read here,
   * so only beans that pass through this method get them.
   */
  private void doRMIBeanCommonDD(Element bean, AgMetaData meta) throws AgoDeploymentException
  {
    boolean foundOne = false;

    Element elt = bean.getChild("home");
    String s = bean.getChildTextTrim("remote");
    if (elt != null)
    {
      meta.setValue("EJBRemoteHomeInterfaceClass", elt.getText());
      if (null == s)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                        "remote interface",
                                        null, m_displayName);
      }
      meta.setValue("EJBRemoteComponentInterfaceClass", s);
      foundOne = true;
    }
    else if (null != s)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                      "home interface",
                                      null, m_displayName);
    }

    elt = bean.getChild("local-home");
    s = bean.getChildTextTrim("local");
    if (elt != null)
    {
      meta.setValue("EJBLocalHomeInterfaceClass", elt.getText());
      if (null == s)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                        "local interface",
                                        null, m_displayName);
      }
      meta.setValue("EJBLocalComponentInterfaceClass", s);
      foundOne = true;
    }
    else if (null != s)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                      "local home interface",
                                      null, m_displayName);
    }

    if (!foundOne)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                      "local/remote",
                                      null, m_displayName);
    }
    doSecurityRoleRefDD(bean, meta);

  }

  /**
   * transaction-type "Bean" becomes 0 and "Container" becomes 1, and session-type "Stateful"
   * becomes 1 and "Stateless" becomes 0. Unmatched text gives -1, and an absent element leaves the
   * property unset. introspect then reads a default of -1 for the transaction type.
   */
  private void doSessionBeanDD(Element bean, AgMetaData meta)
  {

    convertDDtoMD(bean, meta, "transaction-type", "EJBTransactionType",
                  SDD_TRANSACTION_TYPE, MD_TRANSACTION_TYPE, -1);
    convertDDtoMD(bean, meta, "session-type", "EJBSessionType",
                  SDD_SESSION_TYPE, MD_SESSION_TYPE, -1);

  }

  /**
   * Records the persistence flags and the CMP version for an entity bean. It also fills m_cmp with
   * its cmp-field names, m_pks with its primkey-field, and m_queries with one QueryInfo per query
   * element, all keyed by bean name. These are read later by introspect, doTableDP and isPartOfPK.
   */
  private void doEntityBeanDD(Element eltBean, String beanName, AgMetaData mdBean)
  throws AgoDeploymentException
  {

    String s = eltBean.getChildTextTrim("persistence-type");
    // Only the exact text "Container" marks the bean container-managed. "Bean", other text and an
    // absent element all give false.
    if ("Container".equals(s))
    {
      mdBean.setValue("ContainerManaged", true);
    }
    else
    {
      mdBean.setValue("ContainerManaged", false);
    }

    mdBean.setValue("EJBPrimaryKeyClass", eltBean.getChildTextTrim("prim-key-class"));

    s = eltBean.getChildTextTrim("reentrant");
    if ("True".equals(s))
    {
      mdBean.setValue("EJBReentrant", true);
    }
    else
    {
      mdBean.setValue("EJBReentrant", false);
    }

    // A 1.1 descriptor always gives "1.x". A 2.x descriptor defaults to "2.x" and accepts only
    // "1.x" or "2.x" in cmp-version; any other value is a bad-type error.
    String cmp_version = "1.x";
    if (!m_is11DD)
    {
      cmp_version = "2.x";
      s = eltBean.getChildTextTrim("cmp-version");
      if (null != s)
      {
        if ("1.x".equals(s))
        {
          cmp_version = "1.x";
        }
        else if (!"2.x".equals(s))
        {
          DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, s, null, m_displayName);
        }
      }
    }

    mdBean.setValue("EJBCmpVersion", cmp_version);

    s = eltBean.getChildTextTrim("abstract-schema-name");
    if (null != s)
    {
      mdBean.setValue("PersistenceSchemaName", s);
    }

    List list = eltBean.getChildren("cmp-field");
    // The set is created only when the first cmp-field appears, so beans without CMP fields have
    // no m_cmp entry and introspect passes null for them.
    HashSet cmpSet = (HashSet) m_cmp.get(beanName);
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      String fieldName = ((Element)list.get(i)).getChildTextTrim("field-name");
      if (cmpSet == null)
      {
        cmpSet = new HashSet();
        m_cmp.put(beanName, cmpSet);
      }
      cmpSet.add(fieldName);
    }

    String primkey = eltBean.getChildTextTrim("primkey-field");
    if (primkey != null)
    {
      // The entry is stored as a String. isPartOfPK tells it apart from the ArrayList it caches
      // for compound keys.
      m_pks.put(beanName, primkey);
    }

    list = eltBean.getChildren("query");
    for (int i = 0; i < list.size(); i++)
    {
      // create a query info
      Element queryElement = (Element)list.get(i);
      Element queryMethodElement = queryElement.getChild("query-method");
      String methodName = queryMethodElement.getChildTextTrim("method-name");
      String intf = queryMethodElement.getChildTextTrim("method-intf");

      // query-method must contain a method-params element, even an empty one, because its children
      // are read without a null check.
      Element paramsElement = queryMethodElement.getChild("method-params");
      List li = paramsElement.getChildren("method-param");
      String[] strsParam = new String[li.size()];
      for (int j = 0; j < li.size(); j++)
      {
        Element temp = (Element)li.get(j);
        strsParam[j] = temp.getTextTrim();
      }

      String strLocal = queryElement.getChildTextTrim("result-type-mapping");
      boolean ifLocal = true;
      // Only "Remote", in any case, makes the query return remote objects. An absent mapping or
      // any other text gives local results.
      if (strLocal != null && strLocal.equalsIgnoreCase("Remote"))
      {
        ifLocal = false;
      }
      String ql = queryElement.getChildTextTrim("ejb-ql");
      QueryInfo query = new QueryInfo(methodName, strsParam, intf, ifLocal, ql);

      ArrayList queriesList = (ArrayList)m_queries.get(beanName);
      if (null == queriesList)
      {
        queriesList = new ArrayList();
        m_queries.put(beanName, queriesList);
      }
      queriesList.add(query);
    }

  }

  /**
   * transaction-type uses the same mapping as session beans. acknowledge-mode "Auto-acknowledge"
   * becomes 1 and "Dups-ok-acknowledge" becomes 3. The selector is stored even when null.
   */
  private void doMessageBeanDD(Element bean, AgMetaData meta)
  {

    convertDDtoMD(bean, meta, "transaction-type", "EJBTransactionType",
                  SDD_TRANSACTION_TYPE, MD_TRANSACTION_TYPE, -1);

    meta.setValue("EJBMessageSelector", bean.getChildTextTrim("message-selector"));

    convertDDtoMD(bean, meta, "acknowledge-mode", "EJBMessageAcknowledgeMode",
                  SDD_ACKNOWLEDGE_MODE, MD_ACKNOWLEDGE_MODE, -1);

    Element eltDest = bean.getChild("message-driven-destination");
    if (null == eltDest)
    {
      return;
    }
    // destination-type "javax.jms.Queue" becomes 0 and "javax.jms.Topic" becomes 1.
    // subscription-durability "Durable" becomes 1 and "NonDurable" becomes 0. None of these is set
    // when message-driven-destination is absent.
    convertDDtoMD(eltDest, meta, "destination-type", "EJBMessageDestinationType",
                  SDD_DESTINATION_TYPE, MD_DESTINATION_TYPE, -1);

    convertDDtoMD(eltDest, meta, "subscription-durability",
                  "EJBMessageDurableSubscription", SDD_SUBSCRIPTION_DURABILITY,
                  MD_SUBSCRIPTION_DURABILITY, -1);

  }

  /**
   * Each step adds a child container that the matching plan step later merges into by name.
   */
  private void doBeanCommonDD(Element bean, AgMetaData meta) throws AgoDeploymentException
  {

    doRunAsDD(bean, meta);
    doEnvEntryDD(bean, meta);
    doEJBRefsDD(bean, meta);
    doResourceRefDD(bean, meta);
    doResourceEnvRefsDD(bean, meta);
  }

  /**
   * Entries without a role-name are skipped, and a missing role-link is stored as a null EJBLink.
   * The EJBRoleRefs container is added even when empty, because doRoleRefsDP fetches it with
   * getTypedMetaData and walks its children.
   */
  private void doSecurityRoleRefDD(Element bean, AgMetaData meta)
  throws AgoDeploymentException
  {
    AgMetaData metaEJBRoleRefs = new AgMetaData("EJBRoleRefs");
    List roleRefList = bean.getChildren("security-role-ref");
    int size = roleRefList.size();
    for (int i = 0; i < size; i++)
    {
      Element roleRef = (Element) roleRefList.get(i);
      String s = roleRef.getChildTextTrim("role-name");

      if (null != s)
      {
        AgMetaData metaRoleRefEntry = new AgMetaData("EJBRoleRef");
        metaRoleRefEntry.setValue("Name", s);
        s = roleRef.getChildTextTrim("role-link");

        metaRoleRefEntry.setValue("EJBLink", s);
        metaEJBRoleRefs.addChild(metaRoleRefEntry);
      }

    }

    meta.addChild(metaEJBRoleRefs);

  }

  /**
   * J2EERunAsIdentity is set only when security-identity, run-as and a non-empty role-name are all
   * present. Otherwise the bean has no run-as property.
   */
  private void doRunAsDD(Element bean, AgMetaData meta)
  throws AgoDeploymentException
  {

    Element securityIdentityElement = bean.getChild("security-identity");
    if (securityIdentityElement == null)
    {
      return;
    }

    Element runAsElement = securityIdentityElement.getChild("run-as");
    if (runAsElement == null)
    {
      return;
    }

    String runAsIdentity = runAsElement.getChildTextTrim("role-name");
    if ((runAsIdentity == null) || (runAsIdentity.length() == 0))
    {
      return;
    }
    meta.setValue("J2EERunAsIdentity", runAsIdentity);
  }

  /**
   * The type must pass DeployEJBUtil.isLegalEnvironmentType. The value may be absent here, but
   * doEnvironmentListDP later rejects any entry that neither the DD nor the plan gave a value.
   */
  private void doEnvEntryDD(Element bean, AgMetaData meta) throws AgoDeploymentException
  {
    List list = bean.getChildren("env-entry");
    String s;
    AgMetaData md;
    AgMetaData mdEnv = new AgMetaData("EJBEnvironment");
    Element element;
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      element = (Element) list.get(i);
      md = new AgMetaData("EJBEnvEntry");
      s = element.getChildTextTrim("env-entry-name");
      md.setValue("Name", s);
      s = element.getChildTextTrim("env-entry-type");
      if (!DeployEJBUtil.isLegalEnvironmentType(s))
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, s, null, m_displayName);
      }
      md.setValue("Type", s);
      s = element.getChildTextTrim("env-entry-value");
      if (s != null)
      {
        md.setValue("Value", s);
      }
      mdEnv.addChild(md);
    }
    meta.addChild(mdEnv);
  }

  /**
   * Both containers are always added, empty or not, so doEJBRefsDP finds them. ejb-link is stored
   * as Value, and the plan's beanLink later goes into EJBLink.
   */
  private void doEJBRefsDD(Element bean, AgMetaData meta)
  {

    List list = bean.getChildren("ejb-ref");
    Element e;
    AgMetaData md;
    String s;
    int size = list.size();

    AgMetaData ejbRefs = new AgMetaData("EJBRefs");
    meta.addChild(ejbRefs);
    if (size != 0)
    {
      md = null;

      for (int i = 0; i < size; i++)
      {
        e = (Element)list.get(i);
        md = new AgMetaData("EJBRef");

        s = e.getChildTextTrim("ejb-ref-name");
        md.setValue("Name", e.getChildTextTrim("ejb-ref-name"));
        md.setValue("Type", e.getChildTextTrim("ejb-ref-type"));
        md.setValue("EJBHomeInterfaceClass", e.getChildTextTrim("home"));
        md.setValue("EJBRemoteInterfaceClass", e.getChildTextTrim("remote"));

        s = e.getChildTextTrim("ejb-link");
        if (null != s)
        {
          md.setValue("Value", s);
        }
        ejbRefs.addChild(md);
      }
    }

    list = bean.getChildren("ejb-local-ref");
    size = list.size();

    AgMetaData ejbLocalRefs = new AgMetaData("EJBLocalRefs");
    meta.addChild(ejbLocalRefs);
    if (size != 0)
    {
      md = null;

      for (int i = 0; i < size; i++)
      {
        e = (Element)list.get(i);
        md = new AgMetaData("EJBLocalRef");

        s = e.getChildTextTrim("ejb-ref-name");
        md.setValue("Name", e.getChildTextTrim("ejb-ref-name"));
        md.setValue("Type", e.getChildTextTrim("ejb-ref-type"));
        md.setValue("EJBLocalHomeInterfaceClass", e.getChildTextTrim("local-home"));
        md.setValue("EJBLocalComponentInterfaceClass", e.getChildTextTrim("local"));

        s = e.getChildTextTrim("ejb-link");
        if (null != s)
        {
          md.setValue("Value", s);
        }
        ejbLocalRefs.addChild(md);
      }
    }

  }

  /**
   * res-auth must be present, because equalsIgnoreCase is called on it directly. "Application"
   * gives 1, "Container" gives 0, and any other text gives -1, all case-insensitive.
   */
  private void doResourceRefDD(Element bean, AgMetaData meta)
  {

    AgMetaData metaRefs = new AgMetaData("J2EEResRefs");

    List list = bean.getChildren("resource-ref");

    int size = list.size();

    for (int i = 0; i < size; i++)
    {
      Element el = (Element)list.get(i);
      AgMetaData metaRefEntry = new AgMetaData("J2EEResRef");
      metaRefEntry.setValue("Name", el.getChildTextTrim("res-ref-name"));
      metaRefEntry.setValue("Type", el.getChildTextTrim("res-type"));

      String str = el.getChildTextTrim("res-auth");

      int iValue = -1;
      if (str.equalsIgnoreCase("Application"))
      {
        iValue = 1;
      }
      else if (str.equalsIgnoreCase("Container"))
      {
        iValue = 0;
      }

      metaRefEntry.setValue("J2EEResAuth", new Integer(iValue));

      metaRefs.addChild(metaRefEntry);
    }

    meta.addChild(metaRefs);

  }

  private void doResourceEnvRefsDD(Element bean, AgMetaData meta)
  {
    String ddRefName;
    String ddRefType;

    AgMetaData resRefMeta = new AgMetaData("J2EEResEnvRefs");

    List ddRefList = bean.getChildren("resource-env-ref");
    Iterator ddIter = ddRefList.iterator();
    Element ddRef;
    AgMetaData resRefEntryRunMeta;

    while (ddIter.hasNext())
    {
      ddRef = (Element) ddIter.next();
      ddRefName = ddRef.getChildTextTrim("resource-env-ref-name");
      ddRefType = ddRef.getChildTextTrim("resource-env-ref-type");

      // The no-argument addChild returns the new child entry, which is then given its type and
      // values.
      resRefEntryRunMeta = resRefMeta.addChild();
      resRefEntryRunMeta.setType("J2EEResEnvRef");
      resRefEntryRunMeta.setValue("Name", ddRefName);
      resRefEntryRunMeta.setValue("Type", ddRefType);
    }

    meta.addChild(resRefMeta);
  }

  /**
   * Indexes the plan's resourceEnvReference elements by name. Each DD entry with a matching name
   * takes resourceJNDIName as jndi-name. Plan names without a DD entry are ignored, and for a
   * repeated plan name the last element wins.
   */
  private void doResourceEnvRefsDP(Element bean, AgMetaData meta)
    throws AgoDeploymentException
  {
    String s;
    Element e;
    HashMap mapNameSource;

    e = bean.getChild("resourceEnvReferenceList");
    if (null == e)
    {
      return;
    }

    mapNameSource = new HashMap();
    List list = e.getChildren("resourceEnvReference");
    int size = list.size();
    String entryName;

    for (int i = 0; i < size; i++)
    {
      e = (Element)list.get(i);

      entryName = e.getChildTextTrim("name");
      mapNameSource.put(entryName, e);
    }

    String strName;
    Element eDP;
    AgMetaData metaEntry;
    // Relies on the J2EEResEnvRefs container that doResourceEnvRefsDD added for every bean in the
    // DD phase.
    AgMetaData metaMergeResourceEnvRef =
        meta.getTypedMetaData("J2EEResEnvRefs", false);

    for (metaEntry = metaMergeResourceEnvRef.getFirstChild();
         metaEntry != null;
         metaEntry = metaEntry.getNextMetaData())
    {
      strName = metaEntry.getStringValue("Name", "");
      eDP = (Element)mapNameSource.get(strName);
      if (eDP != null)
      {
        s = eDP.getChildTextTrim("resourceJNDIName");
        if (s != null)
        {
          metaEntry.setValue("jndi-name", s);
        }
      }
    }
  }

  /**
   * Maps the DD role-ref names to their entries, then copies each plan roleLink into EJBLink. A
   * plan name with no DD entry is only reported at low verbosity. An entry without a name would
   * mean the DD step stored one it should have skipped, so that case is thrown as a
   * RuntimeException.
   */
  private void doRoleRefsDP(Element bean, AgMetaData meta)
    throws AgoDeploymentException
  {
    String name;
    AgMetaData metaRoleRef;
    AgMetaData metaEntry;
    HashMap map;
    Element e;

    e = bean.getChild("securityRoleReferenceList");
    if (null == e)
    {
      return;
    }

    map = new HashMap();
    metaRoleRef = meta.getTypedMetaData("EJBRoleRefs", false);
    for (metaEntry = metaRoleRef.getFirstChild();
         metaEntry != null;
         metaEntry = metaEntry.getNextMetaData())
    {
      name = metaEntry.getStringValue("Name", null);
      if (null == name)
      {
        throw new RuntimeException("not possible, bad meta: " + m_displayName);
      }
      map.put(name, metaEntry);
    }

    List roleRefList = e.getChildren("securityRoleReference");

    int size = roleRefList.size();
    for (int i = 0; i < size; i++)
    {
      Element roleRef = (Element)roleRefList.get(i);
      name = roleRef.getChildTextTrim("name");

      AgMetaData entry = (AgMetaData)map.get(name);
      if (null == entry)
      { // oops
        if (deployDebug(AgiDeployInfo.VERBOSE_LOW))
        {
          System.out.println("%%% Unknown roleLink: " + name);
        }
      }
      else
      {
        String s = roleRef.getChildTextTrim("roleLink");
        if (s != null)
        {
          entry.setValue("EJBLink", s);
        }
      }
    }
  }

  /**
   * Creates a deploy state for every bean in m_beans. Message-driven beans are stored without
   * class introspection. For session and entity beans it picks the query list, resolves the remote
   * and local interfaces, and sets default transaction attributes. It then loads the bean class,
   * resolves its methods against the CMP and CMR data, and assigns method IDs. Any loading or
   * reflection exception is wrapped in AgoDeploymentException.
   */
  private void introspect()
    throws AgoDeploymentException
  {
    ArrayList queries;
    boolean is1x;

    Iterator iter = m_beans.values().iterator();
    while (iter.hasNext())
    {
      AgMetaData meta = (AgMetaData) iter.next();
      int beanType = meta.getIntValue("EJBBeanType", -1);
      String ejbName = meta.getStringValue("EJBName", null);

      EJBDeployState state = new EJBDeployState(ejbName, meta, m_displayName);
  
      if (beanType == 2)
      {
        m_deployStates.put(ejbName, state);
        continue;
      }
  
      queries = null;
      // 1.x CMP beans take their finder queries from the plan, parsed once on first need. 2.x
      // beans use the DD query elements gathered in doEntityBeanDD.
      is1x = state.isCMPVersion1x();
      if (is1x)
      { // 1.1 spec, use separate query map
        ensureCMP11Querymethods();
        queries = (ArrayList)m_11queries.get(ejbName);
      }
      else
      {
        queries = (ArrayList)m_queries.get(ejbName);
      }
  
      if ((beanType != 0) && (beanType != 1))
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, "bean type",
                                        null, m_displayName);
      }

      // Each interface pair is resolved only when its home class was recorded. doRMIBeanCommonDD
      // made sure the matching component class was recorded with it.
      String home = meta.getStringValue("EJBRemoteHomeInterfaceClass", null);
      if (home != null)
      {
        String component = meta.getStringValue("EJBRemoteComponentInterfaceClass", null);
        handleBeanDeployState(state, home, component, queries, true);
      }
  
      home = meta.getStringValue("EJBLocalHomeInterfaceClass", null);
      if (home != null)
      {
        String component = meta.getStringValue("EJBLocalComponentInterfaceClass", null);
        handleBeanDeployState(state, home, component, queries, false);
      }

      // Entity beans default every method to attribute 3. Session beans default to 7 only when
      // their transaction type is Bean (0). Per-method container-transaction entries applied in
      // complete come after these defaults.
      if (1 == beanType)
      {
        state.setTransactionAttributeAll(3);
      }
      else if (0 == beanType)
      {
        if (0 == meta.getIntValue("EJBTransactionType", -1))
        {
          state.setTransactionAttributeAll(7);
        }
      }
      else if (2 == beanType)
      {
        state.setTransactionAttributeAll(3);
      }
  
      String beanClassName = meta.getStringValue("EJBBeanClass", null);
      String beanName = state.getEJBName();
      try
      {
        Class beanClass = m_loader.loadClass(beanClassName);
        Method[] beanMethods = beanClass.getMethods();
        HashSet  cmps = null;
        if (m_cmp != null)
        {
          cmps = (HashSet) m_cmp.get(beanName);
        }
        HashMap cmrs = null;
        if (m_cmr != null)
        {
          cmrs = (HashMap) m_cmr.get(beanName);
        }
        if (is1x)
        {
          // 1.x beans are also given the bean class's public fields.
          state.resolve11BeanMethods(beanMethods, cmps, beanClass.getFields());
        }
        else
        { // 2.0
          state.resolve20BeanMethods(beanMethods, cmps, cmrs, (ArrayList)m_queries.get(beanName));
        }
      }
      catch (Exception ex)
      {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        {
          ex.printStackTrace();
        }
        throw new AgoDeploymentException(ex, m_displayName);
      }
  
      // IDs are assigned only after every interface and bean method is resolved, and doMethodCount
      // later reports the resulting count.
      state.assignIds();
      m_deployStates.put(ejbName, state);
    }
  }

  /**
   * for CMP 1.1 only
   * m_11queries was previously set to null.
   */
  private void ensureCMP11Querymethods()
  {
    if (null != m_11queries)
    {
      return;
    }
    m_11queries = new HashMap();

    Element beansList = m_dpRootElement.getChild("beansList");
    List li = beansList.getChildren("entity");
    int size = li.size();
    Element bean;
    String name;
    Element mList;

    for (int i = 0; i < size; i++)
    {
      bean = (Element) li.get(i);
      name = bean.getChild("bean").getChildTextTrim("beanName");
      mList = bean.getChild("finderMethodsList");
      if (null == mList)
      {
        continue;
      }
      List list = mList.getChildren("finderMethod");
      int n = list.size();
      if (n == 0)
      {
        continue;
      }

      ArrayList queries = new ArrayList();
      for (int j = 0; j < n; j++)
      {
        Element finder = (Element) list.get(j);
        Element method = finder.getChild("method");

        Element mParams = method.getChild("methodParams");
        String[] params = getStringArray(mParams, null);
        String ql = finder.getChildTextTrim("ejbQL");
        String finderName = method.getChildTextTrim("name");
        QueryInfo info = null;
        if (null != ql)
        {
          info = new Query11Info(ql, finderName, params);
        }
        else
        {
          info = new Query11Info(finderName, params,
                                 finder.getChildTextTrim("sqlWhereClause"));
        }
        queries.add(info);
      }
      m_11queries.put(name, queries);
    }
  }

  /**
   * Loads the home and component classes and resolves their public methods on the state. The query
   * list is given only to home resolution. isRemote picks the remote or local resolve pair. Any
   * failure is wrapped in AgoDeploymentException.
   */
  private void handleBeanDeployState(EJBDeployState state, String home,
                                     String component, ArrayList queries,
                                     boolean isRemote)
    throws AgoDeploymentException
  {
    try
    {
      Class homeClass = m_loader.loadClass(home);
      Method[] homeMethods = homeClass.getMethods();

      Class componentClass = m_loader.loadClass(component);
      Method[] componentMethods = componentClass.getMethods();
      if (isRemote)
      {
        state.resolveRemoteHomeMethods(homeMethods, queries);
        state.resolveRemoteComponentMethods(componentMethods);
      }
      else
      {
        state.resolveLocalHomeMethods(homeMethods, queries);
        state.resolveLocalComponentMethods(componentMethods);
      }
    }
    catch (Exception ex)
    {
      if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
      {
        ex.printStackTrace();
      }
      throw new AgoDeploymentException(ex, m_displayName);
    }
  }

  /**
   * Root cipher suites come first, then per-bean plan settings, then role mapping, and the
   * persistence data only when the plan has persistenceInfo.
   */
  private void doDP() throws AgoDeploymentException
  {
    doCipherSuiteDP();
    doBeansListDP(m_dpRootElement);

    // This needs m_securityRoleList, which doAssemblyDescriptorDD filled earlier in process.
    doRoleMappingDP(m_dpRootElement, m_mdRoot);
    Element persistenceInfo = m_dpRootElement.getChild("persistenceInfo");
    if (persistenceInfo != null)
    {
      // These two fill m_pkFields and m_cmrColumns, which handleUnknownPKClass and
      // doBeanPersistenceInfoDP read inside doPersistenceInfoDP.
      getUnknownPKFields();
      getAllCMRFieldMaps(persistenceInfo);
      doPersistenceInfoDP(persistenceInfo);
    }
    else if (null != persistenceInfo)
    {
      // XXX not supported yet
      throw new AgoDeploymentException("XXX not supported yet" + m_displayName);
    }
  }

  /**
   * Maps each plan bean name to its primaryKey element, for every beansList child that has one,
   * whatever its tag.
   */
  private void getUnknownPKFields()
  {
   String  name;
   Element bean;
   Element entityBean;
   Element primaryKey;

   m_pkFields = new HashMap();
   Element beansList = m_dpRootElement.getChild("beansList");
   List list = beansList.getChildren();
   int size = list.size();
   for (int i = 0; i < size; i++)
   {
     entityBean = (Element) list.get(i);
     primaryKey = entityBean.getChild("primaryKey");
     if (null == primaryKey) // skip it
     {
       continue;
     }
     bean = entityBean.getChild("bean");
     name = bean.getChildTextTrim("beanName");

     m_pkFields.put(name, primaryKey);
   }
  }

  /**
   * Collects, per bean, the columnNames of each relation role that has no link table. These
   * foreign-key columns are appended to the bean's table in doBeanPersistenceInfoDP. For example,
   * a LineItem role with column ORDER_ID gives LineItem → [ORDER_ID]. A bean appearing in several
   * relations accumulates them in plan order. The map stays null when the plan has no
   * relationsList.
   */
  private void getAllCMRFieldMaps(Element persistenceInfo)
  {
    if (null == persistenceInfo)
    {
      return;
    }
    Element relationsList = persistenceInfo.getChild("relationsList");
    if (null == relationsList)
    {
      return;
    }

    m_cmrColumns = new HashMap();
    List dpRelations = relationsList.getChildren("relation");
    int size = dpRelations.size();
    for (int i = 0; i < size; i++)
    {
      Element dpRelation = (Element) dpRelations.get(i);
      Element linkTableElement = dpRelation.getChild("linkTable");
      if (null != linkTableElement)
      {
        continue;
      }

      List roles = dpRelation.getChildren("relationRole");
      int sz = roles.size();
      for (int j = 0; j < sz; j++)
      {
        Element role = (Element) roles.get(j);
        String ejbName = role.getChildTextTrim("beanName");

        Element elcn = role.getChild("columnNames");
        if (null != elcn)
        { // got a map
          ArrayList list = (ArrayList) m_cmrColumns.get(ejbName);
          if (null == list)
          {
            list = new ArrayList();
          }
          String[] columnNames = DeployEJBUtil.getStringArrayFromElement(elcn, null);
          int length = columnNames.length;
          for (int k = 0; k < length; k++)
          {
            list.add(columnNames[k]);
          }
          m_cmrColumns.put(ejbName, list);
        }
      }
    }
  }

  /**
   * Each plan bean must name a bean from the DD. The tag picks the type, and the plan uses
   * "message" where the DD says "message-driven". The common plan steps read the inner bean
   * element, not the outer tag.
   */
  private void doBeansListDP(Element ejbJar)
  throws AgoDeploymentException
  {
    String tagName;
    String beanName;
    Element beansList = ejbJar.getChild("beansList");
    Element beanTag;
    Element bean;
    AgMetaData meta;
    List list = beansList.getChildren();
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      beanTag = (Element) list.get(i);
      bean = beanTag.getChild("bean");
      beanName = bean.getChildTextTrim("beanName");
      meta = (AgMetaData) m_beans.get(beanName);
      if (meta == null)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, beanName,
                                        null, m_displayName);
      }

      tagName = beanTag.getName();
      if ("session".equals(tagName))
      {
        doSessionBeanDP(beanTag, meta);
      }
      else if ("entity".equals(tagName))
      {
        doEntityBeanDP(beanTag, meta);
      }
      else if ("message".equals(tagName))
      {
        doMessageBeanDP(beanTag, meta);
      }
      else
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, tagName,
                                        null, m_displayName);
      }
      doBeanCommonDP(bean, meta);
    }
  }

  /**
   * Sizes are parsed with Integer.parseInt, so non-numeric text throws NumberFormatException
   * directly. poolingPolicy CREATE becomes 0 and FAIL becomes 1, any case, and other text is
   * ignored.
   */
  private void doSessionBeanDP(Element sessionBean, AgMetaData meta) throws AgoDeploymentException
  {

    String s = sessionBean.getChildTextTrim("maxPoolSize");
    if (s != null)
    {
      meta.setValue("EJBMaxPoolSize", Integer.parseInt(s));
    }

    s = sessionBean.getChildTextTrim("initialPoolSize");
    if (s != null)
    {
      meta.setValue("EJBInitialPoolSize", Integer.parseInt(s));
    }

    s = sessionBean.getChildTextTrim("poolingPolicy");
    if (s != null)
    {
      if (s.equalsIgnoreCase("CREATE"))
      {
        meta.setValue("EJBPoolingPolicy", 0);
      }
      else if (s.equalsIgnoreCase("FAIL"))
      {
        meta.setValue("EJBPoolingPolicy", 1);
      }
    }
    s = sessionBean.getChildTextTrim("recoverable");
    if (s != null)
    {
      boolean recoverable = false;
      if ("True".equalsIgnoreCase(s))
      {
        recoverable = true;
      }
      meta.setValue("RecoverableBean", recoverable);
    }
    s = sessionBean.getChildTextTrim("timeout");
    if (s != null)
    {
      int timeout = Integer.parseInt(s);
      // The plan timeout is in minutes and is stored in seconds, so 30 becomes 1800.
      meta.setValue("EJBSessionTimeout", timeout * 60);
    }
    doRMIBeanDP(sessionBean, meta);
  }

  /**
   * Applies the plan's pool, primary-key, read-only, access and flushing settings, the JNDI names
   * and the user-defined SQL to an entity bean. The deploy state must already exist for the
   * primary-key and read-only steps.
   */
  private void doEntityBeanDP(Element entityBean, AgMetaData meta) throws AgoDeploymentException
  {
    Element bean;
    Element readOnly;
    Element primaryKey;
    String s = entityBean.getChildTextTrim("maxPoolSize");
    if (s != null)
    {
      meta.setValue("EJBMaxPoolSize", Integer.parseInt(s));
    }

    s = entityBean.getChildTextTrim("initialPoolSize");
    if (s != null)
    {
      meta.setValue("EJBInitialPoolSize", Integer.parseInt(s));
    }

    s = entityBean.getChildTextTrim("poolingPolicy");
    if (s != null)
    {
      if (s.equalsIgnoreCase("CREATE"))
      {
        meta.setValue("EJBPoolingPolicy", 0);
      }
      else if (s.equalsIgnoreCase("FAIL"))
      {
        meta.setValue("EJBPoolingPolicy", 1);
      }
    }
    bean = entityBean.getChild("bean");
    String beanName = bean.getChildTextTrim("beanName");
    EJBDeployState state = getDeployState(beanName);
    if (state == null)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, beanName,
                                      null, m_displayName);
    }

    primaryKey = entityBean.getChild("primaryKey");
    // A plan primaryKey is allowed only when the DD declares java.lang.Object as the key class.
    // The plan's primaryKeyClass then replaces it on the deploy state, and getUnknownPKFields
    // later uses the same element for the generated key column.
    if (null != primaryKey)
    {
      s = primaryKey.getChildTextTrim("primaryKeyClass");
      if (null == s)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "primaryKeyClass",
                                        null, m_displayName);
      }
      String ddKeyClass = meta.getStringValue("EJBPrimaryKeyClass", "");
      if (!ddKeyClass.equals("java.lang.Object"))
      { // it must be ANY
        DeployEJBUtil.throwDeploymentEx(EJBResources.OBJECT_PKCLASS_ERR, m_displayName);
      }
      state.resetPrimaryKeyClass(s);

    }
    doRMIBeanDP(entityBean, meta);

    readOnly = entityBean.getChild("readOnly");
    if (null != readOnly)
    {
      state.setBeanIsReadOnly();
      meta.setValue("ReadOnly", true);
      // nonReentrant set to "True" overrides the DD reentrant flag for read-only beans.
      s = readOnly.getChildTextTrim("nonReentrant");
      if ("True".equalsIgnoreCase(s))
      {
        meta.setValue("EJBReentrant", false);
      }

      s = readOnly.getChildTextTrim("readOnlyTimeOut");
      if (null != s)
      {
        // Parsing as long keeps the millisecond product from overflowing an int. For example, 5
        // minutes becomes 300000.
        long timeout = Long.parseLong(s);
        meta.setValue("EJBEntityTimeOut", timeout * 60 * 1000); // minutes to millis
      }

      s = readOnly.getChildTextTrim("cacheSize");
      if (null != s)
      {
        meta.setValue("cacheSize", Integer.parseInt(s));
      }
    }
    s = entityBean.getChildTextTrim("exclusiveAccess");
    if ("True".equalsIgnoreCase(s))
    {
      meta.setValue("EJBExclusiveAccess", true);
    }
    s = entityBean.getChildTextTrim("noFlushing");
    if ("True".equalsIgnoreCase(s))
    {
      meta.setValue("EJBNoFlushing", true);
    }
    doUserDefinedSQL(entityBean, beanName);
  }

  /**
   * Each sqlSubstitution either replaces one lifecycle statement or targets a named method with
   * params. The markers are tested in the order ejbCreate (slot 0), ejbRemove (1), ejbLoad (2),
   * ejbStore (3), and the first one present wins. An element with none of them must contain a
   * method element.
   */
  private void doUserDefinedSQL(Element entityBean, String beanName)
      throws AgoDeploymentException
  {
    Element sqlList = entityBean.getChild("sqlSubstitutionList");
    if (null == sqlList)
    {
      return;
    }

    EJBDeployState state = getDeployState(beanName);
    if (state == null)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, beanName,
                                      null, m_displayName);
    }

    List list = sqlList.getChildren("sqlSubstitution");
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      Element sql = (Element) list.get(i);
      String stmt = sql.getChildTextTrim("sqlStatement");
      if (sql.getChild("ejbCreate") != null)
      {
        state.setUserDefinedSQL(0, stmt);
      }
      else if (sql.getChild("ejbRemove") != null)
      {
        state.setUserDefinedSQL(1, stmt);
      }
      else if (sql.getChild("ejbLoad") != null)
      {
        state.setUserDefinedSQL(2, stmt);
      }
      else if (sql.getChild("ejbStore") != null)
      {
        state.setUserDefinedSQL(3, stmt);
      }
      else
      {
        Element method = sql.getChild("method");
        String name = method.getChildTextTrim("name");

        Element mParams = method.getChild("methodParams");
        String[] params = getStringArray(mParams, null);
        state.setUserDefinedSQL(name, params, stmt);
      }
    }
  }

  /**
   * At least one of beanJNDIName and beanLocalJNDIName is required. Each name is written to
   * metadata and to the deploy state, where getEJBReferences reads it.
   */
  private void doRMIBeanDP(Element beanTag, AgMetaData meta) throws AgoDeploymentException
  {
    boolean gotOne = false;

    String remoteJNDIName = beanTag.getChildTextTrim("beanJNDIName");
    if (null != remoteJNDIName)
    {
      meta.setValue("EJBRemoteJndiName", remoteJNDIName);
      gotOne = true;
    }

    String localJNDIName = beanTag.getChildTextTrim("beanLocalJNDIName");
    if (null != localJNDIName)
    {
      meta.setValue("EJBLocalJndiName", localJNDIName);
      gotOne = true;
    }

    doSequrityConfigDP(beanTag, meta);

    Element bean = beanTag.getChild("bean");
    String beanName = bean.getChildTextTrim("beanName");
    EJBDeployState state = getDeployState(beanName);
    if (state != null)
    {
      if (remoteJNDIName != null)
      {
        state.setRemoteJNDIName(remoteJNDIName);
      }
      if (localJNDIName != null)
      {
        state.setLocalJNDIName(localJNDIName);
      }
    }

    if (!gotOne)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR_DP, "JNDI name",
                                      null, m_displayName);
    }
  }

  /**
   * When iorSecurityConfig is present, TransportConfig, ASContext and SASContext children are
   * always added, even if their plan elements are absent, in which case they stay empty. Required
   * is set only when asContext exists, and only the text "True", in any case, makes it true.
   */
  private void doSequrityConfigDP(Element bean, AgMetaData meta)
  {
    String s;

    Element securityConfig = bean.getChild("iorSecurityConfig");
    if (null == securityConfig)
    {
      return;
    }

    AgMetaData iorMeta = new AgMetaData("IORSecurityConfig");
    meta.addChild(iorMeta);

    Element transportConfig = securityConfig.getChild("transportConfig");
    AgMetaData md = new AgMetaData("TransportConfig");
    if (transportConfig != null)
    {
      s = transportConfig.getChildTextTrim("integrity");
      if (null != s)
      {
        md.setValue("Integrity", s);
      }

      s = transportConfig.getChildTextTrim("confidentiality");
      if (null != s)
      {
        md.setValue("Confidentiality", s);
      }

      s = transportConfig.getChildTextTrim("establishTrustInClient");
      if (null != s)
      {
        md.setValue("EstablishTrustInClient", s);
      }

      s = transportConfig.getChildTextTrim("establishTrustInServer");
      if (null != s)
      {
        md.setValue("EstablishTrustInServer", s);
      }
    }
    iorMeta.addChild(md);

    Element asContext = securityConfig.getChild("asContext");
    md = new AgMetaData("ASContext");
    if (asContext != null)
    {
      s = asContext.getChildTextTrim("authMethod");
      if (null != s)
      {
        md.setValue("AuthMethod", s);
      }

      s = asContext.getChildTextTrim("realm");
      if (null != s)
      {
        md.setValue("Realm", s);
      }

      s = asContext.getChildTextTrim("asContextRequired");
      boolean required = false;
      if ("True".equalsIgnoreCase(s))
      {
        required = true;
      }

      md.setValue("Required", required);
    }
    iorMeta.addChild(md);

    Element sasContext = securityConfig.getChild("sasContext");
    md = new AgMetaData("SASContext");
    if (sasContext != null)
    {
      s = sasContext.getChildTextTrim("callerPropagation");
      if (null != s)
      {
        md.setValue("CallerPropagation", s);
      }
    }
    iorMeta.addChild(md);
  }

  /**
   * Absent or empty suite lists leave the root property unset rather than storing an empty array.
   */
  private void doCipherSuiteDP() throws AgoDeploymentException
  {
    int[] suites;

    Element suitesElement = m_dpRootElement.getChild("confidentialityCipherSuites");
    suites = getCipherSuites(suitesElement);
    if (suites != null)
    {
      m_mdRoot.setValue("EJBConfidentialityCipherSuites", suites);
    }

    suitesElement = m_dpRootElement.getChild("integrityCipherSuites");
    suites = getCipherSuites(suitesElement);
    if (suites != null)
    {
      m_mdRoot.setValue("EJBIntegrityCipherSuites", suites);
    }
  }

  /**
   * The suite names are turned into numeric IDs by AgCipherSuitesSingleton. Any exception it
   * throws is wrapped in AgoDeploymentException.
   */
  private int[] getCipherSuites(Element suitesElement) throws AgoDeploymentException
  {
    if (suitesElement == null)
    {
      return null;
    }
    String[] cipherSuites = getStringArray(suitesElement, null);
    if (null == cipherSuites || 0 == cipherSuites.length)
    {
      return null;
    }

    try
    {
      AgCipherSuitesSingleton suitesSingleton =
          AgCipherSuitesSingleton.getCipherSuitesSingleton();
      return suitesSingleton.buildCipherSuiteIDs(cipherSuites);
    }
    catch (Exception ex)
    {
      if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
      {
        ex.printStackTrace();
      }
      throw new AgoDeploymentException(ex, m_displayName);
    }
  }

  private void doMessageBeanDP(Element bean, AgMetaData meta)
  {
    String s;

    // Destination and connection factory names are stored even when absent, unlike the optional
    // values below.
    s = bean.getChildTextTrim("destinationName");
    meta.setValue("EJBMessageDestinationName", s);

    s = bean.getChildTextTrim("connectionFactoryName");
    meta.setValue("EJBJMSConnectionFactoryName", s);

    s = bean.getChildTextTrim("userName");
    if (null != s)
    {
      meta.setValue("EJBJMSConnectionUserName", s);
    }

    s = bean.getChildTextTrim("password");
    if (null != s)
    {
      meta.setValue("EJBJMSConnectionPassword", s);
    }

    s = bean.getChildTextTrim("serverSessionMaxMsgs");
    if (null != s)
    {
      meta.setValue("EJBJMSMaxServerSessionMessages", Integer.parseInt(s));
    }

    s = bean.getChildTextTrim("maxPoolSize");
    if (null != s)
    {
      meta.setValue("EJBJMSMaxServerSessionPoolSize", Integer.parseInt(s));
    }

    s = bean.getChildTextTrim("clientID");
    if (null != s)
    {
      meta.setValue("EJBMessageClientId", s);
    }

    s = bean.getChildTextTrim("subscriptionName");
    if (null != s)
    {
      meta.setValue("EJBMessageSubscriptionName", s);
    }

    // The addon is appended directly to the DD selector with no separator, so the plan text must
    // bring its own leading space and operator, as in "a > 1" plus " AND b = 2".
    s = bean.getChildTextTrim("selectorAddon");
    if (s != null)
    {
      String selector = meta.getStringValue("EJBMessageSelector");
      selector = new StringBuffer().append(selector).append(s).toString();
      meta.setValue("EJBMessageSelector", selector);
    }
  }

  /**
   * Runs for every plan bean. Each step merges plan values into containers that the DD phase
   * created for the same bean.
   */
  private void doBeanCommonDP(Element bean, AgMetaData meta) throws AgoDeploymentException
  {

    doMethodCount(bean, meta);
    doMethodPermissionExcludeListStep2(bean, meta);
    doResourceRefsDP(bean, meta);
    doResourceEnvRefsDP(bean, meta);
    doEnvironmentListDP(bean, meta);
    doEJBRefsDP(bean, meta);
    doRoleRefsDP(bean, meta);

  }

  /**
   * Message-driven beans always report 0 methods. A bean without a deploy state gets no count at
   * all.
   */
  private void doMethodCount(Element bean, AgMetaData meta)
  {

    String strBeanName = bean.getChildTextTrim("beanName");
    EJBDeployState state = getDeployState(strBeanName);
    if (null == state)
    {
      return;
    }
    if (state.isMessageDrivenBean())
    {
      meta.setValue("EJBMethodCount", 0);
    }
    else
    {
      meta.setValue("EJBMethodCount", state.getMethodCount());
    }
  }

  /**
   * The EJBAccessControlList is added even when the bean has no deploy state, so every plan bean
   * carries one. It walks the state's method lists 0 through 7 and remove-method slots 0 through
   * 4, turning each method into at most one entry.
   */
  private void doMethodPermissionExcludeListStep2(Element bean, AgMetaData meta)
  {

    String strBeanName = bean.getChildTextTrim("beanName");

    AgMetaData metaACList = new AgMetaData("EJBAccessControlList");
    meta.addChild(metaACList);

    EJBDeployState state = getDeployState(strBeanName);
    if (state == null)
    {
      return;
    }

    for (int i = 0; i < 8; i++)
    {
      List listMethod = state.getMethodList(i);
      if (listMethod != null)
      {
        for (int j = 0; j < listMethod.size(); j++)
        {
          EJBMethodInfo minfo = (EJBMethodInfo) listMethod.get(j);
          handleRoles(metaACList, minfo);
        }
      }
    }
    for (int i = 0; i < 5; i++)
    {
      EJBMethodInfo minfo = state.getRemoveMethod(i);
      handleRoles(metaACList, minfo);
    }

  }

  /**
   * Exclusion wins over unchecked, and unchecked wins over roles. An excluded method yields an
   * entry holding only EJBMethodIndex, and an unchecked one adds EJBUnchecked. A method with a
   * role set gets its indices as an int array in HashSet order. A method that no permission named
   * gets no entry.
   */
  private void handleRoles(AgMetaData metaACList, EJBMethodInfo minfo)
  {
    int k;

    if (minfo == null)
    {
      return;
    }

    AgMetaData metaACEntry = new AgMetaData("EJBAccessControlEntry");
    metaACEntry.setValue("EJBMethodIndex", minfo.getMethodId());
    if (minfo.getExclude())
    {
      metaACList.addChild(metaACEntry);
      return;
    }
    if (minfo.getUnchecked())
    {
      metaACEntry.setValue("EJBUnchecked", true);
      metaACList.addChild(metaACEntry);
      return;
    }
    HashSet set = minfo.getRoles();
    if (set != null)
    {
      Object[] arrayRoles = set.toArray();
      int intRoles[] = new int[arrayRoles.length];

      for (k = 0; k < arrayRoles.length; k++)
      {
        Integer tmpInt = (Integer)arrayRoles[k];
        intRoles[k] = tmpInt.intValue();
      }
      metaACEntry.setValue("EJBIdentities", intRoles);
      metaACList.addChild(metaACEntry);
    }
  }

  /**
   * Maps each DD security role to its plan principals. RoleMapping entries follow
   * m_securityRoleList order, with Index equal to the role position, and roles absent from the
   * plan get no Principals. Each mapping comes from a principalList or a single userOrGroupName.
   * Mapped names the DD never declared are listed only at low verbosity.
   */
  private void doRoleMappingDP(Element root, AgMetaData meta)
  {
    String lenientSecurity = root.getChildTextTrim("lenientSecurity");
    if (lenientSecurity != null)
    {
      meta.setValue("EJBLenientSecurity", lenientSecurity.equalsIgnoreCase(
        "true") ? Boolean.TRUE : Boolean.FALSE);
    }
    Element elRoleMap = root.getChild("roleMap");
    if (null == elRoleMap)
    {
      return;
    }
    List listRoleMapping = elRoleMap.getChildren("roleMapping");
    Element el;
    Element principal;

    AgMetaData metadata = new AgMetaData("RoleMappingList");
    meta.addChild(metadata);

    HashMap roleMapping = new HashMap();
    int size = listRoleMapping.size();
    for (int i = 0; i < size; i++)
    {
      el = (Element) listRoleMapping.get(i);
      String roleName = el.getChildTextTrim("name");
      String[] principalList = null;

      principal = el.getChild("principalList");
      if (null != principal)
      {
        principalList = getStringArray(principal, null);
      }
      else
      {
        String p = el.getChildTextTrim("userOrGroupName");
        // Without userOrGroupName this becomes a one-element array holding null.
        String[] pa = {p};
        principalList = pa;
      }
      roleMapping.put(roleName, principalList);

    }

    String roleName;
    int size1 = m_securityRoleList.size();
    for (int i = 0; i < size1; i++)
    {
      roleName = (String) m_securityRoleList.get(i);
      AgMetaData md = new AgMetaData("RoleMapping");
      md.setValue("Name", roleName);
      // remove() takes matched roles out of the map, so what remains afterwards is exactly the
      // plan roles with no DD counterpart.
      String[] principalList = (String[]) roleMapping.remove(roleName);
      if (null != principalList)
      { // may be null
        md.setValue("Principals", principalList);
      }
      md.setValue("Index", i);
      metadata.addChild(md);
    }

    if ((0 != roleMapping.size()) && deployDebug(AgiDeployInfo.VERBOSE_LOW))
    { //DEBUG
      System.out.println("%%% WARNING: the following roles are not mapped for " + m_displayName);
      Iterator iter = roleMapping.keySet().iterator();
      while (iter.hasNext())
      {
        System.out.println("    " + iter.next());
      }
    }
  }

  /**
   * The comparison is exact and case-sensitive. For example, session-type "Stateless" matches
   * index 1 and stores MD_SESSION_TYPE[1] = 0, while "stateless" stores mdInvalid. An absent child
   * element leaves mdProp unset.
   */
  static void convertDDtoMD(Element elt, AgMetaData md, String ddProp, String mdProp, String[] ddStrings, int[] mdValues,
                            int mdInvalid)
  {
    int mdVal;
    String ddString = elt.getChildTextTrim(ddProp);
    if (ddString == null)
    {
      return;
    }

    mdVal = mdInvalid;
    int c = ddStrings.length;

    for (int i = 0; i < c; i++)
    {
      if (ddStrings[i].equals(ddString))
      {
        mdVal = mdValues[i];
        break;
      }
    }
    md.setValue(mdProp, mdVal);
  }

  /**
   * beanPersistenceInfoList must be present, since it is used without a check. Beans are processed
   * before relations, because relation roles read m_beanPersistInfos and m_tableMetas.
   * EJBPersistenceInfo is created here when the DD had no relationships.
   */
  private void doPersistenceInfoDP(Element persistenceInfo)
  throws AgoDeploymentException
  {
    Element infoList = persistenceInfo.getChild("beanPersistenceInfoList");

    AgMetaData meta = new AgMetaData("EJBBeans");
    if (null == m_persistInfo)
    {
      m_persistInfo = new AgMetaData("EJBPersistenceInfo");
      m_mdRoot.addChild(m_persistInfo);
    }
    m_persistInfo.addChild(meta);
    doBeanPersistenceInfoListDP(infoList, meta);
    Element relationList = persistenceInfo.getChild("relationsList");
    if (null != relationList)
    {
      meta = new AgMetaData("EJBRelationList");
      doRelationsListDP(meta, relationList);
      m_persistInfo.addChild(meta);
    }
  }

  /**
   * Sets the list-level data source, isolation level and SQL handler, then processes each bean
   * with those defaults. A dataSourceName without the "java:" prefix gets "java:pm/JDBC/" in
   * front, so "OrdersDS" becomes "java:pm/JDBC/OrdersDS". The level defaults to 2 for handler
   * resolution but is written only when given.
   */
  private void doBeanPersistenceInfoListDP(Element beanInfos, AgMetaData meta)
  throws AgoDeploymentException
  {
    List li;
    String s;
    Element handlerElem;
    int isolationLevel;
    int size1;
    String defHandler;

    s = beanInfos.getChildTextTrim("dataSourceName");
    if (null != s)
    {
      if (!s.startsWith("java:"))
      {
        s = new StringBuffer().append("java:pm/JDBC/").append(s).toString();
      }
      meta.setValue("EJBResourceRef", s);
    }
    isolationLevel = 2;
    s = beanInfos.getChildTextTrim("isolationLevel");
    if (null != s)
    {
      isolationLevel = DeployEJBUtil.translateIsolationLevel(s);
      meta.setValue("EJBIsolationLevel", isolationLevel);
    }
    handlerElem = beanInfos.getChild("sqlHandler");
    defHandler = null;
    if (null != handlerElem)
    {
      // An explicit handler class name wins. Otherwise the class is derived from sqlType and the
      // isolation level.
      defHandler = handlerElem.getChildTextTrim("sqlHandlerClassName");
      if (null == defHandler)
          defHandler = getSQLHandler(handlerElem, isolationLevel);
      if (null != defHandler)
          meta.setValue("EJBSQLHandler", defHandler);
    }
    li = beanInfos.getChildren("beanPersistenceInfo");
    size1 = li.size();
    for (int i = 0; i < size1; i++)
    {
        doBeanPersistenceInfoDP((Element) li.get(i), meta, defHandler, isolationLevel);
    }
  }

  /**
   * Builds a separate persistence EJBBean entry, apart from the DD bean entry, and registers it in
   * m_beanPersistInfos for relations and complete. It then maps the table, appends CMR foreign-key
   * columns, and moves EJBCMPList from the table to the bean entry. The bean must be known from
   * the DD.
   */
  private void doBeanPersistenceInfoDP(Element beanInfo, 
                                       AgMetaData meta, 
                                       String defHandler, 
                                       int defaultLevel) 
      throws AgoDeploymentException
  {
    Element table;
    String beanClassName;
    String ejbName = beanInfo.getChildTextTrim("beanName");
    AgMetaData beanMeta = (AgMetaData) m_beans.get(ejbName);
    int isolationLevel = defaultLevel;

    if (null == beanMeta)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR,
                                      ejbName,
                                      null, m_displayName);
    }

    beanClassName = beanMeta.getStringValue("EJBBeanClass", null);
    String pkClassName = beanMeta.getStringValue("EJBPrimaryKeyClass", null);

    beanMeta = new AgMetaData("EJBBean");
    beanMeta.setValue("EJBName", ejbName);
    beanMeta.setValue("EJBPrimaryKeyClass", pkClassName);

    AgMetaData md = (AgMetaData)m_beans.get(ejbName);
    // deleteProperty removes the schema name from the DD bean entry and returns it, so the name
    // ends up only on the persistence entry.
    Object schemaName = md.deleteProperty("PersistenceSchemaName");

    if (null != schemaName)
    {
      beanMeta.setValue("PersistenceSchemaName", schemaName);
    }

    beanMeta.setValue("EJBBeanClass", beanClassName);
    meta.addChild(beanMeta);
    m_beanPersistInfos.put(ejbName, beanMeta); // keep this one for query metas

    String s = beanInfo.getChildTextTrim("dataSourceName");
    if (null != s)
    {
      if (!s.startsWith("java:"))
      {
        s = new StringBuffer().append("java:pm/JDBC/").append(s).toString();
      }
      beanMeta.setValue("EJBResourceRef", s);
    }

    Element handlerElem = beanInfo.getChild("sqlHandler");
    // The isolation level and handler are resolved only when the bean has its own sqlHandler
    // element. Otherwise locateSQLHandler finds the list-level handler through the parent entries.
    if (null != handlerElem)
    {
      s = handlerElem.getChildTextTrim("sqlHandlerClassName");
      String il = beanInfo.getChildTextTrim("isolationLevel");
      if (null != il)
      {
         isolationLevel = DeployEJBUtil.translateIsolationLevel(il);
         beanMeta.setValue("EJBIsolationLevel", isolationLevel);
      }
      if (null == s)
          s = getSQLHandler(handlerElem, isolationLevel);
      // The list default handler is reused only when no class could be resolved and the bean's
      // level equals the list level. With list level 2 and handler H, a bean at level 2 with no
      // resolvable class gets H, while a bean at another level gets null.
      if (null == s && isolationLevel == defaultLevel)
      {
          s = defHandler;
      }
      beanMeta.setValue("EJBSQLHandler", s);
    }

    s = beanInfo.getChildTextTrim("delayInstantiation");
    if ("True".equalsIgnoreCase(s))
    {
      beanMeta.setValue("EJBLazyBeanLoad", true);
    }

    table = beanInfo.getChild("table");

    AgMetaData tableMeta = new AgMetaData("TABLE");
    HashMap columnNames = new HashMap();

    doTableDP(columnNames, tableMeta, table, ejbName);

    beanMeta.addChild(tableMeta);

    // A CMR column already mapped by a CMP field, where the map value is that field's entry, adds
    // no column, and that field becomes read-only on the state. A column already added by an
    // earlier CMR entry, where the value is a String, is a duplicate error. For example, Size 3
    // with CMR columns [ORDER_ID, CUST_ID] where CUST_ID is a CMP column: ORDER_ID gets Index 3
    // and Size becomes 3 + 2 - 1 = 4.
    if (null != m_cmrColumns)
    {
      ArrayList cmrs = (ArrayList)m_cmrColumns.get(ejbName);
      if (null != cmrs)
      { // got some
        String columnName;
        AgMetaData fieldMeta;
        int size = cmrs.size();
        int reusedCount = 0;
        int newCount = 0;
        int oldSize = tableMeta.getIntValue("Size", -1);
        for (int i = 0; i < size; i++)
        {
          fieldMeta = new AgMetaData("Field");
          columnName = (String) cmrs.get(i);
          Object obj = columnNames.get(columnName);

          if (null != obj)
          { // overlapping, ok if it's a cmp field column
            if (obj instanceof AgMetaData)
            {
              AgMetaData fMeta = (AgMetaData)obj;
              String fName = fMeta.getStringValue("CMPFieldName");
              EJBDeployState state = getDeployState(ejbName);
              state.addReadOnlyField(fName);
              reusedCount++;
            }
            else
            {
              DeployEJBUtil.throwDeploymentEx(EJBResources.DUPLICATE_COLUMN_ERR,
                                              columnName,
                                              null, m_displayName);
            }
          }
          else
          {
            fieldMeta.setValue("columnName", columnName);
            fieldMeta.setValue("Index", oldSize + newCount);
            newCount++;

            tableMeta.addChild(fieldMeta);
            columnNames.put(columnName, columnName);
          }
        }
        tableMeta.setValue("Size", oldSize + cmrs.size() - reusedCount);
      }
    }
    Object obj = tableMeta.deleteProperty("EJBCMPList");
    beanMeta.setValue("EJBCMPList", obj);

    s = beanInfo.getChildTextTrim("storeTrueByteArray");
    // Only "true", in any case, enables it, and the bean must have a deploy state.
    if ((null != s) && s.equalsIgnoreCase("true"))
    {
      EJBDeployState state = getDeployState(ejbName);
      if (state == null)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName,
                                        null, m_displayName);
      }
      state.setStoreTrueByteArray();
    }
  }

  /**
   * Maps plan fields to table columns in plan order. Index i is set on the Field entry and on the
   * CMP method info, and PK membership is marked. Columns must be unique within the table. A
   * serializable CMP field's public fields follow at size plus i, and then the generated key
   * column if there is one. For example, 2 fields plus 2 serializable maps give indices 0 to 3,
   * and a generated key takes index 4.
   */
  private void doTableDP(HashMap columnNames, AgMetaData tableMeta, Element table, String ejbName)
  throws AgoDeploymentException
  {
    String cmpFieldName;

    String s = table.getChildTextTrim("name");
    tableMeta.setValue("Name", s);

    // Bean tables are keyed here by EJB name, and link tables are added to the same map by table
    // name.
    m_tableMetas.put(ejbName, tableMeta);
    AgMetaData meta = (AgMetaData) m_beans.get(ejbName);
    if (meta == null)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName,
                                      null, m_displayName);
    }

    // The table name is also copied onto the DD bean entry.
    meta.setValue("TableName", s);

    List li = table.getChildren("field");
    int size = li.size();

    ArrayList pkList = new ArrayList();

    ArrayList cmpList = new ArrayList();

    Element field;
    Integer location;

    EJBDeployState state = getDeployState(ejbName);

    tableMeta.setValue("Size", size);
    AgMetaData[] mds = new AgMetaData[size];
    for (int i = 0; i < size; i++)
    {
      field = (Element) li.get(i);
      AgMetaData fieldMeta = new AgMetaData("Field");

      String fieldName = field.getChildTextTrim("cmpFieldName");

      if (null == fieldName)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "cmpFieldName",
                                        null, m_displayName);
      }
      location = new Integer(i);

      // Each plan field must be a CMP field the state resolved and must have a known return type.
      // Otherwise deployment stops with the field name.
      CMPMethodInfo minfo = state.getCMPMethodInfo(fieldName);
      if (minfo == null)
      {
        throw new AgoDeploymentException("Unknown cmp field '" + fieldName + "' in deployment plan for " + m_displayName);
      }
      minfo.setLocationId(i);

      fieldMeta.setValue("CMPFieldName", fieldName);
      cmpList.add(location);

      String fieldType = getCMPReturnType(ejbName, fieldName);
      if (null == fieldType)
      {
        throw new AgoDeploymentException("Unknown cmp field '" + fieldName + "' in deployment plan for " + m_displayName);
      }
      fieldMeta.setValue("ClassName", fieldType);

      if (isPartOfPK(fieldName, ejbName))
      { // it is part of PK
        fieldMeta.setValue("EJBPartOfPrimaryKey", true);
        pkList.add(location);
      }
      s = field.getChildTextTrim("columnName");
      if (null == s)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "columnName",
                                        null, m_displayName);
      }

      if (null != columnNames.get(s))
      { // overlapping,
        DeployEJBUtil.throwDeploymentEx(EJBResources.DUPLICATE_COLUMN_ERR,
                                        s,
                                        null, m_displayName);
      }
      // The value stored is the Field entry, which lets doBeanPersistenceInfoDP tell CMP columns
      // from the String values it stores for CMR columns.
      columnNames.put(s, fieldMeta);
      fieldMeta.setValue("columnName", s);

      Element autoInc = field.getChild("autoInc");
      if (null != autoInc)
      { // this is the autoincrement field
        handleAutoIncrementElement(fieldMeta, autoInc);
        if (state == null)
        {
          DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName,
                                          null, m_displayName);
        }
        state.setAutoIncField(fieldName);
      }
      s = field.getChildTextTrim("deltaType");
      if ("True".equalsIgnoreCase(s))
      {
        fieldMeta.setValue("EJBDeltaType", true);
      }
      fieldMeta.setValue("Index", i);
      tableMeta.addChild(fieldMeta);
    }
    Element serField = table.getChild("serializableField");
    if (null != serField)
    {
      cmpFieldName = serField.getChildTextTrim("cmpFieldName");
      // The public fields of the CMP field's declared class are indexed by name, and each
      // serializableFieldMap must name one of them. Each mapped column is stored as
      // "cmpField.publicField" with the public field's type.
      CMPMethodInfo minfo = state.getCMPMethodInfo(cmpFieldName);
      if (minfo == null)
      {
        throw new AgoDeploymentException("No such cmp field: " + cmpFieldName);
      }

      String fieldType = getCMPReturnType(ejbName, cmpFieldName);
      HashMap fieldInfo = new HashMap();
      try
      {
        Class fieldClass = m_loader.loadClass(fieldType);
        Field[] fields = fieldClass.getFields();
        for (int i = 0; i < fields.length; i++)
        {
          fieldInfo.put(fields[i].getName(), fields[i]);
        }
      }
      catch (Exception ex)
      {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        {
          ex.printStackTrace();
        }
        throw new AgoDeploymentException(ex, m_displayName);
      }
      li = serField.getChildren("serializableFieldMap");
      int sz = li.size();
      for (int i = 0; i < sz; i++)
      {
        Element fieldMap = (Element)li.get(i);
        AgMetaData fieldMeta = new AgMetaData("Field");
        String fieldName = fieldMap.getChildTextTrim("publicFieldName");
        if (null == fieldName)
        {
          DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                          "publicFieldName",
                                          null, m_displayName);
        }
        location = new Integer(i + size);

        fieldMeta.setValue("CMPFieldName", cmpFieldName + "." +fieldName);
        cmpList.add(location);

        s = fieldMap.getChildTextTrim("columnName");
        if (null == s)
        {
          DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR,
                                          "columnName",
                                          null, m_displayName);
        }
        if (null != columnNames.get(s))
        { // overlapping,
          DeployEJBUtil.throwDeploymentEx(EJBResources.DUPLICATE_COLUMN_ERR,
                                           s,
                                           null, m_displayName);
        }
        columnNames.put(s, fieldMeta);
        fieldMeta.setValue("columnName", s);

        // get type
        Field pField = (Field) fieldInfo.get(fieldName);
        if (null == pField)
        {
          throw new AgoDeploymentException("Bad publicFieldName: " + fieldName);
        }

        fieldMeta.setValue("ClassName", pField.getType().getName());
        PublicFieldInfo fInfo = new PublicFieldInfo(pField, i + size);
        minfo.addPublicFields(fInfo);
        fieldMeta.setValue("Index", i + size);
        tableMeta.addChild(fieldMeta);
      }
      size = size + sz;
      tableMeta.setValue("Size", size);
    }

    // A non-null result means a generated key column was appended, and it replaces the PK list
    // built from the fields.
    int[] pks = handleUnknownPKClass(ejbName, tableMeta, size);
    int[] cmps = convertToIntArray(cmpList);

    // convertToIntArray returns null for an empty list, so a table with no fields gets no
    // EJBCMPList.
    if (null != cmps)
    {
      tableMeta.setValue("EJBCMPList", cmps);
    }
    if (null == pks)
    {
      pks = convertToIntArray(pkList);
    }

    tableMeta.setValue("EJBPKeyColumns", pks);
  }

  /**
   * Appends a generated primary-key column when the plan gives a primaryKey with a columnName and
   * the DD bean has no primkey-field. A String key class gets generated UUIDs at that column. Any
   * other class requires an autoInc element. It returns {nextLoc} and sets Size to nextLoc + 1;
   * for example, nextLoc 4 gives Index 4, Size 5 and the result [4]. Otherwise it returns null.
   */
  private int[] handleUnknownPKClass(String ejbName, AgMetaData tableMeta, int nextLoc)
    throws AgoDeploymentException
  {
    Element primaryKey = (Element)m_pkFields.get(ejbName);
    if (null == primaryKey)
    {
      return null;
    }
    String pkClass = primaryKey.getChildTextTrim("primaryKeyClass");
    if (null == pkClass)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "primaryKeyClass",
                                      null, m_displayName);
    }
    String pkColumn = primaryKey.getChildTextTrim("columnName");
    Object pkField = m_pks.get(ejbName);

    if ((null != pkColumn) && (pkField == null))
    { 
      AgMetaData fieldMeta = new AgMetaData("Field");
      fieldMeta.setValue("columnName", pkColumn);
      fieldMeta.setValue("EJBPartOfPrimaryKey", true);
      fieldMeta.setValue("ClassName", pkClass);
      EJBDeployState state = getDeployState(ejbName);
      if (state == null)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName,
                                        null, m_displayName);
      }
      if (pkClass.equals("java.lang.String"))
      {
        state.setGenerateUUIDPKFieldID(nextLoc);
      }
      else
      {
        Element autoInc = primaryKey.getChild("autoInc");
        state.setAutoIncField((String)pkField);
        if (null == autoInc)
        { // a non String class demands autoInc
          DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "autoInc",
                                          null, m_displayName);
        }
        handleAutoIncrementElement(fieldMeta, autoInc);
      }

      fieldMeta.setValue("Index", nextLoc);
      tableMeta.addChild(fieldMeta);
      tableMeta.setValue("Size", nextLoc + 1);
      int[] pks = {nextLoc};
      return pks;
    }
    return null;
  }

  /**
   * A sequence name wins. Without one, the table name goes into "_Table" and the column name is
   * stored as AutoIncrSeqName.
   */
  private void handleAutoIncrementElement(AgMetaData fieldMeta, Element autoInc)
  {
    String s;
    fieldMeta.setValue("AutoIncrement", true);
    s = autoInc.getChildTextTrim("autoIncSequenceName");
    if (null != s)
    { // it is a sequence name
      fieldMeta.setValue("AutoIncrSeqName", s);
      return;
    }
    s = autoInc.getChildTextTrim("autoIncTableName");
    fieldMeta.setValue("_Table", s);
    s = autoInc.getChildTextTrim("columnName");
    fieldMeta.setValue("AutoIncrSeqName", s);
  }

  /**
   * m_pks holds either the DD primkey-field as a String, or an ArrayList of the key class's public
   * field names. The list is built and cached on the first call for a bean without a
   * primkey-field. A java.lang.Object key class returns false and nothing is cached. Only fields
   * whose modifiers equal exactly PUBLIC qualify, so public static or public final fields are left
   * out.
   */
  private boolean isPartOfPK(String fieldName, String ejbName)
    throws AgoDeploymentException
  {
    if (fieldName == null)
    {
      return false;
    }
    Object obj = m_pks.get(ejbName);
    if (obj instanceof String)
    {
      return fieldName.equals((String) obj);
    }

    if (obj == null)
    {
      try
      {
        EJBDeployState state = getDeployState(ejbName);
        String pkClassName = state.getDDPrimaryKeyClassName();

        if (pkClassName.equals("java.lang.Object"))
        { // only for CMP, no way to put pk fields into DD
          return false;
        }
        Class pkClass = m_loader.loadClass(pkClassName);
        Field[] fields = pkClass.getFields();
        ArrayList list = new ArrayList();
        Field field;
        for (int i = 0; i < fields.length; i++)
        {
          field = fields[i];
          if (field.getModifiers() == Modifier.PUBLIC)
          {
            list.add(field.getName());
          }
        }
        m_pks.put(ejbName, list);
        obj = list;
      }
      catch (Exception ex)
      {
        if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
        {
          ex.printStackTrace();
        }
        throw new AgoDeploymentException(ex, m_displayName);
      }
    }

    ArrayList list = (ArrayList) obj;
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      if (fieldName.equals((String) list.get(i)))
      {
        return true;
      }
    }
    return false;
  }

  private void doRelationsListDP(AgMetaData meta, Element relationList) throws AgoDeploymentException
  {
    List list = relationList.getChildren("relation");
    Element dpRelation;

    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      dpRelation = (Element) list.get(i);
      doRelationDP(dpRelation);
    }
  }

  /**
   * Numbers each bean's relation entries 0, 1, 2 and so on in descriptor order. A bean with three
   * relation roles gets 0, 1 and 2.
   */
  private void assignRelationOrderNumber()
  {
    Iterator it = m_relations.values().iterator();
    AgMetaData meta = null;

    while (it.hasNext())
    {
      ArrayList list = (ArrayList)it.next();
      int size = list.size();

      for (int i = 0; i < size; i++)
      {
        meta = (AgMetaData)list.get(i);
        meta.setValue("EJBRelationOrderNo", i);
      }
    }
  }

  /**
   * Matches a plan relation to its DD pair through role1's bean and CMR field. If role1 has no CMR
   * field it falls back to role2's key, where metas[0] belongs to role2, hence the swapped
   * indices. Column numbers for both roles are set before any SQL, because setupSQL reads the
   * partner's EJBRelationColumnNo. The link table entry must exist first for the link column
   * lookup. At least two relationRole children are required.
   */
  private void doRelationDP(Element relation)
      throws AgoDeploymentException
  {
    Element linkTableElement = relation.getChild("linkTable");
    String linkTableName = null;

    if (null != linkTableElement)
    {
      linkTableName = linkTableElement.getChildTextTrim("name");
    }

    List li = relation.getChildren("relationRole");
    Element role1 = (Element) li.get(0);
    Element role2 = (Element) li.get(1);

    if (null != linkTableName)
    {
      setupLinkTableMeta(role1, role2, linkTableName);
    }

    String ejbName1 = role1.getChildTextTrim("beanName");
    String ejbName2 = role2.getChildTextTrim("beanName");
    String cmrName1 = role1.getChildTextTrim("cmrFieldName");
    String cmrName2 = role2.getChildTextTrim("cmrFieldName");

    AgMetaData[] metas = getRelationPairMeta(ejbName1, cmrName1);
    if (metas != null)
    {
      doRelationRoleDP(metas[0], role1, ejbName1, metas[1], linkTableName);
      doRelationRoleDP(metas[1], role2, ejbName2, metas[0], linkTableName);
      
      setupSQL(metas[0], ejbName1, metas[1], linkTableName);
      setupSQL(metas[1], ejbName2, metas[0], linkTableName);
      return;
    }

    metas = getRelationPairMeta(ejbName2, cmrName2);
    if (null == metas)
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.UNKNOWN_EJB_ERR, ejbName2,
                                      null, m_displayName);
    }
    doRelationRoleDP(metas[1], role1, ejbName1, metas[0], linkTableName);
    doRelationRoleDP(metas[0], role2, ejbName2, metas[1], linkTableName);

    setupSQL(metas[1], ejbName1, metas[0], linkTableName);
    setupSQL(metas[0], ejbName2, metas[1], linkTableName);
  }

  /**
   * A link table entry is built once per table name. Every column of both roles is a key column,
   * with role1's columns first. For example, role1 [A, B] and role2 [C] give indices 0, 1, 2, Size
   * 3 and EJBPKeyColumns [0, 1, 2]. All link tables share one EJBLinkTable entry under
   * EJBPersistenceInfo, and both roles must give columnNames.
   */
  private void setupLinkTableMeta(Element role1, Element role2,
                                  String linkTableName)
  throws AgoDeploymentException
  {
    // see if we saw this link table already, one is enough for all
    if (null != m_tableMetas.get(linkTableName))
    {
      return;
    }

    AgMetaData linkTableMeta = m_persistInfo.findChild("EJBLinkTable", null, null, false);
    if (null == linkTableMeta)
    {
      linkTableMeta = new AgMetaData("EJBLinkTable");
      m_persistInfo.addChild(linkTableMeta);
    }

    AgMetaData tableMeta = new AgMetaData("TABLE");
    tableMeta.setValue("Name", linkTableName);
    m_tableMetas.put(linkTableName, tableMeta);

    linkTableMeta.addChild(tableMeta);

    Element e = role1.getChild("columnNames");
    String[] columnNames1 = getStringArray(e, null);
    e = role2.getChild("columnNames");
    String[] columnNames2 = getStringArray(e, null);

    if ((null == columnNames2) || (null == columnNames1))
    {
      DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "columnNames",
                                      null, m_displayName);
    }
    int size = columnNames1.length;
    tableMeta.setValue("Size", size + columnNames2.length);
    int[] pks = new int[size + columnNames2.length];
    
    AgMetaData fieldMeta;
    int length;
    int index;
    
    for (int i = 0; i < size; i++)
    {
      pks[i] = i; // all of them are pk

      fieldMeta = new AgMetaData("Field");
      fieldMeta.setValue("columnName", columnNames1[i]);
      fieldMeta.setValue("EJBPartOfPrimaryKey", true);
      fieldMeta.setValue("Index", i);

      tableMeta.addChild(fieldMeta);
    }
    length = columnNames2.length;
    for (int i = 0; i < length; i++)
    {
      index = i + size;
      pks[index] = index; // all of them are pk

      fieldMeta = new AgMetaData("Field");
      fieldMeta.setValue("columnName", columnNames2[i]);
      fieldMeta.setValue("EJBPartOfPrimaryKey", true);
      fieldMeta.setValue("Index", index);

      tableMeta.addChild(fieldMeta);
    }
    tableMeta.setValue("EJBPKeyColumns", pks);
  }

  /**
   * For a relation without a link table, plan columnNames are translated to indices in this bean's
   * own table, and EJBRelationUpdateRequired marks that these columns must be written. Without
   * columnNames, the bean's primary-key column indices are used. For example, [ORDER_ID] at index
   * 3 gives [3]. The bean's persistence entry must already exist.
   */
  private void doRelationRoleDP(AgMetaData meta, Element role, String ejbName)
  throws AgoDeploymentException
  {
    AgMetaData beanMeta = (AgMetaData) m_beanPersistInfos.get(ejbName);
    AgMetaData tableMeta = beanMeta.findChild("TABLE", null, null, false);

    int[] columnNos = null;

    Element e = role.getChild("columnNames");
    if (null != e)
    {
      String[] columnNames = getStringArray(e, null);
      columnNos = translateColumnNumbers(columnNames, tableMeta);
      meta.setValue("EJBRelationColumnNo", columnNos);
      meta.setValue("EJBRelationUpdateRequired", true);
    }
    else
    {
      columnNos = tableMeta.getIntArrayValue("EJBPKeyColumns");
      meta.setValue("EJBRelationColumnNo", columnNos);
    }
  }

  /**
   * For a link table, the role's own column numbers are its bean's key columns. A ManyRelation
   * child then records the link table name and this role's column indices within the link table.
   */
  private void doRelationRoleDP(AgMetaData meta, Element role, String ejbName, AgMetaData partnerMeta, String linkTableName)
  throws AgoDeploymentException
  {
    if (linkTableName == null)
    { // no link table
      doRelationRoleDP(meta, role, ejbName);
      return;
    }

    AgMetaData beanMeta = (AgMetaData) m_beanPersistInfos.get(ejbName);
    AgMetaData tableMeta = beanMeta.findChild("TABLE", null, null, false);

    int[] pkColumnNos = tableMeta.getIntArrayValue("EJBPKeyColumns");
    meta.setValue("EJBRelationColumnNo", pkColumnNos);

    int[] columnNos = null;
    Element e = role.getChild("columnNames");
    String[] columnNames = getStringArray(e, null);

    AgMetaData linkTableMeta = locateTableMeta(partnerMeta);

    AgMetaData md = new AgMetaData("ManyRelation");
    md.setValue("EJBLinkTable", linkTableName);
    linkTableMeta = (AgMetaData) m_tableMetas.get(linkTableName);
    columnNos = translateColumnNumbers(columnNames, linkTableMeta);
    md.setValue("EJBRelationColumnNo", columnNos);
    meta.addChild(md);
  }

  private void setupSQL(AgMetaData meta, String ejbName, 
                             AgMetaData partnerMeta, String linkTableName)
      throws AgoDeploymentException
  {      
    if (null == linkTableName)
    { // not a many-to-many
      setupSQL(meta, partnerMeta);
      return;
    }
    setupManyToManySQL(meta, ejbName, partnerMeta, linkTableName);
  }

  /**
   * The select statement is built by the partner's SQL handler from the partner's table layout and
   * the partner role's relation columns, and is stored on this role.
   */
  private void setupSQL(AgMetaData meta, AgMetaData partnerMeta)
      throws AgoDeploymentException
  {
    AgMetaData partnerTableMeta = locateTableMeta(partnerMeta);

    AgiEntityRowInfo rowInfo = new AgoRowInfo(partnerTableMeta);
    int[] pos = partnerMeta.getIntArrayValue("EJBRelationColumnNo");

    AgiEJBSqlHandler sqlHandler = locateSQLHandler(partnerMeta);
    String sql = sqlHandler.generateSelectStmt(rowInfo, pos, false);
    meta.setValue("EJBSelectSQL", sql);
  }

  /**
   * Builds the select that reaches the partner through the link table. It uses this role's link
   * columns, the partner's link columns and the partner's key columns. Insert and delete
   * statements for the link table are stored on this role's ManyRelation, and the delete uses all
   * link columns as its key. The link table's EJBName is reset to the current bean on every call.
   */
  private void setupManyToManySQL(AgMetaData meta, String ejbName, 
                                  AgMetaData partnerMeta, String linkTableName)
      throws AgoDeploymentException
  {
    if (null == linkTableName)
    {
      return;
    }

    AgMetaData linkTableMeta = (AgMetaData)m_tableMetas.get(linkTableName);
    linkTableMeta.setValue("EJBName", ejbName);
    AgiEntityRowInfo linkTableRowInfo = new AgoRowInfo(linkTableMeta);

    AgMetaData manyMeta = meta.findChild("ManyRelation", null, null, false);

    int[] pos = manyMeta.getIntArrayValue("EJBRelationColumnNo");

    AgMetaData partnerTableMeta = locateTableMeta(partnerMeta);
    AgiEntityRowInfo rowInfo = new AgoRowInfo(partnerTableMeta);

    AgMetaData beanMeta = (AgMetaData) m_beanPersistInfos.get(ejbName);
     
    int[] pkColumnNos = partnerTableMeta.getIntArrayValue("EJBPKeyColumns");
    AgMetaData partnerManyMeta = partnerMeta.findChild("ManyRelation", null, null, false);

    int[] columnNos = partnerManyMeta.getIntArrayValue("EJBRelationColumnNo");

    AgiEJBSqlHandler sqlHandler = locateSQLHandler(partnerMeta);
    String sql = sqlHandler.generateSelectLinkStmt(rowInfo, pos, 
      linkTableRowInfo, columnNos, pkColumnNos);
    
    meta.setValue("EJBSelectSQL", sql);     

    sql = sqlHandler.generateInsertStmt(linkTableRowInfo);    
    manyMeta.setValue("EJBInsertSQL", sql);
    
    sql = sqlHandler.generateDeleteStmt(linkTableRowInfo, 
                                        linkTableRowInfo.primaryKeyColumns());
    manyMeta.setValue("EJBDeleteSQL", sql);     
  }

  /**
   * Keeps the order of the given names. Each name must match a Field entry with that columnName,
   * and the result holds its Index. An unknown name is reported as missing, and a Field without an
   * Index as a system error.
   */
  private int[] translateColumnNumbers(String[] columnNames, AgMetaData tableMeta)
    throws AgoDeploymentException
  {
    int size = columnNames.length;
    int[] results = new int[size];
    AgMetaData fieldMeta;
    for (int i = 0; i < size; i++)
    {
      fieldMeta = tableMeta.findChild("Field", "columnName", columnNames[i]);
      if (null == fieldMeta)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, columnNames[i],
                                        null, m_displayName);
      }
      results[i] = fieldMeta.getIntValue("Index", -1);
      if (results[i] == -1)
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.SYSTEM_ERR, m_displayName);
      }
    }
    return results;
  }

  /**
   * Bean tables are keyed by EJB name, so this finds the table of the bean that owns the relation
   * role.
   */
  private AgMetaData locateTableMeta(AgMetaData relationMeta)
  {
    String beanName = relationMeta.getStringValue("EJBRelationFromEJB", null);
    return (AgMetaData)m_tableMetas.get(beanName);
  }

  /**
   * Starts at the owning bean's TABLE entry and walks up through the entries it was added under.
   * The first EJBSQLHandler found wins, so a bean-level handler beats the list-level one. That
   * class is loaded and a new instance is created through its no-argument constructor on each
   * call. If no level names a handler, it is reported as missing from the plan.
   */
  private AgiEJBSqlHandler locateSQLHandler(AgMetaData relationMeta)
      throws AgoDeploymentException
  {
    String beanName = relationMeta.getStringValue("EJBRelationFromEJB", null);
    AgMetaData meta = (AgMetaData)m_tableMetas.get(beanName);
    
    while (meta != null)
    {
      String sqlHandlerClassName = 
          meta.getStringValue("EJBSQLHandler", null);      
      if (sqlHandlerClassName != null)
      {
        try
        {
          Class sqlHandlerClass = m_loader.loadClass(sqlHandlerClassName);
          return (AgiEJBSqlHandler) sqlHandlerClass.newInstance();
        }
        catch (Exception ex)
        {
          if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
          {
            ex.printStackTrace();
          }
          throw new AgoDeploymentException(ex, m_displayName);
        }
      }
      meta = meta.getParentMetaData();
    }
    DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR_DP, "sqlHandler",
                                    null, m_displayName);
    return null;
  }

  /**
   * Plan environmentEntry values are merged into DD entries by name. A plan name the DD lacks
   * creates a new entry without a Type. Afterwards every entry must be an EJBEnvEntry with a
   * Value, so a DD entry without env-entry-value must get its value from the plan.
   */
  private void doEnvironmentListDP(Element bean, AgMetaData meta) throws AgoDeploymentException
  {
    List list;
    Element env, e;
    String s;

    env = bean.getChild("environmentList");
    AgMetaData ddEnvListMeta = meta.findChild("EJBEnvironment", null, null);
    if (ddEnvListMeta == null)
    {
      ddEnvListMeta = new AgMetaData("EJBEnvironment");
      meta.addChild(ddEnvListMeta);
    }
    if (null != env)
    {
      list = env.getChildren("environmentEntry");
      int size = list.size();
      AgMetaData md;

      for (int i = 0; i < size; i++)
      {
        e = (Element)list.get(i);

        s = e.getChildTextTrim("name");

        md = ddEnvListMeta.findChild("EJBEnvEntry", "Name", s);
        if (null == md)
        {
          md = new AgMetaData("EJBEnvEntry");
          md.setValue("Name", s);
          ddEnvListMeta.addChild(md);
        }
        md.setValue("Value", e.getChildTextTrim("value"));
      }
    }
    for (AgMetaData child = ddEnvListMeta.getFirstChild();
         child != null;
         child = child.getNextMetaData())
    {
      if (!child.getType().equals("EJBEnvEntry"))
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.BAD_TYPE_ERR, "ENV_ENTRY",
                                        null, m_displayName);

      }
      if (null == child.getStringValue("Value"))
      {
        DeployEJBUtil.throwDeploymentEx(EJBResources.MISSING_ERR, "value",
                                        null, m_displayName);
      }
    }
  }

  /**
   * Only the first setting found is applied, in this order: dataSource, resourceURL,
   * resourceJNDIName, mailRefProperties. Plan names without a DD resource-ref are ignored.
   */
  private void doResourceRefsDP(Element bean, AgMetaData meta)
  {
    String strName;
    String s;
    Element e;
    HashMap mapNameSource;

    e = bean.getChild("resourceReferenceList");

    if (null == e)
    {
      return;
    }

    mapNameSource = new HashMap();
    List list = e.getChildren("resourceReference");
    int size = list.size();
    String entryName;

    for (int i = 0; i < size; i++)
    {
      e = (Element)list.get(i);

      entryName = e.getChildTextTrim("name");
      mapNameSource.put(entryName, e);
    }

    Element eDP;
    AgMetaData metaEntry;
    AgMetaData metaMergeResourceRef =
        meta.getTypedMetaData("J2EEResRefs", false);

    for (metaEntry = metaMergeResourceRef.getFirstChild();
         metaEntry != null;
         metaEntry = metaEntry.getNextMetaData())
    {
      strName = metaEntry.getStringValue("Name", "");
      eDP = (Element)mapNameSource.get(strName);
      if (eDP != null)
      {
        s = eDP.getChildTextTrim("dataSource");

        if (s != null)
        {
          metaEntry.setValue("DataSource", s);
        }
        else
        {
          s = eDP.getChildTextTrim("resourceURL");

          if (s != null)
          {
            metaEntry.setValue("URL", s);
          }
          else
          {
            s = eDP.getChildTextTrim("resourceJNDIName");
            if (s != null)
            {
              metaEntry.setValue("jndi-name", s);
            }
            else
            {
              Element elMail = eDP.getChild("mailRefProperties");
              if (elMail != null)
              {
                metaEntry.setValue("J2EEResMailProps",
                  getStringArray(elMail, null));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Plan beanReference names set EJBLink on the DD remote or local reference with the same name.
   * Unmatched names are ignored, and an absent beanLink stores null. Both plan lists use the
   * beanReference child tag.
   */
  private void doEJBRefsDP(Element bean, AgMetaData meta)
  {
    String s;
    Element env;
    AgMetaData md;
    AgMetaData ejbRefsMeta;
    Element e;

    env = bean.getChild("beanReferenceList");
    ejbRefsMeta = meta.findChild("EJBRefs", null, null);
    if (ejbRefsMeta == null)
    {
      ejbRefsMeta = new AgMetaData("EJBRefs");
      meta.addChild(ejbRefsMeta);
    }
    if (null != env)
    {
      List list = env.getChildren("beanReference");
      int size = list.size();

      for (int i = 0; i < size; i++)
      {
        e = (Element)list.get(i);

        s = e.getChildTextTrim("name");

        md = ejbRefsMeta.findChild("EJBRef", "Name", s);
        if (null != md)
        {
          s = e.getChildTextTrim("beanLink");
          md.setValue("EJBLink", s);
        }
      }
    }
    ejbRefsMeta = meta.findChild("EJBLocalRefs", null, null);
    if (ejbRefsMeta == null)
    {
      ejbRefsMeta = new AgMetaData("EJBLocalRefs");
      meta.addChild(ejbRefsMeta);
    }
    env = bean.getChild("beanLocalReferenceList");
    if (null != env)
    {
      List list = env.getChildren("beanReference");
      int size = list.size();

      for (int i = 0; i < size; i++)
      {
        e = (Element)list.get(i);

        s = e.getChildTextTrim("name");

        md = ejbRefsMeta.findChild("EJBLocalRef", "Name", s);
        if (null != md)
        {
          s = e.getChildTextTrim("beanLink");
          md.setValue("EJBLink", s);
        }
      }
    }
  }

  /**
   * Null or empty input returns null, not an empty array. Callers rely on this to leave properties
   * unset.
   */
  private static int[] convertToIntArray(ArrayList list)
  {
    if (null == list)
    {
      return null;
    }
    int size = list.size();
    if (size == 0)
    {
      return null;
    }
    int[] result = new int[size];
    for (int i = 0; i < size; i++)
    {
      result[i] = ((Integer) list.get(i)).intValue();
    }
    return result;
  }

  private static int[] getIntArray(Element element)
  {
    List list = element.getChildren();
    int size = list.size();
    int[] results = new int[size];
    for (int i = 0; i < size; i++)
    {
      Element ele = (Element)list.get(i);
      results[i] = Integer.parseInt(ele.getTextTrim());
    }
    return results;
  }

  private static String[] getStringArray(Element element, String tag)
  {
    return DeployEJBUtil.getStringArrayFromElement(element, tag);
  }

  /**
   * Prints the whole metadata tree and needs process() to have run.
   */
  public void dump()
  {
    m_mdRoot.DEBUGDump();
  }
  
  /**
   * Applies each container-transaction attribute to every method it matches, in document order,
   * then gives each deploy state its persistence entry. Session and message-driven beans using
   * Bean transactions may not appear here. A message-driven bean with no matching methods gets the
   * raw element and text through setMDBTxnAttribute. An unknown ejb-name is skipped, unlike in
   * method-permission.
   */
  private void complete() 
  throws AgoDeploymentException
  {
    List li;
    Element ct;
    String ddTransAttr;
    int transAttr;
    List mi;
    Element elMethod;
    String ejbName;
    EJBDeployState state;
    int beanType;
    List methods;    
    
    Element descriptor = m_ddRootElement.getChild("assembly-descriptor");
    if (null != descriptor)
    {
      li = descriptor.getChildren("container-transaction");
      
      for (int i = 0; i < li.size(); i++)
      {
        ct = (Element)li.get(i);
        ddTransAttr = ct.getChildTextTrim("trans-attribute");
        transAttr = EJBDeployState.convertTransactionAttribute(ddTransAttr);
        
        mi = ct.getChildren("method");
        for (int j = 0; j < mi.size(); j++)
        {
          elMethod = (Element)mi.get(j);
          ejbName = elMethod.getChildTextTrim("ejb-name");
          state = getDeployState(ejbName);
          
          if (null != state)
          { 
            beanType = state.getBeanType();
            if (((0 == beanType) || 
                (2 == beanType)) &&
                !state.transactionTypeIsContainer())
            {
              DeployEJBUtil.throwDeploymentEx(EJBResources.CMP_BMP_CONFLICT_ERR, 
                ejbName, null, m_displayName);
            }

            methods = getMethodList(elMethod);
            if (0 != methods.size())
            { // match something
              int size = methods.size();
              EJBMethodInfo m;
              for (int k = 0; k < size; k++)
              {
                m = (EJBMethodInfo)methods.get(k);
                m.setTransactionAttribute(transAttr);
              }
            }
            else if (state.isMessageDrivenBean())
            {
              state.setMDBTxnAttribute(elMethod, ddTransAttr);
            }
            else if (deployDebug(AgiDeployInfo.VERBOSE_HIGH))
            {
              System.out.println("%%% how come no methods match..." + 
                                 m_displayName);
              DeployEJBUtil.dumpElement(elMethod);
            }
          }
        }
      }
    }

    // Without persistence info from the plan there is nothing to hand over.
    if (0 == m_beanPersistInfos.size())
    {
      return;
    }

    Iterator iter = m_beanPersistInfos.values().iterator();
    String beanName;
    AgMetaData meta;

    while (iter.hasNext())
    {
      meta = (AgMetaData) iter.next();    
      beanName = meta.getStringValue("EJBName", null);
      state = getDeployState(beanName);
      // Each name here passed the m_beans check in doBeanPersistenceInfoDP, and introspect made a
      // state for every m_beans entry.
      state.setBeanPersistenceInfo(meta);
    }
  }

  /**
   * Derives the handler class from sqlType and the isolation level through SQLHandlerParser. A
   * null result is handled by the callers.
   */
  private String getSQLHandler(Element handlerNode, int isolationLevel) 
      throws AgoDeploymentException
  {
    String s = handlerNode.getChildTextTrim("sqlType");
    return SQLHandlerParser.translateSQLHandler(isolationLevel, s);
  }
  
  /**
   * The bean must have a deploy state; the type comes from its resolved CMP method infos.
   */
  public String getCMPReturnType(String ejbName, String cmpFieldName)
  {
    EJBDeployState state = getDeployState(ejbName);
    return state.getCMPReturnType(cmpFieldName);
  }
  
  /**
   * Set in process() from the DD document and read again by complete().
   */
  private Element m_ddRootElement;
  private final String m_jarName;
  private final String m_displayName;
  /**
   * Created in process(), and every metadata entry built here ends up beneath it.
   */
  private AgMetaData m_mdRoot;

  /**
   * Maps EJB names to bean TABLE entries and link-table names to link TABLE entries, in one
   * namespace.
   */
  private HashMap m_tableMetas = new HashMap();
  /**
   * Maps ejb-name to the bean's DD metadata entry, filled by doBeanDD.
   */
  private HashMap m_beans = new HashMap();
  /**
   * Maps ejb-name to the persistence EJBBean entry built by doBeanPersistenceInfoDP.
   */
  private HashMap m_beanPersistInfos = new HashMap();
  /**
   * Maps each source bean name to its EJBRelation entries in descriptor order.
   */
  private HashMap m_relations = new HashMap();
  /**
   * Maps "bean:cmrField" to {own entry, partner entry}.
   */
  private HashMap m_relationPair = new HashMap();
  /**
   * Created by whichever of doRelationshipsDD and doPersistenceInfoDP runs into it first.
   */
  private AgMetaData m_persistInfo = null;
  private HashMap m_deployStates = new HashMap();
  /**
   * Maps ejb-name to the 2.x QueryInfo list from the DD.
   */
  private HashMap m_queries = new HashMap();
  /**
   * Stays null until ensureCMP11Querymethods builds it from the plan.
   */
  private HashMap m_11queries = null; // 1.1 Queries
  /**
   * Maps ejb-name to either a String primkey-field or a cached ArrayList of key class field names.
   */
  private HashMap m_pks = new HashMap();
  /**
   * Maps ejb-name to the HashSet of its cmp-field names.
   */
  private HashMap m_cmp = new HashMap();
  /**
   * Maps ejb-name to a HashMap from CMR field name to relation entry.
   */
  private HashMap m_cmr = new HashMap();
  /**
   * Stays null when the plan has no relationsList.
   */
  private HashMap m_cmrColumns;
  /**
   * Built only when the plan has persistenceInfo.
   */
  private HashMap m_pkFields;
  private boolean m_is11DD = false;

  /**
   * Holds the DD security role names in order; a name's position is its role index.
   */
  private ArrayList m_securityRoleList = new ArrayList();


}
