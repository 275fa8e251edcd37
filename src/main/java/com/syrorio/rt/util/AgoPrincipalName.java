package com.syrorio.rt.util;

/**
 * A qualified principal (user or group) name: a realm, an authority within the realm and the
 * name itself. Its string form is <code>REALM\authority\name</code>, e.g.
 * <code>NT\SALES\joe</code>, <code>LDAP\ldap.host\cn=joe</code> or <code>SYS\\World</code>
 * (an empty authority).
 * <p>
 * Realms: SSSW (the server's own users and groups, the realm of a name given without one),
 * NT (authority: the domain), LDAP (authority: the LDAP server), NISPLUS (authority: the NIS+
 * server), CERT (certificate users, no authority) and SYS (the built-in Anonymous user and World
 * group, no authority).
 */
public class AgoPrincipalName
{
	public static final String REALM_SS = "SSSW";
	public static final String REALM_NT = "NT";
	public static final String REALM_LDAP = "LDAP";
	public static final String REALM_NISPLUS = "NISPLUS";
	public static final String REALM_CERT = "CERT";
	public static final String REALM_SYS = "SYS";

	/** The separator of the string form. */
	public static final String SEPARATOR = "\\";

	private String m_realm;
	private String m_authority;
	private String m_name;

	/**
	 * Parses a name in its string form, with a backslash separator.
	 */
	public AgoPrincipalName(String qualifiedName)
	{
		// No defaults: a name without a separator is in SSSW with authority "".
		this(qualifiedName, SEPARATOR, true, null, null);
	}

	/**
	 * A name in the NT realm, in the given domain.
	 */
	public AgoPrincipalName(String name, String domain)
	{
		this(name, domain, REALM_NT);
	}

	/**
	 * A name in the given realm, under the given authority (null for none).
	 */
	public AgoPrincipalName(String name, String authority, String realm)
	{
		m_name = name;
		// The authority is never null, so the string form prints "" rather than "null": ("World",
		// null, "sys") gives SYS\\World.
		m_authority = authority == null ? "" : authority;
		// Every constructor upper-cases the realm, so the in...Realm checks can compare with
		// equals.
		m_realm = realm == null ? REALM_SS : realm.toUpperCase();
	}

	/**
	 * Builds a name from a string that may be qualified.
	 *
	 * @param name             the name.
	 * @param separator        the separator between realm, authority and name.
	 * @param parse            true to read the realm and authority from the name; false to take
	 *                         the whole string as the name.
	 * @param defaultAuthority the authority when the name gives none, or null.
	 * @param defaultRealm     the realm when the name gives none, or null for SSSW.
	 */
	public AgoPrincipalName(String name, String separator, boolean parse, String defaultAuthority,
							String defaultRealm)
	{
		m_realm = defaultRealm == null ? REALM_SS : defaultRealm.toUpperCase();
		m_authority = defaultAuthority == null ? "" : defaultAuthority;
		m_name = name;

		// Without parse, with a null name or with an empty separator, the defaults stand and the
		// whole string is the name.
		if (!parse || name == null || StringMisc.isEmpty(separator))
			return;

		// REALM<sep>authority<sep>name: the name keeps any further separators, since LDAP names
		// may hold them. A name without a separator stays in the default realm.
		int first = name.indexOf(separator);
		if (first < 0)
			return;
		// "LDAP\h\cn=a\b" gives realm LDAP, authority h and name "cn=a\b"; only the first two
		// separators split.
		int second = name.indexOf(separator, first + separator.length());
		if (second < 0)
		{
			// "qualifier<sep>name": a realm without authority (SYS, CERT, SSSW) or else an NT
			// domain.
			String qualifier = name.substring(0, first);
			m_name = name.substring(first + separator.length());
			// "SYS\World" gives realm SYS with authority ""; "SALES\joe" gives realm NT with
			// authority SALES.
			if (isRealmWithoutAuthority(qualifier))
			{
				m_realm = qualifier.toUpperCase();
				m_authority = "";
			}
			else
			{
				m_realm = REALM_NT;
				m_authority = qualifier;
			}
			return;
		}
		// The realm is upper-cased but not checked against the known realms; authority and name
		// keep their case.
		m_realm = name.substring(0, first).toUpperCase();
		m_authority = name.substring(first + separator.length(), second);
		m_name = name.substring(second + separator.length());
	}

	/**
	 * Case-insensitive, since the qualifier comes from the caller's string before upper-casing.
	 */
	private static boolean isRealmWithoutAuthority(String realm)
	{
		return REALM_SYS.equalsIgnoreCase(realm) || REALM_CERT.equalsIgnoreCase(realm)
			|| REALM_SS.equalsIgnoreCase(realm);
	}

	/**
	 * Returns the name without realm and authority.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the authority (domain or server); "" when there is none.
	 */
	public String getAuthority()
	{
		return m_authority;
	}

	/**
	 * Returns the realm, in upper case.
	 */
	public String getRealm()
	{
		return m_realm;
	}

	/**
	 * Returns the string form with a backslash separator.
	 */
	public String getQualifiedNameString()
	{
		return getQualifiedNameString(SEPARATOR);
	}

	/**
	 * Returns the string form with the given separator.
	 */
	public String getQualifiedNameString(String separator)
	{
		// Both separators are always written, even with an empty authority, so the string parses
		// back through the three-part branch to the same realm, authority and name.
		return new StringBuffer(m_realm).append(separator).append(m_authority).append(separator)
			.append(m_name).toString();
	}

	public boolean inSSRealm()
	{
		return REALM_SS.equals(m_realm);
	}

	public boolean inNTRealm()
	{
		return REALM_NT.equals(m_realm);
	}

	public boolean inLDAPRealm()
	{
		return REALM_LDAP.equals(m_realm);
	}

	public boolean inNisPlusRealm()
	{
		return REALM_NISPLUS.equals(m_realm);
	}

	public boolean inCertRealm()
	{
		return REALM_CERT.equals(m_realm);
	}

	/**
	 * True for the built-in principals (the Anonymous user, the World group).
	 */
	public boolean inANONRealm()
	{
		return REALM_SYS.equals(m_realm);
	}

	public String toString()
	{
		return getQualifiedNameString();
	}
}
