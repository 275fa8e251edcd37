package com.syrorio.rt.event;

/**
 * A control whose value can be bound to a data column: its value as an object, the datatype it
 * converts text to, and the pattern and style it displays values with.
 */
public interface AgiBindable
{
	public Object getObjectValue();
	public void setObjectValue(Object value);
	public char getDatatype();
	public void setDatatype(char datatype);
	public String getDisplayPattern();
	public void setDisplayPattern(String pattern);
	public int getDisplayStyle();
	public void setDisplayStyle(int style);
	/**
	 * Listeners are told when a value given to the control is refused.
	 */
	public void addValidationFailureListener(AgiValidationFailureListener vfl);
	public void removeValidationFailureListener(AgiValidationFailureListener vfl);
}
