package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A table reached from a root table through a path of relationships. Its absolute path is
 * "Root.Rel1.Rel2" (the root table's name, then each relationship's name); a relationship
 * leads from the table reached so far to its other table.
 */
public class TableReference
{
	private Table m_root;
	private Vector m_rels;
	private Table m_dest;

	/**
	 * @param rels the relationships from the root, root first (null: none)
	 * @param dest the table the path leads to
	 */
	public TableReference(Vector rels, Table dest)
	{
		// The vector is cloned, so later changes to the caller's vector leave this path unchanged.
		m_rels = (rels == null) ? new Vector() : (Vector)rels.clone();
		m_dest = dest;
		Table t = dest;
		// The walk goes backwards from the destination, last relationship first, to find the root.
		for (int i = m_rels.size() - 1; i >= 0; i--)
			t = ((Relationship)m_rels.elementAt(i)).getOtherTable(t);
		m_root = t;
	}

	/**
	 * @param root the table the path starts from
	 * @param rels the relationships from the root, root first
	 */
	public TableReference(Table root, Vector rels)
	{
		m_root = root;
		m_rels = (rels == null) ? new Vector() : (Vector)rels.clone();
		Table t = root;
		for (int i = 0; i < m_rels.size(); i++)
			t = ((Relationship)m_rels.elementAt(i)).getOtherTable(t);
		m_dest = t;
	}

	/**
	 * @param root the table the path starts from
	 * @param path the relationship names from the root, separated by '.'
	 */
	public TableReference(Table root, String path) throws AgoException
	{
		// An empty path gives no relationships, so the destination is the root.
		this(root, relationships(root.getWebBase(), path));
	}

	/** @return the reference with the absolute path "Root.Rel1.Rel2" */
	public static TableReference fromAbsolutePath(WebBase webbase, String path) throws AgoException
	{
		// The first dot separates the root table: "Orders.Cust.Addr" gives root "Orders" and path
		// "Cust.Addr".
		int dot = path.indexOf('.');
		Table root = webbase.getTable(dot < 0 ? path : path.substring(0, dot));
		if (root == null)
			throw new AgoException("No table " + path);
		return new TableReference(root, dot < 0 ? "" : path.substring(dot + 1));
	}

	/**
	 * @return the reference, along the absolute path given, to the table reached by the path's
	 *         last aggregate relationship (one that leads to many rows); the root when there is
	 *         none
	 */
	public static TableReference buildAggregateTableRef(WebBase webbase, String path) throws AgoException
	{
		TableReference full = fromAbsolutePath(webbase, path);
		Vector rels = full.getRelationships();
		// last stays -1 when no relationship is aggregate, so the result is the root itself.
		int last = -1;
		Table t = full.getRootTable();
		for (int i = 0; i < rels.size(); i++)
		{
			Relationship r = (Relationship)rels.elementAt(i);
			// Each relationship is asked from the table reached so far.
			if (r.isAggregate(t))
				last = i;
			t = r.getOtherTable(t);
		}
		Vector v = new Vector();
		for (int i = 0; i <= last; i++)
			v.addElement(rels.elementAt(i));
		return new TableReference(full.getRootTable(), v);
	}

	static Vector relationships(WebBase webbase, String path) throws AgoException
	{
		Vector v = new Vector();
		// StringTokenizer skips empty tokens, so "A..B" or a leading dot reads as "A.B".
		StringTokenizer st = new StringTokenizer(path, ".");
		while (st.hasMoreTokens())
		{
			String name = st.nextToken();
			// Names are looked up in the whole database; nothing checks that the relationship
			// touches the table reached so far.
			Relationship r = webbase.getRelationship(name);
			if (r == null)
				throw new AgoException("No relationship " + name);
			v.addElement(r);
		}
		return v;
	}

	public Table getRootTable()
	{
		return m_root;
	}

	public Table getDestTable()
	{
		return m_dest;
	}

	/** @return the relationships of the path, root first */
	public Vector getRelationships()
	{
		// This is the vector held here, so changing it changes this reference.
		return m_rels;
	}

	/** @return "Root.Rel1.Rel2" */
	public String getAbsolutePath()
	{
		StringBuffer sb = new StringBuffer(m_root.getName());
		for (int i = 0; i < m_rels.size(); i++)
			sb.append('.').append(((Relationship)m_rels.elementAt(i)).getName());
		return sb.toString();
	}

	public String toString()
	{
		return getAbsolutePath();
	}
}
