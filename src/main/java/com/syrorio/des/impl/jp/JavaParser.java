/*
 * Parses Java source into ParserItem trees, extending Parser with reduce actions named after
 * grammar symbols and a syntax-error recovery routine. Each action reads the rule being reduced
 * and items from the parse stack through STACK or TOS. It returns the item that stands for the
 * reduced symbol: a new node from the shared helpers, a passed-through child, or a node with an
 * extra item appended. On an error, recover unwinds the stack to a brace or a structural
 * nonterminal, then closes an open brace, skips the bad token or retries it. A PartialJavaParser
 * probe decides whether an unexpected method start should close the open block first.
 */
package com.syrorio.des.impl.jp;

public class JavaParser extends Parser {
    /**
     * Cache for the JavaParser Class object, filled by loadClass on the first call to main.
     */
    static Class javaParserClass;
    
    public static void main(String[] args) {
         // Hands this class and the command-line arguments to the main overload that takes a Class
         // and the arguments.
         main((javaParserClass!=null)
              ?javaParserClass
              :(javaParserClass=loadClass("com.syrorio.des.impl.jp.JavaParser")),args);
    }
	
	/**
	 * getParser builds the shared instance with this constructor, so the shared parser always has
	 * comment returning switched on.
	 */
	JavaParser() throws Exception {
		setReturnComments(true);
	}

	/**
	 * Lets subclasses supply their own tables and terminal and nonterminal name arrays; unlike the
	 * no-argument constructor, it does not call setReturnComments.
	 */
	protected JavaParser(String tables, String[] terminals, String[] nonterminals) throws Exception {
		super(tables, terminals, nonterminals);
	}
	
	/**
	 * The result is the item at STACK(0) with the item at STACK(2) chained after it; the item at
	 * STACK(1) is not kept.
	 */
	public ParserItem QualifiedName(int[]rule) {
	
		ParserItem ret = STACK(0);
		ParserItem name = STACK(2);
		
		ret.appendTail(name);
		
		return ret;
	
	}
	
	public ParserItem Name(int[] rule) {
	
		ParserItem tos = TOS();
		ParserItem ret = null;
		
		// if a Name is reduced from a non terminal (a Name) then just pass it through
		if (tos.m_nonterminal != null) {
			ret = tos;
		} else {
			ret = reduceAsNode(rule);
		}

		return ret;
	}
	
	public ParserItem PackageDeclaration(int[] rule) {
		return newNodeWithChild(rule, 1);
	}

	public ParserItem ImportDeclarations(int[] rule) {
		return newNodeOrRecurse(rule);
	}
	public ParserItem TypeDeclarations(int[] rule) {
		return newNodeOrRecurse(rule);
	}
	
	public ParserItem Modifiers(int[] rule) {
		return newNodeOrRecurse(rule);
	}

	public ParserItem ClassBodyDeclarations(int[] rule) {
		return newNodeOrRecurse(rule);		
	}
	
	public ParserItem InterfaceMemberDeclarations(int[] rule) {
		return newNodeOrRecurse(rule);		
	}
	
	public ParserItem VariableDeclarators(int[] rule) {
		return newNodeOrList(rule);		
	}
	
	public ParserItem VariableInitializers(int[] rule) {
		return newNodeOrList(rule);		
	}
	
	public ParserItem FormalParameterList(int[] rule) {
		return newNodeOrList(rule);		
	}
	
	public ParserItem ArrayInitializer(int[] rule) {
		return newNodeWithChild(rule, 1);	
	}
	
	// reduce to a node and drop its last element
	public ParserItem FieldDeclaration(int[] rule) {
		return removeLastElement(reduceAsNode(rule));	
	}
	
	// the initializer, if present, is appended to the declarator node
	public ParserItem VariableDeclarator(int[] rule) {
		ParserItem retval = newNodeWithChild(rule, 0);
		
		// Only the four-symbol form is extended, with STACK(2) appended; any other rule length
		// returns the node from newNodeWithChild as is.
		if (rule.length==4) {
			retval.appendTail(STACK(2));
		}
		
		return retval;	
	}
	
	
	public ParserItem Expression(int[] rule) {
		return reduceAsNode(rule);
	}
	
