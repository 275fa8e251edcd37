package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the children of a meta data node that have a given type (all children when the
 * type is null), in document order. With recurse set, the descendants below each child are
 * visited too (depth first, a node before its children).
 */
public class MetaDataTypeEnumeration implements Enumeration
{
	private AgMetaData m_root;
	private String m_type;
	private boolean m_recurse;
	private boolean m_ignoreCase;
	private AgMetaData m_next;
	private AgMetaData m_cur;

	public MetaDataTypeEnumeration(AgMetaData root, String type)
	{
		this(root, type, false, false, true);
	}

	public MetaDataTypeEnumeration(AgMetaData root, String type, boolean recurse)
	{
		this(root, type, recurse, false, true);
	}

	public MetaDataTypeEnumeration(AgMetaData root, String type, boolean recurse, boolean includeRoot)
	{
		this(root, type, recurse, includeRoot, true);
	}

	/**
	 * @param root the node whose children are enumerated
	 * @param type the type the returned nodes have, or null for any type
	 * @param recurse true to visit the descendants too, not only the children
	 * @param includeRoot true to return the root itself first when it has the type
	 * @param caseSensitive false to compare the types ignoring case
	 */
	public MetaDataTypeEnumeration(AgMetaData root, String type, boolean recurse, boolean includeRoot,
								   boolean caseSensitive)
	{
		m_root = root;
		m_type = type;
		m_recurse = recurse;
		m_ignoreCase = !caseSensitive;
		if (root == null)
			return;
		// When the root itself is returned first, nextElement sets m_cur to it, so the walk then
		// starts below the root.
		if (includeRoot && matches(root))
			m_next = root;
		else
		{
			m_cur = root;
			m_next = findNext();
		}
	}

	private boolean matches(AgMetaData md)
	{
		if (m_type == null)
			return true;
		String t = md.getType();
		return m_ignoreCase ? m_type.equalsIgnoreCase(t) : m_type.equals(t);
	}

	/** Walks from m_cur to the next node of the tree below m_root that matches. */
	private AgMetaData findNext()
	{
		AgMetaData md = m_cur;
		while (md != null)
		{
			AgMetaData n = null;
			// The root's children are always visited. Deeper levels are visited only with recurse.
			if (md == m_root || m_recurse)
				n = md.getFirstChild();
			// When a node has no next sibling, the walk climbs to its parent. Climbing stops at
			// m_root, so the walk never leaves the root's subtree.
			while (n == null && md != null && md != m_root)
			{
				n = md.getNextMetaData();
				if (n == null)
					md = md.getParentMetaData();
			}
			md = n;
			if (md != null && matches(md))
			{
				m_cur = md;
				return md;
			}
		}
		m_cur = null;
		return null;
	}

	public boolean hasMoreElements()
	{
		return m_next != null;
	}

	public Object nextElement()
	{
		if (m_next == null)
			throw new NoSuchElementException();
		AgMetaData ret = m_next;
		m_cur = ret;
		// The next match is found ahead of time, so hasMoreElements only tests m_next.
		m_next = findNext();
		return ret;
	}
}
