package com.syrorio.rt.event;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoData;
import com.syrorio.rt.util.AgoValidationException;
import com.syrorio.rt.util.Misc;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Binds properties of controls to the properties (columns) of row cursors. A bound control shows
 * the value of the current row: the value is set into the control with its setter when the
 * cursor moves and whenever all bindings are evaluated. A value the control changes (a property
 * change event) is written back to the current row.
 * <p>
 * The owner (a page) takes part in validation; a manager without data of its own (a subpage)
 * hands its data on to its owner's proxy parent.
 */
public class AgoBindingManager implements AgiRowCursorListener, PropertyChangeListener
{
	/** The dependency id of an expression that counts rows (COUNT(*)). */
	public static final int EXPRESSION_COUNT_STAR = -999997;

	/**
	 * One binding: a control's property (with its getter and setter) bound to a property of a
	 * row cursor, given by index (Integer) or name (String).
	 */
	static class Binding
	{
		Object m_control;
		String m_property;
		String m_getter;
		String m_setter;
		AgiRowCursor m_data;
		Object m_column;
	}

	private AgiBindingManagerOwner m_owner;
	private Vector m_bindings = new Vector();
	private Vector m_linkBound = new Vector();
	private boolean m_ignoreEvents;
	private boolean m_findMode;
	private boolean m_pushing;

	public AgoBindingManager(AgiBindingManagerOwner owner)
	{
		m_owner = owner;
	}

	/**
	 * Binds the control's property to a property of the data; column is the Integer index or
	 * the String name of the data's property.
	 */
	public void bind(Object control, String property, String getter, String setter, Object data, Object column)
	{
		Binding b = new Binding();
		b.m_control = control;
		b.m_property = property;
		b.m_getter = getter;
		b.m_setter = setter;
		b.m_data = (AgiRowCursor) data;
		b.m_column = column;
		m_bindings.addElement(b);
		if (!isListeningTo(b.m_data))
			b.m_data.addAgiRowCursorListener(this);
		addPropertyChangeListener(control);
	}

	/**
	 * Records a control whose rows are linked to the rows of its master by a link clause.
	 */
	public void linkBind(Object control, String linkClause, Object[] dependencies)
	{
		m_linkBound.addElement(control);
	}

	public boolean isLinkBound(Object control)
	{
		return m_linkBound.contains(control);
	}

	/**
	 * While true, cursor moves push no values and control changes write none.
	 */
	public void setIgnoreEvents(boolean ignore)
	{
		m_ignoreEvents = ignore;
	}

	/**
	 * Enters find mode: the bound controls are cleared to take the values to search by, and the
	 * rows no longer show in them until the cursor next moves, which ends find mode.
	 */
	public void beginFind()
	{
		m_findMode = true;
		m_pushing = true;
		try
		{
			for (int i = 0; i < m_bindings.size(); i++)
				setControlValue((Binding) m_bindings.elementAt(i), null);
		}
		finally
		{
			m_pushing = false;
		}
	}

	/**
	 * True when the data has no properties of its own here, so it must hand on to the data of
	 * the owner's proxy parent.
	 */
	public boolean mustProxy(AgoData data)
	{
		return m_owner.getProxyParent() != null && data.getPropertyCount() == 0;
	}

	/**
	 * Sets every bound control to the value of the current row of its data.
	 */
	public void evaluateAllExpressions()
	{
		if (m_findMode)
			return;
		for (int i = 0; i < m_bindings.size(); i++)
			push((Binding) m_bindings.elementAt(i));
	}

	/**
	 * Acts as if the cursor had moved: the controls bound to it show its current row.
	 */
	public void simulateCursorChanged(AgiRowCursor rc)
	{
		cursorChanged(new AgoEvent(rc, rc));
	}

