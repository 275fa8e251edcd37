package com.syrorio.des.impl.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.shr.util.CompileCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Generates a form through AgoCodeGeneratorForm; the designer's own code generators are not in
 * the build, so the two classes below stand for the form's (they answer only what the designer
 * would: its name, base class and children).
 */
public class AgoCodeGeneratorTest
{
	static String g_descDir;

	public static class FormCodeGen extends AgoCodeGenContainer
	{
		protected boolean childNeedsPropertyInit(AgMetaData child) { return false; }
		protected boolean childNeedsDeclaration(AgMetaData child) { return true; }
		protected void outputAddChild(String indent, String name, AgMetaData child, String cname, PrintStream out) { }
		protected String getTempName(int tempcount) { return "temp" + tempcount; }
		protected int getDescInfoID() { return 1; }
		protected String getDescFileDirectory() { return g_descDir; }
		protected String getDescFileName() { return "Form.desc"; }
		public void outputPropertyInit(String pad, String varName, String propName, PrintStream out) { }
	}

	static class FormGenerator extends AgoCodeGeneratorForm
	{
		FormGenerator(CompileCache cache) { super(cache); }
		protected String getBaseClassName() { return ""; }
		protected String getObjectTypeName() { return "form"; }
		public void addGeneratedCode() { }
	}

	/** Generates the Java file of a form, with a description of the form type in a new folder. */
	private static String[] generateForm(AgMetaData meta) throws Exception
	{
		File dir = Files.createTempDirectory("cgform").toFile();
		g_descDir = dir.getPath();
		FileWriter w = new FileWriter(new File(dir, "Form.desc"));
		w.write("Desc { Form { ID = 1 Events { } Methods { } Properties { } SimpleProperties { } } }\n");
		w.close();
		return new FormGenerator(new CompileCache(new File(dir, "cache").getPath())).generateJavaFile(meta, (Object) null);
	}

	@Test
	public void generatesAFormAndMapsAnErrorInItsMethodBackToTheMethod() throws Exception
	{
		AgMetaData meta = MetaDataParser.parseString(
			"FORM { Name = \"MyForm\" PackageName = \"forms\" CodeGenClass = \"" + FormCodeGen.class.getName() + "\"\n" +
			"  CODE { Methods { Name = \"total\" Visibility = \"public\" Type = \"int\" Code = \"return 42;\" } } }", null, null);

		String[] out = generateForm(meta);
		assertEquals("forms.MyForm", out[1]);
		List lines = Files.readAllLines(new File(out[0]).toPath());
		assertTrue(lines.contains("package forms; // generated codes : do not edit"));
		int decl = lines.indexOf("\tpublic int total()");
		assertEquals("\t// PM_Ag_total", lines.get(decl + 1));
		assertEquals("\t\treturn 42;", lines.get(decl + 3));

		// a compiler error on "return 42;" is the method's line 3 (signature, brace, code)
		AgoErrorAnalyzer ea = new AgoErrorAnalyzer(new DataInputStream(new FileInputStream(out[0])), "bad");
		AgoCompilerError e = ea.getError(decl + 4, null);
		assertEquals("total", e.m_propertyName);
		assertEquals(3, e.m_lineNumber);
	}

	@Test
	public void childWithANameThatIsNoIdentifierIsDeclaredUnderItsFixedName() throws Exception
	{
		String cg = FormCodeGen.class.getName();
		AgMetaData meta = MetaDataParser.parseString(
			"FORM { Name = \"MyForm\" PackageName = \"forms\" CodeGenClass = \"" + cg + "\"\n" +
			"  CHILD { Name = \"first name\" ClassName = \"java.lang.String\" CodeGenClass = \"" + cg + "\" } }", null, null);

		String[] out = generateForm(meta);
		List lines = Files.readAllLines(new File(out[0]).toPath());
		assertTrue(lines.toString(), lines.contains("\tpublic java.lang.String\tfirst_name; \t// IV_Ag_first name"));
	}

	@Test
	public void errorInAnImportIsReportedOnTheImports() throws Exception
	{
		byte[] src = "package forms;\n// IM_Ag_\nimport shop.Missing;\n".getBytes();
		AgoErrorAnalyzer ea = new AgoErrorAnalyzer(new DataInputStream(new ByteArrayInputStream(src)), "bad");
		assertEquals("Imports", ea.getError(3, null).m_propertyName);
	}
}
