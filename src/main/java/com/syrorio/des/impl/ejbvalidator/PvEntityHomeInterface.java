/*
 * Validates an entity bean's home interface after the inherited home interface checks. It first
 * examines findByPrimaryKey: it must exist, take exactly one argument, take the bean's primary key
 * class and return the remote interface. It then gathers the declared find* methods into
 * m_hiFinderMethods, which is rebuilt on each call, and requires at least one. Each finder is
 * passed to PvMethodHelper.checkMethod with the exceptions it must declare. Its return type must
 * be the remote interface or a collection. Problems go to the shared error manager, with
 * m_offender[1] overwritten by the signature of the offending method before each report.
 */
package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.des.impl.ejbintrospect.EJBAssemblyDesc;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBClass;
import com.syrorio.des.impl.ejbintrospect.EJBEntityBean;
import com.syrorio.des.impl.ejbintrospect.EJBHomeInterface;
import com.syrorio.des.impl.ejbintrospect.EJBMethod;
import com.syrorio.des.impl.ejbintrospect.EJBRemoteInterface;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.util.Enumeration;
import java.util.Vector;

class PvEntityHomeInterface extends PvHomeInterface
{
   PvEntityHomeInterface(Jar jar, EJBBean bean, EJBHomeInterface homeInterface,
                         AgoRsrcMgr ic, PvErrorMgr errMgr)
   {
      super(jar, bean, homeInterface, ic, errMgr);
   }

   void validate()
   {
      super.validate();

      EJBRemoteInterface ri = m_bean.getRemoteInterface();

      // Reset here so that a repeated validate call does not accumulate finders from an earlier
      // run.
      m_hiFinderMethods = new Vector();

      // With no home interface the list stays null, which leads to the missing findByPrimaryKey
      // error below.
      Enumeration fbpkMethodList =
       m_homeInterface != null ?
        m_homeInterface.getDeclaredMethods("findByPrimaryKey") :
        null;
        
      if (fbpkMethodList!=null && fbpkMethodList.hasMoreElements())
      {
         // Only the first declared findByPrimaryKey is examined; any other overloads are not
         // checked here.
         EJBMethod fbpk_method = (EJBMethod) fbpkMethodList.nextElement();
         // A wrong argument count is reported but does not stop the checks that follow on the same
         // method.
         if (fbpk_method.getParameterCount() != 1)
         {
            m_offender[1] = fbpk_method.getSignature(false);
            m_errMgr.err(2,
                         Resources.ERROR_HI_FINDBYPRIMARYKEY_ARG_NOT_SINGLE,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, 0, 0),
                         m_offender);        
         }
         String[] paramsInfo = fbpk_method.getParametersInfo();
         // With no parameters hi_pk is null, which counts as a mismatch whenever a primary key
         // class is declared.
         String hi_pk = paramsInfo != null && paramsInfo.length > 0 ? paramsInfo[0] : null;
         String primaryKeyClassName = ((EJBEntityBean)m_bean).getPrimaryKeyClassName();
         // The check is skipped when the bean declares no primary key class; otherwise names must
         // match exactly, so a parameter of java.lang.String against a key class com.x.Key is
         // reported.
         if (!StringMisc.isEmpty(primaryKeyClassName) &&
             (StringMisc.isEmpty(hi_pk) || 
             !hi_pk.equals(primaryKeyClassName)))
         {
            m_offender[1] = fbpk_method.getSignature(false);
            m_errMgr.err(2,
                         Resources.ERROR_HI_FINDBYPRIMARYKEY_ARG_NOT_PKTYPE,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, Resources.STR_EJB_SPEC_9_2_8, 0),
                         m_offender);
         }         

         EJBClass rt = fbpk_method.getReturnType();
         // Return types are compared by name, and the check is skipped when the bean has no remote
         // interface.
         if (ri!=null && !rt.getName().equals(ri.getName()))
         {
            m_offender[1] = fbpk_method.getSignature(false);
            m_errMgr.err(2,
                         Resources.ERROR_HI_FINDBYPRIMARYKEY_RETTYPE,
                         PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, Resources.STR_EJB_SPEC_9_2_8, 0),
                         m_offender);
         }
      }
      else
         m_errMgr.err(2,
                      Resources.ERROR_HI_NO_FINDBYPRIMARYKEY,
                      PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, 0, 0),
                      m_hiOffender);

      // If the home interface is null the finder list stays empty, which triggers the no-finder
      // error below.
      if (m_homeInterface!=null)
         Misc.enumToVector(m_homeInterface.getDeclaredMethods("find*"), m_hiFinderMethods);

      if (m_hiFinderMethods.size()==0)
      {
         m_errMgr.err(2,
                      Resources.ERROR_HI_NO_FINDER_METHODS,
                      PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, 0, 0),
                      m_hiOffender);
      }
      else
      {
         // Exception class names that every finder is checked against by checkMethod.
         String[] mustHaveExceptions = new String[2];
                  mustHaveExceptions[0] = "java.rmi.RemoteException";
                  mustHaveExceptions[1] = "javax.ejb.FinderException";

         for (int i=0; i<m_hiFinderMethods.size(); i++)
         {
            // The try block is per finder, so a class that cannot be resolved for one method is
            // reported and the loop moves on to the next.
            try
            {
               EJBMethod          finderMethod = (EJBMethod) m_hiFinderMethods.elementAt(i);
                                   
               PvMethodHelper.checkMethod(m_jar, finderMethod, m_IC.getString(Resources.VALIDATION_COMPONENT_HOME_INTERFACE),
                                          mustHaveExceptions,
                                          PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_8_3_2, Resources.STR_EJB_SPEC_9_7_8, 0),
                                          (String[])null, (String[])null, m_errMgr);
                  
               EJBClass          rt = finderMethod.getReturnType();

               // A finder may return either the remote interface or a collection type; only other
               // return types are reported.
               if (ri!=null &&
                    !rt.getName().equals(ri.getName()) &&
                    !PvHelper.isCollection(rt))
               {
                  m_offender[1] = finderMethod.getSignature(false);
                  m_errMgr.err(2,
                               Resources.ERROR_HI_FINDER_RET_TYPE,
                               PvHelper.parIDtoArray(m_IC, Resources.STR_EJB_SPEC_9_1_8_1, Resources.STR_EJB_SPEC_9_1_8_2, 0),
                               m_offender);
               }
            }
            catch (ClassNotFoundException e)
            {
               // A resolution failure is reported against the whole home interface rather than the
               // individual method signature.
               m_errMgr.err(8, Resources.ERROR_HI, e, (String[])null,
                            (String[])null, m_hiOffender);
            }
         }
      }
   }
}
