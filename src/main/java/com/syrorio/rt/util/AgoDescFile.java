package com.syrorio.rt.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the classes whose description data is kept in a meta data file (the desc file). The
 * file, getDescFileName() in getDescFileDirectory(), is read once and shared. Its entries are
 * told apart by their "ID" value.
 */
public abstract class AgoDescFile
{
	/**
	 * Shared by every subclass and keyed by path. Entries are never removed, so a file is parsed
	 * at most once for the life of this class.
	 */
	private static Hashtable g_descFiles = new Hashtable();	// path -> AgMetaData

	protected abstract String getDescFileDirectory();

	protected abstract String getDescFileName();

	/**
	 * The parsed desc file.
	 */
	protected AgMetaData getDescFile() throws AgoException
	{
		String dir = getDescFileDirectory();
		// A null or empty directory uses the file name as it stands, with no separator in front.
		String path = (dir == null || dir.length() == 0) ? getDescFileName()
						: new File(dir, getDescFileName()).getPath();
		// Parsing happens under the lock, so one path is never parsed twice at once. A parse also
		// holds up lookups of other paths.
		synchronized (g_descFiles)
		{
			AgMetaData md = (AgMetaData) g_descFiles.get(path);
			if (md == null)
			{
				try
				{
					md = MetaDataParser.fromFile(path);
				}
				catch (Exception e)
				{
					// A failed read is not cached, so the next call tries again.
					throw new AgoException(e, "Can not read the description file " + path);
				}
				g_descFiles.put(path, md);
			}
			return md;
		}
	}

	/**
	 * The entry of the desc file whose ID is 'id', or null.
	 */
	public AgMetaData findMetaData(int id) throws AgoException
	{
		return findMetaData(getDescFile(), id);
	}

	/**
	 * The child of type 'type' of the entry whose ID is 'id', or null.
	 */
	public AgMetaData findMetaData(int id, String type) throws AgoException
	{
		AgMetaData md = findMetaData(id);
		return (md == null) ? null : md.getTypedMetaData(type, false);
	}

	/**
	 * The first node below 'parent' (depth first, 'parent' itself included) whose ID is 'id',
	 * or null.
	 */
	public static AgMetaData findMetaData(AgMetaData parent, int id)
	{
		if (parent == null)
			return null;
		Enumeration e = parent.depthFirstElements();
		while (e.hasMoreElements())
		{
			AgMetaData md = (AgMetaData) e.nextElement();
			// Integer.MIN_VALUE is the default for an entry without an ID. So an id of
			// Integer.MIN_VALUE matches the first such entry.
			if (md.getIntValue("ID", Integer.MIN_VALUE) == id)
				return md;
		}
		return null;
	}

	/**
	 * Sets the "Argument" of every property cell below 'parent' (depth first, 'parent' itself
	 * included) whose "Storage" is 'storage'.
	 */
	public static void setPropertyArg(AgMetaData parent, String storage, Object arg)
	{
		if (parent == null)
			return;
		Enumeration e = parent.depthFirstElements();
		while (e.hasMoreElements())
		{
			AgMetaData md = (AgMetaData) e.nextElement();
			// Calling equals on storage skips entries with no "Storage". A null storage throws
			// NullPointerException.
			if (storage.equals(md.getStringValue("Storage", null)))
				md.setValue("Argument", arg);
		}
	}
}
