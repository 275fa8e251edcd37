package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.event.AgoPropertyChangeEvent;

import java.util.Vector;

/**
 * Keeps the typed value of a text control. The control holds the text; the helper turns it into
 * a value of the control's datatype ('S' string, 'l' long, 'd' double, 'N' decimal, 'D' date,
 * 't' time, 'T' timestamp) with the display pattern and style, and turns values set by the
 * program back into text. Text that does not convert keeps the last good value and is reported
 * to the validation failure listeners.
 */
public class AgoValueHelper
{
	private AgiValueHelperCallback m_callback;
	private char m_datatype;
	private String m_propertyName;
	private String m_pattern;
	private int m_style = -1;
	private Object m_value;
	private Vector m_vfListeners;

	public AgoValueHelper(AgiValueHelperCallback callback, char datatype, String propertyName)
	{
		m_callback = callback;
		m_datatype = datatype;
		m_propertyName = propertyName;
	}

	public char getDatatype()
	{
		return m_datatype;
	}

	/**
	 * Sets the datatype and converts the current text to it.
	 */
	public void setDatatype(char datatype)
	{
		m_datatype = datatype;
		// The value is cleared first, so text that does not convert to the new type leaves null
		// rather than a value of the old type.
		m_value = null;
		acceptText();
	}

	public String getDisplayPattern()
	{
		return m_pattern;
	}

	public void setDisplayPattern(String pattern)
	{
		m_pattern = pattern;
	}

	/**
	 * The AgFormat style used for both parts of the value; -1 (the default) shows a value's own
	 * text.
	 */
	public int getDisplayStyle()
	{
		return m_style;
	}

	public void setDisplayStyle(int style)
	{
		m_style = style;
	}

	/**
	 * Returns the value of the control's text.
	 */
	public Object _getValue()
	{
		// For strings the text is read live, so the value is current even before acceptText runs.
		if (m_datatype == 'S')
			return m_callback.getText();
		return m_value;
	}

	/**
	 * Sets the value and shows it as the control's text.
	 */
	public void _setValue(Object value, int changeSource)
	{
		m_value = value;
		String text;
		if (value == null)
			text = "";
		else if (value instanceof String)
			text = (String) value;
		else
			text = m_callback.format(value, m_pattern, m_style, m_style);
		m_callback._setText(text, changeSource);
	}

	/**
	 * Converts the control's current text to its value; text that does not convert keeps the
	 * last value and is reported to the validation failure listeners.
	 */
	public void acceptText()
	{
		if (m_datatype == 'S')
		{
			m_value = m_callback.getText();
			return;
		}
		String text = m_callback.getText();
		// Blank or whitespace-only text gives null and reports no failure. Only the check trims:
		// parse still gets the untrimmed text.
		if (text == null || text.trim().length() == 0)
		{
			m_value = null;
			return;
		}
		try
		{
			m_value = parse(text);
		}
		catch (IllegalArgumentException ex)
		{
			fireValidationFailed(text, ex.getMessage());
		}
	}

	/**
	 * Returns null when the value is good for the property, or the reason it is not: a string
	 * value must convert to the datatype.
	 */
	public String validateValue(String propertyname, Object value)
	{
		// Non-string values and blank strings always pass.
		if (value instanceof String && m_datatype != 'S' && ((String) value).trim().length() > 0)
		{
			try
			{
				parse((String) value);
			}
			catch (IllegalArgumentException ex)
			{
				return ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
		}
		return null;
	}

	public synchronized void addValidationFailureListener(AgiValidationFailureListener vfl)
	{
		if (m_vfListeners == null)
			m_vfListeners = new Vector();
		// Duplicates are ignored, so a listener hears each failure once.
		if (!m_vfListeners.contains(vfl))
			m_vfListeners.addElement(vfl);
	}

	public synchronized void removeValidationFailureListener(AgiValidationFailureListener vfl)
	{
		if (m_vfListeners != null)
			m_vfListeners.removeElement(vfl);
	}

	private Object parse(String text)
	{
		return m_callback.parse(m_datatype, text, m_pattern, m_style, m_style);
	}

	private void fireValidationFailed(String text, String message)
	{
		Vector v;
		synchronized (this)
		{
			if (m_vfListeners == null)
				return;
			// Listeners run on a copy and outside the lock, so they can add or remove listeners
			// without disturbing the loop or blocking other threads.
			v = (Vector) m_vfListeners.clone();
		}
		// The old value is the one kept; the new value is the rejected text.
		AgoPropertyChangeEvent evt = new AgoPropertyChangeEvent(m_callback, m_propertyName, m_value, text, 2);
		for (int i = 0; i < v.size(); i++)
			((AgiValidationFailureListener) v.elementAt(i)).validationFailed(evt, message);
	}
}
