package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Helpers for the schema metadata of a database: a "DATABASE" node holding "TABLE" and
 * "VIEW" nodes (named by "Name"), which hold "COLUMN", "PRIMARYKEY", "FOREIGNKEY" and
 * "INDEX" nodes; "RELATIONSHIP" nodes sit beside the tables.
 * <p>
 * Changes to a schema are sent as a change set in the same form, each changed node carrying
 * a "State": 1 insert, 2 delete, 3 update (its properties replace the stored ones), 4 complete
 * overwrite; nodes without a State only lead to their changed children.
 */
public class DBMDUtil
{
	/** Marks a change in an analysis that is reported but not to be made. */
	public static final String IGNORED = "Ignored";

	public static boolean isDatabaseMeta(AgMetaData meta)
	{
		return meta != null && "DATABASE".equalsIgnoreCase(meta.getType());
	}

	public static boolean isTableType(String type)
	{
		return "TABLE".equalsIgnoreCase(type);
	}

	public static boolean isViewType(String type)
	{
		return "VIEW".equalsIgnoreCase(type);
	}

	public static boolean isColumnType(String type)
	{
		return "COLUMN".equalsIgnoreCase(type);
	}

	public static boolean isPrimaryKeyType(String type)
	{
		return "PRIMARYKEY".equalsIgnoreCase(type);
	}

	public static boolean isForeignKeyType(String type)
	{
		return "FOREIGNKEY".equalsIgnoreCase(type);
	}

	public static boolean isIndexMeta(AgMetaData meta)
	{
		return meta != null && "INDEX".equalsIgnoreCase(meta.getType());
	}

	/** Removes the property from meta and all its descendants. */
	public static void removePropFromTree(AgMetaData meta, String prop)
	{
		for (Enumeration e = meta.depthFirstElements(); e.hasMoreElements(); )
			((AgMetaData)e.nextElement()).deleteProperty(prop);
	}

	/** Removes the "State" property from meta and all its descendants. */
	public static void removeState(AgMetaData meta)
	{
		removePropFromTree(meta, "State");
	}

	//////////////////////////////////////////////////////////////////
	// publication

	/**
	 * Works out the change set that makes the tables and views of the destination schema like
	 * those of the source: what only the source has is inserted (State 1), what both have with
	 * other properties is updated (State 3, with the source's properties), and what only the
	 * destination has is deleted (State 2) but marked IGNORED, since publishing does not drop
	 * the destination's own tables and columns. Nodes without "Name" (e.g. a primary key) are
	 * matched by type and sent whole when they differ. Returns null when either is not the
	 * metadata of a database.
	 */
	public static AgMetaData analyzePublication(AgMetaData srcMeta, AgMetaData destMeta)
	{
		if (!isDatabaseMeta(srcMeta) || !isDatabaseMeta(destMeta))
			return null;
		// The analysis root carries the destination's type and name but no State, so it only leads
		// to the changes below it.
		AgMetaData analysis = new AgMetaData(destMeta.getType());
		if (destMeta.getNameProperty() != null)
			analysis.setValue("Name", destMeta.getNameProperty());
		// Only TABLE and VIEW children are compared. RELATIONSHIP and other nodes are not.
		for (AgMetaData s = srcMeta.getFirstChild(); s != null; s = s.getNextMetaData())
		{
			if (isTableType(s.getType()) || isViewType(s.getType()))
				compare(s, find(destMeta, s), analysis);
		}
		// Deletions are appended after all inserts and updates.
		for (AgMetaData d = destMeta.getFirstChild(); d != null; d = d.getNextMetaData())
		{
			if ((isTableType(d.getType()) || isViewType(d.getType())) && find(srcMeta, d) == null)
				analysis.appendTail(deletion(d));
		}
		return analysis;
	}

	/** Adds to parent the changes that make dest (null if absent) like src. */
	private static void compare(AgMetaData src, AgMetaData dest, AgMetaData parent)
	{
		if (dest == null)
		{
			// A node the destination lacks is sent whole. Any State left in the copied subtree is
			// removed, so only its root carries g_New.
			AgMetaData add = src.clone(null);
			removeState(add);
			add.setValue("State", AgMetaData.g_New);
			parent.appendTail(add);
			return;
		}
		AgMetaData change = new AgMetaData(src.getType());
		change.setValue("Name", src.getNameProperty());
		// An unnamed node is compared as a whole tree. Its children produce no separate inserts or
		// deletes.
		if (src.getNameProperty() == null)
		{
			// matched by type only: sent whole when it differs
			if (!sameTree(src, dest))
			{
				AgMetaData whole = src.clone(null);
				removeState(whole);
				whole.setValue("State", 4);
				parent.appendTail(whole);
			}
			return;
		}
		if (!sameProperties(src, dest))
		{
			// mergeProperties copies src's properties into the change. Any State copied from src
			// is then replaced by g_Modified.
			AgMetaData.mergeProperties(src, change);
			change.deleteProperty("State");
			change.setValue("State", AgMetaData.g_Modified);
		}
		for (AgMetaData s = src.getFirstChild(); s != null; s = s.getNextMetaData())
			compare(s, find(dest, s), change);
		// Only named destination children are deleted. An unnamed node that only the destination
		// has is not reported.
		for (AgMetaData d = dest.getFirstChild(); d != null; d = d.getNextMetaData())
		{
			if (d.getNameProperty() != null && find(src, d) == null)
				change.appendTail(deletion(d));
		}
		// An unchanged table leaves nothing in the analysis. Its change node is kept only when it
		// carries a State or has a changed child.
		if (change.getProperty("State") != null || change.getFirstChild() != null)
			parent.appendTail(change);
	}

