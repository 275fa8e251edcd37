/*
 * Holds the CSIv2 security settings of one deployed bean and turns them into ORB policy objects.
 * The settings are fixed at construction, either parsed from IORSecurityConfig metadata by three
 * private initializers or set to fixed defaults by the other constructors. getSecurityPolicy
 * combines getSecureTransportInfo, getClientAuthInfo and getEnableIdentityAssertion into a
 * SecurityPolicy created through the ORB. The one piece of state that changes afterwards is
 * m_clusterPolicy, which getSecurityPolicy, getSecureTransportInfo and both getClusterPolicy
 * overloads read and overwrite, so what getClusterPolicy returns depends on which of them ran
 * last.
 */
package com.syrorio.srv.ejb2.csiv2;

import com.syrorio.jbroker.api.cluster.ClusterPolicy;
import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.CSIv2.ClientAuthInfo;
import com.syrorio.jbroker.api.security.CSIv2.SecureTransportInfo;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicy;
import com.syrorio.jbroker.api.security.CSIv2.SecurityPolicyValue;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.jbroker.api.security.QualityOfProtection;
import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.jbroker.api.transport.TransportPolicyValue;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiDumpable;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiHttpd;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import javax.ejb.EJBException;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.PolicyError;

public class AgoCsiv2Info implements AgiCsiv2Info, AgiDumpable, java.io.Serializable
{
    /**
     * Reads the bean's metadata. With an IORSecurityConfig child, the transport, client
     * authentication and identity assertion settings all come from it and the bean counts as
     * configured. Without one, a bean whose EJBBeanSecVersion is anything but 2 (2 is also the
     * default when the key is absent) gets username/password authentication over optional,
     * unprotected transport. A version-2 bean is left unconfigured, with every flag false and the
     * realm null.
     */
    public AgoCsiv2Info(AgiHttpd server, SecurityCurrent current, AgMetaData deploymentInfo,
                        Map realmMap)
    {
        m_realmMap = realmMap;
        m_hasSecurityConfig = false;

        AgMetaData iorSecurityConfig = deploymentInfo.findChild("IORSecurityConfig", null, null);
        if (iorSecurityConfig != null)
        {
            initializeSecureTransportInfo(iorSecurityConfig, deploymentInfo);
            initializeClientAuthInfo(iorSecurityConfig);
            initializeIdentityAssertion(iorSecurityConfig);
            m_hasSecurityConfig = true;
        }
        else
        {
            int beanVersion = deploymentInfo.getIntValue ("EJBBeanSecVersion", 2);
            if (2 != beanVersion)
            {
                m_suites = QualityOfProtection.NO_PROTECTION.getCipherSuites();
                m_hasSecurityConfig = true;

                m_protectionOptional = true;
                m_authenticateClient = false;
                m_tls = false;
                m_clientAuthMethod = "username_password";
                m_clientAuthOptional = ! server.getClientReqAuth();
                m_enableIdentityAssertion = false;
                m_realm = g_defaultRealm;
                m_nullTransportMechanism = false;
            }
        }
        // Read on every path, so even an unconfigured bean can expose a cluster policy through
        // getClusterPolicy().
        m_isRecoverableBean = deploymentInfo.getBooleanValue ("RecoverableBean", false);
    }

    /**
     * Fixed defaults from explicit arguments: transport protection is required (protectionOptional
     * false) with the given suites, and client authentication is optional exactly when reqAuth is
     * false.
     */
    public AgoCsiv2Info(AgiHttpd server, SecurityCurrent current, CipherSuite[] cipherSuites, boolean reqAuth)
    {
	m_realmMap = server.getSecurityPolicyMgr().getLocalToCsiv2RealmMap();
        m_hasSecurityConfig = true;

        m_protectionOptional = false;
        m_authenticateClient = false;
        m_tls = false;
        m_suites = cipherSuites;
        m_clientAuthMethod = "username_password";
        m_clientAuthOptional = !reqAuth;
        m_enableIdentityAssertion = false;
        m_realm = g_defaultRealm;
        m_nullTransportMechanism = false;
	m_isRecoverableBean = false;
    }

    /**
     * Same as the four-argument constructor, except that reqSSL decides whether transport
     * protection may be skipped; reqSSL false gives protectionOptional true.
     */
    public AgoCsiv2Info(AgiHttpd server,
                        SecurityCurrent current, 
			CipherSuite[] cipherSuites,
			boolean reqAuth,
			boolean reqSSL)
    {
	m_realmMap = server.getSecurityPolicyMgr().getLocalToCsiv2RealmMap();
        m_hasSecurityConfig = true;

        m_protectionOptional = ! reqSSL ;
        m_authenticateClient = false;
        m_tls = false;
        m_suites = cipherSuites;
        m_clientAuthMethod = "username_password";
        m_clientAuthOptional = !reqAuth;
        m_enableIdentityAssertion = false;
        m_realm = g_defaultRealm;
        m_nullTransportMechanism = false;
	m_isRecoverableBean = false;
    }