	public void cursorChanged(AgoEvent evt)
	{
		if (m_ignoreEvents)
			return;
		m_findMode = false;
		Object rc = evt.getArgument();
		for (int i = 0; i < m_bindings.size(); i++)
		{
			Binding b = (Binding) m_bindings.elementAt(i);
			if (b.m_data == rc)
				push(b);
		}
	}

	/**
	 * A bound control changed a value: write it to the current row of its data.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (m_ignoreEvents || m_pushing || m_findMode)
			return;
		for (int i = 0; i < m_bindings.size(); i++)
		{
			Binding b = (Binding) m_bindings.elementAt(i);
			if (b.m_control == evt.getSource())
			{
				Object value = getControlValue(b);
				if (b.m_column instanceof Integer)
					b.m_data.setProperty(((Integer) b.m_column).intValue(), value);
				else
					b.m_data.setProperty(String.valueOf(b.m_column), value);
			}
		}
	}

	/**
	 * Checks the value of every bound control that validates (AgiBindable with validateValue),
	 * then the owner's own validation. A failure is shown by the owner; returns false then.
	 */
	public boolean validateAll()
	{
		for (int i = 0; i < m_bindings.size(); i++)
		{
			Binding b = (Binding) m_bindings.elementAt(i);
			Object value = getControlValue(b);
			try
			{
				Method m = b.m_control.getClass().getMethod("validateValue", new Class[] { String.class, Object.class });
				String msg = (String) m.invoke(b.m_control, new Object[] { b.m_property, value });
				if (msg != null)
				{
					m_owner.doValidationFailedUI(msg);
					return false;
				}
			}
			catch (NoSuchMethodException ex)
			{
			}
			catch (Exception ex)
			{
				m_owner.doValidationFailedUI(ex.toString());
				return false;
			}
		}
		try
		{
			m_owner.globalValidationTest();
		}
		catch (AgoValidationException ex)
		{
			m_owner.doValidationFailedUI(ex.getMessage());
			return false;
		}
		return true;
	}

	private boolean isListeningTo(AgiRowCursor data)
	{
		for (int i = 0; i < m_bindings.size() - 1; i++)
		{
			if (((Binding) m_bindings.elementAt(i)).m_data == data)
				return true;
		}
		return false;
	}

	private void addPropertyChangeListener(Object control)
	{
		try
		{
			Method m = control.getClass().getMethod("addPropertyChangeListener", new Class[] { PropertyChangeListener.class });
			m.invoke(control, new Object[] { this });
		}
		catch (Exception ex)
		{
			// a control without property change events is shown, never read back
		}
	}

	private void push(Binding b)
	{
		Object value;
		if (b.m_column instanceof Integer)
			value = b.m_data.getProperty(((Integer) b.m_column).intValue());
		else
			value = b.m_data.getProperty(String.valueOf(b.m_column));
		m_pushing = true;
		try
		{
			setControlValue(b, value);
		}
		finally
		{
			m_pushing = false;
		}
	}

	private Object getControlValue(Binding b)
	{
		try
		{
			Method m = b.m_control.getClass().getMethod(b.m_getter, new Class[0]);
			return m.invoke(b.m_control, new Object[0]);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Calls the binding's setter with the value converted to the setter's parameter type.
	 */
	private void setControlValue(Binding b, Object value)
	{
		Method[] methods = b.m_control.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!m.getName().equals(b.m_setter) || m.getParameterTypes().length != 1)
				continue;
			Class type = m.getParameterTypes()[0];
			Object arg = value;
			if (type == String.class)
				arg = AgConvert.toString(value);
			else if (value != null && !type.isInstance(value) && !type.isPrimitive())
				arg = AgConvert.toClassInstance(value, type);
			if (arg == null && type.isPrimitive())
				continue;
			try
			{
				if (!Misc.equals(arg, getControlValue(b)))
					m.invoke(b.m_control, new Object[] { arg });
			}
			catch (Exception ex)
			{
				continue;
			}
			return;
		}
	}
}
