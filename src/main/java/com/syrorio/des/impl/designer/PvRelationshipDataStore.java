package com.syrorio.des.impl.designer;

import com.syrorio.des.impl.desutil.FieldReference;
import com.syrorio.des.impl.desutil.TableReference;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.DataCursor;
import com.syrorio.rt.util.TreeDataStore;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Special TreeDataStore for cascading table-relationships.  Has properties:
 * <table>
 *   <tr>
 *     <td><code>Name</code></td>
 *     <td>table/field/relationship name</td>
 *   </tr>
 *   <tr>
 *     <td><code>Type</code></td>
 *     <td>"Field", "_Table", "RELATIONSHIP"</td>
 *   </tr>
 *   <tr>
 *     <td><code>FieldRef</code></td>
 *     <td><code>FieldReference</code> (<code>Type==&quot;Field&quot;</code>)</td>
 *   </tr>
 *   <tr>
 *     <td><code>TableRef</code></td>
 *     <td><code>TableReference</code> (<code>Type==&quot;_Table&quot;</code>)</td>
 *   </tr>
 *   <tr>
 *     <td><code>Relationship</code></td>
 *     <td><code>Relationship</code> (<code>Type==&quot;RELATIONSHIP&quot;</code>)</td>
 *   </tr>
 *   <tr>
 *     <td><code>Image</code></td>
 *     <td>GUI-specific image (see <code>PvIC</code>)</td>
 *   </tr>
 * </table>
 */
public class PvRelationshipDataStore extends TreeDataStore {

	/**
	 * Bit flag for what fields/relationships to show.
	 * Non-aggregate relationships are shown.
	 */
	public static final int SHOW_NON_AGGREGATES			= 1;

	/**
	 * Bit flag for what fields/relationships to show.
	 * Fields of a non-aggregate-relationship table are shown.
	 */
	public static final int SHOW_NON_AGGREGATES_FIELDS	= 2;

	/**
	 * Bit flag for what fields/relationships to show.
	 */
	public static final int SHOW_AGGREGATES				= 4;

	/**
	 * Bit flag for what fields/relationships to show.
	 * Fields of an aggregate-relationship table are shown.
	 */
	public static final int SHOW_AGGREGATES_FIELDS		= 8;

	/** Bit flag for what fields/relationships to show. */
	public static final int SHOW_FIELDS					= 16;

	/** Bit flag for what fields/relationships to show. */
	public static final int SHOW_ALL					= 31;

	/**
	 * If this flag is set, the fields on this level are marked as
	 * must-be-aggregate.
	 */
	public static final int FIELDS_MUST_BE_AGGREGATES			= 32;

	/**
	 * If this flag is set, the fields on this level are marked as
	 * must-not-be-aggregate.  It is not passed on to child levels.
	 * If FIELDS_MUST_BE_AGGREGATES is also set, then this flag is ignored.
	 */
	public static final int THIS_LEVEL_FIELDS_MUST_NOT_BE_AGGREGATES	= 64;

	/**
	 * This metadata property (on a field or relationship cursor) means that this field/relationship
	 * must be an aggregate.
	 */
	public static final String META_MUST_BE_AGGREGATE = "_Ag_MustBeAggregate";

	/**
	 * This metadata property (on a field or relationship cursor) means that this field/relationship
	 * must be non-aggregate.  Only useful if FIELDS_MUST_BE_AGGREGATES is false.
	 */
	public static final String META_MUST_NOT_BE_AGGREGATE = "_Ag_MustNotBeAggregate";

	private Table m_table;
	private int m_flags;
	private int m_stripFlagsForChildren;
	private PvIC m_IC;

	/**
	 * Gets a PvRelationshipDataStore with the given params.
	 * @param	table	The root table
	 * @param	parent	The parent cursor, used to find the relationship path.
	 * @param	flags	Whether to retrieve fields, aggregates, or non-aggregates.
	 *					If 0, shows SHOW_FIELDS|SHOW_NON_AGGREGATES_FIELDS|SHOW_NON_AGGREGATES.
	 */
	public PvRelationshipDataStore(Table table, DataCursor parent,
	 int flags)
	 throws AgoException
	{
		// A stripFlagsForChildren of 0 means children keep every flag this level passes on.
		this(table, parent, flags, 0);
	}

