/*
 * Runs a table-driven shift-reduce parse: grammar tables loaded from a resource drive a loop that
 * pulls tokens from JavaLex and shifts them onto an item stack. On each reduction it calls a
 * semantic action found by reflection from the reduced nonterminal's name. Actions are looked up
 * on first use and cached per nonterminal, with defaultSemanticAction as the fallback. Comment
 * tokens bypass the grammar and are collected so getPrecedingComment and getFollowingComment can
 * pair them with tree items afterwards. Errors go to an overridable recover hook, and the
 * collected errors and status are read once a parse finishes.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoEditBuffer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

/* 
 * This is a general purpose parser to use in parsing any language described in the 
 * form of a grammar.  For the most part, we can use this class as is once we have
 * a defined language.  
*/


public class Parser
{
	public static boolean g_debug = false;
	public static boolean g_verbose = false;
	public static boolean g_printtree = false;

	public static boolean g_isexample = false;
	/**
	 * Static, so one '-t' value from main applies to every Parser built afterwards that was not
	 * given its own tables file.
	 */
	private static String g_tablesfilename = null; // set by the '-t' switch, else 'java_grammar.tbl'
	private String m_tablesfilename; // tables of this parser, when given to its constructor
	/**
	 * Buffer size, in bytes, for the stream that reads the tables file; main can change it with
	 * '-b'.
	 */
	public static int g_buffersize = 8192; // 8K

	/**
	 * Indexed [state][terminal index]: a negative entry shifts to state -entry, 9999 accepts, a
	 * positive entry reduces by that production, and 0 is an error.
	 */
	protected int [][] ACTION;
	private int [][] GOTO;
	protected String [] TERMINAL;
	private ParserNonTerminal [] NONTERMINAL;
	/**
	 * Each production is {lhs nonterminal id, rhs symbol ids...}, so its length minus one is the
	 * number of stack items a reduction pops.
	 */
	private int [][] PROD;
	private int [] TERM2TOK; // maps token ids to terminal indices

	/**
	 * One slot per nonterminal. Every slot starts as findSemanticAction and is replaced by the
	 * resolved method on its first reduction.
	 */
	private Method [] SEMANTIC_ACTIONS;

	protected JavaLex m_lexer;
	protected AgoEditBuffer m_input;
	private boolean m_returnComments = false;
												

	/**
	 * Parameter list (int[]) shared by all reflective action lookups. The ternary loads the int[]
	 * class once and stores it in intArrayClass.
	 */
	private static Class [] g_signature = { Parser.intArrayClass==null ? 
												(intArrayClass= loadClass("[I")) : Parser.intArrayClass };
	private Method m_defaultmethod; // default method for an unknown or no ACTION defined
	/**
	 * Single reused argument array for Method.invoke; the parse loop stores the current production
	 * here before each action call.
	 */
	private Object[] m_actionarg = new Object[1];
	
	private Token m_ungottenToken; // not null iff ungetToken() called

	// PARSING STACK
	private int  m_stackIncrSize = 256;
	/**
	 * Starts at 512 slots and grows by 256 each time push runs past the end.
	 */
	private int  m_stackAllocSize = m_stackIncrSize*2;
	private ParserItem [] m_stack = new ParserItem[m_stackAllocSize];
	/**
	 * Slot 0 is never used, because push increments before storing. The first push lands at 1.
	 */
	private int  m_sp; // stack pntr (stack[m_sp] is current top of stack)
	private Token m_ip; // input pointer: last token returned from nextToken()
	private ParserItem [] m_commentItems; // comments, if any, in input order
	private ParserItem m_prevComment;

	private JavaParserException []  m_errors;

	private int m_maxErrCount = 20;

	protected static final int RECOVER_QUIT_SILENTLY = -10;
	protected static final int RECOVER_THROW_EXCEPTION = -11;

