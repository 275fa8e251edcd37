/*
 * Writes a JSP page that uses a jsp:plugin action and checks that the compiler from JSPCUtil
 * refuses it with a JspTranslationException. The message must give the file name, the line and the
 * tag text.
 */
package com.syrorio.shr.jspcompiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JSP compiler as the WAR deployers call it.
 */
public class JSPCompilerBaseTest
{
	/**
	 * Each test gets a fresh folder, removed afterwards, which also serves as the compiler's root.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@Test
	public void anActionOutsideJsp12IsRefusedWithItsLine() throws Exception
	{
		File page = new File(m_dir.getRoot(), "plugin.jsp");
		// The plugin tag sits on the third line, which is the "(3)" the message must cite.
		Files.write(page.toPath(), "<html>\n<body>\n<jsp:plugin type=\"applet\" code=\"A.class\"/>\n</body>\n".getBytes("ISO-8859-1"));
		try {
			JSPCUtil.createJSPCompiler(m_dir.getRoot(), getClass().getClassLoader(), null)
				.compile(new PrintWriter(new StringWriter()), "plugin_jsp", page);
			fail("compiled");
		} catch (JSPCompilerBase.JspTranslationException e) {
			assertEquals("plugin.jsp(3): action not supported: <jsp:plugin type=\"applet\" code=\"A.class\"/>", e.getMessage());
		}
	}
}
