package com.syrorio.des.impl.ejbintrospect;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.Misc;

/**
 * EJBEnvProperty
 *  One environment property for an ejb
 */
public class EJBEnvProperty extends EJBBase implements Cloneable
{

	/**
	* Data type for property is invalid
	* The datatype could not be determined or inferred
	*/
	public static final int ENV_TYPE_INVALID = -1;

	/**
	* Data type for property is boolean
	*/
	public static final int ENV_TYPE_BOOLEAN = 0;

	/**
	* Data type for property is string
	*/
	public static final int ENV_TYPE_STRING = 1;

	/**
	* Data type for property is integer
	*/
	public static final int ENV_TYPE_INTEGER = 2;

	/**
	* Data type for property is float
	*/
	public static final int ENV_TYPE_FLOAT = 3;

	/**
	* Data type for property is double
	*/
	public static final int ENV_TYPE_DOUBLE = 4;

	/**
	* Data type for property is byte
	*/
	public static final int ENV_TYPE_BYTE = 5;

	/**
	* Data type for property is short
	*/
	public static final int ENV_TYPE_SHORT = 6;

	/**
	* Data type for property is long
	*/
	public static final int ENV_TYPE_LONG = 7;

    public EJBEnvProperty(org.w3c.dom.Element propElem)
    {
		super(null, propElem);

    }

	/**
	* Gets the name of this environment property
	*/
	public String getName()
    {
        return EJBDeploymentDesc.getChildElementText(m_element,"env-entry-name");
    }
	/**
	* Gets the name of type of this environment property
	*/
	public String getTypeStr()
    {
        return EJBDeploymentDesc.getChildElementText(m_element,"env-entry-type");
    }

	/**
	 * Maps the declared env-entry-type to an ENV_TYPE_* constant; both the simple name and the
	 * java.lang form are accepted, e.g. "Integer" and "java.lang.Integer" both give
	 * ENV_TYPE_INTEGER. Any other text, or a missing type, gives ENV_TYPE_INVALID.
	 */
	public int getType()
	{
		String typeStr = getTypeStr();
		if (typeStr == null) return ENV_TYPE_INVALID;
		if ( typeStr.equals("Boolean") || typeStr.equals("java.lang.Boolean") )
		{
			return ENV_TYPE_BOOLEAN;
		}
		if ( typeStr.equals("String") || typeStr.equals("java.lang.String") )
		{
			return ENV_TYPE_STRING;
		}
		if ( typeStr.equals("Integer") || typeStr.equals("java.lang.Integer") )
		{
			return ENV_TYPE_INTEGER;
		}
		if ( typeStr.equals("Float") || typeStr.equals("java.lang.Float") )
		{
			return ENV_TYPE_FLOAT;
		}
		if ( typeStr.equals("Double") || typeStr.equals("java.lang.Double") )
		{
			return ENV_TYPE_DOUBLE;
		}
		if ( typeStr.equals("Byte") || typeStr.equals("java.lang.Byte") )
		{
			return ENV_TYPE_BYTE;
		}
		if ( typeStr.equals("Short") || typeStr.equals("java.lang.Short") )
		{
			return ENV_TYPE_SHORT;
		}
		if ( typeStr.equals("Long") || typeStr.equals("java.lang.Long") )
		{
			return ENV_TYPE_LONG;
		}
		return ENV_TYPE_INVALID;
	}

	/**
	* Gets the value of this environment property, converted to its declared type
	*/
	public Object getValue() throws IllegalArgumentException
    {
		String strValue = EJBDeploymentDesc.getChildElementText(m_element,"env-entry-value");
		// A missing value gives null rather than an exception.
		if (strValue == null) return null;
		// result stays null for an invalid type, so an unknown type falls through to the exception
		// below.
		Object result = null;
		switch(getType())
		{
		case ENV_TYPE_BOOLEAN:
			result = AgConvert.toBoolean(strValue);
			break;
		case ENV_TYPE_STRING:
			result = strValue;
			break;
		case ENV_TYPE_INTEGER:
			result = AgConvert.toInteger(strValue);
			break;
		case ENV_TYPE_FLOAT:
			result = AgConvert.toFloat(strValue);
			break;
		case ENV_TYPE_DOUBLE:
			result = AgConvert.toDouble(strValue);
			break;
		case ENV_TYPE_BYTE:
			result = AgConvert.toByte(strValue);
			break;
		case ENV_TYPE_SHORT:
			result = AgConvert.toShort(strValue);
			break;
		case ENV_TYPE_LONG:
			result = AgConvert.toLong(strValue);
			break;
		default:
			// do nothing
		}
		// Reached when the type is invalid or the AgConvert call yields null; the message is
		// printed and also thrown.
		if (result == null)
		{
			String msg = EJBIntrospectRSrc.getIC().buildMessage(EJBIntrospectRSrc.ERR_ARG_CONVERT_EXCEPTION,strValue,getTypeStr());
			System.out.println(msg);
			throw new IllegalArgumentException(msg);
		}
		return result;
    }

	/**
	* Currently has no effect.
	*/
	void setName(String name)
	{
	}

	/**
	* Currently has no effect.
	*/
	public void setValue(String value)
	{
	}

	//  Accessor to print the object
	public void print(int indent)
	{
	    System.out.println(Misc.getIndent(indent) + "Property:" );
	    System.out.println(Misc.getIndent(indent+1) + "Description: " + getDescription());
	    System.out.println(Misc.getIndent(indent+1) + "Name: " + getName());
	    System.out.println(Misc.getIndent(indent+1) + "Type: " + getTypeStr());
		// getValue can throw IllegalArgumentException, so printing a property with a bad value
		// aborts the print.
		System.out.println(Misc.getIndent(indent+1) + "Value: " + getValue());

	}
};
