package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.desutil.FieldReference;
import com.syrorio.des.impl.desutil.TableReference;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.DataStore;
import com.syrorio.rts.exprbuild.NamedVariable;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;

import java.awt.Image;
import java.util.Vector;

/**
 * This is a GetNamedVarUI for dealing with table names.  This represents one
 * field or table.  It is a chain of TableVarUIs from the root to each field.
 */
public class TableVarUI implements GetNamedVarUI
{
	/**
	 * If this flag is present, then table nodes also provide named
	 * variables, not only fields.
	 */
	public static final int INCLUDE_TABLEVAR	=	1;
	/**
	 * If this flag is present, then aggregate relationships will be included.
	 */
	public static final int INCLUDE_AGGREGATES	=	2;
	/**
	 * If this flag is present, then the fields on the first level are marked
	 * as must-not-be-aggregate.
	 */
	public static final int TOP_LEVEL_MUST_NOT_BE_AGGREGATES = 4;
	/**
	 * Since this GetNamedVarUI doesn't itself represent a single field, this
	 * column id is used as the column ID of table variables.
	 */
	public static final int TABLE_COLID			=	9999999;

	/**
	 * This counter is shared by all instances and counts down from -1, so every field variable
	 * gets a distinct negative column ID. It never collides with TABLE_COLID, and it is not
	 * synchronized.
	 */
	private static int m_uniqueColID = -1;

	private String m_alias;
	private DataCursor m_cursor;
	private TableVarUI[] m_children;
	private boolean m_childrenComputed;
	/** The parent of this node if m_cursor is not the root */
	private GetNamedVarUI m_parent;
	/** Our named var for this node */
	private NamedVariable m_namedVar;
	/**
	 * If true, we want tablevar names, otherwise, we want
	 * fields (leaf nodes)
	 */
	private boolean m_wantTableVars;

	/**
	 * Constructor.
	 *
	 * @param table The table to start from.
	 */
	public TableVarUI(Table table)
		throws AgoException
	{
		// aggregates aren't shown by default
		this(table, 0, null);
	}

	/**
	 * Constructor.
	 *
	 * @param table The table to start from.
	 * @param flags flags
	 */
	public TableVarUI(Table table, int flags)
		throws AgoException
	{
		this(table, flags, null);
	}

	/**
	 * Constructor.
	 *
	 * @param table		The table to start from
	 * @param flags		flags
	 * @param alias		The alias for the "empty" show-table-vars node
	 */
	public TableVarUI(Table table, int flags, String alias)
		throws AgoException
	{
		m_alias = alias;
		m_wantTableVars = (flags&INCLUDE_TABLEVAR)!=0;
		// Field and non-aggregate display are always on. Aggregates are shown only on request.
		int flags2 = PvRelationshipDataStore.SHOW_ALL;
		if( (flags&INCLUDE_AGGREGATES)==0 )
			flags2 &= ~PvRelationshipDataStore.SHOW_AGGREGATES;
		if( (flags&TOP_LEVEL_MUST_NOT_BE_AGGREGATES)!=0 )
			flags2 |= PvRelationshipDataStore.THIS_LEVEL_FIELDS_MUST_NOT_BE_AGGREGATES;

		DataStore ds = new PvRelationshipDataStore(table, null, flags2);
		m_cursor = ds.getCursor();
		// Moves to the first child, which is the table node when SHOW_FIELDS is set.
		m_cursor.gotoChildNT();

		Vector children = new Vector();
		// the first child is the table node itself, so we skip it
		DataCursor c = m_cursor.copyCursor();
		// Only the top level builds its children eagerly. The table node itself becomes this
		// object's cursor rather than a child.
		while(c.gotoNext())
			children.addElement(new TableVarUI(c.copyCursor(), this, m_wantTableVars));
		int s = children.size();
		if(s>0)
		{
			m_children = new TableVarUI[s];
			children.copyInto(m_children);
		}
		// Marked computed even when no children exist, so m_children stays null and
		// allowsNamedVarChildren falls back to the cursor.
		m_childrenComputed = true;
	}