	private static AgMetaData deletion(AgMetaData d)
	{
		// A deletion carries only its type, Name, State and IGNORED, with no subtree.
		AgMetaData del = new AgMetaData(d.getType());
		del.setValue("Name", d.getNameProperty());
		del.setValue("State", AgMetaData.g_Delete);
		// Every deletion is marked IGNORED, so subtractIgnoredMeta drops them all.
		del.setValue(IGNORED, true);
		return del;
	}

	/** Finds the child of parent that matches node: same type and Name (ignoring case). */
	private static AgMetaData find(AgMetaData parent, AgMetaData node)
	{
		String name = node.getNameProperty();
		if (name == null)
			return parent.findChildIgnoreCase(node.getType(), null, null);
		return parent.findChildIgnoreCase(node.getType(), "Name", name);
	}

	private static boolean sameProperties(AgMetaData a, AgMetaData b)
	{
		// Checking both directions means a property that only one side has counts as a difference.
		return contains(a, b) && contains(b, a);
	}

	/** True when b has every property of a (but State) with an equal value (Name in any case). */
	private static boolean contains(AgMetaData a, AgMetaData b)
	{
		for (int i = 0; i < a.getValueCount(); i++)
		{
			String name = a.getName(i);
			// State is skipped so that a marker left from an earlier change set is not a
			// difference.
			if ("State".equals(name))
				continue;
			Object v = a.getValue(i);
			Object w = b.getProperty(name);
			if (w == null)
				return false;
			// nodes are matched by Name ignoring case, so its case is no change
			if ("Name".equals(name) ? !v.toString().equalsIgnoreCase(w.toString()) : !v.toString().equals(w.toString()))
				return false;
		}
		return true;
	}

	private static boolean sameTree(AgMetaData a, AgMetaData b)
	{
		// Child counts are compared first so the walk below never runs past the end of b's
		// children. Children are paired by position, so a change in their order counts as a
		// difference.
		if (!a.getType().equalsIgnoreCase(b.getType()) || !sameProperties(a, b)
			|| a.getChildEntryCount() != b.getChildEntryCount())
			return false;
		AgMetaData x = a.getFirstChild();
		AgMetaData y = b.getFirstChild();
		for (; x != null; x = x.getNextMetaData(), y = y.getNextMetaData())
			if (!sameTree(x, y))
				return false;
		return true;
	}

	/** Returns the analysis without the changes marked IGNORED (the analysis is changed). */
	public static AgMetaData subtractIgnoredMeta(AgMetaData analysis)
	{
		if (analysis == null)
			return null;
		for (Enumeration e = analysis.depthFirstElements(); e.hasMoreElements(); )
		{
			AgMetaData m = (AgMetaData)e.nextElement();
			// The root itself is never removed. An IGNORED node is removed with its whole subtree.
			if (m != analysis && m.getBooleanValue(IGNORED, false))
				m.remove();
		}
		// then drop the named nodes left without a change of their own or below them (but not
		// those of a node sent whole, State 4)
		Vector v = new Vector();
		// A second list is taken so that nodes removed above are no longer in it.
		for (Enumeration e = analysis.depthFirstElements(); e.hasMoreElements(); )
			v.addElement(e.nextElement());
		// The loop goes backwards over the pre-order list, so children come before their parent
		// and index 0 (the root) is skipped. A parent whose last child was just removed is a leaf
		// by the time it is reached, so an empty chain of named nodes collapses in one pass. For
		// example, TABLE Orders holding only an ignored COLUMN is dropped too.
		for (int i = v.size() - 1; i > 0; i--)
		{
			AgMetaData m = (AgMetaData)v.elementAt(i);
			AgMetaData p = m.getParentMetaData();
			// This climbs to the nearest ancestor with State 4. If there is one, the node is part
			// of a whole overwrite and is kept.
			while (p != null && p.getIntValue("State", -1) != 4)
				p = p.getParentMetaData();
			// Unnamed nodes are always kept.
			if (p == null && m.getProperty("State") == null && m.getFirstChild() == null && m.getNameProperty() != null)
				m.remove();
		}
		return analysis;
	}

	/**
	 * Returns a description of the changes of an analysis, one line each:
	 * "TYPE path: insert|delete|update|overwrite", with " (ignored)" after those marked IGNORED;
	 * path is the Names from the table down, joined with '.'.
	 */
	public static String describeAnalysis(AgMetaData analysis)
	{
		StringBuffer sb = new StringBuffer();
		if (analysis != null)
			for (AgMetaData m = analysis.getFirstChild(); m != null; m = m.getNextMetaData())
				describe(m, null, sb);
		return sb.toString();
	}

	private static void describe(AgMetaData m, String prefix, StringBuffer sb)
	{
		// A node without Name gives an empty path segment. A column Id of table Orders gives the
		// path "Orders.Id".
		String name = m.getStringValue("Name", "");
		String path = (prefix == null) ? name : prefix + "." + name;
		int state = m.getIntValue("State", -1);
		String action = null;
		switch (state)
		{
		case 1: action = "insert"; break;
		case 2: action = "delete"; break;
		case 3: action = "update"; break;
		case 4: action = "overwrite"; break;
		}
		// A leaf without a State is reported as overwrite. Leaves below a State 4 node had their
		// State removed, so they show up this way.
		if (action == null && m.getFirstChild() == null)
			action = "overwrite";
		if (action != null)
		{
			sb.append(m.getType()).append(' ').append(path).append(": ").append(action);
			if (m.getBooleanValue(IGNORED, false))
				sb.append(" (ignored)");
			sb.append('\n');
		}
		// The children of an inserted node are covered by its insert line, so they are not listed.
		if (state != 1)
			for (AgMetaData c = m.getFirstChild(); c != null; c = c.getNextMetaData())
				describe(c, path, sb);
	}
}
