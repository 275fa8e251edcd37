/*
 * Registers EJB homes and message-driven bases with the server, keeps track of them and drives
 * their lifecycle. Local homes go into a JVM-wide table keyed by an "EJBLocalHome/"-prefixed name.
 * Remote homes each get a child POA of the root POA with a fixed policy set, an activated tie
 * servant, and a stub bound into the naming context and, when one exists, the cluster naming
 * context. Both kinds are also stored in m_homes under a [beanName, jarFileName] key, with slot 0
 * for the local home and slot 1 for the remote one. Adding a home starts a periodic timer that
 * times out stateful session beans and purges old stored session data. The container also maps
 * transactions to AgoTransactionContext objects, keeps container and per-jar statistics,
 * passivates stateful session beans when memory usage rises, and removes everything in shutdown.
 */
package com.syrorio.srv.ejb2.base;

import com.syrorio.jbroker.api.PortableServer.POA;
import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiMemoryUsageNotification;
import com.syrorio.srv.api.AgoEjb2ContainerStats;
import com.syrorio.srv.api.AgoEjb2HomeStats;
import com.syrorio.srv.api.AgoEjb2JarStats;
import com.syrorio.srv.cluster.AgClusterMgr;
import com.syrorio.srv.dbutil.SessBeanHelper;
import com.syrorio.srv.ejb2.entity.AgoTransactionContext;
import com.syrorio.srv.ejb2.message.AgoEJBMessageBase;
import com.syrorio.srv.ejb2.message.AgoMessageBeanInfo;
import com.syrorio.srv.ejb2.session.AgoStatefulSessionHome;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.jndi.AppEnvMetaDataConverter;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.trans.AgTransactionManager;
import com.sun.ejb.portable.EJBMetaDataImpl;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.TransactionRolledbackLocalException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;
import javax.rmi.CORBA.Tie;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.Servant;

public class AgoEJB2Container implements AgiEJB2Container, AgiMemoryUsageNotification, AgiTimerHandler {

   protected AgiHttpd m_server;
   protected AgiDatabase m_database;
   protected AgUserManager m_userManager;
   protected String m_name;

   /**
    * Static, so it is shared by every container instance. Keys are "EJBLocalHome/" plus the local
    * JNDI name, as built by getLocalJNDILookupName, and values are the local home objects. Because
    * of this, addEJB rejects a duplicate name even when another container bound it.
    */
   protected static Hashtable m_localHomes = new Hashtable();

   // key is List containing beanName/JarName, value is Object[] { localhome, remotehome }.
   protected Hashtable m_homes;

   /**
    * Message-driven bases in the order they were added. The list is not keyed, so a base added
    * twice appears twice.
    */
   protected Vector m_msgBases;
   /**
    * Only enable writes and returns this flag; nothing else in this class reads it.
    */
   protected boolean m_enabled;
   /**
    * Maps each Transaction to its AgoTransactionContext. Entries come from
    * createTransactionContext or obtainTransactionContext and leave only through
    * removeTransaction.
    */
   protected Hashtable m_transactions;

   // Container level statistics.
   protected AgoStatistics m_stats;

   // Jar level statistics
   protected Hashtable m_jarStats;

   /**
    * Resolved from the ORB by the first remote addEJB. getCurrent returns null until a remote home
    * has been added.
    */
   protected Current m_current;
   /**
    * Resolved lazily by the first remote addEJB. It is the parent of every home POA, and the
    * remote removeHome compares a home's POA against it.
    */
   protected POA m_rootPOA;
   /**
    * Handle returned by the server timer. Null means no timer is pending, and startTimer and
    * restartTimerIfNeeded test it so a second timer is not registered while one is pending.
    */
   protected Object m_timer;
   /**
    * Set to the construction time and moved forward to "now" each time stored session bean data is
    * purged.
    */
   protected long m_prevSessBeanCleanupTime; // In millis

   /**
    * Static and shared by all containers. It is created lazily by bindHome or the remote
    * removeHome, then reused.
    */
   protected static Context m_ctx = null;

   /**
    * 10 * 60 * 1000 = 600,000 ms between timer events.
    */
   private static final long g_timerPollRate = 10 * 60 * 1000; // 10 minutes in millis.
   /**
    * 60 * 60 * 1000 = 3,600,000 ms, the minimum gap between purges of stored session bean data.
    */
   private static final long g_sessBeanCleanupPeriod = 60 * 60 * 1000; // keep 1 hr's worth of data, in millis.
   /**
    * Built on the first call to getInvPolicy and reused for every later remote home of this
    * container.
    */
   private Policy m_invPolicy;

   /**
    * Built on the first call to getOTSPolicy and reused for every later remote home of this
    * container.
    */
   private Policy m_otsPolicy;


   /**
    * Stores the collaborators, creates empty tables and stamps the cleanup baseline. server must
    * be non-null because it is dereferenced to register for memory notifications at level 2, which
    * is what makes notifyUsageChange get called. No timer starts here; the first putHome starts
    * it.
    */
   public AgoEJB2Container(AgiHttpd server,
                           AgiDatabase database,
                           AgUserManager userManager,
                           String name) {
      m_server = server;
      m_database = database;
      m_userManager = userManager;
      m_name = name;

      m_homes = new Hashtable();
      m_msgBases = new Vector();
      m_transactions = new Hashtable();

      m_enabled = true;
      m_timer = null;
      m_prevSessBeanCleanupTime = System.currentTimeMillis();

      m_stats = new AgoStatistics(this.m_name, "Statistics for EJB container " + this.m_name, AgoEjb2ContainerStats.getDescriptor());
      m_jarStats = new Hashtable();

      m_server.registerWithMemoryMonitor(this, 2);
   }


