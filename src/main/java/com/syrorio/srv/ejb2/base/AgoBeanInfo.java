package com.syrorio.srv.ejb2.base;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AccessRightsViolation;
import com.syrorio.srv.compctx.AgResourceReferences;
import com.syrorio.srv.ejb.AgoEJBPrincipalList;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.jndi.AppEnvMetaDataConverter;
import com.syrorio.srv.security.AgPrincipal;

import java.io.PrintStream;
import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Per-bean deployment data read from metadata: name, class, transaction type, environment,
 * resource references, run-as identity and per-method access lists.
 */
public abstract class AgoBeanInfo
{
   protected final AgoEJB2Container m_container;
   protected final ClassLoader      m_beanClassLoader;
   protected final HashMap          m_roleMap;

   protected AgResourceReferences   m_resRefs;

   protected String      m_beanName;
   protected String      m_beanClassName;
   protected Class       m_beanClass;

   protected final String       m_jarFileName;

   protected boolean            m_isBeanManagedTransaction;
   protected int                m_instanceType;

   protected AgiStatistics      m_jarStats;
   protected AgiStatistics      m_containerStats;


   //
   //  SECURITY
   //
   protected int                   m_methodCount;
   protected AgMetaData            m_environment;
   protected AgoEJBPrincipalList   m_defaultAcl;
   protected Principal             m_defaultRunAs;
   protected AgoEJBPrincipalList[] m_methodAcl;
   protected boolean[]             m_unchecked;
   protected HashMap               m_beanReferences;
   protected boolean               m_aclSpecified;
   protected boolean               m_lenientSecurity;
   // END SECURITY

