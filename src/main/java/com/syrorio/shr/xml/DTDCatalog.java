package com.syrorio.shr.xml;

import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs that deployment descriptors name (ejb-jar, application, web-app ...) to
 * local copies, so parsing a descriptor never goes to the network. A DTD is looked up on the
 * class path under com/syrorio/shr/xml/dtds/ by the file name of its system id, then among the
 * DTDs that serve several names (sharedDTD); a DTD that is not there resolves to an empty one.
 */
public class DTDCatalog implements EntityResolver
{
	private static final String DTD_RESOURCE_DIR = "com/syrorio/shr/xml/dtds/";

	public DTDCatalog()
	{
	}

	public InputSource resolveEntity(String publicId, String systemId)
	{
		// Case is ignored, so ".DTD" is caught too. Other entities go to the parser's own
		// resolution.
		if (systemId == null || !systemId.toLowerCase().endsWith(".dtd"))
			return null;	// not a DTD: the parser opens it as usual

		String name = systemId;
		// Only the file name of the system id is used, whether it is a URL or a Windows path.
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (slash >= 0)
			name = name.substring(slash + 1);

		InputSource source;
		InputStream in = openDTD(DTD_RESOURCE_DIR + name);
		if (in == null)
			in = openDTD(sharedDTD(name.toLowerCase()));
		if (in != null)
			source = new InputSource(in);
		else
			source = new InputSource(new StringReader(""));
		// The original ids are kept so that messages and relative references name what the
		// document named.
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}

	/**
	 * The class path resource of a DTD that serves several system ids: the servlet API's
	 * web-app and tag library DTDs, the J2EE descriptor DTD (dtds/j2ee-descriptors.dtd) for
	 * ejb-jar, application, application-client and connector, and the deployment plan DTD
	 * (dtds/deployment-plan.dtd) for deploy-*.dtd; null for another name.
	 */
	private static String sharedDTD(String name)
	{
		if (name.startsWith("web-app_") || name.startsWith("web-jsptaglibrary_"))
			return (name.startsWith("web-app_") ? "javax/servlet/resources/" : "javax/servlet/jsp/resources/") + name;
		if (name.startsWith("ejb-jar") || name.startsWith("application_") || name.startsWith("application-client_")
			|| name.startsWith("connector_"))
			return DTD_RESOURCE_DIR + "j2ee-descriptors.dtd";
		if (name.startsWith("deploy-"))
			return DTD_RESOURCE_DIR + "deployment-plan.dtd";
		return null;
	}

	private static InputStream openDTD(String resource)
	{
		ClassLoader loader = DTDCatalog.class.getClassLoader();
		// A null class loader, or no shared DTD, means nothing is found.
		return resource == null || loader == null ? null : loader.getResourceAsStream(resource);
	}
}