   public final Current getCurrent() {
      return m_current;
   }

   /**
    * Expects the already-prefixed key, such as "EJBLocalHome/ejb/Cart", not the bare local JNDI
    * name. Returns null when nothing is bound under that key.
    */
   public static Object getLocalHome(String jndiName) {
      return m_localHomes.get(jndiName);
   }

   /**
    * Returns the live shared table itself, so any change a caller makes is seen by every
    * container.
    */
   public static Hashtable getLocalHomes() {
      return m_localHomes;
   }

   public final AgiHttpd getServer() {
      return m_server;
   }

   /**
    * Returns the shared static context, which stays null until a remote home is bound or removed.
    */
   public Context getInitialContext() {
      return m_ctx;
   }

   public final AgiDatabase getDatabase() {
      return m_database;
   }

   public final AgUserManager getUserManager() {
      return m_userManager;
   }

   /**
    * Lazily creates the shared initial context, looks up the root naming context, ensures a
    * subcontext exists for every component of jndiName except the last, then binds the last
    * component to home. For example, "ejb/shop/Cart" ensures ejb and ejb/shop, then binds Cart in
    * ejb/shop. A NameAlreadyBoundException from the main context propagates to addEJB, which
    * destroys the POA; the same exception from the cluster context is ignored.
    */
   private void bindHome(String jndiName, Object home) throws NamingException {
      if (null == m_ctx) {
         // See if an initial context factory builder has been installed.
         if (NamingManager.hasInitialContextFactoryBuilder()) {
            m_ctx = new InitialContext();
         }
         else { // No builder installed, must specify the URL package prefix.
            Hashtable env = new Hashtable();
            // With no builder installed, the URL package prefix points JNDI at the server's own
            // naming package, so the corbaname URLs used below can be resolved.
            env.put("java.naming.factory.url.pkgs", "com.syrorio.srv.jndi");
            m_ctx = new InitialContext(env);
         }
      }
      // A null name is converted to the corbaname URL of the naming root, which is then cast to a
      // Context.
      Context cosCtx = (Context)m_ctx.lookup(getRemoteJNDILookupName((String)null));

      Name cosName = new CompositeName(jndiName);
      Context resCtx = createSubcontexts(cosCtx, cosName);
      // The last component is the leaf name, bound inside the deepest subcontext.
      String relName = cosName.get(cosName.size() - 1);
      resCtx.bind(relName, home);

      // Null when no cluster naming context is available, in which case the home is bound only in
      // the main context.
      Context clusterCtx = AgClusterMgr.getClusterNameContext();
      if (clusterCtx != null) {
         Context resClusterCtx = createSubcontexts(clusterCtx, cosName);
         try {
            resClusterCtx.bind(relName, home);
         }
         catch (NameAlreadyBoundException ne) {
            // The name is already bound in the cluster context which could happen in silly cases where someone reuses
            // a jndiName and deploys a new bean. Not allowed in the real world and we dont care here.
         }
      }
   }

   /**
    * Walks every component except the last, descending one level per step. A lookup that returns
    * null or throws NameNotFoundException creates the subcontext, an existing Context is reused,
    * and any other bound object raises NameAlreadyBoundException. A one-component name returns
    * rootCtx unchanged, because the loop runs zero times.
    */
   private Context createSubcontexts(Context rootCtx, Name jndiName) throws NamingException {
      int numSubContexts = jndiName.size() - 1;
      Context currentCtx = rootCtx;

      for(int subCtxIndex = 0; subCtxIndex < numSubContexts; subCtxIndex++) {
         String subCtxName = jndiName.get(subCtxIndex);

         try {
            Object obj = currentCtx.lookup(subCtxName);
            if(obj == null) {
               Context newCtx = currentCtx.createSubcontext(subCtxName);
               currentCtx = newCtx;
            }
            else if(obj instanceof Context) {
               currentCtx = (Context) obj;
            }
            else {
               /* throw an exception. That namespace is already in
                * use and it's not a context */
               throw new NameAlreadyBoundException(subCtxName);
            }
         }
         catch( NameNotFoundException e ) {
            Context newCtx = currentCtx.createSubcontext(subCtxName);
            currentCtx = newCtx;
         }
      }
      return currentCtx;

   }

   /**
    * The key is an ArrayList, whose equals and hashCode depend on its contents, so a fresh list
    * with the same two strings finds the same entry. A second home of the same kind for the same
    * bean and jar overwrites its slot.
    */
   private void putHome(AgoHome home) {
      ArrayList compositeKey = new ArrayList(2);
      compositeKey.add(home.getBeanInfo().getBeanName());
      compositeKey.add(home.getBeanInfo().getJarFileName());

      // Now put the home reference in the table.
      Object[] homes = (Object[])m_homes.get(compositeKey);
      if (null == homes) { // First time for this bean, create the table entry.
         homes = new Object[2];
         m_homes.put(compositeKey, homes);
      }
      // Anything that is not an AgiLocalHome is stored in the remote slot.
      if (home instanceof AgiLocalHome) { // Put local
         homes[0] = home;
      }
      else { // Put remote
         homes[1] = home;
      }
      // Starts the timeout timer if this is the first home and no timer is pending.
      restartTimerIfNeeded();
   }