   public boolean hasSecurityConfig()
    {
        return m_hasSecurityConfig;
    }

    /**
     * False only when a transport config has all four settings equal to none; the constructors
     * that bypass metadata leave it true.
     */
    public boolean hasSecureTransportInfo()
    {
        return !m_nullTransportMechanism;
    }

    /**
     * Decodes the TransportConfig child, starting from optional, non-TLS, unprotected settings. If
     * all four values are none, the transport is marked null. Otherwise, if integrity,
     * confidentiality or trust-in-client is set, TLS is turned on; any of them equal to required
     * makes protection mandatory, and only a required trust-in-client forces client
     * authentication. Confidentiality wins over integrity when suites are chosen: integrity
     * required with confidentiality supported loads EJBConfidentialityCipherSuites, or the
     * CONFIDENTIALITY suites if that key is absent. When only trust-in-server is set, the starting
     * defaults stay.
     */
    private void initializeSecureTransportInfo(AgMetaData iorSecurityConfig, AgMetaData deploymentInfo)
    {
        AgMetaData transportConfig = 
            iorSecurityConfig.findChild("TransportConfig", null, null);

        String integrity = transportConfig.getStringValue("Integrity", "none");
        String confidentiality = transportConfig.getStringValue("Confidentiality", "none");
        String trustInClient = transportConfig.getStringValue("EstablishTrustInClient", "none");
        String trustInServer = transportConfig.getStringValue("EstablishTrustInServer", "none");

        m_protectionOptional= true;
        m_authenticateClient = false;
        m_tls = false;
        m_suites = QualityOfProtection.NO_PROTECTION.getCipherSuites();

        // Keep track of whether the deployment info has a null transport mechanism config.
        if (integrity.equalsIgnoreCase("none") &&
            confidentiality.equalsIgnoreCase("none") &&
            trustInClient.equalsIgnoreCase("none") &&
            trustInServer.equalsIgnoreCase("none"))
        {
            m_nullTransportMechanism = true;
        }
        else if (!integrity.equalsIgnoreCase("none") ||
            !confidentiality.equalsIgnoreCase("none") ||
            !trustInClient.equalsIgnoreCase("none"))
        {
            if(integrity.equalsIgnoreCase("required") ||
               confidentiality.equalsIgnoreCase("required") ||
               trustInClient.equalsIgnoreCase("required"))
            {
                m_protectionOptional = false;
            }
            m_authenticateClient = trustInClient.equalsIgnoreCase("required");
            try 
            {

                if (!confidentiality.equalsIgnoreCase("none"))
                {
                    int [] suites = deploymentInfo.getIntArrayValue ("EJBConfidentialityCipherSuites");
                    if (null != suites)
                    {
                        AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
                        m_suites = orbS.buildCipherSuites (suites);
                    }
                    else
                    {
                        m_suites = QualityOfProtection.CONFIDENTIALITY.getCipherSuites();
                    }
                }
                else if (!integrity.equalsIgnoreCase("none"))
                {
                    int [] suites = deploymentInfo.getIntArrayValue ("EJBIntegrityCipherSuites");
                    if (null != suites)
                    {
                        AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
                        m_suites = orbS.buildCipherSuites (suites);
                    }
                    else
                    {
                        m_suites = QualityOfProtection.INTEGRITY.getCipherSuites();
                    }
                }
            }
            catch (IllegalArgumentException ex)
            {
                throw new EJBException(ex);
            }
            m_tls = true;
        }
    }

    /**
     * While no cluster policy is stored, builds one from host and port before the null-transport
     * check, so a bean with a null transport still ends up with one stored. Returns null for a
     * null transport; otherwise wraps the current suites, the protection and TLS flags, and the
     * stored cluster policy's value.
     */
    public com.syrorio.jbroker.api.security.CSIv2.SecureTransportInfo getSecureTransportInfo(String host, int port)
        throws com.syrorio.jbroker.api.security.SecurityException
    {

	if (m_clusterPolicy == null)
	{
	     ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

	    Any any = orb.create_any();

		any.insert_Value(new ClusterPolicyValue(new TCPAddress(host, port),
			null, 3));

	    try
	    {
		m_clusterPolicy = (ClusterPolicy)
		    orb.create_policy(1245839363, any);
	    }
	    catch (PolicyError er)
	    {
		// On failure m_clusterPolicy stays null, so the next call tries again.
		AgoEJB2Debug.traceException (er);
		throw new com.syrorio.jbroker.api.security.SecurityException(er.getMessage());
	    }
	}

        if (m_nullTransportMechanism)
            return null;
        return new SecureTransportInfo(new QualityOfProtection(m_suites), m_clusterPolicy.value(), m_protectionOptional, m_authenticateClient, m_tls);
    }

