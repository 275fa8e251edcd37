package com.syrorio.shr.page;

import com.syrorio.rt.html.HTML;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.shr.aghttp.AgoIOException;
import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;

/**********************************************************************

Package Name : com.syrorio.shr.page

Module : Generic

Description : AgpTag is for specifying properties without adding a label 

			  AgpTag is rarely used directly. It is usually sub-classed in
			  order to dynamically add one or more properties to a Component.

Comments:

    This class implements the AgiPageControl interface. 
	See the documentation for this Interface for more information.

**********************************************************************/

public class AgpTag implements AgiPageControl, Externalizable, AgiJavaScriptEnhanced, Cloneable
{		
	static final long serialVersionUID = 849895622L;	
			
	/**
	 * UNIT_AUTO - System automatically chooses the unit best suited for size definition
	 * UNIT_PIXEL - Define size in pixels
	 * UNIT_PERCENT - Define size as percentage
	 */
	public static final int UNIT_AUTO	 =0;
	public static final int UNIT_PIXEL	 =1; 
	public static final int UNIT_PERCENT	 =2; 

	
	/** line separator */
	public static final String NEWLINE = System.getProperty("line.separator");			
		
	private static final int STREAM_VERSION_1 = -1;
	private static final int STREAM_VERSION_CUR = -1;	
	
	/**********************************************************************

	AgiPageControl implementation

	**********************************************************************/

	/**
	 * See Interface AgiPageControl.getPrefix()
	 */
	public String getPrefix()
	{
		return "Tag";
	}