   /**
    * Checks for a duplicate name before the home enters any table, though info already holds the
    * local home by then. It then registers the home in the static table, links the home to this
    * container and its info, records it in m_homes, and creates its statistics.
    */
   public void addEJB(AgiLocalHome localHome, AgoRemoteLocalBeanInfo info) throws NamingException {
      AgoHome home = (AgoHome)localHome;

      info.setEJBLocalHome(localHome);
      // For example, a local JNDI name of "ejb/Cart" gives the key "EJBLocalHome/ejb/Cart". The
      // error message below reports the bare name.
      String jndiName = getLocalJNDILookupName(info);
      if (m_localHomes.containsKey(jndiName)) {
         throw new NameAlreadyBoundException(info.getLocalJNDIName() + " already bound!");
      }
      m_localHomes.put(jndiName, localHome);
      home.m_container = this;
      home.setBeanInfo(info);

      putHome(home);

      String homeInterfaceName = info.getLocalHomeInterfaceName();

      String jarFileName = home.getBeanInfo().getJarFileName();
      // Creates the jar's statistics on first use.
      AgiStatistics jarStats = getEjbJarStatistics(jarFileName);

      info.setContainerStats(m_stats);
      info.setJarStats(jarStats);

      home.m_stats = new AgoStatistics(homeInterfaceName, "Statistics for EJBLocalHome " + homeInterfaceName, AgoEjb2HomeStats.getDescriptor());

      // CREATE only ever goes up, while ACTIVE is decremented by removeHome, so ACTIVE equals
      // created minus removed.
      m_stats.inc(AgoEjb2ContainerStats.EJBHOME_CREATE);
      m_stats.inc(AgoEjb2ContainerStats.EJBHOME_ACTIVE);

      jarStats.inc(AgoEjb2JarStats.EJBHOME_CREATE);
      jarStats.inc(AgoEjb2JarStats.EJBHOME_ACTIVE);
   }

