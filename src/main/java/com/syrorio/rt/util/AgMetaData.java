package com.syrorio.rt.util;

import java.io.PrintStream;
import java.util.List;
import java.util.Vector;

/**
 * A node of a metadata tree. Each node has a type (a string, e.g. "SilverCmd"), an ordered
 * list of named properties and an ordered list of child nodes. Property values keep their
 * Java types: String, Integer, Long, Short, Boolean, Double, String[], int[], byte[], Vector,
 * nested AgMetaData, UUID and so on. The getXxxValue methods convert where a value of another
 * type is stored (e.g. getIntValue on the String "12").
 * <p>
 * Metadata is written as text by MetaDataStreamer and read by MetaDataParser; the text form
 * is described in MetaDataParser.
 */
public class AgMetaData extends TreeNode implements QSortCompare, Cloneable, AgiMetaData
{
	/** Values of the "State" property of a node that is being edited. */
	public static final Integer g_New = new Integer(1);
	public static final Integer g_Delete = new Integer(2);
	public static final Integer g_Modified = new Integer(3);

	/**
	 * m_names and m_values are parallel: the value at index i belongs to the name at index i.
	 * Every change to one list must make the same change to the other.
	 */
	private String m_type;
	private Vector m_names = new Vector();
	private Vector m_values = new Vector();

	public AgMetaData()
	{
		this("");
	}

	public AgMetaData(String type)
	{
		// A null type becomes "", so getType never returns null. mergeMeta and matches rely on
		// this when they call length() and equals on m_type.
		m_type = (type == null) ? "" : type;
	}

	//////////////////////////////////////////////////////////////////
	// type

	public String getType()
	{
		return m_type;
	}

	public void setType(String type)
	{
		m_type = (type == null) ? "" : type;
	}

	//////////////////////////////////////////////////////////////////
	// properties by index

	/** Returns the number of properties. */
	public int getValueCount()
	{
		return m_names.size();
	}

	/** Returns the index of the named property, or -1. */
	public int getIndex(String name)
	{
		// Names are compared with equals, and the first match wins.
		return m_names.indexOf(name);
	}

	public String getName(int index)
	{
		return (String)m_names.elementAt(index);
	}

	public void setName(int index, String name)
	{
		m_names.setElementAt(name, index);
	}

	public Object getValue(int index)
	{
		return m_values.elementAt(index);
	}

	/** Removes the property at index and returns its value. */
	public Object deleteIndex(int index)
	{
		// The value is read before the two removals so that it can be returned.
		Object old = m_values.elementAt(index);
		m_names.removeElementAt(index);
		m_values.removeElementAt(index);
		return old;
	}

	//////////////////////////////////////////////////////////////////
	// properties by name

	/** Returns the value of the named property, or null. */
	public Object getProperty(String name)
	{
		int i = getIndex(name);
		return (i < 0) ? null : m_values.elementAt(i);
	}

	/** Same as getProperty. */
	public Object getObjectValue(String name)
	{
		return getProperty(name);
	}

	/**
	 * Sets the named property (replacing an old value in its place, or adding it at the end).
	 * A null value removes the property. Returns true when the property changed.
	 */
	public boolean setProperty(String name, Object value)
	{
		int i = getIndex(name);
		if (value == null)
		{
			if (i < 0)
				return false;
			deleteIndex(i);
			return true;
		}
		if (i < 0)
		{
			m_names.addElement(name);
			m_values.addElement(value);
			return true;
		}
		Object old = m_values.elementAt(i);
		m_values.setElementAt(value, i);
		// The stored value is replaced even when it equals the old one; the result only reports
		// whether it differed.
		return !value.equals(old);
	}

	/** Removes the named property and returns its value (or null). */
	public Object deleteProperty(String name)
	{
		int i = getIndex(name);
		return (i < 0) ? null : deleteIndex(i);
	}

	public void setValue(String name, Object value)
	{
		setProperty(name, value);
	}

