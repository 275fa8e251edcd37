package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.ContentType;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Facts about the design objects kept in a database: their kinds and the resources that go
 * with them. An application object kept at
 * <code>DB/SilverStream/Meta/Agents/Types/pkg/Name</code> has its class at
 * <code>DB/SilverStream/Classes/pkg/Name.class</code>; a package of application objects has
 * its class package at the same place below the class path.
 */
public class DesObjectInfoHelper
{
	// path below "SilverStream/" of a database, and the admin type of the elements there
	private static final String[] g_types = {
		"Meta/Forms/", "Form",
		"Meta/Views/", "View",
		"Meta/Entities/", "Table",
		"Pages/", "Page",
		"Objectstore/General/", "General element",
		"Objectstore/Images/", "Image",
		"Objectstore/Jars/", "JAR",
		"Objectstore/Sounds/", "Sound",
	};

	/**
	 * Returns the URLs of the resources that belong to the object at url (its class file for
	 * an application object, its class package for a package), or null when it has none.
	 */
	public static URL[] getAssociatedURLs(URL url, String contentType) throws Exception
	{
		String type = ContentType.getBasicType(contentType);
		// Types are compared ignoring case.
		if (ContentType.APPOBJ.equalsIgnoreCase(type))
			return new URL[] { getClassURL(url) };
		if (ContentType.PACKAGE.equalsIgnoreCase(type))
			return new URL[] { AgoURLHelper.getAppObjPackageURL(withSlash(url)) };
		return null;
	}

	/**
	 * Returns the URLs of the resources to put into a JAR for the object at url: the class
	 * file for an application object, else the object itself.
	 */
	public static URL[] getJarContentsURLs(URL url, String contentType) throws Exception
	{
		if (ContentType.APPOBJ.equalsIgnoreCase(ContentType.getBasicType(contentType)))
			return new URL[] { getClassURL(url) };
		return new URL[] { url };
	}

	/**
	 * Removes the object at url and the resources that belong to it (those already gone are
	 * passed over). Returns true.
	 */
	public static boolean deleteItem(URL url) throws Exception
	{
		// The content type is read from the object itself, so the associated URLs must be worked
		// out before the object is deleted.
		URL[] assoc = getAssociatedURLs(url, AgoURLHelper.getContentType(url));
		// If deleting the object throws, no associated resource is touched.
		AgoURLHelper.deleteURL(url);
		for (int i = 0; assoc != null && i < assoc.length; i++)
		{
			try
			{
				AgoURLHelper.deleteURL(assoc[i]);
			}
			catch (AgoHTTPStatusException ex)
			{
				int status = ex.getStatus();
				// 404 and 409 mean the resource is already gone. Any other status is rethrown, and
				// the resources after it in the list are left in place.
				if (status != HttpURLConnection.HTTP_NOT_FOUND && status != HttpURLConnection.HTTP_CONFLICT)
					throw ex;
			}
		}
		// Failures are thrown, so a normal return is always true.
		return true;
	}

	/**
	 * Returns the media kind of a content type: "Image" (image/...), "Sound" (audio/...), "JAR"
	 * (a JAR) or "General".
	 */
	public static String getMediaType(String contentType)
	{
		String type = ContentType.getBasicType(contentType);
		// A missing content type counts as General.
		if (type == null)
			return "General";
		// The type is lowercased so that "Image/PNG" matches too.
		type = type.toLowerCase();
		if (type.startsWith("image/"))
			return "Image";
		if (type.startsWith("audio/"))
			return "Sound";
		if (type.equals("application/x-jar-file") || type.equals("application/x-silver-jar")
			|| type.equals("application/x-silver-imported-jar") || type.equals("application/java-archive"))
			return "JAR";
		return "General";
	}

	/**
	 * Returns the admin type of the object at url ("Form", "View", "Table", "Page", "Image",
	 * "Sound", "JAR", "General element", "Package", "Application Object"), from where it lies in
	 * its database and its content type; null when it lies elsewhere.
	 */
	public static String getTypeFromURL(URL url, String contentType)
	{
		String rel = AgoURLHelper.splitWebbaseURL(url)[2];
		// Only objects below SilverStream/ have a type. Anything else gives null.
		if (!rel.startsWith("SilverStream/"))
			return null;
		rel = rel.substring("SilverStream/".length());
		String agents = AGC.getInvokedAgentsPath();
		// The agents path may or may not start with SilverStream/. It is stripped so that it
		// compares with rel, which has already lost that prefix.
		if (agents.startsWith("SilverStream/"))
			agents = agents.substring("SilverStream/".length());
		// The agents folder is checked before the table. Only the content type separates a package
		// from an application object.
		if (rel.startsWith(agents))
			return ContentType.PACKAGE.equalsIgnoreCase(ContentType.getBasicType(contentType))
				? "Package" : "Application Object";
		for (int i = 0; i < g_types.length; i += 2)
			if (rel.startsWith(g_types[i]))
				return g_types[i + 1];
		return null;
	}

	/** Returns the URL of the class file of the application object at url. */
	private static URL getClassURL(URL url) throws Exception
	{
		String rel = AgoURLHelper.getAppObjRelativePath(url);
		String classPath = AGC.getClassPath();
		// Class path "SilverStream/Classes" and relative path "pkg/Name" give
		// "SilverStream/Classes/pkg/Name.class".
		if (!classPath.endsWith("/"))
			classPath = classPath + "/";
		return AgoURLHelper.buildUrlWithRelative(AgoURLHelper.getWebbaseURL(url), classPath + rel + ".class");
	}

	private static URL withSlash(URL url) throws Exception
	{
		String s = url.toExternalForm();
		return s.endsWith("/") ? url : new URL(url, s + "/");
	}
}