   /**
    * Loads the tie classes, creates and activates a child POA for the home, activates the tie
    * servant under the bean's OID, binds the stub, then registers the home, statistics and EJB
    * metadata. A failed class load throws before any POA exists. Once the POA exists, any failure
    * destroys it before rethrowing, except AdapterAlreadyExists, where creation itself failed.
    */
   public void addEJB(AgiRemoteHome remoteHome, AgoRemoteLocalBeanInfo info) throws Exception {
      AgoHome home = (AgoHome)remoteHome;
      home.setBeanInfo(info);
      home.m_container = this;

      ClassLoader cl = info.getClassLoader();
      org.omg.PortableServer.POA homePOA = null;

      // The tie class names are the interface names with "POATie" appended; for example,
      // "shop.CartHome" becomes "shop.CartHomePOATie".
      String homeInterfacePOAClassName = info.getRemoteHomeInterfaceName() + "POATie";
      String objectInterfacePOAClassName = info.getRemoteComponentInterfaceName() + "POATie";

      Class objectPOATieClass = cl.loadClass(objectInterfacePOAClassName); // The beans *PortableRemoteObjectPOATie class
      Class homePOATieClass = cl.loadClass(homeInterfacePOAClassName); // The beans *PortableRemoteObjectHomePOATie class
      String jndiLookupName = null;
      ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

      if (null == m_rootPOA) {
         m_rootPOA = (POA)orb.resolve_initial_references("RootPOA");
      }

      if (null == m_current)
         m_current = (Current)orb.resolve_initial_references("POACurrent");


      SecurityPolicy secpolicy = info.getCSISecurityPolicy();
      ClusterPolicy clusterpolicy = info.getCSIClusterPolicy();

      String remoteJNDIName = info.getRemoteJNDIName();
      // Assumes a non-empty name, since charAt(0) is read. For example, "ejb/Cart" becomes
      // "/ejb/Cart", giving the POA name "sssw/" plus the database name plus "/ejb/Cart".
      if (remoteJNDIName.charAt(0) != '/') {
         remoteJNDIName = "/" + remoteJNDIName;
      }

      // The 'sssw' folder is used to prevent conflicts of the POA names
      // with those used by the internal naming service.
      String beanPOAName = "sssw/" + m_database.getName() + remoteJNDIName;


         Policy otsPolicy = getOTSPolicy();
         Policy invPolicy = getInvPolicy();

         /* build the policy vector */

         /* four base policies, plus the optional security and cluster policies */
         int policyCount = 4;

         // The count starts at the four fixed policies, and each non-null optional policy adds one
         // so the array is exactly full. For example, with a security policy and no cluster policy
         // the count is 5.
         if(secpolicy != null) policyCount++;
         if(clusterpolicy != null) policyCount++;

         Policy policies[] = new Policy[policyCount];

         /* we force all of our POA's to have these four attributes. */
         policyCount = 0;

         // policyCount is reused here as the write index. USER_ID lets objects be activated with
         // OIDs chosen by the container, such as the home OID below, and TRANSIENT ties references
         // to this POA's lifetime.
         policies[policyCount++] = m_rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
         policies[policyCount++] = m_rootPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
         policies[policyCount++] = otsPolicy;
         policies[policyCount++] = invPolicy;

         if(secpolicy != null) policies[policyCount++] = secpolicy;
         if(clusterpolicy != null) policies[policyCount++] = clusterpolicy;


      try {

         /* each home POA is the child of the root POA. */

         homePOA = m_rootPOA.create_POA(beanPOAName, m_rootPOA.the_POAManager(), policies);
         // The child POA was created with the root POA's manager, so this activates that shared
         // manager.
         homePOA.the_POAManager().activate();

         // Reassigned only after create_POA succeeds. If AdapterAlreadyExists is thrown, the error
         // therefore reports the full POA name, while initPOA below receives the bare remote JNDI
         // name.
         beanPOAName = info.getRemoteJNDIName();

         // The tie is instantiated by reflection and delegates incoming calls to remoteHome.
         Tie tie = (Tie)homePOATieClass.newInstance();
         tie.setTarget(remoteHome);
         Servant homeServant = (Servant)tie;

         // Supplied by info. The USER_ID policy is what lets the POA accept this OID for
         // create_reference_with_id and activate_object_with_id.
         byte[] remoteHomeOID = info.getRemoteHomeOID();

         // Precreate the stub and put it in the metabeaninfo.
         info.setEJBHomeStub((EJBHome)homePOA.create_reference_with_id(remoteHomeOID, homeServant._all_interfaces(null, null)[0]));

         // Activate the remote home.
         homePOA.activate_object_with_id(homePOA.reference_to_id((org.omg.CORBA.Object)info.getEJBHomeStub()), homeServant);

         // Bind the home stub into the naming service (only once).
         jndiLookupName = info.getRemoteJNDIName();

         // Runs after activation, so the stub is live before clients can look it up.
         bindHome(jndiLookupName, info.getEJBHomeStub());

         // Set the beans POA onto the remote home
         remoteHome.initPOA(homePOA, beanPOAName, objectPOATieClass);

         // The home object itself, not the CORBA stub, is stored as the EJBHome.
         info.setEJBHome((EJBHome)home);

         String homeInterfaceName = info.getRemoteHomeInterfaceName();
         String jarFileName = home.getBeanInfo().getJarFileName();
         AgiStatistics jarStats = getEjbJarStatistics(jarFileName);

         info.setContainerStats(m_stats);
         info.setJarStats(jarStats);

         home.m_stats = new AgoStatistics(homeInterfaceName, "Statistics for EJB Home " + homeInterfaceName, AgoEjb2HomeStats.getDescriptor());

         m_stats.inc(AgoEjb2ContainerStats.EJBHOME_CREATE);
         m_stats.inc(AgoEjb2ContainerStats.EJBHOME_ACTIVE);

         jarStats.inc(AgoEjb2JarStats.EJBHOME_CREATE);
         jarStats.inc(AgoEjb2JarStats.EJBHOME_ACTIVE);

         // Stores the home in the remote slot and may start the timer.
         putHome(home);

         String beanPKName = info.getPrimaryKeyClassName();
         Class primaryKeyClass = null;

         // A null or empty primary key class name leaves primaryKeyClass null.
         if (beanPKName != null && beanPKName.length() > 0)
            primaryKeyClass = cl.loadClass(beanPKName);

         // The metadata carries the stub together with the home and component interface classes,
         // loaded through the bean's class loader.
         remoteHome.setEJBMetaData(new EJBMetaDataImpl(info.getEJBHomeStub(),
            cl.loadClass(info.getRemoteHomeInterfaceName()),
            cl.loadClass(info.getRemoteComponentInterfaceName()),
            primaryKeyClass, info.isSessionBean(), info.isStatelessBean()));

      }
      catch (AdapterAlreadyExists ex) {
         // Already active with the child POA, outch.
         EJBUtil.throwEJBException(EJB2Rsrc.ERR_ADAPTER_ALREADY_EXISTS, beanPOAName, null, ex);
      }
      catch (NameAlreadyBoundException ex) {
         // Name clash in JNDI (need to destroy the child POA).
         homePOA.destroy(true, true);
         // Reports the JNDI name that clashed. The child POA was destroyed just before this, so
         // the same POA name can be created again.
         EJBUtil.throwEJBException(EJB2Rsrc.ERR_JNDI_ALREADY_EXISTS, jndiLookupName, null, ex);
      }
      catch (Exception e) {
         // Destroys the POA for any other failure, including a failed class load after activation,
         // then rethrows the original exception.
         homePOA.destroy(true, true);
         throw e;
      }
   }


   /**
    * Created once per container, on the first call, from a short value wrapped in an Any. The
    * cached instance is returned on every later call.
    */
   public Policy getOTSPolicy() throws Exception {

      /* OTS Policy is a singleton */
      ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

      if(m_otsPolicy == null) {

         Any otsPolicy;

         otsPolicy = orb.create_any();

         otsPolicy.insert_short((short)3);

         m_otsPolicy = orb.create_policy(56, otsPolicy);
      }

      return m_otsPolicy;
   }

   /**
    * Same lazy pattern as getOTSPolicy, with its own policy type and value.
    */
   public Policy getInvPolicy() throws Exception {

      /* Inv Policy is a singleton */
      ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

      if(m_invPolicy == null) {

         Any invPolicy;

         invPolicy = orb.create_any();

         invPolicy.insert_short((short)1);

         m_invPolicy = orb.create_policy(55, invPolicy);
      }

      return m_invPolicy;
   }