	public ParserItem ExplicitConstructorInvocation(int[] rule) {
		ParserItem retval = newNodeWithChild(rule, 0);
		
		// Only a six-symbol rule gets the item at STACK(2) appended to the node built around child
		// 0; every other form returns that node unchanged.
		if (rule.length==6) {
			retval.appendTail(STACK(2));
		}

		return retval;
	}
	
	public ParserItem ArgumentList(int[]rule) {
		return newNodeOrList(rule);
	}
	
	public ParserItem InterfaceTypeList(int[]rule) {
		return newNodeOrList(rule);
	}

	public ParserItem ClassTypeList(int[]rule) {
		return newNodeOrList(rule);
	}
	
	/**
	 * Shared instance for getParser; stays null until a constructor call succeeds.
	 */
	private static JavaParser m_parser;
	
	/**
	 * Builds the shared parser on the first call. If the constructor throws, the stack trace is
	 * printed and null is returned, and because m_parser stays null, the next call tries again.
	 */
	public static JavaParser getParser() {
	 try {
 	  return m_parser!=null?m_parser:(m_parser=new JavaParser());
     } catch (Exception e) {
 	  e.printStackTrace();
 	}
 	return null;
	}
	
	// called on a syntax error by doParse to attempt recovery
	protected int recover(Token token, int lastError) {
		
		try {
			
			// Records the base error status on every entry; later paths set -4 or -5, or -3 again.
			setMoreSevereStatus(-3);
			
			if (g_debug) {
				System.out.println("JavaParser.recover START parser (" + this +") token: " + token);
				showStack("");			
			}
			
			// Becomes true once any item has been popped. If it is still false after an error that
			// is not end of input, the offending token is skipped instead of retried.
			boolean informVisitors = false;
			
			// Unwinds from the top until a recovery point: a brace token, one of the nonterminals
			// listed below, or an item that is neither token nor nonterminal. The stopping item
			// itself stays on the stack.
			while (!stackEmpty()) {
				
				ParserItem item = STACK(-1);
				
				// stop at an opening or closing curly brace
				if (item.isToken()) {
					
					if (item.m_token.m_tokenid == JPConst.SP_LBRACE || item.m_token.m_tokenid == JPConst.SP_RBRACE) {
						break;
					}
					
				} else if (item.isNonTerminal()) {
					
					int type = item.getType();
					// if we pop back to any of these states it's safe to stop
					
					if (type == JPNames.AbstractMethodDeclaration || type == JPNames.Block || type == JPNames.BlockStatement || type == JPNames.BlockStatements 
					 || type == JPNames.ClassBody || type == JPNames.ClassBodyDeclaration || type == JPNames.ClassBodyDeclarations || type == JPNames.ClassDeclaration 
					 || type == JPNames.ClassMemberDeclaration || type == JPNames.ClassOrInterfaceType || type == JPNames.ClassType || type == JPNames.ClassTypeList
					 || type == JPNames.CompilationUnit || type == JPNames.ConstructorDeclarator || type == JPNames.ConstructorDeclaration || type == JPNames.ConstructorBody
					 || type == JPNames.FieldDeclaration || type == JPNames.FormalParameterList || type == JPNames.ImportDeclaration || type == JPNames.ImportDeclarations
					 || type == JPNames.InterfaceBody || type == JPNames.InterfaceDeclaration || type == JPNames.InterfaceMemberDeclarations || type == JPNames.InterfaceType
					 || type == JPNames.MethodBody || type == JPNames.MethodDeclarator || type == JPNames.MethodDeclaration || type == JPNames.MethodHeader
					 || type == JPNames.PackageDeclaration || type == JPNames.StaticInitializer || type == JPNames.TypeDeclaration || type == JPNames.TypeDeclarations) {
					 	break;
					 }
					
				} else {
					//token or error
					break;
				}
				
				pop();
				item.remove();
								
				informVisitors = true;
				
				if (g_debug) {
					System.out.println("JavaParser.recover parser (" + this +") popped item: " + item);
				}
				
			}
			
			// End of input cannot be skipped, so recovery here can only close a brace.
			if (token.m_tokenid == JPConst.SP_ENDOFINPUT) {
				
				setMoreSevereStatus(-4);
				
				// at end of input with a { still open on the stack, insert the missing }
				
				if (isOpenLeftCurlyOnStack()) {
					
					if (g_debug) {
						System.out.println("JavaParser.recover parser(" + this +") saw { so adding missing }");
					}
					
					// Rewriting the id in place makes the final mapToken call return the closing
					// brace's code for this same token.
					token.m_tokenid = JPConst.SP_RBRACE;
				} else {
					setMoreSevereStatus(-5);
					// With no brace left to close, recover gives up with -11 instead of a mapped
					// token.
					return -11;
				}
			
			} else {
				if (g_debug) {
					System.out.println("JavaParser.recover parser(" + this + ") no EOI so parsing method with token: " + token + "tokenid = " + token.m_tokenid);
				}
			
				// try to parse a method starting at this token; if one is found while
				// a { is still open, close the current block before it
				
				try {
				
					// Probes the text from this token's start offset with the shared partial
					// parser. Only a MethodDeclaration result counts, and a JavaParserException
					// from the probe just falls through to the checks below.
					PartialJavaParser parser = PartialJavaParser.getPartialParser();
					ParserItem rt = parser.parse(token.m_buf, token.m_start,token.m_line);
				
					if (rt != null && rt.getType() == JPPartialNames.MethodDeclaration) {
						
						if (g_debug) {
							System.out.println("JavaParser.recover parser(" + this +") found unexpected method");
						}
						
						if (isOpenLeftCurlyOnStack()) {
							// push back the token so we can come here again
							m_lexer.pushBackToken(token);
														
							token.m_tokenid = JPConst.SP_RBRACE;
						
							// Returns the code for } so that the current block closes before the
							// method text is read again.
							return mapToken(token);
						}
						
					}
				
				} catch (JavaParserException e) {
					// do nothing
				}
			
				// A } left after the probe records -4, any other token -3.
				if (token.m_tokenid == JPConst.SP_RBRACE) {
					setMoreSevereStatus(-4);
				} else {
					setMoreSevereStatus(-3);
				}
				
				// nothing was popped, so skip the offending token
				if (informVisitors == false) {
					return nextToken();	
				}
			}
			
			// Reached after popping, or at end of input with an open brace: the token, possibly
			// rewritten to }, is retried against the trimmed stack.
			return mapToken(token);
		
		} finally {
			if (g_debug) {
				System.out.println("JavaParser.recover parser(" + this +") END");
			}	
		}
		
	}

