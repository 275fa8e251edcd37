package com.syrorio.shr.jspcompiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Maps lines of a Java file that JSPCompilerBase wrote back to the lines of its JSP pages,
 * through the line marks the compiler puts at the end of each line it writes for the page.
 */
public class JspLineNumberUtil
{
	/**
	 * The JSP line, as "page.jsp(line)", of each given Java line (counted from 1); a Java line
	 * that comes from no page line gives the mark of the nearest page line before it, or "".
	 */
	public static String[] getJspSourceLineNumbers(File javaFile, int[] javaLines) throws IOException
	{
		ArrayList lines = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(javaFile),
			JSPCompilerBase.JAVA_SOURCE_CHARSET));
		try {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		} finally {
			in.close();
		}
		String[] result = new String[javaLines.length];
		for (int i = 0; i < javaLines.length; i++) {
			result[i] = "";
			// Starts at the given 1-based line, capped at the file's last line, and walks back to
			// the nearest marked line. A line number of 0 or less gives "".
			for (int n = Math.min(javaLines[i], lines.size()) - 1; n >= 0; n--) {
				String line = (String) lines.get(n);
				// The last occurrence is taken because the mark ends the line. The same text
				// earlier in a line belongs to the page's own code.
				int mark = line.lastIndexOf(JSPCompilerBase.LINE_MARK);
				if (mark >= 0) {
					result[i] = line.substring(mark + JSPCompilerBase.LINE_MARK.length()).trim();
					break;
				}
			}
		}
		return result;
	}
}