   /**
    * Links the base to this container and its info, then initializes it, adds it to m_msgBases and
    * bumps the creation and active counters. The cast of the jar statistics holds because
    * getEjbJarStatistics creates AgoStatistics objects.
    */
   public void addEJB(AgoEJBMessageBase msgBeanBase, AgoMessageBeanInfo info) {
      msgBeanBase.m_container = this;
      msgBeanBase.setBeanInfo(info);
      msgBeanBase.initialize();
      m_msgBases.add(msgBeanBase);

      m_stats.inc(AgoEjb2ContainerStats.EJBMSGBASE_CREATE);
      m_stats.inc(AgoEjb2ContainerStats.EJBMSGBASE_ACTIVE);

      String jarFileName = msgBeanBase.getBeanInfo().getJarFileName();
      AgoStatistics stats = (AgoStatistics)getEjbJarStatistics(jarFileName);

      stats.inc(AgoEjb2JarStats.EJBMSGBASE_CREATE);
      stats.inc(AgoEjb2JarStats.EJBMSGBASE_ACTIVE);

      info.setContainerStats(m_stats);
      info.setJarStats(stats);
   }

   /**
    * Updates the counters and cleans up JMS resources but does not take the base out of
    * m_msgBases. shutdown removes it through its iterator after each call.
    */
   public void removeMessageBase(AgoEJBMessageBase mdbBase) {
      AgoMessageBeanInfo info = (AgoMessageBeanInfo)mdbBase.getBeanInfo();

      m_stats.inc(AgoEjb2ContainerStats.EJBMSGBASE_REMOVE);
      m_stats.dec(AgoEjb2ContainerStats.EJBMSGBASE_ACTIVE);

      info.incJarStats(AgoEjb2JarStats.EJBMSGBASE_REMOVE);
      info.decJarStats(AgoEjb2JarStats.EJBMSGBASE_ACTIVE);

      mdbBase.doJMSCleanup();
   }

   /**
    * Acts only when the local JNDI name is non-empty. It removes the key built with the same
    * "EJBLocalHome/" prefix as addEJB and clears slot 0, leaving the m_homes entry and any remote
    * home in slot 1 in place.
    */
   public synchronized void removeHome(AgiLocalHome home) {
      AgoRemoteLocalBeanInfo info = (AgoRemoteLocalBeanInfo)((AgoHome)home).getBeanInfo();
      String homeName = info.getLocalJNDIName();
      if (homeName != null && homeName.length() > 0) {
         // Name is bound, remove from container.
         m_localHomes.remove("EJBLocalHome/" + homeName);

         // Use the composite key to find and remove the home.
         ArrayList key = new ArrayList(2);
         key.add(info.getBeanName());
         key.add(info.getJarFileName());

         Object[] homes = (Object[])m_homes.get(key);
         homes[0] = null;

         m_stats.inc(AgoEjb2ContainerStats.EJBHOME_REMOVE);
         m_stats.dec(AgoEjb2ContainerStats.EJBHOME_ACTIVE);

         info.incJarStats(AgoEjb2JarStats.EJBHOME_REMOVE);
         info.decJarStats(AgoEjb2JarStats.EJBHOME_ACTIVE);
      }
   }

   /**
    * Runs with the bean's class loader as the thread context loader, and the original loader is
    * restored in finally even on failure. A NamingException is traced and swallowed, and it skips
    * the rest of the block, so the slot, the POA and the statistics are then left untouched.
    */
   public synchronized void removeHome(AgiRemoteHome home, boolean wasUndeployed) throws RemoteException {
      AgoRemoteLocalBeanInfo info = (AgoRemoteLocalBeanInfo)((AgoHome)home).getBeanInfo();

      String jndiLookupName = info.getRemoteJNDIName();

      Thread myThread = Thread.currentThread();
      ClassLoader originalLoader = myThread.getContextClassLoader();
      myThread.setContextClassLoader(info.getClassLoader());
      try {
         if (jndiLookupName != null && jndiLookupName.length() > 0) {
            // Name is bound, remove from jndi and from our list.
            if (null == m_ctx) {
               // See if an initial context factory builder has been installed.
               if (NamingManager.hasInitialContextFactoryBuilder()){
                  m_ctx = new InitialContext();
               }
               else { // No builder installed, must specify the URL package prefix.
                  Hashtable env = new Hashtable();
                  env.put("java.naming.factory.url.pkgs", "com.syrorio.srv.jndi");
                  m_ctx = new InitialContext(env);
               }
            }
            Context cosCtx = (Context)m_ctx.lookup(getRemoteJNDILookupName((String)null));
            // Unbinds by the full relative name; the intermediate subcontexts created by bindHome
            // remain.
            cosCtx.unbind(jndiLookupName);

            Context clusterCtx = AgClusterMgr.getClusterNameContext();
            // Only an undeploy removes the cluster binding; shutdown passes false, so the cluster
            // binding is kept.
            if (wasUndeployed && clusterCtx != null) {
               clusterCtx.unbind(jndiLookupName);
            }

            // Use the composite key to find and remove the home.
            ArrayList key = new ArrayList(2);
            key.add(info.getBeanName());
            key.add(info.getJarFileName());

            Object[] homes = (Object[])m_homes.get(key);
            homes[1] = null;

            // Destroy the POAs.
            org.omg.PortableServer.POA homePOA = home.getHomePOA();
            // When a home's POA is the root POA, the bean POA is destroyed instead, so the root is
            // never destroyed here.
            if (!homePOA.equals(m_rootPOA))
               homePOA.destroy(true, true);
            else {
               org.omg.PortableServer.POA beanPOA = home.getBeanPOA();
               beanPOA.destroy(true, true);
            }

            m_stats.inc(AgoEjb2ContainerStats.EJBHOME_REMOVE);
            m_stats.dec(AgoEjb2ContainerStats.EJBHOME_ACTIVE);

            info.incJarStats(AgoEjb2JarStats.EJBHOME_REMOVE);
            info.decJarStats(AgoEjb2JarStats.EJBHOME_ACTIVE);
         }
      }
      catch (NamingException x) {
         AgoEJB2Debug.traceException(x);
      }
      finally {
         myThread.setContextClassLoader(originalLoader);
      }
   }

