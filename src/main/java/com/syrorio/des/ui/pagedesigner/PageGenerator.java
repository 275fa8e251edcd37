package com.syrorio.des.ui.pagedesigner;

import com.syrorio.des.impl.codegen.AgoCodeGenerator;
import com.syrorio.rt.html.HTMLScanner;
import com.syrorio.rt.html.HTMLScannerListener;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.CharBuffer;
import com.syrorio.rts.rtsutil.PvIdentifierManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Generates the class of a page from its metadata (see PageDirConverter): a page of the page
 * runtime (com.syrorio.shr.page.AgpPage) with a control for each programmable tag of its HTML
 * source ("Source"; a tag with $PROGRAMMABLE and $NAME), which the runtime's page loader looks
 * up by that name when it loads the source.
 */
public class PageGenerator extends AgoCodeGenerator
{
	public PageGenerator()
	{
	}

	protected String getBaseClassName()
	{
		return "com.syrorio.shr.page.AgpPage";
	}

	protected String getObjectTypeName()
	{
		return "page";
	}

	/**
	 * A page has no bound values for an expression to read.
	 */
	public String getValueSyntax(String name, int colID, String type, Object entry)
	{
		throw new IllegalStateException("A page has no value " + colID + " of " + name);
	}

	/**
	 * A page whose metadata holds no WHOLECODE gets its class generated whole: the preamble, the
	 * class and its controls (addGeneratedCode).
	 */
	public String[] generateJavaFile(AgMetaData meta, boolean useWholeFile) throws Exception
	{
		if (useWholeFile && meta.findChild("WHOLECODE", null, null) != null)
			return super.generateJavaFile(meta, true);
		m_meta = meta;
		m_name = meta.getStringValue("Name");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		m_out = new PrintStream(bos, true, "UTF-8");
		putPreamble(meta.getStringValue("PackageName", ""));
		println("public class " + m_name + " extends " + getBaseClassName() + " // generated codes: do not edit");
		beginBlock();
		addGeneratedCode();
		endBlock();
		m_out.close();
		return generateJavaFile(meta, (Object)bos.toString("UTF-8"));
	}

	/**
	 * A page refers to no files of the database: its controls are classes of the page runtime.
	 */
	public void downloadReferencedFiles(AgMetaData meta, int referencedFileFlags) throws Exception
	{
	}

	/**
	 * The page's controls: a field for each programmable tag of the source, of the control class
	 * the tag stands for, given to the page under its name in the constructor.
	 */
	public void addGeneratedCode() throws Exception
	{
		final Vector names = new Vector();
		final Vector classes = new Vector();
		String source = m_meta.getStringValue("Source", "");
		new HTMLScanner().scanHTML(new CharBuffer(source.toCharArray(), source.length()), new HTMLScannerListener()
		{
			public void onChar(HTMLScanner scanner, int beginpos, int endpos, char c)
			{
			}

			public void onTag(HTMLScanner scanner, int beginpos, int endpos, int tagcode)
			{
				CharBuffer name = scanner.getProperty("$NAME");
				if (scanner.getProperty("$PROGRAMMABLE") == null || name == null || names.contains(name.toString()))
					return;
				String cls = getControlClass(scanner.getTagName().toString(), scanner.getProperty("TYPE"));
				if (cls != null)
				{
					names.addElement(name.toString());
					classes.addElement(cls);
				}
			}
		});
		String[] fields = new String[names.size()];
		for (int i = 0; i < fields.length; i++)
		{
			String name = (String)names.elementAt(i);
			fields[i] = (PvIdentifierManager.isValidJavaIdentifier(name) == 0) ? name : "control" + i;
			println(classes.elementAt(i) + " " + fields[i] + " = new " + classes.elementAt(i) + "();");
		}
		println();
		println("public " + m_name + "()");
		beginBlock();
		for (int i = 0; i < fields.length; i++)
			println("setControl(\"" + names.elementAt(i) + "\", " + fields[i] + ");");
		endBlock();
	}

	/**
	 * @return the control class of the page runtime for a tag (and its TYPE), or null
	 */
	private static String getControlClass(String tag, CharBuffer typeProperty)
	{
		String type = (typeProperty == null) ? "text" : typeProperty.toString();
		String cls = null;
		if (tag.equalsIgnoreCase("INPUT"))
		{
			if (type.equalsIgnoreCase("CHECKBOX"))
				cls = "AgpButtonCheck";
			else if (type.equalsIgnoreCase("RADIO"))
				cls = "AgpButtonRadio";
			else if (type.equalsIgnoreCase("SUBMIT") || type.equalsIgnoreCase("RESET") || type.equalsIgnoreCase("BUTTON"))
				cls = "AgpButtonText";
			else if (type.equalsIgnoreCase("IMAGE"))
				cls = "AgpButtonImage";
			else if (type.equalsIgnoreCase("FILE"))
				cls = "AgpFileUpload";
			else
				cls = "AgpTextField";
		}
		else if (tag.equalsIgnoreCase("TEXTAREA"))
			cls = "AgpTextArea";
		else if (tag.equalsIgnoreCase("SELECT"))
			cls = "AgpChoice";
		else if (tag.equalsIgnoreCase("IMG"))
			cls = "AgpImage";
		else if (tag.equalsIgnoreCase("SPAN") || tag.equalsIgnoreCase("A") || tag.equalsIgnoreCase("DIV"))
			cls = "AgpLabel";
		return (cls == null) ? null : "com.syrorio.shr.page." + cls;
	}
}
