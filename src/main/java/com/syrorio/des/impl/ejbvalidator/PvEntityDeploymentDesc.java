/*
 * Validates the deployment descriptor of an entity bean after the generic descriptor checks in the
 * superclass have run. It reports an error when no persistence type is declared. For
 * container-managed persistence it walks the declared field references and flags each field that
 * is non-public or whose type is not persistable. Once they are loaded, the three static type
 * fields are shared by every instance. Container-managed transaction checks follow only in the
 * assembling or deploying modes.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBField;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRef;
import com.syrorio.des.impl.ejbintrospect.EJBFieldRefs;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;

import java.lang.reflect.Modifier;
import java.util.Enumeration;

class PvEntityDeploymentDesc extends PvDeploymentDesc
{
   PvEntityDeploymentDesc(Jar jar, EJBBean bean, EJBAssemblyDesc assemblyDesc, 
                          AgoRsrcMgr ic, PvErrorMgr errMgr)
   {
      super(jar, bean, assemblyDesc, ic, errMgr);
   }

   /**
    * Runs the inherited checks first, so any errors they report come before the entity-specific
    * ones.
    */
   void validate()
   {
      super.validate();
      
      int ptype = ((EJBEntityBean) m_bean).getPersistenceType();
      
      // -1: no persistence type declared
      if (ptype==-1)
      {
         m_errMgr.err(4, 
                      Resources.ERROR_DD_PERS_MANAGEMENT_TYPE, 
                      PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_16_2, 0, 0),
                      m_ddOffender);         
      }
      // 1: container-managed persistence
      else if (ptype==1)
      {
         // Labels the offender for this phase, although the errors below are reported against
         // m_ddOffender.
         m_offender[1] = m_IC.getString(Resources.VALIDATION_COMPONENT_PERSISTENT_FIELDS);
        
         EJBFieldRefs ejbRefs = ((EJBEntityBean)m_bean).getFieldRefList();

         Enumeration refs = ejbRefs.getFieldRefs();

         // A container-managed bean with an empty field reference list gets one error and no
         // per-field checks.
         if (!refs.hasMoreElements())
         {
            m_errMgr.err(4, 
                         Resources.ERROR_DD_NO_FIELD_REFS, 
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_16_6, 0, 0),
                         m_ddOffender);
         }
         else
         {
            while (refs.hasMoreElements())
            {
               EJBFieldRef ref   = (EJBFieldRef) refs.nextElement();
               EJBField    field = ref.getField();

               // The visibility check and the type check below are independent, so one field can
               // produce both errors.
               if (!Modifier.isPublic(field.getModifiers()))
                  m_errMgr.err(4,
                               Resources.ERROR_DD_PERS_FIELD_NOT_PUBLIC,
                               field.toString(),                               
                               (String)null,                               
                               PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_1, 0, 0),
                               m_ddOffender);

               // A field passes if its type is primitive or is an instanceOf Serializable, EJBHome
               // or EJBObject; for example an int passes at once, while a type matching none of
               // the three is reported. Each reference class is loaded on first use and cached in
               // its static field.
               if (!field.getTypeClass().isPrimitive()    &&
                   !field.getTypeClass().instanceOf(serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass) &&
                   !field.getTypeClass().instanceOf(ejbHomeClass       == null ? (ejbHomeClass       = classForName("javax.ejb.EJBHome"))      : ejbHomeClass) &&
                   !field.getTypeClass().instanceOf(ejbObjectClass     == null ? (ejbObjectClass     = classForName("javax.ejb.EJBObject"))    : ejbObjectClass) )                                  
                  m_errMgr.err(4, 
                               Resources.ERROR_DD_PERS_FIELD_NOT_SERIALIZABLE,
                               field.toString(),                               
                               (String)null,                               
                               PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_4_1, 0, 0),
                               m_ddOffender);
            }
         }
      }

      // This runs for every persistence type, including the undeclared one.
      if (m_bAssembling || m_bDeploying)
         checkContainerManagedTransactions();
   }

   /**
    * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, so callers
    * such as validate need no throws clause or try block.
    */
   static Class classForName(String s)
   {
      try
      {
         return Class.forName(s);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * Lazily filled caches used by the persistent field type check.
    */
   static Class serializableClass;
   static Class ejbHomeClass;
   static Class ejbObjectClass;
   
   private String m_primaryKeyClassName;
}