    /**
     * Reads ASContext. AuthMethod defaults to none, which makes getClientAuthInfo return null. The
     * realm is translated through the realm map. Authentication is optional unless Required is
     * true.
     */
    private void initializeClientAuthInfo(AgMetaData iorSecurityConfig)
    {
        AgMetaData asContext = iorSecurityConfig.findChild("ASContext", null, null);
        m_clientAuthMethod = asContext.getStringValue("AuthMethod", "none");
        String realm = asContext.getStringValue("Realm", g_defaultRealm);
        m_realm = mapRealmName(realm);
	m_clientAuthOptional = ! asContext.getBooleanValue ("Required", false);
    }

    public com.syrorio.jbroker.api.security.CSIv2.ClientAuthInfo getClientAuthInfo ()
        throws com.syrorio.jbroker.api.security.SecurityException
    {
        // When the method is none, compared case-insensitively, no client authentication is
        // advertised.
        if ("none".equalsIgnoreCase(m_clientAuthMethod))
            return null;
        return new com.syrorio.jbroker.api.security.CSIv2.ClientAuthInfo(m_realm, m_clientAuthOptional);
    }

    /**
     * Any CallerPropagation value other than none, compared case-insensitively, turns identity
     * assertion on; a missing key counts as none.
     */
    private void initializeIdentityAssertion(AgMetaData iorSecurityConfig)
    {
        m_enableIdentityAssertion = false;    // ...until proven otherwise
        AgMetaData sasContext = 
            iorSecurityConfig.findChild("SASContext", null, null);

        String propagate = sasContext.getStringValue("CallerPropagation", "none");
        if (!propagate.equalsIgnoreCase("none"))
            m_enableIdentityAssertion = true;
    }

    public boolean getEnableIdentityAssertion()
    {
        return m_enableIdentityAssertion;
    }

    /**
     * Packs the three parts into a SecurityPolicyValue inside an Any and asks the ORB for the
     * matching policy. On PolicyError it prints the stack trace and this object's settings to
     * standard output before rethrowing as a SecurityException.
     */
    private SecurityPolicy createSecurityPolicy(SecureTransportInfo secureTransportInfo,
                                        ClientAuthInfo clientAuthInfo,
                                        boolean supportsIdAssertion)
    throws com.syrorio.jbroker.api.security.SecurityException
    {
        ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();

        Any any = orb.create_any();

        any.insert_Value(new SecurityPolicyValue(secureTransportInfo,
            clientAuthInfo, supportsIdAssertion));
        try
        {
            return (SecurityPolicy)orb.create_policy(
                1245839361, any);
        }
        catch (PolicyError er)
        {
            er.printStackTrace();
            dump(System.out);

	    AgoEJB2Debug.traceException (er);
            throw new com.syrorio.jbroker.api.security.SecurityException(er.getMessage());
        }
    }

    /**
     * The caller's cluster policy is stored first, so getSecureTransportInfo embeds it instead of
     * building one from host and port.
     */
    public SecurityPolicy getSecurityPolicy (String host, int securePort, Object clusterPolicy)
        throws com.syrorio.jbroker.api.security.SecurityException
    {
	m_clusterPolicy = (ClusterPolicy) clusterPolicy;

	SecureTransportInfo secTransInfo = getSecureTransportInfo (host, securePort);

	// Clear the cluster policy once secure transport info has been created.
	if (secTransInfo != null)
	{
	    m_clusterPolicy = null;
	}

        return createSecurityPolicy (secTransInfo, getClientAuthInfo(), getEnableIdentityAssertion());
    }

    /**
     * Stores a policy built from cpv, or null if the ORB rejects it, replacing whatever was
     * stored. The answer still goes through getClusterPolicy(), so a non-recoverable bean gets
     * null even though the policy was stored.
     */
    public ClusterPolicy getClusterPolicy(ClusterPolicyValue cpv)
    {
	ClusterPolicy policy = null;
	ORB orb = AgoOrbSingleton.getOrbSingleton().getOrb();
	Any any = orb.create_any();
	any.insert_Value(cpv);

	try
	{
	     policy = (ClusterPolicy) orb.create_policy(
		1245839363, any);
	}
	catch (PolicyError er) {
	    policy = null;
	}

	m_clusterPolicy = policy;

	return getClusterPolicy();
    }

    /**
     * Only recoverable beans expose the stored cluster policy; every other bean gets null.
     */
    public ClusterPolicy getClusterPolicy()
    {
	if (! m_isRecoverableBean)
	    return null;

	return m_clusterPolicy;
    }