   /**
    * For each entry, removes the local home and then the remote home, and deletes the entry
    * through the iterator. It then removes every message base and stops the timer. Synchronized
    * methods are reentrant, so the nested synchronized removeHome calls do not block. With m_homes
    * empty afterwards, restartTimerIfNeeded will not start a new timer.
    */
   public synchronized void shutdown() throws NamingException, RemoteException {
      // Remove all homes.
      Iterator iter = m_homes.values().iterator();
      while (iter.hasNext()) {
         Object[] homes = (Object[])iter.next();
         Object home = homes[0];
         if (null != home) {
            removeHome((AgiLocalHome)home);
         }
         home = homes[1];
         if (null != home) {
            removeHome((AgiRemoteHome)home, false);
         }
         iter.remove();
      }

      Iterator iter1 = m_msgBases.iterator();
      while (iter1.hasNext()) {
         removeMessageBase((AgoEJBMessageBase)iter1.next());
         iter1.remove();
      }
      stopTimer();
   }

   /**
    * Builds a flat list with the local and then the remote home of each entry, skipping null
    * slots, followed by every message base. Hashtable gives no order across entries.
    */
   public ArrayList enumerateHomes() {
      ArrayList list = new ArrayList();
      Enumeration homes = m_homes.elements();
      while (homes.hasMoreElements() ) {
         Object[] home = (Object[])homes.nextElement();
         if (home[0] != null)
            list.add(home[0]);
         if (home[1] != null)
            list.add(home[1]);
      }
      Iterator iter = m_msgBases.iterator();
      while (iter.hasNext() ) {
         list.add(iter.next());
      }
      return list;
   }

   /**
    * A null jar name yields an empty list. Home entries match on key index 1, the jar name, and
    * message bases match on their info's jar name, both by exact string equality.
    */
   public ArrayList getAllHomesForJar(String jarFileName) {
      ArrayList list = new ArrayList();
      if (null == jarFileName) {
         return list;
      }

      Set keys = m_homes.keySet();
      Iterator i = keys.iterator();
      while (i.hasNext()) {
         ArrayList key = (ArrayList)i.next();
         if (jarFileName.equals(key.get(1))) {
            Object[] home = (Object[])m_homes.get(key);
            if (home[0] != null)
               list.add(home[0]);
            if (home[1] != null)
               list.add(home[1]);
         }
      }

      Iterator iter = m_msgBases.iterator();
      while (iter.hasNext()) {
         AgoEJBMessageBase mbase = (AgoEJBMessageBase)iter.next();
         if (mbase.getBeanInfo().getJarFileName().equals(jarFileName)) {
            list.add(mbase);
         }
      }
      return list;
   }

   /**
    * Returns the previous value; for example, enable(false) on a new container returns true.
    */
   public synchronized boolean enable(boolean doEnable) {
      boolean wasEnabled = m_enabled;
      m_enabled = doEnable;
      return wasEnabled;
   }

   /**
    * Lookup only, with no creation. Returns null for a null or unknown transaction.
    */
   public AgoTransactionContext getTransactionContext(Transaction trans) {
      if (null != trans) {
         return (AgoTransactionContext)m_transactions.get(trans);
      }
      return null;
   }

   /**
    * Always builds a new context and replaces any existing entry for the same transaction.
    * Registering it as a Synchronization lets the transaction call it back on completion, and a
    * registration failure is turned into an EJBException.
    */
   public AgoTransactionContext createTransactionContext(Transaction trans) {
      // Create a new tx context, register it as a tx synch, and keep it in the context table.
      if (null == trans) {
         return null;
      }
      AgoTransactionContext tctx = new AgoTransactionContext(trans, this);
      m_transactions.put(trans, tctx);
      try {
         trans.registerSynchronization(tctx);
      }
      catch (Exception x) {
         EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
      }
      return tctx;
   }

   /**
    * Get-or-create: reuses the context stored for trans and creates and registers one only when
    * none exists. A null trans returns null.
    */
   public AgoTransactionContext obtainTransactionContext(Transaction trans) {
      // If the tx context exists, return it, else create it.
      AgoTransactionContext tctx = null;

      if (null != trans) {
         tctx = (AgoTransactionContext)m_transactions.get(trans);
         if (null == tctx) {
            // Create a new tx context, register it as a tx synch, and keep it in the context table.
            tctx = new AgoTransactionContext(trans, this);
            m_transactions.put(trans, tctx);
            try {
               trans.registerSynchronization(tctx);
            }
            catch (Exception x) {
               EJBUtil.throwEJBException(EJB2Rsrc.TRANSACTION_MANAGER_FAILURE, x);
            }
         }
      }
      return tctx;
   }

