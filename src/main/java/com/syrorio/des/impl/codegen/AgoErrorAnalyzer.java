package com.syrorio.des.impl.codegen;

import com.syrorio.des.impl.jp.ParseTreeHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Error analyzer.  
 *
 */
class AgoErrorAnalyzer
{
	/**
	 * The generated source is read forward only; m_fileLineNumber counts lines consumed so far, so
	 * lookups must come in non-decreasing line order.
	 */
	private DataInputStream m_in;
	private int m_fileLineNumber;
	private String m_errorMessage;
	/**
	 * Filled by the parse-tree-less search with every public method helper seen up to the error
	 * line, so repeated names can be numbered as overloads.
	 */
	private Vector m_prevMethodNames;
	private int m_lastLineNumber = Integer.MIN_VALUE;
	private String m_lastLine;
	private int m_lastUserLineNumber;

	AgoErrorAnalyzer( DataInputStream in, String errorMsg ) throws IOException
	{
		m_in = in;
		m_errorMessage = errorMsg;
	}

	/**
	 * Builds the error for one compiler line number; calls must not go back to an earlier line
	 * than a previous call, or a RuntimeException is thrown.
	 */
	AgoCompilerError getError( int lineNumber, Object parseTree )
	{
		// We now move forward in the file until we hit the current line number.  If we didn't see
		// any helper strings before the current line number then it is user code.  We first check 
		// for syntax errors to see that we haven't already provided the info or can provide it using 
		// the current line number.  
		
		AgoCompilerError error = new AgoCompilerError();
		error.m_lineNumber = lineNumber;
		
		// Positions the reader and sets m_line and m_lineNumber; a null m_line means no helper
		// context was found and the error is returned as is.
		findUserCode( lineNumber, error, parseTree );
		
		// syntax errors return a null line from findUserCode
		
		if( error.m_line == null )
			return error;
		
		// now that we know where we are in the file, we can figure out what member of what 
		// object the error is on by looking at the current helper strings

		if( error.m_line.indexOf( "// IV_Ag_" ) >= 0 )
			analyzeInstanceVariable( error );
		else if( error.m_line.indexOf( "// PM_Ag_" ) >= 0 )
			analyzePublicMethod( error );
		else if( error.m_line.indexOf( "// ED_Ag_" ) >= 0 )
			analyzeEventDefinition( error );
		else if( error.m_line.indexOf( "// EH_Ag_" ) >= 0 )
			analyzeEventHandler( error );
		else if( error.m_line.indexOf( "// IM_Ag_" ) >= 0 )
			analyzeImports( error );
		else if( error.m_line.indexOf( "// DC_Ag_" ) >= 0 )
			analyzeDeclarations( error );
		else if( error.m_line.indexOf( "// UC_Ag_" ) >= 0 )
			analyzeUserCode( error );

		// If no helper tag matches, the object and property names are left unset.
		return error;
	}

	private void analyzeInstanceVariable( AgoCompilerError error )
	{
		// Everything after the tag to the end of the line is taken as the object name.
		int start = error.m_line.indexOf("IV_Ag_") + ("IV_Ag_").length();

		error.m_objectName = error.m_line.substring( start );
		error.m_propertyName = "Name";
	}

	private void analyzeImports( AgoCompilerError error )
	{
		error.m_objectName = "";
		error.m_propertyName = "Imports";
	}

	private void analyzeDeclarations( AgoCompilerError error )
	{
		error.m_objectName = "";
		error.m_propertyName = "Declarations";
	}

	private void analyzeUserCode( AgoCompilerError error )
	{
		error.m_objectName = "";
		error.m_propertyName = "UserCode";
	}

	private void analyzePublicMethod( AgoCompilerError error )
	{
		int start = error.m_line.indexOf("PM_Ag_") + ("PM_Ag_").length();

		error.m_objectName = "";
		// Relies on m_prevMethodNames from the parse-tree-less search; with a parse tree it is
		// still null and the name comes back unchanged.
		error.m_propertyName = adjustMethodForOverload( error.m_line.substring( start ) );
		
		// prevents user from having to read an extra line of instructions
		error.m_lineNumber++;
	}

	/**
	 * The event name runs from after the tag to the end of the line.
	 */
	private void analyzeEventDefinition( AgoCompilerError error )
	{
		int start = error.m_line.indexOf("ED_Ag_") + ("ED_Ag_").length();

		error.m_objectName = "";
		error.m_propertyName = error.m_line.substring( start );
	}

	/**
	 * Expects "EH_Ag_<object>_Ag_<event>_Ag_"; if either name is empty or a closing "_Ag_" is
	 * missing, the error keeps no object or property. "IM_Ag_" lines are handled by
	 * analyzeImports instead.
	 */
	private void analyzeEventHandler( AgoCompilerError error )
	{
		int start = error.m_line.indexOf("EH_Ag_") + ("EH_Ag_").length();
		int middle = error.m_line.indexOf("_Ag_", start);

		if( middle < 0 || start == middle )
			return;

		int end = error.m_line.indexOf("_Ag_", middle + ("_Ag_").length() );

		if( end < 0 || middle == end )
			return;

		error.m_objectName = error.m_line.substring( start, middle );
		error.m_propertyName = error.m_line.substring( middle + ("_Ag_").length(), end );
		
		// prevents user from having to read an extra line of instructions
		error.m_lineNumber++;
	}

