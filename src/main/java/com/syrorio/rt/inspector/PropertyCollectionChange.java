package com.syrorio.rt.inspector;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.Undoable;

/**
 * The undo record of a change to a collection of properties (numbered entries kept in a typed
 * child of a designer's metadata): an entry added or deleted through a property of the bag.
 */
public class PropertyCollectionChange implements Undoable
{
	private AgiEditablePropertyBag m_bag;
	private AgMetaData m_meta;
	private String m_collectionType;
	private String m_propName;
	private Object m_value;
	private PropertyEditorHelper m_helper;

	/**
	 * @param bag            the bag whose property is set
	 * @param meta           the metadata holding the collection
	 * @param collectionType the type of the child that holds the collection
	 * @param propName       the property set
	 * @param value          the value it is set to
	 * @param helper         the property editor's helper
	 */
	public PropertyCollectionChange(AgiEditablePropertyBag bag, AgMetaData meta, String collectionType,
									String propName, Object value, PropertyEditorHelper helper)
	{
		// Arguments are kept as references, neither checked for null nor copied, so later changes
		// to the bag or the metadata show through.
		m_bag = bag;
		m_meta = meta;
		m_collectionType = collectionType;
		m_propName = propName;
		m_value = value;
		m_helper = helper;
	}
}
