package com.syrorio.shr.page;

import com.syrorio.rt.event.AgiBindable;
import com.syrorio.rt.event.AgiValidationFailureListener;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgParse;
import com.syrorio.rt.util.AgiValueHelperCallback;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoValueHelper;
import com.syrorio.rt.util.Misc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class AgpTextField
	extends AgpControlBase
	implements AgiValueHelperCallback, AgiBindable
{
	/** Version ID for de/serialization */
	static final long serialVersionUID = 422584855946896784L;

	private transient String m_text;
	private transient boolean m_emptyStringIsNull;
	/**
	 * The value helper works with datatype 'S' and the "VALUE" property; typed getters depend on
	 * its datatype.
	 */
	private transient AgoValueHelper m_helper = new AgoValueHelper( this, 'S', "VALUE" );
	
	/**
	 * Last value reported with a property change event.
	 */
	protected Object  m_lastValue;


	public AgpTextField()
	{
		setTagName( "INPUT" );
		setType( "TEXT" );
		setSize( 20 );
	}

	// validation failure listener helpers

	public void addValidationFailureListener( AgiValidationFailureListener vfl )
	{
		m_helper.addValidationFailureListener( vfl );
	}

	public void removeValidationFailureListener( AgiValidationFailureListener vfl )
	{
		m_helper.removeValidationFailureListener( vfl );
	}

	/**
	 * Return the prefix "Field"
	 */
	public String getPrefix() {
		return "Field";
	}

	/**
	 * Make sure the textfield's "VALUE" property is present
	 */
  public void updateProperties( String namespace )
  {
		super.updateProperties( namespace );
		if ( getProperty("VALUE") == null )
			setProperty( "VALUE", "" );
	}

	/**
	 * Get the max length of this text field.
	 */
	public int getMaxLength()
	{
		return getIntProperty( "MAXLENGTH" );
	}

	/**
	 * Set the max length of this text field.
	 */
	public void setMaxLength( int maxlength )
	{
		setIntProperty( "MAXLENGTH", maxlength );
		invalidateHTML();
	}

	/**
	 * Get the size/length of this text field.
	 */
	public int getSize()
	{
		return getIntProperty( "SIZE" );
	}

	/**
	 * Set the size/length of this text field.
	 */
	public void setSize( int size )
	{
		setIntProperty( "SIZE", size );
		invalidateHTML();
	}

	/**
	 * Get the type of this text field: Text or Password or Hidden
	 */
	public String getType()
	{
		return getStringProperty( "TYPE" );
	}

	/**
	 * Set the type of this text field. Permitted values are Text or Password or Hidden.
	 */
	public void setType( String type )
	{
		if (type == null) return;
		// Unrecognized types are silently ignored and keep the previous TYPE, though HTML is still
		// invalidated.
		if( type.equalsIgnoreCase("PASSWORD") || type.equalsIgnoreCase("TEXT") || type.equalsIgnoreCase("HIDDEN") )
			setProperty( "TYPE", type );
		invalidateHTML();
	}

	/**
	 * Get the text in the field.
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Sets the control's text. The setText method displays the specified text String in the text field.
	 * If the value is null, the control's text will be set to an empty string.
	 * 
	 * @param text The String that the control will be loaded with.
	 */
	public void setText( String text )
	{
		_setText( text, false );
		// acceptText runs after the text is stored so the helper sees the new text.
		m_helper.acceptText();
	}
	
	/**
	 * Gets the textfield's value.
	 */
	public String getValue()
	{
		// Only getValue applies the flag; getText still returns "".
		if ( "".equals(m_text) && m_emptyStringIsNull )
			return null;

		return m_text;
	}

	/**
	 * Set the value of this text field.
	 */
	public void setValue( String value )
	{
		setText( value );
	}

	/**
	 * Returns the "submit on change" flag. This will have the edit time effect of setting
	 * the 'onchange' event property to 'document.forms[0].submit()'
	 */
	public boolean getSubmitOnChange()
	{
		return getBoolProperty( "$SUBMITONCHANGE" );
	}

	/**
	 * Sets the "submit on change" flag. This will have the edit time effect of setting
	 * the 'onchange' event property to 'document.forms[0].submit()'
	 */
	public void setSubmitOnChange( boolean submit_on_change )
	{
		setBoolProperty( "$SUBMITONCHANGE", submit_on_change );

		if( submit_on_change )
			setProperty( "onchange", "document.forms[0].submit()" );
		else
			removeProperty( "onchange" );
	}

	/**
	 * Returns the emptyStringIsNull flag.
	 */
	public boolean getEmptyStringIsNull()
	{
		return m_emptyStringIsNull;
	}

	/**
	 * Sets the emptyStringIsNull flag. If set to true, when the text field's contents
	 * are set empty, the actual contents of this field will be set to null.
	 * The default value is false.
	 */
	public void setEmptyStringIsNull( boolean b )
	{
		m_emptyStringIsNull = b;
	}

	/**
	 * Receives the posted value of this field.
	 */
	public AgiPageSubmitProcessor notifyPostValue( String full_fieldname, String value )
	{
		if( full_fieldname != null )
		{
			// An unchanged post causes no change event and no script invalidation.
			if ( Misc.equals(value, m_text) ) return null;

			if ( m_emptyStringIsNull && Misc.emptyString(value) )
				setValue( null );
			else
				setValue( value );
		}

		return null;
	}


	public void readExternal( ObjectInput in )
		throws IOException, ClassNotFoundException
	{
		super.readExternal( in );
		m_text = getStringProperty( "VALUE" );

		if ( m_text == null )
			m_text = "";
	}

	public void generateRepaintScript( String namespace, Writer writer, String objectref )
		throws IOException
	{
		String value = getValue();

		if ( value != null )
			generateAssignment( writer, objectref, "value", value );
	}


	// ========== AgiBindable methods ==========
	// Some methods are delegated to AgoValueHelper

	public char getDatatype()
	{
		return m_helper.getDatatype();
	}

	public void setDatatype( char datatype )
	{
		m_helper.setDatatype( datatype );
	}
	
	public String getDisplayPattern()
	{
		return m_helper.getDisplayPattern();
	}

	public void setDisplayPattern( String pattern )
	{
		m_helper.setDisplayPattern( pattern );
	}
	
	public int getDisplayStyle()
	{
		return m_helper.getDisplayStyle();
	}
	
	public void setDisplayStyle( int style )
	{
		m_helper.setDisplayStyle( style );
	}

	public Object getObjectValue()
	{
		return  _getValue();
	}
	
	public void setObjectValue( Object value )
	{
		// Strings go through the text path; other objects go to the helper, which formats them
		// using change source 2.
		if( value instanceof String )
			setText( (String)value );
		else
			_setValue(value);
	}

	public Integer getIntegerValue() throws AgoApiException
	{
		if( _getValue() == null )
			return null;

		// 'l', 'd' and 'N' are the helper datatypes these getters require; a mismatch throws
		// AgoApiException, while a non-Number value throws IllegalArgumentException.
		if ( 'l' != getDatatype() )
			throw new AgoApiException( null, PageRsrc.getIC(), PageRsrc.MISMATCHED_DATA_TYPES, "getIntegerValue", "Integer" );

		Object n = _getValue();

		if ( n instanceof Number )
			return AgConvert.toInteger( n );
		else
			throw new IllegalArgumentException( PageRsrc.getIC().buildMessage( PageRsrc.WRONG_DATA_TYPE, "Integer", null ) );
	}

	public void setIntegerValue( Integer value )
	{
		setObjectValue( value );
	}

	public Double getDoubleValue() throws AgoApiException
	{
		if( _getValue() == null )
			return null;

		if ( 'd' != getDatatype() )
			throw new AgoApiException( null, PageRsrc.getIC(), PageRsrc.MISMATCHED_DATA_TYPES, "getDoubleValue", "Double" );

		Object n = _getValue();

		if ( n instanceof Number )
			return AgConvert.toDouble( n );
		else
			throw new IllegalArgumentException( PageRsrc.getIC().buildMessage( PageRsrc.WRONG_DATA_TYPE, "Double", null ) );
	}

	public void setDoubleValue( Double value )
	{
		setObjectValue( value );
	}

	public BigDecimal getBigDecimalValue() throws AgoApiException
	{
		if( _getValue() == null )
			return null;
		
		if ( 'N' != getDatatype() )
			throw new AgoApiException( null, PageRsrc.getIC(), PageRsrc.MISMATCHED_DATA_TYPES, "getBigDecimalValue", "BigDecimal" );

		Object n = getObjectValue();

		if ( n instanceof Number )
			return AgConvert.toBigDecimal( n );
		else
			throw new IllegalArgumentException( PageRsrc.getIC().buildMessage( PageRsrc.WRONG_DATA_TYPE, "BigDecimal", null ) );
	}

	public void setBigDecimalValue( BigDecimal value )
	{
		setObjectValue( value );
	}
	
	public Date getDateValue()
	{
		// These casts throw ClassCastException if the helper's object is of another type.
		return (Date)getObjectValue();
	}
	
	public void setDateValue( Date value )
	{
		setObjectValue( value );
	}
	
	public Time getTimeValue()
	{
		return (Time)getObjectValue();
	}
	
	public void setTimeValue( Time value )
	{
		setObjectValue( value );
	}
	
	public Timestamp getTimestampValue()
	{
		return (Timestamp)getObjectValue();
	}
	
	public void setTimestampValue( Timestamp value )
	{
		setObjectValue( value );
	}


	// ========== AgiValueHelperCallback and other methods ==========

	public void acceptValues()
	{
	}
	
	public void _setText( String text, int changeSource )
	{
		// a change source of -1 suppresses the property change event
		_setText( text, changeSource == -1 );
	}
	
	private void _setText( String text, boolean suppressPropertyChangeEvent )
	{
		// Null is normalized to "" so m_text and "VALUE" are never null.
		if( text == null )
			text = "";
		
		String currText = getText();
		
		if ( !Misc.equals(currText, text) )
		{
			m_text = text;
			setStringProperty( "VALUE", m_text );
			
			if ( !suppressPropertyChangeEvent )
				firePropertyChange( getObjectValue() );

			invalidateScript();
		}
	}
	
	private void firePropertyChange( Object newvalue )
	{
		if ( !Misc.equals(newvalue, m_lastValue) )
		{
			Object lastValue = m_lastValue;
			m_lastValue = newvalue;
			firePropertyChangeEvent( "VALUE", lastValue, newvalue );
		}
	}

	private Object _getValue()
	{
		Object value = m_helper._getValue();
		
		// An empty string counts as null only when the flag is set, matching getValue.
		if ( "".equals(value) && m_emptyStringIsNull )
			return null;

		return value;
	}

	private void _setValue( Object value )
	{
		m_helper._setValue( value, 2 );
	}
	
	public String format( Object ob, String pattern, int style1, int style2 )
	{
		AgpPage page = getPage();
		return AgFormat.format( ob, pattern, style1, style2, page.getLocale(), page.getTimeZoneID() );
	}
	
	public Object parse( int datatype, String parseStr, String pattern, int style1, int style2 )
		throws IllegalArgumentException
	{
		AgpPage page = getPage();
		return AgParse.parse( datatype, parseStr, pattern, style1, style2, page.getLocale(), page.getTimeZoneID() );
	}
	
	public String validateValue( String propertyname, Object value )
	{
		return m_helper.validateValue( propertyname, value );
	}
}
