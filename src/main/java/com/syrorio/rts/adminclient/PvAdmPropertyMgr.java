package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;

import java.util.Enumeration;
import java.util.Hashtable;

public class PvAdmPropertyMgr
{
    /**
     * Property names must match exactly.
     */
    final public static int MATCH_EQ = 1;

    /**
     * A property name prefixed with com.syrorio.srv.LDAP is matched on its
     * prefix up to and including the next dot.
     */
    final public static int MATCH_STARTS_WITH = 2;

    /**
     * Constructor
     * @param   allProps    The first list of properties, or
     *                      <code>null</code>.
     * @param   matchModeAll the matching mode for the first list, one of
     *                      <code>MATCH_EQ</code> or
     *                      <code>MATCH_STARTS_WITH</code>
     * @param   readOnly    The second list of properties, or
     *                      <code>null</code>.
     * @param   matchModeReadOnly the matching mode for the second list, one
     *                      of <code>MATCH_EQ</code> or
     *                      <code>MATCH_STARTS_WITH</code>
     * @param   writeOnly   The third list of properties, or
     *                      <code>null</code>.
     * @param   matchModeWriteOnly the matching mode for the third list, one
     *                      of <code>MATCH_EQ</code> or
     *                      <code>MATCH_STARTS_WITH</code>
     * 
     */
    public PvAdmPropertyMgr(  PvAdmProperty[] allProps,
                              int matchModeAll,
                              PvAdmProperty[] readOnly,
                              int matchModeReadOnly,
                              PvAdmProperty[] writeOnly,
                              int matchModeWriteOnly )
    {
      // Index 0, 1 and 2 are the list IDs that isPropertyInList and lookupPropertyInList take. An
      // empty or null list leaves a null table that every lookup skips.
      m_tables[ 0 ] = propListToTable( allProps );
      m_tables[ 1 ] = propListToTable( readOnly );
      m_tables[ 2 ] = propListToTable( writeOnly );

      m_matchModes = new int[ 3 ];
      m_matchModes[ 0 ] = matchModeAll;
      m_matchModes[ 1 ] = matchModeReadOnly;
      m_matchModes[ 2 ] = matchModeWriteOnly;
    }

    /**
     * Checks if the given name is the name of a valid property.
     * @param   name                The property name.
     * @return  true if this property is valid.
     */
    public boolean isValidProperty( String name )
    {
      boolean isValid = false;

      // Lists are searched in order all, read-only, write-only, and the first hit wins.
      for ( int i = 0; i < m_tables.length; i++ )
      {
        if ( m_tables[ i ] != null )
        {
          String normPropName = getNormalizedPropName( name, i );

          if ( m_tables[ i ].containsKey( normPropName ) )
          {
            isValid = true;
            break;
          }
        }
      }

      return isValid;
    }

    /**
     * Gets the value type of this property name.
     * @param   name                A property name.
     * @return  the value type of this property, or <code>null</code> if
     *          the property is unknown.
     */
    public Integer getPropertyKind( String name )
    {
        // Despite the method name, the value returned is the value type, not the kind.
        Integer                  valueType = null;
        PvAdmProperty            prop = lookupProperty( name );

        if ( prop != null ) {
          valueType = prop.getValueType();
        }

        return valueType;
    }

    /**
     * Checks if a property has a valid value type.
     * @param   propName a property name
     * @param   propValue a property value
     * @return  null if this property has a valid type; otherwise, a
     *          description of the expected type ("Unknown" if the property
     *          is unknown).
     */
    public String isValidValueType( String propName, Object propValue )
    {
        PvAdmProperty            prop = lookupProperty( propName );

        // An unknown name yields "Unknown" instead of null, so callers treat it as an invalid
        // type.
        return prop == null ? "Unknown" : prop.isValidValueType( propValue );
    }

    public PvAdmProperty lookupProperty( String name )
    {
        PvAdmProperty prop = null;

        for ( int i = 0; i < m_tables.length; i++ )
        {
          if ( m_tables[ i ] != null )
          {
            String normPropName = getNormalizedPropName( name, i );

            prop = (PvAdmProperty) m_tables[ i ].get( normPropName );

            if ( prop != null ) {
              break;
            }
          }
        }

        return prop;
    }

    public boolean isPropertyInList( String name, int listID )
    {
        boolean isInList = false;

        if ( listID >= 0 && listID < m_tables.length )
        {
          String normPropName = getNormalizedPropName( name, listID );

          if ( ( m_tables[ listID ] != null )
               && ( m_tables[ listID ].containsKey( normPropName ) ) )
          {
            isInList = true;
          }
      }

      return isInList;
    }

    public PvAdmProperty lookupPropertyInList( String name, int listID )
    {
      PvAdmProperty prop = null;

      if ( ( listID >= 0 ) && ( listID < m_tables.length )
           && ( m_tables[ listID ] != null ) )
      {
        String normPropName = getNormalizedPropName( name, listID );

        prop = (PvAdmProperty) m_tables[ listID ].get( normPropName );
      }

      return prop;
    }

    public boolean isPropertyReadOnly( String name )
    {
        PvAdmProperty prop = lookupProperty( name );

        return (prop == null ? false : prop.isReadOnly());
    }

    public boolean isPropertyWriteOnly( String name )
    {
        PvAdmProperty prop = lookupProperty( name );

        return (prop == null ? false : prop.isWriteOnly());
    }

