package com.syrorio.shr.resourceloader;

/**
 * The base of the resource retrievers (directories, jars, several of them). It also turns class
 * names into the names of their class files in a jar and back.
 */
public abstract class PvResourceRetriever implements AgiResourceRetriever
{
	/** The location the retriever reads from, or null when it has no single one. */
	public abstract java.net.URL getRetrieverUrl();

	/**
	 * The URL of a resource ('/' separated name) of this source, or null when it does not hold
	 * it.
	 */
	public abstract java.net.URL getResource(String resName) throws java.io.IOException;

	/**
	 * A file: URL gives its local path, with escapes decoded by toFile. Other URLs give their
	 * text, and no URL gives an empty array.
	 */
	public String[] getSourceNames()
	{
		java.net.URL url = getRetrieverUrl();
		if (url == null)
			return new String[0];
		if ("file".equals(url.getProtocol()))
			return new String[] { PvResourceRetrieverCache.toFile(url).getPath() };
		return new String[] { url.toString() };
	}

	/** A retriever of this source alone. */
	public MultiSrcResourceRetriever getClosureRetriever(Object filter, java.net.URL webbaseURL) throws java.io.IOException
	{
		// 'filter' and 'webbaseURL' are not used here: a single source is its own closure.
		MultiSrcResourceRetriever ret = new MultiSrcResourceRetriever();
		ret.addRetriever(this, getRetrieverUrl());
		return ret;
	}

	/** "a.b.C" gives "a/b/C.class". */
	public static String classNameToResourceName(String className)
	{
		// Only dots are replaced, so "a.b.C$D" gives "a/b/C$D.class".
		return className.replace('.', '/') + ".class";
	}

	/** "a/b/C.class" gives "a.b.C"; a name without ".class" only has its '/' turned into '.'. */
	public static String resourceNameToClassName(String resName)
	{
		if (resName.endsWith(".class"))
			resName = resName.substring(0, resName.length() - ".class".length());
		return resName.replace('/', '.');
	}

	/** Adds to 'resNames' the resource name of each class name of 'classNames'. */
	public static void classNamesToResourceNames(java.util.List classNames, java.util.ArrayList resNames)
	{
		for (int i = 0; i < classNames.size(); i++)
			resNames.add(classNameToResourceName((String)classNames.get(i)));
	}

	/** Adds to 'classNames' the class name of each class file name of 'resNames'; other names are skipped. */
	public static void resourceNamesToClassNames(java.util.List resNames, java.util.ArrayList classNames)
	{
		for (int i = 0; i < resNames.size(); i++)
		{
			String name = (String)resNames.get(i);
			// Other resources such as "a/b/x.properties" are left out.
			if (name.endsWith(".class"))
				classNames.add(resourceNameToClassName(name));
		}
	}
}
