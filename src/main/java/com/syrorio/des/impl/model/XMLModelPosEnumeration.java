package com.syrorio.des.impl.model;

import com.syrorio.rt.util.Assert;

import java.util.Enumeration;

/**
 * XMLModelPosEnumeration is a class used to enumerate the ModelPositions of
 * an XMLModel.
 */
public class XMLModelPosEnumeration implements Enumeration {

	/**
	 * All fields stay at defaults when the model is null, so hasMoreElements returns false and
	 * nextElement returns null.
	 */
	private XMLModel m_xmlModel;
	private ModelPosition m_position;
	private ModelPosition m_originalPosition;
	private String m_type;
	private boolean m_hasMore;
	private boolean m_recurse;
	private boolean m_negateSrch;
	private boolean m_inCons;

	public XMLModelPosEnumeration() {
		this(null,null,false,false,false);
	}
	
	public XMLModelPosEnumeration(XMLModel m, String type) {
		this(m, type, false, false, false);
	}
	
	public XMLModelPosEnumeration(XMLModel m, String type, boolean recurse) {
		this(m, type, recurse, false, false);
	}
	
	public XMLModelPosEnumeration(XMLModel m, String type, boolean recurse, boolean negateSrch) {
		this(m, type, recurse, negateSrch, false);
	}
	
	public XMLModelPosEnumeration(XMLModel m, String type, boolean recurse, boolean negateSearch, boolean startWithChild) {
        if ( m == null )
            return;
        
		m_xmlModel = m;
		// The starting position bounds the recursive walk; climbing back up to it ends the
		// enumeration.
		m_position = m_originalPosition = m.getPosition();
		
		m_type = type;
		m_recurse = recurse;
		m_negateSrch = negateSearch;
		
		// Set while the constructor advances to the first match; it is never read elsewhere.
		m_inCons = true;
		// start from the first meta data child instead of this node
		if (startWithChild && (m!=null) ) {
			m = (XMLModel)m_xmlModel.getFirstAgiMetaChild();
			if (m == null) {
				m_position = null; 
			} else {
				m_position = m.getPosition();
			}
		}
		// advance to the first position whose type matches
		if (m_position != null) {
			// If the start node does not match, nextElement moves to the first match; its return
			// value (the non-matching start) is discarded.
			if (!typeMatch(m_position)) {
			 	// Continue searching until type match
				nextElement();
			}	
		}
		// Look-ahead to see if more data is available
		m_hasMore = (m_position!=null);
		m_inCons = false;
	}
	
	/**
	 * Return the current ModelPosition and advance to the next matching one.
	 * 
	 * @return
	 *    The current ModelPosition, or null if there is none.
	 */
	public Object nextElement() {
		// Returns null once exhausted instead of throwing NoSuchElementException as Enumeration
		// normally does.
		if (m_position == null)
			return null;
		
		ModelPosition r = m_position;
		// The model is a cursor: each lookup below depends on repositioning it first.
		m_xmlModel.position(r);
		XMLModel m;
		
		// Find next
		if (!m_recurse) {
			// Without recursion only following siblings are visited, skipping those whose type
			// does not match.
			do {
				m = (XMLModel) m_xmlModel.getNextAgiMetaData();
				if ( m == null ) {
					m_position = null;
				} else {
					m_position = m.getPosition();
				}
			} while ((m_position != null) &&
						(!typeMatch(m_position)));
		} else {
			// Depth-first pre-order: first child, else next sibling, else the next sibling of the
			// closest ancestor that has one.
			do {
				ModelPosition next = null;
				m = (XMLModel) m_xmlModel.getFirstAgiMetaChild();
				if ( m != null ) {
					next = m.getPosition();
				}
				
				// Siblings of the starting node are never visited, so the walk stays inside its
				// subtree.
				if ((next == null)&&(m_position != m_originalPosition)) {
					// Go to nextSibling
					m_xmlModel.position(m_position);
					m = (XMLModel) m_xmlModel.getNextAgiMetaData();
					if ( m != null ) {
						next = m.getPosition();
					}
					
				}
				if ((next == null)&&(m_position != m_originalPosition)) {
					// Go to parent's nextSibling
					ModelPosition p = m_position;
					while (next == null) {
						// get parent
						m_xmlModel.position(p);
						m = (XMLModel) m_xmlModel.getParentAgiMeta();
						if ( m != null ) {
							next = m.getPosition();
						}
						// Asserts that every visited node has a parent until the start is reached.
						Assert.isNonNull(next, "Meta data node has been added without first being removed.");
						p = next;
						// Reaching the starting node again means the whole subtree has been
						// walked.
						if (next == m_originalPosition) {
							next = null;
							break;
						}
						if (next != null) {
							m = (XMLModel) m_xmlModel.getNextAgiMetaData();
							next = null;
							if ( m != null ) {
								next = m.getPosition();
							}
						}
					}
				}
				m_position = next;
			} while ((m_position != null)&&(!typeMatch(m_position))) ;
		}
		
		// Look-ahead to see if more data is available
		if (m_position == null)
			m_hasMore = false;
		
		return r;
	}

	/**
	 * Return whether this enumeration has more ModelPositions to return.
	 * 
	 * @return
	 *    Boolean indicating whether there are more matching ModelPositions in the Model.
	 */
	public boolean hasMoreElements() {
		return m_hasMore;
	}

	/**
	 * Does the type of the element at the input position match the type being looked for?
	 * 
	 * @param pos
	 *    The position of the element being looked it.
	 * @return
	 *    Boolean indicating whether this position's type matches the type being looked for.
	 */
	private boolean typeMatch(ModelPosition pos) {
		m_xmlModel.position(pos);
		// A null type matches everything; otherwise the case-insensitive comparison is inverted
		// when m_negateSrch is set, e.g. type "form" with negation matches every node not of type
		// form.
		return ( (m_type == null) || (m_xmlModel.getType().equalsIgnoreCase(m_type) != m_negateSrch) );
	}
}
