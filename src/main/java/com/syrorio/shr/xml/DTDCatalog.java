package com.syrorio.shr.xml;

import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs that deployment descriptors name (ejb-jar, application, web-app ...) to
 * local copies, so parsing a descriptor never goes to the network. A DTD is looked up on the
 * class path under com/syrorio/shr/xml/dtds/ by the file name of its system id; a DTD that is
 * not there resolves to an empty one (the descriptors are parsed without validation).
 */
public class DTDCatalog implements EntityResolver
{
	private static final String DTD_RESOURCE_DIR = "com/syrorio/shr/xml/dtds/";

	public DTDCatalog()
	{
	}

	public InputSource resolveEntity(String publicId, String systemId)
	{
		if (systemId == null || !systemId.toLowerCase().endsWith(".dtd"))
			return null;	// not a DTD: the parser opens it as usual

		String name = systemId;
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (slash >= 0)
			name = name.substring(slash + 1);

		InputSource source;
		InputStream in = DTDCatalog.class.getClassLoader() == null ? null
			: DTDCatalog.class.getClassLoader().getResourceAsStream(DTD_RESOURCE_DIR + name);
		if (in != null)
			source = new InputSource(in);
		else
			source = new InputSource(new StringReader(""));
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}
}
