/*
 * String constants naming data actions: stepping to the next, previous, first or last row,
 * creating, deleting or publishing a row, and saving data.
 */
package com.syrorio.shr.serverdesapi;

public class ScriptDef {
	
	// Silver Data Action tags
	public static final String ACTION_NEXTROW = "NextRow";
	public static final String ACTION_PREVROW= "PreviousRow";
	public static final String ACTION_FIRSTROW = "FirstRow";
	public static final String ACTION_LASTROW = "LastRow";
	public static final String ACTION_NEWROW = "NewRow";
	public static final String ACTION_DELETEROW = "DeleteRow";
	public static final String ACTION_PUBLISHROW = "PublishRow";
	public static final String ACTION_SAVEDATA = "SaveData";
	
}
