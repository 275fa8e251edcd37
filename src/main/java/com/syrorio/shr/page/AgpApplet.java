package com.syrorio.shr.page;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

/**
 * AgpApplet is an object that renders as an applet.
 *
 * When the plug-in is used, an OBJECT tag is generated for MSIE browsers and
 * an EMBED tag for Mozilla browsers; otherwise the default HTML is generated.
 *
 */
public class AgpApplet extends AgpObject
{
	static final long serialVersionUID =  -3669704329322781238L;

	public String getPrefix() { return "Applet"; }
	/**
	 * If true, will generate OBJECT or EMBED markup for the Java plug-in
	 * on browsers that support it.
	 */
	public boolean getUsePlugIn()
	{
		return getBoolProperty("$USEPLUGIN");
	}
	/**
	 * If true, will generate OBJECT or EMBED markup for the Java plug-in
	 * on browsers that support it.
	 */
	public void setUsePlugIn(boolean usePlugIn)
	{
		setBoolProperty("$USEPLUGIN", usePlugIn);
	}
	
	private static final String [] objectAttrList = new String [] {
		"ALIGN",
		"HEIGHT",
		"HSPACE",
		"TITLE", 
		"VSPACE",
		"WIDTH"
	};
	private static final int objectAttrCount = objectAttrList.length;
	
	private static final String [] objectParamList = new String [] {
		"ARCHIVE",
		"CODE",
		"CODEBASE",
		"OBJECT",
		"MAYSCRIPT"
	};
	private static final int objectParamCount = objectParamList.length;
	

	@SuppressWarnings("deprecation")
	public void generateHTML(String namespace, PrintWriter writer) throws IOException, ServletException
	{
		String userAgent = m_Page.getUserAgent();
		boolean bUsePlugIn = getUsePlugIn();
		// MSIE is tested first because MSIE user agents also contain "Mozilla". Those agents get
		// an OBJECT tag, and other Mozilla agents get an EMBED tag.
		if (bUsePlugIn && userAgent.indexOf("MSIE") != -1)
		{
			// Init and generate params w/ APP type
			writer.write(PageRsrc.getString(PageRsrc.ACTIVATOR_OBJECT_TAG_BEGIN));
			
			//get necessary attributes
			for (int i = 0 ; i < objectAttrCount; i++){
				// Only attributes that are set and have a string value are written, as NAME=value
				// without quotes.
				if (getProperty(objectAttrList[i]) != null)
				{
					String val = getStringProperty(objectAttrList[i]);
					if (val != null) {
						writer.write(' ');
						writer.write(objectAttrList[i]);
						writer.write('=');
						writer.write(val);
					}
				}
			}
			writer.write('>');
			
			//get necessary params
			String paramFormat = PageRsrc.getString(PageRsrc.OBJECT_PARAM_TAG);
			// Each PARAM fills the two-argument format from resource 15 with a name and a value.
			// The first PARAM is always the type.
			String [] paramFormatArgs = new String[2];
			AgoEditBuffer eb = new AgoEditBuffer();
			eb.reset(paramFormat);
			paramFormatArgs[0] = "type";
			paramFormatArgs[1] = PageRsrc.getString(PageRsrc.ACTIVATOR_OBJECT_TAG_TYPE);
			eb.translateBuffer(paramFormatArgs);
			writer.write(eb.toString());
			for (int i = 0; i < objectParamCount; i++){
				if (getProperty(objectParamList[i]) != null)
				{
					// The buffer is reset to the raw format before each parameter, so every
					// translation starts from the unfilled format.
					eb.reset(paramFormat);
					paramFormatArgs[0] = objectParamList[i];
					paramFormatArgs[1] = getStringProperty(objectParamList[i]);
					eb.translateBuffer(paramFormatArgs);
					writer.write(eb.toString());
				}
			}
			
			//get custom <param>
			emitParams(namespace, writer);
			// Emit close
			writer.write(PageRsrc.getString(PageRsrc.ACTIVATOR_OBJECT_TAG_END));
		} else if (bUsePlugIn && userAgent.indexOf("Mozilla") != -1)
		{
			// Init and generate inner params w/ APP type
			writer.write(PageRsrc.getString(PageRsrc.ACTIVATOR_EMBED_TAG_BEGIN));
			// Emit attributes and params
			emitProperties(writer);
			writer.write(PageRsrc.getString(PageRsrc.ACTIVATOR_EMBED_TAG_PLUGINSPAGE));
			// Emit closing bracket
			writer.write('>');
		} else
		{
			// Without the plug-in, or for other browsers, the default object markup is used.
			super.generateHTML(namespace, writer);
		}
	}

}