    public boolean isPropertyReadWrite( String name )
    {
        PvAdmProperty prop = lookupProperty( name );

        return (prop == null ? false : prop.isReadWrite());
    }

    public Hashtable propsFromMetaData( AgMetaData meta,
                                        boolean bConvert,
                                        boolean bFilter )
    {
      Hashtable props = new Hashtable();

      for ( AgMetaData child = meta.getFirstChild();
            child != null;
            child = child.getNextMetaData() )
      {
        if ( "Property".equals( child.getType() ) )
        {
          // Assumes the Name property is a String; another type fails the cast.
          String propName = (String) child.getProperty( "Name" );

          // normalize the property name 
          propName = PvAdmServerProps.normalizePropertyName( propName );

          Object propValue = child.getProperty( "Value" );

          // Entries with no name or no value are always dropped.
          if ( propName != null && propValue != null ) {
            if ( bConvert ) {
              propValue = destringifyPropValue( propName,
                                                propValue,
                                                bFilter );
            }
            else if ( bFilter && !this.isValidProperty( propName ) ) {
              continue;
            }

            if ( propValue != null ) {
              props.put( propName, propValue );
            }
          }
        }
      }

      return props;
    }

    public AgMetaData propsToMetaData( Hashtable props,
                                       boolean bConvert,
                                       boolean bFilter )
    {
      AgMetaData meta = new AgMetaData();

      for ( Enumeration keys = props.keys(); keys.hasMoreElements(); )
      {
        // The child is added before the filter and null checks, so a skipped property still leaves
        // an empty Property child.
        AgMetaData child = meta.addChild();

        child.setType( "Property" );

        String propName = (String) keys.nextElement();
        Object propValue = props.get( propName );

        if ( bConvert )
        {
          propValue = stringifyPropValue( propName, propValue, bFilter );
        }
        else if ( bFilter && !this.isValidProperty( propName ) )
        {
          continue;
        }

        if ( propValue != null )
        {
          child.setProperty( "Name", propName );
          child.setProperty( "Value", propValue );
        }
      }

      return meta;
    }

    private Hashtable propListToTable( PvAdmProperty[] propList )
    {
      String        propName;
      Hashtable     table = null;

      if ( propList != null && propList.length > 0 )
      {
        table = new Hashtable();

        for ( int i = 0; i < propList.length; i++ )
        {
          propName = propList[ i ].getName();

          if ( propName != null )
          {
            // A later entry with the same name replaces an earlier one.
            table.put( propName, propList[ i ] );
          }
        }
      }

      return table;
    }

    private String getNormalizedPropName( String propName, int tableIndex )
    {
      String normPropName = propName;

      // Example: "com.syrorio.srv.LDAPx.host" becomes "com.syrorio.srv.LDAPx." so that every property
      // under that prefix matches the one table key.
      if ( m_matchModes[ tableIndex ] == MATCH_STARTS_WITH
           && propName.startsWith( "com.syrorio.srv.LDAP" ) )
      {
        // The dot search starts right after the prefix, and a name with no later dot is kept
        // whole.
        int index = propName.indexOf( '.', ( "com.syrorio.srv.LDAP" ).length() );

        if ( index != -1 )
        {
          normPropName = propName.substring( 0, index + 1 );
        }
      }

      return normPropName;
    }

    private Object stringifyPropValue(String propName, Object propValue, boolean bFilter)
    {
      Object convertedValue = null;
      Integer kind = getPropertyKind(propName);
      
      // An unknown name gives a null kind, which matches none of the type constants.
      if ( PvAdmProperty.PROPVAL_TYPE_STRING.equals(kind)
          || PvAdmProperty.PROPVAL_TYPE_STRING_ARRAY.equals(kind)
         ) {
          convertedValue = propValue;
      } 
      else if ( !bFilter || kind != null )   // if nothing is filtered or it is 
       {                                      //  in our list of known properties 
        // Reached for known non-string types, and for unknown names when not filtering; a filtered
        // unknown name yields null and is left out.
        convertedValue = AgConvert.toString( propValue );
     
      }
      return convertedValue;
    }

    private Object destringifyPropValue(String propName, Object propValue, boolean bFilter)
    {
      Object convertedValue = null;      
      Integer kind = getPropertyKind( propName );      
        
      if (PvAdmProperty.PROPVAL_TYPE_STRING.equals(kind)
          || PvAdmProperty.PROPVAL_TYPE_STRING_ARRAY.equals(kind)
         ) {
           convertedValue = propValue;
      } 
      else if (PvAdmProperty.PROPVAL_TYPE_INTEGER.equals(kind)) {
        // Integer and Boolean conversions run even when filtering, because these kinds are always
        // known names.
        convertedValue = AgConvert.toInteger( propValue );
      }
      else if (PvAdmProperty.PROPVAL_TYPE_BOOLEAN.equals(kind)) {
        convertedValue = AgConvert.toBoolean( propValue );
      }

      else if ( !bFilter || kind != null )   // if nothing is filtered or
      {                                      // it is in our list of 
        convertedValue = propValue;          // known properties
      }

      return convertedValue;
    }
    
    
    private Hashtable[] m_tables = new Hashtable[ 3 ];
    private int[] m_matchModes;
}