	/**
	 * Parse-tree search: the tree gives the helper string and line base, and the file is read only
	 * to fetch the text of the error line.
	 */
	private void findUserCode( int lineNumber, AgoCompilerError error, Object parseTree )
	{
		String fileLine = null;
		String prevLine = null;
		Object methodNames = null;
		int firstHelperStringLineNumber = 0;
		int helperStringOffset = 0;

		// If we didn't have a parse tree to use, we need to do the old style search

		if( parseTree == null )
		{
			findUserCode( lineNumber, error );
			return; 
		}

		error.m_errorMessage = m_errorMessage;

		// An unknown tree type yields a null m_line, which getError treats as having no helper
		// context.
		if( !( parseTree instanceof ParseTreeHelper ) )
		{
			error.m_line = null;
			error.m_lineNumber = lineNumber;
			return;
		}

		// verify that lineNumber is increasing. We cannot go backwards when reading the file
		// once you read a line you have to pass it.

		if( lineNumber < m_fileLineNumber )
			throw new RuntimeException("Can't go back to previous line number in AgoErrorAnalyzer.");

		ParseTreeHelper pt = (ParseTreeHelper)parseTree;

		// we need a generated helper string and its line offset. The offset will help to 
		// localize the current line in the user section of the generated class

		Object[] foundItem = pt.findItemAtLine(lineNumber, false);

		// Element 0 is the helper name; element 1 an int array whose entry 2 is the line base,
		// used only when entry 1 is not -1.
		String helperString = (String)foundItem[0];
		
		// If we don't have a helper string then we are in the Imports section.

		if( helperString == null )
			helperString = "Imports";

		// translate the current line number into user code
		int[] details = (int[])foundItem[1];
		if( details[1] != -1 )
		{
			// (lineBase) essentially represents the difference between the compiler error line
			// number and the user code line. When you move into a new helper comment, you 
			// noticed that the error line number is always less than the user line number by some
			// constant amount. This is there to correct for that.

			helperStringOffset = details[2];
		}

		// move up in the file until we hit the line that we're searching for
		// we have to go up a line before we read the next one so that prevLine will hold the 
		// line before fileLine. it's possible that this call will cause the whole file to be 
		// read; read errors are ignored

		try
		{
			// Stops exactly on lineNumber, so fileLine is the error line itself; prevLine is kept
			// but not used afterward.
			while( m_fileLineNumber < lineNumber )
			{
				prevLine = fileLine;
				fileLine = m_in.readLine();
				m_fileLineNumber++;
			}
		}
		catch( IOException ioe )
		{}

		// we ran past the line we were looking for 

		if( fileLine != null )
		{
			// Default shift added to the converted line when the tree supplies none in element 2.
			int defaultLineAdjust = 3;
			
			if( (foundItem.length > 2) && (foundItem[2] != null) )
				defaultLineAdjust = ((Integer)(foundItem[2])).intValue();

			// we subtract the line base from the current line number to convert
			// the value to a user code line.  So if we're on line three of section with 
			// base number two, we are on line one in the user's section.

			error.m_lineNumber = lineNumber - helperStringOffset + defaultLineAdjust;
			error.m_line = fileLine;

			// A user-code line has no tag, so one is rebuilt from the helper name for getError to
			// dispatch on.
			if( error.m_line.indexOf( "_Ag_" ) < 0 )
			{
				error.m_line = generateHelperString( helperString, pt);
			}
		
			// -1 is clamped to 0; any other negative result from a positive compiler line becomes
			// -99999.
			if( error.m_lineNumber == -1 )
				error.m_lineNumber = 0;
			else if( error.m_lineNumber < 0 && lineNumber > 0 )
				error.m_lineNumber = -99999;
		}
		else
		{
			// End of file reached before the line: m_line is null and the raw compiler line is
			// kept.
			error.m_line = fileLine;
			error.m_lineNumber = lineNumber;
		}
	}