   public void removeTransaction(Transaction trans) {
      if (null != trans)
         m_transactions.remove(trans);
   }

   public final AgiStatistics getEjbContainerStatistics() {
      return m_stats;
   }

   /**
    * Get-or-create per jar name. Hashtable rejects null keys, so a null jarFileName raises
    * NullPointerException.
    */
   public AgiStatistics getEjbJarStatistics(String jarFileName) {
      AgiStatistics stats = (AgiStatistics)m_jarStats.get(jarFileName);
      if (stats == null) {
         stats = new AgoStatistics(jarFileName, "Statistics for EJB Jar" + jarFileName, AgoEjb2JarStats.getDescriptor());
         m_jarStats.put(jarFileName, stats);
      }
      return stats;
   }

   /**
    * Return a Policy Object for CSI Security if needed - otherwise null
    *
    */

   public Object getSecurityPolicy(Object info) throws Exception {
      AgoRemoteLocalBeanInfo binfo = (AgoRemoteLocalBeanInfo)info;
      return binfo.getCSISecurityPolicy();
   }

   public SecurityCurrent getSecurityCurrent() {
      return AgoOrbSingleton.getOrbSingleton().getSecurityCurrent();
   }

   public int debugLevel() {
      return m_server.getAgentDebug();
   }

   /**
    * Returns the live two-slot array, with slot 0 for the local home and slot 1 for the remote
    * one, or null if the bean and jar pair was never added. Either slot may be null after a
    * removal.
    */
   public Object[] getHome(String beanName, String jarName) {
      ArrayList key = new ArrayList(2);
      key.add(beanName);
      key.add(jarName);

      return (Object[])m_homes.get(key);
   }

   // This method is used to report an exception that occurred when trying to invoke
   // an ejb callback method. If an exception occurs, its either from the reflection
   // system because it could not call the method, as in a security exception,
   // or something from the user code. In either case, the bean must be destroyed,
   // and currently executing transaction must be marked for rollback.

   // The return value is an exception that must be thrown from the method which
   // requested the handling of this callback exception.

   public EJBException handleCallbackExceptions(Throwable ex, AgoEJBContext ctxt) {
      AgoEJB2Debug.traceException(ex);

      // Need to rollback the currently active tx (if there is one).
      TransactionManager tm = AgTransactionManager.getTransactionManager();
      Transaction trans = null;
      // Defaults to unknown, so if querying the transaction manager fails, the
      // TransactionRolledbackLocalException branch below cannot be chosen.
      int status = Status.STATUS_UNKNOWN;
      boolean isContainerStartedTx = false;

      try {
         trans = tm.getTransaction();
         // The status is captured before setRollbackOnly, so the choice below reflects the
         // transaction's state on entry.
         status = tm.getStatus();
         if (null != trans) {
            AgoTransactionContext tctx = getTransactionContext(trans);
            if (null != tctx) {
               isContainerStartedTx = tctx.isContainerStartedTransaction();
            }
         }
      }
      catch (Exception x) {
         AgoEJB2Debug.traceException(x);
      }

      // Destroy the bean, and return a TransactionRolledbackLocalException to the client
      // if the transaction was not started by the container and was active (at the time of entry).
      AmbryThread.getCurrentSession().getAgiServer().errlog("Callback Method Exception: " + ex);
      // The bean is destroyed in every case, with or without a transaction.
      ctxt.destroyBean();

      if (null != trans) {
         try {
            trans.setRollbackOnly();
         }
         catch (SystemException x) {
            AgoEJB2Debug.traceException(x);
            // If the rollback mark fails, this early return skips the exception selection below.
            return new EJBException(EJBUtil.buildMessage(EJB2Rsrc.ERR_FAILED_GLOBAL_TRANS_SETROLLBACK, AgoEJB2Debug.getStackTrace(x), ctxt.getBeanInfo().getBeanClassName()), x);
         }
      }

      // Applies only to an active transaction that the container did not start. For example, a
      // client-started active transaction yields TransactionRolledbackLocalException, while a
      // container-started one falls through to the EJBException branches.
      if (!isContainerStartedTx && null != trans && status == Status.STATUS_ACTIVE) {
         return new TransactionRolledbackLocalException(Misc.getStackTrace(ex));
      }
      else if (ex instanceof RemoteException) {
         return new EJBException(AgoEJB2Debug.getStackTrace(ex), (RemoteException)ex);
      }
      else {
         // An EJBException is returned as is. A Throwable that is not an Exception, such as an
         // Error, gets a null cause, and only its stack trace text is kept.
         return (ex instanceof EJBException) ? (EJBException)ex :
            new EJBException(AgoEJB2Debug.getStackTrace(ex), (ex instanceof Exception) ? (Exception)ex : null);
      }
   }

   // Implementation of AgiMemoryUsageNotification
   /**
    * @param oldUsage - the old (previous) level that was used
    * @param newUsage - the new (current) level that is now used
    */