	public void setValue(String name, int value)
	{
		setProperty(name, new Integer(value));
	}

	public void setValue(String name, long value)
	{
		setProperty(name, new Long(value));
	}

	public void setValue(String name, boolean value)
	{
		setProperty(name, Boolean.valueOf(value));
	}

	public void setValue(String name, char value)
	{
		setProperty(name, new Character(value));
	}


	/**
	 * Returns the value as a string (toString of a value of another type), or "" when there is
	 * none; callers that need null ask for it as the default.
	 */
	public String getStringValue(String name)
	{
		return getStringValue(name, "");
	}

	public String getStringValue(String name, String defaultValue)
	{
		Object v = getProperty(name);
		if (v == null)
			return defaultValue;
		if (v instanceof String)
			return (String)v;
		if (v instanceof String[])
		{
			String[] a = (String[])v;
			// An empty String[] counts as no value and gives defaultValue.
			return (a.length > 0) ? a[0] : defaultValue;
		}
		return v.toString();
	}

	public int getIntValue(String name, int defaultValue)
	{
		Object v = getProperty(name);
		// intValue truncates and narrows: a Double 2.9 gives 2, and a Long outside the int range
		// wraps.
		if (v instanceof Number)
			return ((Number)v).intValue();
		if (v instanceof Boolean)
			return ((Boolean)v).booleanValue() ? 1 : 0;
		if (v instanceof String)
		{
			try
			{
				// The text is trimmed, so " 12 " gives 12. "12.5" fails to parse and gives
				// defaultValue.
				return Integer.parseInt(((String)v).trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	public long getLongValue(String name, long defaultValue)
	{
		Object v = getProperty(name);
		if (v instanceof Number)
			return ((Number)v).longValue();
		if (v instanceof String)
		{
			try
			{
				return Long.parseLong(((String)v).trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	public double getDoubleValue(String name, double defaultValue)
	{
		Object v = getProperty(name);
		if (v instanceof Number)
			return ((Number)v).doubleValue();
		if (v instanceof String)
		{
			try
			{
				return Double.parseDouble(((String)v).trim());
			}
			catch (NumberFormatException e)
			{
			}
		}
		return defaultValue;
	}

	/**
	 * Returns a Boolean value; the strings "true" and "false" (any case) and numbers (non-zero
	 * is true) are converted; anything else gives defaultValue.
	 */
	public boolean getBooleanValue(String name, boolean defaultValue)
	{
		Object v = getProperty(name);
		if (v instanceof Boolean)
			return ((Boolean)v).booleanValue();
		if (v instanceof Number)
			return ((Number)v).intValue() != 0;
		if (v instanceof String)
		{
			String s = ((String)v).trim();
			if (s.equalsIgnoreCase("true"))
				return true;
			if (s.equalsIgnoreCase("false"))
				return false;
		}
		return defaultValue;
	}

	/**
	 * Returns the value as a String array: a String[] as it is, a single value as an array of
	 * one, a Vector/List or Object[] element by element; null if there is no such property.
	 */
	public String[] getStringArrayValue(String name)
	{
		Object v = getProperty(name);
		// A stored String[] is returned itself, not a copy, so changing the array changes the
		// property.
		if (v == null || v instanceof String[])
			return (String[])v;
		Object[] a;
		if (v instanceof List)
			a = ((List)v).toArray();
		else if (v instanceof Object[])
			a = (Object[])v;
		else
			a = new Object[] { v };
		String[] s = new String[a.length];
		for (int i = 0; i < a.length; i++)
			s[i] = (a[i] == null) ? null : a[i].toString();
		return s;
	}

	/**
	 * Returns the value as an int array: an int[] as it is, a single number as an array of one;
	 * null if there is no such property.
	 */
	public int[] getIntArrayValue(String name)
	{
		Object v = getProperty(name);
		if (v == null || v instanceof int[])
			return (int[])v;
		if (v instanceof Number)
			return new int[] { ((Number)v).intValue() };
		if (v instanceof Object[] || v instanceof List)
		{
			Object[] a = (v instanceof List) ? ((List)v).toArray() : (Object[])v;
			int[] r = new int[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = (a[i] instanceof Number) ? ((Number)a[i]).intValue() : Integer.parseInt(a[i].toString().trim());
			return r;
		}
		// Any other kind of value gives null; a String "12" is not converted here, unlike in
		// getIntValue.
		return null;
	}

	/** Returns the "Name" property as a string, or null. */
	public String getNameProperty()
	{
		return getStringValue("Name", null);
	}

	/**
	 * Returns the name as stored in a database ("_DbName") when the node has one, else the
	 * "Name" property.
	 */
	public String getUnnormalizedNameProperty()
	{
		String s = getStringValue("_DbName", null);
		return (s != null) ? s : getNameProperty();
	}

	/**
	 * Copies the named property into dest under destName (dest's property is removed when this
	 * node has none).
	 */
	public void copyValue(String name, AgMetaData dest, String destName)
	{
		// copyOfValue returns null for null, so a missing source property removes dest's property.
		dest.setProperty(destName, copyOfValue(getProperty(name), null));
	}

	/** Like copyValue, then removes the property from this node. */
	public void moveValue(String name, AgMetaData dest, String destName)
	{
		// The value is moved, not copied, so dest gets this node's object itself.
		dest.setProperty(destName, deleteProperty(name));
	}

	//////////////////////////////////////////////////////////////////
	// children

	public AgMetaData getParentMetaData()
	{
		return (AgMetaData)getParent();
	}

	public AgMetaData getFirstChild()
	{
		return (AgMetaData)getHead();
	}

	public AgMetaData getNextMetaData()
	{
		return (AgMetaData)getNext();
	}

	public AgMetaData getPrevMetaData()
	{
		return (AgMetaData)getPrev();
	}

	/** Returns the number of children. */
	public int getChildEntryCount()
	{
		int n = 0;
		for (TreeNode c = getHead(); c != null; c = c.getNext())
			n++;
		return n;
	}

	/** Returns the child at index, or null. */
	public AgMetaData getChild(int index)
	{
		TreeNode c = getHead();
		for (int i = 0; c != null && i < index; i++)
			c = c.getNext();
		// An index past the last child leaves c null, so the result is null as well.
		return (index < 0) ? null : (AgMetaData)c;
	}

	/** Adds a new empty child at the end and returns it. */
	public AgMetaData addChild()
	{
		AgMetaData child = new AgMetaData();
		appendTail(child);
		return child;
	}

	/** Adds child at the end (moving it from where it was) and returns it. */
	public AgMetaData addChild(AgMetaData child)
	{
		appendTail(child);
		return child;
	}

	/** Adds child at the end unless it already is a child of this node. */
	public void addChildIfNotPresent(AgMetaData child)
	{
		// Only the direct parent is checked, so a deeper descendant is still moved to the end.
		if (child.getParent() != this)
			appendTail(child);
	}

	/**
	 * Returns the first child of the given type; if there is none and create is true, a new
	 * child of that type is added and returned, else null.
	 */
	public AgMetaData getTypedMetaData(String type, boolean create)
	{
		AgMetaData m = findChild(type, null, null);
		if (m == null && create)
		{
			m = new AgMetaData(type);
			appendTail(m);
		}
		return m;
	}

	public AgMetaData findChild(String type, String prop, Object target)
	{
		return findChild(type, prop, target, false, false);
	}

	public AgMetaData findChild(String type, String prop, Object target, boolean recursive)
	{
		return findChild(type, prop, target, recursive, false);
	}

	public AgMetaData findChildIgnoreCase(String type, String prop, Object target)
	{
		return findChild(type, prop, target, false, true);
	}

	/**
	 * Returns the first child (with recursive, the first descendant in depth-first order)
	 * whose type is type (any type if null) and whose property prop equals target (no test if
	 * prop is null; with a null target the property must be absent). Values are compared by
	 * their string forms; ignoreCase applies to the type and the value.
	 */
	public AgMetaData findChild(String type, String prop, Object target, boolean recursive, boolean ignoreCase)
	{
		for (AgMetaData c = getFirstChild(); c != null; c = c.getNextMetaData())
		{
			if (c.matches(type, prop, target, ignoreCase))
				return c;
			if (recursive)
			{
				// A child's subtree is searched before its next sibling, which gives depth-first
				// pre-order.
				AgMetaData m = c.findChild(type, prop, target, true, ignoreCase);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	private boolean matches(String type, String prop, Object target, boolean ignoreCase)
	{
		if (type != null && !(ignoreCase ? type.equalsIgnoreCase(m_type) : type.equals(m_type)))
			return false;
		if (prop == null)
			return true;
		Object v = getProperty(prop);
		// If either side is null, they match only when both are: an absent property matches a null
		// target.
		if (v == null || target == null)
			return v == target;
		// equals is tried first, then string forms, so an Integer 12 matches the String "12".
		if (v.equals(target))
			return true;
		String a = v.toString();
		String b = target.toString();
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * Sorts the children by the value of the named property (nodes without it first).
	 */
	public void sortChildren(String prop)
	{
		int n = getChildEntryCount();
		AgMetaData[] kids = new AgMetaData[n];
		int i = 0;
		for (AgMetaData c = getFirstChild(); c != null; c = c.getNextMetaData())
			kids[i++] = c;
		// prop reaches compare as its userdata.
		Qsort.sort(kids, false, prop);
		for (i = 0; i < n; i++)
			appendTail(kids[i]);
	}

	/**
	 * Compares this node with o2 by the property whose name is userdata (by type if userdata is
	 * null); used by sortChildren.
	 */
	public int compare(QSortCompare o2, Object userdata)
	{
		AgMetaData other = (AgMetaData)o2;
		Object a;
		Object b;
		if (userdata == null)
		{
			a = m_type;
			b = other.m_type;
		}
		else
		{
			a = getProperty((String)userdata);
			b = other.getProperty((String)userdata);
		}
		// The comparison type is taken from whichever value is present, so a node without the
		// property can still be compared.
		int t = Qsort.getType(a != null ? a : b);
		return Qsort.compare(a, b, t, false, null);
	}

	//////////////////////////////////////////////////////////////////
	// copying and merging

	/** Removes all properties and children; the type is kept. */
	public void clear()
	{
		m_names.removeAllElements();
		m_values.removeAllElements();
		// Each removal detaches the head, so the loop ends when the list is empty.
		while (getHead() != null)
			getHead().remove();
	}

	/**
	 * Makes dest a deep copy of this node: its type, properties and children are replaced by
	 * copies of this node's. dest keeps its place in its own tree.
	 */
	public void copyInto(AgMetaData dest)
	{
		// Without this check, clear would empty the source before copyNode reads it.
		if (dest == this)
			return;
		dest.clear();
		copyNode(this, dest, null);
	}

	/** Returns a deep copy of this node and its subtree, with no parent or siblings. */
	public Object clone()
	{
		return clone(null);
	}

	/**
	 * Returns a deep copy of this node and of the part of its subtree that filter keeps (all of
	 * it when filter is null).
	 */
	public AgMetaData clone(AgiMetaStreamFilter filter)
	{
		AgMetaData copy = new AgMetaData();
		copyNode(this, copy, filter);
		return copy;
	}

	private static void copyNode(AgMetaData src, AgMetaData dest, AgiMetaStreamFilter filter)
	{
		// copyNode appends to dest without removing anything, so dest must start empty.
		dest.m_type = src.m_type;
		for (int i = 0; i < src.m_names.size(); i++)
		{
			String name = (String)src.m_names.elementAt(i);
			Object value = src.m_values.elementAt(i);
			if (filter == null || filter.includeProperty(src, name, value))
			{
				dest.m_names.addElement(name);
				dest.m_values.addElement(copyOfValue(value, filter));
			}
		}
		for (AgMetaData c = src.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			// A node the filter drops is skipped along with its whole subtree.
			if (filter == null || filter.includeNode(c))
			{
				// Children are copied into new nodes, so src's tree is never changed.
				AgMetaData cc = new AgMetaData();
				copyNode(c, cc, filter);
				dest.appendTail(cc);
			}
		}
	}

	/** Copies values that can be changed in place (metadata, arrays, vectors). */
	private static Object copyOfValue(Object v, AgiMetaStreamFilter filter)
	{
		if (v instanceof AgMetaData)
			return ((AgMetaData)v).clone(filter);
		// This test must come before the Object[] test, because an AgMetaData[] is also an
		// Object[] and would otherwise get only a shallow copy.
		if (v instanceof AgMetaData[])
		{
			AgMetaData[] a = (AgMetaData[])v;
			AgMetaData[] r = new AgMetaData[a.length];
			for (int i = 0; i < a.length; i++)
				r[i] = (a[i] == null) ? null : a[i].clone(filter);
			return r;
		}
		if (v instanceof Object[])
			return ((Object[])v).clone();
		if (v instanceof int[])
			return ((int[])v).clone();
		if (v instanceof byte[])
			return ((byte[])v).clone();
		// The Vector clone is shallow: its elements are shared.
		if (v instanceof Vector)
			return ((Vector)v).clone();
		// Values of other types, such as String and Integer, are shared rather than copied.
		return v;
	}

	/** Copies all properties of src into dest, replacing those dest has of the same name. */
	public static void mergeProperties(AgMetaData src, AgMetaData dest)
	{
		for (int i = 0; i < src.getValueCount(); i++)
			dest.setProperty(src.getName(i), copyOfValue(src.getValue(i), null));
	}

	/** mergeMeta with children matched by their "Name" property. */
	public static AgMetaData mergeMeta(AgMetaData src, AgMetaData dest)
	{
		return mergeMeta(src, dest, "Name");
	}

	/**
	 * Merges src into dest and returns dest: a non-empty type and all properties of src replace
	 * those of dest; each child of src is merged into the first child of dest of the same type
	 * (and, when keyProp is given and the src child has that property, of the same keyProp
	 * value), or, where there is none, a copy of it is added to dest.
	 */
	public static AgMetaData mergeMeta(AgMetaData src, AgMetaData dest, String keyProp)
	{
		// An empty src type keeps dest's type.
		if (src.m_type.length() > 0)
			dest.m_type = src.m_type;
		mergeProperties(src, dest);
		for (AgMetaData c = src.getFirstChild(); c != null; c = c.getNextMetaData())
		{
			Object key = (keyProp == null) ? null : c.getProperty(keyProp);
			// A src child without keyProp merges into the first dest child of its type, whatever
			// key that child has. Keys are compared by their string forms.
			AgMetaData d = (key == null) ? dest.findChild(c.m_type, null, null)
			                             : dest.findChild(c.m_type, keyProp, key);
			if (d != null)
				mergeMeta(c, d, keyProp);
			else
				dest.appendTail(c.clone(null));
		}
		return dest;
	}

	//////////////////////////////////////////////////////////////////
	// output

	/** Prints this node and its subtree to System.out in the text form of MetaDataStreamer. */
	public void DEBUGDump()
	{
		DEBUGDump(System.out);
	}

	public void DEBUGDump(PrintStream out)
	{
		out.print(toString());
		out.flush();
	}

	/** Returns this node and its subtree in the text form of MetaDataStreamer. */
	public String toString()
	{
		// The whole subtree is written out, so a large tree gives a long string.
		return MetaDataStreamer.toText(this, null);
	}
}
