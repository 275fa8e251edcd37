package com.syrorio.rt.util;

/**
 * Chooses which nodes and properties of an AgMetaData tree are kept when the tree is written
 * (MetaDataStreamer), read (MetaDataParser) or cloned (AgMetaData.clone(AgiMetaStreamFilter)).
 * The root node given to these calls is always kept; a node that is left out is left out
 * with all its descendants.
 */
public interface AgiMetaStreamFilter
{
	/**
	 * Returns true if the node (below the root) is to be kept. The node's type and properties
	 * are set when this is asked; its children may not be read yet.
	 */
	public boolean includeNode(AgMetaData node);

	/**
	 * Returns true if the property name with the given value of node is to be kept.
	 */
	public boolean includeProperty(AgMetaData node, String name, Object value);
}
