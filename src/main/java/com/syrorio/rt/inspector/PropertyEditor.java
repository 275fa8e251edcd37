package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoDescFile;

import java.util.Hashtable;

/**
 * The property editor. Its property information is metadata: categories holding bands of
 * property cells, each cell naming the property it shows ("Storage"). The static helpers fill
 * a category with the entries of a collection, and set the entries of a collection.
 * <p>
 * A collection is a typed child of a bag's metadata whose values are its entries; the bag
 * offers each entry as the property &lt;prefix&gt;&lt;entry name&gt;, and a property that adds a new
 * entry. Setting an entry to "__Ag__[Delete]__" deletes it.
 */
public class PropertyEditor
{
	/** The value that deletes a collection entry. */
	public static final String DELETE_VALUE = "__Ag__[Delete]__";

	/**
	 * Keyed by property name only; the cookie is not stored, so each name has one state whatever
	 * cookie is passed.
	 */
	private Hashtable m_enabled = new Hashtable();

	/**
	 * Enables or disables the control of a property.
	 *
	 * @param cookie the cookie the editor handed to updateControlState
	 */
	public void enableControl(Object cookie, String propName, boolean enable)
	{
		m_enabled.put(propName, Boolean.valueOf(enable));
	}

	/**
	 * Fills the category 'categoryID' of the property information with a cell for each entry of
	 * the collection, followed by the "add new" link. The header bands of the category stay.
	 *
	 * @param excludeStartsWith entries whose names start with this are left out (null: none)
	 * @param storagePrefix     the prefix of the property names of the entries
	 * @param propertyTypeType  the name of the cell value that gives its type of editor
	 * @param propertyType      the type of editor of the cells
	 * @param propertyArg       the argument handed to the cells' editor
	 * @param addNewText        the text of the "add new" link
	 * @param addNewStorage     the property set by the "add new" link
	 */
	public static void addMetaDataProperties(AgMetaData propertyInfo, int categoryID, AgMetaData childMetaData,
											 String excludeStartsWith, String storagePrefix, String propertyTypeType,
											 String propertyType, Object propertyArg, String addNewText, String addNewStorage)
	{
		// Nothing is changed when the category does not exist.
		AgMetaData epi = AgoDescFile.findMetaData(propertyInfo, categoryID);
		if (epi == null)
			return;

		AgMetaData sibling = null;
		AgMetaData child;
		// Removing a child leaves sibling in place, so the next pass reads the child that followed
		// it; header bands are stepped over and kept in order.
		for (;;)
		{
			child = (sibling == null) ? epi.getFirstChild() : sibling.getNextMetaData();
			if (child == null)
				break;
			if (child.getBooleanValue("HeaderBand", false))
				sibling = child;
			else
				child.remove();
		}

		// A null collection still gets the "add new" link on its own.
		if (childMetaData != null)
		{
			int c = childMetaData.getValueCount();
			for (int i = 0; i < c; i++)
			{
				String name = childMetaData.getName(i);
				if (excludeStartsWith != null && name.startsWith(excludeStartsWith))
					continue;
				AgMetaData b = epi.addChild();
				b.setType("BAND");
				AgMetaData m = b.addChild();
				m.setType("Property");
				// E.g. prefix "Col_" and entry "Name" give the storage "Col_Name", which
				// setPropertyCollection splits again.
				m.setValue("Storage", storagePrefix + name);
				m.setValue("Property", name);
				if (propertyTypeType != null)
					m.setValue(propertyTypeType, propertyType);
				if (propertyArg != null)
					m.setValue("Argument", propertyArg);
			}
		}

		// The link band always comes last, after the entries.
		AgMetaData b = epi.addChild();
		b.setType("BAND");
		AgMetaData m = b.addChild();
		m.setType("Property");
		m.setValue("Storage", addNewStorage);
		m.setValue("Msg", addNewText);
		m.setValue("SemanticDataType", "Form");
		m.setValue("FormClass", "com.syrorio.rt.inspector.AgfLinkButton");
	}

	/**
	 * Sets a property of a collection kept in the typed child 'storage' of 'meta'.
	 * &lt;prefix&gt;&lt;entry&gt; sets (or, with DELETE_VALUE, deletes) an entry; 'addnew' adds the entry
	 * &lt;displayPrefix&gt;&lt;n&gt;, n one more than the largest number in use.
	 *
	 * @return [0] true when the property was one of the collection's, [1] true when the number
	 *         of entries changed
	 */
	public static boolean[] setPropertyCollection(AgMetaData meta, String name, Object value, String prefix,
												  String addnew, String storage, String displayPrefix)
	{
		boolean[] ret = new boolean[2];
		// The prefix is tested first, so an addnew name that starts with the prefix and has a
		// String value is treated as an entry.
		if (name.startsWith(prefix) && (value instanceof String))
		{
			AgMetaData child = meta.getTypedMetaData(storage, true);
			String entry = name.substring(prefix.length());
			if (DELETE_VALUE.equals(value))
			{
				child.deleteProperty(entry);
				// Reported as a change in count even when no such entry existed.
				ret[1] = true;
			}
			else
				child.setValue(entry, (String) value);
			ret[0] = true;
		}
		else if (name.equals(addnew))
		{
			AgMetaData child = meta.getTypedMetaData(storage, true);
			// Starting from 0 makes the first entry <displayPrefix>1.
			int n = 0;
			int c = child.getValueCount();
			for (int i = 0; i < c; i++)
			{
				String nm = child.getName(i);
				if (!nm.startsWith(displayPrefix))
					continue;
				try
				{
					// Names whose rest is not a number are ignored; e.g. Col1, Col3 and ColX give
					// Col4, so gaps are not reused.
					n = Math.max(n, Integer.parseInt(nm.substring(displayPrefix.length())));
				}
				catch (NumberFormatException e)
				{
				}
			}
			// The new entry starts with an empty value.
			child.setValue(displayPrefix + (n + 1), "");
			ret[0] = true;
			ret[1] = true;
		}
		// Both false when the name is neither an entry nor addnew.
		return ret;
	}

	/** Opens the editor of a property value that edits itself. */
	public static void launchPropertyValueEditor(PropertyValueEditorInfo info)
	{
		info.launchEditor();
	}
}
