/*
 * Keeps the bean homes of one database. For each home it builds a transient CORBA POA with the OTS
 * policy and an optional CSIv2 security policy, activates a servant tie for it, binds its
 * reference into a JNDI context shared by all containers, and updates container-wide and per-jar
 * counters. removeHomeObject reverses this by unbinding the name, dropping the home from the list
 * and destroying its POA; shutdown applies it to every listed home. The root POA, POA Current, OTS
 * policy and naming context are looked up once and then reused. A map ties each JTA transaction to
 * its context so that bean contexts can check whether a transaction belongs to this container.
 */
package com.syrorio.srv.ejb;

import com.syrorio.jbroker.api.PortableServer.POA;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiEJBContainer;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiTransactionContext;
import com.syrorio.srv.api.AgoEjbContainerStats;
import com.syrorio.srv.api.AgoEjbJarStats;
import com.syrorio.srv.ejb2.csiv2.AgoCsiv2Info;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.trans.AgoTransactionContext;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.rmi.CORBA.Tie;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.Servant;

/**
 * An EJB container for storing and manipulating our home objects.
 */
public class AgoEJBContainer implements AgiEJBContainer
{
  protected AgiHttpd        m_server;
  protected AgiDatabase     m_database;
  protected AgUserManager   m_userManager;
  protected String          m_name;
  /**
   * Homes that addHomeObject bound successfully, in the order they were added; shutdown walks this
   * list.
   */
  protected Vector          m_homes;
  protected boolean         m_enabled;
  /**
   * Maps each registered javax.transaction.Transaction to the AgoTransactionContext built for it
   * by createTransactionContext.
   */
  protected Hashtable       m_transactions;
  protected AgoStatistics   m_stats;
  /**
   * Maps a jar file name to its AgoStatistics; an entry is created when the first home from that
   * jar is added.
   */
  protected Hashtable       m_jarStats;
  protected Current        m_current;         // POA Current
  protected POA            m_rootPOA;         // Root POA

  /**
   * Naming context for bean homes.
   */
  protected static Context  m_ctx = null;

  /**
   * The resource manager.
   */
  protected static AgoRsrcMgr m_IC = EJBRsrc.getIC();

  private Policy           m_otsPolicy;       // cached OTS policy

  /**
   * Only stores its arguments and creates empty collections and container statistics; no ORB or
   * naming work happens until a home is added.
   */
  public
  AgoEJBContainer(AgiHttpd server, AgiDatabase database, AgUserManager userManager, String name)
  {
    m_server = server;
    m_database = database;
    m_userManager = userManager;
    m_name = name;
    m_homes = new Vector();
    m_transactions = new Hashtable();
    m_enabled = true;
    m_stats = new AgoStatistics(m_name, "Statistics for EJB container " + m_name,
                                AgoEjbContainerStats.getDescriptor());
    m_jarStats = new Hashtable();
  }

  /**
   * Gets the AgiHttpd from the container.
   */
  public AgiHttpd
  getServer()
  {
    return m_server;
  }

  /**
   * Gets the naming context for bean homes.
   */
  public javax.naming.Context
  getInitialContext()
  {
    return m_ctx;
  }

  /**
   * Gets the AgiDatabase from the container.
   */
  public AgiDatabase
  getDatabase()
  {
    return m_database;
  }