	/**
	 * Fallback search without a parse tree: scans for the last "_Ag_" helper comment on or before
	 * the error line.
	 */
	private void findUserCode( int lineNumber, AgoCompilerError error )
	{
		// Another error on the line just handled: the reader is already past it, so reuse the result.
		if( lineNumber == m_lastLineNumber && m_fileLineNumber == lineNumber + 1 )
		{
			error.m_lineNumber = m_lastUserLineNumber;
			error.m_line = m_lastLine;
			error.m_errorMessage = m_errorMessage;
			return;
		}

		// verify that lineNumber is increasing. We cannot go backwards when reading the file
		// once you read a line you have to pass it.

		if( lineNumber < m_fileLineNumber )
			throw new RuntimeException("Can't go back to previous line number in AgoErrorAnalyzer.");

		String fileLine = null;
		String helperLine = null;
		String prevLine = null;
		Object methodNames = null;
		int lastHelperStringLineNumber = 0;
		int firstHelperStringLineNumber = 0;
		int helperStringOffset = 0;

		// for finding overloaded methods

		m_prevMethodNames = new Vector();
		
		try
		{
			// Reads one line past lineNumber, so a helper comment just after the error line is
			// also picked up.
			while( m_fileLineNumber < lineNumber + 1 )
			{
				fileLine = m_in.readLine();

				if( fileLine != null && fileLine.indexOf( "_Ag_" ) >= 0 )
				{
					checkForPublicMethod( fileLine, m_prevMethodNames );
					
					prevLine = helperLine;
					firstHelperStringLineNumber = lastHelperStringLineNumber;
					helperLine = fileLine.trim();
					
					// because of the way the helper strings are ordered, this guy will be one 
					// below the current line number in the section of the user code so the lowest 
					// possible value will be one (if you were to try to match the user code to the
					// helper string line number. For instance if the helper string is (3) and you
					// were on the third line you would be on the first line in the user's code)
					lastHelperStringLineNumber = m_fileLineNumber+1;
				}
				m_fileLineNumber++;
			}
		}
		catch( IOException ioe )
		{}

		if( helperLine != null )
		{
			// Can be negative when the last helper read was just after the error line; -1 is
			// mapped to 0 below.
			error.m_lineNumber = lineNumber - lastHelperStringLineNumber;
			error.m_line = helperLine;

			if( error.m_lineNumber == -1 )
				error.m_lineNumber = 0;

			// We're at lineNumber+1 because we advanced for the break condition.  If the
			// previous actual line has a helper comment on it, and we're at 1, chances
			// are that we have an error the occurs at the start of the current method.

			boolean atStartOfUserCode = error.m_lineNumber == 1 && helperLine.indexOf( "UC_Ag_" ) >= 0;

			if( error.m_lineNumber == 0 || atStartOfUserCode ) 
			{
				if( prevLine != null )
				{
					int start = prevLine.indexOf("PM_Ag_");
					
					if( start >= 0 )
					{
						String methodName = prevLine.substring( start + ("PM_Ag_").length() );

						// Prepended to the stored message, so it stays on every later error from
						// this analyzer.
						m_errorMessage = "NOTE: error may possibly refer to previous method, '" + methodName + "'\n" + m_errorMessage;
					}
				}
			}

		}
		else
		{
			// No helper comment was found, so the raw line number and last line read are kept.
			error.m_lineNumber = lineNumber;
			error.m_line = fileLine;
		}

		error.m_errorMessage = m_errorMessage;

		m_lastLineNumber = lineNumber;
		m_lastLine = error.m_line;
		m_lastUserLineNumber = error.m_lineNumber;
	}

	/**
	 * check for public method and add received string to Vector of methods we've seen
	 *
	 * @param pubString		  String that may contain a public method helper string
	 * @param methodVector  Vector to put overload method info
	 *
	 */
	private void checkForPublicMethod( String pubString, Vector methodVector )
	{
		int start = pubString.indexOf("PM_Ag_");

		if( start >= 0 )
			methodVector.addElement( pubString.substring( start + ("PM_Ag_").length() ) );
	}
	
	/**
	 * Check if current method is an overloaded method
	 *
	 * @param methodString String containing code for possible overloaded method
	 * @return The newly adjusted name for the method without simple name colliisons.
	 *
	 */
	private String adjustMethodForOverload( String methodString )
	{
		int numMethods = 0;
		
		if( m_prevMethodNames == null )
			return( methodString );
			
		int len = m_prevMethodNames.size();
		
		for( int i=0; i<len; i++ )
		{
			String methodName = (String) m_prevMethodNames.elementAt( i );
			
			if( methodName.equals( methodString ) )
				numMethods++;
		}
		
		if( numMethods <= 1 )
			return( methodString );
		else
		{
			return( methodString + "[" + numMethods + "]" );
		}
	}
	
	/**
	 * Rebuilds the tag text getError looks for; a helper with no scriptable for it is treated as a
	 * public method.
	 */
	private String generateHelperString( String helperString, ParseTreeHelper pt)
	{
		Object item = null;
		String type;
		String scriptableName;
		
		if( helperString.equals("Imports") )
			type = "IM_Ag_";
		else if( helperString.equals("Declarations") )
			type = "DC_Ag_";
		else
		{
			AgiScriptable referenceItem = (AgiScriptable) pt.getScriptableFromEvent( helperString );
			
			if( referenceItem == null )
			{
				type = "PM_Ag_" + helperString;
			}
			else
			{
				scriptableName = referenceItem.getName();
				type = "EH_Ag_" + scriptableName + "_Ag_" + helperString + "_Ag_";
			}
		}
		
		return( "// " + type );
	}
}