	private TableVarUI(DataCursor c, TableVarUI parent, boolean wantTableVars)
	{
		// children are computed lazily
		m_cursor = c;
		m_parent = parent;
		m_wantTableVars = wantTableVars;
	}

	/**
	 * Gets the NamedVariable.  If we're not a field node, we return null
	 * unless table variables are wanted.
	 */
	public NamedVariable getNamedVar(GetNamedVarUIArg arg)
	{
		// The variable is cached on first use. A null result for a table node is not cached, so it
		// is recomputed on every call.
		if(m_namedVar!=null)
			return m_namedVar;

		FieldReference fr = (FieldReference)m_cursor.getProperty("FieldRef");
		if(fr==null)
		{
			if(m_wantTableVars)
			{
				TableReference tr = (TableReference)m_cursor.getProperty("TableRef");
				if(tr!=null)
					m_namedVar = NamedVariable.fromData(tr.getAbsolutePath(), 'X',
					 TABLE_COLID, null, null, 0, null, null);
			}
			return m_namedVar;
		}
		Field f = fr.getField();

		int flags = 0;
		// Flag 1 means must be aggregate and flag 2 means must not be aggregate. They are mutually
		// exclusive, with the aggregate mark taking precedence.
		if(m_cursor.getProperty(PvRelationshipDataStore.META_MUST_BE_AGGREGATE)!=null)
			flags |= 1;
		else if(m_cursor.getProperty(PvRelationshipDataStore.META_MUST_NOT_BE_AGGREGATE)!=null)
			flags |= 2;

		// The path is taken from the current arg only on the first call. Later calls return the
		// cached variable whatever arg is passed.
		m_namedVar = NamedVariable.fromData(getNamedVarPath(arg), f.getJavaType(),
		 m_uniqueColID--, null, null, flags, null, null);
		return m_namedVar;
	}

	/** We don't implement this. */
	public int getOrdinal(NamedVariable nv) { return -1; }

	/** Just returns false. */
	public boolean isFullTextSearchTable(String tableName)
	{
		return false;
	}

	public String getNamedVarName(GetNamedVarUIArg arg)
	{
		// A set alias overrides the name of this node.
		if(m_alias != null)
			return m_alias;

		String type = (String)m_cursor.getProperty("Type");
		if("RELATIONSHIP".equals(type))
		{
			Relationship r = (Relationship)m_cursor.getProperty("Relationship");
			return r.getName();
		}
		return (String)m_cursor.getProperty("Name");
	}

	public Image getNamedVarIcon()
	{
		return (Image)m_cursor.getProperty("Image");
	}

	public boolean allowsNamedVarChildren(GetNamedVarUIArg arg)
	{
		if(m_childrenComputed)
			if(m_children!=null)
				return true;
		return m_cursor.allowsChildren();
	}

	public GetNamedVarUI[] getNamedVarChildren(GetNamedVarUIArg arg)
	{
		// Children are built once, on first request. An empty result is stored as a zero-length
		// array and is not rebuilt.
		if(m_children==null)
		{
			if(!allowsNamedVarChildren(arg))
				return null;

			DataCursor c = m_cursor.copyCursor();

			Vector v = new Vector();
			// Moving to the children can trigger PvRelationshipDataStore.gotoChild, which creates
			// the next level's store on demand.
			if(c.gotoChildNT())
			{
				do
				{
					v.addElement(new TableVarUI(c.copyCursor(), this, m_wantTableVars));
				} while(c.gotoNextNT());
			}
			m_children = new TableVarUI[v.size()];
			v.copyInto(m_children);
		}
		return m_children;
	}

	public GetNamedVarUI getNamedVarParent()
	{
		return m_parent;
	}

	public void setNamedVarParent(GetNamedVarUI p)
	{
		m_parent = p;
	}

	public NamedVariable getNamedVar(String name, Object arg)
	{
		return GetNamedVarUIHelper.getNamedVar(this,
		 name, (GetNamedVarUIArg)arg);
	}


	public String getNamedVarPath(GetNamedVarUIArg arg)
	{
		return GetNamedVarUIHelper.getNamedVarPath(this, arg);
	}
}