  /**
   * Adds a new home object.
   * @param homeName the name of the home.
   * @param newHome the home object.
   */
  public synchronized void
  addHomeObject(String homeName, javax.ejb.EJBHome newHome) throws java.rmi.RemoteException
  {
    AgoEJBHome              home = (AgoEJBHome) newHome;

    try {
      // The POA name is built from the database name and the bean's JNDI name.
      AgoEJBBeanInfo beanInfo = home.getInfo();
      ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();
            
      
      // The root POA and POA Current are resolved once and kept, so every home of this container
      // shares them.
      if ( null == m_rootPOA ) {
         m_rootPOA = (POA) orb .resolve_initial_references("RootPOA");
      }

      if ( null == m_current ) {
         m_current = (Current) orb .resolve_initial_references("POACurrent");
      }
      home.m_current = m_current;
      
      // Returns null when the server supplies no security policy, and that case decides which
      // policy list is used below.
      Policy secPolicy = (Policy) getSecurityPolicy (home.getInfo ());
      Policy otsPolicy = getOTSPolicy ();
      
      // For example, database "sales" and JNDI name "/Cart" give the POA name "sssw/sales/Cart";
      // adding a second home with the same name makes create_POA throw, which the generic catch
      // below only prints.
      String beanPOAName = "sssw/" + m_database.getName () + beanInfo.getJNDIName();
       
      org.omg.PortableServer.POA homePOA = null;
      
      if (secPolicy == null) {
         homePOA = m_rootPOA.create_POA (beanPOAName,
            m_rootPOA.the_POAManager(), new Policy [] {
            m_rootPOA.create_id_assignment_policy (IdAssignmentPolicyValue.SYSTEM_ID),
            m_rootPOA.create_lifespan_policy (LifespanPolicyValue.TRANSIENT), otsPolicy } );
      } else {
         homePOA = m_rootPOA.create_POA (beanPOAName,
            m_rootPOA.the_POAManager(), new Policy [] {
            m_rootPOA.create_id_assignment_policy (IdAssignmentPolicyValue.SYSTEM_ID),
            m_rootPOA.create_lifespan_policy (LifespanPolicyValue.TRANSIENT), otsPolicy, secPolicy } );
      }      

      // The POA manager is activated here, before the reference is published, so incoming requests
      // are dispatched rather than held.
      homePOA.the_POAManager().activate();

      home.m_beanPOAName = home.getInfo().getJNDIName ();
         
      // The tie class is instantiated reflectively and aimed at this home, so the servant forwards
      // calls to it.
      Tie tie = (Tie) home.m_homePOATieClass.newInstance();
      tie.setTarget(home);

      Servant homeServant = (Servant) tie;

      // The reference uses the first repository id reported by the servant, and activation then
      // uses the id taken from that same reference, so the published reference and the active
      // servant match.
      home.m_ejbHome =
         (EJBHome) homePOA.create_reference(homeServant._all_interfaces(null, null)[0]);
      home.m_homePOA = homePOA;
      
      homePOA.activate_object_with_id (
                  homePOA.reference_to_id((org.omg.CORBA.Object) home.m_ejbHome), homeServant);
      
      // Now that we have an object reference for it, register it with the name
      // directory.
      if (null == m_ctx)
      {
        // The context is static, so the first container to need it builds it for all; without an
        // installed factory builder the server's own URL context package is supplied.
        if (javax.naming.spi.NamingManager.hasInitialContextFactoryBuilder())
          m_ctx = new javax.naming.InitialContext();
        else
        {
          java.util.Hashtable env = new java.util.Hashtable();

          env.put("java.naming.factory.url.pkgs", "com.syrorio.srv.jndi");
          m_ctx = new javax.naming.InitialContext(env);
        }
      }

      // A NameAlreadyBoundException here skips the list update, the call to initHomeSpecific and
      // all counters, although the POA created above is already active.
      m_ctx.bind(homeName, home.m_ejbHome);
      m_homes.addElement(home);

      // Give the home a chance to initialize.
      home.initHomeSpecific();

      m_stats.inc(AgoEjbContainerStats.EJBHOME_CREATE);
      m_stats.inc(AgoEjbContainerStats.EJBHOME_ACTIVE);
      String jarFileName = beanInfo.getJarFileName();
      // Each home added counts toward both the create total and the active count of its jar.
      AgoStatistics stats = (AgoStatistics) m_jarStats.get(jarFileName);

      if (null == stats)
      {
        stats = new AgoStatistics(jarFileName,
                                      "Statistics for EJB Jar " + jarFileName,
                                      AgoEjbJarStats.getDescriptor());
        m_jarStats.put(jarFileName, stats);
      }

      stats.inc(AgoEjbJarStats.EJBHOME_CREATE);
      stats.inc(AgoEjbJarStats.EJBHOME_ACTIVE);
    }
    catch (javax.naming.NameAlreadyBoundException ex)
    {
      AgoEJBBeanInfo beanInfo = home.getInfo();
      String jarFileName = beanInfo.getJarFileName();

      System.err.println(EJBRsrc.getIC().buildMessage(
                         EJBRsrc.ERR_JNDI_ALREADY_EXISTS, jarFileName, homeName));
      ex.printStackTrace();
    }
    catch (Exception ex)
    {
      // Any other failure, including a failed POA lookup or policy creation, is only printed and
      // the method returns normally.
      ex.printStackTrace();
    }
  }

