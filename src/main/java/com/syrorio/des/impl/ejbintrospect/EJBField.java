package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.lang.reflect.Field;

/**
 * EJBField
 *  This class represents a field.
 */
public class EJBField extends EJBBase implements Cloneable
{
	private String m_declaringClassName;
	private String m_name;
	private EJBClass m_type;
	private int m_modifiers;
	
	/** 
	 *  Constructor for the EJBField object
	 */
	EJBField(EJBClassCache cache, java.lang.reflect.Field field)
	{
		// Copies the reflective details so the object no longer depends on the Field instance.
		this(cache, field.getDeclaringClass().getName(), field.getModifiers(), field.getType(), field.getName());
	}

	/** 
	 *  Constructor for the EJBField object
	 */
	EJBField(EJBClassCache cache, String declaringClassName, int modifiers, Class type, String fieldName)
	{
		super(cache, null);
		m_declaringClassName = declaringClassName;
		m_name = fieldName;
		// Registers the field type in the cache; m_type is the cached entry.
		m_type = cache.addClass(type);
		m_modifiers = modifiers;
	}
	
	/** 
	 *  Return the flags indicating the field visibility.
	 *  The values are based on the Modifier.XXX values
	 *  defined in the java.lang.reflect.Modifier class.
	 * @return FieldModifier flags
	 */
	public int getModifiers()
	{
		return m_modifiers;
	}


	/** 
	 *  Return the name of the declaring class.
	 */
	public String getDeclaringClassName()
	{
		return m_declaringClassName;
	}

	/** 
	 *  Return the declaring class for the field
	 */
	public EJBClass getDeclaringClass()
	{
		return m_cache.getClass(getDeclaringClassName());
	}


	/** 
	 *  Return the name of the field type.
	 * @return the name of the class of the field type.
	 */
	public String getTypeName()
	{
		return m_type.getName();
	}

	/** 
	 *  Return the EJBClass for the field type.
	 * @return the class description of the field type.
	 */
	public EJBClass getTypeClass()
	{
		return m_type;
	}


	/** 
	 *  Return the name of the field
	 * @return the name of the field.
	 */
	public String getName()
	{
		return m_name;
	}
	
	/** 
	 *  toString
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(40);
		String visibility = EJBClass.modifiersToVisibility(getModifiers());
		if (!StringMisc.isEmpty(visibility))
		{
			buf.append(visibility);
			buf.append(' ');
		}
		buf.append(getTypeName());
		buf.append(' ');
		buf.append(getName());
		return buf.toString();
	}
	
	
	/** 
	 *  equals
	 */
	@Override
	public boolean equals(Object fieldObj)
	{
		// Equality compares modifiers, name and type name only; the declaring class is ignored,
		// and hashCode is not overridden to match.
		if (!(fieldObj instanceof EJBField)) return false;
		EJBField field = (EJBField)fieldObj;
		if (field.getModifiers() != getModifiers()) return false;
		if (!field.getName().equals(getName())) return false;
		if (!field.getTypeName().equals(getTypeName())) return false;
		return true;
	}

	/**
	 * Resolves back to a reflective Field through the declaring class in the cache.
	 */
	Field toField()
	{
		EJBClass cl = getDeclaringClass();
		return cl.findField(this);
	}
	
	
	
	//  Accessor to print the object
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + toString());
	}

	
}
