package com.syrorio.srv.jndi;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.compctx.AgResourceReferences;

/**
 * Turns a component's deployment metadata into what its java:comp/env holds, and names in the
 * server's naming service into corbaname URLs.
 */
public class AppEnvMetaDataConverter
{
	/**
	 * Builds the java:comp/env metadata of a component: each env-entry (EJBEnvironment /
	 * EJBEnvEntry with Name, Type and Value) becomes a property of its name holding a value of
	 * its type.
	 */
	public static AgMetaData processEnvironmentMeta(AgiHttpd server, AgMetaData depInfo)
	{
		AgMetaData env = new AgMetaData("JavaCompEnv");
		AgMetaData entries = depInfo.findChild("EJBEnvironment", null, null);
		if (null != entries)
		{
			for (AgMetaData entry = entries.getFirstChild(); null != entry; entry = entry.getNextMetaData())
			{
				// Children of other types are skipped, and so are entries without a Name.
				if (!"EJBEnvEntry".equals(entry.getType()))
					continue;
				String name = entry.getStringValue("Name", null);
				if (null == name)
					continue;
				// Type defaults to java.lang.String, so an entry without Type keeps its text. An
				// entry without Value is set to null.
				env.setProperty(name, toValue(entry.getStringValue("Type", "java.lang.String"),
					entry.getStringValue("Value", null)));
			}
		}
		return env;
	}

	/**
	 * Collects the resource-refs (J2EEResRefs / J2EEResRef with Name, Type and J2EEResAuth).
	 */
	public static AgResourceReferences processResourceRefMeta(AgMetaData depInfo)
	{
		AgResourceReferences refs = new AgResourceReferences();
		AgMetaData list = depInfo.findChild("J2EEResRefs", null, null);
		if (null != list)
		{
			for (AgMetaData ref = list.getFirstChild(); null != ref; ref = ref.getNextMetaData())
			{
				String name = ref.getStringValue("Name", null);
				if (null != name)
					refs.addReference(name, ref.getStringValue("Type", null), ref.getIntValue("J2EEResAuth", -1));
			}
		}
		return refs;
	}

	/**
	 * @param jndiName a name in the server's naming service, or null for its root
	 * @return the corbaname URL of the name on the naming service of the server
	 */
	public static String convertToCorbanameUrl(String jndiName, AgiHttpd server)
	{
		// Host h and port 900 give "corbaname:iiop:h:900", and the name "ejb/Foo" gives
		// "corbaname:iiop:h:900#ejb/Foo".
		String url = "corbaname:iiop:" + server.getHost() + ":" + server.getNameServicePort();
		if (null == jndiName)
			return url;
		return url + "#" + jndiName;
	}

	/**
	 * An env-entry value of the given java.lang type (a Character takes the first character).
	 */
	private static Object toValue(String type, String value)
	{
		if (null == value)
			return null;
		// Numbers are trimmed first; malformed text throws NumberFormatException. Boolean gives
		// false for anything but "true" in any case. An unknown type keeps the string.
		if ("java.lang.Integer".equals(type))
			return Integer.valueOf(value.trim());
		if ("java.lang.Long".equals(type))
			return Long.valueOf(value.trim());
		if ("java.lang.Short".equals(type))
			return Short.valueOf(value.trim());
		if ("java.lang.Byte".equals(type))
			return Byte.valueOf(value.trim());
		if ("java.lang.Double".equals(type))
			return Double.valueOf(value.trim());
		if ("java.lang.Float".equals(type))
			return Float.valueOf(value.trim());
		if ("java.lang.Boolean".equals(type))
			return Boolean.valueOf(value.trim());
		// An empty value gives the character '\0'.
		if ("java.lang.Character".equals(type))
			return new Character(value.length() > 0 ? value.charAt(0) : '\0');
		return value;
	}
}