	/** can't determine status on parse **/
	public static final int STATUS_NO_PARSE         = -1; 
	/** no errs **/
	public static final int STATUS_OK               = -2; 
	/** some errs outside of a method or class def **/
	public static final int STATUS_STMT_ERRS        = -3; 
	/** errs within a method def.  (class/iface is okay) **/
	public static final int STATUS_METHOD_ERRS      = -4; 
	/** errs within a class def, but top-level shape and package names intact **/
	public static final int STATUS_CLASS_ERRS         = -5; 
	/** odd parsing failure, top-level shape may not be intact.  May throw a JavaParserException **/
	public static final int STATUS_CATASTROPHIC_ERRS= -6; 

	/**
	 * More negative values are more severe; see setMoreSevereStatus.
	 */
	private int m_status=STATUS_NO_PARSE;

	static Class intArrayClass;


	/**
	 * Parses each file named on the command line with a fresh instance of u_jpClass, which must be
	 * a Parser subclass with a no-argument constructor. It always ends the JVM through
	 * System.exit.
	 */
	public static final void main(Class u_jpClass, String []args) {
		try {
			String fname = "java_grammar.tbl";
			String filename;
			String buffSizeStr;
			// Single-letter flags come from the first string, and switches that take a value
			// ('-b', '-t') from the second.
			AgoCmdLine cmdLine = AgoCmdLine.getCmdLine(args, "dpvx", "bt");
			if( cmdLine.getArgCount()==0 ) 
				usage();

			if( null != (filename = cmdLine.getSwitchString('t')) ) {
				g_tablesfilename = filename;
			}

			if( null != (buffSizeStr = cmdLine.getSwitchString('b')) ) {
				try {
					// A bad number prints a message and keeps the previous buffer size.
					g_buffersize = Integer.valueOf(buffSizeStr).intValue();
				} catch (Exception e) {
					System.out.println("Invalid Buffer Size: "+buffSizeStr);
				}
			}

			g_debug |= cmdLine.hasSwitch('d');
			g_verbose |= cmdLine.hasSwitch('v');
			g_printtree |= cmdLine.hasSwitch('p'); 
			if( g_debug ) 
				System.out.println("-d: DEBUGGING ENABLED");
			if( g_verbose ) 
				System.out.println("-v: VERBOSE INFORMATION");

			System.out.println("Tables File:     "+g_tablesfilename);
			System.out.println("InputBufferSize: "+g_buffersize);

			while( null!=(filename=cmdLine.getNextArgString()) ) {
				System.out.println("Parse: "+filename);
				Parser jp = (Parser)u_jpClass.newInstance();
				ParserItem item = jp.parseFile(filename);
				if( g_printtree ) {
					showTree( item, 0 );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	private static void usage()
	{
		System.out.println("Parser -d -v -p [-t tablesfile] [-b bufferSize] src ....");
		System.exit(0);
	}

	/**
	 * Stores the tables file first, because init reads it through getTablesFilename.
	 */
	public Parser( String tablesFilename, String[] lexTerminals, String[] lexNonTerminals ) throws Exception {
         m_tablesfilename = tablesFilename;
		 init( lexTerminals, lexNonTerminals );
	}

	public Parser() throws Exception {
		 init( JPNames.terminal, JPNames.nonterminal);
	}

	private void init( String[] lexTerminals, String[] lexNonTerminals ) throws Exception {
		// Resolves the file in this order: the constructor argument, then the '-t' switch, then
		// the built-in default.
		GrammarTables tables  = getTables(getTablesFilename());
		ACTION = tables.m_actionTable;
		GOTO = tables.m_gotoTable;
		PROD = tables.m_productions;

		TERMINAL = lexTerminals;
		NONTERMINAL = new ParserNonTerminal[lexNonTerminals.length];
		for( int i=0; i<NONTERMINAL.length; i++ ) {
			NONTERMINAL[i] = new ParserNonTerminal(i,lexNonTerminals[i]);
		}

		TERM2TOK = tables.m_terminalidbytokenid;

		SEMANTIC_ACTIONS = new Method[NONTERMINAL.length];
		// Both lookups search this class and its superclasses for a method taking int[].
		Method TEST = findActionMethod("findSemanticAction");
		m_defaultmethod = findActionMethod("defaultSemanticAction");
		for( int i=0; i<SEMANTIC_ACTIONS.length; i++ )
			SEMANTIC_ACTIONS[i] = TEST;

		if(g_verbose)  {
			dumpTables();
		}
	}

	protected String getTablesFilename() {
		if( m_tablesfilename != null )
			return m_tablesfilename;
		return (g_tablesfilename != null ? g_tablesfilename : "java_grammar.tbl" );
    }

	protected GrammarTables getTables( String tablesFilename ) throws Exception {
		long start;
		if(g_verbose)  {
			System.out.println("Loading Tables from: "+tablesFilename);
		}
		start = System.currentTimeMillis();
		// Reads the tables through JPRsrc rather than as a plain file path.
		InputStream istrm = JPRsrc.getIC().getRsrcDataStream(tablesFilename);
		DataInputStream in = new DataInputStream( new BufferedInputStream(istrm,g_buffersize) );
		GrammarTables tables = new GrammarTables(); 
		tables.read(in);
		in.close();
		if( g_verbose )  {
			System.out.println("Tables Loaded in "+(System.currentTimeMillis()-start)+" msec.");
		}
		return tables;
	}

	private void dumpTables() {
		System.out.println("-- MAP --");
		for( int i=0; i<TERM2TOK.length; i++ ) {
			int tokid = TERM2TOK[i];
			if( tokid!=-1 ) {
				System.out.println(i+" -> "+tokid);
			}
		}
		System.out.println("-- TERMINALS --");
		for( int i=0; i<TERMINAL.length; i++ ) {
			System.out.println(i+": "+TERMINAL[i]);
		}
		System.out.println("-- NON TERMINALS --");
		for( int i=0; i<NONTERMINAL.length; i++ ) {
			System.out.println(i+": "+NONTERMINAL[i]);
		}
		for( int i=0; i<PROD.length; i++ ) {
			int []p = PROD[i];
			System.out.print(i+":");
			dumptoken(p[0]);
			System.out.print(" -> ");
			for( int j=1; j<p.length; j++ ) {
				dumptoken(p[j]);
			}
			System.out.println();
		}
	}

	/** for a given nonterminal/terminal id, returns its name **/
	public String tokenName(int id) {
		// Ids below 1000 are nonterminal indices; other ids are mapped through mapToken to a
		// terminal index.
		return (id < 1000 ? NONTERMINAL[id].m_name : TERMINAL[mapToken(id)]);
	}

	private void dumptoken(int id) {
		System.out.print(" "+tokenName(id)+"[tid="+id+"]");
	}

	/** parses a file with 'name' **/
	public ParserItem parseFile( String name ) throws JavaParserException {
		// A fresh lexer is built for every parse, so comment mode must be set through
		// setReturnComments before calling this.
		m_lexer = new JavaLex();
		m_lexer.setReturnComments(m_returnComments);
		try  {
			m_lexer.lexinit(name);
			m_input = m_lexer.getInputBuffer();
		} catch( FileNotFoundException e )  {
			System.out.println("File Not Found: "+name+" ("+e.getMessage()+")");
			// A missing or unreadable file prints a message and returns an empty item instead of
			// throwing.
			return new ParserItem(null);
		} catch( IOException e ) {
			System.out.println("Error reading file "+name+" ("+e.getMessage()+")");
			return new ParserItem(null);
		}
		long start = System.currentTimeMillis();
		parse(); 
		long end = System.currentTimeMillis();
		if( g_verbose ) 
			System.out.println("Parsed '"+name+"', time: "+(end-start)+" msec");

		// Returns the single item left above the bottom marker, or null if the stack did not
		// collapse to it.
		return ( isCompletedParse() ? m_stack[m_sp] : null );
	}

	/** parse the entire 'buffer'. Throws a JavaParserException if some error occurs and no tree is returned **/
	public ParserItem parse(AgoEditBuffer buffer) throws JavaParserException {
		// Delegates with offset 0 and length 1.
		return parse(buffer,0,1);
	}
	/** parse the 'buffer' starting at 'offset' with 'len'. Throws a JavaParserException
		if some error occurs and no tree is returned 
	**/
	public ParserItem parse(AgoEditBuffer buffer, int offset, int len) throws JavaParserException  {
		m_lexer = new JavaLex();
		m_lexer.setReturnComments(m_returnComments);
		m_lexer.lexinit(buffer,offset,len);
		m_input = m_lexer.getInputBuffer();
		long start = System.currentTimeMillis();
		parse(); 
		long end = System.currentTimeMillis();
		if( g_verbose ) 
			System.out.println("Parsed buffer, time: "+(end-start)+" msec");
		return ( isCompletedParse() ? m_stack[m_sp] : null );
	}

	/** return the (unmerged) individual errors encountered **/
	public JavaParserException [] getErrors() { return m_errors; }
	/** return the # of errors encountered **/
	public int getErrorCount() { return m_errors.length; }

	public int getMaxErrorCount() { return m_maxErrCount; }
	public void setMaxErrorCount(int maxCount) { m_maxErrCount = maxCount; }

	/**	
		returns false if any catastrophic errors occured and we were unable to recover
		from them in order to produce a full tree.  It also returns false if the
		entire parse stack was dismissed, or if no parse was attempted
	**/
	public boolean isCompletedParse() {
		// After an accept, slot 1 holds the bottom marker and slot 2 the reduced start symbol. Any
		// other depth means the parse stopped early.
		return (stackSize() == 2); // 1 is dummy bov, 2 is final nonterm
	}

	/**
		returns the overall status of this parse (not valid until after a parse()...);
		See the STATUS_* constants for a list of possible status values.
	**/
	public int getStatus() { return m_status; }
	/** return a string represntation of the 'status' code **/
	static String getStatusString(int status) {
		String str;
		switch(status) {
			case STATUS_CATASTROPHIC_ERRS: str = "STATUS_CATASTROPHIC_ERRS"; break;
			case STATUS_CLASS_ERRS: str = "STATUS_CLASS_ERRS"; break;
			case STATUS_METHOD_ERRS: str = "STATUS_METHOD_ERRS"; break;
			case STATUS_STMT_ERRS: str = "STATUS_STMT_ERRS"; break;
			case STATUS_OK: str = "STATUS_OK"; break;
			case STATUS_NO_PARSE: str = "STATUS_NO_PARSE"; break;
			default: str = "???"; break;
		}
		return str;
	}
	/** return a string represntation of the parser's current 'status' code **/
	String getStatusString() {
		return getStatusString(getStatus());
	}


	/** protected/package access **/
	protected void setStatus(int status) { m_status = status; }
	/**
	 * Keeps the minimum. For example, from STATUS_OK (-2), passing -4 sets -4; a later -3 is then
	 * ignored because it is milder.
	 */
	protected void setMoreSevereStatus(int newStatus) {
		if( newStatus < m_status )
			setStatus(newStatus);
	}

	/**
	 * Negative ids (end of input) map to -1, and ids of 6000 or more (comments) pass through
	 * unchanged. Otherwise only id%1000 indexes TERM2TOK, so 1005 and 2005 map alike.
	 */
	private int mapToken(int token_id)
	{
		if( token_id < 0 )
			return -1;
		if( token_id >= 6000 )
			return token_id; // special tokens
		return TERM2TOK[token_id%1000];
	}

	protected int mapToken(Token u_token)
	{
		return mapToken(u_token.m_tokenid);
	}

	private void parse() throws JavaParserException 
	{
		Vector errlist = new Vector();
		// Reset per parse. Only setStatus or setMoreSevereStatus calls, for example from recover,
		// can lower it afterwards.
		m_status = STATUS_OK;
		try {
			int nextRecoverState = 0;
			int action;
			int state;
			int token_id;
			Vector vcomments=null;
			m_prevComment = null;
			if( m_returnComments ) {
				vcomments = new Vector();
			}

			// SETUP
			m_sp = 0;	

			// A marker item in state 0 sits under everything, so the reductions never pop past it.
			push(new ParserItem(m_input),0);
			if( g_debug ) {
				showStack("Init Stack"); // DEBUG
			}

			token_id = nextToken();

			// PARSE LOOP

		prompt:
			for( ; ; )
			{
				// Comment tokens never reach the ACTION table; each becomes an item ending on the
				// lexer's current line.
				while( token_id >= 6000 ) { // Valid COMMENT
					ParserItem comment = new ParserItem(m_input,m_ip);
					comment.m_endline = m_lexer.getCurrentLineNum();
					addComment(vcomments,comment);
					token_id = nextToken();
				}

				state= m_stack[m_sp].m_state;

				// A negative mapped token gets action 0 and so goes down the error branch below.
				if( token_id < 0 ) {
					// EOI reached
					action = 0;
				} else {
					action = ACTION[state][token_id];
				}

				if( g_debug )
				{
					System.out.println("STATE="+state+", col="+token_id+", ACT: "+action);
				}

				if( action < 0 ) //shift
				{
					push(new ParserItem(m_input,m_ip), -action );
					if( g_debug ) showStack("St"+state+":Shift["+(-action)+"]");

					token_id = nextToken();
				}
				else if( action == 9999 ) {// accept
					if( g_debug ) System.out.println("St"+state+":-- DONE --");
					break;
				} 
				else if( action > 0 )  { // reduce
					Method method;
					int[] prod = PROD[action];
					int newnode_id;
					ParserItem u_item;

					// Pops the right-hand side by moving m_sp only. The popped items stay in the
					// array above m_sp, where TOS, STACK and the action helpers read them, until
					// the push below overwrites the first slot.
					m_sp -= prod.length - 1;

					// The state now exposed decides the GOTO target for the new nonterminal.
					state = m_stack[m_sp].m_state;
					newnode_id = prod[0];
					method = SEMANTIC_ACTIONS[newnode_id]; 

					try {
							// The action receives the production and reads its children from the
							// popped slots.
							m_actionarg[0] = prod;
							u_item = (ParserItem)method.invoke(this,m_actionarg);
							int stkpos = m_sp+1;	
							for(int i=1; i<prod.length; i++) {
								// Each popped child is merged into the result after the action
								// returns, so actions need not do it themselves.
								u_item.merge(m_stack[stkpos++]);
							}
					} catch( Exception e) {
						System.out.println("Failure Executing Semantic Action for "+NONTERMINAL[newnode_id].m_name+", method = "+method);
						// A failing action yields an empty item so the parse can go on.
						u_item = new ParserItem(m_input);
					}

					push(u_item, GOTO[state][prod[0]]);

					if( g_debug ) showStack("St"+state+":Reduce["+action+":"+tokenName(prod[0])+"]");

				} else { 
					if( g_debug ) showStack("St"+state+":Error on token: '"+m_ip.getIdentifier()+"'");

					// A non-negative result is a token to continue with, and the error is
					// recorded. If errors reach m_maxErrCount, the first recorded error is thrown.
					token_id = recover(m_ip,state);
					if( token_id >= 0 ) {
						addError(errlist, m_ip, state);
						if( errlist.size() >= m_maxErrCount ) {
							System.out.println("Maximum number of parsing errors ("+m_maxErrCount+") reached.  Quitting the parse.");
							throw (JavaParserException)errlist.elementAt(0);
						}
					} else if( token_id == RECOVER_QUIT_SILENTLY ) {
						// The first silent quit skips to end of input and retries once; a second
						// silent quit ends the loop.
						if( nextRecoverState > 0 ) { // only 1 attempted
							break prompt;
						}
						// make one last attempt to recover at the end of input
						m_lexer.gotoEOI();
						token_id = nextToken();
						nextRecoverState = 1;
					} else {
						// Any other negative result, such as the default RECOVER_THROW_EXCEPTION,
						// records the error and throws the first one collected.
						addError(errlist, m_ip, state);
						throw (JavaParserException)errlist.elementAt(0);
					}
				}
			}
			// COMPLETED
			if( m_returnComments ) {
				m_commentItems = new ParserItem[vcomments.size()];
				vcomments.copyInto(m_commentItems);
			} else {
				m_commentItems = null;
			}
		}
		finally
		{
			// Runs even when an error was thrown, so getErrors and getErrorCount reflect the
			// failed parse.
			errorsToArray(errlist);
		}
	}

	/**
	returns next action state for the parse 'token_id' to place on the parser stack,
	returns RECOVER_QUIT_SILENTLY to quit the parse.
	**/
	protected int recover(Token u_tokenid, int state) {
		return RECOVER_THROW_EXCEPTION;
	}

	/**
	 * Scans backwards and returns the last comment that ends before the item, ends on the item's
	 * first line or the line above, and has only whitespace between them. It returns null when
	 * comments were not collected.
	 */
	public ParserItem getPrecedingComment(ParserItem item) {
		if( m_commentItems == null ) {
			return null;
		} else {
			int i= m_commentItems.length;
			int itemLine = item.m_startline;
			while( --i >= 0 ) {
				ParserItem comment = m_commentItems[i];
				if( comment.m_end < item.m_start ) {
					int endCommentLine = comment.m_endline;
					if( endCommentLine == itemLine-1 || endCommentLine == itemLine ) {
						if( onlyWhitespace(comment.m_end,item.m_start) ) {
							return comment;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first comment that starts after the item ends, on the item's start line, with
	 * only whitespace in between.
	 */
	public ParserItem getFollowingComment(ParserItem item) {
		if( m_commentItems == null ) {
			return null;
		} else {
			int i= m_commentItems.length;
			int itemLine = item.m_startline;
			for( int j=0; j<i ; j++ ) {
				ParserItem comment = m_commentItems[j];
				if( comment.m_start > item.m_end ) {
					if( comment.m_startline == itemLine ) {
						if( onlyWhitespace(item.m_end,comment.m_start) ) {
							return comment;
						}
					}
				}
			}
		}
		return null;
	}


	/**
	 * An empty range, where start >= end, counts as whitespace.
	 */
	private boolean onlyWhitespace(int start, int end) {
		for( int s=start; s<end; s++ ) {
			if( !Character.isWhitespace(m_input.charAt(s)) ) {
				return false;
			}
		}
		return true;
	}

	private String leadingWhitespace(ParserItem u_comment, int depth) {
		return u_comment.getIndentString(depth);
	}

	public void setReturnComments(boolean returnComments) {
		m_returnComments = returnComments;
	}

	/**
	 * Consecutive line-end comments are merged into one block when only whitespace separates them
	 * and the earlier one has only whitespace before it on its line. Any other comment starts a
	 * new entry.
	 */
	private void addComment(Vector v, ParserItem comment) {
		if( m_prevComment == null ) {
			m_prevComment = comment;
			v.addElement(comment);
		} else {
			// merge blocks, not any other comments
			if( m_prevComment.m_token.m_tokenid == JPConst.CM_LINEEND
				&& comment.m_token.m_tokenid == JPConst.CM_LINEEND ) {
				if( onlyWhitespace(m_prevComment.m_end,comment.m_start)
					&& onlyWhitespace(m_prevComment.getStartLinePos(),m_prevComment.m_start) ) {
					m_prevComment.merge(comment);
				} else {
					m_prevComment = comment;
					v.addElement(comment);
				}
			} else {
				m_prevComment = comment;
				v.addElement(comment);
			}
		}
	}

	/** java specific **/
	private void addError(Vector u_errlist, Token u_token, int u_state) {
		StringBuffer bld = new StringBuffer();
		String token = u_token.getIdentifier();
		if( u_token.m_tokenid == JPConst.LT_NON_TERM_STRING ) {
			bld.append("Unterminated string on line "+u_token.m_line);
		} else if( u_token.m_tokenid == JPConst.LT_BAD_NUMBER ) {
			bld.append("Malformed numeric constant '"+token+"' on line "+u_token.m_line);
		} else {
			// The expected tokens are every terminal whose column in the failing state's ACTION
			// row is non-zero.
			int col[] = ACTION[u_state];
			bld.append("Parser error on line "+u_token.m_line+" token '"+token+
			"'.  Expected one of:");
			for(int i=0; i<col.length; i++) {
				if( col[i] != 0 ) {
					bld.append(' ');
					bld.append(TERMINAL[i]);
				}
			}
		}
		
		u_errlist.addElement(new JavaParserException(bld.toString(),u_token));
	}


	private void errorsToArray(Vector u_result) 
	{
		m_errors = new JavaParserException[u_result.size()];
		u_result.copyInto(m_errors);
	}


	/**
	 * Walks up from the runtime class, so a subclass method of the same name wins. It returns null
	 * if no class declares one.
	 */
	public Method findActionMethod(String methodName) {
		Class u_class = this.getClass();
		Method m = null;
		while( u_class != null ) {
			try {
				m = u_class.getDeclaredMethod(methodName, g_signature);
				break;
			} catch( Exception e ) {
			}
			u_class = u_class.getSuperclass();
		}
		return m;
	}


	/** locates the appropriate action method, caches it, and executes it **/
	public ParserItem findSemanticAction(int []prod) {
		// cache it in table
		// get nonTerminal
		int nonterm = prod[0];
		Method method;
		ParserNonTerminal u_nonTerm = NONTERMINAL[nonterm];
		// The action method must be named exactly like the nonterminal and take int[].
		method = findActionMethod(u_nonTerm.m_name);

			if( method == null ) {
				method = m_defaultmethod;
			}
			// Caching here means later reductions of this nonterminal call the method directly
			// from the parse loop.
			SEMANTIC_ACTIONS[nonterm] = method;
			try {
				return (ParserItem) method.invoke(this, m_actionarg);
			} catch( Exception e ) {
				System.out.println("Failure Executing Semantic Action for "+u_nonTerm.m_name+", method = "+method);
				return new ParserItem(m_input);
			}
	}

	/**
	 * If the first right-hand symbol is the nonterminal itself, for example list -> list item, the
	 * later items are appended to the existing list. A single right-hand symbol is returned
	 * unchanged, and longer rules get a new node holding every child.
	 */
	public ParserItem defaultSemanticAction( int []prod ) {
		int top = m_sp+1;
		int leng = prod.length;
		ParserItem result;
		if( prod[1] == prod[0] ) {
			// RECURSIVE: concatenate node onto tail
			result = flattenRecursion(prod);
		} 
		else {
			// a single symbol is passed through, otherwise a node is built
			if( leng==2 ) {
				result = TOS();
			} else {
				result = reduceAsNode(prod);
			}
		}
		return result;
	}

	/** will throw a null ptr for querry **/
	protected ParserItem removeLastElement(ParserItem item) {
		item.getTail().remove();
		return item;
	}

	protected ParserItem newNodeOrRecurse( int []prod ) {
		return ( prod.length==2 ? newNodeWithChild(prod, 0) : flattenRecursion(prod) );
	}


	/**
	 * For the longer form, for example list -> list ',' item, STACK(2) is the third symbol, item,
	 * appended to the list while the middle symbol is skipped.
	 */
	protected ParserItem newNodeOrList( int []prod ) {
		ParserItem result;
		if( prod.length==2 ) {
			result = newNodeWithChild(prod, 0);
		} else {
			result = TOS();
			result.appendTail(STACK(2));
		}
		return result;
	}


	protected ParserItem newNode( int []prod ) {
			return new ParserItem(m_input, NONTERMINAL[prod[0]]);
	}

	// new node for the production's nonterminal, with the stack item at 'pos' as child
	protected ParserItem newNodeWithChild( int []prod, int pos ) {
			ParserItem u_item = new ParserItem(m_input,NONTERMINAL[prod[0]]);
			u_item.appendTail(STACK(pos));
			return u_item;
	}


	/**
	 * Appends right-hand items 2..n to item 1 and returns item 1 itself, without creating a new
	 * node.
	 */
	protected ParserItem flattenRecursion( int[] prod ) {
		int top = m_sp+1;
		ParserItem node1 = m_stack[top++];
		for( int i=2; i<prod.length; i++ ) {
			node1.appendTail( m_stack[top++] );
		}
		return node1;
	}

	protected ParserItem reduceAsNode( int []prod ) {
		int top = m_sp+1;
		ParserItem item = new ParserItem(m_input, NONTERMINAL[prod[0]]);
		for( int i=1; i<prod.length; i++ ) {
			item.appendTail( m_stack[top++] );
		}
		return item;
	}

	/**
	 * The next nextToken call returns m_ip again instead of reading from the lexer.
	 */
	private void ungetToken() {
		m_ungottenToken = m_ip;
	}

	protected int nextToken() 
	{
		if( m_ungottenToken==null ) {
			m_ip = m_lexer.nextToken();
		} else {
			m_ip = m_ungottenToken;
			m_ungottenToken = null;
		}
		int term = mapToken(m_ip);
			if( g_debug ) 
				System.out.println("** Token: "+m_ip);
		return term;
	}

	private void push(ParserItem element, int state) 
	{
		element.m_state = state;
		m_sp++;
		if( m_sp >= m_stackAllocSize ) {
			// Grows by m_stackIncrSize and copies the old contents, so existing indices stay
			// valid.
			ParserItem newstack[] = new ParserItem[m_stackAllocSize+m_stackIncrSize];
			System.arraycopy( m_stack, 0, newstack, 0, m_stackAllocSize );
			m_stackAllocSize += m_stackIncrSize;
			m_stack = newstack;
		}
		m_stack[m_sp] = element;
	}

	/**
	 * Relative to the slot just above m_sp, so it is only meaningful inside a semantic action,
	 * while the popped right-hand side is still in the array.
	 */
	protected final ParserItem STACK( int offset )
	{
		return m_stack[m_sp+1+offset];
	}

	protected ParserItem TOS()
	{
		return m_stack[m_sp+1];
	}

	/**
	 * Counts the bottom marker, so a finished parse reports 2.
	 */
	protected final int stackSize()
	{
		return m_sp;
	}

	protected boolean stackEmpty()
	{
		return m_sp <= 0;
	}

	protected ParserItem pop()
	{
		return m_stack[m_sp--];
	}

	protected void showStack(String prompt) 
	{
		System.out.print(prompt+"("+m_sp+"):");
		for( int i=1; i<=m_sp; i++ )
		{
			for( int j=0; j<i; j++ ) {
				System.out.print(' ');
			}
			System.out.println(m_stack[i]);
		}
	}

	/**
	 * Prints a node, then recurses into its children in order, indenting two spaces per level.
	 */
	static void showTree(ParserItem root, int level) 
	{
		for( int i=0; i<level; i++ ) {
			System.out.print ("  ");
		}

		System.out.println(root);
		ParserItem node = (ParserItem) root.getHead();
		while( node != null ) {
			showTree(node,level+1);
			node = (ParserItem)node.getNext();
		}
	}

	/**
	 * Prints only the root and its direct children, one level deep.
	 */
	static void showTopLevelTree(ParserItem root, int level) 
	{
		for( int i=0; i<level; i++ ) {
			System.out.print ("  ");
		}

		System.out.println(root);
		ParserItem node = (ParserItem) root.getHead();
		while( node != null ) {
			for( int i=0; i<level+1; i++ ) {
				System.out.print ("  ");
			}
			
			System.out.println(node);
			node = (ParserItem)node.getNext();
		}
	}

	static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch( ClassNotFoundException e ) {
			// An unloadable class is rethrown as an Error, since this runs during static
			// initialisation.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
