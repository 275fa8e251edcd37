package com.syrorio.shr.ejb2.api;

/**
 * This is the interface that the rows use to get access to the field information
 * when persisting a row of information to the database.  

 */
public interface AgiEntityRow {

	/**
	 * Returns true of any of the elements specified as modified.
	 * @return True if an element was specified as modified, false if not.
	 */
	public boolean isModified();
	
	/**
	 * Returns true if the specific element was modified.
	 * @param pos Position of the element to check against.
	 * @return True if the element is non-null an modified, false otherwise.
	 */
	public boolean isElementModified(int pos);
	
	/**
	 * Gets the data at the specific element position in the row.
	 * @param pos Position in element to get data from.
	 * @return Data from the element in the row.
	 */
	public Object getData(int pos);
	
	
	/**
	 * Gets the original data at the specific element position in the row.
	 * Most of the times this will be the same as the getData call, 
	 * except when the element has actually been changed.  In that
	 * case this will usually only be required when there is 
	 * delta type infomration as part of the expression and the original
	 * data must be known (for where clauses).
	 * 
	 * @param pos Position to get the data from.
	 * @return Original data.
	 */
	public Object getOriginalData(int pos);
	
	
	/**
	 * Sets the data at the specific element in the data piece in the row.  
	 * @param pos Position of the data to set.
	 * @param data Value for the elemnt.
	 */
	public void setData(int pos, Object data);
	
	/**
	 * @return AgiEntityRowInfo for this Row.
	 * 
	 */
	public AgiEntityRowInfo getRowInfo();
	
	
	/**
	 * Resets all of the elements specified in the positions array back to their
	 * default java value.  This is used to make sure that unused elements are
	 * not trapped when getting information from the database.  This is sort of a
	 * protection policy for sub classes to speicfy that they have an all values
	 * situation, meaning that the user is not using the @property entity teabit.
	 * If it is not specified as @property, then the field must be null.  Any java
	 * object value that was pulled back is invalid and the row must not contain
	 * that information.  The user can still manually change it if they wish this 
	 * is just a protection policy to make sure that java default primitives are not gumming up the works!
	 * @param positions Positions of the objects in the rows that need to be resetted.  If
	 * this is null then they will all be resetted.
	 */
	public void resetColumnToJavaDefault(int[] positions);
	
	
	/**
	 * Clears the modified array.  Usually done when the row has commited back to the
	 * database server.
	 */
	public void clearModified();
	
}