   public void notifyUsageChange(int oldUsage, int newUsage) {
      // Reacts only to rising usage, and reclaim is always true. Going from 1 to 2 passes allBeans
      // false, while reaching 3 passes true.
      if (newUsage > oldUsage) { // Going up, a memory issues. Passivate as many sessions as possible for bean instances as possible
         tryPassivateSessionBeans(newUsage == 3, true);
      }
   }

   /**
    * Uses the local home when present, otherwise the remote one. The first exception stops the
    * loop for the remaining homes and is traced and logged.
    */
   private synchronized void tryPassivateSessionBeans(boolean allBeans, boolean reclaim) {
      try {
         Iterator iter = m_homes.values().iterator();
         while(iter.hasNext()) {
            Object[] homes = (Object[])iter.next();
            AgiLocalHome lochome = (AgiLocalHome)homes[0];
            AgiRemoteHome remhome = (AgiRemoteHome)homes[1];

            // instanceof is false for null, so an empty slot never matches.
            if (lochome instanceof AgoStatefulSessionHome || remhome instanceof AgoStatefulSessionHome) {
               AgoStatefulSessionHome sessHome = null;
               if (lochome != null)
                  sessHome = (AgoStatefulSessionHome)lochome;
               else
                  sessHome = (AgoStatefulSessionHome)remhome;

               sessHome.tryPassivateSessionBeans(allBeans, reclaim);
            }
         }
      } catch(Exception ex) {
         AgoEJB2Debug.traceException(ex);
         m_server.log(ex);
      }
   }


   /**
    * Timeout support for stateful session beans.
    */

   private synchronized void restartTimerIfNeeded() {
      // Starts a timer only when none is pending and m_homes has at least one entry. Entries whose
      // slots are both null still count, because only shutdown deletes entries.
      if (m_timer == null && !m_homes.isEmpty())
         startTimer();
   }

   private synchronized void startTimer() {
      if (m_timer == null)
         m_timer = m_server.getTimer().registerTimer(g_timerPollRate, this, null);
   }

   /**
    * Recalls any pending timer, then clears the handle so a later putHome can start a new one.
    */
   private synchronized void stopTimer() {

      if (m_timer != null)
         m_server.getTimer().recallTimer(m_timer);
      m_timer = null;
   }

   /**
    * Each registration fires once. Clearing the handle first lets restartTimerIfNeeded register
    * the next one, so the 10-minute cycle repeats while homes exist.
    */
   public void handleTimerEvent(Object data, long time) {

      m_timer = null;

      timeoutStatefulSessionBeans(time);

      restartTimerIfNeeded();
   }

   /**
    * Passes the event time to every stateful session home. Then, at most once per period, it
    * deletes stored data older than the previous cleanup. For example, with the baseline at 0, a
    * run at 3,600,000 deletes data older than 0 and moves the baseline; the next purge, at or
    * after 7,200,000, deletes data older than 3,600,000, so data survives at least one full
    * period. The connection is released in finally.
    */
   private synchronized void timeoutStatefulSessionBeans(long sinceTime) {
      AgConnection conn = null;
      try {
         Iterator iter = m_homes.values().iterator();
         while(iter.hasNext()) {
            Object[] homes = (Object[])iter.next();
            AgiLocalHome lochome = (AgiLocalHome)homes[0];
            AgiRemoteHome remhome = (AgiRemoteHome)homes[1];
            if (lochome instanceof AgoStatefulSessionHome || remhome instanceof AgoStatefulSessionHome) {
               AgoStatefulSessionHome sessHome = null;
               if (lochome != null)
                  sessHome = (AgoStatefulSessionHome)lochome;
               else
                  sessHome = (AgoStatefulSessionHome)remhome;
               sessHome.timeoutStatefulSessionBeans(sinceTime);
            }
         }

         // Delete stored session bean data older than the previous cleanup, once per cleanup period
         long now = System.currentTimeMillis();
         if (now >= m_prevSessBeanCleanupTime + g_sessBeanCleanupPeriod) {
            // Perform as the internal Webmaster
            Timestamp prevCleanup = new Timestamp(m_prevSessBeanCleanupTime);
            // Moved forward before the purge runs, so a failed purge is not retried until the next
            // period.
            m_prevSessBeanCleanupTime = now;
            // Uses the internal Webmaster's connection to delete the stored data.
            conn = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
            SessBeanHelper.deleteOldObjects(conn, prevCleanup);
         }
      }
      catch (Exception x) {
         AgoEJB2Debug.traceException(x);
         m_server.log(x);
      }
      finally {
         if (conn != null)
            AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
      }
   }

   public String getLocalJNDILookupName(AgoRemoteLocalBeanInfo info) {
      return getLocalJNDILookupName(info.getLocalJNDIName());
   }

   public String getLocalJNDILookupName(String jndiName) {
      // For example, "ejb/Cart" becomes "EJBLocalHome/ejb/Cart". The local removeHome builds the
      // same prefix inline.
      return "EJBLocalHome/" + jndiName;
   }

   public String getRemoteJNDILookupName(AgoRemoteLocalBeanInfo info) {
      return getRemoteJNDILookupName(info.getRemoteJNDIName());
   }

   public String getRemoteJNDILookupName(String jndiName) {
      // Delegates to the converter together with the server. bindHome and the remote removeHome
      // pass null to get the naming root.
      return AppEnvMetaDataConverter.convertToCorbanameUrl(jndiName, m_server);
   }
}
