/*
 * Walks the children of an AmbryPresentation in sibling order and yields only the metadata nodes
 * whose type is "URL_Reference". The constructor finds the first match from getFirstChild. Each
 * nextElement returns the pending match and then scans on from its next sibling, so
 * hasMoreElements only has to check that look-ahead for null.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;

/**
* This class is used to find a sub-node with specific type.
* 
*/
class SubPresentationEnumeration
		implements Enumeration {

	private AmbryPresentation thePresentation = null;
	private AgMetaData nextNode = null;

	private AgMetaData findNextPresentation(AgMetaData candNode) {
		while (candNode != null) {
			String nodeType = candNode.getType();
			// Nodes with a null type are skipped rather than compared, so they never match.
			if (nodeType != null && nodeType.equals("URL_Reference")) { 
	            return candNode;
			}
			candNode = candNode.getNextMetaData();
		}
		return null;
	}

	SubPresentationEnumeration(AmbryPresentation thePresentation) {
		this.thePresentation = thePresentation;
		nextNode = findNextPresentation(thePresentation.getFirstChild());
	}

	/**
	 * @see java.util.Enumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() {
		return nextNode != null;
	}

	/**
	 * @see java.util.Enumeration#nextElement()
	 */
	public Object nextElement() {
		AgMetaData retNode = nextNode;

		if (retNode != null) {
			// Advances before returning so hasMoreElements reflects the following match; once
			// exhausted this returns null.
			nextNode = findNextPresentation(nextNode.getNextMetaData());

			return retNode;
		} else
			return null;
	}

}
