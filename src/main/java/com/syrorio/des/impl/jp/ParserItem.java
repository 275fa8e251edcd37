/*
 * Nodes of a parse tree laid over an edit buffer, each wrapping a token, a nonterminal, or neither
 * (printed as a marker). Each node keeps a char span from m_start up to but not including m_end,
 * plus a line range. A token node takes its span from its token. A nonterminal node starts empty
 * and grows as merge folds in its children. insertText and deleteText change the shared buffer,
 * then shift the span and keep a wrapped token's fields in step. The search helpers walk children
 * through the TreeNode head and next links.
 */
package com.syrorio.des.impl.jp;

import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.TreeNode;

class ParserItem extends TreeNode
{
    /**
     * Set only by the token constructor; when neither this nor m_nonterminal is set, toString
     * prints the node as a marker.
     */
    transient Token     m_token;
    transient ParserNonTerminal m_nonterminal;
    transient int       m_state;
    transient int       m_startline;
    transient int       m_endline;
    //- Java nodes are char based and are not line based like xml
    //- attribute nodes.
    transient int       m_start;
    /**
     * Exclusive end offset, start plus length for a token. Zero means the node spans nothing yet,
     * which merge checks on both sides.
     */
    transient int       m_end;
    /**
     * Buffer the offsets index into; insertText and deleteText change it directly.
     */
    transient AgoEditBuffer  m_buf;

    public ParserItem( AgoEditBuffer buf )
    {
        m_buf = buf;
    }

    public ParserItem( AgoEditBuffer  buf, Token token )
    {
        this( buf );
        m_token = token;
        m_start = token.m_start;
        m_end = m_start + token.m_length;
        // A token lies on one line, so both line bounds are its line.
        m_startline = m_endline = token.m_line;
    }

    public ParserItem( AgoEditBuffer  buf, ParserNonTerminal nonterm )
    {
        this( buf );
        // Span stays zero until merge folds in spanning children.
        m_nonterminal = nonterm;
    }

    public void merge( ParserItem item )
    {
        //- don't include non spanning nodes.
        if( item.m_end == 0 )
            return;

        // The first spanning item is copied outright; taking the minimum here would keep the empty
        // start of 0.
        if( m_end == 0 )
        {
            m_start = item.m_start;
            m_end   = item.m_end;
            m_startline = item.m_startline;
            m_endline   = item.m_endline;
        }
        else
        {
            m_start = (m_start < item.m_start) ? m_start : item.m_start;
            m_end   = (m_end > item.m_end) ? m_end : item.m_end;
            m_startline = (m_startline < item.m_startline) ? m_startline : item.m_startline;
            m_endline   = (m_endline > item.m_endline) ? m_endline : item.m_endline;
        }
    }

    /**
     * Shifts the span after an edit at pos. The start moves only when the edit is strictly before
     * it. The end also moves when an insertion is exactly at it, so text inserted at the end joins
     * this node.
     */
    void offset( int pos, int linedelta, int offsetdelta )
    {
        // Example: span [10,20) with 3 chars inserted at 20 keeps start 10 and moves the end to
        // 23; a deletion at 20 leaves the end at 20.
        if( pos < m_start )
        {
            m_start += offsetdelta;
            m_startline += linedelta;
        }

        if( pos < m_end || (pos == m_end && offsetdelta > 0) )
        {
            m_end += offsetdelta;
            m_endline += linedelta;
        }

        // Writes the shifted span back into the token so Token.getIdentifier reads the moved text.
        if( isToken() )
        {
            m_token.m_start = m_start;
            m_token.m_line  = m_startline;
            m_token.m_length = m_end - m_start;
        }
    }

    /**
     * Callers pass positive counts; they are negated here so offset shrinks the span.
     */
    void deleteText( int pos, int linedelta, int offsetdelta )
    {
        m_buf.delete( pos, offsetdelta );
        offset( pos, -linedelta, -offsetdelta );
    }

    void insertText( int pos, String str, int linedelta, int offsetdelta )
    {
        m_buf.insert( pos, str );
        offset( pos, linedelta, offsetdelta );
    }

    String getIndentString()
    {
        return getIndentString( m_start );
    }

    /**
     * Walks back from the char before m_start to the previous newline and returns the offset after
     * it, or 0 on the first line. Example: in "ab\n  x" with m_start 5, the scan stops at the
     * newline at 2 and returns 3.
     */
    int getStartLinePos()
    {
        int pos = m_start-1;
        while( pos >= 0 )
        {
            if( m_buf.charAt(pos) == '\n' )
                break;
            pos--;
        }
        return pos+1;
    }