	/**
	 * Walks STACK(-1) through STACK(-stackSize()), counting { and } tokens, and returns true as
	 * soon as the { count passes the } count. Example: the walk order }, {, { gives rcCount 1,
	 * then count 1 (not greater), then count 2, so the result is true. Reaching the loop's end
	 * means no { ever took the lead.
	 */
	protected boolean isOpenLeftCurlyOnStack() {
		
		int count=0, rcCount=0;
		
		for (int i=1;i<=stackSize();i++) {
			ParserItem item = STACK(-i);
			
			if (item.isToken()) {
				if (item.m_token.m_tokenid == JPConst.SP_LBRACE) {
					count++;
					
					// if 1 more {  chars than }  chars then you have open {
					if (count > rcCount) {
						return true;
					}
				} else if (item.m_token.m_tokenid == JPConst.SP_RBRACE) {
					rcCount++;
				}
			}
		}
		
		return count>(rcCount);
	}
	
	/**
	 * True if any token item in the same stack range as isOpenLeftCurlyOnStack has the given id.
	 */
	protected boolean isTokenOnStack(int tokenid) {
		for (int i=1;i<=stackSize();i++) {
			ParserItem item = STACK(-i);
			
			if (item.isToken() && (item.m_token.m_tokenid == tokenid)) {
				return true;
			}
		}	
		
		return false;
	}

    /**
     * Turns a missing class into NoClassDefFoundError, so the caller gets an Error rather than a
     * checked exception.
     */
    static Class loadClass(
        String className) {
      try {
        return Class.forName(className);
      } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