  /**
   * Builds the policy once per container and returns the same object on later calls.
   */
  public Policy getOTSPolicy () throws Exception {
     if ( m_otsPolicy == null ) {
        ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();
        Any otsPolicy = orb.create_any ();
        // OTS policy type 56 with policy value 3
        otsPolicy.insert_short ((short) 3);
        m_otsPolicy = orb.create_policy (56, otsPolicy);
     }
     
     return m_otsPolicy;
  } 
  
  /**
   * Removes an existing home object.
   * @param homeName the home name.
   * @param home the home object.
   */
  public synchronized void
  removeHomeObject(String homeName, EJBHome home) throws java.rmi.RemoteException
  {
    // A null or empty name makes the call a no-op, with no counters changed.
    if (null != homeName && homeName.length() > 0)
    {
      Thread myThread = Thread.currentThread();
      ClassLoader originalLoader = myThread.getContextClassLoader();

      myThread.setContextClassLoader(((AgoEJBHome)home).getClassLoader());

      try
      {
        if (null == m_ctx)
        {
          if (javax.naming.spi.NamingManager.hasInitialContextFactoryBuilder())
            m_ctx = new javax.naming.InitialContext();
          else
          {
            java.util.Hashtable env = new java.util.Hashtable();

            env.put("java.naming.factory.url.pkgs", "com.syrorio.srv.jndi");
            m_ctx = new javax.naming.InitialContext(env);
          }
        }

        // If unbind throws, the home stays in m_homes and its POA is not destroyed, but the
        // counters below are still updated.
        m_ctx.unbind(homeName);
        m_homes.removeElement(home);
        // Destroy the home POA if it is a separate POA, otherwise the bean POA.
	org.omg.PortableServer.POA homePOA = ((AgoEJBHome)home).m_homePOA;
	// Both destroy calls etherealize objects and wait for pending requests to finish before
	// returning.
	if (!homePOA.equals (m_rootPOA)) {
	    homePOA.destroy (true, true);
	} 
	else { 
	    org.omg.PortableServer.POA beanPOA = ((AgoEJBHome)home).m_beanPOA;	    
	    beanPOA.destroy (true, true);
	}
      }
      catch (javax.naming.NamingException x)
      {
        x.printStackTrace();
      }
      finally
      {
        myThread.setContextClassLoader(originalLoader);
      }

      m_stats.inc(AgoEjbContainerStats.EJBHOME_REMOVE);
      m_stats.dec(AgoEjbContainerStats.EJBHOME_ACTIVE);

      if (home instanceof AgoEJBHome)
      {
        AgoEJBHome agHome = (AgoEJBHome) home;
        AgoEJBBeanInfo beanInfo = agHome.getInfo();
        String jarFileName = beanInfo.getJarFileName();
        AgoStatistics stats = (AgoStatistics) m_jarStats.get(jarFileName);

        if (null != stats)
        {
          stats.inc(AgoEjbJarStats.EJBHOME_REMOVE);
          stats.dec(AgoEjbJarStats.EJBHOME_ACTIVE);
        }
      }
    }
  }

