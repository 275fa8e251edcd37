package com.syrorio.shr.jvm;

import com.syrorio.shr.resourceloader.AgiResourceRetriever;
import com.syrorio.shr.resourceloader.DirResourceRetriever;
import com.syrorio.shr.resourceloader.PvResourceRetrieverCache;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class to build the closure of referenced classes given an initial set of classes
 */
public class Closure
{
	/**
	 * Classes under these prefixes are never loaded, so they may be missing from the retriever.
	 */
	private static final String [] DEFAULT_IGNORE_PREFIXES = { "java.",
															   "javax.",
															   "com.syrorio." };
	/**
	 * Static, so exclusions added through any instance apply to every Closure.
	 */
	private static ArrayList IGNORE_PREFIXES = new ArrayList();

	static 
	{
		for (int ndx = 0; ndx < DEFAULT_IGNORE_PREFIXES.length; ndx++)
		{
			IGNORE_PREFIXES.add(DEFAULT_IGNORE_PREFIXES[ndx]);
		}
	} // static

	/**
	 * Driver main for testing closure
	 * Pass in 2 parameters arg1=resource directory and arg2=class to presearch 
	 */
	public static void main(String[] argv) throws Exception
	{
		Closure c = new Closure();

		DirResourceRetriever rr
			= PvResourceRetrieverCache.getDirResourceRetriever(new File(argv[0]),
															   null,
															   true);
		ArrayList l = new ArrayList();
		l.add(argv[1]);
		long t0 = System.currentTimeMillis();
		Set s = c.getReferencedClasses(l, rr);
		long t1 = System.currentTimeMillis();
		Iterator it = s.iterator();
		while (it.hasNext())
		{
			String cl = (String) it.next();
			System.out.println(cl);
		}
		System.out.println("Elapsed time: " + (t1 - t0));

		return;
	}

	/**
	 * Sets the packages which should be ignored (ie it's ok for the class file to not be available)
	 * @param packageNames the dot separated package names
	 */
	public void setExcludedPackages(String[] packageNames)
	{
		// remove any current
		for (int ndx = IGNORE_PREFIXES.size() - 1;
			 ndx >= DEFAULT_IGNORE_PREFIXES.length; ndx--)
		{
			IGNORE_PREFIXES.remove(ndx);
		}
		for (int ndx = 0; ndx < packageNames.length; ndx++)
		{
			addExcludedPackage(packageNames[ndx]);
		}
	}

	/**
	 * Adds a package which should be ignored (ie it's ok for the class file to not be available)
	 * @param packageName the dot separated package names
	 */
	public void addExcludedPackage(String packageName)
	{
		// The trailing dot keeps "com.foo" from also matching "com.foobar".
		IGNORE_PREFIXES.add(packageName + ".");
	}

	/**
	 * Returns the packages which should be ignored (ie it's ok for the class file to not be available)
	 * @return the dot separated package names
	 */
	public String[] getExcludedPackages()
	{
		String[] result = new String[IGNORE_PREFIXES.size()];
		return (String[])IGNORE_PREFIXES.toArray(result);
	}

	/**
	 * Method to build the complete collection of referenced
	 * classes (any classes referenced in the class files or superclasses / interfaces not in IGNORE_PREFIXES).
	 * The classes returned do not include array classes.
	 * 
	 * @param classes a collection of Strings of the classes to include in the initial closure
	 * @param rr the retriever used to load the class files
	 * @return Set of the classes in the closure
	 */
	public Set getReferencedClasses(Collection classes, AgiResourceRetriever rr) throws Exception
	{
		HashSet examined = new HashSet();
		ArrayList queue = new ArrayList(200);

		queue.addAll(classes);

		// The queue grows while it is walked, giving a breadth-first search that stops once no new
		// names are added.
		for (int idx = 0; idx < queue.size(); idx++)
		{
			String cl = (String) queue.get(idx);
			// Initial names are examined even if they match an ignored prefix, and one missing
			// class file aborts the whole search.
			examined.add(cl);
			Set refs = getReferences(cl, rr);
			Iterator r = refs.iterator();
			while (r.hasNext())
			{
				String rcl = (String) r.next();

				// ignore array classes
				if (rcl.charAt(0) == '[')
				{
					continue;
				}

				// we use the . form of class names
				rcl = rcl.replace('/', '.');
				if (ignore(rcl))
				{
					continue;
				}
				if (examined.contains(rcl))
				{
					continue;
				}
				// A linear scan of the queue keeps each name from being queued twice.
				if (queue.contains(rcl))
				{
					continue;
				}
				queue.add(rcl);
			}
		}
		return examined;
	} // getReferencedClasses

	private Set getReferences(String cl, AgiResourceRetriever rr)
		throws Exception
	{
		InputStream in = null;
		DataInputStream din = null;

		try
		{
			in = rr.getClassAsInputStream(cl);

			if (in == null)
			{
				// This signifies the class wasn't found
				throw new ClassNotFoundException(cl);
			}

			din = new DataInputStream(in);
			return ClassReferences.getReferencedClasses(din);
		}
		finally
		{
			try
			{
				// Closing the DataInputStream also closes the underlying stream, so only one close
				// is needed.
				if (din != null) { din.close(); } else { if (in != null) { in.close(); } }
			}
			catch (Exception ex) { }
		}
	}

	private boolean ignore(String cl)
	{
		for (int i=0,length=IGNORE_PREFIXES.size();i<length;i++)
		{
			if (cl.startsWith((String)IGNORE_PREFIXES.get(i)))
			{
				return true;
			}
		}
		return false;
	} // ignore

} // class Closure
