/*
 * Reads compiler output one line at a time from a shared buffered reader and turns matching lines
 * into AgoCompilerError objects. A line matches when it has a line-number prefix, then digits,
 * then a suffix, then an optional message prefix. The match fills the file-name, line-number and
 * message fields. Each findNextError call resumes where the previous one stopped, so repeated
 * calls walk through the errors in order. Non-Visigenic patterns come from the compiler options
 * file named in the COMPILER preferences, and that file is re-read for every line. The first four
 * non-empty lines are kept so that output with no recognisable error can still be reported.
 */
package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Preferences;
import com.syrorio.rt.util.StringMisc;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class CompilerOutputParser
{
	private File m_javaFile;
	private String m_faultyJavaFileName, m_compilerType;
	private BufferedReader m_stream;
	private String m_errorMessage;
	private int m_lineNumber;
	private String m_output;
	/**
	 * Counts non-empty lines seen by the parsing overloads; only the first four are appended to
	 * m_output.
	 */
	private int m_outputLines;
	private AgoRsrcMgr m_IC;

	public CompilerOutputParser(String compilerType,
										 DataInputStream dataInputStream,
										 File javaFile,
										 AgoRsrcMgr IC)
	{
		this(compilerType, dataInputStream, javaFile);
		m_IC = IC;
	}

	public CompilerOutputParser(String compilerType,
										 Reader javaReader,
										 File javaFile,
										 AgoRsrcMgr IC)
	{
		this(compilerType, javaReader, javaFile);
		m_IC = IC;
	}

	public CompilerOutputParser(String compilerType,
										 DataInputStream dataInputStream,
										 File javaFile)
	{
		this(compilerType, new InputStreamReader(dataInputStream), javaFile);
	}

	public CompilerOutputParser(String compilerType,
										 Reader compilerOutput,
										 File javaFile)
	{
		m_compilerType = compilerType;
		m_stream = new BufferedReader(compilerOutput);
		m_errorMessage = null;
		// Stays -1 until a line matches, after which it holds the last parsed line number.
		m_lineNumber = -1;
		m_javaFile = javaFile;
		m_faultyJavaFileName = null;
		m_output = "";
		m_outputLines = 0;
	}

	public AgoCompilerError findNextError(Object DataModel) throws IOException, AgoException
	{
		String s;
		AgoCompilerError THERE_IT_IS;

		for(;(s = m_stream.readLine()) != null; )
		{
			if (s.equals(""))
				continue;

			if (m_outputLines++ < 4)
				m_output += s + '\n';

			System.out.println(s);
			if( parseLine(s) )
			{
				THERE_IT_IS = getCompilerError(DataModel);
				if (THERE_IT_IS.m_lineNumber == -99999)
				{
					// Preserve the previous behavior
					THERE_IT_IS.m_errorMessage = s;
				}
				return THERE_IT_IS;
			}
		}
		// The stream ended without a match, so the buffered head of the output becomes the
		// message; clearing it makes the next call return null.
		if (!StringMisc.isEmpty(m_output))
		{
			AgoCompilerError ace = new AgoCompilerError();
			ace.m_errorMessage = m_output;
			m_output = "";
			return ace;
		}
		return null;
	}

	public AgoCompilerError findNextError(boolean popup)
		throws IOException, AgoException
	{
		// With popup the output is parsed for a located error; without it the whole remaining
		// stream is gathered into one message and nothing is parsed.
		if (popup)
			return findNextError();

		String s;
		while ((s = m_stream.readLine()) != null)
		{
			if (s.equals(""))
				continue;

			// Dump everything into m_output
			m_output += s + '\n';
		}
		if (!StringMisc.isEmpty(m_output))
		{
			AgoCompilerError ace = new AgoCompilerError();
			ace.m_errorMessage = m_output;
			m_output = null;
			return ace;
		}
		return null;
	}


	public AgoCompilerError findNextError() throws IOException, AgoException
	{
		String s;
		for(;(s = m_stream.readLine()) != null; )
		{
			if (s.equals(""))
				continue;

			if (m_outputLines++ < 4)
				m_output += s + '\n';

			if( parseLine(s) )
			{
				AgoCompilerError ace = new AgoCompilerError();
				ace.m_faultyJavaFileName = m_faultyJavaFileName;
				ace.m_line = Integer.toString(m_lineNumber);
				ace.m_errorMessage = m_errorMessage;
				return ace;
			}
		}
		return null;
	}

	private AgoCompilerError getCompilerError(Object DataModel) throws IOException, AgoException
	{
		if(m_compilerType.equals("Visigenic"))
		{	// No error analysis for Visigenic; just pass the message and line on
			m_lineNumber -= 3; // Visigenic line numbers are offset by three

			AgoCompilerError ace = new AgoCompilerError();

			ace.m_errorMessage = m_errorMessage;
			ace.m_lineNumber = m_lineNumber;
			return ace;
		}

		DataInputStream javaFile = null;

		try
		{
			javaFile =
				new DataInputStream(new BufferedInputStream(new FileInputStream(m_javaFile)));
			AgoErrorAnalyzer ea = new AgoErrorAnalyzer(javaFile, m_errorMessage);
			// The analyzer works from the generated source file plus the message, and the finally
			// block closes that file whether or not getError throws.
			return ea.getError(m_lineNumber, DataModel);
		} finally {
			if (javaFile != null) {
				try {
					javaFile.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	private boolean parseLine(String s) throws AgoException
	{
		/**
		  * We're looking for one of two patterns.
		  *      <package dir><classname>:<line number>: <error=message>
		  * or
		  *      C:\TEMP\_COMPILE_\com\sssw\des\IDE\IdePropertySheet.java:35:
		  *      setValue(int,java.lang.Object) in java.beans.PropertyDescriptor cannot be applied to (java.lang.String,com.syrorio.util.AgoStack.RsrcInfo)
		  */
		if (m_compilerType.equals("Visigenic") && parseLine(s, ".idl:", ": ", null))
			return true;

		// A Visigenic line that misses the ".idl:" pattern still falls through to the configured
		// patterns below.
		AgMetaData prefs = Preferences.getPreferences("COMPILER");

		AgMetaData md=null;
		try{
			md= MetaDataParser.fromFile(prefs.getStringValue("CompilerOptions"));
			prefs = md.getFirstChild();
		}
		catch ( Exception e )
		{
			throw new RuntimeException( e.getMessage() );
		}

		// Walks the top-level entries until one's Name equals the compiler type; its first child
		// holds the three pattern strings, and no matching entry means no match.
		while(!prefs.getStringValue("Name").equals(m_compilerType))
			if((prefs = prefs.getNextMetaData()) == null)
				break;

		if(prefs != null)
			prefs = prefs.getFirstChild();

		return prefs == null ? false : parseLine(s, prefs.getStringValue("LineNumPrefix"), prefs.getStringValue("LineNumSuffix"),prefs.getStringValue("MessagePrefix"));
	}

	private boolean parseLine(String line, String lineNumPrefix,
									  String lineNumSuffix, String messagePrefix)
		throws AgoException
	{
		int i = line.indexOf(lineNumPrefix);
		if (i < 0) {
			return false;
		}

		// The file name runs from the start of the line up to the prefix; for
		// "C:\TEMP\Foo.java:35: bad" with prefix ".java:" it is "C:\TEMP\Foo".
		m_faultyJavaFileName = line.substring(prevIndexOf(line, '\n', i) + 1, i);

		// Only raised when both a source file and a resource manager were supplied and the
		// reported file, plus ".java", differs from it.
		if (null != m_javaFile && !m_javaFile.toString().equals(m_faultyJavaFileName + ".java") && null != m_IC)
		{
			throw new AgoException(m_IC.getString(CgStrings.ERROR_IN_OTHER_FILE) + line);
		}

		i += lineNumPrefix.length();
		while (i < line.length() && line.charAt(i) == ' ') i++;
		int i1, i2;
		i1 = i;
		while (i1 < line.length() && "0123456789,".indexOf(line.charAt(i1)) >= 0) i1++;
		if (i == i1 || !line.substring(i1).startsWith(lineNumSuffix))
			return false;

		i2 = i;
		while (i2 < line.length() && "0123456789".indexOf(line.charAt(i2)) >= 0) i2++;
		m_lineNumber = Integer.parseInt(line.substring(i,i2));
		// Continuing the example with suffix ":" and no message prefix, the line number is 35 and
		// the message is "bad" after trimming.
		i = i1 + lineNumSuffix.length();
		if (messagePrefix != null)
		{
			i1 = line.indexOf(messagePrefix, i);
			if (i1 < 0)
				return false;

			i = i1 + messagePrefix.length();
		}

		m_errorMessage = line.substring(i).trim();
		return true;
	}

	/**
	 * Scans backward from the given index inclusive; -1 when absent, so adding one gives the start
	 * of the string.
	 */
	private int prevIndexOf(String s, char c, int from)
	{
		for(int i=from;i>=0;i--)
			if(s.charAt(i)==c)
				return i;

		return -1;
	}

}
