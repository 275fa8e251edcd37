/*
 * Describes one property by its name, its access kind and its value-type code, and checks whether
 * a candidate value fits that type. Kinds and value types reuse the same Integer constants, so
 * only the field being compared tells them apart. Every comparison calls equals on a constant, so
 * a null kind or type never throws: the is-methods then return false and the description is
 * "Unknown".
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.Misc;

import java.io.Serializable;

public class PvAdmProperty
{

    //  Property kinds
    public static final Integer READ_ONLY = Misc.ONE;
    public static final Integer WRITE_ONLY = Misc.TWO;
    public static final Integer READ_WRITE = Misc.THREE;

    /*
     * Property value types.
     */
    public static final Integer PROPVAL_TYPE_INTEGER = Misc.ONE;
    public static final Integer PROPVAL_TYPE_BOOLEAN = Misc.TWO;
    public static final Integer PROPVAL_TYPE_STRING  = Misc.THREE;
    public static final Integer PROPVAL_TYPE_STRING_ARRAY = Misc.FOUR;
    public static final Integer PROPVAL_TYPE_OBJECT = Misc.FIVE;

    /**
     * Nothing is validated here, so either code may be null or may match no constant.
     */
    public PvAdmProperty( String propName, Integer kind, Integer valueType )
    {
        m_propName = propName;
        m_kind = kind;
        m_valueType = valueType;
    }

    public String getName()
    {
        return m_propName;
    }

    public Integer getKind()
    {
        return m_kind;
    }

    public Integer getValueType()
    {
        return m_valueType;
    }

    public String getValueTypeDescr()
    {
        // Returned both for a null type and for a code that matches none of the five constants.
        String descr = "Unknown";

        if ( PROPVAL_TYPE_INTEGER.equals( m_valueType ) )
        {
            descr = "Integer";
        }
        else if ( PROPVAL_TYPE_BOOLEAN.equals( m_valueType ) )
        {
            descr = "Boolean";
        }
        else if ( PROPVAL_TYPE_STRING.equals( m_valueType ) )
        {
            descr = "String";
        }
        else if ( PROPVAL_TYPE_STRING_ARRAY.equals( m_valueType ) )
        {
            descr = "String array";
        }
        else if ( PROPVAL_TYPE_OBJECT.equals( m_valueType ) )
        {
          descr = "Serializable object";
        }

        return descr;
    }

    public String isValidValueType( Object value )
    {
        String ret;

        // A null result means the value fits the declared type. For a String[] such as {"a"} under
        // the string-array type, the class is an array whose component type accepts "" as an
        // instance, so the result is null.
        if (   (  ( value instanceof Integer )
               && ( PROPVAL_TYPE_INTEGER.equals( m_valueType ) ) )
            || (  ( value instanceof Boolean
                   && PROPVAL_TYPE_BOOLEAN.equals( m_valueType ) ) )
            || (  ( value instanceof String )
                  && PROPVAL_TYPE_STRING.equals( m_valueType ) )
            || ( (value != null) && (PROPVAL_TYPE_STRING_ARRAY.equals(m_valueType))
                 &&  (value.getClass().isArray())
                 &&   (value.getClass().getComponentType().isInstance(new String(""))) )
            )
        {
            ret = null;
        }
        else if (   ( value instanceof Serializable )
                 && PROPVAL_TYPE_OBJECT.equals ( m_valueType ) )
        {
          ret = null;
        }
        else
        {
            // For example, the Integer 5 checked against a string property yields "String", the
            // description of the expected type.
            ret = getValueTypeDescr();
        }

        return ret;
    }
    public boolean isReadOnly()
    {
        return READ_ONLY.equals( m_kind );
    }

    public boolean isWriteOnly()
    {
        return WRITE_ONLY.equals( m_kind );
    }

    public boolean isReadWrite()
    {
        return READ_WRITE.equals( m_kind );
    }
    
    private String  m_propName;
    private Integer m_kind;
    private Integer m_valueType;
    private boolean m_bIsReadOnly;
}
