package com.syrorio.des.impl.sourcecontrol;

import java.net.URL;

/**
 * Asks the user of an SCHelper what to do with an item that needs a decision.
 */
public interface SCHelperCallback
{
	/** Answer of checkedOut: take the item anyway (e.g. check it out again, overwrite it). */
	public static final int SC_OVERWRITE = 2;
	/** Answer of checkedOut: leave the item as it is. */
	public static final int SC_SKIP = 4;

	/**
	 * The item is checked out already.
	 *
	 * @param justOne true when the operation is on this one item only
	 * @return SC_OVERWRITE or SC_SKIP
	 */
	public int checkedOut(URL objectURL, boolean justOne);

	/**
	 * The item is not under source control.
	 *
	 * @return true to go on with the other items, false to stop
	 */
	public boolean notUnderSourceControl(URL objectURL, boolean justOne);
}
