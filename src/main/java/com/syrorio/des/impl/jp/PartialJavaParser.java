/*
 * Parser for Java fragments built on JavaParser with its own grammar table and name tables,
 * reached through one lazily created shared instance. Its recover override gives up instead of
 * repairing, so a syntax error ends the parse with an error code. main is a console loop that
 * reads a statement and an offset, parses, and prints the tree or the parser stack.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;

import java.io.DataInputStream;

/**
* Java parser driven by the partial grammar table, used to parse
* fragments of Java source.
*/

public class PartialJavaParser extends JavaParser
{
    //********************************************************************
    // Interactive test harness.
    //********************************************************************
    public static void main(String argsv[])
    {
        try
        {
            AgoEditBuffer ewbuf = new AgoEditBuffer();

            DataInputStream in = new DataInputStream( System.in );
            PartialJavaParser pjp = PartialJavaParser.getPartialParser();
            String str;
            while( true )
            {
                System.out.print( "Enter java statement: " );
                // Typing done ends the loop; any other line replaces the buffer contents.
                if( (str = in.readLine()).equals("done") )
                    break;

                ewbuf.reset( str );
                System.out.print( "Enter offset into input buffer: " );
                str = in.readLine();

                try
                {
                    // A bad offset prints its stack trace and the loop asks again.
                    int offset = Integer.parseInt( str, 10 );
                    ParserItem parseTree = pjp.parse( ewbuf, offset, 1 );
                    if( parseTree != null )
                        showTree( parseTree, 0 );
                    else
                    System.out.println( "Unable to parse input!" );
                }
                catch( JavaParserException e )
                {
                    // Parse errors print the stack with the line and message, and the loop
                    // continues.
                    pjp.showStack( "JavaParserException(" + e.getLineNum() + "): " + e.getMessage() );
                }
                catch( NumberFormatException e )
                {
                    e.printStackTrace();
                }
            }

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        // Exits once the loop ends or an exception escapes it.
        System.exit(0);
    }

    //--< Statics >-----------------------------------------------------
    private static PartialJavaParser m_partialParser;

    //--< Object methods >----------------------------------------------
    private PartialJavaParser() throws Exception
    {
		super( "partial_java_grammar.tbl", JPPartialNames.terminal, JPPartialNames.nonterminal );
    }

    public static PartialJavaParser getPartialParser()
    {
        // Created on first call. If construction throws, the trace is printed, null is returned,
        // and the next call tries again.
        if( m_partialParser == null )
        {
            try
            {
                m_partialParser = new PartialJavaParser();
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
        return m_partialParser;
    }

    //********************************************************************
    // recover
    //
    // No error recovery is attempted for partial parsing: the status is
    // raised unless token 38 is on the stack, and an error is returned.
    //********************************************************************
    protected int recover( Token validToken, int oldState )
    {
        if( g_debug )
            showStack( "partialParser:recover" );

        if( !isTokenOnStack( 38 ) )
        {
            setMoreSevereStatus( -6 );
        }
        // The same code comes back whether or not the status was raised.
        return -10;
    }
}
