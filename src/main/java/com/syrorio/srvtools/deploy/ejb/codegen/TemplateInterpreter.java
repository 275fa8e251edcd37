package com.syrorio.srvtools.deploy.ejb.codegen;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
This class is responsible for taking an input template, executing it,
and writing the result to the output stream.

The input template may have the following specializations:
1. Variable names between a pair of variable characters (#name#) are
   substituted by properties of the current node of the specified
   WalkupTree
2. Keywords, delimited by keyword characters (%keyword arg%), control
   flow such as looping and executing conditionally
3. Procedures are defined with the procedure definition character and
   run with the procedure call character, with a parameter passed in.
4. A backslash writes the following character as is, so a quote
   character preceded by a backslash does not begin a quoted string
5. Otherwise, text is written directly as is to the output.

Types of flow control include:

%foreach name%...%end%
Execute the directives between the foreach and end once for
each child with the name name.

%with childname%...%end%
Execute the directives between the with and end in the context
of the first child named childname.

%switch variable% %case exp%text%end% ... %case%text%end% %end%
Execute the text of the case whose expression is equal to the value
of the specified variable.  The last case has no expression; it is the
default and is executed when no other case matched.

%if name%text%end% %elseif name2%text2%end% %else%text3%end%
Executes the first of text, text2 or text3 whose test passes and skips
the others by counting block levels.  The else part is required.
The test used for each statement is whether the name specified
has a value substituted for it.

%notif name%text%end%
If the name has no value, then execute text, otherwise don't.

$procname paramname$text$endproc$
Defines a procedure.  When it is called, text is executed with the
parameter variable set to the value passed in.

If a procedure parameter hides an existing variable value of the same name,
the hidden value is overwritten by the parameter and restored after the
procedure is done.

@procname paramval@
Calls procname, passing in paramval for the parameter of the procedure.
Variables within paramval are substituted before the call.
*/

public class TemplateInterpreter 
{
	public static final char VARIABLE_CHAR='#';
	public static final char KEYWORD_CHAR='%';
	public static final char PROCCALL_CHAR='@';
	public static final char PROCDEF_CHAR='$';
	
	public static final String FOREACH="foreach";
	public static final String WITH="with";
	public static final String SWITCH="switch";
	public static final String CASE="case";
	public static final String IF="if";
	public static final String NOTIF="notif";
	public static final String ELSE="else";
	public static final String ELSEIF="elseif";
	public static final String END="end";
	public static final String ENDPROC="endproc";
	
	private static final int FOREACH_CHAR = 'f';
	private static final int WITH_CHAR = 'w';
	private static final int SWITCH_CHAR = 's';
	private static final int CASE_CHAR = 'c';
	private static final int IF_CHAR = 'i';
	private static final int NOTIF_CHAR = 'n';
	private static final int END_CHAR = 'e';
    private static final int SINGLEQUOTE_CHAR              = '\'';
    private static final int DOUBLEQUOTE_CHAR              = '\"';
    private static final int BACKSLASH_CHAR                = '\\';

    private static final int PARENT_TO_CHILD      =  0;
    private static final int SIBLING_TO_SIBLING   =  1;
    private static final int CHILD_TO_PARENT      =  2;

	private OutputStream m_output;
    private byte[] m_templateByteArray;
    private WalkupTree m_currentNode;
    private int m_currentPosition;
	private HashMap m_identifiers;
	private HashMap m_procDefs;
	private int m_blockLevel;
	private boolean m_inDoubleQuotes;
	private boolean m_quoteNext;
	
	private String[] m_scratchPair;
	
	/**
	 * The root node's properties are loaded as variables right away, so they are visible from the
	 * first template character.
	 */
	public TemplateInterpreter(OutputStream output, WalkupTree inputTree)
	{
		m_output=output;
		m_identifiers=new HashMap(23);
		m_procDefs = new HashMap(23);
		m_scratchPair = new String[2];
		m_currentPosition=0;
		setCurrentNode(inputTree, PARENT_TO_CHILD);
	}
	
	
	/**
	 * Reads the whole template into memory first, because loops, procedures and skips jump back
	 * and forth by byte position.
	 */
	public boolean doIt(InputStream templateStream)
	{
        try
        {
    	    ByteBufferOutputStream bbos = new ByteBufferOutputStream();

    		for (int c=templateStream.read(); c != -1 ; c=templateStream.read() )
    		{
    		    bbos.write(c);
    		} 

    		m_templateByteArray = bbos.toByteArray();
    		doIt();
    		
    		// A nonzero level after the run means more blocks were opened than closed, but the run
    		// still counts as a success.
    		if (m_blockLevel != 0)
    		    System.out.println("TemplateInterpreter - unbalanced blocks in file. Extra blocks: " + m_blockLevel);                	
    		
    		return true;
			}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			return false;
		}
	}
	
	/*
	* Method to inefficiently parse a string that was generated
	* not by a foreach expression, but by another instruction in the
	* parent template
	*/
	private void doIt(String doMe)
	{
	    // Position and buffer are saved and restored so the outer template resumes exactly where
	    // it was after the string is expanded.
	    byte[] saved = m_templateByteArray;
	    int savedPosition = m_currentPosition;
	    m_templateByteArray = doMe.getBytes();
	    m_currentPosition = 0;
	    doIt();
	    m_templateByteArray = saved;
	    m_currentPosition = savedPosition;
	}
	
	/**
	 * Runs from the current position until the end of input or until an end, endproc or proc-call
	 * end keyword returns true. That return is how a block body hands control back to its caller.
	 */
	private void doIt()
	{
	    
	    String meth = "doIt(): ";
	    
		try
		{
			for (int c=getNextChar(); c != -1 ; c=getNextChar() )
			{
			    
				// A character after a backslash is written as text even if it is a delimiter; outside
				// double quotes the backslash itself is not written.
				if (m_quoteNext)
				{
					m_quoteNext = false;
					handleText(c);
				}
				else if (m_inDoubleQuotes)
				{
				    if (c==DOUBLEQUOTE_CHAR) 
				    {	
				        m_inDoubleQuotes=false;
				    }	
				    else if (c==BACKSLASH_CHAR)
				    {
				        m_quoteNext=true;
				    }
				    handleText(c);
				    
				}	
				else 
				{
					switch(c)
					{
						case VARIABLE_CHAR:
							handleVariableChar();
						break;
						case KEYWORD_CHAR:
							if (handleKeywordChar())
							{
							    return;
							}    
						break;
						case PROCCALL_CHAR:
							if (handleProcCall())
							{
							    return;
							}
						break;
						
						case PROCDEF_CHAR:
							if (handleProcDef())
							{
							    return;
							}
						break;
																	
						case BACKSLASH_CHAR:
							m_quoteNext=true;
						break;
						
						case DOUBLEQUOTE_CHAR:
							m_inDoubleQuotes=true;
							handleText(c);
						break;
												
						case SINGLEQUOTE_CHAR:
							// A character literal such as 'x' or '\x' is copied whole, so a quote
							// or delimiter inside it is not read as syntax. Example: for '\'' the
							// four characters are written and the position moves three ahead.
							int pos=getCurrentPosition();
							char c1=getCharAt(pos);
							char c2=getCharAt(pos+1);
							char c3=getCharAt(pos+2);
							if (c1 == BACKSLASH_CHAR && c3 == SINGLEQUOTE_CHAR)
							{
							    handleText(c);
							    handleText(c1);
						        handleText(c2);
						        handleText(c3);
						        setCurrentPosition(pos + 3);
							}
							else
							{
							    if (c1 != BACKSLASH_CHAR && c2 == SINGLEQUOTE_CHAR)
							    {
							        handleText(c);
							        handleText(c1);
							        handleText(c2);
		                            setCurrentPosition(pos+2);
							    }
							    else
							    {
							        // A lone single quote with no literal shape is written as
							        // plain text.
							        handleText(c);
							    }
								                        
							}
						break;
						
						default:
							 handleText(c);
						break;
					}
				} 
			}
		}
		catch (RuntimeException e)
		{
		    throw e;
		}
		catch (Exception e)
		{		    
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
	}
	
	private void beginBlock()
	{
	    m_blockLevel++;	    
	}
	
	/**
	 * The level never drops below zero, so extra ends cannot make it negative.
	 */
	private void endBlock()
	{
	    if (m_blockLevel > 0)
	        m_blockLevel--;
	}
	
	/*
	* Skips to the matching end-block character to the one just found
	* assumes position begins after an if, foreach, or with character
	* and keyword
	*/
	private void skipToBlockEnd() throws AgoException
	{
        // Counts nested block starts and ends until the level falls one below where it began,
        // which is the matching end. Quoted text is skipped so delimiters inside it are not
        // counted.
        String meth = "skipToBlockEnd(): ";

		int startingLevel=m_blockLevel;
        int startingPos = getCurrentPosition();
        int c = 0;
		
		for (c=getNextCharNWS(); c != -1 ; c=getNextCharNWS())
		{
		    // Handles a caller that already closed the block before calling.
		    if (m_blockLevel==startingLevel-1)
		        break;
		        
			if (c == BACKSLASH_CHAR)
			{
			    getNextChar();
			}
			else if (c == SINGLEQUOTE_CHAR)  
			{
			    skipToSingleQuoteEnd();
			}
			else if (c == DOUBLEQUOTE_CHAR) 
			{
			    skipToQuoteEnd(c);                    
			    continue;
			}
			else if (c == KEYWORD_CHAR || c == PROCDEF_CHAR) 
			{

			    getPair(m_scratchPair, c);
	            
	            if (m_scratchPair[0].equals(END) || m_scratchPair[0].equals(ENDPROC) )    
	            {
	                endBlock();
	                if (m_blockLevel == startingLevel-1)
	                    break;
                }
                else
                {
                    // Any keyword or procedure definition other than an end opens a nested level.
                    // This is why every such keyword, including else, elseif and case, must have
                    // its own end.
                    beginBlock();
                    continue;
                }
			}
		} 
			
		// Reaching the end of input without a match is an error; the position is rewound only so
		// the debug dump shows text near the block start.
		if (c == -1)
		{
			//get the text back so we can display the problem file
			setCurrentPosition(startingPos);
			dpBufferStuff();
		    throw new AgoException("Template Interpreter: unterminated block! Starting position: " + startingPos);
		}
		else 
		    return;
	}
	
	private void handleText(int c) throws IOException
	{
		m_output.write(c);
		return;
	}
		
	private void outputDebugString(String text)
	{
		try { m_output.write(text.getBytes()); }
		catch (Exception e) {}
	}

	private void handleVariableChar() throws IOException, AgoException
	{
		StringBuffer varName = new StringBuffer();
	    String meth = "handleVariableChar(): ";
		
	    int c = getNextChar();
		
	    // Reads up to the closing variable character; an unset variable writes nothing at all.
	    for (; c!= VARIABLE_CHAR && c != -1  ;c=getNextChar() )
		{
			varName.append((char) c);
		}
		
		if (c==-1)
		    throw new AgoException("Template Interpreter, template error: unterminated variable name");
			
		String value = getIdentifier(varName.toString());
		if (value!=null)
		{
			m_output.write(value.getBytes());
		}
		
		return ;
        
	}
	
	private boolean handleKeywordChar()  throws AgoException
	{
	    String meth = "handleKeywordChar(): ";

	    String[] kwPair = new String[2];
		getPair(kwPair,KEYWORD_CHAR);
		// Only the first letter selects the keyword, so an unlisted word with a matching initial
		// is treated as that keyword. An empty keyword already fails in getPair.
		char initial = kwPair[0].charAt(0);
		String arg = kwPair[1];
		
		switch(initial)
		{
			case FOREACH_CHAR:
				handleForeach(arg);
				return false;
			case NOTIF_CHAR:
			    handleNotif(arg);
			    return false;
			case IF_CHAR:
			    handleIf(arg);
			    return false;
			case WITH_CHAR:
			    handleWith(arg);
			    return false;
			case SWITCH_CHAR:
			    handleSwitch(arg);
			    return false;
			case END_CHAR:
                // An end keyword closes the current body and stops this doIt call.
                return true;
			default:
			    throw new AgoException("Template Interpreter, input error: unrecognized keyword at character position: " + m_currentPosition);
		}
	}
	
	/**
	 * Each child's body is replayed from the same saved position. The final doIt stops after the
	 * end keyword, so parsing resumes after the loop.
	 */
	private void handleForeach(String arg) throws AgoException
	{
	    beginBlock();
	    
		//arg is the name we specify in the child
		List children = m_currentNode.findChildren(arg);
		int nChildren = children.size();
		int bufpos = getCurrentPosition();
		WalkupTree node = m_currentNode;
		
		//if no elements, move forward until an end is found
		if (nChildren == 0)
		    skipToBlockEnd();
		
		for (int i = 0; i < nChildren; i++)
		{
			WalkupTree childTree = (WalkupTree) children.get(i);
			
			//for the first iterator, we use the first child, otherwise all of the rest.
			//moving from iteration to iteration changes the children variables that exist
			if (i == 0)
			    setCurrentNode(childTree, PARENT_TO_CHILD);
			else    
			    setCurrentNode(childTree, SIBLING_TO_SIBLING);
			    
            // Rewinds to the start of the body for every child.
            setCurrentPosition(bufpos);
			doIt();
		}
		
		// Moves back to the parent only if a child was entered, which removes the last child's
		// properties and restores the parent's.
		if (nChildren > 0)
		    setCurrentNode(node, CHILD_TO_PARENT);
		
		endBlock();
		return;
	}
	
	private void handleWith(String arg) throws AgoException
	{
	    beginBlock();
	    
		WalkupTree parentTree = m_currentNode;
		WalkupTree childTree = m_currentNode.findFirstChild(arg);
		
		// If the child is missing, the body still runs, but in the current node's context.
		if (childTree != null)
		{
            setCurrentNode(childTree, PARENT_TO_CHILD);
		}
		
		doIt();
		setCurrentNode(parentTree, CHILD_TO_PARENT);
		endBlock();
		return ;
	}
	
	/**
	 * Cases are read in order until the one with no expression. That default runs only if no
	 * earlier case matched, and every case needs its own end.
	 */
	private void handleSwitch(String propName) throws AgoException
	{
	    
	    String meth = "handleSwitch(): ";
		
	    beginBlock();
	    
		String actualVal = getIdentifier(propName);
		boolean done=false;
		int c =0;
		
		boolean defaultReached=false;
		while( c != -1 && !defaultReached)
		{
		    c=getNextCharNWS();
		    if (c == KEYWORD_CHAR)
			{
				getPair(m_scratchPair, KEYWORD_CHAR);
				
				if (!CASE.equals(m_scratchPair[0]))
			    {
				    throw new AgoException("TemplateInterpreter: missing CASE in SWITCH: instead have " +  m_scratchPair[0]);
			    }
				
				//then test of else
				String caseVal = m_scratchPair[1];
				
				defaultReached = (caseVal == null);
				
				// A matching case runs and sets done; later matches are skipped, except that
				// another equal case expression also runs.
				if ( (caseVal != null && caseVal.equals(actualVal) ) ||  ( (caseVal == null) && !done) )
				{
				    beginBlock();
				    doIt();
				    done=true;
				    endBlock();
				}
				else
				{
				    beginBlock();
				    skipToBlockEnd();
				}    
			}
			else
		    {
		        dpBufferStuff();
		        throw new AgoException("TemplateInterpreter: missing CASE in SWITCH: instead char is " + (char)c);
		    }
		} 	
	
		// Skips past the end that closes the switch itself.
		skipToBlockEnd();
		return;
	}
	
	private int ifcount = 1;
	
	/**
	 * Exactly one branch runs. Each branch is a block closed by end, and the else branch must
	 * always be present or an exception is thrown.
	 */
	private void handleIf(String propName) throws AgoException
	{
	    
	    String meth = "handleIf(): ";
	    
		beginBlock();
		
		boolean done=false;
		
		//process initial if
		if (getIdentifier(propName) != null)
		{
		    doIt();
		    endBlock();
		    done=true;
		}    
		else
		{
		    skipToBlockEnd();
		}
		
	    int c =getNextCharNWS();
	    if (c != KEYWORD_CHAR)
	        throw new AgoException("Template Interpreter: looking for keyword in IF statement");
	        
		getPair(m_scratchPair, KEYWORD_CHAR);
		
		// Each elseif is checked only while no earlier branch has run; otherwise its body is
		// skipped by counting levels.
		while (ELSEIF.equals(m_scratchPair[0]) )
		{
			beginBlock();
			if (!done && getIdentifier(m_scratchPair[1]) != null)
			{
				doIt();
			    endBlock();
				done=true;
			}
			else
			{
			    skipToBlockEnd();
			}    

 		    if (getNextCharNWS() != KEYWORD_CHAR)
		        throw new AgoException("Template Interpreter: Badly Formatted IF");

			getPair(m_scratchPair, KEYWORD_CHAR);
		}
		
		
	    if (!ELSE.equals(m_scratchPair[0]))
	    {
	        throw new AgoException("Template Interpreter: no ELSE for IF. (" + m_scratchPair[0] + ") at " + m_currentPosition);
	    }
		
	    beginBlock();
	    
		if (done)
		{
		    skipToBlockEnd();
		}
		else
		{
		    doIt();
            endBlock();
		}    
	    
		return ;
	}

	
	/**
	 * The body runs only when the variable is unset; otherwise it is skipped.
	 */
	private void handleNotif(String propName) throws AgoException
	{
	    beginBlock();
	    
	    boolean done=false;
		if (getIdentifier(propName) == null)
		{
		    doIt();
			done=true;
			endBlock();
		}
		else
		{
		    skipToBlockEnd();
		}
	}
	
	/*
	* Right there at parameter detection, we also handle the procdef end.
	* this is because it looks like we are going to be running procedures
	* within procedures whose parameter we have to care about.
	*/
	private boolean handleProcCall() throws AgoException
	{
	    OutputStream oldOS = getOutputStream();
	    boolean retval = false;
	    
	    try 
	    {

    		// Reading the pair consumes the rest of the call up to the closing delimiter.
    		getPair(m_scratchPair, PROCCALL_CHAR);

    		String procname = m_scratchPair[0];
    		String arg = m_scratchPair[1];
    		String paramval = null;
    	    
    	    // An endproc reached while a procedure body runs stops that body and returns to the
    	    // caller.
    	    if (ENDPROC.equals(m_scratchPair[0]))
    	        return true;
    	    
    	    //first replace variable names contained in the parm
    	    if (arg != null && arg.length() > 0)
    	    {
    	        ByteArrayOutputStream baos = new ByteArrayOutputStream(32);
    	        setOutputStream(baos);
    	        doIt(arg);
    	        baos.close();
    	        paramval = baos.toString();
    	        setOutputStream(oldOS);
    	    }
    	    
    	    // Calling a procedure not yet defined earlier in the template fails here with a null
    	    // procInfo.
    	    Object[] procInfo = (Object[])m_procDefs.get(procname);
    	    String paramname= (String)procInfo[0];
    	    int startpos = ((Integer)procInfo[1]).intValue();
    	    int endpos = ((Integer)procInfo[2]).intValue();
    	    
    	    //replace the value of the identifier in the identifier stack
    	    //then reinstate it
    	    String oldParam=null;
    	    
    	    // The parameter replaces any variable of the same name for the call, and the old
    	    // value, even if none, is put back afterward.
    	    oldParam = replaceIdentifier(paramname, paramval);
    	    
    	    int currentpos = getCurrentPosition();
    	    
    	    setCurrentPosition(startpos);
    	    
    	    //if procedure defines the same name as a local variable, the
    	    //local variable value needs to be overwritten and then restored
    	    //afterward. (global union of contexts)
    	    beginBlock();
    	    doIt();
    	    endBlock();
        	    
    	    setCurrentPosition(currentpos);

    	    //undo procedure changes to variable state space
    	    replaceIdentifier(paramname, oldParam);
	    }
	    catch (IOException io)
	    {
	        //this branch is pointless
	        retval = false;
	    }	    
	    finally
	    {
        	// The caller's output stream is restored even when an expansion throws.
        	setOutputStream(oldOS);
	    }	            	    
        return retval;
	}
	
	/*
	* Procedure definition start: skip past end block of procedure definition
	* save position, it, and its parameter name in the procedure
	* collection.
	*/
	private boolean handleProcDef() throws AgoException
	{
	    // A procedure definition writes nothing; its body is skipped and recorded so later calls
	    // can jump to it.
	    getPair(m_scratchPair, PROCDEF_CHAR);
	    
	    String procName = m_scratchPair[0];
	    String paramName = m_scratchPair[1];
	    
	    if (procName.equals(ENDPROC))
	        return true;
	        
	    beginBlock();
	    int startPos = getCurrentPosition();
	    skipToBlockEnd();
	    int endPos = getCurrentPosition();
	    
	    // Stores the parameter name, the body start, and the position after the matching endproc.
	    Object[] procInfo = new Object[] { paramName, new Integer(startPos), new Integer(endPos) };
	    m_procDefs.put(procName, procInfo);	
	    return false;    	    
	}
	
	/*
	* This will populate the specified array with the first and second
	* elements of an expression (beginning at current position) delimited
	* by a space, and terminated by the delimiter character or EOS
	* The call is of the form: getPair(pair, startchar);
	*/
	private void getPair(String[] pair, int delim) throws AgoException
	{
	    String meth = "getPair(): "; 
	    
	    try
	    {
    		pair[0] = null;
    		pair[1] = null;
    		
    		//read the first character after the delimiter
    		int c = getNextChar();
    		
    		if (c == delim)
    		    throw new AgoException("Template Interpreter, template error: blank keyword or procedure call.  ");
    		
    		StringBuffer buff = new StringBuffer();
    		
    		// The end of input ends the word quietly, but an argument missing its closing
    		// delimiter throws.
    		for (; c != ' ' && c != delim && c != -1; c=getNextChar())
    		{
    			buff.append((char) c);
   		    } 

    		pair[0] = buff.toString();
    	    
    		if (c == delim)
    		    return;
    		    
    	
    		StringBuffer argBuff = new StringBuffer();
    		
    		for (c=getNextChar(); c != delim && c != -1; c=getNextChar())
    		{
    			argBuff.append((char) c);
   		    } 

    		if (c == -1)
    		    throw new AgoException("Template Interpreter, template error: unterminated keyword or procedure call: " + pair[0]);


    		pair[1] = (argBuff == null || argBuff.length() == 0 ? null : argBuff.toString());
        }
        catch (Exception e)
        {
            throw new AgoException(e.getMessage());
        }
	}
	
	/**
	 * Skips whitespace, so block syntax such as case lists may be spread across lines.
	 */
	private int getNextCharNWS()
	{
	    int c;
	    
	    for (c = getNextChar();  (c != -1)  && Character.isWhitespace((char)c); c=getNextChar())
	    {
	    }    
	    
	    return c;
	}
	
    /**
     * Moves past a character literal whose opening quote was just read, using the same shapes that
     * doIt copies.
     */
    private void skipToSingleQuoteEnd()
    {
        int pos = getCurrentPosition();
        char c1=getCharAt(pos);
        char c2=getCharAt(pos+2);
        if (c1 == BACKSLASH_CHAR && c2 == SINGLEQUOTE_CHAR)
        {
            setCurrentPosition(pos + 2);                
        }
        else
        {
            if (c1 != BACKSLASH_CHAR && getCharAt(pos+1) == SINGLEQUOTE_CHAR)
            {
                setCurrentPosition(pos+1);
            }
            else
            {
                //we ignore this quote
                return;                
            }    
                                
        }    
    }
	    
    /**
     * Skips to the closing quote; a quote preceded by a backslash does not close it.
     */
    private void skipToQuoteEnd(int quoteChar)
    {
        int c1 = getNextChar();
        if (c1 == quoteChar || c1 == -1)
            return;
        int c2 = getNextChar();
        for (; (c2 != quoteChar || c1 == BACKSLASH_CHAR) && c2 != -1; c2 = getNextChar())
        {
            c1 = c2;
        }
        
        return;
    }
    
	private int getFirstChar()
	{
	  return m_templateByteArray[0];
	}
	
	//Returns the next byte of the template, or -1 at the end
	private int getNextChar()
	{
	    if (m_currentPosition >= m_templateByteArray.length)
        {
            return -1;
        }	
	    // Bytes are signed, so values of 0x80 and above come out negative rather than -1, except a
	    // 0xFF byte, which reads as -1 and looks like end of input.
	    return m_templateByteArray[m_currentPosition++];
	}
	
    private void setCurrentPosition(int pos)
    {
        m_currentPosition = pos;
    }

    private int getCurrentPosition()
    {
        return m_currentPosition;
    }
  
    private char getCharAt(int p)
    {
        // Out of range returns 0xffff, which matches no delimiter, so lookahead near either end is
        // harmless.
        if (p < 0 || p >= m_templateByteArray.length)
	        return (char) 0xffff;
	        
        return (char)m_templateByteArray[p];
    }
	
	private String getIdentifier(String name)
	{
		return (String) m_identifiers.get(name);		
	}
	
	private String replaceIdentifier(String name, String newval)
	{
	    return (String) m_identifiers.put(name, newval);
	}
	
	private void removeIdentifier(String name)
	{
	    m_identifiers.remove(name);
	}
	
	private OutputStream getOutputStream()
	{
	   return m_output;
	}
	    
	private void setOutputStream(OutputStream os)
	{
	    m_output = os;
	}
	    	
	
	/**
	 * Leaving a node removes all its property names from the variables, so a name the parent also
	 * defines stays unset until it is loaded again. Entering a node always loads its properties
	 * over any existing values.
	 */
	private void setCurrentNode(WalkupTree wt, int direction)
	{
	    //there is nothing to do, bail out
	    if (wt == m_currentNode)
	        return;
	    
	    //if command is going to go to the parent or sibling, then undo property substitution
	    if ( (m_currentNode != null) && (direction == CHILD_TO_PARENT || direction == SIBLING_TO_SIBLING) )
	    {
	        Collection props = m_currentNode.getAllProperties();
	        Iterator propIter = props.iterator();
	        
	        while (propIter.hasNext())
	        {
				Map.Entry entry = (Map.Entry) propIter.next();
	            removeIdentifier((String)entry.getKey());
	        }
	    }
	    
	    //make sure we move into the node we are going in
	    m_currentNode = wt;
	    
	    //always perform property substitution as we move into a node
	    Collection props = m_currentNode.getAllProperties();
	    Iterator propIter = props.iterator();
	    while (propIter.hasNext())
	    {
			Map.Entry entry = (Map.Entry) propIter.next();
	        replaceIdentifier((String)entry.getKey(), (String)entry.getValue() );
	    }
	    
	    return;
	}
	
	private void dpChar(int i)
	{
      int c=m_templateByteArray[i];
      
	  if ( c == '\r' || c == '\n')
	  {
	    System.out.print(c);
	  }
	  else
	  {
	    System.out.print((char)c);
	  }
	}
	
	private void dpBufferStuff()
	{
	    System.out.println("curr = " + m_currentPosition + ", max = " + m_templateByteArray.length);
	    System.out.println("last fifty were...");
        for (int i=Math.max(0, m_currentPosition-50); i < m_currentPosition && i < m_templateByteArray.length; i++)
            System.out.print((char)m_templateByteArray[i]);
        System.out.println();            
	}
}