    //- the indent is always taken from the line containing m_start
    String getIndentString( int pos )
    {
        int linestart = getStartLinePos();
        pos = linestart;
        char chr;
        // Collects the run of spaces and tabs from the line start; for the example above it
        // returns the two spaces.
        while( (chr = m_buf.charAt(pos)) == ' ' || chr == '\t' )
            pos++;

        return m_buf.substring( linestart, pos );
    }

    boolean isToken()
    {
        return m_token != null;
    }

    boolean isNonTerminal()
    {
        return m_nonterminal != null;
    }

    int getType()
    {
        // -1 for tokens and markers.
        return isNonTerminal() ? m_nonterminal.m_id : -1;
    }

    int getTokenId()
    {
        return isToken() ? m_token.m_tokenid : -1;
    }

    String getString()
    {
        return m_buf.substring( m_start, m_end );
    }

    /**
     * Checks direct children first, and only then, if recurse is set, searches depth first into
     * each nonterminal child in order. A direct match always wins over a deeper one.
     */
    ParserItem findChild( int nodetype, boolean recurse )
    {
        for( ParserItem node=(ParserItem)getHead(); node != null; node=(ParserItem)node.getNext() )
        {
            if( node.m_nonterminal != null &&
                node.m_nonterminal.m_id == nodetype )
            {
                return node;
            }
        }

        if( recurse )
        {
            ParserItem foundNode = null;
            for( ParserItem node=(ParserItem)getHead(); node != null; node=(ParserItem)node.getNext() )
            {
                if( node.m_nonterminal != null )
                {
                    foundNode = node.findChild( nodetype, true );
                    if( foundNode != null )
                        break;
                }
            }

            return foundNode;
        }
        return null;
    }

    /**
     * Same two-phase order as the id search, but it matches token children whose text equals
     * identifer and descends into every non-token child.
     */
    ParserItem findChild( String identifer, boolean recurse )
    {
        for( ParserItem node=(ParserItem)getHead(); node != null; node=(ParserItem)node.getNext() )
        {
            if( node.isToken() && identifer.equals( node.getString() ) )
            {
                return node;
            }
        }
        if( recurse )
        {
            ParserItem foundNode = null;
            for( ParserItem node=(ParserItem)getHead(); node != null; node=(ParserItem)node.getNext() )
            {
                if( !node.isToken() )
                {
                    foundNode = node.findChild( identifer, true );
                    if( foundNode != null )
                        break;
                }
            }
            return foundNode;
        }
        return null;
    }

    /**
     * Zero-based walk over all children; returns null when there are fewer than nodenum plus one.
     */
    ParserItem findNthChild( int nodenum )
    {
        if( nodenum < 0 )
            return null;

        ParserItem node = (ParserItem)getHead();
        for( int i=0; i<nodenum && node != null; i++, node=(ParserItem)node.getNext() )
        {
        }
        return node;
    }

    /**
     * Counts only children without a nonterminal, from zero. Example: for children NT, a, NT, b,
     * nodenum 1 skips the first NT, takes a, skips the second NT and returns b.
     */
    ParserItem findNthChildToken( int nodenum )
    {
        if( nodenum < 0 )
            return null;

        ParserItem node = (ParserItem)getHead();
        ParserItem retNode = null;
        for( int i=0; i<=nodenum; i++ )
        {
            while( node != null && node.m_nonterminal != null )
                node = (ParserItem)node.getNext();

            retNode = node;
            if( node != null )
                node = (ParserItem)node.getNext();
        }
        return retNode;
    }

    /**
     * Returns the first token child whose token id is type, or null.
     */
    ParserItem findChildToken( int type )
    {
        // Stops with null once findNthChildToken runs out of children.
        for( int childnum=0; ;childnum++ )
        {
            ParserItem node = findNthChildToken( childnum );
            if( node == null )
                return null;

            if( node.m_token.m_tokenid == type )
                return node;
        }
    }

    /**
     * Prints the kind, state and char span, then one line number when both line bounds match or a
     * pair otherwise.
     */
    public String toString()
    {
        AgoEditBuffer out = new AgoEditBuffer();

        if( m_token != null )
        {
            out.append( m_token.getIdentifier() );
        }
        else if( m_nonterminal != null )
        {
            out.append( m_nonterminal.m_name );
        }
        else
            return "<MARKER>";

        out.append( "[s=" );
        out.append( m_state );

        out.append( ", startCh=" + m_start + ", endCh =" + m_end );
        if( m_startline != m_endline )
        {
            out.append( ", l={" );
            out.append( m_startline );
            out.append( ", " );
            out.append( m_endline );
            out.append( '}' );
        }
        else
        {
            out.append( ", l=" );
            out.append( m_startline );
        }

        out.append( ']' );
        return out.toString();
    }
}
