package com.syrorio.shr.page;

import com.syrorio.rt.util.Misc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletException;

/**
 * An AgpTextArea represents an HTML <TEXTAREA> tag.
 */

public class AgpTextArea extends AgpControlBase
{
	/** Version ID for de/serialization */
	static final long serialVersionUID = -5926584758822272572L;

	/**
	 * The text and value fields are transient; readExternal rebuilds m_text and m_value from the
	 * "$VALUE" property, but m_emptyStringIsNull is not restored there.
	 */
	private transient String  m_text;
	private transient String  m_value;
	private transient boolean m_emptyStringIsNull;

	/**
	 * Constructor
	 */
	public AgpTextArea()
	{
		setRowCount( 10 );
		setColumnCount( 40 );

		setTagName( "TEXTAREA" );
	}
	
	public String getPrefix() {
		return "TextArea";
	}

	/**
	 * Return the row count of this text area.
	 */
	public int getRowCount()
	{
		return getIntProperty( "ROWS" );
	}

	/**
	 * Set the row count of this text area.
	 */
	public void setRowCount( int rowcount )
	{
		setIntProperty( "ROWS", rowcount );
		invalidateHTML();	
	}

	/**
	 * Return the column count of this text area.
	 */
	public int getColumnCount()
	{
		return getIntProperty( "COLS" );
	}

	/**
	 * Set the column count of this text area.
	 */
	public void setColumnCount( int columncount )
	{
		setIntProperty( "COLS", columncount );
		invalidateHTML();	
	}

	/**
	 * Get the text in the textarea.
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Set the text in the textarea
	 * 
	 * @param text The string value
	 */
	public void setText( String text )
	{
		setValue( text );
	}
	
	/**
	 * Get the value in the textarea.
	 */
	public String getValue()
	{
		return m_value;
	}

	/**
	 * Set the value in the textarea
	 * 
	 * @param value The string value
	 */
	public void setValue( String value )
	{
		String oldvalue = getValue();

		// A value equal to the current text or current value is ignored, so no event fires.
		// Because m_text is "" when the value is null, setting "" after null is ignored too.
		if ( Misc.equals(m_text, value) || Misc.equals(value, oldvalue) )
			return;

		m_value = value;
		// m_value keeps null while m_text and the "$VALUE" property always hold a string.
		m_text  = value == null ? "" : value;

		setStringProperty( "$VALUE",  m_text );
		// The event carries the raw value, which may be null, not the normalized text.
		firePropertyChangeEvent( "VALUE", oldvalue, value );
		invalidateScript();	
	}

	/**
	 * Return the "submit on change" flag. This will have the edit time effect of setting
	 * the 'onchange' event property to 'document.forms[0].submit()'
	 */
	public boolean getSubmitOnChange()
	{
		return getBoolProperty( "$SUBMITONCHANGE" );
	}

	/**
	 * Set the "submit on change" flag. This will have the edit time effect of setting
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

	public boolean getEmptyStringIsNull()
	{
		return m_emptyStringIsNull;
	}

	public void setEmptyStringIsNull( boolean b )
	{
		m_emptyStringIsNull = b;
	}

	/**
	 * Write the HTML representation of this control.
	 */

	public void generateHTML( String namespace, PrintWriter writer )
		throws IOException, ServletException
	{
		// When generation is disabled nothing is written, not even the closing tag.
		if( !getEnableHTMLGeneration() )
		    return;

		super.generateHTML( namespace, writer );

		//write initial text (outputs '&lt', '&gt', etc. for certain chars)
		
		String value = getValue();

		// A null value writes no body, giving an empty TEXTAREA; the text is escaped so markup in
		// it cannot close the tag early.
		if ( value != null )
			AgpTag.escapeHTML(writer, value);

		writer.println( "</TEXTAREA>" );
	}

	// AgiPageEventListener methods

	public AgiPageSubmitProcessor notifyPostValue( String name, String value )
	{
		if( name != null )
		{
			// With the flag set, an empty or missing posted value is stored as null. A null name
			// means the post is ignored.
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
		// A missing property falls back to "", keeping m_text non-null after deserialization.
		m_text = getStringProperty( "$VALUE" );
		m_value = m_text;

		if ( m_text == null )
			m_text = "";
	}	

	public void generateRepaintScript( String namespace, Writer writer, String objectref )
		throws IOException
	{
		String value = getValue();
		if( value != null )
		    generateAssignment( writer, objectref, "value", value );
	}
}