   public AgoBeanInfo(AgoEJB2Container contain, HashMap map, String[] rolesArray, AgMetaData depInfo, ClassLoader loader)
      throws AgoUnrecoverableSystemException
   {
      m_container          = contain;
      m_roleMap            = map;
      // Method indices in the ACL metadata must fall in 0..count-1; an index at or above it throws
      // ArrayIndexOutOfBoundsException while the ACLs are built.
      m_methodCount        = depInfo.getIntValue("EJBMethodCount", 0);
      m_beanClassLoader    = loader;
      m_beanName           = depInfo.getStringValue("EJBName", null);
      if(null == m_beanName) { EJBUtil.throwEJBException(EJB2Rsrc.ERR_MISSING_EJBNAME); }
      // Bean-managed only when the type is exactly 0; a missing value (-1) means
      // container-managed.
      m_isBeanManagedTransaction = 0 == depInfo.getIntValue("EJBTransactionType", -1);
      m_jarFileName              = depInfo.getStringValue("EJBBeanLocation", null);
      m_beanClassName            = depInfo.getStringValue("EJBBeanClass", null);

      //
      //RUNAS - special case because it is not an array
      //
      String tmpStr = depInfo.getStringValue("J2EERunAsIdentity", null);
      if(tmpStr != null)
      {
         // The run-as role must resolve in the role map to exactly one principal that is not a
         // Group, or construction fails.
         Principal[] rolePrin = (Principal[])map.get(tmpStr);
         if(null == rolePrin) { EJBUtil.throwEJBException(EJB2Rsrc.ERR_NO_PRINCIPAL, tmpStr); }
         //
         //  Specifically, the runAs role should be mapped to a single principal
         //  which is not a Group.
         //
         if ( rolePrin.length != 1 ) { EJBUtil.throwEJBException(EJB2Rsrc.ERR_SINGLE_PRINCIPAL); }
         m_defaultRunAs = rolePrin[0];
         if(m_defaultRunAs instanceof Group)  { EJBUtil.throwEJBException(EJB2Rsrc.ERR_SINGLE_PRINCIPAL); }
         if( AgoEJB2Debug.isDebug(m_beanName, 8) )
         {
            System.out.println("Runas: "+m_defaultRunAs+" for bean: "+m_beanName);
         }
      }

      m_environment = AppEnvMetaDataConverter.processEnvironmentMeta( m_container.getServer(), depInfo );

      //
      //  Build AgoResourceReferences.
      //
      m_resRefs = AppEnvMetaDataConverter.processResourceRefMeta( depInfo );

      // Must follow isBeanManagedTransaction being set above, since the flag is read here.
      m_environment.setProperty("SupportsUserTransaction",
                                isBeanManagedTransaction() ? Boolean.TRUE : Boolean.FALSE);


      //
      // Lenient security flag.
      //
      m_lenientSecurity = depInfo.getBooleanValue("EJBLenientSecurity", false);

      //
      // Get the Access Control List
      //
      getAclList(depInfo, rolesArray);


      // save a mapping between every referenced bean name and its jndi name
      //

      String[] names = depInfo.getStringArrayValue("EJBReferencedBeans");
      if (names != null)
      {
          // The JNDI array is indexed in step with the names; a shorter or missing JNDI array
          // throws here.
          String[] jndis = depInfo.getStringArrayValue("EJBReferencedBeanJNDIs");
          m_beanReferences = new HashMap();
          for(int i=0; i<names.length; i++)
          {
              m_beanReferences.put(names[i], jndis[i]);
          }
      }

      //
      //  Debug dump to show
      //
      if( AgoEJB2Debug.isDebug(m_beanName, 16) )
      {
         dump();
         depInfo.DEBUGDump();
      }
   }
   /*
    * Builds the per-method ACLs. Entries with the same role identities
    * share one AgoEJBPrincipalList.
    */
   private void getAclList(AgMetaData depInfo, String[] rolesArray) throws AgoUnrecoverableSystemException
   {
       AgMetaData aclInfo = depInfo.getTypedMetaData("EJBAccessControlList", false);
       int[] roleIdentityArray;
       AgoEJBPrincipalList pl;

       // One slot per method; a slot still null after the loop gets the default list, which can
       // itself be null.
       m_methodAcl = new AgoEJBPrincipalList[m_methodCount];

       /*
        * This gets the EJBAccessControlEntry's from the
        * EJBAccessControlList MetaData. Note that there may
        * be EJBAccessControlEntry's that specify no method
        * list (thus meaning the type list applies to all methods
        * if they do not have a more specific list)
        */
       Enumeration eac = new MetaDataTypeEnumeration(aclInfo, "EJBAccessControlEntry", false, false, true);

       PvACLCache cache = new PvACLCache();

       while (eac.hasMoreElements())
       {
           AgMetaData mdEntry = (AgMetaData) eac.nextElement();
           int methodIndex = mdEntry.getIntValue("EJBMethodIndex", -1);
           boolean isUnchecked = mdEntry.getBooleanValue("EJBUnchecked", false);
           /*
            * If this method is marked as "unchecked", and the method IS an
            * actual method to check, add it to the unchecked array. (If
            * the index is -1, it must be the default list, so that does
            * not apply to unchecked.
            */
           if(isUnchecked && methodIndex >= 0)
           {
              if(null == m_unchecked)
              {
                 m_unchecked = new boolean[m_methodCount];
              }
              m_unchecked[methodIndex] = true;
              continue;
           }
           /*
            * Get the roleIdentityArray (the array of indexes into the
            * role list). If there are none, the method gets an empty list.
            */
           pl = null;
           roleIdentityArray = mdEntry.getIntArrayValue("EJBIdentities");
           // With no identities the method gets an empty list, so every caller is checked against
           // no principals. An index of -1 makes the empty list the default list.
           if( roleIdentityArray == null )
           {
               if( methodIndex == -1 )
               {
                  m_defaultAcl = new AgoEJBPrincipalList(null);
               }
               else
               {
                  m_methodAcl[methodIndex] = new AgoEJBPrincipalList(null);
               }
               continue;
           }
           // Entries with equal identity arrays share one list, so the role-to-principal lookup
           // runs once per distinct array.
           pl = cache.get(roleIdentityArray);
           if( pl == null )
           {
              pl = getAcl(roleIdentityArray, rolesArray);
              cache.put(roleIdentityArray, pl);
           }
           /*
            * methodIndex==-1 means default for all methods. Hold this
            * so that methods that are not specified also get this
            * list (default for ALL methods).
            */
           if( methodIndex == -1 )
           {
              m_defaultAcl = pl;
           }
           else
           {
              m_methodAcl[methodIndex] = pl;
           }
           // Any entry with identities turns on strict denial for methods left with no list.
           m_aclSpecified = true;
       }
       /*
        * Set all methods that have no list yet to the default list,
        * which may be null (a list only set if some acl entry has
        * a methodIndex==-1.
        */
       for( int i = 0; i < m_methodCount; i++ )
       {
           if( m_methodAcl[i] == null )
           {
               m_methodAcl[i] = m_defaultAcl;
           }
       }
   }


   public void setJarStats(AgiStatistics stats)       { m_jarStats       = stats; }
   public void setContainerStats(AgiStatistics stats) { m_containerStats = stats; }

   public void incJarStats(int id)       { m_jarStats.inc(id);       }
   public void decJarStats(int id)       { m_jarStats.dec(id);       }
   public void incContainerStats(int id) { m_containerStats.inc(id); }
   public void decContainerStats(int id) { m_containerStats.dec(id); }


   public AgResourceReferences getResourceReferences() { return m_resRefs; }

   public int getInstanceType()     { return m_instanceType; }
   public String getBeanName()      { return m_beanName; }
   public Class  getBeanClass()     { return m_beanClass; }
   public String getBeanClassName() { return m_beanClassName; }

   public boolean isBeanManagedTransaction()
   {
      return m_isBeanManagedTransaction;
   }

   public String getJarFileName() { return m_jarFileName; }

   public AgoEJB2Container getContainer()
   {
      return m_container;
   }

   public ClassLoader getClassLoader()
   {
      return m_beanClassLoader;
   }