	/** 
	 * See Interface AgiPageControl.notifyPageLoaded()
	 */
	public int notifyPageLoaded(AgpPage page, AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException
	{
		// save reference to parent page

		m_Page = page;

		// Same flag value the text component returns from its page-load hook.
		return GENERATE_HTML;
	}

	public AgpPage getPage()
	{
		return m_Page;
	}


	/** 
	 * See Interface AgiPageControl.notifyPageRequestBegin()
	 */
	public void notifyPageRequestBegin(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException
	{

	}


	/** 
	 * See Interface AgiPageControl.notifyPageRequestEnd()
	 */
	public void notifyPageRequestEnd(AgiHttpServletRequest req, AgiHttpServletResponse resp) throws IOException, ServletException
	{

	}


	/**
	 * See Interface AgiPageControl.generateHTML()
	 */
	public  void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException
	{
		if (!getEnableHTMLGeneration())
		{
			return;
		}

		// Runs even when no tag name is set, so subclasses still get their property update.
		updateProperties(namespace);

		if (m_TagName == null || m_TagName.length() == 0) 
		{
			return;
		}

		writer.write('<');
		writer.print(m_TagName);

														// Write the properties

		emitProperties(writer);

		writer.write('>');

		// A successful write clears both HTML and script invalidation flags.
		m_Invalidate = 0;

	}



	/**
	 * Generates the properties as space separated name-value pairs
	 */
	void emitProperties(PrintWriter writer)
	{
		if (m_Properties != null)
		{
			Enumeration props = m_Properties.keys();

			while (props.hasMoreElements()) 
			{					
				String prop = (String) props.nextElement();

				// Properties starting with $ or _ are internal and never written as attributes; an
				// empty key would throw here.
				char   c = prop.charAt(0);

				if (c == '$' || c == '_') 
				{
					continue;
				}

				writer.write(' ');
				writer.print(prop);

				Object value = m_Properties.get(prop);

				// Null or empty values produce a bare attribute name, which is how boolean
				// attributes set through setBoolProperty appear.
				if (value == null) 
				{
					continue;
				}

				String strValue = AgConvert.toString(value);

				if (strValue.length() == 0) 
				{
					continue;
				}

				writer.write('=');
				writer.write('\"');

				escapeHTML(writer, strValue);

				writer.write('\"');
			}
		}		
	}

	/*
	 * Iterate through the string and convert characters that have
	 * special meaning in HTML to the proper escape strings.
	 */	
	public static void escapeHTML(PrintWriter writer, String s)
	{
		int n = s.length();

		for (int i=0;i<n;i++)
		{ 
			char c = s.charAt(i);

			if (c == '&')
			{ 
				writer.print("&amp;");
			}	   
			else if (c == '<')
			{
				writer.print("&lt;");
			}
			else if (c == '>') 
			{
				writer.print("&gt;");
			}
			else if (c == '\"') 
			{
				writer.print("&quot;");
			}
			else 
			{
				writer.write(c);
			}
		}
	}



	/** 
	 * See Interface AgiPageControl.notifyPostValue()
	 */
	public AgiPageSubmitProcessor notifyPostValue(String full_fieldname, String value) throws IOException, ServletException
	{
		return null;
	}



	/** 
	 * See Interface AgiPageControl.notifyPostValues()
	 */
	public AgiPageSubmitProcessor notifyPostValues(String name, String[] values) throws IOException, ServletException
	{
		return null;
	}



	/**********************************************************************

	Public methods

	**********************************************************************/


	/**
	 * Access the tag code for this object
	 */

	public int getTagCode()
	{
		return m_TagCode;
	}

	/**
	 * Set the tag name for this object
	 */

	public void setTagName(String tagname)
	{
		m_TagName = tagname.toUpperCase();		
		m_TagCode = HTML.translateTagCode(tagname);
	}


	/**
	 * Get an Object property value by name
	 *
	 * @param prop name of the property
	 */

	public Object getProperty(String prop)
	{    
		return (m_Properties == null ? null : m_Properties.get(prop));    
	}


	/**
	 * get a String property value by name
	 *
	 * @param name name of the property
	 */

	public String getStringProperty(String name)
	{		
		return AgConvert.toString(getProperty(name));  								
	}




	/**
	 * Get a Bool property value by name
	 *
	 * @param name name of the property
	 * @return boolean.
	 */

	public boolean getBoolProperty(String name)
	{
		
		// Only String values are accepted; another type stored under this name raises
		// ClassCastException. Empty means present and so true; unknown text is false.
		String s = (String) getProperty(name);

		if (s == null)
		{
			return false;
		}
		else  if (s.length() == 0)
		{
			return true;
		}
		else if (s.equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		else if (s.equalsIgnoreCase("FALSE"))
		{
			return false;
		}

		return false;
	}



	/**
	 * Get an integer property value by name. Integer properties can be defined 
	 * either in pixels or in % format. To obtain the unit of the property, 
	 * use getIntPropertyUnit.
	 *
	 * @param name name of the property
	 */

	public int getIntProperty(String name)
	{
		int value = 0;

		String s = (String) getProperty(name);

		if (s == null)
		{
			return 0;
		}

		int len = s.length();

		if (len == 0)
		{
			return 0;
		}

		// A trailing % is stripped, so "50%" reads as 50; use getIntPropertyUnit for the unit. Bad
		// text gives 0.
		if (s.charAt(len - 1) == '%')
		{
			s = s.substring(0, len - 1);   // Strip off % and convert to int
		}

		try 
		{
			value = Integer.parseInt(s);
		}
		catch (NumberFormatException exception) 
		{
			value = 0;
		}

		return value;		
	}


	/**
	 * Get the unit of an integer property. Valid units are UNIT_PIXEL and UNIT_PERCENT.
	 * In the event that the property is not properly formatted, an value of UNIT_PIXEL will 
	 * be returned
	 *
	 * @param name name of the property
	 */
	public int getIntPropertyUnit(String name)
	{
		String s = (String) getProperty(name);

		if (s == null)
		{
			return UNIT_PIXEL;
		}

		int len = s.length();

		if (len == 0)
		{
			return UNIT_PIXEL;
		}


		if (s.charAt(len - 1) == '%')
		{
			return UNIT_PERCENT;
		}

		return UNIT_PIXEL;
	}


	/**
	 * Get a property that is a String Array is stored as a comma separated String.
	 * This is a helper function that will take a property and convert it into a String Array.
	 * Null will be returned if the property is not set.
	 * 
	 * @param name name of the property
	 */

	public String[] getStringArrayProperty(String name)
	{

		String value_string = (String) getProperty(name);
		if (value_string == null) 
		{
			return null;
		}
		
		return parseStringArray(value_string);

	}


	/*  This is a helper function to transform a property that is stored as
		a comma-separated string into an array of int values.
		If the property is not set, null is returned. If one of the
		array elements is not a valid int, the problem element will be set to zero
		without an error
	*/

	public int[] getIntArrayProperty(String name)
	{

		String[] svalues = getStringArrayProperty(name);
		
		if (svalues == null) 
		{
			return null;
		}
		
		// parseStringArray always returns at least one element, so this check never fires for a
		// set property.
		if (svalues.length == 0) 
		{
			return null;
		}


		int[] ivalues = new int[svalues.length];


		for (int i=0;i<svalues.length;i++)
		{
			try
			{
				ivalues[i] = Integer.parseInt(svalues[i]);
			}
			catch (NumberFormatException exception)
			{
				ivalues[i] = 0;
			}
		}

		return ivalues;

	}

	/**
	 * Add an Object property as a name-value pair to the vector.
	 * 
	 * @param prop name of the property
	 * @param value value of the property
	 */

	public boolean setProperty(String prop, Object value) 
	{
		if (m_Properties == null)
		{
			m_Properties = new Hashtable();
		}

		if (prop == null)
		{
			System.out.println("Internal error: prop set to null");
			return false;
		}

		// Special - default to blank property

		if (value == null)
		{
			// A null value is stored as an empty string, since Hashtable rejects null values.
			m_Properties.put(prop, "");
			return true;
		}
		
		m_Properties.put(prop, value);

		return true;		
	}


	/**
	 * Add an integer property as a name-value pair to the vector. Set integer properties 
	 * in pixels (no quotation marks required). Use setIntProperty with three parameters 
	 * if additional units are required. 
     *
	 * @param prop name of the property
	 * @param value value of the property
	 */

	public void setIntProperty(String prop, int value)
	{
		setIntProperty (prop, value, UNIT_PIXEL);
	}

	/**
	 * Add an integer property as a name-value pair to the vector
     *
	 * @param prop name of the property
	 * @param value value of the property
	 * @param unit       UNIT_PIXEL - Set using an integer value representing pixels
	 *                   UNIT_PERCENT - Set using an % based value
	 */

	public void setIntProperty(String prop, int value, int unit)
	{
		
		String s = String.valueOf(value);
		if (unit == UNIT_PERCENT)
		{
			s += "%";
		}
		setProperty(prop, s);
	}

	/**
	 * Add an String property as a name-value pair to the vector
     *
	 * @param prop name of the property
	 * @param value value of the property
	 */

	public void setStringProperty(String prop, String value)
	{

		if (value == null)
		{
			removeProperty(prop);
			return;
		}

		// Unlike setProperty, an empty string removes the property instead of storing it.
		if (value.equals(""))
		{
			removeProperty(prop);
			return;
		}

		setProperty(prop, value);
	}

	/**
	 * Add a boolean property as a name-value pair to the vector. True is equivalent
	 * to the property being set and false is equivalent to the property being absent.
     *
	 * @param prop name of the property
	 * @param value value of the property
	 */

	public void setBoolProperty(String prop, boolean value)
	{

		if (value == true)
		{
			setProperty(prop, "");
		}
		else
		{
			removeProperty(prop);
		}
	}


	/**
	 * Remove a property from the vector.
     *
	 * @param prop name of the property
	 */

	public void removeProperty(String prop)
	{
		if (m_Properties != null)
		{
			m_Properties.remove(prop);
		}
	}



	/**
	 * get an Object property value by name. Null represents an undefined object.
     *
	 * @param prop name of the property
	 */

	public Object getObjectProperty(String prop)
	{    
		return (m_Properties == null ? null : m_Properties.get(prop));    
	}


	/**
	 * Set an object property by name. Null represents an undefined object.
     *
	 * @param prop name of the property
	 */

	public void setObjectProperty(String prop, Object value)
	{    
		if (m_Properties == null)
		{
			m_Properties = new Hashtable();
		}

		// Hashtable throws NullPointerException on a null value or key.
		m_Properties.put(prop, value);
	}


	/**
	 * Allows subclasses to intercept this call at page load time
	 * and load component properties.
	 */
	public void loadProperties()
	{

	}



	/**
	 * Allows subclasses to intercept this call at page request time
	 * and change properties.  Sub-classes must call this superclass
	 * function.
	 *
	 * @param namespace Namespace assigned to this Component
	 */
	public void updateProperties(String namespace)
	{
		if (namespace != null) 
		{
			// form element tag codes
			if (m_TagCode == 5009 || m_TagCode == 5015 || m_TagCode == 5017) 
			{
				setProperty("NAME", namespace);
			}
		}
	}


	/**
	 * notify the Component that its html is invalid and a repaint is necessary.
	 * this has the immediate effect of asking for a repaint update during the
	 * next pass, and the further effect of forcing a "full scan" of the page
	 * by the master namespace generator
	 */
	public void invalidateHTML ()
	{		
		m_Invalidate |= 0x02;
	}

	/**
	 * notify the Component that its javascript is invalid and a repaint is necessary.
	 * this has the immediate effect of asking for a repaint update during the
	 * next pass, and the further effect of forcing a "full scan" of the page
	 * by the master namespace generator
	 */
	public void invalidateScript ()
	{		
		m_Invalidate |= 0x01;
	}


	/**
	 * notify the Component that its html is valid
	*/
	public void validate ()
	{		
		m_Invalidate = 0;
	}



	/**
	 * Return whether this Component should generate any HTML.
	 */
	public boolean getEnableHTMLGeneration()
	{
		return !getBoolProperty("$HIDDEN");
	}



	/**
	 * Sets whether this Component should generate any HTML.
	 */
	public void setEnableHTMLGeneration(boolean enable)
	{
		setBoolProperty("$HIDDEN", !enable);
	}

		

	private String[] parseStringArray(String string)
	{
		int    i = 0;

		int len = string.length();

		StringBuffer buf = new StringBuffer();

		Vector vector = new Vector ();

		for (i = 0; i < len; i++)
		{
			char c = string.charAt(i);

			// Every comma ends a value, so "a,,b" gives three entries with an empty middle one and
			// a trailing comma gives a final empty entry.
			if (c == ',')
			{
				if (buf.length() == 0)
				{
					vector.addElement("");
				}
				else
				{
					vector.addElement(buf.toString());
				}

				buf.setLength(0);
			}
			else
			{
				 buf.append(c);
			}
		}


		// Last value
	
		if (buf.length() == 0)
		{
			vector.addElement("");
		}
		else
		{
			vector.addElement(buf.toString());
		}


		// Turn the vector into a String array

		int arraylen = vector.size();

		String[] array = new String[arraylen];

		for (i = 0; i < arraylen; i++)
		{
		 	array[i] = (String) vector.elementAt(i);
		}

		return array;

	}




/**********************************************************************

 AgiJavaScriptEnhanced implementation

**********************************************************************/


	/**
	 * @return array of javascript function names 
	 *   If none, returns null
	 *
	 */
	public String[] getFunctionNames()
	{
		return null;
	}	


	/**
	 * write the javascript function out to the writer
	 *
	 */
	public void generateFunction(String func, Writer writer) throws IOException
	{
		
	}


	/**
	 * @return array of methods available on this form object.
	 *   If none, returns null
	 *
	 */
	public String[] getMethodNames()
	{
		return null;
	}	


	/**
	 * If the method is handled by one of the above
	 * functions, return the function name here.
	 * otherwise, return null
	 *
	 */
	public String getFunctionNameForMethod(String method)
	{
		return null;

	}





	/**
	 * return the javascript object name that will refer to this
	 * object in javascript. This could be something like 
	 * document.form.elements["{namespace}"], or it could be
	 * something like {namespace}bg.
	 *
	 * If there is no js object, then return null
	 *
	 */
	public String getScriptObjectName(String namespace)
	{
		if (m_TagCode == 5009 || m_TagCode == 5015 || m_TagCode == 5017) 
		{
			return "forms[0].elements[\"" + namespace + "\"]";
		}
		
		return null;
	}

	/**
	 * Did the control's HTML become invalid sometime during the last request?
	 */
   	public boolean isHTMLRepaintPending()
	{		
		// Bit 0x02 marks HTML invalid; any value with it set, alone or with 0x01, counts as an
		// HTML repaint.
		return m_Invalidate >= 0x02;
	}


	/**
	 * Did the control's script become invalid sometime during the last request?
	 */
   	public boolean isJavaScriptRepaintPending()
	{		
		// True only when the script bit alone is set; with the HTML bit also set the HTML repaint
		// covers it.
		return m_Invalidate == 0x01;
	}


	/**
	 * generate any needed java script to repaint the component.
	 * if js is not enabled, then instead write a non-java refresh
	 * method such as document.forms[0].submit().
	 *
	 */
	 public void generateRepaintScript(String namespace, Writer writer, String objectref) throws IOException
	 {

	 }


	/**
	 * generate js in the form
	 *   " {objectref}.{prop}={value};"
	 * to the writer. 
	 */
	protected void generateAssignment(Writer writer, String objectref, String prop, String value) throws IOException
	{
		writer.write(" " + objectref);
		writer.write( "." + prop + "=\"");
		writer.write( value);
		writer.write( "\";");
	}

	 /**
	  * generate any extra variable initialiers for this component. 
	  */
	  public void generateScriptInitializers(String namespace, Writer writer)throws IOException
	{

	}

	/**********************************************************************

	Cloning support

	**********************************************************************/

	/**
	 * Creates a clone of this control. Called by the base container during
	 * a CloneBlock operation.
	 *
	 * @return cloned instance.
	 */
	public AgiPageControl cloneControl()
	{
		try
		{
			AgpTag obj = (AgpTag) clone();
		
			if (m_Properties != null)
			{
				// The property table is copied so the clone's properties can change without
				// touching this one; the values themselves are shared.
				obj.m_Properties = (Hashtable) m_Properties.clone();
			}

			return obj;
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}

	}


	/**********************************************************************

	Java serialization support

	**********************************************************************/

	// cached edit buffer for reuse.

	private transient AgoEditBuffer m_eb;


	/**
	 * Access the editbuffer - override to initialize to
	 * something with a larger initial size. 
	 */

	protected AgoEditBuffer getEditBuffer()
	{
		if (m_eb == null) 
		{
			m_eb = new AgoEditBuffer();
		}

		return m_eb;
	}


	/**
	 * Get the control's stream version number as it appears here.
	 */
	protected short getControlVersion()
	{
		return 1;
	}


    public void writeExternal (ObjectOutput out) throws IOException
    {
		// A negative leading int marks the versioned format; the old format began with a
		// non-negative tag code, which readExternal tells apart.
		out.writeInt(STREAM_VERSION_CUR);                // tag item
				
		out.writeShort(getControlVersion());             // control version
		
		out.writeInt(m_TagCode);

		out.writeObject(m_TagName);        
		
		out.writeObject(m_Properties);             
    }

    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
    {

		m_TagCode = in.readInt();              

		// Old format: the first int is the tag code itself, and the control version is taken as 0.
		if (m_TagCode >= 0) 
		{       			
			m_TagName = (String) in.readObject();                   			

			m_Properties = (Hashtable) in.readObject(); 
			
			// backward compatibility
			m_controlversion = 0;		

			return;        
		}
				
		if (m_TagCode == STREAM_VERSION_1)
		{
			m_controlversion = in.readShort();                          
			
			m_TagCode = in.readInt();              				 

			m_TagName = (String) in.readObject();                   				
				
			m_Properties = (Hashtable) in.readObject(); 

			return;
		}
		

		// Any other negative marker is an unknown stream version and is reported with its positive
		// value.
		throw new AgoIOException(null, PageRsrc.getIC(), PageRsrc.INVALID_STREAM_VERSION, 
			String.valueOf(-m_TagCode), getClass().getName());	
	}
	

	/**********************************************************************

	Private section

	**********************************************************************/


	protected transient short m_controlversion;

	protected transient int m_TagCode = 0;

	protected transient String m_TagName;

	protected transient Hashtable m_Properties;

	// invalidation flag
	transient int m_Invalidate;


	/** Parent Page */
	protected transient AgpPage m_Page;
}