	/**
	 * Gets a PvRelationshipDataStore with the given params.
	 * @param	table	The root table
	 * @param	parent	The parent cursor, used to find the relationship path.
	 * @param	flags	Whether to retrieve fields, aggregates, or non-aggregates.
	 *					If 0, shows SHOW_FIELDS|SHOW_NON_AGGREGATES_FIELDS|SHOW_NON_AGGREGATES.
	 * @param	stripFlagsForChildren	Bit flags to strip-off for child objects.
	 *									E.g., strip SHOW_FIELDS flag for imp/exp tables.
	 */
	public PvRelationshipDataStore(Table table, DataCursor parent,
	 int flags, int stripFlagsForChildren)
	 throws AgoException
	{
		super(parent);
		m_IC = DesImplResources.getIC();
		m_flags = flags;
		m_stripFlagsForChildren = stripFlagsForChildren;
		// Zero is not "show nothing": it selects the default set, so a caller that wants an empty
		// store must pass a non-zero flag that has no SHOW_ bit, such as FIELDS_MUST_BE_AGGREGATES
		// alone.
		if(m_flags==0)
			m_flags = SHOW_FIELDS | SHOW_NON_AGGREGATES_FIELDS | SHOW_NON_AGGREGATES;

		m_table = table;
		init(parent);
	}

	private void init(DataCursor parent)
	 throws AgoException
	{
		// A null table leaves the store with no rows under the root.
		if(m_table==null)
			return;

		// Get the relationships path for parent
		Vector rels = null;
		if(parent!=null)
		{
			// Walks a copy so the caller's parent cursor stays where it is. The walk stops at the
			// first ancestor with no Relationship, so the path holds only the unbroken chain of
			// relationship nodes.
			DataCursor p = parent.copyCursor();
			do
			{
				Relationship r = (Relationship)p.getProperty("Relationship");
				if(r==null)
					break;

				if(rels==null)
					rels = new Vector();
				// Inserting at 0 while climbing leaves the path ordered root-first. For example,
				// climbing C, then B, then A gives [A, B, C].
				rels.insertElementAt(r, 0);

			} while(p.gotoParent() /* root record doesn't have relationship property */);
		}

		DataCursor cursor = getCursor();

		if( (m_flags&SHOW_FIELDS)!=0 )
		{
			// The table node is the first child, and each row after it is added with insertAfter.
			// Readers such as TableVarUI rely on this order and skip the first sibling.
			cursor.appendChild();
			cursor.gotoChild();

			cursor.setProperty("Name", m_table.getName());
			cursor.setProperty("Type", "_Table");
			cursor.setProperty("Image",
			 m_IC.getImage(DesImplResources.SmallTableImage));
			cursor.setProperty("TableRef",
			 new TableReference(rels, m_table));

			Enumeration fields = m_table.getFields();
			while(fields.hasMoreElements())
			{
				Field f = (Field)fields.nextElement();
				// skip deleted fields
				if(f.getState()==2)
					continue;

				cursor.insertAfter();
				cursor.gotoNext();

				cursor.setProperty("Name", f.getName());
				cursor.setProperty("Type", "Field");
				cursor.setProperty("Image",
				 m_IC.getImage(DesImplResources.SmallFieldImage));
				cursor.setProperty("FieldRef",
				 new FieldReference(rels, f));
				// FIELDS_MUST_BE_AGGREGATES wins when both flags are set.
				if( (m_flags&FIELDS_MUST_BE_AGGREGATES)!=0 )
					cursor.setProperty(META_MUST_BE_AGGREGATE, Boolean.TRUE);
				else if( (m_flags&THIS_LEVEL_FIELDS_MUST_NOT_BE_AGGREGATES)!=0 )
					cursor.setProperty(META_MUST_NOT_BE_AGGREGATE, Boolean.TRUE);
			}
		}

		if( (m_flags&SHOW_NON_AGGREGATES)!=0 )
			addRels(cursor, false);

		if( (m_flags&SHOW_AGGREGATES)!=0 )
			addRels(cursor, true);
	}

