package com.syrorio.des.impl.model;

import com.syrorio.des.impl.dom.BufPos;

/**
 * This Class represents a logical position in a text document.
 * There is no guarantee that two ModelPositions with the same value
 * are actually the same ModelPosition.
 */
public class ModelPosition {

	/**
	 * Set to null by obsolete(), after which getPos returns null and toString falls back to the
	 * identity form.
	 */
	private BufPos pos;
	
	/**
	 * Private and throwing, so a ModelPosition can only be made from a BufPos inside this package.
	 */
	private ModelPosition() {
		throw new RuntimeException("Please don't call the no-arg constructor.");
	}
	
	ModelPosition(BufPos pos) {
		this.pos = pos;
	}
	
	/**
	 * Get the BufPos that backs this ModelPosition.
	 * 
	 * @return
	 *    The BufPos that backs this ModelPosition.
	 */
	BufPos getPos() {
		return pos;
	}
	
	/**
	 * Detaches the position from its buffer; callers must expect getPos to return null afterwards.
	 */
	void obsolete() {
		pos = null;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		if ( pos != null )
			return pos.toString();
		else return super.toString();
	}
	
}