   public AgMetaData getEnvironmentMeta()
   {
      return m_environment;
   }

   public Principal getRunAs()
   {
      return m_defaultRunAs;
   }


   /**
    * Access order: no methods means allow; unchecked means allow; a method list decides; otherwise
    * deny only when some ACL was given and security is not lenient.
    */
   public void checkAccessToMethod(int methodIndex, Principal idToCheck) throws AccessRightsViolation
   {
      // SECURITY
      /* Nothing to check when the bean has no methods.
       */
      if(m_methodCount == 0)
      {
         return;
      }

      boolean debug = AgoEJB2Debug.isDebug(m_beanName, 8);
      if( debug)
      {
         System.out.println(">>> checkAccessToMethod for "+idToCheck);
         System.out.println("      Bean Name: "+getBeanName());
         if(null != m_unchecked && m_unchecked[methodIndex]) { System.out.println("      method marked <unchecked>."); }
         System.out.println("      method id:        "+methodIndex);
         System.out.println("      lenient security: "+m_lenientSecurity);
      }
      /* Methods marked unchecked are open to everyone.
       */
      if(null != m_unchecked && m_unchecked[methodIndex])
      {
         return;
      }


      AgoEJBPrincipalList pl = m_methodAcl[methodIndex];
      if(pl != null)
      {
         if(debug)
         {
            Principal[] pArr = pl.getPrincipals();
            if(null != pArr)
            {
               System.out.println("      allowed principals:");
               for(int i=0; i<pArr.length;i++)
               {
                  System.out.println("        "+pArr[i]);
               }
            }
         }
         pl.checkAccess(idToCheck);
      }
      else if ( m_aclSpecified && ! m_lenientSecurity)
      {
         throw new AccessRightsViolation(EJBUtil.getString(EJB2Rsrc.ERR_ACCESS_DENIED));
      }
      // END SECURITY
   }

   /**
    * Builds one principal list from role indices into rolesArray, in order; duplicates are kept.
    * Returns null for no indices and an empty list when no role has principals.
    */
   private AgoEJBPrincipalList getAcl(int [] rolesForMethod, String[] rolesArray)
      throws AgoUnrecoverableSystemException
   {
      /*
       * No role identities: no list.
       */
      if( (rolesForMethod == null) || (rolesForMethod.length == 0) )
      {
         return null;
      }
      int numRoles = 0;
      if ( rolesArray != null )
      {
         numRoles = rolesArray.length;
      }
      ArrayList al = new ArrayList();

      /*
       * Collect the principals of every role in the list.
       */
      int cnt = rolesForMethod.length;
      for( int i=0;i<cnt;i++ )
      {
         int rid = rolesForMethod[i];
         // Check for array bounds
         if ( rid >= numRoles )
         {
            EJBUtil.throwEJBException(EJB2Rsrc.ERR_NO_PRINCIPAL, null, null);
         }
         else
         {
            // now add all principals to the list
            String rName = rolesArray[rid];


            Principal[] princ = (Principal[])m_roleMap.get(rName);
            if( (princ == null) || (princ.length == 0) )
            {
               // Roles without principals are skipped
               continue;
            }
            for( int j=0;j<princ.length;j++ )
            {
               al.add(princ[j]);
            }
         }
      }

      /*
       * No principals found: empty list
       */
      if( al.size() == 0 )
      {
         return new AgoEJBPrincipalList(null);
      }

      // Turn into an array of Principals and return the AgoEJBPrincipalList (not sorted)
      Principal[] fList = new Principal[al.size()];

      fList = (Principal[])al.toArray(fList);

      return new AgoEJBPrincipalList(fList);
   }


   boolean isCallerInRole(Principal callerPrincipal, String roleName)
   {
      // Null caller or role is never in a role.
      if( (callerPrincipal == null) || (roleName == null) )
      {
         return false;
      }
      Principal[] roles = (Principal[]) m_roleMap.get(roleName);
      return AgPrincipal.checkPrincipal(callerPrincipal, roles);
   }


   public void dump()
   {
      dump(System.out);
   }


   public abstract void dump(PrintStream strm);


   /**
    * Linear cache from identity arrays to lists, matched by content, with parallel lists kept
    * aligned by adding in pairs.
    */
   class PvACLCache
   {
       private ArrayList m_list;
       private ArrayList m_acls;

       PvACLCache()
       {
           m_list = new ArrayList();
           m_acls = new ArrayList();
       }

       AgoEJBPrincipalList get(int[] ai)
       {
           int cnt = m_list.size();
           for (int i=0; i<cnt; i++)
           {
               if (Misc.equals(ai, m_list.get(i)))
               {
                   return (AgoEJBPrincipalList) m_acls.get(i);
               }
           }
           return null;
       }

       void put(int[] ai, AgoEJBPrincipalList acls)
       {
           m_list.add(ai);
           m_acls.add(acls);
       }
   }
}