    /**
     * Returns the mapped name when the map has an entry for realm. A realm with no entry, or any
     * realm when no map was given, passes through unchanged.
     */
    private String mapRealmName(String realm)
    {
        String mappedRealm = null;
        if (m_realmMap != null && 
            (mappedRealm = (String) m_realmMap.get(realm)) != null)
            return mappedRealm;
        return realm;
    }

    /**
     * Prints the full settings only for a configured bean; an unconfigured one shows just the
     * first line.
     */
    public void dump(PrintStream out)
    {
        out.println("  hasSecurityConfig: "+ m_hasSecurityConfig);
        if (m_hasSecurityConfig)
        {
            out.println("  nullTransportMechanism: " + m_nullTransportMechanism);
            out.println("  protectionOptional: " + m_protectionOptional);
            out.println("  authenticateClient: " + m_authenticateClient);
            out.println("  tls: " + m_tls);
            out.println("  enableIdentityAssertion: " + m_enableIdentityAssertion);
            out.println("  clientAuthMethod: " + m_clientAuthMethod);
            out.println("  clientAuthOptional: " + m_clientAuthOptional);
            out.println("  recoverableBean: " + m_isRecoverableBean);
            out.println("  realm: " + m_realm);
            if (m_suites != null)
            {
                out.println("  cipher suites: ");
                for (int i = 0; i < m_suites.length; ++i)
                    out.println("    " + m_suites[i]);
            }
            out.println("  hashcode: " + hashCode());
        }
    }

    /**
     * Compares the settings that shape the published policy but ignores clientAuthMethod, the
     * null-transport flag, the realm map and the stored cluster policy. Suites are compared
     * element by element.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof AgoCsiv2Info))
            return false;
        AgoCsiv2Info other = (AgoCsiv2Info)obj;
        return other.m_hasSecurityConfig == m_hasSecurityConfig &&
               other.m_protectionOptional == m_protectionOptional &&
               other.m_authenticateClient == m_authenticateClient &&
               other.m_tls == m_tls &&
               other.m_enableIdentityAssertion == m_enableIdentityAssertion &&
               other.m_clientAuthOptional == m_clientAuthOptional &&
               (other.m_realm == null ? m_realm == null : other.m_realm.equals(m_realm)) &&
	       other.m_isRecoverableBean == m_isRecoverableBean &&
               Arrays.equals(other.m_suites, m_suites);
    }

    /**
     * Uses only the fields that equals compares, so equal objects hash alike. The seven flags
     * reduce to their parity: an odd count of true flags gives 1231 and an even count gives 1237.
     * For example, with only m_hasSecurityConfig and m_tls true the start is 1237, which is then
     * XORed with the realm's hash and the suite sum when those are present.
     */
    public int hashCode()
    {
        int hash = 0;
        boolean xor = m_hasSecurityConfig ^ m_protectionOptional ^ 
                        m_authenticateClient ^ m_tls ^ m_enableIdentityAssertion ^ 
                        m_clientAuthOptional ^ m_isRecoverableBean;
        hash = xor ? 1237 : 1231;
        if (m_realm != null)
            hash ^= m_realm.hashCode();
        if (m_suites != null)
            hash ^= hashArray(m_suites);
        return hash;
    }

    /**
     * Sums the element hashes, skipping nulls. The result does not depend on element order and
     * wraps on int overflow.
     */
    private static int hashArray(Object[] theArray)
    {
        int hashCd = 0;

        for (int i = 0; i < theArray.length; ++i)
        {
            if (theArray[i] != null)
                hashCd += theArray[i].hashCode();
        }
        return hashCd;
    }

    /**
     * Realm used by the fixed-default constructors and when ASContext names none. It passes
     * through the realm map only on the metadata path.
     */
    public static final String g_defaultRealm = "default";

    /**
     * Translates realm names taken from metadata; may be null, in which case names pass through
     * unchanged.
     */
    private Map m_realmMap;

    private boolean m_hasSecurityConfig;
    private boolean m_protectionOptional;
    private boolean m_authenticateClient;
    private CipherSuite[] m_suites;
    private boolean m_tls;
    private String m_clientAuthMethod;
    private String m_realm;
    private boolean m_clientAuthOptional;
    private boolean m_enableIdentityAssertion;
    private boolean m_nullTransportMechanism;  // a transport mechanism with no config.
    private boolean m_isRecoverableBean;
    /**
     * Set and cleared by getSecurityPolicy, getSecureTransportInfo and both getClusterPolicy
     * overloads; see getSecurityPolicy for the order these depend on.
     */
    private ClusterPolicy m_clusterPolicy = null;
    private TransportPolicyValue m_transportPolicyValue;
}