	/**
	 * The cursor must sit on the last sibling written, or on the root when nothing has been
	 * written yet. New rows go after it, or become the root's first child when it is the root, so fields stay ahead of non-aggregates, which stay ahead
	 * of aggregates.
	 */
	private void addRels(DataCursor cursor, boolean aggregates)
	 throws AgoException
	{
		Enumeration relationships = m_table.getRelationships();
		while(relationships.hasMoreElements() )
		{
			Relationship r = (Relationship)relationships.nextElement();
			boolean isAggregate = r.isAggregate(m_table);
			// do what they want
			if(isAggregate^aggregates)
				continue;

			Table otherTable = r.getOtherTable(m_table);
			if(cursor.copyCursor().gotoParent())
			{
				cursor.insertAfter();
				cursor.gotoNext();
			}
			else
			{
				cursor.appendChild();
				cursor.gotoChild();
			}
			cursor.setProperty("Name",
			 otherTable.getName()+" ("+r.getName()+")");
			cursor.setProperty("Type", "RELATIONSHIP");
			if(isAggregate)
			{
				cursor.setProperty(META_MUST_BE_AGGREGATE, Boolean.TRUE);
				cursor.setProperty("Image",
				 m_IC.getImage(DesImplResources.SmallOneManyRelationshipImage));
			}
			else if( r.getType() == 1 )
			{
				cursor.setProperty("Image",
				 m_IC.getImage(DesImplResources.SmallOneOneRelationshipImage));
			}
			else
			{
				cursor.setProperty("Image",
				 m_IC.getImage(DesImplResources.SmallManyOneRelationshipImage));
			}
			// The Relationship property makes this node expandable through gotoChild. It also
			// becomes part of the path read by stores built beneath it.
			cursor.setProperty("Relationship", r);

			Vector v = new Vector();
			v.addElement(r);
			Table rootTable = m_table;
			// get the path
			DataCursor p = cursor.copyCursor();
			// Climbs from the new row, collecting each ancestor's relationship root-first. Each
			// step changes rootTable to that relationship's other table, so the result names the
			// table the whole path starts from.
			while(p.gotoParent())
			{
				r = (Relationship)p.getProperty("Relationship");
				if(r!=null)
				{
					rootTable = r.getOtherTable(rootTable);
					v.insertElementAt(r, 0);
				}
			}
			cursor.setProperty("TableRef",
			 new TableReference(rootTable, v));
		}
	}

	/** @see com.syrorio.rt.util.TreeDataStore#allowsChildren */
    public boolean allowsChildren(DataCursor cursor)
    {
		// Only relationship nodes can expand. Table and field rows are leaves.
		return "RELATIONSHIP".equals(cursor.getProperty("Type"));
	}

	/**
	 * Override default behavior so that it is not possible to have an infinite
	 * loop (endless recursion).
	 *
	 * @see com.syrorio.rt.util.TreeDataStore#gotoChild
	 */
	public boolean gotoChild(final DataCursor cursor)
	 throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException
	{
		// If we've already visited this child, then just return it
		if(super.gotoChild(cursor))
			return true;

		// test for leaf data
		if(!"RELATIONSHIP".equals(cursor.getProperty("Type")))
			return false;

		// Any AgoException raised while building the child store is printed. The method then
		// returns false, so the node shows no children and no exception reaches the caller.
		try
		{

		// use the relationship info to determine the next level
		Relationship r = (Relationship)cursor.getProperty("Relationship");
		Table table1 = r.getTable1();
		Table table2 = r.getTable2();
		// This check compares tables by name, but the choice of destTable below uses identity. If
		// the equal-named instance is not table1 itself, table1 is treated as the destination.
		Assert.isTrue(table1.getName().equals(m_table.getName()) ||
		 table2.getName().equals(m_table.getName()), "Bad relationship");

		Table destTable = m_table==table1 ? table2 : table1;
		// The flags are derived fresh for every child. For example, with defaults (16|2|1), going
		// to a non-aggregate keeps SHOW_FIELDS because bit 2 is set.
		int newFlags = m_flags;
		// allow non-aggregates to proceed
		newFlags &= ~THIS_LEVEL_FIELDS_MUST_NOT_BE_AGGREGATES;
		// are we going to an aggregate?
		if(cursor.getProperty(META_MUST_BE_AGGREGATE)!=null)
		{
			// Once the tree passes an aggregate relationship, every field below it is marked
			// must-be-aggregate. The flag is inherited from here on and never cleared.
			newFlags |= FIELDS_MUST_BE_AGGREGATES;
			if( (m_flags&SHOW_AGGREGATES_FIELDS)==0 )
				newFlags &= ~SHOW_FIELDS;
		}
		// we're going to a non-aggregate
		else if( (m_flags&SHOW_NON_AGGREGATES_FIELDS)==0 )
			newFlags &= ~SHOW_FIELDS;

		// Stripping comes last, so it overrides anything the aggregate rules just set. It is not
		// passed on further, because the child is built with the three-argument constructor.
		newFlags &= ~m_stripFlagsForChildren;

		try
		{
			// Broadcasts are suppressed while the child store is built and attached, and finally
			// re-enables them even if construction throws.
			disableBroadcast();
			// the cursor gives the child store its relationship path
			PvRelationshipDataStore ds = new PvRelationshipDataStore(destTable,
			 cursor, newFlags);
			setChildDataStore(cursor, ds);
		}
		finally
		{
			enableBroadcast();
		}
		// The child store is now attached, so the superclass can descend into it.
		return super.gotoChild(cursor);

		} catch(AgoException ex) {AGC.printStackTrace(ex);}
		return false;
	}
}