  public synchronized void
  shutdown() throws javax.naming.NamingException, java.rmi.RemoteException
  {
    int size = m_homes.size();

    // Each home that is removed leaves the list, so i and size are stepped back to stay in range;
    // a home that stays in the list is passed over.
    for (int i = 0; i < size; i++)
    {
      AgoEJBHome  home = (AgoEJBHome)m_homes.elementAt(i);
      String      homeName = home.getInfo().getBeanName();

      // The bean name is used as the JNDI name, so a home bound under some other name fails to
      // unbind here and stays in m_homes.
      removeHomeObject(homeName, home);
      // the removed home shifts the remaining ones down
      if (!m_homes.contains(home))
      {
        i--;
        size--;
      }
    }
  }

  /**
   * The enumeration reads the live Vector, so homes added or removed while it is in use can show
   * up in or vanish from it.
   */
  public Enumeration
  enumerateHomeObjects()
  {
    return m_homes.elements();
  }

  public synchronized boolean
  enable(boolean doEnable)
  {
    // Returns the previous flag; for example enable(false) on an enabled container returns true.
    boolean wasEnabled = m_enabled;

    m_enabled = doEnable;
    return wasEnabled;
  }

  public AgiTransactionContext
  getTransactionContext(javax.transaction.Transaction trans)
  {
    // A null transaction, or one never passed to createTransactionContext, yields null.
    if (null != trans)
      return (AgiTransactionContext)m_transactions.get(trans);
    return null;
  }

  public void
  createTransactionContext(javax.transaction.Transaction tran) throws java.rmi.RemoteException
  {
    AgoTransactionContext   context;

    context = new AgoTransactionContext(tran, this);
    // A context is built even for a null transaction, but it is neither stored nor registered.
    if (null != tran)
    {
      m_transactions.put(tran, context);
      try
      {
        tran.registerSynchronization(context);
      }
      catch (Exception x)
      {
        // The context is already in m_transactions when registration fails, and this exception
        // does not take it out.
        throw new RemoteException(m_IC.getString(EJBRsrc.TRANSACTION_MANAGER_FAILURE), x);
      }
    }
  }

  public void
  removeTransaction(javax.transaction.Transaction tran)
  {
    // Removing a transaction that was never stored leaves the map unchanged.
    if (null != tran)
      m_transactions.remove(tran);
  }

  public AgiStatistics
  getEjbContainerStatistics()
  {
    return m_stats;
  }

  public AgiStatistics
  getEjbJarStatistics(String jarFileName)
  {
    // Returns null for a jar from which no home has been added.
    return (AgiStatistics)m_jarStats.get(jarFileName);
  }

  public Object
  getSecurityPolicy(Object info) throws Exception
  {
     AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton ();

     CipherSuite suites[] = null;
     int[] cipherSuites = ((AgoEJBBeanInfo)info).getCipherSuites ();
     // A bean with no configured cipher suites gets the no-protection suites.
     if ( null == cipherSuites ) {
        suites = com.syrorio.jbroker.api.security.QualityOfProtection.NO_PROTECTION.getCipherSuites ();
     } else {
        suites = orbS.buildCipherSuites (cipherSuites);
     }          
     
     SecurityCurrent securityCurrent = orbS.getSecurityCurrent ();
     
     // Client authentication is demanded only when the server requires it and EJB 1.1 security
     // compatibility mode is off.
     boolean requiredAuth = m_server.getClientReqAuth() && !m_server.isEjb11SecCompatibleModeOn();
     
     // The last argument tells the CSIv2 info whether the bean declared its own cipher suites.
     return m_server.getSecurityPolicy (new AgoCsiv2Info (m_server, securityCurrent, suites, requiredAuth,
           (cipherSuites != null)));
  }

  public AgUserManager
  getUserManager()
  {
    return m_userManager;
  }

  public int debugLevel() {
     return m_server.getAgentDebug ();
  }
}
